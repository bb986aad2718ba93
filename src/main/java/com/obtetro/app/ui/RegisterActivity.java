/*
 * Runs new-account sign-up. The user types an account, nickname, school and password, and picks
 * the school from a list returned by a server-side search. While the school field has focus, each
 * text change posts a search; the JSON reply is parsed, tagged with pinyin initials, sorted and
 * shown in a list that a letter side bar can scroll. Tapping an entry stores its id, which
 * registration requires. Submitting runs local field checks and then posts the form; on a success
 * status the session cookies and a User built from the reply plus any location fix are saved, a
 * user-change broadcast is sent and the activity finishes with RESULT_OK.
 */
package com.obtetro.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.obtetro.R;
import com.obtetro.app.AppContext;
import com.obtetro.app.AppManager;
import com.obtetro.app.adapter.SchoolSortAdapter;
import com.obtetro.app.api.ApiHttpClient;
import com.obtetro.app.api.remote.ObteTroApi;
import com.obtetro.app.base.BaseActivity;
import com.obtetro.app.bean.SortModel;
import com.obtetro.app.bean.User;
import com.obtetro.app.config.AppConfig;
import com.obtetro.app.ui.dialog.DialogHelper;
import com.obtetro.app.ui.dialog.WaitDialog;
import com.obtetro.app.utils.CharacterParser;
import com.obtetro.app.utils.PinyinComparator;
import com.obtetro.app.utils.SimpleTextWatcher;
import com.obtetro.app.utils.StringUtils;
import com.obtetro.app.utils.TDevice;
import com.obtetro.app.utils.TLog;
import com.obtetro.app.utils.ToastUtil;
import com.obtetro.app.view.SideBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.utils.KJLoger;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener{

    private final String TAG = RegisterActivity.class.getSimpleName();
    private static final String BUNDLE_KEY_REQUEST_CODE = "BUNDLE_KEY_REQUEST_CODE";
    /**
     * Always REQUEST_CODE_INIT (0); handleLoginSuccess echoes it back in the result extra under
     * BUNDLE_KEY_REQUEST_CODE.
     */
    private final int requestCode = REQUEST_CODE_INIT;
    public final static int REQUEST_CODE_INIT = 0X0000;
    private WaitDialog _waitDialog;
    /**
     * Tracks whether the password field currently shows plain text; only the eye icon in onClick
     * flips it.
     */
    private boolean isShowPwd = false;
    /**
     * Id of the school picked from the search list; 0 means none is picked, and handleLogin
     * refuses to submit while it is 0 or below. Only a list tap sets it, so editing the school
     * text afterwards keeps the earlier id.
     */
    private int registerUnivID=0;
    private String mUserName;
    private LinearLayout main_register_university_layout;
    AutoCompleteTextView main_et_register_username;
    private ImageView main_register_back;
    ImageView iv_clear_register_username;
    AutoCompleteTextView register_nickname_et;
    ImageView clear_register_nickname_iv;
    AutoCompleteTextView et_register_university;
    ImageView iv_clear_register_university;
    EditText et_register_password;
    ImageView iv_clear_register_password;
    private ImageView iv_pwd_change;
    Button main_btn_register;
    private ListView sortListView;
    private SideBar sideBar;
    private String mUnivName;
    private String mPassword;
    private String mNickName;
    private TextView privacy_policy;
    /**
     * Replaced by each school search reply; the adapter is rebuilt around the new list rather than
     * updated.
     */
    private List<SortModel> sourceDataList;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    /**
     * Null until the first school reply arrives, then recreated for every reply.
     */
    private SchoolSortAdapter schoolSortAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected boolean hasActionBar() {
        // Hides the support action bar as a side effect while still returning true, leaving the
        // layout's own back image (main_register_back) to handle going back.
        getSupportActionBar().hide();
        return true;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.login;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, before the side bar and list listeners are attached again.
        getUniversityPrefInfo();

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @SuppressLint("NewApi")
            @Override
            public void onTouchingLetterChanged(final String s) {
                // Jumps the list to the first school whose sort letter matches the touched letter;
                // -1 means no school uses that letter, so the list stays put. Touching the bar
                // before any reply has built the adapter throws inside the try, and the error is
                // only logged.
                try {
                    //该字母首次出现的位置
                    int position =schoolSortAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        sortListView.setSelection(position);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a school hides the list, keeps the school's id for submission and puts
                // its name into the field. Focus is cleared before setText because the school
                // watcher only searches while the field is focused, so the filled-in name does not
                // start a new search that would reopen the list.
                SortModel sm = (SortModel) schoolSortAdapter.getItem(position);
                sortListView.setVisibility(View.GONE);
                registerUnivID=sm.getId();
                et_register_university.clearFocus();
                et_register_university.setText(sm.getName());
                et_register_university.clearFocus();
            }
        });
    }

    // 学校列表回调方法
    protected AsyncHttpResponseHandler mSchoolHandler=new AsyncHttpResponseHandler(){

        // Each reply rebuilds the list: parsed entries get sort letters, are ordered by
        // pinyinComparator and wrapped in a new adapter, and the list is made visible even when it
        // is empty.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            sourceDataList = filledData(executeParserSchools(responseBody));
            Collections.sort(sourceDataList, pinyinComparator);

            schoolSortAdapter = new SchoolSortAdapter(RegisterActivity.this, sourceDataList, false);
            sortListView.setAdapter(schoolSortAdapter);
            sortListView.setVisibility(View.VISIBLE);
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {

        }
    };

    private void requestSchoolData(String univName){
        // A search runs only while the school field has focus; otherwise the list is hidden and
        // nothing is posted. Each call posts cmd=listSearchUnivs with the current text to
        // AppConfig.UNVIURL, so every keystroke sends its own request, and mSchoolHandler answers
        // all of them.
        if (!et_register_university.hasFocus()) {
            sortListView.setVisibility(View.GONE);
        }  else {
            RequestParams params = new RequestParams();
            params.put("cmd", "listSearchUnivs");
            params.put("univName", univName);
            ApiHttpClient.postDirect(AppConfig.UNVIURL, params, mSchoolHandler);
        }
    }

    /**
     * 解析学校列表数据，解析失败时返回已解析的部分
     */
    private List<SortModel> executeParserSchools(byte[] param) {
        // Reads the top-level "data" array and maps each element's ID, name and status onto a
        // SortModel, keeping server order. The bytes are decoded with the platform default
        // charset, and a reply without "data" yields an empty list.
        List<SortModel> list = new ArrayList<SortModel>();
        String str_json = new String(param);
        SortModel sm;
        try {
            JSONObject json_main = new JSONObject(str_json);
            JSONArray ja = json_main.getJSONArray("data");
            for (int i=0; i<ja.length(); i++) {
                JSONObject jsonObject = ja.optJSONObject(i);
                sm = new SortModel();
                sm.setId(jsonObject.optInt("ID"));
                sm.setName(jsonObject.optString("name"));
                sm.setStatus(jsonObject.optInt("status"));
                list.add(sm);
            }
        }
        catch (JSONException e) {
        }

        return list;
    }

    /**
     * 为ListView填充数据
     */
    private List<SortModel> filledData(List<SortModel> list) {
        // Sets each model's sort letter in place and returns the same objects in a new list with
        // their order unchanged; sorting happens later in mSchoolHandler.
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < list.size(); i++) {
            SortModel sortModel = list.get(i);

            //汉字转换成拼音
            String pinyin = characterParser.getSelling(sortModel.getName());
            // The first pinyin character, upper-cased, becomes the section letter when it is A to
            // Z; anything else, such as a digit, files the school under "#". For example, a name
            // whose pinyin starts "beijing" gets "B".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            //正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;
    }

    public WaitDialog showWaitDialog(boolean _isVisible, String message) {

        // Creates the dialog once and reuses it, updating its message on each call; passing false
        // shows nothing and returns null.
        WaitDialog dialog = null;
        if (_isVisible) {
            if (_waitDialog == null) {
                _waitDialog = DialogHelper.getWaitDialog(RegisterActivity.this, message);
            }
            if (_waitDialog != null) {
                _waitDialog.setMessage(message);
                _waitDialog.show();
            }
            dialog = _waitDialog;
        }
        return dialog;
    }

    public void hideWaitDialog(boolean _isVisible) {

        // Dismisses the dialog and drops it, so the next showWaitDialog builds a fresh one.
        // Passing false, or having no dialog, does nothing, and a dismiss error is only logged.
        if (_isVisible && _waitDialog != null) {
            try {
                _waitDialog.dismiss();
                _waitDialog = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each field's watcher shows its clear icon only while the field has text; the nickname,
     * password and school watchers repeat this pattern.
     */
    private final TextWatcher mUserNameWatcher = new SimpleTextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            iv_clear_register_username.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
        }
    };

    //学校名称自动回显输入框输入变更监听
    private final TextWatcher mUnivNameWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            iv_clear_register_university.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
            // A change that leaves the focused field empty still posts a search, with an empty
            // univName.
            if (et_register_university.hasFocus()) {
                requestSchoolData(et_register_university.getText().toString());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}

        @Override
        public void afterTextChanged(Editable s){}
    };

    private final TextWatcher mPassswordWatcher = new SimpleTextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            iv_clear_register_password.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
        }
    };

    private final TextWatcher mNickNameWatcher = new SimpleTextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            clear_register_nickname_iv.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity with AppManager, which the back image later asks to finish it.
        AppManager.getAppManager().addActivity(this);
        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        // Both helpers must exist before the first school reply arrives, because filledData and
        // the sort in mSchoolHandler use them.
        pinyinComparator = new PinyinComparator();
    }

    @Override
    public void initView() {
        main_register_university_layout = (LinearLayout) findViewById(R.id.main_register_university_layout);
        // The school section is shown on this screen, since handleLogin needs a school picked from
        // its list.
        main_register_university_layout.setVisibility(View.VISIBLE);

        main_register_back=(ImageView)findViewById(R.id.main_register_back);
        main_register_back.setOnClickListener(this);
        //登录用户名
        main_et_register_username = (AutoCompleteTextView) findViewById(R.id.main_et_register_username);
        //昵称
        register_nickname_et = (AutoCompleteTextView) findViewById(R.id.register_nickname_et);
        //学校名称
        et_register_university = (AutoCompleteTextView) findViewById(R.id.et_register_university);
        //登录密码
        et_register_password = (EditText) findViewById(R.id.et_register_password);
        //清除登录用户名图标
        iv_clear_register_username = (ImageView) findViewById(R.id.iv_clear_register_username);
        //清除昵称图标
        clear_register_nickname_iv = (ImageView) findViewById(R.id.clear_register_nickname_iv);
        //清除学校名称图标
        iv_clear_register_university = (ImageView) findViewById(R.id.iv_clear_register_university);
        //清除登录密码图标
        iv_clear_register_password = (ImageView) findViewById(R.id.iv_clear_register_password);
        //注册按钮
        main_btn_register = (Button) findViewById(R.id.main_btn_register);

        // 清除用户名图标事件监听
        iv_clear_register_username.setOnClickListener(this);
        // 清除学校名称图标事件监听
        iv_clear_register_university.setOnClickListener(this);
        // 清除密码框内的图标事件监听
        iv_clear_register_password.setOnClickListener(this);
        // 清除昵称图标事件监听
        clear_register_nickname_iv.setOnClickListener(this);

        //注册按钮点击监听
        main_btn_register.setOnClickListener(this);

        // 输入用户名事件监听
        main_et_register_username.addTextChangedListener(mUserNameWatcher);
        //输入昵称事件监听
        register_nickname_et.addTextChangedListener(mNickNameWatcher);
        //输入密码事件监听
        et_register_password.addTextChangedListener(mPassswordWatcher);
        //输入学校名称事件监听
        et_register_university.addTextChangedListener(mUnivNameWatcher);

        // Setting an empty string fires the password watcher, so the password clear icon starts
        // hidden.
        et_register_password.setText("");

        iv_pwd_change = (ImageView) findViewById(R.id.iv_pwd_change);
        iv_pwd_change.setOnClickListener(this);

        privacy_policy = (TextView) findViewById(R.id.privacy_policy);
        privacy_policy.setClickable(true);
        privacy_policy.setOnClickListener(this);

        sortListView = (ListView) findViewById(R.id.school_list);
        sideBar = (SideBar) findViewById(R.id.school_sidebar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_register, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action; other items go to the base class.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pwd_change:
                if(!isShowPwd){
                    //设置EditText文本为可见的
                    iv_pwd_change.setImageDrawable(getResources().getDrawable(R.drawable.pwd_eye_open));
                    // After each input-type switch, in both branches, the selection is placed at
                    // the end of the text so typing continues after the last character.
                    et_register_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                    Editable etable = et_register_password.getText();
                    Selection.setSelection(etable, etable.length());
                    isShowPwd = true;
                }else{
                    //设置EditText文本为隐藏的
                    iv_pwd_change.setImageDrawable(getResources().getDrawable(R.drawable.pwd_eye_close));
                    et_register_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable etable = et_register_password.getText();
                    Selection.setSelection(etable, etable.length());
                    isShowPwd = false;
                }
                break;
            case R.id.main_register_back:
                // Finishes through AppManager, matching the registration made in onCreate.
                AppManager.getAppManager().finishActivity(this);
                break;
            case R.id.iv_clear_register_username:
                main_et_register_username.getText().clear();
                main_et_register_username.requestFocus();
                break;
            case R.id.iv_clear_register_password:
                et_register_password.getText().clear();
                et_register_password.requestFocus();
                break;
            case R.id.clear_register_nickname_iv:
                register_nickname_et.getText().clear();
                register_nickname_et.requestFocus();
                break;
            case R.id.iv_clear_register_university:
                et_register_university.getText().clear();
                et_register_university.requestFocus();
                // Clearing the school also hides the result list; the picked id is not reset here.
                sortListView.setVisibility(View.GONE);
                break;
            case R.id.main_btn_register:
                // Validation runs first, and the request is built and sent only when every check
                // passes.
                if (prepareForLogin()) {
                    handleLogin();
                }
                break;
            case R.id.privacy_policy:
                Intent intent = new Intent();
                intent.setClass(RegisterActivity.this, PrivacyStatementActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void handleLogin() {
        // A school must have been picked from the list; typed text alone is not enough, because
        // the request carries both the typed name and the picked id.
        if (this.registerUnivID<=0) {
            ToastUtil.showToastShort(RegisterActivity.this, "请选择系统提供的学校!");
            return;
        }

        // The wait dialog stays up until mHandler hides it on success, on a status error or on
        // failure.
        showWaitDialog(true, "正在注册...");
        mUserName = main_et_register_username.getText().toString();
        mUnivName = et_register_university.getText().toString();
        mPassword = et_register_password.getText().toString();
        mNickName = register_nickname_et.getText().toString();
        // Sends the app id, account, nickname, school text, password and picked school id;
        // mHandler handles the reply.
        ObteTroApi.register(AppContext.getInstance().getAppId(), mUserName, mNickName, mUnivName, mPassword,this.registerUnivID,  mHandler);
    }

    private boolean prepareForLogin() {
        // Checks run in order and stop at the first failure, which shows a toast, focuses the
        // offending field where there is one and returns false.
        if (!TDevice.hasInternet()) {
            AppContext.showToastShort(R.string.tip_no_internet);
            return false;
        }

        String uName = this.main_et_register_username.getText().toString();
        if (StringUtils.isEmpty(uName)){
            AppContext.showToastShort(R.string.tip_please_input_username);
            this.main_et_register_username.requestFocus();
            return false;
        }

        int len = uName.length();
        if (StringUtils.isEmpty(uName)) {
            AppContext.showToastShort(R.string.tip_please_input_username);
        }

        // The account must be 5 to 20 characters by String.length and must pass StringUtils' email
        // or phone test. For example, "abc" fails on length before its format is checked.
        if (len < 5) {
            AppContext.showToastShort("帐号字符长度太短！");
            this.main_et_register_username.requestFocus();
            return false;
        }

        if (len > 20) {
            AppContext.showToastShort("帐号字符长度太长！");
            this.main_et_register_username.requestFocus();
            return false;
        }

        if (!StringUtils.isEmail(uName) && !StringUtils.isPhone(uName)) {
            AppContext.showToastShort(R.string.tip_illegal_account);
            this.main_et_register_username.requestFocus();
            return false;
        }

        String nickName = register_nickname_et.getText().toString();
        if (StringUtils.isEmpty(nickName)){
            AppContext.showToastShort(R.string.tip_please_input_nickname);
            this.register_nickname_et.requestFocus();
            return false;
        }

        // Nickname length is measured by StringUtils.getStrLength rather than String.length and
        // must fall within 2 to 12; the nickname may also not contain @ or #.
        int nickLen = StringUtils.getStrLength(nickName);
        if (nickLen < 2) {
            AppContext.showToastShort("昵称字符长度太短！");
            this.register_nickname_et.requestFocus();
            return false;
        }

        if (nickLen > 12) {
            AppContext.showToastShort("昵称字符长度太长！");
            this.register_nickname_et.requestFocus();
            return false;
        }

        if (nickName.contains("@") || nickName.contains("#")) {
            AppContext.showToastShort("昵称不能包含@#特殊字符");
            this.register_nickname_et.requestFocus();
            return false;
        }

        String pwd = this.et_register_password.getText().toString();
        if (StringUtils.isEmpty(pwd)) {
            AppContext.showToastShort(R.string.tip_please_input_password);
            this.et_register_password.requestFocus();
            return false;
        }
        // The password needs at least 6 characters by String.length, and there is no upper limit
        // here.
        if (pwd.length() < 6) {
            AppContext.showToastShort("亲，密码不少于6位数，请重新输入");
            this.et_register_password.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Handles the three outcomes of a Tencent UI callback: cancel and error are only logged
     * through KJLoger, and completion shows a generic success toast.
     */
    class AuthorListener implements IUiListener {
        @Override
        public void onCancel() {
            KJLoger.debug(getClass().getName() + "用户取消注册");
        }

        @Override
        public void onComplete(Object response) {
            AppContext.showToast("成功");
        }

        @Override
        public void onError(UiError error) {
            KJLoger.debug(getClass().getName() + "注册失败" + error.errorDetail);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Stores the fix in location fields declared higher in the class hierarchy; mHandler later
        // copies them onto the saved User.
        if (aMapLocation != null) {
            Double geoLat = aMapLocation.getLatitude();
            Double geoLng = aMapLocation.getLongitude();
            String cityCode = "";
            String desc = "";
            // citycode and desc come from the fix's extras bundle; without extras both stay empty
            // strings, and desc is what becomes myLocation.
            Bundle locBundle = aMapLocation.getExtras();
            if (locBundle != null) {
                cityCode = locBundle.getString("citycode");
                desc = locBundle.getString("desc");
            }
            String str = ("定位成功:(" + geoLng + "," + geoLat + ")"
                    + "\n精    度    :" + aMapLocation.getAccuracy() + "米"
                    + "\n定位方式:" + aMapLocation.getProvider() + "\n定位时间:"
                    + aMapLocation.getTime() + "\n城市编码:" + cityCode
                    + "\n位置描述:" + desc + "\n省:" + aMapLocation.getProvince() + "\n市:" + aMapLocation.getCity() + "\n区(县):" + aMapLocation.getDistrict()
                    + "\n区域编码:" + aMapLocation.getAdCode());
            myLocation=desc;
            locationCity = aMapLocation.getCity();
            startLatitude = aMapLocation.getLatitude();
            startLongitude = aMapLocation.getLongitude();

            // Only a fix with both coordinates above 0 is passed to putToTmpCityPreferences. For
            // example, 39.9, 116.4 qualifies, while a zero or negative coordinate, which includes
            // any western or southern position, is reported as a failed fix and hides the wait
            // dialog.
            if (startLatitude>0&&startLongitude>0) {
                putToTmpCityPreferences();
            } else {
                hideWaitDialog(true);
                AppContext.showToast("定位不成功！");
            }
        } else {
            hideWaitDialog(true);
            AppContext.showToast("AMapLocation is null");
        }
    }


    /**
     * Handles the registration reply: status 1 means success, and any other status shows the
     * server's status_desc. Any exception while parsing or saving is passed to onFailure, so the
     * dialog is hidden and the generic failure toast is shown.
     */
    private final AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String json_str = new String(responseBody);
                if (json_str == null) {
                    Toast.makeText(RegisterActivity.this, "网络不太给力啊！", Toast.LENGTH_SHORT);
                } else {
                    JSONObject jsonResult = new JSONObject(json_str);
                    int status = jsonResult.optInt("status");
                    String cookies = "";
                    String status_desc=jsonResult.optString("status_desc");
                    // The dialog is hidden before the status branch, so both outcomes dismiss it.
                    hideWaitDialog(true);
                    if (status==1) {
                        JSONObject userObject = new JSONObject(json_str).getJSONObject("data");

                        // Session cookies are read from the async client's cookie store and joined
                        // as name=value; pairs, e.g. cookies a=1 and b=2 give "a=1;b=2;". The
                        // string is saved as the "cookie" property, read back into ApiHttpClient
                        // and copied to HttpConfig.sCookie for the kjframe client; when there is
                        // no store, none of this runs.
                        HttpContext httpContext = ApiHttpClient.getHttpClient().getHttpContext();
                        CookieStore cookies_store=(CookieStore) httpContext.getAttribute("http.cookie-store");
                        if (cookies_store != null) {
                            cookies = "";
                            for (Cookie c : cookies_store.getCookies()) {
                                TLog.log(TAG, "cookie:" + c.getName());
                                cookies += c.getName() + "=" + c.getValue() + ";";
                            }
                            AppContext.getInstance().setProperty("cookie", cookies);
                            ApiHttpClient.setCookie(ApiHttpClient.getCookie(AppContext.getInstance()));
                            HttpConfig.sCookie=cookies;
                        }

                        // Old login data is cleared before the new user is saved.
                        AppContext.getInstance().cleanLoginInfo();

                        // Server fields are read with opt getters, so a missing key gives 0 or an
                        // empty string instead of throwing.
                        User user = new User();
                        user.setId(userObject.optLong("ID"));
                        user.setDeviceID(AppContext.getInstance().getAppId());
                        user.setCreateDate(userObject.optLong("createDate"));
                        user.setUserName(userObject.optString("name"));
                        user.setUnivName(userObject.optString("univName"));
                        user.setRealName(userObject.optString("realName"));
                        user.setNickName(userObject.optString("nickName"));
                        user.setStatus(userObject.optInt("status"));
                        user.setUserType(userObject.optInt("userType"));
                        user.setLoginDate(userObject.optLong("loginDate"));
                        user.setModifyDate(userObject.optLong("modifyDate"));
                        user.setMobile(userObject.optString("mobile"));
                        user.setEmail(userObject.optString("email"));
                        user.setCookie(userObject.optString("cookies"));
                        user.setCheckCode(userObject.optString("checkCode"));

                        // Location values come from the last onLocationChanged fix; without one,
                        // they are whatever the inherited fields already hold.
                        user.setLocationCity(locationCity);
                        user.setLocation(myLocation);
                        user.setLatitude(startLatitude);
                        user.setLongtitude(startLongitude);

                        AppContext.getInstance().saveUserInfo(user);

                        handleLoginSuccess();

                        AppContext.showToast("注册成功！");
                    } else {
                        ToastUtil.showToastShort(RegisterActivity.this, status_desc);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                onFailure(statusCode, headers, responseBody,e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                error) {
            // Both a network failure and any exception raised in onSuccess end here.
            hideWaitDialog(true);
            AppContext.showToast("对不起，注册失败！");
        }
    };

    private void handleLoginSuccess() {
        // The result and request code are set before the broadcast and finish, so the caller
        // receives RESULT_OK along with the code under BUNDLE_KEY_REQUEST_CODE.
        Intent data = new Intent();
        //返回结果code
        data.putExtra(BUNDLE_KEY_REQUEST_CODE, requestCode);
        setResult(Activity.RESULT_OK, data);
        sendBroadcast(new Intent("com.obtetro.action.USER_CHANGE"));//发送通知更新用户信息
        finish();
    }

}
