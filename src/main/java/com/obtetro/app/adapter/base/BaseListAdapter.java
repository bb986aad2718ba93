/*
 * Adapts a caller-supplied list to an AdapterView: it reports the list's size and elements, and
 * uses each row's position as its id. It hands row drawing to the subclass's bindView. add and
 * clear change the same list and then tell the view to redraw.
 */
package com.obtetro.app.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a given list; subclasses draw each row in bindView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> list;
    protected LayoutInflater mInflater;

    /**
     * Keeps the caller's list itself rather than a copy, so outside changes show up after the next
     * notifyDataSetChanged.
     */
    public BaseListAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Appends and redraws at once; calling this for each item of a batch redraws once per item.
     */
    public void add(T item) {
        list.add(item);
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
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
        // A row's id is its position, so an id no longer matches its item after add or clear
        // shifts the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    public abstract View bindView(int position, View convertView, ViewGroup parent);
}
