/*
 * Shows and edits the logged-in user's profile: nickname, university, interests and sex. Each
 * onResume binds the views, wires the click, text and radio listeners, then posts a getUserInfo
 * command; its handler fills the fields and checks the matching radio button. The submit button
 * runs handleSubmit, which checks input through prepareForSubmit, shows the wait dialog and posts
 * updateUserInfo. On success, that handler copies the HTTP client's cookies into app properties,
 * saves a User rebuilt from the response, and ends the screen with RESULT_OK and a user-change
 * broadcast.
 */
package com.obtetro.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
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
import com.obtetro.app.bean.User;
import com.obtetro.app.config.AppConfig;
import com.obtetro.app.ui.dialog.DialogHelper;
import com.obtetro.app.ui.dialog.WaitDialog;
import com.obtetro.app.utils.SimpleTextWatcher;
import com.obtetro.app.utils.StringUtils;
import com.obtetro.app.utils.TDevice;
import com.obtetro.app.utils.TLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.protocol.HttpContext;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.utils.KJLoger;

public class PortraitActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Extra key under which handleLoginSuccess hands requestCode back to the caller.
	 */
	private static final String BUNDLE_KEY_REQUEST_CODE = "BUNDLE_KEY_REQUEST_CODE";
	public static final int REQUEST_CODE_INIT = 0x00;
	
	private final String TAG = PortraitActivity.class.getSimpleName();
	/**
	 * Final, so the result intent always carries REQUEST_CODE_INIT, which is 0.
	 */
	private final int requestCode = REQUEST_CODE_INIT;
	
	// UI references.
	AutoCompleteTextView main_et_portrait_nickname;
	AutoCompleteTextView et_portrait_university;
	EditText et_portrait_like;
	ImageView iv_clear_portrait_nickname, iv_clear_portrait_university, iv_clear_portrait_like;
	Button main_portrait_submit;

	private String mUserNickName;
	private String mUnivName;
	private String mLike;

	/**
	 * Set only by the radio group listener from the checked button's label. It stays null until a
	 * button is checked, by the user or by mUserInfoHandler, and is sent as "sex" on submit.
	 */
	private String mSex;

	private ImageView main_portrait_back;
	private TextView main_portrait_username_tv;
	private RadioGroup portrait_radio_group;
	private RadioButton portrait_radio_male;
	private RadioButton portrait_radio_female;

	/**
	 * Created lazily by showWaitDialog and set back to null by hideWaitDialog, so a later
	 * showWaitDialog builds a new dialog.
	 */
	private WaitDialog _waitDialog;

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
	 * Shows the clear icon only while the nickname field holds text, so the icon disappears as
	 * soon as the field is emptied.
	 */
	private final TextWatcher mUserNickNameWatcher = new SimpleTextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			iv_clear_portrait_nickname
					.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE
							: View.VISIBLE);
		}
	};

	/**
	 * Same visibility rule as the nickname watcher, applied to the university field's clear icon.
	 */
	private final TextWatcher mUnivNameWatcher = new SimpleTextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			iv_clear_portrait_university
					.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE
							: View.VISIBLE);
		}
	};

	/**
	 * Same visibility rule again, for the interests field's clear icon.
	 */
	private final TextWatcher mUserLikeWatcher = new SimpleTextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			iv_clear_portrait_like
					.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE
							: View.VISIBLE);
		}
	};

	/**
	 * Handles the getUserInfo reply. Only status 1 fills the form from "data"; other statuses just
	 * hide the dialog. Any exception thrown while parsing goes to onFailure.
	 */
	private final AsyncHttpResponseHandler mUserInfoHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  byte[] responseBody) {
			try {
				String json_str = new String(responseBody);
				if (json_str == null) {
					Toast.makeText(PortraitActivity.this, "网络有问题！", Toast.LENGTH_LONG);
					return;
				}

				JSONObject jsonResult = new JSONObject(json_str);
				// optInt yields 0 when "status" is absent, so such a reply is treated as
				// unsuccessful and leaves the fields untouched.
				int status = jsonResult.optInt("status");
				hideWaitDialog(true);
				if (status > 0) {
					if (status == 1) {
						// If "data" is missing, optJSONObject returns null and the next line
						// throws; the catch turns that into the failure toast.
						JSONObject dataObject = jsonResult.optJSONObject("data");
						
						String nickName = dataObject.optString("nickName");
						String sex = dataObject.optString("sex");
						String univName = dataObject.optString("univName");
						String like = dataObject.optString("like");

						main_et_portrait_nickname.setText(nickName);
						et_portrait_university.setText(univName);
						et_portrait_like.setText(like);

						// The trimmed value must equal one of two literals to check the group's
						// first or second child, so this relies on the child order in the layout.
						// Any other value keeps the current selection.
						if (!StringUtils.isEmpty(sex)) {
							if (sex.trim().equals("男")) {
								((RadioButton) portrait_radio_group.getChildAt(0)).setChecked(true);
							} else if (sex.trim().equals("女")) {
								((RadioButton) portrait_radio_group.getChildAt(1)).setChecked(true);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Reuses the failure path, so the dialog is hidden even when parsing throws before
				// hideWaitDialog is reached.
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
	 * Handles the updateUserInfo reply. On status 1 it refreshes the stored cookies and the saved
	 * User, then closes the screen.
	 */
	private final AsyncHttpResponseHandler mUpdateUserInfoHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String json_str = new String(responseBody);
				if (json_str == null) {
					Toast.makeText(PortraitActivity.this, "网络有问题！", Toast.LENGTH_SHORT);
					return;
				}

				JSONObject jsonResult = new JSONObject(json_str);
				int status = jsonResult.optInt("status");
				String status_desc = jsonResult.optString("status_desc");
				hideWaitDialog(true);

				// The server's status_desc is shown for status 0 or below. Statuses above 1 fall
				// through with no message.
				if (status <= 0) {
					AppContext.showToast(status_desc);
					return;
				}
				if (status == 1) { //提交成功
					JSONObject userObject = jsonResult.getJSONObject("data");

					AsyncHttpClient client = ApiHttpClient.getHttpClient();
					HttpContext httpContext = client.getHttpContext();
					// Reads the cookie store kept under the HttpClient context attribute
					// "http.cookie-store".
					CookieStore cookies = (CookieStore) httpContext
							.getAttribute("http.cookie-store");
					if (cookies != null) {
						String tmpcookies = "";
						// Joins the cookies as name=value pairs, each followed by ";". For
						// example, cookies a=1 and b=2 give "a=1;b=2;".
						for (Cookie c : cookies.getCookies()) {
							TLog.log(TAG, "cookie:" + c.getName());
							tmpcookies += (c.getName() + "=" + c.getValue()) + ";";
						}
						// The joined string is stored under "cookie", loaded back into
						// ApiHttpClient, and copied to HttpConfig.sCookie, so both HTTP stacks
						// send the same cookies.
						AppContext.getInstance().setProperty("cookie", tmpcookies);
						ApiHttpClient.setCookie(ApiHttpClient.getCookie(AppContext.getInstance()));
						HttpConfig.sCookie = tmpcookies;
					}

					// Clears the stored login info before updateUserInfo saves the User built
					// below.
					AppContext.getInstance().cleanLoginInfo();
					User user = new User();

					// The opt getters give 0 or "" for missing keys, so absent fields become zero
					// or empty instead of throwing. The device ID comes from the app, not from the
					// reply.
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
					user.setLike(userObject.optString("like"));

                    AppContext.getInstance().updateUserInfo(user);

					// Finishes the activity with the result and broadcast before the success toast
					// is shown.
					handleLoginSuccess();
					AppContext.showToast("提交成功！");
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
	 * Needs a logged-in user, because getLoginUser().getId() is read directly. Both commands post
	 * to AppConfig.LOGINURL and differ only by "cmd".
	 */
	private void getUserInfo() {

		RequestParams params = new RequestParams();
		params.put("cmd", "getUserInfo");
		params.put("userID", AppContext.getInstance().getLoginUser().getId());
		ApiHttpClient.postDirect(AppConfig.LOGINURL, params, mUserInfoHandler);

	}

	/**
	 * 提交资料修改
	 *
	 */
	private void handleSubmit() {
		// Field values are read only after the network and emptiness checks pass.
		if (prepareForSubmit()) {
			String userNickName = main_et_portrait_nickname.getText().toString();
			String univName = et_portrait_university.getText().toString();
			String like = et_portrait_like.getText().toString();

			showWaitDialog(true, "正在提交...");

			RequestParams params = new RequestParams();
			params.put("cmd", "updateUserInfo");
			params.put("userID", AppContext.getInstance().getLoginUser().getId());
			
			// userType is always sent as 1.
			params.put("userType", 1);
			params.put("nickName", userNickName);
			params.put("univName", univName);
			params.put("like", like);
			// May be null if no sex button has been checked.
			params.put("sex", mSex);

			ApiHttpClient.postDirect(AppConfig.LOGINURL,
					params, mUpdateUserInfoHandler);
		}
	}

	/**
	 * 提交成功后返回结果并关闭界面
	 *
	 */
	private void handleLoginSuccess() {
		Intent data = new Intent();
		data.putExtra(BUNDLE_KEY_REQUEST_CODE, requestCode);
		setResult(RESULT_OK, data);
		// The action string lets other registered components react to the changed user.
		sendBroadcast(new Intent("com.obtetro.action.USER_CHANGE"));
		this.finish();
	}

	/**
	 * 提交前检查网络和输入
	 *
	 */
	private boolean prepareForSubmit() {
		if (!TDevice.hasInternet()) {
			AppContext.showToastShort(R.string.tip_no_internet);
			return false;
		}

		String nickName = main_et_portrait_nickname.getText().toString();
		String like = et_portrait_like.getText().toString();
		String univName = et_portrait_university.getText().toString();

		// Submission is refused only when all three text fields are empty; a sex choice alone does
		// not count. For example, nickname "", interests "" and university "X" passes.
		if (StringUtils.isEmpty(nickName) && StringUtils.isEmpty(like)
				&& StringUtils.isEmpty(univName)) {
			AppContext.showToast("全部为空,则无需提交修改！");
			return false;
		}

		return true;
	}


	/**
	 * 显示进度框
	 *
	 */
	public WaitDialog showWaitDialog(boolean _isVisible, String message) {
		// Returns null when _isVisible is false. Otherwise it reuses any existing dialog, updating
		// its message before showing it.
		WaitDialog progress = null;
		if (_isVisible) {
			if (_waitDialog == null) {
				_waitDialog = DialogHelper.getWaitDialog(this, message);
			}

			// Guards against DialogHelper returning no dialog.
			if (_waitDialog != null) {
				_waitDialog.setMessage(message);
				_waitDialog.show();
			}

			progress = _waitDialog;
		}
		return progress;
	}

	/**
	 * 隐藏进度框
	 *
	 */
	public void hideWaitDialog(boolean _isVisible) {
		// A false flag does nothing. If dismiss throws, the exception is printed and _waitDialog
		// keeps its reference.
		if (_isVisible && _waitDialog != null) {
			try {
				_waitDialog.dismiss();
				_waitDialog = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with AppManager, which the back button later uses to finish this activity.
		AppManager.getAppManager().addActivity(this);
		
		// hasActionBar hides the support action bar and returns true, so the no-title feature is
		// not requested.
		if (!hasActionBar()) {
			supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		// Only the layout is set here; the views are bound in onResume.
		setContentView(R.layout.activity_portrait);
	}
	
    /**
     * 是否有ActionBar
     */
    protected boolean hasActionBar() {
        // 通过代码隐藏ActionBar
        getSupportActionBar().hide();
        return true;
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Both calls run on every resume, so coming back to this screen refetches the profile and
    	// overwrites any unsaved edits.
    	initView();
    	getUserInfo();
    }

    private void initView() {

    	main_portrait_back = (ImageView) findViewById(R.id.main_portrait_back);
		main_portrait_back.setOnClickListener(this);
		
		main_portrait_username_tv = (TextView) findViewById(R.id.main_portrait_username_tv);
		
		main_portrait_username_tv.setText(AppContext.getInstance().getLoginUser().getUserName());
    	
		main_et_portrait_nickname = (AutoCompleteTextView) findViewById(R.id.main_et_portrait_nickname);
		et_portrait_university = (AutoCompleteTextView) findViewById(R.id.et_portrait_university);
		et_portrait_like = (EditText) findViewById(R.id.et_portrait_like);
		
		iv_clear_portrait_nickname = (ImageView) findViewById(R.id.iv_clear_portrait_nickname);
		iv_clear_portrait_university = (ImageView) findViewById(R.id.iv_clear_portrait_university);
		iv_clear_portrait_like = (ImageView) findViewById(R.id.iv_clear_portrait_like);
		
		iv_clear_portrait_nickname.setOnClickListener(this);
		iv_clear_portrait_university.setOnClickListener(this);
		iv_clear_portrait_like.setOnClickListener(this);

		main_portrait_submit = (Button) findViewById(R.id.main_portrait_submit);
		main_portrait_submit.setOnClickListener(this);

		main_et_portrait_nickname.addTextChangedListener(mUserNickNameWatcher);
		et_portrait_like.addTextChangedListener(mUserLikeWatcher);
		et_portrait_university.addTextChangedListener(mUnivNameWatcher);

		portrait_radio_group = (RadioGroup) findViewById(R.id.portrait_radio_group);
		portrait_radio_male = (RadioButton) findViewById(R.id.portrait_radio_male);
		portrait_radio_female = (RadioButton) findViewById(R.id.portrait_radio_female);

		portrait_radio_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The label text of the checked button becomes mSex, so the server
						// receives the displayed label.
						int radioId = group.getCheckedRadioButtonId();
						RadioButton radioButton = (RadioButton) findViewById(radioId);
						mSex = radioButton.getText().toString();

					}
				});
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

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without any action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())  //获取被点击 的控件的ID
		{
			case R.id.main_portrait_back:
				// Finishing through AppManager matches the registration done in onCreate.
				AppManager.getAppManager().finishActivity(this);
				break;
			case R.id.iv_clear_portrait_nickname:
				// Clearing the text fires the watcher, which hides this icon, and focus then
				// returns to the field.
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

	/**
	 * Tencent SDK UI callback. Completion shows a toast, cancel is ignored, and errors are logged
	 * with their detail.
	 */
	class AuthorListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			AppContext.showToast("成功");
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(UiError error) {
			KJLoger.debug(getClass().getName() + "失败" + error.errorDetail);
		}

	}

}
