/*
 * Lists saved search texts taken from one comma-separated string in SharedPreferences, keeping at
 * most maxNum of them. The list is rebuilt from storage on each filter call, so newly saved
 * searches show up.
 */
package com.obtetro.app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtetro.R;
import com.obtetro.app.adapter.base.BaseListAdapter;
import com.obtetro.app.bean.SearchHistoryBean;
import com.obtetro.app.fragment.RobotFragment;

import java.util.ArrayList;

/**
 * 最近的搜索记录（偏好"search_history"中逗号分隔的文字），按输入过滤
 */
public class SearchHistoryAdapter extends BaseListAdapter<SearchHistoryBean> {

    /**
     * Upper bound on the number of rows the list holds after filtering.
     */
    private final int maxNum;

    public SearchHistoryAdapter(Context context, int maxNum, Fragment fragment) {
        super(context, new ArrayList<SearchHistoryBean>());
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
        // The text is read from storage again on every call instead of being cached.
        String history = mContext.getSharedPreferences(RobotFragment.SEARCH_HISTORY, Context.MODE_PRIVATE)
                .getString(RobotFragment.SEARCH_HISTORY, "");
        list.clear();
        // Stored order is kept. Example: "a,,ab,b" filtered by "a" with maxNum 5 gives "a" and
        // "ab"; the empty piece is skipped. Every text contains "", so initSearchHistory keeps all
        // entries up to the cap. Ids are positions in the filtered list.
        for (String text : history.split(",")) {
            if (text.length() > 0 && list.size() < maxNum && text.contains(s)) {
                list.add(new SearchHistoryBean().setId(String.valueOf(list.size())).setContent(text));
            }
        }
        notifyDataSetChanged();
    }

    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_history, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.search_history_item_tv)).setText(list.get(position).getContent());
        return convertView;
    }
}
