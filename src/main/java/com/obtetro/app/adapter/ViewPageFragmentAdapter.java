/*
 * Builds the pages of a ViewPager from fragment classes registered with addTab. It keeps one
 * title, class and arguments bundle per tab at the same index in three lists. The pager asks
 * getItem for a page, and a new fragment of that class is created with its bundle.
 */
package com.obtetro.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter whose pages are the fragments added with addTab, titled for the tab strip.
 */
public class ViewPageFragmentAdapter extends FragmentPagerAdapter {

    private final Context mContext;
    /**
     * The three lists grow together in addTab, so index i describes tab i in each.
     */
    private final List<String> mTitles = new ArrayList<String>();
    private final List<Class<?>> mClasses = new ArrayList<Class<?>>();
    private final List<Bundle> mArgs = new ArrayList<Bundle>();

    public ViewPageFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    public void addTab(String title, String tag, Class<?> clss, Bundle args) {
        mTitles.add(title);
        mClasses.add(clss);
        mArgs.add(args);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Creates the fragment by class name through reflection and sets the bundle as its
        // arguments, so the class needs a public no-argument constructor. FragmentPagerAdapter
        // calls this only when its FragmentManager has no fragment for the position yet.
        return Fragment.instantiate(mContext, mClasses.get(position).getName(), mArgs.get(position));
    }

    @Override
    public int getCount() {
        // The page count comes from the titles list; it always has the same length as the other
        // two lists.
        return mTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
