/*
 * Hosts MyInformationFragment in a generic fragment host layout with a back button and the
 * settings title.
 */
package com.obtetro.app.ui;

import com.obtetro.R;
import com.obtetro.app.AppManager;
import com.obtetro.app.base.BaseActivity;
import com.obtetro.app.fragment.MyInformationFragment;

/**
 * 我的：承载MyInformationFragment
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_host;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.settings_title;
    }

    @Override
    public void initView() {
        // Registers with AppManager, as the other screens here do.
        AppManager.getAppManager().addActivity(this);
        // Adds the fragment only when the container is empty, so a fragment restored after a
        // rebuild is not duplicated.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_host_content) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_host_content, new MyInformationFragment()).commit();
        }
    }
}
