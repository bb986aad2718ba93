package com.obtetro.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obtetro.R;
import com.obtetro.app.bean.QATags;

import java.util.List;

/**
 * The tags found by a search in QATagsActivity: the name and whether it is picked. The list is
 * the activity's own, so the activity changes it and calls notifyDataSetChanged.
 */
public class SearchQATagsAdapter extends BaseAdapter {

    private List<QATags> mList;

    public SearchQATagsAdapter(List<QATags> list) {
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public QATags getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_cell_select_tag, parent, false);
            vh = new ViewHolder();
            vh.name = (TextView) convertView.findViewById(R.id.tv_tag_name);
            vh.selected = (CheckBox) convertView.findViewById(R.id.cb_tag_selected);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        QATags qaTags = mList.get(position);
        // a typed word (id 0 or below) is offered as a new tag
        vh.name.setText(qaTags.getId() <= 0 ? qaTags.getName() + "（新标签）" : qaTags.getName());
        vh.selected.setChecked(qaTags.isSelected());
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        CheckBox selected;
    }
}
