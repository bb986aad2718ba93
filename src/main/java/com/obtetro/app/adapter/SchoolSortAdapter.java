/*
 * Same letter-sorted list as SortAdapter; the constructor flag switches the hint for schools
 * without service on or off.
 */
package com.obtetro.app.adapter;

import android.content.Context;

import com.obtetro.app.bean.SortModel;

import java.util.List;

/**
 * 按拼音首字母排序的学校列表；showStatus为true时标出未开通服务的学校
 */
public class SchoolSortAdapter extends SortAdapter {

    public SchoolSortAdapter(Context context, List<SortModel> list, boolean showStatus) {
        super(context, list);
        this.showStatus = showStatus;
    }
}
