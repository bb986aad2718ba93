/*
 * Shows the logged-in user's profile details and lets the user change the avatar or log out. On
 * creation it takes the current user from the app context and fills the views in initView. An
 * avatar change runs as a chain of activity results. The album or camera screen returns, a square
 * crop is requested into a timestamped file under the portrait folder, and the cropped file is
 * uploaded. On success the stored user and the avatar view are updated and a user-change broadcast
 * is sent. Logout clears cookies and the login flag, sends a logout request whose handler rewrites
 * the stored user, broadcasts a logout action and finishes the host activity.
 */
package com.obtetro.app.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetro.R;
import com.obtetro.app.AppContext;
import com.obtetro.app.api.ApiHttpClient;
import com.obtetro.app.api.remote.ObteTroApi;
import com.obtetro.app.base.BaseFragment;
import com.obtetro.app.bean.Result;
import com.obtetro.app.bean.User;
import com.obtetro.app.ui.empty.EmptyLayout;
import com.obtetro.app.utils.DialogHelp;
import com.obtetro.app.utils.FileUtil;
import com.obtetro.app.utils.ImageUtils;
import com.obtetro.app.utils.StringUtils;
import com.obtetro.app.utils.TDevice;
import com.obtetro.app.utils.TimeUtil;
import com.obtetro.app.utils.ToastUtil;
import com.obtetro.app.utils.UIHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.cookie.Cookie;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.http.HttpConfig;

/**
 * Acts as its own click listener; initView attaches it to the avatar image and the logout button.
 */
public class MyInformationFragmentDetail extends BaseFragment implements View.OnClickListener {

    ImageView mUserFace;
    ImageView mIvGender;
    TextView mName;
    TextView mJoinTime;
    EmptyLayout mErrorLayout;
    TextView mFrom;
    Button btn_logout;
    TextView tv_account;
    TextView tv_nickname;
    TextView tv_sex;
    TextView tv_like;
    TextView tv_school;
    /**
     * Snapshot of the logged-in user, read in onCreateView and again in initData. Every view in
     * initView and the ID used by the click handlers come from it, so it must be set before
     * initView runs.
     */
    private User mUser;

    //操作action
    public static final int ACTION_TYPE_PHOTO  = 1;
    /**
     * These values double as the item index from the picture dialog in goToSelectPicture. PHOTO is
     * also the request code for the camera result, while the album pick uses request code 2 and
     * the crop uses 0.
     */
    public static final int ACTION_TYPE_ALBUM  = 0;
    //头像文件
    private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/ObteTro/Portrait/";
    /**
     * Target file of the camera capture, set in startTakePhoto and read back when request code 1
     * returns, because the camera writes its image to this URI.
     */
    private Uri origUri;
    /**
     * Output URI handed to the crop activity; it points at the same file as protraitFile.
     */
    private Uri cropUri;
    /**
     * Cropped avatar file, with its path below, set by getUploadTempFile before the crop starts
     * and read by uploadNewPhoto after request code 0 returns.
     */
    private File protraitFile;
    /**
     * Thumbnail of the cropped file, shown in the avatar view only after the server accepts the
     * upload.
     */
    private Bitmap protraitBitmap;
    private String protraitPath;
    /**
     * Requested crop output width and height in pixels; the aspect is fixed at 1:1 in
     * startActionCrop.
     */
    private static final int CROP = 200;
    /**
     * Absolute path of the last camera photo, set alongside origUri.
     */
    private String theLarge;
    /**
     * Set to true after a successful upload.
     */
    private boolean isChangeFace = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup superView = (ViewGroup) inflater.inflate(
                R.layout.fragment_my_information_detail, container, false);
        // The user is fetched before initView, which reads its fields for every label.
        mUser = AppContext.getInstance().getLoginUser();
        initView(superView);
        return superView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                showClickAvatar();
                break;
            case R.id.my_collection_qas:
                UIHelper.showQAFavorite(getActivity(), (int) mUser.getID(), 1);
                break;
            case R.id.my_collection_moments:
                UIHelper.showMomentsFavorite(getActivity(), (int) mUser.getID(), 1);
                break;
            case R.id.my_collection_news:
                UIHelper.showNewsFavorite(getActivity(), (int) mUser.getID(), "1");
                break;
            case R.id.btn_logout:
                ApiHttpClient.cleanCookie();
                AppContext.getInstance().cleanCookie();
                AppContext.getInstance().login = false;
                // The check code comes from the app context's stored user, not mUser. The request
                // is asynchronous, so the toast, broadcast and finish below do not wait for
                // mLogoutHandler.
                ObteTroApi.logout(AppContext.getInstance().getAppId(), mUser.getID(), AppContext.getInstance().getLoginUser().getCheckCode(), mLogoutHandler);
                AppContext.showToastShort(R.string.tip_logout_success);

                // 发送退出登录广播
                Intent intent = new Intent(
                        "com.obtetro.action.LOGOUT");
                // Lets other receivers react to the logout before the host activity is finished.
                getActivity().sendBroadcast(intent);
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    public void showClickAvatar() {
        // Item 0 of the avatar_option array starts the picture choice; any other item opens the
        // full avatar view with the stored portrait URL.
        DialogHelp
                .getSelectDialog(getActivity(), "选择操作", getResources().getStringArray(R.array.avatar_option), new
                        android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    handleSelectPicture();
                                } else {
                                    // 显示用户头像
                                    UIHelper.showUserAvatar(getActivity(), mUser.getPortrait());
                                }
                            }
                        })
                .show();
    }

    private void handleSelectPicture() {
        DialogHelp.getSelectDialog(getActivity(), "选择图片", getResources().getStringArray(R.array.choose_picture), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog index is passed straight through, so the choose_picture array
                        // order must match ACTION_TYPE_ALBUM (0) and ACTION_TYPE_PHOTO (1).
                        goToSelectPicture(which);
                    }
                }).show()
        ;
    }

    private void goToSelectPicture(int which) {
        // Any other index matches no case and does nothing.
        switch (which) {
            case ACTION_TYPE_ALBUM:
                startImagePick();
                break;
            case ACTION_TYPE_PHOTO:
                startTakePhoto();
                break;
        }
    }

    @Override
    public void initView(View view) {
        mErrorLayout = (EmptyLayout) view.findViewById(R.id.error_layout);
        // Online, the error layout is hidden outright. Offline, it keeps its current state, and a
        // tap on it only switches it to the loading state through sendRequiredData.
        if (TDevice.hasInternet()) {
            mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
        } else {
            mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequiredData();
                }
            });
        }

        mUserFace = (ImageView) view.findViewById(R.id.iv_avatar);
        mIvGender = (ImageView) view.findViewById(R.id.iv_gender);
        // A gender value of 1 selects the female icon, as it selects the female label further
        // down; any other value gives male.
        mIvGender.setImageResource(StringUtils.toInt(mUser.getGender()) == 1 ? R.drawable.userinfo_icon_female : R.drawable.userinfo_icon_male);

        mName = (TextView) view.findViewById(R.id.tv_name);
        mJoinTime = (TextView) view.findViewById(R.id.tv_join_time);
        mFrom = (TextView) view.findViewById(R.id.tv_location);
        btn_logout = (Button) view.findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(this);
        KJBitmap kjb = new KJBitmap();
        // Loads the portrait URL into the avatar view, showing user_default until it arrives.
        kjb.displayWithLoadBitmap(mUserFace, mUser.getPortrait(), R.drawable.user_default);
        mUserFace.setOnClickListener(this);
        mName.setText(mUser.getNickName());
        // This label shows the login date, formatted as yyyy-MM-dd HH:mm:ss.
        mJoinTime.setText(TimeUtil.longToString(mUser.getLoginDate(), "yyyy-MM-dd HH:mm:ss"));
        // The location comes from the saved tmp_city preference, with a fixed default when none is
        // stored.
        mFrom.setText(mSharedPreferences.getString("tmp_city", "北京"));

        tv_account = (TextView) view.findViewById(R.id.tv_account);
        tv_account.setText(mUser.getUserName());
        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        tv_nickname.setText(mUser.getNickName());
        tv_sex = (TextView) view.findViewById(R.id.tv_sex);
        tv_sex.setText(mUser.getGender() == 1 ? "女" : "男");
        tv_like = (TextView) view.findViewById(R.id.tv_like);
        tv_like.setText(mUser.getLike());
        tv_school = (TextView) view.findViewById(R.id.tv_school);
        tv_school.setText(mUser.getUnivName());

    }

    @Override
    public void initData() {
        // Refreshes mUser from the app context; views already filled in initView are not redrawn
        // here.
        mUser = AppContext.getInstance().getLoginUser();
    }

    public void sendRequiredData() {
        // Only switches the error layout to its loading state; no request is sent here.
        mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
    }

    /**
     * 上传新照片
     */
    private void uploadNewPhoto() {
        // The wait dialog is closed on every path: by onFinish after a request, or directly when
        // there is no thumbnail or the file cannot be opened.
        showWaitDialog("正在上传头像...");
        // 获取头像缩略图
        if (!StringUtils.isEmpty(protraitPath) && protraitFile.exists()) {
            // Decodes a 200x200 thumbnail for display only; the full cropped file is what gets
            // uploaded.
            protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath, 200, 200);
        } else {
            protraitBitmap = null;
            ToastUtil.showToastShort(getContext(),"图像不存在，上传失败");
        }
        if (protraitBitmap != null) {
            try {
                    // Sends the cropped file under the stored user's id. Opening the file can
                    // throw FileNotFoundException, which is handled below with a toast.
                    ObteTroApi.updatePortrait(AppContext.getInstance().getLoginUser().getId(), protraitFile, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                        try {
                            // The response bytes are decoded with the platform default charset.
                            String response = new String(responseBytes);
                            JSONObject object = new JSONObject(response);

                            int status = object.optInt("status");
                            String status_desc = object.optString("status_desc");
                            JSONObject data = object.optJSONObject("data");
                            // A missing data object leaves the photo URL empty, and that empty
                            // value is then stored as both portrait and avatar.
                            String userPhoto = data != null ? data.optString("photo") : "";

                            // Status 1 means accepted. The server's description is toasted, the
                            // local thumbnail is shown, and the stored user gets the new photo URL
                            // before USER_CHANGE is broadcast so other screens can reload it.
                            if(1 == status){
                                ToastUtil.showToastShort(AppContext.getInstance(),status_desc);
                                mUserFace.setImageBitmap(protraitBitmap);
                                isChangeFace = true;
                                User user=AppContext.getInstance().getLoginUser();
                                user.setPortrait(userPhoto);
                                user.setAvatar(userPhoto);
                                AppContext.getInstance().login = true;
                                AppContext.getInstance().updateUserInfo(user);
                                Intent intent = new Intent(
                                        "com.obtetro.action.USER_CHANGE");
                                AppContext.getInstance().sendBroadcast(intent);
                            }else{
                                ToastUtil.showToastShort(AppContext.getInstance(),"更换头像失败");
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only logged; no toast is shown, but onFinish still
                            // closes the dialog.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                        // Network or HTTP errors show a generic failure toast.
                        ToastUtil.showToastShort(AppContext.getInstance(),"更换头像失败");
                    }

                    @Override
                    public void onFinish() {
                        hideWaitDialog();
                    }

                });
            } catch (FileNotFoundException e) {
                hideWaitDialog();
                ToastUtil.showToastShort(getContext(),"图像不存在，上传失败");
            }
        } else {
            hideWaitDialog();
        }
    }

    /**
     * 从相册获取
     */
    private void startImagePick() {
        // Below API 19 a generic content chooser is used; from 19 on, the media store image
        // collection is picked directly. Both return under request code 2 with the image URI in
        // the result data.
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
     * 拍照获取
     */
    private void startTakePhoto() {
        // An empty path marks unmounted external storage and stops before the camera is launched.
        String savePath = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ObteTro/Camera/";
            File saveDir = new File(savePath);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
        }
        if (StringUtils.isEmpty(savePath)) {
            AppContext.showToastShort("无法保存照片，请检查SD卡是否挂载");
            return;
        }
        // 照片命名
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // The name is osc_ plus a yyyyMMddHHmmss timestamp and the .jpg extension.
        String fileName = "osc_" + timeStamp + ".jpg";
        File out = new File(savePath, fileName);
        Uri uri = Uri.fromFile(out);
        origUri = uri;

        theLarge = savePath + fileName;// 该照片的绝对路径

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to this file, so onActivityResult
        // crops origUri instead of reading the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, ACTION_TYPE_PHOTO);
    }

    /**
     * 生成裁剪后头像的保存路径
     *
     * @param uri
     */
    private Uri getUploadTempFile(Uri uri) {
        // Returns null after a toast when external storage is not mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File saveDir = new File(FILE_SAVEPATH);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
        } else {
            ToastUtil.showToastShort(getContext(),"无法保存上传的头像，请检查SD卡是否挂载");
            return null;
        }
        //裁剪后的图片文件名称根据时间生成
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // Resolves the source URI to a file path so the crop file can reuse its extension; if the
        // non-standard lookup gives nothing, the second helper is tried with the activity.
        String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);

        // 如果是标准Uri
        if (StringUtils.isEmpty(thePath)) {
            thePath = ImageUtils.getAbsoluteImagePath(getActivity(), uri);
        }
        String ext = FileUtil.getFileFormat(thePath);
        // The crop file keeps the source extension, so a source ending in .png gives
        // obtetro_crop_<timestamp>.png. A path without an extension falls back to jpg.
        ext = StringUtils.isEmpty(ext) ? "jpg" : ext;
        // 照片命名
        String cropFileName = "obtetro_crop_" + timeStamp + "." + ext;
        // 裁剪头像的绝对路径
        protraitPath = FILE_SAVEPATH + cropFileName;
        // These fields are set before the crop starts, and uploadNewPhoto relies on them when
        // request code 0 returns.
        protraitFile = new File(protraitPath);

        cropUri = Uri.fromFile(protraitFile);
        return this.cropUri;
    }

    /**
     * 裁剪图片
     *
     * @param data 原始图片
     */
    private void startActionCrop(Uri data) {
        // Asks a crop activity for a square 200x200 result written to the file chosen by
        // getUploadTempFile; scaleUpIfNeeded lets smaller images fill that size.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra("output", this.getUploadTempFile(data));
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP); // 输出图片大小
        intent.putExtra("outputY", CROP);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // Request code 0 routes the crop result to uploadNewPhoto.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
        // Cancelled or failed results are ignored, and the chain stops at that step.
        if (resultCode == Activity.RESULT_OK) { // 如果返回数据
            switch (requestCode) {
                case 0:
                    uploadNewPhoto(); //上传裁剪后的照片
                    break;
                case 1:
                    // Camera result: crop the file the camera wrote to origUri.
                    startActionCrop(origUri);// 拍照后裁剪
                    break;
                case 2:
                    // Album result: the picked image URI comes in the returned intent's data.
                    startActionCrop(imageReturnIntent.getData());// 选择图片后裁剪图片
                    break;
            }
        }
    }

    /**
     * Handles the logout reply after onClick has already cleared the local session. Every path
     * through onSuccess stores a user that carries the device id, with login false.
     */
    protected AsyncHttpResponseHandler mLogoutHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(final int statusCode, final Header[] headers,
                              final byte[] body) {
            String res = new String(body);
            JSONObject object = null;
            try {
                object = new JSONObject(res);
                JSONObject data = object.optJSONObject("data");
                Result result = new Result();
                result.setCookie(data.optString("cookies"));

                result.setStatus(object.optInt("status"));
                result.setStatus_desc(object.optString("status_desc"));

                // Without a data object, the stored user is reset to one that carries only the
                // device id.
                if (data == null) {
                    User user = new User();
                    user.setDeviceID(AppContext.getInstance().getAppId());
                    AppContext.getInstance().login = false;
                    AppContext.getInstance().updateUserInfo(user);
                } else {
                    ApiHttpClient.cleanCookie();
                    AsyncHttpClient client = ApiHttpClient.getHttpClient();
                    // Reads the client's cookie store from its HTTP context and joins each cookie
                    // as name=value followed by a semicolon. For example, cookies a=1 and b=2 give
                    // a=1;b=2;, which is saved as the cookie property and copied into HttpConfig.
                    CookieStore cookies = (CookieStore) client.getHttpContext().getAttribute("http.cookie-store");
                    if (cookies != null) {
                        String tmpcookies = "";
                        for (Cookie c : cookies.getCookies()) {
                            tmpcookies += (c.getName() + "=" + c.getValue()) + ";";
                        }
                        AppContext.getInstance().setProperty("cookie", tmpcookies);
                        ApiHttpClient.setCookie(ApiHttpClient.getCookie(AppContext.getInstance()));
                        HttpConfig.sCookie = tmpcookies;
                    }
                    // The stored user is rebuilt from the response fields; absent fields take the
                    // opt defaults of 0 or an empty string.
                    long uid = data.optLong("ID");
                    User user = new User();
                    user.setId(uid);
                    user.setDeviceID(AppContext.getInstance().getAppId());
                    user.setGender(data.optInt("gender"));
                    user.setCreateDate(data.optLong("createDate"));
                    user.setUserName(data.optString("name"));
                    user.setUnivName(data.optString("univName"));
                    user.setRealName(data.optString("realName"));
                    user.setStatus(data.optInt("status"));
                    user.setUnivID(data.optInt("univID"));
                    user.setUserType(data.optInt("userType"));
                    user.setLoginDate(data.optLong("loginDate"));
                    user.setModifyDate(data.optLong("modifyDate"));
                    user.setMobile(data.optString("mobile"));
                    user.setEmail(data.optString("email"));
                    user.setCookie(data.optString("cookies"));
                    // login stays false even though a full user record is saved.
                    AppContext.getInstance().login = false;
                    AppContext.getInstance().updateUserInfo(user);
                }
            } catch (Exception e) {
                // Any parse or runtime error falls back to the same device-id-only user as the
                // branch with no data object.
                e.printStackTrace();
                User user = new User();
                user.setDeviceID(AppContext.getInstance().getAppId());
                AppContext.getInstance().login = false;
                AppContext.getInstance().updateUserInfo(user);
            }
        }

        // Failures are ignored; the local logout already happened in onClick.
        @Override
        public void onFailure(final int statusCode, final Header[] headers,
                              final byte[] body, final Throwable error) {
        }
    };
}
