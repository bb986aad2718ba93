/*
 * Letter-grouped list: each row shows a name, and the first row of each letter group also shows
 * the letter. SectionIndexer maps between rows and sections: the section of a row is the character
 * code of its first sort letter, and a section maps back to the first row whose letter matches.
 * Rows are expected to arrive already sorted by letter, since a letter header appears only on the
 * first match.
 */
package com.obtetro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obtetro.R;
import com.obtetro.app.adapter.base.BaseListAdapter;
import com.obtetro.app.bean.SortModel;

import java.util.List;

/**
 * 按拼音首字母排序的列表（城市），每组第一项上显示字母
 */
public class SortAdapter extends BaseListAdapter<SortModel> implements SectionIndexer {

    /**
     * 是否在未开通服务的项上显示提示
     */
    protected boolean showStatus;

    public SortAdapter(Context context, List<SortModel> list) {
        super(context, list);
    }

    /**
     * 列表数据变化时更新ListView
     */
    public void updateListView(List<SortModel> list) {
        // Replaces the reference, so later changes to the caller's list show after the next
        // notifyDataSetChanged.
        this.list = list;
        notifyDataSetChanged();
    }

    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sort_list, parent, false);
        }
        TextView letter = (TextView) convertView.findViewById(R.id.sort_catalog_tv);
        TextView title = (TextView) convertView.findViewById(R.id.sort_title_tv);
        TextView status = (TextView) convertView.findViewById(R.id.sort_status_tv);
        SortModel model = list.get(position);
        // 该组第一项显示字母
        if (position == getPositionForSection(getSectionForPosition(position))) {
            letter.setVisibility(View.VISIBLE);
            letter.setText(model.getSortLetters());
        } else {
            letter.setVisibility(View.GONE);
        }
        title.setText(model.getName());
        // The hint shows only when the flag is on and the status is anything other than 1.
        status.setVisibility(showStatus && model.getStatus() != 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * 第position项的首字母
     */
    @Override
    public int getSectionForPosition(int position) {
        // Returns the character code of the first sort letter, e.g. "B" gives 66.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 首字母为section的第一项的位置，没有则为-1
     */
    @Override
    public int getPositionForSection(int section) {
        // Linear scan that compares the upper-cased first letter with the section; -1 means no row
        // has that letter.
        for (int i = 0; i < getCount(); i++) {
            char firstChar = list.get(i).getSortLetters().toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
