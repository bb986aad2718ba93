/*
 * Hosts MomentTopicRecyclerViewFragment in the moments list layout with a back button; the
 * fragment does its own loading, so initData and onClick are left empty.
 */
package com.obtetro.app.ui;

import android.view.View;

import com.obtetro.R;
import com.obtetro.app.base.BaseActivity;
import com.obtetro.app.fragment.moment.MomentTopicRecyclerViewFragment;

/**
 * The topics of the university (话题广场), hosting MomentTopicRecyclerViewFragment.
 */
public class MomentTopicActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_moments_list;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.actionbar_title_moment_topic;
    }

    @Override
    public void initView() {
        // Unlike add, replace drops any fragment restored into the frame after a rebuild, so a
        // fresh one is shown.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_moment_content_frame, new MomentTopicRecyclerViewFragment())
                .commit();
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
    }
}
