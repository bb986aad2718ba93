package com.obtetro.app.api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.obtetro.app.AppContext;

/**
 * The one HTTP client of the app. Cookies a reply sets are kept in a persistent store (readable
 * from the client's HttpContext under "http.cookie-store") and sent back on later calls. When
 * Java's http.proxyHost/http.proxyPort are set, every request goes through that proxy.
 */
public class ApiHttpClient {

	private static AsyncHttpClient client;
	private static AppContext clientContext;
	private static String proxy;

	public static synchronized AsyncHttpClient getHttpClient() {
		AppContext appContext = AppContext.getInstance();
		if (client == null || clientContext != appContext) {
			client = new AsyncHttpClient();
			client.setCookieStore(new PersistentCookieStore(appContext));
			client.setUserAgent(ApiClientHelper.getUserAgent(appContext));
			clientContext = appContext;
			proxy = null;
		}
		String host = System.getProperty("http.proxyHost");
		String port = System.getProperty("http.proxyPort");
		if (host != null && host.length() > 0 && !(host + ":" + port).equals(proxy)) {
			client.setProxy(host, port == null || port.length() == 0 ? 80 : Integer.parseInt(port));
			proxy = host + ":" + port;
		}
		return client;
	}

	public static void postDirect(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		getHttpClient().post(url, params, handler);
	}

	/** The session cookie the app saved (property "cookie"), "name=value;" pairs. */
	public static String getCookie(AppContext appContext) {
		return appContext.getProperty("cookie");
	}

	/** Sends the given cookie string with every later request. */
	public static void setCookie(String cookie) {
		AsyncHttpClient httpClient = getHttpClient();
		httpClient.removeHeader("Cookie");
		if (cookie != null && cookie.length() > 0) {
			httpClient.addHeader("Cookie", cookie);
		}
	}

	/** Forgets the session: no stored cookie and no cookie header on later requests. */
	public static void cleanCookie() {
		AsyncHttpClient httpClient = getHttpClient();
		httpClient.removeHeader("Cookie");
		PersistentCookieStore store = (PersistentCookieStore) httpClient.getHttpContext()
				.getAttribute("http.cookie-store");
		if (store != null) {
			store.clear();
		}
	}
}
