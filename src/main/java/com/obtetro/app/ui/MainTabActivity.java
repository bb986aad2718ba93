/*
 * Switches among five tab fragments in one content frame; TAB_IDS and TAB_FRAGMENTS match by
 * index, and each fragment is tagged by its class's simple name. setCurrentTab detaches the shown
 * fragment and then attaches the chosen one, or adds it the first time, so tabs already opened
 * stay in the fragment manager. initView restores the tab left attached after a rebuild, and
 * onClick either switches tab or reports a reselect.
 */
package com.obtetro.app.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.obtetro.R;
import com.obtetro.app.AppManager;
import com.obtetro.app.base.BaseActivity;
import com.obtetro.app.fragment.IndexFragment;
import com.obtetro.app.fragment.MyInformationFragment;
import com.obtetro.app.fragment.RobotFragment;
import com.obtetro.app.interfaces.OnTabReselectListener;
import com.obtetro.app.viewpagerfragment.AnsweringViewPagerFragment;
import com.obtetro.app.viewpagerfragment.MomentsViewPagerFragment;

/**
 * 主界面：底部标签栏切换首页、助手、看见、问答和我；再次点击当前标签时通知其OnTabReselectListener
 */
public class MainTabActivity extends BaseActivity {

    /**
     * The view at index i opens the fragment class at the same index.
     */
    private static final int[] TAB_IDS = {R.id.main_tab_index, R.id.main_tab_robot, R.id.main_tab_moments,
            R.id.main_tab_answering, R.id.main_tab_me};
    private static final Class<?>[] TAB_FRAGMENTS = {IndexFragment.class, RobotFragment.class,
            MomentsViewPagerFragment.class, AnsweringViewPagerFragment.class, MyInformationFragment.class};

    /**
     * -1 means no tab is shown yet, so the first setCurrentTab always runs a transaction.
     */
    private int mCurrentTab = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_tab;
    }

    @Override
    public void initView() {
        AppManager.getAppManager().addActivity(this);
        int current = 0;
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setOnClickListener(this);
            // 重建时恢复的当前标签
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag(i));
            // Detached fragments also survive a rebuild, so only an attached one marks the shown
            // tab; if none is found, current stays 0 and tab 0 is added.
            if (fragment != null && !fragment.isDetached()) {
                current = i;
                // Makes the later setCurrentTab skip the transaction and only update the
                // selection.
                mCurrentTab = i;
            }
        }
        setCurrentTab(current);
    }

    @Override
    public void initData() {
        // 读取学校信息，尚无定位结果时开始定位
        getUniversityPrefInfo();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] != v.getId()) {
                continue;
            }
            if (i == mCurrentTab) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag(i));
                if (fragment instanceof OnTabReselectListener) {
                    ((OnTabReselectListener) fragment).onTabReselect();
                }
            } else {
                setCurrentTab(i);
            }
        }
    }

    /**
     * 只有当前标签的Fragment附着在界面上，其余的分离
     */
    private void setCurrentTab(int index) {
        FragmentManager fm = getSupportFragmentManager();
        if (index != mCurrentTab) {
            FragmentTransaction ft = fm.beginTransaction();
            if (mCurrentTab >= 0 && fm.findFragmentByTag(tag(mCurrentTab)) != null) {
                ft.detach(fm.findFragmentByTag(tag(mCurrentTab)));
            }
            Fragment fragment = fm.findFragmentByTag(tag(index));
            // A tab never opened has no tagged fragment yet, so it is created from its class name.
            if (fragment == null) {
                ft.add(R.id.main_tab_content, Fragment.instantiate(this, TAB_FRAGMENTS[index].getName()), tag(index));
            } else {
                ft.attach(fragment);
            }
            ft.commit();
            mCurrentTab = index;
        }
        // Runs even when the index is unchanged, so the restore path still highlights the right
        // tab.
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
    }

    /**
     * For example, index 2 gives the tag "MomentsViewPagerFragment".
     */
    private static String tag(int index) {
        return TAB_FRAGMENTS[index].getSimpleName();
    }
}
