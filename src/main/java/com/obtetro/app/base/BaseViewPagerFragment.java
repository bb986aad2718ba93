/*
 * A tabbed pager fragment with one fixed layout. When the view is created, it looks up the header
 * views and the pager, builds a page adapter on the child fragment manager and lets the subclass
 * add its pages. Only then is the adapter attached to the pager.
 */
package com.obtetro.app.base;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtetro.R;
import com.obtetro.app.adapter.ViewPageFragmentAdapter;

/**
 * A header (back, title, search, menu) over tabbed pages; subclasses add the pages in
 * onSetupTabAdapter and set up the header in onResume.
 */
public abstract class BaseViewPagerFragment extends BaseFragment {

    protected TextView mTitle;
    protected TextView view_pager_menu_back;
    protected TextView view_pager_search_menu_tv;
    protected TextView mMenu;
    protected ViewPager mViewPager;
    protected ViewPageFragmentAdapter mTabsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class result is ignored; this fragment always uses its own pager layout.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.base_viewpage_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitle = (TextView) view.findViewById(R.id.view_pager_title);
        view_pager_menu_back = (TextView) view.findViewById(R.id.view_pager_menu_back);
        view_pager_search_menu_tv = (TextView) view.findViewById(R.id.view_pager_search_menu_tv);
        mMenu = (TextView) view.findViewById(R.id.view_pager_menu);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // The child fragment manager ties the pages to this fragment's lifecycle rather than to
        // the activity's.
        mTabsAdapter = new ViewPageFragmentAdapter(getChildFragmentManager(), getActivity());
        // Pages are added before setAdapter so the pager sees every tab on its first layout.
        onSetupTabAdapter(mTabsAdapter);
        mViewPager.setAdapter(mTabsAdapter);
    }

    protected abstract void onSetupTabAdapter(ViewPageFragmentAdapter adapter);
}
