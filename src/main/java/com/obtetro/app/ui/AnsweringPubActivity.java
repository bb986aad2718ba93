/*
 * Posts a question with a title, optional text and the tags picked on a separate screen. Tapping
 * the tags row opens QATagsActivity for a result; onActivityResult stores the returned tag JSON
 * and shows the names joined with "、". sendQuestion checks login and the title, disables the send
 * button while the request runs, and closes the screen once the server reports status 1.
 */
package com.obtetro.app.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obtetro.R;
import com.obtetro.app.AppContext;
import com.obtetro.app.api.remote.ObteTroApi;
import com.obtetro.app.base.BaseActivity;
import com.obtetro.app.utils.StringUtils;
import com.obtetro.app.utils.UIHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks a question: a title, the text and up to ten tags picked in QATagsActivity, which returns
 * "userIds", "names" and "tagJson".
 */
public class AnsweringPubActivity extends BaseActivity {

    private static final int TAGS_REQUEST_CODE = 1;

    private EditText mTitleEt;
    private EditText mContentEt;
    private TextView mTagsTv;
    private TextView mSendTv;
    /**
     * Sent as the tags when none were picked, so the request always carries a JSON array.
     */
    private String mTagJson = "[]";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_answering_pub;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.actionbar_title_answering_pub;
    }

    @Override
    public void initView() {
        mTitleEt = (EditText) findViewById(R.id.et_qa_pub_title);
        mContentEt = (EditText) findViewById(R.id.et_qa_pub_content);
        mTagsTv = (TextView) findViewById(R.id.tv_qa_pub_tags);
        mSendTv = (TextView) findViewById(R.id.tv_qa_pub_send);
        mTagsTv.setOnClickListener(this);
        mSendTv.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_qa_pub_tags:
                startActivityForResult(new Intent(this, QATagsActivity.class), TAGS_REQUEST_CODE);
                break;
            case R.id.tv_qa_pub_send:
                sendQuestion();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the tags screen replaces the tags; cancelling keeps the
        // previous choice.
        if (requestCode == TAGS_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            mTagJson = data.getStringExtra("tagJson");
            String[] names = data.getStringArrayExtra("names");
            mTagsTv.setText(TextUtils.join("、", names));
        }
    }

    private void sendQuestion() {
        // A logged-out user is sent to login and nothing is posted; the question has to be sent
        // again afterwards.
        if (!AppContext.getInstance().isLogin()) {
            UIHelper.showLoginActivity(this);
            return;
        }
        String title = mTitleEt.getText().toString().trim();
        if (StringUtils.isEmpty(title)) {
            AppContext.showToast("请输入问题标题");
            return;
        }
        // Disabled to block repeat sends while a request is in flight; onFinish re-enables it
        // after success or failure.
        mSendTv.setEnabled(false);
        getUniversityPrefInfo();
        // Only the title is required; the content is trimmed and may be empty.
        ObteTroApi.pubQuestion(universityID, title, mContentEt.getText().toString().trim(), mTagJson,
                new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                try {
                    JSONObject json = new JSONObject(new String(responseBytes));
                    // Only status 1 counts as success. Any other status shows the server's
                    // status_desc, or "发送失败" when that field is missing, and keeps the form open
                    // for another try.
                    if (json.optInt("status") == 1) {
                        AppContext.showToast("发送成功");
                        finish();
                        return;
                    }
                    AppContext.showToast(json.optString("status_desc", "发送失败"));
                } catch (JSONException e) {
                    AppContext.showToast("发送失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                AppContext.showToast("发送失败");
            }

            @Override
            public void onFinish() {
                mSendTv.setEnabled(true);
            }
        });
    }
}
