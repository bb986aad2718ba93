/*
 * Wraps each backend call as an asynchronous form POST. A method fills a RequestParams, and the
 * private post helper adds the command name and sends it through ApiHttpClient's shared client, so
 * the stored Cookie header, user agent and proxy apply. Methods return at once, and the reply
 * reaches only the caller's handler. Some calls take the user id from the caller, and others read
 * the logged-in user from AppContext when the request is built.
 */
package com.obtetro.app.api.remote;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obtetro.app.AppContext;
import com.obtetro.app.api.ApiHttpClient;
import com.obtetro.app.config.AppConfig;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The backend calls: each one a POST with a "cmd" to the AppConfig URL of its kind.
 */
public class ObteTroApi {

	/**
	 * Each public method here ends in this helper, so any field added here goes out with every
	 * request.
	 */
	private static void post(String url, String cmd, RequestParams params, AsyncHttpResponseHandler handler) {
		// Set last, so a "cmd" entry already in params is replaced by the command argument.
		params.put("cmd", cmd);
		ApiHttpClient.postDirect(url, params, handler);
	}

	/**
	 * Read fresh on every call, so a request carries whoever is logged in at the moment it is
	 * built; it relies on AppContext having a login user.
	 */
	private static long loginUserId() {
		return AppContext.getInstance().getLoginUser().getId();
	}

	// ---- account (LOGINURL) ----

	public static void login(String userName, String password, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userName", userName);
		params.put("password", password);
		// Unlike register and logout, which take the device id as an argument, login always sends
		// AppContext's app id.
		params.put("deviceID", AppContext.getInstance().getAppId());
		post(AppConfig.LOGINURL, "login", params, handler);
	}

	public static void register(String deviceID, String userName, String nickName, String univName,
								String password, long univID, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("deviceID", deviceID);
		params.put("userName", userName);
		params.put("nickName", nickName);
		params.put("univName", univName);
		params.put("password", password);
		// univID is a long here, while the list calls below send it as a String.
		params.put("univID", univID);
		post(AppConfig.LOGINURL, "register", params, handler);
	}

	public static void logout(String deviceID, long userID, String checkCode, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("deviceID", deviceID);
		// Sends the caller's userID and checkCode, not the logged-in user.
		params.put("userID", userID);
		params.put("checkCode", checkCode);
		post(AppConfig.LOGINURL, "logout", params, handler);
	}

	public static void getUserInformation(long userID, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// The user is chosen by the caller, so this can fetch any user's profile, not only the
		// logged-in one.
		params.put("userID", userID);
		post(AppConfig.LOGINURL, "getUserInfo", params, handler);
	}

	public static void updatePortrait(long userID, File portrait, AsyncHttpResponseHandler handler)
			throws FileNotFoundException {
		RequestParams params = new RequestParams();
		params.put("userID", userID);
		// Giving RequestParams a File makes the loopj library send the request as multipart and
		// stream the file; it throws FileNotFoundException at this point if the file cannot be
		// opened.
		params.put("portrait", portrait);
		post(AppConfig.LOGINURL, "updatePortrait", params, handler);
	}

	// ---- news (ARTICLEURL) ----

	public static void getIndexNews(String cmd, long userID, int pageSize, String city, String univID,
									 String userType, long createTime, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// The caller chooses both the command and the user id, so one method serves several index
		// feeds; createTime is sent as given.
		params.put("userID", userID);
		params.put("pageSize", pageSize);
		params.put("city", city);
		params.put("univID", univID);
		params.put("userType", userType);
		params.put("createTime", createTime);
		post(AppConfig.ARTICLEURL, cmd, params, handler);
	}

	public static void getNewsList(String univID, int pageIndex, int pageSize, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// The user comes from the current login, not from the caller.
		params.put("userID", loginUserId());
		params.put("univID", univID);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		post(AppConfig.ARTICLEURL, "list", params, handler);
	}

	public static void getNewsFavoriteList(long userID, int pageIndex, int pageSize, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// The three favorite-list calls (news, moments, questions) send the same userID, pageIndex
		// and pageSize fields and differ only in URL.
		params.put("userID", userID);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		post(AppConfig.ARTICLEURL, "listFavorite", params, handler);
	}

	public static void addNewsFavorite(long userID, long articleID, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// Adding and removing a favorite send the same fields; only the command differs, "favor"
		// or "delFavorite".
		params.put("userID", userID);
		params.put("articleID", articleID);
		post(AppConfig.ARTICLEURL, "favor", params, handler);
	}

	public static void delNewsFavorite(long userID, long articleID, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userID", userID);
		params.put("articleID", articleID);
		post(AppConfig.ARTICLEURL, "delFavorite", params, handler);
	}

	// ---- moments (MOMENTSURL) ----

	/** catalog: 0 newest, -1 most liked, 1 the user's own; topicID 0 means every topic. */
	public static void getMomentList(int catalog, String univID, int topicID, int pageIndex, int pageSize,
									 AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("catalog", catalog);
		params.put("userID", loginUserId());
		params.put("univID", univID);
		// The topic argument goes out under the field name "themeID", so server and client names
		// differ here.
		params.put("themeID", topicID);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		post(AppConfig.MOMENTSURL, "list", params, handler);
	}

	public static void getMomentDetail(long momentsID, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// The logged-in user is sent with the detail request, so the reply can depend on who asks.
		params.put("momentsID", momentsID);
		params.put("userID", loginUserId());
		post(AppConfig.MOMENTSURL, "detail", params, handler);
	}

	public static void getMomentCommentList(long momentsID, int pageIndex, int pageSize, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// Comment pages are fetched without a user id.
		params.put("momentsID", momentsID);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		post(AppConfig.MOMENTSURL, "listComments", params, handler);
	}

	public static void pubMomentComment(long momentsID, String content, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("momentsID", momentsID);
		params.put("userID", loginUserId());
		// The comment is posted as the logged-in user.
		params.put("content", content);
		post(AppConfig.MOMENTSURL, "comment", params, handler);
	}

	public static void pubLikeMoment(long momentsID, long authorID, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("momentsID", momentsID);
		// Liking sends the moment's author as well as the logged-in user; pubUnLikeMoment below
		// sends the same fields under "unlike".
		params.put("authorID", authorID);
		params.put("userID", loginUserId());
		post(AppConfig.MOMENTSURL, "like", params, handler);
	}

	public static void pubUnLikeMoment(long momentsID, long authorID, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("momentsID", momentsID);
		params.put("authorID", authorID);
		params.put("userID", loginUserId());
		post(AppConfig.MOMENTSURL, "unlike", params, handler);
	}

	public static void addMomentFavorite(long userID, long momentsID, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// Moment favorites take userID from the caller, unlike the like and comment calls, which
		// use the login.
		params.put("userID", userID);
		params.put("momentsID", momentsID);
		post(AppConfig.MOMENTSURL, "favor", params, handler);
	}

	public static void delMomentFavorite(long userID, long momentsID, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// Mirror of addMomentFavorite with the "delFavorite" command.
		params.put("userID", userID);
		params.put("momentsID", momentsID);
		post(AppConfig.MOMENTSURL, "delFavorite", params, handler);
	}

	public static void getMomentFavoriteList(long userID, int pageIndex, int pageSize, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// Returns one page of the given user's favorite moments.
		params.put("userID", userID);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		post(AppConfig.MOMENTSURL, "listFavorite", params, handler);
	}

	/** The server deletes only when authorID is the logged-in user. */
	public static void deleteMoment(long authorID, long momentsID, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// The author and the logged-in user go out as separate fields, so the client does not
		// compare them itself.
		params.put("authorID", authorID);
		params.put("userID", loginUserId());
		params.put("momentsID", momentsID);
		post(AppConfig.MOMENTSURL, "delete", params, handler);
	}

	public static void reportMoment(long momentsID, String reason, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("momentsID", momentsID);
		// The reason text is sent as given, with the reporter taken from the login.
		params.put("userID", loginUserId());
		params.put("reason", reason);
		post(AppConfig.MOMENTSURL, "report", params, handler);
	}

	public static void getMomentTopicList(String cmd, String type, String univID, int pageIndex, int pageSize,
										  AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// The caller picks the command, so the same parameters feed different topic lists.
		params.put("type", type);
		params.put("univID", univID);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		post(AppConfig.MOMENTSURL, cmd, params, handler);
	}

	// ---- questions and answers (QUERYQUESTIONEURL) ----

	/** catalog: 0 newest, -1 most liked, 1 the user's own. */
	public static void getQuestionList(int catalog, String univID, int pageIndex, int pageSize,
									   AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// The catalog value is passed through as an int, with the login user so that catalog 1 can
		// select that user's own questions.
		params.put("catalog", catalog);
		params.put("userID", loginUserId());
		params.put("univID", univID);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		post(AppConfig.QUERYQUESTIONEURL, "list", params, handler);
	}

	public static void getQADetail(long questionID, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// Like getMomentDetail, the login user is sent with the question id.
		params.put("questionID", questionID);
		params.put("userID", loginUserId());
		post(AppConfig.QUERYQUESTIONEURL, "detail", params, handler);
	}

	public static void getQAAnswerList(long questionID, int pageIndex, int pageSize, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// Unlike the moment comment list, answer pages also carry the login user.
		params.put("questionID", questionID);
		params.put("userID", loginUserId());
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		post(AppConfig.QUERYQUESTIONEURL, "listAnswers", params, handler);
	}

	/** replyAnswerID 0 answers the question itself. */
	public static void pubQAAnswer(long questionID, long replyAnswerID, String content, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("questionID", questionID);
		// The answer being replied to goes out under the field name "replyID".
		params.put("replyID", replyAnswerID);
		params.put("userID", loginUserId());
		params.put("content", content);
		post(AppConfig.QUERYQUESTIONEURL, "answer", params, handler);
	}

	public static void pubQuestion(String univID, String title, String content, String tagJson,
								   AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userID", loginUserId());
		params.put("univID", univID);
		params.put("title", title);
		params.put("content", content);
		// Tags go out as one string field that the caller has already encoded as JSON.
		params.put("tags", tagJson);
		post(AppConfig.QUERYQUESTIONEURL, "create", params, handler);
	}

	public static void pubLikeQuestion(long questionID, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// Like and unlike differ only in the command; both act as the logged-in user.
		params.put("questionID", questionID);
		params.put("userID", loginUserId());
		post(AppConfig.QUERYQUESTIONEURL, "like", params, handler);
	}

	public static void pubUnLikeQuestion(long questionID, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("questionID", questionID);
		params.put("userID", loginUserId());
		post(AppConfig.QUERYQUESTIONEURL, "unlike", params, handler);
	}

	public static void addQAFavorite(long userID, long questionID, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// Question favorites take userID from the caller; delQAFavorite below sends the same
		// fields.
		params.put("userID", userID);
		params.put("questionID", questionID);
		post(AppConfig.QUERYQUESTIONEURL, "favor", params, handler);
	}

	public static void delQAFavorite(long userID, long questionID, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userID", userID);
		params.put("questionID", questionID);
		post(AppConfig.QUERYQUESTIONEURL, "delFavorite", params, handler);
	}

	public static void getQAFavoriteList(long userID, int pageIndex, int pageSize, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// One page of the given user's favorite questions.
		params.put("userID", userID);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		post(AppConfig.QUERYQUESTIONEURL, "listFavorite", params, handler);
	}

	public static void reportQuestion(long questionID, String reason, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// Reports a question as the logged-in user, with the reason text as given.
		params.put("questionID", questionID);
		params.put("userID", loginUserId());
		params.put("reason", reason);
		post(AppConfig.QUERYQUESTIONEURL, "report", params, handler);
	}

	/** Tags whose name starts with the typed text, at most limit of them. */
	public static void getAllQATagsList(int limit, String name, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// No user id is sent; the result depends only on limit and the typed prefix.
		params.put("limit", limit);
		params.put("name", name);
		post(AppConfig.QUERYQUESTIONEURL, "listTags", params, handler);
	}

	// ---- data calibration (CHECKDATABUILDINGURL) ----

	public static void getBuildingHistory(String univID, long userID, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// Fetches the history for one university and the caller's user id.
		params.put("univID", univID);
		params.put("userID", userID);
		post(AppConfig.CHECKDATABUILDINGURL, "history", params, handler);
	}
}
