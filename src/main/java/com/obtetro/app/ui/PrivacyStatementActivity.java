/*
 * Shows the privacy statement string in the shared text page layout with a back button.
 */
package com.obtetro.app.ui;

import android.widget.TextView;

import com.obtetro.R;
import com.obtetro.app.AppManager;
import com.obtetro.app.base.BaseActivity;

/**
 * 隐私声明
 */
public class PrivacyStatementActivity extends BaseActivity {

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
        return R.string.privacy_statement_title;
    }

    @Override
    public void initView() {
        // Joins AppManager, as the other screens here do in initView, and then fills the text view
        // from a string resource.
        AppManager.getAppManager().addActivity(this);
        ((TextView) findViewById(R.id.text_page_content)).setText(R.string.privacy_statement_content);
    }
}
