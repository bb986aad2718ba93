package com.obtetro.app.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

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

    private static final String[] TAB_TAGS = {"index", "robot", "moments", "answering", "me"};
    private static final Class<?>[] TAB_FRAGMENTS = {IndexFragment.class, RobotFragment.class,
            MomentsViewPagerFragment.class, AnsweringViewPagerFragment.class, MyInformationFragment.class};

    private FragmentTabHost mTabHost;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_tab;
    }

    @Override
    public void initView() {
        AppManager.getAppManager().addActivity(this);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.main_tab_content);
        String[] titles = getResources().getStringArray(R.array.main_tab_titles);
        for (int i = 0; i < TAB_TAGS.length; i++) {
            TextView indicator = (TextView) getLayoutInflater().inflate(R.layout.main_tab_indicator, null);
            indicator.setText(titles[i]);
            TabHost.TabSpec tab = mTabHost.newTabSpec(TAB_TAGS[i]).setIndicator(indicator);
            mTabHost.addTab(tab, TAB_FRAGMENTS[i], null);
            final int index = i;
            indicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTabHost.getCurrentTab() == index) {
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[index]);
                        if (fragment instanceof OnTabReselectListener) {
                            ((OnTabReselectListener) fragment).onTabReselect();
                        }
                    } else {
                        mTabHost.setCurrentTab(index);
                    }
                }
            });
        }
    }

    @Override
    public void initData() {
        // 读取学校信息，尚无定位结果时开始定位
        getUniversityPrefInfo();
    }
}
