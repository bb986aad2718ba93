/*
 * Application subclass that keeps a static reference to itself, so static helpers can reach
 * preferences, toasts and the app's files without being handed a Context. Simple settings go to
 * SharedPreferences. The app id, the saved version code and the signed-in user's fields go to a
 * properties file in the app's private files directory, and every change reads that file in full,
 * edits it and writes it back. onCreate must run before any static helper is used, because they
 * all go through the instance set there; it also works out the login flag from the stored user and
 * sets up the image loader.
 */
package com.obtetro.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.obtetro.app.bean.User;
import com.obtetro.app.utils.ImageLoadOptions;
import com.obtetro.app.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.UUID;

/**
 * 全局应用程序类：用于保存和调用全局应用配置、登录用户及访问网络数据
 */
public class AppContext extends Application {

	private static final String PREF_NAME = "obtetro.pref";
	private static final String CONFIG_FILE = "config.properties";
	private static final String KEY_APP_UNIQUEID = "APP_UNIQUEID";
	private static final String KEY_FLOAT_VERSION_CODE = "floatVersionCode";

	/**
	 * Null until onCreate runs; every static helper below dereferences it.
	 */
	private static AppContext instance;

	/** 当前是否已登录 */
	public boolean login;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Logged in only when both the stored uid and the stored user.login flag are above 0.
		// saveUserInfo writes the flag as 1, and cleanLoginInfo removes both keys. getLoginUser
		// reads the file a second time here.
		login = getLoginUid() > 0 && getLoginUser().getLogin() > 0;
		initImageLoader(this);
	}

	private static void initImageLoader(Context context) {
		// Loader threads run below normal priority, and LIFO order loads the most recently
		// requested images first. Only one size of each image is kept in the memory cache, and
		// disk cache files are named by the MD5 of the image URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(ImageLoadOptions.getOptions())
				.build();
		ImageLoader.getInstance().init(config);
	}

	public static AppContext getInstance() {
		return instance;
	}

	public static SharedPreferences getPreferences() {
		return getPreferences(PREF_NAME);
	}

	public static SharedPreferences getPreferences(String prefName) {
		// Each call asks the Context for the named preferences file in private mode; PREF_NAME is
		// the file used by the get and set helpers.
		return instance.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	public static void apply(Editor editor) {
		// apply writes to disk asynchronously and returns at once, unlike commit.
		editor.apply();
	}

	public static boolean get(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static int get(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public static String get(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static void set(String key, boolean value) {
		apply(getPreferences().edit().putBoolean(key, value));
	}

	public static void set(String key, int value) {
		apply(getPreferences().edit().putInt(key, value));
	}

	public static void set(String key, String value) {
		apply(getPreferences().edit().putString(key, value));
	}

	/** 记下已读的条目，列表据此把标题显示为已读颜色 */
	public static void putReadedPostList(String prefFileName, String key, String value) {
		// Only the presence of the key matters to isOnReadedPostList; the stored value is never
		// read back here.
		apply(getPreferences(prefFileName).edit().putString(key, value));
	}

	public static boolean isOnReadedPostList(String prefFileName, String key) {
		return getPreferences(prefFileName).contains(key);
	}

	public static void showToast(int message) {
		showToast(instance.getString(message));
	}

	public static void showToast(String message) {
		Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
	}

	public static void showToastShort(int message) {
		showToastShort(instance.getString(message));
	}

	public static void showToastShort(String message) {
		Toast.makeText(instance, message, Toast.LENGTH_SHORT).show();
	}

	public PackageInfo getPackageInfo() {
		// If the package lookup fails, an empty PackageInfo is returned instead of null, so
		// callers can read its fields without a null check.
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		if (info == null)
			info = new PackageInfo();
		return info;
	}

	/** 本应用在此设备上的唯一标识，首次调用时生成并保存 */
	public String getAppId() {
		// The id is generated only when the stored value is missing or empty (as
		// StringUtils.isEmpty judges). It then stays the same until the config file loses the key.
		String uniqueID = getProperty(KEY_APP_UNIQUEID);
		if (StringUtils.isEmpty(uniqueID)) {
			uniqueID = UUID.randomUUID().toString();
			setProperty(KEY_APP_UNIQUEID, uniqueID);
		}
		return uniqueID;
	}

	/** 服务器上最新版本的版本号（最近一次检查更新时保存） */
	public float getFloatVersionCode() {
		// setFloatVersionCode stores the value as text, e.g. 2.1f becomes "2.1". It is parsed back
		// here, with 0f handed to StringUtils.toFloat as the fallback.
		return StringUtils.toFloat(getProperty(KEY_FLOAT_VERSION_CODE), 0f);
	}

	public void setFloatVersionCode(float floatVersionCode) {
		setProperty(KEY_FLOAT_VERSION_CODE, String.valueOf(floatVersionCode));
	}

	// ---------------- properties: a file of the app ----------------

	private synchronized Properties getProperties() {
		// A new Properties object is built on each call, so callers never share one. A missing
		// file yields an empty set. On a read error the exception is printed and whatever was
		// loaded is returned.
		Properties props = new Properties();
		File file = new File(getFilesDir(), CONFIG_FILE);
		if (file.exists()) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				props.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				close(in);
			}
		}
		return props;
	}

	private synchronized void saveProperties(Properties props) {
		OutputStream out = null;
		try {
			// Overwrites the whole file with the given set, so any key absent from props is gone
			// afterwards.
			out = new FileOutputStream(new File(getFilesDir(), CONFIG_FILE));
			props.store(out, null);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * Accepts null, so the finally blocks can call it even when the stream never opened; errors on
	 * close are ignored.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	public String getProperty(String key) {
		return getProperties().getProperty(key);
	}

	public synchronized void setProperty(String key, String value) {
		// Being synchronized on this instance makes the read, edit and write sequence atomic
		// against the other synchronized property methods.
		Properties props = getProperties();
		// Properties rejects null values, so null is stored as an empty string.
		props.setProperty(key, value == null ? "" : value);
		saveProperties(props);
	}

	public synchronized void setProperties(Properties ps) {
		Properties props = getProperties();
		// Merge step: keys in ps replace the stored ones, and all other stored keys are kept.
		props.putAll(ps);
		saveProperties(props);
	}

	public synchronized void removeProperty(String... keys) {
		Properties props = getProperties();
		// Keys that are not present are simply skipped; the file is written once for all of them.
		for (String key : keys)
			props.remove(key);
		saveProperties(props);
	}

	// ---------------- the login user ----------------

	/** 保存登录用户信息，并记为已登录 */
	public void saveUserInfo(User user) {
		// The in-memory flag is set first, and storeUser then writes user.login as 1.
		login = true;
		storeUser(user, 1);
	}

	/** 更新登录用户信息；登录标记随当前登录状态保存 */
	public void updateUserInfo(User user) {
		// Keeps the current login state. An update made while logged out writes user.login as 0,
		// so the next start will not count as logged in.
		storeUser(user, login ? 1 : 0);
	}

	private void storeUser(User user, int loginFlag) {
		// All fields are collected into one set and written with a single setProperties call, so
		// the file is read and written once.
		Properties ps = new Properties();
		put(ps, "user.uid", user.getId());
		put(ps, "user.name", user.getUserName());
		put(ps, "user.nickName", user.getNickName());
		put(ps, "user.realName", user.getRealName());
		put(ps, "user.portrait", user.getPortrait());
		put(ps, "user.avatar", user.getAvatar());
		put(ps, "user.deviceID", user.getDeviceID());
		put(ps, "user.cookie", user.getCookie());
		put(ps, "user.checkCode", user.getCheckCode());
		put(ps, "user.univName", user.getUnivName());
		put(ps, "user.univID", user.getUnivID());
		put(ps, "user.status", user.getStatus());
		put(ps, "user.userType", user.getUserType());
		put(ps, "user.gender", user.getGender());
		put(ps, "user.sex", user.getSex());
		put(ps, "user.like", user.getLike());
		put(ps, "user.mobile", user.getMobile());
		put(ps, "user.email", user.getEmail());
		put(ps, "user.createDate", user.getCreateDate());
		put(ps, "user.loginDate", user.getLoginDate());
		put(ps, "user.modifyDate", user.getModifyDate());
		put(ps, "user.locationCity", user.getLocationCity());
		put(ps, "user.location", user.getLocation());
		put(ps, "user.latitude", user.getLatitude());
		put(ps, "user.longtitude", user.getLongtitude());
		put(ps, "user.login", loginFlag);
		setProperties(ps);
	}

	private static void put(Properties ps, String key, Object value) {
		// Null becomes an empty string; any other value becomes its String.valueOf text, e.g. id
		// 42 becomes "42" and latitude 31.2 becomes "31.2".
		ps.setProperty(key, value == null ? "" : String.valueOf(value));
	}

	/** 登录用户；未登录时是一个空用户，从不为 null */
	public User getLoginUser() {
		// Reads the file once and fills a new User, so the result is never null. Keys that are
		// missing give null strings, and the numeric fields go through the StringUtils converters
		// with their fallbacks.
		Properties ps = getProperties();
		User user = new User();
		user.setId(StringUtils.toLong(ps.getProperty("user.uid")));
		user.setUserName(ps.getProperty("user.name"));
		user.setNickName(ps.getProperty("user.nickName"));
		user.setRealName(ps.getProperty("user.realName"));
		user.setPortrait(ps.getProperty("user.portrait"));
		user.setAvatar(ps.getProperty("user.avatar"));
		user.setDeviceID(ps.getProperty("user.deviceID"));
		user.setCookie(ps.getProperty("user.cookie"));
		user.setCheckCode(ps.getProperty("user.checkCode"));
		user.setUnivName(ps.getProperty("user.univName"));
		user.setUnivID(StringUtils.toInt(ps.getProperty("user.univID"), 0));
		user.setStatus(StringUtils.toInt(ps.getProperty("user.status"), 0));
		user.setUserType(StringUtils.toInt(ps.getProperty("user.userType"), 0));
		user.setGender(StringUtils.toInt(ps.getProperty("user.gender"), 0));
		user.setSex(ps.getProperty("user.sex"));
		user.setLike(ps.getProperty("user.like"));
		user.setMobile(ps.getProperty("user.mobile"));
		user.setEmail(ps.getProperty("user.email"));
		user.setCreateDate(StringUtils.toLong(ps.getProperty("user.createDate")));
		user.setLoginDate(StringUtils.toLong(ps.getProperty("user.loginDate")));
		user.setModifyDate(StringUtils.toLong(ps.getProperty("user.modifyDate")));
		user.setLocationCity(ps.getProperty("user.locationCity"));
		user.setLocation(ps.getProperty("user.location"));
		user.setLatitude(StringUtils.toDouble(ps.getProperty("user.latitude"), 0));
		user.setLongtitude(StringUtils.toDouble(ps.getProperty("user.longtitude"), 0));
		user.setLogin(StringUtils.toInt(ps.getProperty("user.login"), 0));
		return user;
	}

	public long getLoginUid() {
		// Reads only the uid key instead of building the whole user.
		return StringUtils.toLong(getProperty("user.uid"));
	}

	public boolean isLogin() {
		// Returns the in-memory flag. It changes only in onCreate, saveUserInfo and
		// cleanLoginInfo, and is not re-read from the file.
		return login;
	}

	/** 清除登录信息（注销时调用） */
	public void cleanLoginInfo() {
		login = false;
		// Removes the same keys that storeUser writes, in one rewrite of the file.
		removeProperty("user.uid", "user.name", "user.nickName", "user.realName", "user.portrait",
				"user.avatar", "user.deviceID", "user.cookie", "user.checkCode", "user.univName",
				"user.univID", "user.status", "user.userType", "user.gender", "user.sex", "user.like",
				"user.mobile", "user.email", "user.createDate", "user.loginDate", "user.modifyDate",
				"user.locationCity", "user.location", "user.latitude", "user.longtitude", "user.login");
	}

	/** 清除保存的会话 cookie */
	public void cleanCookie() {
		removeProperty("cookie");
	}
}
