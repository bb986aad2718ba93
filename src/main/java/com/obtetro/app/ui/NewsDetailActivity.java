/*
 * Shows one news article in a WebView, loading it from a server endpoint or a local cache, and
 * offers like, favorite and share actions for it. onCreate reads the "articleID" extra and binds
 * the views. Each onResume refreshes the login user's id and calls requestData, which goes to the
 * network when online and no cache entry exists, and otherwise reads the cache in a background
 * CacheTask. Both paths end in executeOnLoadDataSuccess, which stores mDetail, sets the like and
 * favor icons and loads HTML built by getWebViewBody2. A network load is also written to the
 * cache, and a network failure falls back to the cache; like and favorite results rewrite that
 * entry through reSaveCache. The share methods read mDetail, so an article must be loaded before
 * sharing.
 */
package com.obtetro.app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.obtetro.R;
import com.obtetro.app.AppContext;
import com.obtetro.app.AppManager;
import com.obtetro.app.api.ApiHttpClient;
import com.obtetro.app.api.remote.ObteTroApi;
import com.obtetro.app.bean.Article;
import com.obtetro.app.cache.CacheManager;
import com.obtetro.app.config.AppConfig;
import com.obtetro.app.ui.dialog.ShareDialog2;
import com.obtetro.app.ui.empty.EmptyLayout;
import com.obtetro.app.utils.DialogHelp;
import com.obtetro.app.utils.FontSizeUtils;
import com.obtetro.app.utils.HTMLUtil;
import com.obtetro.app.utils.StringUtils;
import com.obtetro.app.utils.TDevice;
import com.obtetro.app.utils.TimeUtil;
import com.obtetro.app.utils.ToastUtil;
import com.obtetro.app.utils.UIHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻详情基类
 */
public class NewsDetailActivity extends SwipeBackBaseActivity implements View.OnClickListener {
    public static final String BUNDLE_KEY_DISPLAY_TYPE = "BUNDLE_KEY_DISPLAY_TYPE";
    public static final int DISPLAY_NEWS = 0x00;// 显示新闻
    public static final int DISPLAY_BLOG = 0x01;// 显示博客
    public static final int DISPLAY_SOFTWARE = 0x02;// 显示软件
    public static final int DISPLAY_POST = 0x03;// 显示问答
    public static final int DISPLAY_TWEET = 0x04;// 显示动弹
    public static final int DISPLAY_EVENT = 0x05;// 显示活动
    public static final int DISPLAY_TEAM_ISSUE_DETAIL = 0x06;// 显示团队-issue详情
    public static final int DISPLAY_TEAM_DISCUSS_DETAIL = 0x07;// 显示团队-discuss详情
    public static final int DISPLAY_TEAM_TWEET_DETAIL = 0x08;// 显示团队-tweet详情
    public static final int DISPLAY_TEAM_DIARY = 0x09;// 显示团队-diary
    public static final int DISPLAY_COMMENT = 0x0A;// 显示评论


    /**
     * Tag for the log lines written by CacheTask.
     */
    private static final String TAG = "ASYNC_TASK";
    /**
     * mState is static, so every instance of this activity shares it; in this class the retry
     * handler in executeOnLoadDataError sets it to STATE_REFRESH.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_REFRESH = 1;
    public static final int STATE_LOADMORE = 2;
    public static final int STATE_NOMORE = 3;
    public static final int STATE_PRESSNONE = 4;// 正在下拉但还没有到刷新的状态
    public static int mState = STATE_NONE;

    /**
     * Overlay that shows loading, error or nothing; in the error state a tap on it retries the
     * load.
     */
    protected EmptyLayout mEmptyLayout;

    private ImageView action_news_share_iv;
    private ImageView action_news_like_iv;
    private ImageView action_news_favor_iv;

    protected WebView mWebView;
    private ImageButton news_detail_share;
    private ImageButton activity_news_detail_close;
    /** 新闻ID */
    protected long mId;
    /**
     * Read again on every resume, so a login from this screen is used by the next request.
     */
    private long userID = AppContext.getInstance().getLoginUser().getId();
    /**
     * Last article passed to executeOnLoadDataSuccess; it is null until a load arrives. The like,
     * favor and share code read from it.
     */
    protected Article mDetail;
    /** 评论数量 */
    protected int mCommentCount = 0;

    /**
     * Holds at most one running cache read: readCacheData cancels the previous task before
     * starting a new one, and onDestroy cancels it too.
     */
    private AsyncTask<String, Void, Article> mCacheTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up every view with
        // findViewById.
        setContentView(R.layout.activity_news_detail);
        // Registers the activity with AppManager; the close button finishes it through the same
        // manager.
        AppManager.getAppManager().addActivity(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // Views are bound only when the intent carries extras; without them, initView is never
        // called.
        if (bundle != null) {
            // 新闻ID
            mId = bundle.getLong("articleID", 0);
            initView();
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        userID = AppContext.getInstance().getLoginUser().getId();
        initData();
        // Runs on every resume, so coming back to the screen reloads the article: from the cache
        // if an entry exists, otherwise from the network.
        requestData(false);

    }
    private void initView() {

        news_detail_share = (ImageButton) findViewById(R.id.news_detail_share);
        news_detail_share.setOnClickListener(this);
        activity_news_detail_close = (ImageButton) findViewById(R.id.activity_news_detail_close);
        activity_news_detail_close.setOnClickListener(this);

        mEmptyLayout = (EmptyLayout) findViewById(R.id.news_detail_error_layout);
        mWebView = (WebView) findViewById(R.id.webview_news_detail);

        // The WebView is set up here, before executeOnLoadDataSuccess loads any content into it.
        UIHelper.initWebView(mWebView);

        // 绑定底部点赞收藏事件
        action_news_share_iv = (ImageView) findViewById(R.id.action_news_share_iv);
        action_news_like_iv = (ImageView) findViewById(R.id.action_news_like_iv);
        action_news_favor_iv = (ImageView) findViewById(R.id.action_news_favor_iv);
        
        action_news_share_iv.setOnClickListener(this);
        action_news_like_iv.setOnClickListener(this);
        action_news_favor_iv.setOnClickListener(this);
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {

        int vid = v.getId();
        // Both share buttons open the same dialog. The favor icon goes to handleFavoriteOrNot,
        // which checks network and login first; the like icon posts at once through requestLike.
        switch (vid) {
            case R.id.activity_news_detail_close:
                AppManager.getAppManager().finishActivity(this);
                break;
            case R.id.news_detail_share:
            case R.id.action_news_share_iv:
                showSharedDialog();
                break;
            case R.id.action_news_like_iv:
                requestLike();
                break;
            case R.id.action_news_favor_iv:
                handleFavoriteOrNot();
                break;
            default:
                break;
        }

    }
    /**
     * Posts cmd=like with the article id and the user id from the last onResume; mLikeHandler
     * passes the reply to parseLikeJson.
     */
    private void requestLike(){
        RequestParams params = new RequestParams();
        params.put("cmd", "like");
        params.put("articleID", this.mId);
        params.put("userID", this.userID);
        ApiHttpClient.postDirect(AppConfig.ARTICLEURL, params, this.mLikeHandler);
    }

    private final AsyncHttpResponseHandler mLikeHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // new String(byte[]) decodes the body with the platform default charset.
            parseLikeJson(new String(responseBody));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            ToastUtil.showToastShort(NewsDetailActivity.this, "请求服务器失败");
        }

    };


    /**
     * Status "1" marks the article liked and "0" unliked, each with its own icon and toast. Any
     * other status changes nothing and shows nothing, and any exception, including a parse error,
     * ends the method without a toast.
     */
    private void parseLikeJson(final String strJsonRes) {
        try {
            JSONObject jsonObject = new JSONObject(strJsonRes);
            if (jsonObject != null) {
                String status = jsonObject.optString("status");
                String status_desc = jsonObject.optString("status_desc");
                // optString turns a JSON number into text, so {"status":1} yields "1" and matches
                // here just like {"status":"1"}.
                if( status.equals("1") ){
                    Article articleDetail = mDetail;
                    // articleDetail is the same object as mDetail, so this changes the loaded
                    // article in place before it is written back to the cache.
                    articleDetail.setZan("1");
                    // Rewriting the cache entry means the next load from the cache shows the liked
                    // icon through executeOnLoadDataSuccess.
                    reSaveCache(articleDetail);
                    status_desc = "已经点赞";
                    action_news_like_iv.setImageDrawable(ContextCompat.getDrawable(NewsDetailActivity.this, R.drawable.news_bottom_like_hover));
                    ToastUtil.showToastShort(NewsDetailActivity.this, status_desc);

                }else if( status.equals("0") ){
                    Article articleDetail = mDetail;
                    articleDetail.setZan("0");
                    reSaveCache(articleDetail);
                    action_news_like_iv.setImageDrawable(ContextCompat.getDrawable(NewsDetailActivity.this, R.drawable.news_bottom_like));
                    status_desc = "取消点赞";
                    ToastUtil.showToastShort(NewsDetailActivity.this, status_desc);
                }
            }

        } catch (Exception e) {
        }
    }

    private void requestFavor(){
        RequestParams params = new RequestParams();
        params.put("cmd", "favor");
        params.put("articleID", this.mId);
        params.put("userID", this.userID);
        ApiHttpClient.postDirect(AppConfig.ARTICLEURL, params, this.mFavorHandler);
    }

    private final AsyncHttpResponseHandler mFavorHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            parseFavorJson(new String(responseBody));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            ToastUtil.showToastShort(NewsDetailActivity.this, "请求服务器失败");
        }

    };

    /**
     * Status "1" shows the filled favor icon and re-saves the cached article. Status "0" sets
     * favor to 1 on mDetail, re-saves it and shows the already-favorited toast. A parse error is
     * only logged.
     */
    private void parseFavorJson(final String strJsonRes) {
        try {
            JSONObject jsonObject = new JSONObject(strJsonRes);
            if (jsonObject != null) {
                String status = jsonObject.optString("status");
                String status_desc = jsonObject.optString("status_desc");
                if( status.equals("1") ){
                    Article articleDetail = mDetail;
                    int favor = jsonObject.optInt("collectStatus");
                    reSaveCache(articleDetail);
                    status_desc = "已收藏";
                    action_news_favor_iv.setImageDrawable(ContextCompat.getDrawable(NewsDetailActivity.this, R.drawable.news_bottom_favor_hover));
                    ToastUtil.showToastShort(NewsDetailActivity.this, status_desc);

                }else if( status.equals("0") ){
                    Article articleDetail = mDetail;
                    articleDetail.setFavor(1);
                    reSaveCache(articleDetail);
                    status_desc = "已放入新闻收藏无需再收藏";
                    ToastUtil.showToastShort(NewsDetailActivity.this, status_desc);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts cmd=share with the article id, the user id and the name of the share target;
     * shareToSinaWeibo calls it after an OAuth login completes.
     */
    private void requestShare(String appName){
        RequestParams params = new RequestParams();
        params.put("cmd", "share");
        params.put("articleID", this.mId);
        params.put("userID", this.userID);
        params.put("appName", appName);
        ApiHttpClient.postDirect(AppConfig.ARTICLEURL, params, this.mShareHandler);
    }

    private final AsyncHttpResponseHandler mShareHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            parseNewsJson(new String(responseBody));

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            ToastUtil.showToastShort(NewsDetailActivity.this, "请求服务器失败");
        }

    };

    /**
     * Parses the reply to a share post as JSON; a parse error is logged, and nothing else on the
     * screen changes either way.
     */
    private void parseNewsJson(final String strJsonRes) {
        try {
            new JSONObject(strJsonRes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 首先判断是否存在缓存，没有则从网络获取
     *
     * @param refresh
     *            是否刷新事件
     */
    private void requestData(boolean refresh) {
        // Worked cases: online with no cache entry goes to the network; online with an entry and
        // refresh false reads the cache; online with refresh true goes to the network; offline
        // always reads the cache.
        String key = getCacheKey();
        if (TDevice.hasInternet() && (!CacheManager.isExistDataCache(this, key) || refresh)) {
            sendRequestDataForNet();
        } else {
            readCacheData(key);
        }
    }

    @Override
    public void onDestroy() {
        // A cache read still running is cancelled first, so its result never reaches the released
        // WebView. The WebView is torn down before the superclass's onDestroy. It is hidden, its
        // children are removed, it is destroyed and the field is nulled; the null check covers a
        // WebView already released or never bound.
        cancelReadCache();
        recycleWebView();
        super.onDestroy();
    }

    // destory webview
    private void recycleWebView() {
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * 读取缓存
     *
     * @param cacheKey
     */
    private void readCacheData(String cacheKey) {
        // Cancelling first keeps two reads from both delivering an article to the screen.
        cancelReadCache();
        mCacheTask = new CacheTask(this).execute(cacheKey);
    }

    /**
     * 取消停止缓存
     */
    private void cancelReadCache() {
        if (mCacheTask != null) {
            mCacheTask.cancel(true);
            mCacheTask = null;
        }
    }

    /**
     * 内部类），实现读取缓存的异步任务
     *
     */
    private class CacheTask extends AsyncTask<String, Void, Article> {
        /**
         * Held weakly so a pending read does not keep the activity reachable through this field;
         * if it has been cleared, doInBackground returns null.
         */
        private final WeakReference<Context> mContext;

        private CacheTask(Context context) {
            mContext = new WeakReference<Context>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i(TAG, "onPreExecute...");
            // onPreExecute runs on the UI thread before the read, so the loading overlay shows
            // while the disk is read.
            mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        }

        @Override
        protected Article doInBackground(String... params) {
            Log.i(TAG, "doInBackground(Params....params) called");
            Article article = null;
            if (mContext.get() != null) {
                // Entries under "news_" keys are written by the cache tasks below from Article
                // objects, which is why the result is cast to Article.
                Serializable seri = CacheManager.readObject(mContext.get(), params[0]);
                if (seri == null) {
                    article = null;
                } else {
                    article = (Article)seri;
                }
            }
            return article;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            Log.i(TAG, "onProgressUpdate(Values.....)");
        }

        @Override
        protected void onPostExecute(Article detail) {
            super.onPostExecute(detail);

            // The overlay is hidden first; on a miss, executeOnLoadDataError shows it again in its
            // error state.
            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            if (detail != null) {
                /******
                 * 我们在每次请求完数据后都通过executeOnLoadXXXSuccess或executeOnLoadXXXError来处理相应的UI操作，
                 * 这里我们对于读取缓存成功后也在此处处理UI操作
                 */
                executeOnLoadDataSuccess(detail);
            } else {
                // A missing cache entry ends in the error overlay, whose tap handler retries with
                // refresh set to true.
                executeOnLoadDataError();
            }
        }
    }

    /**
     * 解析新闻详情JSON中的article对象
     *
     * @param args
     * @return 解析出的新闻，失败时返回null
     */
    private Article parseData(String args) {
        // Returns null for empty input, for a body without an "article" object, and for any
        // exception. Fields are copied with opt getters, so missing keys become defaults:
        // {"article":{"ID":5,"title":"t"}} gives ID 5, title "t", zan "" and favor 0.
        if (!StringUtils.isEmpty(args)) {
            Article article;

            try {
                JSONObject jsonObject = new JSONObject(args);
                JSONObject jsonObj_article = jsonObject.optJSONObject("article");
                if(jsonObj_article!=null) {
                    article = new Article();
                    article.setID(jsonObj_article.optLong("ID"));
                    article.setTitle(jsonObj_article.optString("title"));
                    article.setSource(jsonObj_article.optString("source"));
                    article.setPublishDate(jsonObj_article.optLong("publishDate"));
                    article.setContent(jsonObj_article.optString("content"));
                    article.setZan(jsonObj_article.optString("zan"));
                    article.setSourceUrl(jsonObj_article.optString("sourceUrl"));
                    article.setFavor(jsonObj_article.optInt("collectStatus"));
                    return article;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 数据加载成功调用的方法
     *
     * @param bean
     */
    protected void executeOnLoadDataSuccess(Article bean) {
        // mDetail is set before the check, so even an article that is rejected here stays in
        // mDetail.
        mDetail = bean;
        // 初始化点赞和收藏状态
        if( mDetail==null || StringUtils.isEmpty(getWebViewBody(bean)) ){
            executeOnLoadDataError();
        }else{
            String zanStatus = mDetail.getZan();
            int favor = mDetail.getFavor();

            // A zan value other than "1" or "0", such as the "" parseData gives for a missing key,
            // leaves the like icon as it was; favor works the same way with 1 and 0.
            if(zanStatus.equals("1")) {
                action_news_like_iv.setImageDrawable(ContextCompat.getDrawable(NewsDetailActivity.this, R.drawable.news_bottom_like_hover));
            }else if(zanStatus.equals("0")) {
                action_news_like_iv.setImageDrawable(ContextCompat.getDrawable(NewsDetailActivity.this, R.drawable.news_bottom_like));
            }

            if(favor==1) {
                action_news_favor_iv.setImageDrawable(ContextCompat.getDrawable(NewsDetailActivity.this, R.drawable.news_bottom_favor_hover));
            }else if(favor==0) {
                action_news_favor_iv.setImageDrawable(ContextCompat.getDrawable(NewsDetailActivity.this, R.drawable.news_bottom_favor));
            }

            mWebView.loadDataWithBaseURL(null, getWebViewBody2(bean), "text/html", "utf-8", null);
            // The saved font-size value from FontSizeUtils is loaded right after the page, the
            // same way showChangeFontSize applies a newly chosen size.
            mWebView.loadUrl(FontSizeUtils.getSaveFontSize());
        }

    }

    /**
     * 数据加载失败调用的方法
     */
    protected void executeOnLoadDataError() {
        // Tapping the error overlay switches it to loading and calls requestData(true). That
        // forces a network request when online; offline it still reads the cache.
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mState = STATE_REFRESH;
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                requestData(true);
            }
        });
    }

    /**
     * 保存缓存到本地
     */
    protected void saveCache(Article bean) {
        // cache
        new SaveCacheTask(this, bean, getCacheKey()).execute();

    }

    /**
     * 保存缓存到本地
     */
    protected void reSaveCache(Article bean) {
        // cache
        new ReSaveCacheTask(this, bean, getCacheKey()).execute();

    }

    /**
     * Both cache tasks serialize the article under getCacheKey() off the UI thread. This one,
     * using reSaveObject, runs after a like or favorite changes the article; SaveCacheTask runs
     * after a network load.
     */
    private class ReSaveCacheTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<Context> mContext;
        private final Serializable seri;
        private final String key;

        private ReSaveCacheTask(Context context, Serializable seri, String key) {
            mContext = new WeakReference<Context>(context);
            this.seri = seri;
            this.key = key;
        }

        @Override
        protected Void doInBackground(Void... params) {
            CacheManager.reSaveObject(mContext.get(), seri, key);
            return null;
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
            CacheManager.saveObject(mContext.get(), seri, key);
            return null;
        }
    }

    /**
     * Kept in a field so the choice listener can dismiss the dialog it belongs to.
     */
    AlertDialog fontSizeChange;
    int i = 0;

    /**
     * Opens a single-choice dialog preset to the saved font-size index. Picking an entry saves
     * that index and applies its size to the WebView at once; the listener's i is the picked index
     * and hides the field i.
     */
    private void showChangeFontSize() {
        String[] items = getResources().getStringArray(R.array.font_size);
        fontSizeChange = DialogHelp.getSingleChoiceDialog(this, items, FontSizeUtils.getSaveFontSizeIndex(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        FontSizeUtils.saveFontSize(i);
                        mWebView.loadUrl(FontSizeUtils.getFontSize(i));
                        fontSizeChange.dismiss();
                    }
                }).show();

    }

    /***
     * 处理（取消）收藏逻辑
     *
     * @param favorite
     */
    private void setFavoriteState(boolean favorite) {

    }
    /**
     * Does nothing until an article is loaded. Offline it shows a toast, and without a login it
     * opens the login screen; otherwise it posts the favorite through ObteTroApi with the userID
     * read in onResume.
     */
    public void handleFavoriteOrNot() {
        if (mDetail != null) {

            if (!TDevice.hasInternet()) {
                AppContext.showToastShort(R.string.tip_no_internet);
            } else if (!AppContext.getInstance().isLogin()) {
                UIHelper.showLoginActivity(this);
            } else {
                AsyncHttpResponseHandler mFavoriteHandler = new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            // Any JSON reply marks the article favorited and shows its
                            // status_desc. A body that is not JSON lands in the catch, which calls
                            // onFailure and shows the failure toast.
                            JSONObject jsonObject = new JSONObject(new String(responseBody));
                            int status = jsonObject.optInt("status");
                            String statusDes = jsonObject.optString("status_desc");

                            // 直接置为已收藏
                            int type = 1;
                            mDetail.setFavor(type);
                            reSaveCache(mDetail);
                            action_news_favor_iv.setImageDrawable(ContextCompat.getDrawable(NewsDetailActivity.this, R.drawable.news_bottom_favor_hover));
                            ToastUtil.showToastShort(NewsDetailActivity.this, statusDes);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, responseBody, e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        ToastUtil.showToastShort(NewsDetailActivity.this, getResources().getString(R.string.add_favorite_faile));
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The wait dialog stays up from onStart until onFinish hides it.
                        showWaitDialog(true, "请稍候...");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideWaitDialog(true);
                    }
                };
                ObteTroApi.addNewsFavorite(userID, mId, mFavoriteHandler);
            }
        }
    }

    /**
     * 刷新加载
     */
    protected void refresh() {
        // Always goes to the network and skips the cache check in requestData.
        sendRequestDataForNet();
    }

    /**
     * 获取网络数据
     *
     */
    protected void sendRequestDataForNet() {
        // Posts cmd=getNews with the article id and user id; mDetailHandler handles the reply.
        RequestParams params = new RequestParams();
        params.put("cmd", "getNews");
        params.put("articleID", this.mId);
        params.put("userID", this.userID);
        ApiHttpClient.postDirect(AppConfig.ARTICLEURL, params, this.mDetailHandler);
    }

    /**
     * 请求AsyncHttpResponseHandler
     */
    protected AsyncHttpResponseHandler mDetailHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            try {
                Article detail = parseData(new String(bytes));
                if (detail != null) {
                    // On success the overlay is hidden, the article is shown, and only then is it
                    // saved to the cache. A reply without an article shows the error overlay and
                    // does not fall back to the cache.
                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);

                    executeOnLoadDataSuccess(detail);
                    saveCache(detail);

                } else {
                    executeOnLoadDataError();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception thrown while parsing or displaying goes to onFailure, so it is
                // handled like a network error and falls back to the cache.
                onFailure(statusCode, headers, bytes, e);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            // A failed request falls back to the cache; if there is no entry, CacheTask ends in
            // the error overlay.
            readCacheData(getCacheKey());
        }
    };

    /**
     * 获取需要过滤的html
     */
    protected String getFilterHtmlBody(String body) {
        // Null gives "". Other input is trimmed and its HTML tags are removed; getShareContent
        // uses this for the share text.
        if (body == null)
            return "";
        /** 过文本标签 */
        return HTMLUtil.delHTMLTag(body.trim());
    }

    /**
     * 获取新闻的缓存key
     */
    protected String getCacheKey() {
        // For example, mId 42 gives "news_42". Every cache read and write in this class uses this
        // key.
        return "news_" + mId;
    }


    /**
     * 获取webViewBody内容
     *
     * @return
     */
    protected String getWebViewBody(Article detail) {

        // Builds a page from mDetail. executeOnLoadDataSuccess uses it only as a non-empty check;
        // the page shown comes from getWebViewBody2.
        StringBuffer body = new StringBuffer();

        // head
        body.append("<head>");
        body.append("<meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\" /><meta name=\"format-detection\" content=\"telephone=no\" /><meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"><meta name=\"renderer\" content=\"webkit\">");
        body.append("<link rel=\"stylesheet\" href=\"file:///android_asset/css/newsArticle.css\">");
        body.append("<!--[if lt IE 9]>\n" +
                "<script type=\"text/javascript\" src=\"file:///android_asset/newArticle.js\"></script>\n" +
                "<![endif]-->\n");
        body.append("</head>");

        // body
        body.append("<body>");
        body.append("<div class=\"sub_con2\">");
        body.append("<div class=\"article_news\">");
        // 标题
        body.append(String.format("<h2>%s</h2>", mDetail.getTitle()));
        body.append("<div class=\"author_news f12px\">");

        if(mDetail.getPublishDate()>0){
            // A publish time at exactly midnight formats as "yyyy-MM-dd 00:00"; removing "00:00"
            // and trimming leaves only the date. Any other time is shown with hours and minutes.
            String time = TimeUtil.longToString(mDetail.getPublishDate(), "yyyy-MM-dd HH:mm").replace("00:00","").trim();
            body.append(String.format("<div class=\"author_news f12px\"><span>发布日期：%s</span>", time));
        }

        // The author line is added only when getAuthor is non-empty; parseData sets source, not
        // author.
        String newsSource = mDetail.getAuthor();
        if (!StringUtils.isEmpty(newsSource)) {
            body.append(String.format("<span>作者： %s</span>", newsSource));
        }

        body.append("</div>");
        // div-body
        body.append("<div class=\"art_news f14px art\">");
        body.append(mDetail.getContent());
        body.append("</div></div>");

        // end body
        body.append("</body>");

        return body.toString();
    }

    /**
     * 获取webViewBody-2内容
     *
     * @return
     */
    protected String getWebViewBody2(Article detail) {

        StringBuffer body = new StringBuffer();

        // head
        body.append("<head>\n" +
                "<meta charset=\"utf-8\">\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
                "<meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\" />\n" +
                "<meta name=\"format-detection\" content=\"telephone=no\" />\n" +
                "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">\n" +
                "<meta name=\"renderer\" content=\"webkit\">\n");
        body.append("<link rel=\"stylesheet\" href=\"file:///android_asset/css/newsArticle.css\">\n");
        body.append("</head>");

        // body
        body.append("<body>");
        body.append("<div class=\"sub_con2\">");
        body.append("<div class=\"article_news\">");
        // 标题
        body.append(String.format("<h2>%s</h2>", mDetail.getTitle()));
        body.append("<div class=\"author_news f12px\">");

        // The date line is written only when the publish time is positive, so the 0 that parseData
        // gives for a missing key shows no date.
        if(mDetail.getPublishDate()>0){
            String time = TimeUtil.longToString(mDetail.getPublishDate(), "yyyy-MM-dd HH:mm").replace("00:00","").trim();
            body.append(String.format("<span>发布日期：%s</span>", time));
        }

        String newsSource = mDetail.getAuthor();
        if (!StringUtils.isEmpty(newsSource)) {
            body.append(String.format("<span>作者： %s</span>", newsSource));
        }

        body.append("</div>");
        // div-body
        body.append("<div class=\"art_news f16px art\">");
        body.append(mDetail.getContent());

        // Unlike getWebViewBody, this page uses the f16px body class and ends with a link to the
        // article's source URL.
        body.append("<br><a href=\"" + mDetail.getSourceUrl() + "\">原文连接</a>");

        body.append("</div>");
        body.append("</div>");
        body.append("</div>");

        // end body
        body.append("</body>");

        return body.toString();
    }

    /**
     * 获取分享的标题
     */
    protected String getShareTitle() {
        // The share getters below all read mDetail, which showSharedDialog checks for null before
        // any of them run.
        return mDetail.getTitle();
    }

    /**
     * 获取分享的内容
     */
    protected String getShareContent() {
        // The share text is the tag-stripped content, passed to StringUtils.getSubString with
        // bounds 0 and 55.
        return StringUtils.getSubString(0, 55, getFilterHtmlBody(mDetail.getContent()));
    }


    /**
     * 获取分享的链接
     */
    protected String getShareUrl() {
        return mDetail.getSourceUrl();
    }


    //region Share
    private void showSharedDialog() {
        // The share getters read mDetail, so there is nothing to share until an article is loaded.
        if (mDetail == null) {
            return;
        }
        // Each platform choice runs its share action and then dismisses the dialog.
        ShareDialog2 dialog = new ShareDialog2(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(R.string.share_to);
        dialog.setOnPlatformClickListener(new ShareDialog2.OnSharePlatformClick() {
            @Override
            public void onPlatformClick(int id) {
                switch (id) {
                    case R.id.ly_share_weichat_circle:
                        shareToWeiChatCircle();
                        break;
                    case R.id.ly_share_weichat:
                        shareToWeiChat();
                        break;
                    case R.id.ly_share_sina_weibo:
                        shareToSinaWeibo();
                        break;
                    case R.id.ly_share_qq:
                        shareToQQ(SHARE_MEDIA.QQ);
                        break;
                    case R.id.ly_share_copy_link:
                        // Copies the article's source URL to the clipboard.
                        TDevice.copyTextToBoard(getShareUrl());
                        break;
                    case R.id.ly_share_more_option:
                        // Hands the source URL to the system share chooser.
                        TDevice.showSystemShareOption(NewsDetailActivity.this, getString(R.string.share_title), getShareUrl());
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * One Umeng social service shared by all share methods; each method sets its content on it
     * just before posting.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    // 设置QQ平台的授权url
    protected void shareToQQ(SHARE_MEDIA media) {
        // The QQ handler is created and registered on each share with the target URL and title.
        // The image and text are set on the shared controller, and postShare then opens the share
        // flow.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.setTargetUrl(getShareUrl());
        qqSsoHandler.setTitle(getShareTitle());
        qqSsoHandler.addToSocialSDK();

        mController.setShareImage(getShareImg());
        mController.setShareContent(getShareContent());
        mController.postShare(this, media, null);
    }

    private void shareToWeiChatCircle() {

        // setToCircle(true) sends to the WeChat timeline, not to a chat; the circle media carries
        // title, text, image and target URL.
        UMWXHandler wxCircleHandler = new UMWXHandler(this, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle(getShareTitle());
        circleMedia.setShareContent(getShareContent());
        circleMedia.setShareImage(getShareImgWithNoBorder());
        circleMedia.setTargetUrl(getShareUrl());
        mController.setShareMedia(circleMedia);
        mController.postShare(this, SHARE_MEDIA.WEIXIN_CIRCLE, null);
    }

    private void shareToWeiChat() {
        // Registers the WeChat chat handler and shares content built the same way as the circle
        // share.
        UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WX_APP_ID");
        wxHandler.addToSocialSDK();
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(getShareContent());
        weixinContent.setTitle(getShareTitle());
        weixinContent.setTargetUrl(getShareUrl());
        weixinContent.setShareImage(getShareImgWithNoBorder());
        mController.setShareMedia(weixinContent);
        mController.postShare(this, SHARE_MEDIA.WEIXIN, null);
    }

    private void shareToSinaWeibo() {
        // With an existing Sina Weibo authorization it shares at once; otherwise it runs OAuth
        // first and shares in onComplete. requestShare("微博") is posted only on that OAuth path.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());

        if (OauthHelper.isAuthenticated(this, SHARE_MEDIA.SINA) == true) {
            shareContent(SHARE_MEDIA.SINA);
        } else {
            mController.doOauthVerify(NewsDetailActivity.this, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
                @Override
                public void onComplete(Bundle value, SHARE_MEDIA platform) {
                    shareContent(SHARE_MEDIA.SINA);
                    requestShare("微博");
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                }

                @Override
                public void onError(SocializeException e, SHARE_MEDIA platform) {
                }

                @Override
                public void onStart(SHARE_MEDIA platform) {
                }
            });
        }
    }

    private void shareContent(SHARE_MEDIA media) {
        // The text is the share excerpt followed directly by the source URL, with no separator
        // between them.
        mController.setShareContent(getShareContent() + getShareUrl());
        mController.directShare(this, media, null);
    }

    /**
     * The bordered logo is used for QQ; the WeChat shares use the borderless one below.
     */
    protected UMImage getShareImg() {
        return new UMImage(this, R.drawable.logo_with_border);
    }

    protected UMImage getShareImgWithNoBorder() {
        return new UMImage(this, R.mipmap.logo_no_border);
    }

    //endregion



}
