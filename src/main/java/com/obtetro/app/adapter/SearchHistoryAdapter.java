package com.obtetro.app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtetro.R;
import com.obtetro.app.bean.SearchHistoryBean;
import com.obtetro.app.fragment.RobotFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近的搜索记录（偏好"search_history"中逗号分隔的文字），按输入过滤
 */
public class SearchHistoryAdapter extends BaseAdapter {

    private final Context mContext;
    private final int maxNum;
    private final List<SearchHistoryBean> list = new ArrayList<SearchHistoryBean>();

    public SearchHistoryAdapter(Context context, int maxNum, Fragment fragment) {
        this.mContext = context;
        this.maxNum = maxNum;
        initSearchHistory();
    }

    /**
     * 重新读取全部记录
     */
    public void initSearchHistory() {
        performFiltering("");
    }

    /**
     * 只留下包含输入文字的记录
     */
    public void performFiltering(CharSequence s) {
        String history = mContext.getSharedPreferences(RobotFragment.SEARCH_HISTORY, Context.MODE_PRIVATE)
                .getString(RobotFragment.SEARCH_HISTORY, "");
        list.clear();
        for (String text : history.split(",")) {
            if (text.length() > 0 && list.size() < maxNum && text.contains(s)) {
                list.add(new SearchHistoryBean().setId(String.valueOf(list.size())).setContent(text));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_history, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.search_history_item_tv)).setText(list.get(position).getContent());
        return convertView;
    }
}
