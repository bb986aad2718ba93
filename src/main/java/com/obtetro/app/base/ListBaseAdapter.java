/*
 * Shows a data list plus, in some states, one extra footer row. state decides if the footer exists
 * and what it says; the subclass sets it after each page load. Rows below mDatas.size() go to
 * getRealView, and the position after them is the footer.
 */
package com.obtetro.app.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtetro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over mDatas; subclasses draw the rows in getRealView. In the load-more, no-more and
 * no-data states a footer row shows the matching text.
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {

    public static final int STATE_LOAD_MORE = 1;
    public static final int STATE_NO_MORE = 2;
    public static final int STATE_NO_DATA = 3;
    public static final int STATE_LESS_ONE_PAGE = 4;

    /**
     * STATE_LESS_ONE_PAGE, the default, shows no footer.
     */
    protected int state = STATE_LESS_ONE_PAGE;
    protected int _loadmoreText = R.string.loading;
    protected int _loadFinishText = R.string.loading_no_more;
    protected int _noDateText = R.string.error_view_no_data;
    protected Context mContext;
    protected List<T> mDatas = new ArrayList<T>();

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /**
     * A null page still triggers a redraw, so a footer state set just before this call is shown.
     */
    public void addData(List<T> data) {
        if (data != null) {
            mDatas.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    private boolean hasFooter() {
        return state == STATE_LOAD_MORE || state == STATE_NO_MORE || state == STATE_NO_DATA;
    }

    @Override
    public int getCount() {
        // With 10 items in STATE_LOAD_MORE this gives 11, and position 10 is the footer.
        return mDatas.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // The footer position has no item and returns null.
        return position < mDatas.size() ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep footer views from being recycled as data rows, or data rows as
        // footers.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < mDatas.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < mDatas.size()) {
            return getRealView(position, convertView, parent);
        }
        if (convertView == null) {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.list_base_footer, parent, false);
        }
        ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.list_base_footer_progress);
        TextView text = (TextView) convertView.findViewById(R.id.list_base_footer_text);
        progress.setVisibility(state == STATE_LOAD_MORE ? View.VISIBLE : View.GONE);
        // The spinner shows only while loading more; STATE_NO_DATA, the remaining footer state,
        // shows the no-data text.
        text.setText(state == STATE_LOAD_MORE ? _loadmoreText : state == STATE_NO_MORE ? _loadFinishText : _noDateText);
        return convertView;
    }

    protected LayoutInflater getLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }

    protected abstract View getRealView(int position, View convertView, ViewGroup parent);
}
