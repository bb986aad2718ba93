/*
 * Logs in with a user name and password. On success it saves the session cookie, rebuilds the
 * stored user from the reply, broadcasts a user change and returns RESULT_OK. handleLogin
 * validates the input and connectivity, shows a wait dialog and sends the request; mHandler
 * handles the reply, and onFinish always dismisses the dialog. The register link opens
 * RegisterActivity for a result, and a successful registration also ends this screen with
 * RESULT_OK. ClearIconWatcher shows each field's clear icon only while the field has text.
 */
package com.obtetro.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obtetro.R;
import com.obtetro.app.AppContext;
import com.obtetro.app.AppManager;
import com.obtetro.app.api.ApiHttpClient;
import com.obtetro.app.api.remote.ObteTroApi;
import com.obtetro.app.base.BaseActivity;
import com.obtetro.app.bean.User;
import com.obtetro.app.utils.SimpleTextWatcher;
import com.obtetro.app.utils.StringUtils;
import com.obtetro.app.utils.TDevice;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.cookie.Cookie;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpConfig;

/**
 * 登录：账号和密码，成功后保存会话cookie和用户，并广播用户变化
 */
public class LoginActivity extends BaseActivity {

    /**
     * Request code used to tell the registration result apart in onActivityResult.
     */
    private static final int REQUEST_REGISTER = 1;

    private EditText mEtUserName;
    private EditText mEtPassword;
    private ImageView mIvClearUserName;
    private ImageView mIvClearPassword;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.login;
    }

    @Override
    public void initView() {
        AppManager.getAppManager().addActivity(this);
        mEtUserName = (EditText) findViewById(R.id.et_username);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mIvClearUserName = (ImageView) findViewById(R.id.iv_clear_username);
        mIvClearPassword = (ImageView) findViewById(R.id.iv_clear_password);
        mIvClearUserName.setOnClickListener(this);
        mIvClearPassword.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        mEtUserName.addTextChangedListener(new ClearIconWatcher(mIvClearUserName));
        mEtPassword.addTextChangedListener(new ClearIconWatcher(mIvClearPassword));
        // Prefills the last stored user name; setting the text fires the watcher, so the clear
        // icon shows if the name is not empty.
        mEtUserName.setText(AppContext.getInstance().getLoginUser().getUserName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear_username:
                mEtUserName.getText().clear();
                mEtUserName.requestFocus();
                break;
            case R.id.iv_clear_password:
                mEtPassword.getText().clear();
                mEtPassword.requestFocus();
                break;
            case R.id.btn_login:
                handleLogin();
                break;
            case R.id.tv_register:
                startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 注册成功即已登录
        if (requestCode == REQUEST_REGISTER && resultCode == Activity.RESULT_OK) {
            // Passes the registration success on to whoever opened the login screen.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void handleLogin() {
        // The user name is trimmed but the password is not, so spaces in a password are kept.
        String userName = mEtUserName.getText().toString().trim();
        String password = mEtPassword.getText().toString();
        if (StringUtils.isEmpty(userName)) {
            AppContext.showToastShort(R.string.tip_please_input_username);
            mEtUserName.requestFocus();
            return;
        }
        if (StringUtils.isEmpty(password)) {
            AppContext.showToastShort(R.string.tip_please_input_password);
            mEtPassword.requestFocus();
            return;
        }
        // Checked before the dialog is shown, so an offline attempt only gives a toast.
        if (!TDevice.hasInternet()) {
            AppContext.showToastShort(R.string.tip_no_internet);
            return;
        }
        TDevice.hideSoftKeyboard(mEtPassword);
        // Dismissed in mHandler.onFinish, whatever the outcome.
        showWaitDialog(R.string.progress_login);
        ObteTroApi.login(userName, password, mHandler);
    }

    private final AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                JSONObject json = new JSONObject(new String(responseBody));
                // A status other than 1 shows the server's status_desc and leaves the user on the
                // form; onFinish still hides the dialog.
                if (json.optInt("status") != 1) {
                    AppContext.showToast(json.optString("status_desc"));
                    return;
                }
                // 保存会话cookie，之后的请求都带上它
                CookieStore cookieStore = (CookieStore) ApiHttpClient.getHttpClient().getHttpContext()
                        .getAttribute("http.cookie-store");
                if (cookieStore != null) {
                    // Cookies are joined as "name=value;" pairs; for example, a=1 and b=2 give
                    // "a=1;b=2;".
                    String cookies = "";
                    for (Cookie c : cookieStore.getCookies()) {
                        cookies += c.getName() + "=" + c.getValue() + ";";
                    }
                    // The joined string is stored as the "cookie" property, handed back to
                    // ApiHttpClient through getCookie, and copied into the kjframe HttpConfig so
                    // that client sends it too.
                    AppContext.getInstance().setProperty("cookie", cookies);
                    ApiHttpClient.setCookie(ApiHttpClient.getCookie(AppContext.getInstance()));
                    HttpConfig.sCookie = cookies;
                }
                // If "data" is missing this is null, the next reads throw, and the catch reports a
                // failed login.
                JSONObject userObject = json.optJSONObject("data");
                // The old login info is cleared before the new user is saved.
                AppContext.getInstance().cleanLoginInfo();
                User user = new User();
                user.setId(userObject.optLong("ID"));
                // The device ID comes from the app itself, not from the server reply.
                user.setDeviceID(AppContext.getInstance().getAppId());
                user.setUserName(userObject.optString("name"));
                user.setNickName(userObject.optString("nickName"));
                user.setRealName(userObject.optString("realName"));
                user.setPortrait(userObject.optString("photo"));
                user.setUnivName(userObject.optString("univName"));
                user.setUnivID(userObject.optInt("univID"));
                user.setStatus(userObject.optInt("status"));
                user.setUserType(userObject.optInt("userType"));
                user.setGender(userObject.optInt("gender"));
                user.setSex(userObject.optString("sex"));
                user.setLike(userObject.optString("like"));
                user.setMobile(userObject.optString("mobile"));
                user.setEmail(userObject.optString("email"));
                user.setCreateDate(userObject.optLong("createDate"));
                user.setLoginDate(userObject.optLong("loginDate"));
                user.setModifyDate(userObject.optLong("modifyDate"));
                user.setCookie(userObject.optString("cookies"));
                user.setCheckCode(userObject.optString("checkCode"));
                AppContext.getInstance().saveUserInfo(user);

                // The result is set before finish so the caller gets RESULT_OK, and the broadcast
                // tells other listeners that the logged-in user changed.
                setResult(Activity.RESULT_OK);
                sendBroadcast(new Intent("com.obtetro.action.USER_CHANGE"));
                AppContext.showToast(R.string.login_success);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while handling the reply is shown as the generic login failure.
                onFailure(statusCode, headers, responseBody, e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            AppContext.showToast(R.string.login_fail);
        }

        @Override
        public void onFinish() {
            hideWaitDialog();
        }
    };

    /**
     * 输入框有文字时显示清除图标
     */
    private static class ClearIconWatcher extends SimpleTextWatcher {
        private final View mClearIcon;

        ClearIconWatcher(View clearIcon) {
            mClearIcon = clearIcon;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // INVISIBLE rather than GONE keeps the icon's space, so the field's layout does not
            // shift while typing.
            mClearIcon.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
