/*
 * Drives an account and settings screen: it shows the signed-in user's nickname and avatar, sends
 * row clicks to other screens or to login, and lets the user replace the avatar. The avatar flow
 * runs as a chain of activity results: the picture dialogs start the gallery (request 2) or the
 * camera (request 1), either result starts the crop activity (request 0), and a successful crop
 * triggers the upload. Fields such as origUri, protraitPath and protraitFile carry state between
 * these steps, so each must be set before its result returns. A broadcast receiver, registered in
 * onCreate and removed in onDestroy, refreshes the header when the login state changes.
 */
package com.obtetro.app.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtetro.R;
import com.obtetro.app.AppContext;
import com.obtetro.app.api.remote.ObteTroApi;
import com.obtetro.app.base.BaseFragment;
import com.obtetro.app.bean.Msg;
import com.obtetro.app.bean.Notice;
import com.obtetro.app.bean.User;
import com.obtetro.app.cache.CacheManager;
import com.obtetro.app.config.AppConfig;
import com.obtetro.app.interfaces.OnFeedBackDialogListener;
import com.obtetro.app.ui.AbountUSActivity;
import com.obtetro.app.ui.HelpActivity;
import com.obtetro.app.ui.MyInfoActivity;
import com.obtetro.app.ui.dialog.DialogHelper;
import com.obtetro.app.ui.dialog.FeedBackDialog;
import com.obtetro.app.ui.dialog.WaitDialog;
import com.obtetro.app.utils.DialogHelp;
import com.obtetro.app.utils.FileUtil;
import com.obtetro.app.utils.ImageUtils;
import com.obtetro.app.utils.StringUtils;
import com.obtetro.app.utils.TDevice;
import com.obtetro.app.utils.ToastUtil;
import com.obtetro.app.utils.UIHelper;
import com.obtetro.app.utils.UpdateManager;
import com.obtetro.app.utils.http.net.ThreadPoolUtils;
import com.obtetro.app.utils.http.thread.HttpPostThread;
import com.obtetro.app.widget.MyQrodeDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;

/**
 * 我的信息
 */
public class MyInformationFragment extends BaseFragment {

	/**
	 * Positions in the picture source dialog: goToSelectPicture maps the clicked index 0 to the
	 * album and 1 to the camera, so the order of R.array.choose_picture must match these values.
	 */
	public static final int ACTION_TYPE_ALBUM = 0;
	public static final int ACTION_TYPE_PHOTO = 1;
	/**
	 * Pixel width and height asked of the crop activity (outputX/outputY), so with the 1:1 aspect
	 * the cropped avatar is 200 by 200.
	 */
	private static final int CROP = 200;

	private LinearLayout item_portrait;
	private LinearLayout item_software_update;
	private LinearLayout item_feedback;
	private LinearLayout item_aboutus;
	private LinearLayout item_service_telephone;
	private LinearLayout my_collection_qas;
	private LinearLayout my_collection_moments;
	private LinearLayout my_collection_news;

	private LinearLayout my_share_qas;
	private LinearLayout my_share_moments;
	private LinearLayout my_share_news;
	/**
	 * True between onResume and onPause; the update check and the feedback dialog only start while
	 * it is true.
	 */
	private boolean isActive = true;
	/**
	 * The one pending cache read; readCacheData cancels it before starting another, so only the
	 * latest read can assign mUser.
	 */
	private AsyncTask<String, Void, User> mCacheTask;
	private WaitDialog _waitDialog;
	private boolean mIsWatingLogin;
	ImageView mIvAvatar;
	TextView mTvName;

	/**
	 * Keeps the header in step with login broadcasts; each branch sets the AppContext login flag
	 * before setupUser, because setupUser reads that flag to choose between the user's data and
	 * the placeholder.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.obtetro.action.LOGOUT")) {
				AppContext.getInstance().login = false;
				setupUser();
				// Clears the shared notice on logout, so setNotice has nothing to read until a new
				// notice arrives.
				mNotice = null;
			} else if (action.equals("com.obtetro.action.USER_CHANGE")) {
				AppContext.getInstance().login = true;
				setupUser();
			} else if (action.equals("com.obtetro.action.APPWIDGET_UPDATE")) {
				setNotice();
			}

			// 统计通知消息的数量
			if (intent.getAction().equals("com.obtetro.action.APPWIDGET_UPDATE")) {
				// Stores the notice carried by the broadcast in the static field that setNotice
				// also reads; the cast expects the notice_bean extra to be a Notice.
				mNotice = (Notice) intent.getSerializableExtra("notice_bean");
				int at = mNotice.getAtmeCount();
				int userMsg = mNotice.getMsgCount();
				int review = mNotice.getReviewCount();
				int newFans = mNotice.getNewFansCount();
				int newLike = mNotice.getNewLikeCount();
				int count = at + review + userMsg + newFans + newLike;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the host activity in outAty, which later dialogs, toasts and the crop path lookup
		// use as their context.
		outAty = getActivity();
		// Only the logout and user change actions are added to this filter.
		IntentFilter filter = new IntentFilter("com.obtetro.action.LOGOUT");
		filter.addAction("com.obtetro.action.USER_CHANGE");
		// 监听用户登录状态变化的广播
		getActivity().registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver lives for the whole fragment,
		// across view recreation.
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(getLayoutId(), container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The user snapshot is taken first, and setupUser runs after initView because it writes to
		// mTvName and mIvAvatar, which initView looks up.
		mUser = AppContext.getInstance().getLoginUser();
		initData();
		initView(view);

		setupUser();
	}

	/**
	 * When logged out, mIsWatingLogin is cleared and the cache may be read; when logged in, only
	 * the flag is set.
	 */
	private void requestData(boolean refresh) {
		if (!AppContext.getInstance().isLogin()) {
			mIsWatingLogin = false;
			String key = getCacheKey();
			// The cache is read only without refresh, and then if the device is offline or an
			// entry exists: offline reads even with no entry, online with no entry reads nothing.
			if (!refresh && (!TDevice.hasInternet() || CacheManager.isExistDataCache(getActivity(), key))) {
				readCacheData(key);
			}
		} else {
			mIsWatingLogin = true;

		}
	}

	private void readCacheData(String cacheKey) {
		cancelReadCacheTask();
		// The task gets the activity, which it holds only weakly.
		mCacheTask = new CacheTask(getActivity()).execute(cacheKey);
	}

	private void cancelReadCacheTask() {
		if (mCacheTask != null) {
			mCacheTask.cancel(true);
			mCacheTask = null;
		}
	}

	/**
	 * 获取cache key
	 */
	private String getCacheKey() {
		// The key is per user, e.g. user id 42 gives "my_information42", so accounts do not share
		// a cache entry.
		return "my_information" + AppContext.getInstance().getLoginUser().getId();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main_settings;
	}

	@Override
	public void onResume() {
		super.onResume();
		isActive = true;

	}

	@Override
	public void onPause() {
		super.onPause();
		isActive = false;
	}

	@Override
	public void initData() {
		getUniversityPrefInfo();
	}

	@Override
	public void initView(View view) {
		item_portrait = (LinearLayout) view.findViewById(R.id.item_portrait);
		item_portrait.setOnClickListener(this);
		item_software_update = (LinearLayout) view.findViewById(R.id.item_software_update);
		item_software_update_tip_tv = (TextView) view.findViewById(R.id.item_software_update_tip_tv);
		// The tip shows when the installed version code is at least the float version code:
		// installed 15 against 15 shows it, 14 hides it.
		int curVersionCode = TDevice.getVersionCode(AppContext.getInstance().getPackageName());

		if (curVersionCode >= AppContext.getInstance().getFloatVersionCode()) {
			item_software_update_tip_tv.setVisibility(View.VISIBLE);
		} else {
			item_software_update_tip_tv.setVisibility(View.GONE);
		}
		item_feedback = (LinearLayout) view.findViewById(R.id.item_feedback);
		item_aboutus = (LinearLayout) view.findViewById(R.id.item_aboutus);
		item_service_telephone = (LinearLayout) view.findViewById(R.id.item_service_telephone);
		mIvAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
		mTvName = (TextView) view.findViewById(R.id.tv_name);
		// The name text is clickable too and is handled like the portrait row in onClick.
		mTvName.setOnClickListener(this);

		item_software_update.setOnClickListener(this);
		item_feedback.setOnClickListener(this);
		item_aboutus.setOnClickListener(this);
		item_service_telephone.setOnClickListener(this);
		mIvAvatar.setOnClickListener(this);
		// The help row needs only its listener, so no field keeps it.
		view.findViewById(R.id.item_newuser_help).setOnClickListener(this);

		my_collection_qas = (LinearLayout) view.findViewById(R.id.my_collection_qas);
		my_collection_qas.setOnClickListener(this);

		my_collection_moments = (LinearLayout) view.findViewById(R.id.my_collection_moments);
		my_collection_moments.setOnClickListener(this);

		my_collection_news = (LinearLayout) view.findViewById(R.id.my_collection_news);
		my_collection_news.setOnClickListener(this);

		my_share_qas = (LinearLayout) view.findViewById(R.id.my_share_qas);
		my_share_qas.setOnClickListener(this);

		my_share_moments = (LinearLayout) view.findViewById(R.id.my_share_moments);
		my_share_moments.setOnClickListener(this);

		my_share_news = (LinearLayout) view.findViewById(R.id.my_share_news);
		my_share_news.setOnClickListener(this);
	}

	TextView item_software_update_tip_tv;

	@Override
	public void onClick(View v) {
		// Most account rows need network, a user type above zero and the login flag; failing any
		// of these opens the login screen instead.
		switch (v.getId()) {
		case R.id.iv_avatar:
			if (AppContext.getInstance().isLogin()) {
				showClickAvatar();
			} else {
				UIHelper.showLoginActivity(mContext);
			}
			break;
		case R.id.tv_name:
		case R.id.item_portrait:
			// The conditions run left to right and stop at the first false one, so with no network
			// the login user is not looked up.
			if (TDevice.hasInternet() && (AppContext.getInstance().getLoginUser().getUserType() > 0) && AppContext.getInstance().isLogin()) {
				Intent intent = new Intent(mContext, MyInfoActivity.class);
				startActivity(intent);
			} else {
				UIHelper.showLoginActivity(mContext);
			}
			break;
		case R.id.my_collection_qas:
			if (TDevice.hasInternet() && (AppContext.getInstance().getLoginUser().getUserType() > 0) && AppContext.getInstance().isLogin()) {
				// The question favorites take the id from the AppContext login user, while the
				// next two rows use the mUser snapshot.
				UIHelper.showQAFavorite(getActivity(), AppContext.getInstance().getLoginUser().getId(), 1);
			} else {
				UIHelper.showLoginActivity(mContext);
			}
			break;
		case R.id.my_collection_moments:
			if (TDevice.hasInternet() && (AppContext.getInstance().getLoginUser().getUserType() > 0) && AppContext.getInstance().isLogin()) {
				UIHelper.showMomentsFavorite(getActivity(), (int) mUser.getID(), 1);
			} else {
				UIHelper.showLoginActivity(mContext);
			}
			break;
		case R.id.my_collection_news:
			if (TDevice.hasInternet() && (AppContext.getInstance().getLoginUser().getUserType() > 0) && AppContext.getInstance().isLogin()) {
				UIHelper.showNewsFavorite(getActivity(), (int) mUser.getID(), "1");
			} else {
				UIHelper.showLoginActivity(mContext);
			}
			break;
		case R.id.item_software_update:
			int curVersionCode = TDevice.getVersionCode(AppContext.getInstance().getPackageName());
			// The update check starts only when the installed version code is below the float
			// version code and the fragment is active.
			if (curVersionCode < AppContext.getInstance().getFloatVersionCode()) {
				if (isActive) {
					Activity aty = getActivity();
					// Walks up getParent to the outermost activity, so UpdateManager gets the
					// top-level activity even when this fragment sits in an embedded child
					// activity.
					while (aty.getParent() != null) {
						aty = aty.getParent();
					}
					final Activity atyIndex = aty;
					Handler handler = new Handler();
					Runnable run = new Runnable() {
						@Override
						public void run() {
							UpdateManager mUpdateManager = new UpdateManager(atyIndex, true);
							mUpdateManager.checkUpdate();
						}
					};
					// The Handler is created on the UI thread where onClick runs, so the check
					// runs there about two seconds later.
					handler.postDelayed(run, 2 * 1000);// 2s后检测版本
				}
			}

			break;
		case R.id.item_feedback:
			// Besides the login conditions, feedback also needs the fragment to be active; if it
			// is paused, the login screen opens instead.
			if (TDevice.hasInternet() && (AppContext.getInstance().getLoginUser().getUserType() > 0) && AppContext.getInstance().isLogin() && isActive) {
				Msg msg = new Msg();
				Activity aty = getActivity();
				while (aty.getParent() != null) {
					aty = aty.getParent();
				}
				FeedBackDialog feedBackDialog = new FeedBackDialog(aty, R.style.feedbackdialog, "反馈意见", "", msg, new OnFeedBackDialogListener() {
					@Override
					public void callbackFeedback(String content, Msg msg) {
						// The content is URL-encoded so that '&' or '=' in it cannot split the
						// form body, e.g. "a&b" becomes "a%26b"; the post runs on the thread pool
						// and its result is not observed here.
						String args = "cmd=feedback&content=" + URLEncoder.encode(content) + "&userID=" + mUser.getId();
						ThreadPoolUtils.execute(new HttpPostThread(AppConfig.FEEDBACKURL, args));

					}
				});
				feedBackDialog.setCanceledOnTouchOutside(true);
				feedBackDialog.show();
			} else {
				UIHelper.showLoginActivity(mContext);
			}
			break;
		case R.id.item_newuser_help:
			// Help, about and the service phone rows need no login.
			Intent intent = new Intent(mContext, HelpActivity.class);
			startActivity(intent);
			break;
		case R.id.item_aboutus:
			intent = new Intent();
			intent.setClass(mContext, AbountUSActivity.class);
			startActivity(intent);
			break;
		case R.id.item_service_telephone:
			// ACTION_DIAL only opens the dialer with the number filled in; it does not place the
			// call.
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:000-00000000"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 设置用户信息
	private void setupUser() {
		// The header shows the user only when the stored user's getLogin() is above zero and the
		// AppContext login flag is set; otherwise the placeholder text and default avatar are
		// shown.
		mUser = AppContext.getInstance().getLoginUser();
		if (AppContext.getInstance().getLoginUser().getLogin() > 0 && AppContext.getInstance().isLogin()) {
			mTvName.setText(mUser.getNickName());

			if (!StringUtils.isEmpty(mUser.getPortrait())) {
				KJBitmap kjb = new KJBitmap();
				// KJBitmap shows user_default while the portrait URL loads.
				kjb.displayWithLoadBitmap(mIvAvatar, mUser.getPortrait(), R.drawable.user_default);
			}
		} else {
			mTvName.setText("请登录");
			mIvAvatar.setImageDrawable(this.getResources().getDrawable(R.drawable.user_default));
		}

	}

	private void showMyQrCode() {
		MyQrodeDialog dialog = new MyQrodeDialog(mContext);
		dialog.show();
	}

	// 消息提示
	public static Notice mNotice;

	public static void setNotice() {
		if (mNotice != null) {
			int at = mNotice.getAtmeCount();
			int userMsg = mNotice.getMsgCount();
			int review = mNotice.getReviewCount();
			int newFans = mNotice.getNewFansCount();
			int newLike = mNotice.getNewLikeCount();
			int count = at + review + userMsg + newFans + newLike;
		}
	}

	/**
	 * 当点击头像的时候，跳出不同的选择框
	 */
	public void showClickAvatar() {
		// Index 0 of the avatar options starts the picture change; any other index opens a view of
		// the current portrait.
		DialogHelp.getSelectDialog(mContext, "选择操作", getResources().getStringArray(R.array.avatar_option),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						if (which == 0) {
							handleSelectPicture();
						} else {
							UIHelper.showUserAvatar(mContext, mUser.getPortrait());
						}
					}
				}).show();
	}

	private void handleSelectPicture() {
		// The clicked index goes straight to goToSelectPicture, which ignores indexes other than 0
		// and 1.
		DialogHelp.getSelectDialog(outAty, "选择图片", getResources().getStringArray(R.array.choose_picture),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						goToSelectPicture(which);
					}
				}).show();
	}

	private void goToSelectPicture(int position) {
		switch (position) {
		case ACTION_TYPE_ALBUM:
			startImagePick();
			break;
		case ACTION_TYPE_PHOTO:
			startTakePhoto();
			break;

		}
	}

	/**
	 * Reuses one dialog: it is created only when none exists, its message is updated on each call,
	 * and null is returned when _isVisible is false, without hiding anything.
	 */
	public WaitDialog showWaitDialog(boolean _isVisible, String message) {
		WaitDialog _waitDialog = null;
		if (_isVisible) {
			if (this._waitDialog == null) {
				this._waitDialog = DialogHelper.getWaitDialog(outAty, message);
			}

			if (this._waitDialog != null) {
				this._waitDialog.setMessage(message);
				this._waitDialog.show();
			}
			_waitDialog = this._waitDialog;
		}
		return _waitDialog;
	}

	/**
	 * 隐藏等待对话框
	 */
	public void hideWaitDialog(boolean _isVisible) {
		// Dismissing also clears the field, so a second call does nothing and the next show
		// creates a fresh dialog; if dismiss throws, the error is printed and the field stays set.
		if (_isVisible && this._waitDialog != null) {
			try {
				this._waitDialog.dismiss();
				this._waitDialog = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * protraitPath and protraitFile are set by getUploadTempFile before the crop starts and read
	 * by uploadNewPhoto once the crop returns.
	 */
	private Bitmap protraitBitmap;
	private String protraitPath;
	private File protraitFile;
	private boolean isChangeFace = false;

	/**
	 * 上传新照片
	 */
	private void uploadNewPhoto() {
		// The branches that fail below and the request's finish callback each hide this dialog.
		showWaitDialog(true, "正在上传头像...");

		// 获取头像缩略图
		if (!StringUtils.isEmpty(protraitPath) && protraitFile.exists()) {
			// The 200 by 200 thumbnail is only the local preview; the whole cropped file is what
			// gets uploaded.
			protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath, 200, 200);
		} else {
			protraitBitmap = null;
			AppContext.showToast("图像不存在，上传失败");
		}
		if (protraitBitmap != null) {
			try {
				ObteTroApi.updatePortrait(AppContext.getInstance().getLoginUser().getId(), protraitFile, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
						try {
							String response = new String(responseBytes);

							JSONObject jsonObject = new JSONObject(response);
							// The response is read as JSON with status, status_desc and
							// data.photo; only status 1 counts as success, and a missing status
							// reads as 0.
							int status = jsonObject.optInt("status");
							String status_desc = jsonObject.optString("status_desc");

							if (1 == status) {
								ToastUtil.showToast(mContext, status_desc, 0, Gravity.BOTTOM);
								// Shows the local thumbnail at once rather than loading the new
								// photo URL.
								mIvAvatar.setImageBitmap(protraitBitmap);
								isChangeFace = true;
								JSONObject dataobject = jsonObject.optJSONObject("data");
								String image_url = dataobject.optString("photo");
								// The returned photo URL is stored under both the avatar and the
								// portrait property keys.
								AppContext.getInstance().setProperty("user.avatar", image_url);
								AppContext.getInstance().setProperty("user.portrait", image_url);
							} else {
								ToastUtil.showToast(mContext, status_desc, 0, Gravity.BOTTOM);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showToast(mContext, "上传头像异常", 0, Gravity.BOTTOM);
						}

					}

					@Override
					public void onFinish() {
						// onFinish follows both success and failure, so onFailure's earlier hide
						// is harmless: the field is already null when this second call runs.
						hideWaitDialog(true);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
						hideWaitDialog(true);
						ToastUtil.showToast(outAty, "更换头像失败", 0, Gravity.BOTTOM);

					}

				});
			} catch (FileNotFoundException e) {
				hideWaitDialog(true);
				ToastUtil.showToast(outAty, "图像不存在，上传失败", 0, Gravity.BOTTOM);
			}
		} else {
			hideWaitDialog(true);
		}
	}

	/**
	 * Built once when the class loads from the external storage root, e.g. root
	 * /storage/emulated/0 gives /storage/emulated/0/ObteTro/Portrait/.
	 */
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ObteTro/Portrait/";
	private Uri origUri;// 拍照后原图地址
	private Uri cropUri;// 裁剪后图片的地址
	private String theLarge;// 拍照后原图路径

	private void startImagePick() {
		// Below API 19 the picker uses ACTION_GET_CONTENT, from 19 ACTION_PICK on MediaStore
		// images; both use request code 2, so onActivityResult treats them alike.
		if (Build.VERSION.SDK_INT < 19) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);

		}
	}

	/**
	 * 拍照选择图片
	 * 
	 */
	private void startTakePhoto() {
		String strImgPath = "";
		// The camera folder is used only on mounted external storage; otherwise the path stays
		// empty and the toast and return below follow.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			strImgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/obtetro/Camera/";
			File file = new File(strImgPath);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		if (StringUtils.isEmpty(strImgPath)) {
			AppContext.showToastShort("无法保存照片，请检查SD卡是否挂载");
			return;
		}
		// The name holds the time down to the second, e.g. obtetro_yyyyMMddHHmmss.jpg, so two
		// shots in the same second map to the same file.
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		fileName = "obtetro_" + fileName + ".jpg";

		File out = new File(strImgPath, fileName);
		Uri uri = Uri.fromFile(out);
		origUri = uri;
		theLarge = strImgPath + fileName;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to this file, so when request 1
		// returns, the crop is fed origUri rather than the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 1);

	}

	/**
	 * 获取保存裁剪的头像的临时文件
	 */
	private Uri getUploadTempFile(Uri uri) {
		// On unmounted storage this shows a toast and returns null, and startActionCrop then
		// passes null as the output extra.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(FILE_SAVEPATH);
			if (!file.exists()) {
				file.mkdirs();
			}
		} else {
			ToastUtil.showToast(outAty, "无法保存上传的头像，请检查SD卡是否挂载", 0, Gravity.BOTTOM);
			return null;
		}
		String theImgName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String thePath = "";
		// thePath是获取到的图片（原图）的路径，注意有些手机在获取图片时拿到的uri是标准的，而有些手机是非标准的，需要处理一下。
		String absolutePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
		if (StringUtils.isEmpty(absolutePath)) {
			thePath = ImageUtils.getAbsoluteImagePath(outAty, uri);
		} else {
			thePath = absolutePath;
		}
		// The cropped file keeps the source extension: /x/pic.png gives obtetro_crop_<time>.png,
		// and a path with no extension gives .jpg.
		String ext = FileUtil.getFileFormat(thePath);
		ext = StringUtils.isEmpty(ext) ? "jpg" : ext;
		// 照片命名
		String cropFileName = "obtetro_crop_" + theImgName + "." + ext;
		// 裁剪头像的绝对路径
		protraitPath = FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);

		cropUri = Uri.fromFile(protraitFile);
		return this.cropUri;
	}

	/**
	 * 裁剪图片
	 * 
	 * @param data
	 *            原始图片
	 */
	private void startActionCrop(Uri data) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		// Getting the output URI here also sets protraitPath and protraitFile, before the crop
		// result can arrive.
		intent.putExtra("output", getUploadTempFile(data));
		intent.putExtra("crop", "true");
		// X方向上的比例
		intent.putExtra("aspectX", 1);
		// Y方向上的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP);
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// The crop asks for a 1:1 square scaled to CROP pixels, scaling smaller images up, and
		// reports back under request code 0.
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
		// 处理裁剪、拍照和选择图片的返回结果
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				//裁减成功
				uploadNewPhoto();
				break;
			case 1:
				startActionCrop(origUri);
				break;
			case 2:
				// The gallery returns the picked image URI as the intent data.
				startActionCrop(imageReturnIntent.getData());
				break;
			}

		}
	}

	/**
	 * 从缓存中读取资料
	 */
	private class CacheTask extends AsyncTask<String, Void, User> {
		/**
		 * Held weakly so a pending read does not keep the activity alive; get() may then return
		 * null.
		 */
		private final WeakReference<Context> mContext;

		private CacheTask(Context context) {
			mContext = new WeakReference<Context>(context);
		}

		@Override
		protected User doInBackground(String... params) {
			// A missing cache entry gives null; any other value is cast to User.
			Serializable seri = CacheManager.readObject(mContext.get(), params[0]);
			if (seri == null) {
				return null;
			} else {
				return (User) seri;
			}
		}

		@Override
		protected void onPostExecute(User info) {
			super.onPostExecute(info);
			if (info != null) {
				// Only a non-null cached user replaces mUser; the header views are not refreshed
				// here.
				mUser = info;
			}
		}
	}

	private class SaveCacheTask extends AsyncTask<Void, Void, Void> {
		private final WeakReference<Context> mContext;
		private final Serializable seri;
		private final String key;

		private SaveCacheTask(Context context, Serializable seri, String key) {
			mContext = new WeakReference<Context>(context);
			this.seri = seri;
			this.key = key;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Writes the value under its key off the UI thread, with the context taken from the
			// weak reference.
			CacheManager.saveObject(mContext.get(), seri, key);
			return null;
		}
	}
}
