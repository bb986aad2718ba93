/*
 * Shows the new-user help text from the help_content string in the shared text-page layout, with a
 * back button.
 */
package com.obtetro.app.ui;

import android.widget.TextView;

import com.obtetro.R;
import com.obtetro.app.AppManager;
import com.obtetro.app.base.BaseActivity;

/**
 * 新手帮助
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_text_page;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.help_title;
    }

    @Override
    public void initView() {
        // Registers with AppManager, as the other screens do, before filling in the text.
        AppManager.getAppManager().addActivity(this);
        ((TextView) findViewById(R.id.text_page_content)).setText(R.string.help_content);
    }
}
