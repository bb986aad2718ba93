/*
 * Runs the app's home screen: the chosen school's name and background picture, a three-day weather
 * panel, a short news list, a popup menu and buttons that open other screens. onCreate schedules
 * an update check; onViewCreated binds the views and builds the menu and news adapter; onResume,
 * when the device is online, reloads the school preferences, requests weather and news, and
 * rebuilds the menu. Network replies come back through handlers: weatherHandler turns the weather
 * JSON into WeatherData for today, tomorrow and the day after, and mNewsHandler refills the
 * adapter with articles. The location and school fields inherited from BaseFragment feed the
 * views, the weather request, the menu and the extras passed to other screens.
 */
package com.obtetro.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtetro.R;
import com.obtetro.app.AppContext;
import com.obtetro.app.adapter.MainActiListAdapter;
import com.obtetro.app.adapter.MainNewsAdapter;
import com.obtetro.app.api.remote.ObteTroApi;
import com.obtetro.app.base.BaseFragment;
import com.obtetro.app.bean.Article;
import com.obtetro.app.bean.MyInformation;
import com.obtetro.app.bean.News;
import com.obtetro.app.bean.User;
import com.obtetro.app.bean.WeatherData;
import com.obtetro.app.cache.CacheManager;
import com.obtetro.app.config.AppConfig;
import com.obtetro.app.ui.ChatTextInputActivity;
import com.obtetro.app.ui.MainTabActivity;
import com.obtetro.app.ui.NewsListActivity;
import com.obtetro.app.ui.SchoolActivity;
import com.obtetro.app.ui.dialog.DialogHelper;
import com.obtetro.app.ui.dialog.WaitDialog;
import com.obtetro.app.ui.poisearch.PoiAroundSearchActivity;
import com.obtetro.app.utils.StringUtils;
import com.obtetro.app.utils.SwitchWeatherImageUtil;
import com.obtetro.app.utils.TDevice;
import com.obtetro.app.utils.UpdateManager;
import com.obtetro.app.utils.XmlUtils;
import com.obtetro.app.utils.http.net.ThreadPoolUtils;
import com.obtetro.app.utils.http.thread.HttpGetThread;
import com.obtetro.app.view.ListView4ScrollView;
import com.obtetro.app.widget.PopMenu;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;

public class IndexFragment extends BaseFragment {

	/**
	 * Public constant with the same text as its name.
	 */
	public static final String INTENT_ACTION_EXIT_APP = "INTENT_ACTION_EXIT_APP";

	private ImageButton activity_main_plus_icon, activity_main_setting;
	private ImageView main_news_item_refresh;
	private LinearLayout main_news_more_layout, activity_main_choose_school_ll;
	private RelativeLayout main_story_rl;
	private TextView main_news_more_textview;
	private ListView4ScrollView main_news_index_lv;
	private Animation refreshAnim;
	private MainNewsAdapter mMainNewsAdapter;
	private TextView main_news_title_tv, activity_main_choose_school_tv, main_weather_location_tv, main_weather_today_tv,
			main_today_wind_tv, main_today_weather_pm_tv,main_today_weather_pm_num_tv, main_today_weather_tv, main_today_weather_tem_tv,
			main_today_weather_cur_tem_tv, main_tomorrow_weather_tv, main_tomorrow_weather_tem_tv, main_afterday_weather_tv,
			main_afterday_weather_tem_tv;

	private ImageView main_thisday_weather_iv, main_today_weather_iv, main_tomorrow_weather_iv, main_afterday_weather_iv,
			activity_main_search_et, activity_main_search_voice_iv;

	private LinearLayout main_weather_ll;
	/**
	 * Created on the first visible show and reused after that; set back to null once dismissed.
	 */
	protected WaitDialog _waitDialog;
	protected boolean _isVisible;

	/**
	 * Holds the latest cache read so readCacheData can cancel it before starting another.
	 */
	private AsyncTask<String, Void, User> mCacheTask;
	/**
	 * Parses an XML reply into MyInformation and takes its user; on success the user is shown,
	 * passed to AppContext and written to the cache under getCacheKey().
	 */
	private final AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {

			try {
				// Parsing runs inside the try, so malformed XML or a missing user goes to
				// onFailure instead of throwing out of the callback.
				mUser = XmlUtils.toBean(MyInformation.class, new ByteArrayInputStream(responseBytes))
						.getUser();

				if (mUser != null) {
					fillUI();
					AppContext.getInstance().updateUserInfo(mUser);
					// 保存数据到缓存
					new SaveCacheTask(getActivity(), mUser, getCacheKey()).execute();
				} else {
					// A reply that parses but carries no user goes to onFailure with an empty
					// Throwable, the same way a parse exception does.
					onFailure(statusCode, headers, responseBytes, new Throwable());
				}
			} catch (Exception e) {
				e.printStackTrace();
				onFailure(statusCode, headers, responseBytes, e);
			}

		}

		// Empty body: a failed user request changes no state or view.
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a MainTabActivity, or this cast throws ClassCastException; outAty is
		// used later for dialogs, menus, intents and the keyboard.
		outAty = (MainTabActivity) getActivity();

		IntentFilter myIntentFilter = new IntentFilter("com.obtetro.action.LOGOUT");
		myIntentFilter.addAction("com.obtetro.action.USER_CHANGE");
		// Runs on every onCreate, so recreating the fragment schedules another delayed check.
		checkUpdate();
	}
	


	/**
	 * Reads KEY_CHECK_UPDATE, defaulting to true when it has never been stored, so a fresh install
	 * checks.
	 */
	private void checkUpdate() {
		//开启了自动检查更新时，延迟检查
		if (AppContext.get("KEY_CHECK_UPDATE", true)) {
			Handler h = new Handler();

			// The Handler is bound to the looper of the calling thread, so the UpdateManager is
			// built on that thread about 2000 ms later.
			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					UpdateManager mUpdateManager = new UpdateManager(outAty, false);
					mUpdateManager.checkUpdate();
				}
			}, 2000);
		}
	}

	@Override
	public void onResume() {
		// Called on every return to the screen, so the school name, weather, menu and news all
		// reload each time.
		super.onResume();
		//如果网络不正常的话只提示
		if(TDevice.getNetworkType()==0)
		{
			// When getNetworkType reports 0, only this toast is shown and none of the data below
			// is reloaded.
			Toast.makeText(outAty, "请检查网络...", Toast.LENGTH_SHORT).show();
		}else
		{
		    //初始化学校数据			
			getUniversityPrefInfo();
			//初始化天气数据源
			if(!StringUtils.isEmpty(locationCity))
			{
				// Weather is requested when either locationCity or city is non-empty;
				// updateWeatherInfo itself picks which one to use.
				updateWeatherInfo();
			}else if(!StringUtils.isEmpty(city))
			{
				updateWeatherInfo();
			}
			//初始化PoPMenu
			initMenu();
			// The menu is built again just above and the adapter rebound here, so login or school
			// changes made elsewhere show up on resume.
			initOrRefreshAdapter();
			refreshView();
			// Sends a new news request on every online resume; the reply replaces the list
			// contents in parseNewsJson.
			requestNewsData();
			fillUI();
		}	
	}



	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without attaching; the fragment manager adds the view to the container.
		return inflater.inflate(getLayoutId(), container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views are bound here, before onResume, so the calls onResume makes have views to work
		// on.
		initView(view);
	}

	@Override
	public void initView(View view) {
		// Loaded here but not used by the refresh animation, which loads its own copy in
		// showRefreshAnimation.
		refreshAnim = AnimationUtils.loadAnimation(outAty, R.anim.refresh);
		activity_main_choose_school_tv = (TextView) view.findViewById(R.id.activity_main_choose_school_tv);
		/**
		 * ********************获取控件,并初始化*********************************
		 */
		main_story_rl = (RelativeLayout) view.findViewById(R.id.main_story_rl);
		// Both this layout and the setting button use the fragment as their click listener;
		// onClick tells them apart by view id.
		activity_main_choose_school_ll = (LinearLayout) view.findViewById(R.id.activity_main_choose_school_ll);
		activity_main_choose_school_ll.setOnClickListener(this);

		if(!StringUtils.isEmpty(university))
		{
			activity_main_choose_school_tv.setText(university);
			
			//根据学校名加载背景图片
			KJBitmap kjb = new KJBitmap();
			// The image URL is AppConfig.MAINSTORYIMAGEURL followed by the university name and
			// ".png"; main_story is the drawable passed as the default.
			kjb.display(main_story_rl,AppConfig.MAINSTORYIMAGEURL+university+".png",R.drawable.main_story, 0, 0,null);
		}

		activity_main_plus_icon = (ImageButton) view.findViewById(R.id.activity_main_plus_icon);
		activity_main_plus_icon.setOnClickListener(this);

		activity_main_setting = (ImageButton) view.findViewById(R.id.activity_main_setting);
		activity_main_setting.setOnClickListener(this);

		// 首页相关内容控件的初始化
		activity_main_search_et = (ImageView) view.findViewById(R.id.activity_main_search_et);
		activity_main_search_et.setOnClickListener(this);

		main_news_index_lv = (ListView4ScrollView) view.findViewById(R.id.main_news_index_lv);

		main_news_item_refresh = (ImageView) view.findViewById(R.id.main_news_item_refresh);
		// Hidden at start; it stays GONE unless some other code makes it visible.
		main_news_item_refresh.setVisibility(View.GONE);
		main_news_item_refresh.setOnClickListener(this);

		main_news_more_layout = (LinearLayout) view.findViewById(R.id.main_news_more_layout);
		main_news_more_layout.setOnClickListener(this);
		main_news_more_textview = (TextView) view.findViewById(R.id.main_news_more_textview);

		main_news_title_tv = (TextView) view.findViewById(R.id.main_news_title_tv);

		/**
		 * **************************天气控件初始化******************************************
		 */
		main_weather_ll = (LinearLayout) view.findViewById(R.id.main_weather_ll);
		main_weather_location_tv = (TextView) view.findViewById(R.id.main_weather_location_tv);
		main_weather_today_tv = (TextView) view.findViewById(R.id.main_weather_today_tv);
		main_today_weather_pm_num_tv = (TextView) view.findViewById(R.id.main_today_weather_pm_num_tv);
		main_today_weather_tv = (TextView) view.findViewById(R.id.main_today_weather_tv);
		main_today_weather_iv = (ImageView) view.findViewById(R.id.main_today_weather_iv);
		main_thisday_weather_iv = (ImageView) view.findViewById(R.id.main_thisday_weather_iv);
		main_today_weather_cur_tem_tv = (TextView) view.findViewById(R.id.main_today_weather_cur_tem_tv);
		main_today_weather_tem_tv = (TextView) view.findViewById(R.id.main_today_weather_tem_tv);
		main_tomorrow_weather_iv = (ImageView) view.findViewById(R.id.main_tomorrow_weather_iv);
		main_tomorrow_weather_tem_tv = (TextView) view.findViewById(R.id.main_tomorrow_weather_tem_tv);
		main_afterday_weather_iv = (ImageView) view.findViewById(R.id.main_afterday_weather_iv);
		main_afterday_weather_tem_tv = (TextView) view.findViewById(R.id.main_afterday_weather_tem_tv);
		main_tomorrow_weather_tv = (TextView) view.findViewById(R.id.main_tomorrow_weather_tv);
		main_afterday_weather_tv = (TextView) view.findViewById(R.id.main_afterday_weather_tv);
		main_today_wind_tv = (TextView) view.findViewById(R.id.main_today_wind_tv);
		main_today_weather_pm_tv = (TextView) view.findViewById(R.id.main_today_weather_pm_tv);
		
		/**
		 * 语音图标添加监听器
		 */
		activity_main_search_voice_iv = (ImageView) view.findViewById(R.id.activity_main_search_voice_iv);
		activity_main_search_voice_iv.setOnClickListener(this);
		// 离线时onResume不创建菜单与适配器，这里先创建
		initMenu();
		// These two calls run even when offline, so the menu button and list have a popup and an
		// adapter when onResume skips its setup.
		initOrRefreshAdapter();
	}
	
	/**
	 * 填充界面的时刻，填充UI
	 */
	private void fillUI(){
		// Reloads the preference fields first, then sets the school name and background only when
		// a university is set; an empty name leaves the previous text and image.
		getUniversityPrefInfo();
		if(!StringUtils.isEmpty(university))
		{
			activity_main_choose_school_tv.setText(university);
			
			//根据学校名加载背景图片
			KJBitmap kjb = new KJBitmap();
			kjb.display(main_story_rl,AppConfig.MAINSTORYIMAGEURL+university+".png",R.drawable.main_story, 0, 0,null);
		}
		
	}
	/**
	 *读取缓存数据
	 */
	private void readCacheData(String cacheKey) {

		// Only one cache read is kept in flight; an earlier one is cancelled before the new task
		// starts.
		cancelReadCacheTask();
		mCacheTask = new CacheTask(getActivity()).execute(cacheKey);
	}
	
	/**
	 * Reads the cached User off the main thread and, when one is found, shows it.
	 */
	private class CacheTask extends AsyncTask<String, Void, User> {
		private final WeakReference<Context> mContext;

		private CacheTask(Context context) {
			mContext = new WeakReference<Context>(context);
		}

		@Override
		protected User doInBackground(String... params) {
			// The Context is held weakly; once it has been collected, CacheManager gets null.
			Serializable seri = CacheManager.readObject(mContext.get(), params[0]);
			if (seri == null) {
				return null;
			} else {
				return (User) seri;
			}
		}

		@Override
		protected void onPostExecute(User information) {
			super.onPostExecute(information);
			// A missing or unreadable cache entry gives null, which keeps the current mUser and
			// UI.
			if (information != null) {

				mUser = information;
				fillUI();
			}
		}
	}
	/**
	 * cancel(true) may interrupt the background read; the field is cleared so a later call does
	 * not cancel it twice.
	 */
	private void cancelReadCacheTask() {
		if (mCacheTask != null) {
			mCacheTask.cancel(true);
			mCacheTask = null;
		}
	}
	private String getCacheKey() {
		// The key includes the login user's id, so each account gets its own entry; for id 42 the
		// key is "my_information42".
		return "my_information" + AppContext.getInstance().getLoginUser().getId();
	}
	
	/**
	 * 保存数据到本地缓存
	 * 
	 */
	private class SaveCacheTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Writes one Serializable to CacheManager under the given key on a background thread,
		 * holding the Context weakly so a pending save does not keep the Activity alive.
		 */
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
			// Nothing is returned or reported; the save is started without waiting for its result.
			CacheManager.saveObject(mContext.get(), seri, key);
			return null;
		}
	}

	@Override
	protected int getLayoutId() {
		// Used by onCreateView to inflate the screen.
		return R.layout.activity_main;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/*
	 * 刷新学校名称与背景图片
	 */
	private void refreshView() {
		// Same school name and background update as fillUI, but without reloading the preference
		// fields first.
		if(!StringUtils.isEmpty(university))
		{
			activity_main_choose_school_tv.setText(university);
			
			//根据学校名加载背景图片
			KJBitmap kjb = new KJBitmap();
			kjb.display(main_story_rl,AppConfig.MAINSTORYIMAGEURL+university+".png",R.drawable.main_story, 0, 0,null);
		}

	}

	@Override
	public WaitDialog showWaitDialog() {
		return showWaitDialog(R.string.loading);
	}

	@Override
	public WaitDialog showWaitDialog(int resid) {
		return showWaitDialog(getString(resid));
	}

	@Override
	public WaitDialog showWaitDialog(String message) {
		// Returns null and shows nothing unless _isVisible is true, so callers must handle a null
		// dialog.
		if (_isVisible) {
			if (_waitDialog == null) {
				// The dialog is built only once; later calls reuse it and just change its message.
				_waitDialog = DialogHelper.getWaitDialog(outAty, message);
			}
			if (_waitDialog != null) {
				_waitDialog.setMessage(message);
				_waitDialog.show();
			}
			// This may still be null if DialogHelper returned none.
			return _waitDialog;
		}
		return null;
	}

	@Override
	public void hideWaitDialog() {
		// Hiding also depends on _isVisible, so a dialog shown earlier stays up if the flag has
		// since become false.
		if (_isVisible && _waitDialog != null) {
			try {
				_waitDialog.dismiss();
				// Cleared after dismissal, so the next showWaitDialog builds a new dialog.
				_waitDialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 更新天气界面
	 */
	private void updateWeatherView(WeatherData wd) {
		// A null result from parseWeather leaves the panel as it was; otherwise the panel is shown
		// and each day's views are filled.
		if (wd != null) {
			main_weather_ll.setVisibility(View.VISIBLE);
			WeatherData todayWeather = wd.getTodayWeather();
			WeatherData tomorrowWeather = wd.getTomorrowWeather();
			WeatherData afterdayWeather = wd.getAfterdayWeather();
			// With both locationCity and locationDistrict set, the label is "city<TAB>district";
			// otherwise only the chosen city is shown.
			String location = locationCity +"\t"+locationDistrict;
			if(!StringUtils.isEmpty(locationCity)&&!StringUtils.isEmpty(locationDistrict)){
				main_weather_location_tv.setText(location);
			}else{
				main_weather_location_tv.setText(city);
			}
			/**
			 *更新今天天气数据（转化对应的图片，文字，温度等信息） 
			 */
			//日期
			main_weather_today_tv.setText(todayWeather.getCurrentDate());
			//今天的文字
			main_today_weather_tv.setText(todayWeather.getWeather());
			//当前的污染指数
			main_today_weather_pm_num_tv.setText(todayWeather.getPm25());
			
			// Wind, weather text, PM2.5 and date all come from the today entry; tomorrow and the
			// day after only set their icon and temperature range.
			main_today_wind_tv.setText(todayWeather.getWind());
			
			//根据文字信息改变左上角的天气现象图片
			SwitchWeatherImageUtil.setTodayWeatherImg(main_today_weather_iv, todayWeather.getWeather());
			//根据文字信息改变右侧详细的天气现象图片
			SwitchWeatherImageUtil.setTodayWeatherImg(main_thisday_weather_iv, todayWeather.getWeather());
			//当前的温度
			main_today_weather_cur_tem_tv.setText(todayWeather.getCurrentTemperature());
			//今天的温度范围
			main_today_weather_tem_tv.setText(todayWeather.getTemperature());
			/**
			 * 更新明天天气数据（转化对应的图片，文字，温度等信息） 
			 */
			//图片
			SwitchWeatherImageUtil.setTodayWeatherImg(main_tomorrow_weather_iv, tomorrowWeather.getWeather());
			//温度
			main_tomorrow_weather_tem_tv.setText(tomorrowWeather.getTemperature());
			
			/**
			 * 更新后天天气数据（转化对应的图片，文字，温度等信息） 
			 */
			//图片
			SwitchWeatherImageUtil.setTodayWeatherImg(main_afterday_weather_iv, afterdayWeather.getWeather());
			//温度
			main_afterday_weather_tem_tv.setText(afterdayWeather.getTemperature());
		}
	}
	
	private int BAIDU_WEATHER_MESSAGE = 1;
	/**
	 * Message code weatherHandler treats as a successful weather reply whose obj is the raw
	 * response text.
	 */
	private int UPDATE_WEATHER_MESSAGE = 200;
	
	/**
	 * 按定位城市（没有时用所选城市）请求天气数据
	 */
	private void updateWeatherInfo(){
		// locationCity is used first and city only when locationCity is empty; if both are null no
		// request is sent.
		String location = locationCity;
		if(StringUtils.isEmpty(locationCity)){
			location = city;
		}
		if (location != null) {
				
				// The one-argument URLEncoder.encode uses the platform default charset, which is
				// UTF-8 on Android, so Chinese city names are sent percent-encoded.
				String localtion_utf8 = URLEncoder.encode(location);
				
				String url = "http://api.map.baidu.com/telematics/v3/weather";
				String httpArg = "location=" + localtion_utf8 + "&output=json&ak=YOUR_BAIDU_AK";
				// The request runs on the thread pool, and its result comes back to weatherHandler
				// as a Message.
				ThreadPoolUtils.execute(new HttpGetThread(weatherHandler, url, httpArg));
			
		}
	}	
	// 调用Handler来处理消息
	@SuppressLint("HandlerLeak")
	private Handler weatherHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// The Handler was created on the thread that built the fragment, so these view updates
			// run on that thread's looper.
			if (msg.what == UPDATE_WEATHER_MESSAGE) {
				
				// The obj is cast to String; a reply of another type would throw
				// ClassCastException here.
				String weatherDoc = (String) msg.obj;
				
				//直接解析百度接口返回的doc数据，得到weather对象，用他来更新数据
				WeatherData wd = parseWeather(weatherDoc);
				
				// parseWeather returns null on bad input, and updateWeatherView ignores null, so a
				// bad reply leaves the last weather shown.
				updateWeatherView(wd);
				
			} else if (msg.what == 404) {
				// Codes 404 and 100 both hide the weather panel; any other code leaves it
				// unchanged.
				main_weather_ll.setVisibility(View.GONE);
			} else if (msg.what == 100) {
				main_weather_ll.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * 解析百度天气接口返回的JSON数据
	 * @param doc  需要解析的数据
	 * @return 今天、明天、后天的天气，解析失败时为null
	 */
	private WeatherData parseWeather(String doc) {
		// The four objects are filled in step by step, but the wrapper is returned only after all
		// three days parse; any early exit returns null.
		WeatherData weatherData = new WeatherData();
		WeatherData todayWeather = new WeatherData();
		WeatherData tomorrowWeather = new WeatherData();
		WeatherData afterdayWeather= new WeatherData();
		try {
			JSONObject jsonObject = new JSONObject(doc);
			// The date is read from the top level before the status check, but is only used when
			// the status is "success".
			String status = jsonObject.optString("status");
			todayWeather.setCurrentDate(jsonObject.optString("date"));
			// Any status other than "success", or an empty results array, falls through to return
			// null.
			if ("success".equals(status)) {
				JSONArray resultArray = jsonObject.optJSONArray("results");
				if (resultArray != null && resultArray.length() > 0) {
					JSONObject resultObject = resultArray.optJSONObject(0);// 取第0个，就代表今天一天。
					todayWeather.setCurrentCity(resultObject.optString("currentCity"));
					todayWeather.setPm25(resultObject.optString("pm25"));
					//获得天气数据的array
					JSONArray weather_data = resultObject.getJSONArray("weather_data");
					//设置今天的天气信息
					String strTodayWeather=weather_data.getJSONObject(0).optString("weather");
					todayWeather.setWeather(strTodayWeather);
					
					String currentDate = weather_data.optJSONObject(0).optString("date");
					// Takes the text between the first full-width colon and the first ℃ and
					// appends °; for a date ending "(实时：12℃)" this gives "12°". If either mark is
					// missing, substring throws StringIndexOutOfBoundsException, which is caught
					// below and gives null.
					String currentTemperature = currentDate.substring(currentDate.indexOf("：") + 1, currentDate.indexOf("℃"))+ "°";
					todayWeather.setCurrentTemperature(currentTemperature);
					String todayTemperature = weather_data.optJSONObject(0).optString("temperature");
					//最高温度、与最低温度
					String todayHighTem=todayTemperature.substring(0, todayTemperature.indexOf(" "));
					// For a temperature of "15 ~ 5℃", high is the text before the first space,
					// "15", and low is the text between the last space and ℃, "5".
					String todayLowTem=todayTemperature.substring(todayTemperature.lastIndexOf(" ")+1, todayTemperature.indexOf("℃"));
					todayWeather.setHighTemperature(todayHighTem);
					todayWeather.setLowTemperature(todayLowTem);
					todayWeather.setDayPictureUrl(weather_data.optJSONObject(0).optString("dayPictureUrl"));
					todayWeather.setNightPictureUrl(weather_data.optJSONObject(0).optString("nightPictureUrl"));
					todayWeather.setWind(weather_data.optJSONObject(0).optString("wind"));
					// The full temperature string is kept as well; updateWeatherView shows this
					// one and not the split high and low.
					todayWeather.setTemperature(weather_data.optJSONObject(0).optString("temperature"));
					
					// Fewer than three days makes getJSONObject throw, and null is returned.
					//获取明天的天气数值，数组的下标变成了1
					String strTomorrowWeather=weather_data.getJSONObject(1).optString("weather");
					tomorrowWeather.setWeather(strTomorrowWeather);
					String tomorrowTemperature = weather_data.optJSONObject(1).optString("temperature");
					//明天的最高温度与最低温度
					String tomorrowHighTem=tomorrowTemperature.substring(0, tomorrowTemperature.indexOf(" "));
					String tomorrowLowTem=tomorrowTemperature.substring(tomorrowTemperature.lastIndexOf(" ")+1, tomorrowTemperature.indexOf("℃"));
					tomorrowWeather.setHighTemperature(tomorrowHighTem);
					tomorrowWeather.setLowTemperature(tomorrowLowTem);
					tomorrowWeather.setDayPictureUrl(weather_data.optJSONObject(1).optString("dayPictureUrl"));
					tomorrowWeather.setNightPictureUrl(weather_data.optJSONObject(1).optString("nightPictureUrl"));
					tomorrowWeather.setWind(weather_data.optJSONObject(1).optString("wind"));
					tomorrowWeather.setTemperature(weather_data.optJSONObject(1).optString("temperature"));
					
//					存储后天的天气等信息 afterdayWeather
					String strAfterdayWeather=weather_data.getJSONObject(2).optString("weather");
					afterdayWeather.setWeather(strAfterdayWeather);
					String afterdayTemperature = weather_data.optJSONObject(2).optString("temperature");
					//后天的最高温度与最低温度
					String afterdayHighTem=afterdayTemperature.substring(0, afterdayTemperature.indexOf(" "));
					// Same split as today's entry, so a day whose temperature has no space or no ℃
					// also makes the whole parse return null.
					String afterdayLowTem=afterdayTemperature.substring(afterdayTemperature.lastIndexOf(" ")+1, afterdayTemperature.indexOf("℃"));
					afterdayWeather.setHighTemperature(afterdayHighTem);
					afterdayWeather.setLowTemperature(afterdayLowTem);
					afterdayWeather.setDayPictureUrl(weather_data.optJSONObject(2).optString("dayPictureUrl"));
					afterdayWeather.setNightPictureUrl(weather_data.optJSONObject(2).optString("nightPictureUrl"));
					afterdayWeather.setWind(weather_data.optJSONObject(2).optString("wind"));
					afterdayWeather.setTemperature(weather_data.optJSONObject(2).optString("temperature"));
					
					// The three days are attached only after all of them parse, so a result is
					// either complete or null.
					weatherData.setTodayWeather(todayWeather);
					weatherData.setTomorrowWeather(tomorrowWeather);
					weatherData.setAfterdayWeather(afterdayWeather);
					
					return weatherData;
					
				}
			}
		} catch (JSONException | StringIndexOutOfBoundsException e) {
			// Both JSON errors and bad substring bounds end up here, so any malformed field gives
			// null and never throws.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解析百度接口返回的天气数据
	 * @param doc
	 * @return
	 */
	private News analyzeBaiDuWeather(String doc){
		// Builds a weather message for the list adapter with four days; no shown code calls it.
		News locmsg = new News();
		try {
			JSONObject jsonObject = new JSONObject(doc);
			String status = jsonObject.optString("status");
			String date = jsonObject.optString("date");
			// A status other than "success" or an empty results array returns null.
			if ("success".equals(status)) {
				JSONArray resultArray = jsonObject.optJSONArray("results");
				if (resultArray != null && resultArray.length() > 0) {
					JSONObject resultObject = resultArray.optJSONObject(0);// 取第0个，就代表今天一天。
					String city = resultObject.optString("currentCity");
					String pm25 = resultObject.optString("pm25");
					//获得天气数据的array
					JSONArray weather_data = resultObject.getJSONArray("weather_data");
//					临时变量中间量
					WeatherData wd;
					String currentTemperature = null;
					String date2,temperature,highTem,lowTem,temperature2;
					ArrayList<WeatherData> wds = new ArrayList<WeatherData>();
					// Always reads four entries; with fewer than four, getJSONObject throws
					// JSONException and the method returns null.
					for (int i = 0; i < 4; i++) {
						wd = new WeatherData();
						date2=weather_data.getJSONObject(i).optString("date");
						temperature = weather_data.optJSONObject(i).optString("temperature");
						// With "~" the range is split as in parseWeather, and ℃ is appended back
						// to each half, so "15 ~ 5℃" stores high "15℃" and low "5℃".
						if (temperature.contains("~")) {
							highTem=temperature.substring(0, temperature.indexOf(" "));
							lowTem=temperature.substring(temperature.lastIndexOf(" ")+1, temperature.indexOf("℃"));
							temperature2 = lowTem + "~" + highTem+ "°";
							wd.setHighTemperature(highTem+"℃");
							wd.setLowTemperature(lowTem+"℃");
						} else {
							temperature2 = temperature.replace("℃", "°");
						}
						wd.setDayPictureUrl(weather_data.optJSONObject(i).optString("dayPictureUrl"));
						wd.setNightPictureUrl(weather_data.optJSONObject(i).optString("nightPictureUrl"));
						wd.setWind(weather_data.optJSONObject(i).optString("wind"));
						wd.setTemperature(weather_data.optJSONObject(i).optString("temperature"));
						
						// Only the first entry is marked as today and given the city and the
						// current temperature.
						if (i == 0) {
							if (date2.contains("实时")) {
								// The current temperature is taken only when the date text
								// contains 实时; otherwise it stays null.
								currentTemperature = date2.substring(date2.indexOf("：") + 1, date2.indexOf("℃"))+ "°";
							}
							// The first day's date is cut to its first nine characters; a shorter
							// date throws StringIndexOutOfBoundsException, which this catch does
							// not handle.
							date2 = date2.substring(0, 9);
							wd.setCurrentCity(city);
							wd.setToday(true);
							wd.setCurrentTemperature(currentTemperature);
						}	
									
						// Every entry keeps its date, and entries are added in array order, so
						// index 0 is today.
						wd.setDate(date2);
						wds.add(wd);
					}
					locmsg.setMsgType(MainActiListAdapter.TYPE_WEATHER);
					locmsg.setWeatherDatas(wds);
					return locmsg;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached on a failed status, empty results or a JSONException.
		return null;
	}
 	
	/**
	 * 初始化msg信息
	 * @return
	 */
	private List<News> initMsgData(){
		// Always returns a new empty list.
		List<News> list = new ArrayList<News>();
		return list;
	}
	
	/**
	 * 初始化或者重新设置适配器
	 */
	private void initOrRefreshAdapter(){
		// The same adapter instance is reused across resumes, so the articles it holds survive
		// until the next clear.
		if(mMainNewsAdapter!=null){
			main_news_index_lv.setAdapter(mMainNewsAdapter);
		}else{
			mMainNewsAdapter = new MainNewsAdapter(outAty);
			main_news_index_lv.setAdapter(mMainNewsAdapter);
		}
	}

	/**
	 * Turns a news reply into a String using the platform default charset and passes it to
	 * parseNewsJson; failures are ignored.
	 */
	private final AsyncHttpResponseHandler mNewsHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
			parseNewsJson(new String(responseBytes));
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {

		}
	};

	private void requestNewsData(){
		long createTime = System.currentTimeMillis();
		// Asks for 5 items, using the current time in milliseconds as createTime, with the login
		// user's id, the city, the university id and the stored userType property.
		ObteTroApi.getIndexNews("initIndex",AppContext.getInstance().getLoginUser().getId(), 5, city, universityID, AppContext.getInstance().getProperty("userType"), createTime, mNewsHandler);
	}

	/**
	 * 解析咨询的Json列表
	 * @param strJsonRes
	 */
	private void parseNewsJson(String strJsonRes){
		try{
			// A reply that is not a JSON object throws; the catch below logs it and leaves the
			// list as it was.
			JSONObject jsonObject = new JSONObject(strJsonRes);
			if (jsonObject != null) {
				// A reply with no "news" array changes nothing, and the refresh animation is not
				// stopped.
				JSONArray newsArray= jsonObject.optJSONArray("news");
				if(newsArray!=null){

					News indexInfo= new News();
					//创建一个循环，用来添加对象
					List<Article> articles = new ArrayList<Article>();
					// An item missing its "type" object makes the chained optString call throw a
					// NullPointerException; the catch then drops the whole reply, including items
					// already read.
					for (int i = 0; i < newsArray.length(); i++){
						Article article=new Article();
						article.setID(newsArray.optJSONObject(i).optLong("id"));
						article.setTitle(newsArray.optJSONObject(i).optString("title"));
						article.setPublishDate(newsArray.optJSONObject(i).optLong("publishDate"));
						article.setSource(newsArray.optJSONObject(i).optString("source"));
						String contentType = newsArray.optJSONObject(i).optJSONObject("type").optString("contentType");
						String character = newsArray.optJSONObject(i).optJSONObject("type").optString("character");
						String filePath = newsArray.optJSONObject(i).optString("filePath");
						int zanNum = newsArray.optJSONObject(i).optInt("zanNum");
						article.setContentType(contentType);
						article.setFilePath(filePath);
						article.setCharacter(character);
						article.setZanNum(zanNum);
						articles.add(article);
					}
					indexInfo.setMsgType(MainActiListAdapter.TYPE_NEWS);
					indexInfo.setArticles(articles);
					// The adapter is cleared before the new articles are added, so the list shows
					// only the latest reply, not the old and new together.
					if(articles!=null)
					{
						// This assumes the adapter already exists; initView and onResume create it
						// before any request is sent.
						mMainNewsAdapter.clear();
						mMainNewsAdapter.addData(articles);
						//将列表移动到最后一行
						main_news_index_lv.setSelection(mMainNewsAdapter.getCount()- 1);
						//刷新界面
						mMainNewsAdapter.notifyDataSetChanged();
						// Stops the spinner started by the refresh click once the new articles are
						// in the list.
						hideRefreshAnimation(main_news_item_refresh);
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * 使用动画展示信息刷新的过程
	 * @param v
	 */
	private void showRefreshAnimation(View v){
		// Any running animation is cleared first so two animations do not stack on the same view.
		hideRefreshAnimation(v);

		Animation mRefreshAnimation = AnimationUtils.loadAnimation(outAty, R.anim.refresh);
		// The animation repeats forever, so it runs until hideRefreshAnimation clears it after a
		// successful news parse.
		mRefreshAnimation.setRepeatMode(Animation.RESTART);
		mRefreshAnimation.setRepeatCount(Animation.INFINITE);
		v.startAnimation(mRefreshAnimation);
	}

	/**
	 * 隐藏动画
	 * @param v
	 */
	@SuppressLint("NewApi")
	private void hideRefreshAnimation(View v){
		// Passing null is allowed and does nothing.
		if (v != null) {
			v.clearAnimation();
		}
	}
	/**
	 * Rebuilt by each initMenu call; the plus button shows whichever instance was built last.
	 */
	private PopMenu popMenu;
	/**
	 * True only while the login user's type is 6.
	 */
	private boolean showDataCheck=false;
	public void initMenu(){
		// TreeMap keeps the entries sorted by their label strings, so the menu order follows
		// string order, not insertion order.
		TreeMap<String,String> popMenus = new TreeMap<String,String>();
		popMenus.put("分享", getResources().getString(R.string.fa_share_alt));
		popMenus.put("二维码下载", getResources().getString(R.string.fa_cloud_download));
		mUser = AppContext.getInstance().getLoginUser();
		if(mUser!=null){
			// Type 6 adds the data calibration entry; a null user or any other type leaves it out.
			if(mUser.getUserType()==6){
				showDataCheck = true;
			}else{
				showDataCheck = false;
			}
		}else{
			showDataCheck = false;
		}
		if(showDataCheck){
			popMenus.put("数据校准", getResources().getString(R.string.fa_cog));
		}
		// The menu gets the current city and university fields, so it has to be rebuilt after they
		// change; onResume does this.
		popMenu= new PopMenu(outAty, popMenus,showDataCheck,cityID,city,university,universityID);
		// Every item click is handled by popmenuItemClickListener2, which only closes the menu.
		popMenu.setOnPopupWindowClickListener(popmenuItemClickListener2);
	}
	
	protected boolean requestDataIfViewCreated() {
		// Always true.
		return true;
	}

	protected String getCacheKeyPrefix() {
		// Constant cache key prefix for the index list.
		return "index_list";
	}

	protected MainActiListAdapter getListAdapter() {
		// Each call builds a new adapter over an empty message list.
		return new MainActiListAdapter(outAty, initMsgData());
	}

	protected long getAutoRefreshTime() {
		// 3600 * 12 = 43200.
		return 3600*12;
	}
	
	//PopupWindow弹出菜单监听
	PopMenu.OnPopupWindowClickListener popmenuItemClickListener2 = new PopMenu.OnPopupWindowClickListener(){
		@Override
		public void onPopupWindowItemClick(int position) {
			// Whatever item is tapped, the menu is only dismissed here.
			popMenu.dismiss();
		}
	};
	
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// Preference fields are reloaded before each click, so the extras below carry the current
		// city and school.
		getUniversityPrefInfo();
		switch(vid){
		case R.id.activity_main_setting://更换学校
			Intent intent= new Intent();
			intent.setClass(outAty, SchoolActivity.class);
			// This case starts the activity through mContext, while the next one uses outAty.
			mContext.startActivity(intent);
			break;
		case R.id.activity_main_choose_school_ll://更换大学
			// The city, school and start coordinates are passed to the search screen under the
			// keys it reads.
			intent= new Intent();
			intent.putExtra("city",city);
			intent.putExtra("cityID",cityID);
			intent.putExtra("university",university);
			intent.putExtra("univsID",universityID);
			intent.putExtra("startLatitude",startLatitude);
			intent.putExtra("startLongitude",startLongitude);
			// The search screen opens with the current city, university and start coordinates
			// already set.
			intent.setClass(outAty, PoiAroundSearchActivity.class);
			outAty.startActivity(intent);
			break;
		case R.id.activity_main_plus_icon://弹出popwindow菜单
			// Relies on initMenu having run, which initView ensures.
			popMenu.showAsDropDown(v);//作为v，的下方弹出
			break;
		case R.id.activity_main_search_et://向消息交流中投递一条信息
			intent= new Intent();
			// This and the voice button open the same screen; the boolean extra is false here and
			// true for the voice button.
			intent.setClass(getActivity(), ChatTextInputActivity.class);
			intent.putExtra(AppConfig.START_SPEECH_RECONGNIZER, false);
			getActivity().startActivity(intent);
			break;
		case R.id.activity_main_search_voice_iv:
			intent= new Intent();
			intent.setClass(getActivity(), ChatTextInputActivity.class);
			// true asks the input screen to start speech recognition.
			intent.putExtra(AppConfig.START_SPEECH_RECONGNIZER, true);
			getActivity().startActivity(intent);
			break;
		case R.id.main_news_more_layout:
			intent= new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("cityID",cityID);
			bundle.putString("city",city);
			bundle.putString("university",university);
			bundle.putString("univsID",universityID);
			bundle.putDouble("startLatitude",startLatitude);
			bundle.putDouble("startLongitude",startLongitude);
			bundle.putString("startSpeechRecognizer", "startSpeechRecognizer");
			intent.putExtras(bundle);
			intent.setClass(outAty, NewsListActivity.class);
			// Because this case falls through, opening the full list also clears the home list,
			// starts the spinner and requests new data.
			startActivity(intent);
			// 没有break，继续执行刷新
		case R.id.main_news_item_refresh://如果刷新的话
			// The list is emptied at once, so it stays blank until the reply arrives or a later
			// request succeeds.
			mMainNewsAdapter.clear();
			mMainNewsAdapter.notifyDataSetChanged();
			// The spinner keeps going until parseNewsJson stops it.
			showRefreshAnimation(main_news_item_refresh);
			requestNewsData();
			break;
		// Only the view id is checked here; no click listener is set on the list in initView.
		case R.id.main_news_index_lv:
			requestNewsData();
			break;
		// Same as the search image case, but started through mContext.
		case R.id.activity_main_search_txt_iv:
			intent = new Intent();
			intent.setClass(outAty, ChatTextInputActivity.class);
			intent.putExtra(AppConfig.START_SPEECH_RECONGNIZER, false);
			mContext.startActivity(intent);
			break;
		}
	}
	

	/**
	 * 隐藏软键盘(可用于所有Activity)
	 */
	public final void hideSoftInputView() {
		// Takes the input service from the host activity, so it must be called while outAty is
		// attached.
		InputMethodManager manager = ((InputMethodManager) outAty
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		// Does nothing when the window already asks for a hidden keyboard.
		if (outAty.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			// Needs a focused view for its window token; with no focus nothing is hidden.
			if (outAty.getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(outAty.getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}		
	}


}
