/*
 * Hosts RobotFragment in the shared fragment-host layout and passes on, through shared
 * preferences, whether speech recognition should start right away.
 */
package com.obtetro.app.ui;

import android.content.SharedPreferences;

import com.obtetro.R;
import com.obtetro.app.AppContext;
import com.obtetro.app.AppManager;
import com.obtetro.app.base.BaseActivity;
import com.obtetro.app.config.AppConfig;
import com.obtetro.app.fragment.RobotFragment;

/**
 * 问问：承载助手RobotFragment；带AppConfig.START_SPEECH_RECONGNIZER为true时打开即开始语音识别
 */
public class ChatTextInputActivity extends BaseActivity {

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
        return R.string.chat_text_input_title;
    }

    @Override
    public void initView() {
        AppManager.getAppManager().addActivity(this);
        // RobotFragment在onResume中从偏好读取这个标记
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Written on every launch, so it becomes false when the extra is absent and a true value
        // from an earlier launch does not carry over.
        editor.putBoolean("tmp_commend_start_speech",
                getIntent().getBooleanExtra(AppConfig.START_SPEECH_RECONGNIZER, false));
        AppContext.apply(editor);
        // After recreation the fragment manager already holds the restored RobotFragment, and this
        // check keeps a second one from being added.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_host_content) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_host_content, new RobotFragment()).commit();
        }
    }
}
