/*
 * Lets the signed-in user edit nickname, university, interests and sex, then posts the changes to
 * the server. When the view is created, the form is built and the current record is requested by
 * user id, and mUserInfoHandler fills the fields and radio buttons from the reply. Submit runs
 * prepareForSubmit, then handleSubmit posts an updateUserInfo command, and mUpdateUserInfoHandler
 * rebuilds the stored User from the reply, saves the HTTP client's cookies, broadcasts a user
 * change and closes the activity with RESULT_OK. mSex is shared state: the radio listener and the
 * fetch reply write it, and handleSubmit turns it into the numeric gender parameter.
 */
package com.obtetro.app.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obtetro.R;
import com.obtetro.app.AppContext;
import com.obtetro.app.AppManager;
import com.obtetro.app.api.ApiHttpClient;
import com.obtetro.app.api.remote.ObteTroApi;
import com.obtetro.app.base.BaseFragment;
import com.obtetro.app.bean.User;
import com.obtetro.app.config.AppConfig;
import com.obtetro.app.ui.dialog.DialogHelper;
import com.obtetro.app.ui.dialog.WaitDialog;
import com.obtetro.app.utils.SimpleTextWatcher;
import com.obtetro.app.utils.StringUtils;
import com.obtetro.app.utils.TDevice;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.File;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpConfig;

public class MyInformationUpdateFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Key under which handleLoginSuccess puts requestCode into the result Intent.
     */
    private final static String BUNDLE_KEY_REQUEST_CODE = "BUNDLE_KEY_REQUEST_CODE";

    EditText et_portrait_like;
    /**
     * Clear icons, each made visible by its field's watcher only while that field holds text.
     */
    ImageView iv_clear_portrait_nickname, iv_clear_portrait_university,
            iv_clear_portrait_like;
    AutoCompleteTextView main_et_portrait_nickname,
            et_portrait_university;
    Button main_portrait_submit;

    private RadioGroup portrait_radio_group;
    private RadioButton portrait_radio_male, portrait_radio_female;

    private String mUserNickName, mUnivName, mLike;
    /**
     * Holds the checked radio button's label text. It starts as "男", which handleSubmit maps to
     * gender 0, so a submit made before any choice or reply sends that value.
     */
    private String mSex = "男";

    /**
     * Shows the nickname clear icon while the field has text and hides it as INVISIBLE, which
     * keeps its layout space, when the field is empty. Clearing through the icon also fires this,
     * so the icon hides itself again.
     */
    private final TextWatcher mUserNickNameWatcher = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            iv_clear_portrait_nickname
                    .setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
        }
    };

    /**
     * Same visibility rule as the nickname watcher, applied to the university clear icon.
     */
    private final TextWatcher mUnivNameWatcher = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            iv_clear_portrait_university
                    .setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);

        }
    };

    /**
     * Same visibility rule, applied to the interests clear icon.
     */
    private final TextWatcher mUserLikeWatcher = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            iv_clear_portrait_like
                    .setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
        }
    };

    public static final int REQUEST_CODE_INIT = 0x00000;

    /**
     * Fixed at REQUEST_CODE_INIT (0) and only echoed back to the caller in the result Intent.
     */
    private final int requestCode = REQUEST_CODE_INIT;

    /**
     * Set by handleSubmit: 0 for "男" and 1 for "女". If mSex matches neither label, the previous
     * value is kept and sent.
     */
    private int gender = 0;

    private WaitDialog _waitDialog;

    private TextView main_portrait_username_tv;

    private static final String FILE_SAVEPATH = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/ObteTro/Portrait/";

    private Bitmap protraitBitmap;
    private String protraitPath;
    private File protraitFile;
    private Uri origUri;
    private Uri cropUri;

    /**
     * initView must run before sendRequiredData, because the user-info reply writes into the views
     * that initView looks up. The data is loaded once here, not again on resume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.fragment_my_information_update, container, false);
        initView(view);
        sendRequiredData();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Each clear case empties its field and refocuses it. Emptying the field fires that
        // field's watcher, which hides the icon.
        switch (v.getId()) {
        case R.id.main_portrait_back:
            // Closes the hosting activity through AppManager without setting a result, unlike
            // handleLoginSuccess.
            AppManager.getAppManager().finishActivity(getActivity());
            break;

        case R.id.iv_clear_portrait_nickname:
            main_et_portrait_nickname.getText().clear();
            main_et_portrait_nickname.requestFocus();
            break;

        case R.id.iv_clear_portrait_university:
            et_portrait_university.getText().clear();
            et_portrait_university.requestFocus();
            break;

        case R.id.iv_clear_portrait_like:
            et_portrait_like.getText().clear();
            et_portrait_like.requestFocus();
            break;

        case R.id.main_portrait_submit:
            handleSubmit();
            break;

        default:
            break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    protected boolean hasBackButton() {
        return true;
    }

    protected int getActionBarTitle() {
        return R.string.login;
    }

    /**
     * Looks up the form views, routes the clear icons and the submit button to onClick, and
     * attaches one watcher per field.
     */
    @Override
    public void initView(View view) {

        main_portrait_username_tv = (TextView) view
                .findViewById(R.id.main_portrait_username_tv);
        // getLoginUser() must return a user here, or the chained getUserName() call throws while
        // the view is being created.
        main_portrait_username_tv.setText(AppContext.getInstance()
                .getLoginUser().getUserName());

        main_et_portrait_nickname = (AutoCompleteTextView) view
                .findViewById(R.id.main_et_portrait_nickname);
        et_portrait_university = (AutoCompleteTextView) view
                .findViewById(R.id.et_portrait_university);
        et_portrait_like = (EditText) view.findViewById(R.id.et_portrait_like);

        iv_clear_portrait_nickname = (ImageView) view
                .findViewById(R.id.iv_clear_portrait_nickname);
        iv_clear_portrait_university = (ImageView) view
                .findViewById(R.id.iv_clear_portrait_university);
        iv_clear_portrait_like = (ImageView) view
                .findViewById(R.id.iv_clear_portrait_like);

        iv_clear_portrait_nickname.setOnClickListener(this);
        iv_clear_portrait_university.setOnClickListener(this);
        iv_clear_portrait_like.setOnClickListener(this);

        main_portrait_submit = (Button) view
                .findViewById(R.id.main_portrait_submit);
        main_portrait_submit.setOnClickListener(this);

        main_et_portrait_nickname.addTextChangedListener(mUserNickNameWatcher);
        et_portrait_like.addTextChangedListener(mUserLikeWatcher);
        et_portrait_university.addTextChangedListener(mUnivNameWatcher);

        portrait_radio_group = (RadioGroup) view
                .findViewById(R.id.portrait_radio_group);
        portrait_radio_male = (RadioButton) view
                .findViewById(R.id.portrait_radio_male);
        portrait_radio_female = (RadioButton) view
                .findViewById(R.id.portrait_radio_female);

        // Stores the checked button's label text, not its id, so the gender mapping in
        // handleSubmit depends on the labels reading "男" and "女" after trimming. This listener
        // also fires when the user-info reply checks a button in code.
        portrait_radio_group
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        int radioId = group.getCheckedRadioButtonId();
                        RadioButton radioButton = (RadioButton) view
                                .findViewById(radioId);
                        mSex = radioButton.getText().toString();
                    }
                });
    }

    public void sendRequiredData() {
        getUserInfo();
    }

    /**
     * Asks the server for the logged-in user's record. The reply arrives asynchronously in
     * mUserInfoHandler.
     */
    private void getUserInfo() {
        ObteTroApi.getUserInformation(AppContext.getInstance().getLoginUser()
                .getId(), mUserInfoHandler);
    }

    /**
     * Fills the form from the server's user record. Status 1 fills the fields and the radio
     * buttons. Any other status shows status_desc.
     */
    private final AsyncHttpResponseHandler mUserInfoHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBody) {
            try {
                // Decodes the body with the platform default charset.
                String json_str = new String(responseBody);
                if (json_str == null) {
                    Toast.makeText(getActivity(), "网络有问题！", Toast.LENGTH_SHORT);
                } else {
                    JSONObject jsonResult = new JSONObject(json_str);
                    // optInt yields 0 when status is missing or not numeric, so such a reply takes
                    // the first branch and shows whatever status_desc holds.
                    int status = jsonResult.optInt("status");
                    String status_dec = jsonResult.optString("status_desc");

                    // The dialog is hidden before branching, so it closes for every parsed status.
                    hideWaitDialog(true);

                    if (status <= 0) {
                        Toast.makeText(getActivity(), status_dec,
                                Toast.LENGTH_SHORT).show();
                    } else if (status == 1) {
                        // If "data" is absent, optJSONObject returns null and the next call
                        // throws. The catch below then routes that to onFailure.
                        JSONObject dataObject = jsonResult.optJSONObject("data");

                        String nickName = dataObject.optString("nickName");
                        dataObject.optString("sex");
                        int gender = dataObject.optInt("gender");
                        String univName = dataObject.optString("univName");
                        String like = dataObject.optString("like");

                        main_et_portrait_nickname.setText(nickName);
                        et_portrait_university.setText(univName);
                        et_portrait_like.setText(like);

                        // Only gender 1 checks the second child. Any other value, including 0 for
                        // a missing key, checks the first. The order of the group's children is
                        // assumed to be male first, then female. mSex is also set directly, so it
                        // matches the label even if the listener did not run.
                        if (1 == gender) {
                            ((RadioButton) portrait_radio_group.getChildAt(1))
                                    .setChecked(true);
                            mSex = "女";
                        } else {
                            ((RadioButton) portrait_radio_group.getChildAt(0))
                                    .setChecked(true);
                            mSex = "男";
                        }

                    } else {
                        Toast.makeText(getActivity(), status_dec,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Parse errors reuse the failure path, so the dialog closes and the failure toast
                // appears.
                onFailure(statusCode, headers, responseBody, e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] responseBody, Throwable error) {
            hideWaitDialog(true);
            AppContext.showToastShort("对不起，获取信息失败！");
        }
    };

    /**
     * Handles the reply to the update post. A status of 0 or below shows status_desc. A status of
     * 1 replaces the stored user and session. Any status above 1 only closes the dialog.
     */
    private final AsyncHttpResponseHandler mUpdateUserInfoHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBody) {
            try {
                String json_str = new String(responseBody);
                if (json_str == null) {
                    Toast.makeText(getActivity(), "网络有问题！", Toast.LENGTH_SHORT);
                } else {
                    JSONObject jsonResult = new JSONObject(json_str);
                    int status = jsonResult.optInt("status");
                    String status_desc = jsonResult.optString("status_desc");

                    hideWaitDialog(true);

                    if (status <= 0) {
                        AppContext.showToast(status_desc);
                    } else if (status == 1) {
                        JSONObject userObject = jsonResult.optJSONObject("data");
                        // Reads the cookie store from the shared AsyncHttpClient's context so that
                        // the session cookies can be saved after the update.
                        AsyncHttpClient client = ApiHttpClient.getHttpClient();
                        HttpContext httpContext = client.getHttpContext();
                        CookieStore cookies = (CookieStore) httpContext
                                .getAttribute("http.cookie-store");
                        if (cookies != null) {
                            String tmpcookies = "";
                            // Joins cookies as name=value pairs, each followed by ";". For
                            // example, cookies a=1 and b=2 give "a=1;b=2;".
                            for (Cookie c : cookies.getCookies()) {
                                tmpcookies += (c.getName() + "=" + c.getValue())
                                        + ";";
                            }
                            // 保存cookie到缓存
                            AppContext.getInstance().setProperty(
                                    "cookie", tmpcookies);
                            ApiHttpClient.setCookie(ApiHttpClient
                                    .getCookie(AppContext.getInstance()));
                            // The same string goes into HttpConfig.sCookie, so requests made
                            // through that HTTP stack also carry the session.
                            HttpConfig.sCookie = tmpcookies;
                        }
                        // Old login info is cleared before updateUserInfo stores the new user.
                        AppContext.getInstance().cleanLoginInfo();// 先清除历史登录信息
                        // Every field comes from the reply's data object, where missing keys give
                        // 0 or "" through the opt* calls. The device id comes from the app
                        // instead, and "photo" fills both portrait and avatar.
                        User user = new User();
                        user.setId(userObject.optLong("ID"));
                        user.setDeviceID(AppContext.getInstance().getAppId());

                        user.setGender(userObject.optInt("gender"));
                        user.setCreateDate(userObject.optLong("createDate"));
                        user.setUserName(userObject.optString("name"));
                        user.setUnivName(userObject.optString("univName"));
                        user.setRealName(userObject.optString("realName"));
                        user.setStatus(userObject.optInt("status"));
                        user.setUnivID(userObject.optInt("univID"));
                        user.setUserType(userObject.optInt("userType"));
                        user.setLoginDate(userObject.optLong("loginDate"));
                        user.setModifyDate(userObject.optLong("modifyDate"));
                        user.setMobile(userObject.optString("mobile"));
                        user.setEmail(userObject.optString("email"));
                        user.setCookie(userObject.optString("cookies"));
                        user.setNickName(userObject.optString("nickName"));
                        user.setSex(userObject.optString("sex"));
                        user.setGender(userObject.optInt("gender"));
                        user.setLike(userObject.optString("like"));
                        user.setPortrait(userObject.optString("photo"));
                        user.setAvatar(userObject.optString("photo"));
                        user.setUserType(userObject.optInt("userType"));

                        // The login flag is set here and set again in handleLoginSuccess. The
                        // USER_CHANGE broadcast is also sent twice, here and in
                        // handleLoginSuccess, so receivers get it two times per successful submit.
                        // handleLoginSuccess runs only while the screen is still there.
                        AppContext.getInstance().login = true;
                        AppContext.getInstance().updateUserInfo(user);
                        Intent intent = new Intent("com.obtetro.action.USER_CHANGE");
                        AppContext.getInstance().sendBroadcast(intent);
                        // The reply can arrive after the fragment has left its activity. In that
                        // case getActivity() is null, and handleLoginSuccess would throw.
                        if (getActivity() != null) {
                            handleLoginSuccess();
                        }
                        AppContext.showToast("提交成功！");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                onFailure(statusCode, headers, responseBody, e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] responseBody, Throwable error) {
            hideWaitDialog(true);
            AppContext.showToastShort("对不起，提交失败！");
        }
    };

    /**
     * Does nothing unless prepareForSubmit passes. The wait dialog is shown before the post, so
     * mUpdateUserInfoHandler can close it on any outcome.
     */
    private void handleSubmit() {
        if (prepareForSubmit()) {
            String univName = et_portrait_university.getText().toString();
            String like = et_portrait_like.getText().toString();
            String userNickName = main_et_portrait_nickname.getText()
                    .toString();
            showWaitDialog(true, "正在提交...");

            RequestParams params = new RequestParams();

            params.put("cmd", "updateUserInfo");
            params.put("userID", AppContext.getInstance().getLoginUser()
                    .getId());
            // The user type is always sent as 1, whatever the stored user holds.
            params.put("userType", 1);
            params.put("nickName", userNickName);
            params.put("univName", univName);
            params.put("like", like);

            // For example, mSex " 女 " trims to "女" and gives gender 1. Both the numeric gender and
            // the sex text are sent.
            if (mSex.trim().equals("男")) {
                gender = 0;
            } else if (mSex.trim().equals("女")) {
                gender = 1;
            }

            params.put("gender", gender);
            params.put("sex", mSex);

            // Posts to AppConfig.LOGINURL. The server tells the operation apart by the "cmd"
            // parameter.
            ApiHttpClient.postDirect(AppConfig.LOGINURL, params,
                    mUpdateUserInfoHandler);
        }
    }

    /**
     * Returns RESULT_OK with the request code to the caller, broadcasts USER_CHANGE through the
     * activity, then finishes it. This needs an attached activity, which the caller checks first.
     */
    private void handleLoginSuccess() {
        AppContext.getInstance().login = true;
        Intent data = new Intent();
        data.putExtra(BUNDLE_KEY_REQUEST_CODE, requestCode);
        getActivity().setResult(FragmentActivity.RESULT_OK, data);
        // 发送通知广播
        getActivity().sendBroadcast(new Intent("com.obtetro.action.USER_CHANGE"));
        AppManager.getAppManager().finishActivity(getActivity());
    }

    /**
     * Internet access is checked before any field is read. For example, an empty nickname with
     * interests "music" is rejected with the nickname message, while nickname "a" with the other
     * two fields empty passes. Only the nickname is required.
     */
    private boolean prepareForSubmit() {
        boolean result = false;
        if (!TDevice.hasInternet()) {
            AppContext.showToastShort(R.string.tip_no_internet);
            return false;
        }
        String nickName = main_et_portrait_nickname.getText().toString();
        String like = et_portrait_like.getText().toString();
        String univName = et_portrait_university.getText().toString();

        // Three empty fields get their own message ahead of the nickname check.
        if (StringUtils.isEmpty(nickName) && StringUtils.isEmpty(like)
                && StringUtils.isEmpty(univName)) {
            AppContext.showToast("全部为空,则无需提交修改！");
        } else if (StringUtils.isEmpty(nickName)) {
            AppContext.showToast("昵称不能为空!");
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Creates the dialog lazily on first use and reuses it after that, updating only its message.
     * Passing false shows nothing and returns null.
     */
    public WaitDialog showWaitDialog(boolean _isVisible, String message) {
        if (_isVisible) {
            if (_waitDialog == null) {
                _waitDialog = DialogHelper
                        .getWaitDialog(getActivity(), message);
            }
            if (_waitDialog != null) {
                _waitDialog.setMessage(message);
                _waitDialog.show();
            }

            return _waitDialog;
        }
        return null;
    }

    /**
     * Dismisses the dialog and drops the reference, so the next showWaitDialog builds a new one.
     * If dismiss throws, the exception is logged and the reference is kept. Passing false, or
     * having no dialog, does nothing.
     */
    public void hideWaitDialog(boolean _isVisible) {
        if (_isVisible) {
            if (_waitDialog != null) {
                try {
                    _waitDialog.dismiss();
                    _waitDialog = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
