package com.obtetro.app.adapter;

import com.obtetro.app.base.ListBaseAdapter;

/**
 * The news adapters' base: the same list adapter as ListBaseAdapter.
 */
public abstract class NewsListBaseAdapter<T> extends ListBaseAdapter<T> {
}
