// Stand-in server: an HTTP proxy that plays the app's backend, its image host and the outside services it calls (Baidu weather, Tuling robot, AMap place/around, update check).
package com.obtetro.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Requests arrive in proxy form ("GET http://host/path"); each is answered by its host and path.
 * Start: {@code StubServer.start(0)}, then point http.proxyHost/http.proxyPort at 127.0.0.1:port().
 */
public class StubServer {

	static final String BACKEND_HOST = "203.0.113.10";

	private final HttpServer server;
	private final ExecutorService executor;
	private final Backend backend;

	private StubServer(HttpServer server, ExecutorService executor, Backend backend) {
		this.server = server;
		this.executor = executor;
		this.backend = backend;
	}

	public static StubServer start(int port) throws Exception {
		System.setProperty("java.awt.headless", "true");
		Backend backend = new Backend(Backend.loadSeed());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		ExecutorService executor = Executors.newCachedThreadPool();
		final StubServer stub = new StubServer(server, executor, backend);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				stub.handle(exchange);
			}
		});
		server.setExecutor(executor);
		server.start();
		return stub;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The version the update check offers. */
	public void setUpdateVersion(int versionCode, String versionName) {
		synchronized (backend) {
			backend.updateVersionCode = versionCode;
			backend.updateVersionName = versionName;
		}
	}

	/** The assistant corrections received so far, each as "lineStart|lineDestination|text". */
	public List<String> corrections() {
		synchronized (backend) {
			List<String> all = new ArrayList<String>();
			for (Backend.Chatlog log : backend.chatlogs.values()) {
				all.addAll(log.corrections);
			}
			return all;
		}
	}

	/** The feedback received so far, each as "userID:content". */
	public List<String> feedbacks() {
		synchronized (backend) {
			return new ArrayList<String>(backend.feedbacks);
		}
	}

	public static void main(String[] args) throws Exception {
		StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("StubServer listening on 127.0.0.1:" + stub.port()
				+ " (use it as the HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + stub.port() + ")");
	}

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			reply = route(Request.read(exchange));
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		if (reply.setCookie != null) {
			exchange.getResponseHeaders().add("Set-Cookie", reply.setCookie);
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	private Reply route(Request r) throws Exception {
		if (r.host.equals(BACKEND_HOST) || r.host.equals("127.0.0.1") || r.host.equals("localhost")) {
			return backend.handle(r);
		} else if (r.host.equals("api.map.baidu.com")) {
			if (r.path.equals("/telematics/v3/weather")) {
				return weather(r);
			} else if (isImagePath(r.path)) {
				return placeholderImage(r.path);
			}
		} else if (r.host.equals("www.tuling123.com") && r.path.equals("/openapi/api")) {
			return tuling(r);
		} else if (r.host.equals("restapi.amap.com") && r.path.equals("/v3/place/around")) {
			return backend.placeAround(r);
		}
		return Reply.notFound();
	}

	// ---- requests and replies ----

	static class Part {
		String filename, contentType;
		byte[] data;
	}

	static class Request {
		String method, host, path, session;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final Map<String, List<Part>> files = new LinkedHashMap<String, List<Part>>();

		static Request read(HttpExchange exchange) throws IOException {
			Request r = new Request();
			URI uri = exchange.getRequestURI();
			r.method = exchange.getRequestMethod();
			r.host = uri.getHost();
			if (r.host == null) {
				String host = exchange.getRequestHeaders().getFirst("Host");
				r.host = host == null ? "" : host.replaceAll(":\\d+$", "");
			}
			r.path = uri.getPath() == null ? "/" : uri.getPath();
			r.parseForm(uri.getRawQuery());
			byte[] body = Backend.readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
				r.parseMultipart(body, type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
			} else if (body.length > 0) {
				r.parseForm(new String(body, StandardCharsets.UTF_8));
			}
			List<String> cookies = exchange.getRequestHeaders().get("Cookie");
			for (String header : cookies == null ? new ArrayList<String>() : cookies) {
				for (String cookie : header.split(";")) {
					String[] kv = cookie.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals(Backend.SESSION_COOKIE) && !kv[1].isEmpty()) {
						r.session = kv[1];
					}
				}
			}
			return r;
		}

		private void parseForm(String form) throws IOException {
			if (form == null || form.isEmpty()) {
				return;
			}
			for (String pair : form.split("&")) {
				String[] kv = pair.split("=", 2);
				if (!kv[0].isEmpty()) {
					params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
			}
		}

		private void parseMultipart(byte[] body, String boundary) {
			byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delimiter, 0);
			while (pos >= 0) {
				int start = pos + delimiter.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
					break;
				}
				start += 2;
				int next = indexOf(body, delimiter, start);
				int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (next < 0 || headerEnd < 0 || headerEnd > next) {
					break;
				}
				String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
				byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
				String name = headerValue(headers, "name");
				String filename = headerValue(headers, "filename");
				if (name != null && filename != null) {
					Part part = new Part();
					part.filename = filename;
					part.data = content;
					part.contentType = headers.replaceAll("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1");
					if (!files.containsKey(name)) {
						files.put(name, new ArrayList<Part>());
					}
					files.get(name).add(part);
				} else if (name != null) {
					params.put(name, new String(content, StandardCharsets.UTF_8));
				}
				pos = next;
			}
		}

		private static String headerValue(String headers, String key) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] data, byte[] pattern, int from) {
			outer:
			for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
				for (int k = 0; k < pattern.length; k++) {
					if (data[i + k] != pattern[k]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}

		String param(String name, String fallback) {
			String value = params.get(name);
			return value == null ? fallback : value;
		}

		int intParam(String name, int fallback) {
			return (int) longParam(name, fallback);
		}

		long longParam(String name, long fallback) {
			try {
				return Long.parseLong(param(name, "").trim());
			} catch (NumberFormatException e) {
				return fallback;
			}
		}

		List<Part> files(String name) {
			List<Part> list = files.get(name);
			return list == null ? new ArrayList<Part>() : list;
		}

		List<Part> filesStartingWith(String prefix) {
			List<Part> list = new ArrayList<Part>();
			for (Map.Entry<String, List<Part>> e : files.entrySet()) {
				if (e.getKey().startsWith(prefix)) {
					list.addAll(e.getValue());
				}
			}
			return list;
		}
	}

	static class Reply {
		final int code;
		final String type;
		final byte[] body;
		String setCookie;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}

		static Reply notFound() {
			return new Reply(404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	static Reply json(Object value) {
		return new Reply(200, "application/json; charset=UTF-8", value.toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---- images ----

	static boolean isImagePath(String path) {
		return path.matches("(?i).*\\.(png|jpe?g|gif)$");
	}

	static String extension(String filename) {
		int dot = filename == null ? -1 : filename.lastIndexOf('.');
		return dot < 0 ? ".jpg" : filename.substring(dot).toLowerCase(Locale.ROOT);
	}

	static String imageType(String path) {
		String ext = extension(path);
		return ext.equals(".png") ? "image/png" : ext.equals(".gif") ? "image/gif" : "image/jpeg";
	}

	/** A plain picture whose colour follows from the path: one shape on a solid ground. */
	static Reply placeholderImage(String path) throws IOException {
		// Unlike a real image host, nothing is looked up by path: every matching .png, .jpg or
		// .gif path gets a freshly drawn PNG, sized 120x120 when the path contains /users/ and
		// 320x200 otherwise, and typed image/png even when the name ends in .jpg.
		boolean avatar = path.contains("/users/");
		int width = avatar ? 120 : 320, height = avatar ? 120 : 200;
		float hue = (path.hashCode() & 0xffff) / 65536f;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor(hue, 0.35f, 0.9f));
		g.fillRect(0, 0, width, height);
		g.setColor(Color.getHSBColor(hue, 0.6f, 0.6f));
		int size = Math.min(width, height) / 2;
		g.fillOval((width - size) / 2, (height - size) / 2, size, size);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new Reply(200, "image/png", out.toByteArray());
	}

	// ---- Baidu weather ----

	private static final String[] WEATHERS = {"晴", "多云", "阴", "小雨", "阵雨", "雷阵雨", "晴转多云", "多云转阴"};
	private static final String[] WEATHER_PICTURES = {"qing", "duoyun", "yin", "xiaoyu", "zhenyu", "leizhenyu", "qing", "duoyun"};
	private static final String[] WINDS = {"微风", "北风3-4级", "南风微风", "东北风3-4级", "西风4-5级"};
	private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

	/** A forecast for today and the next three days, computed from the city name and the date. */
	static Reply weather(Request r) {
		String city = r.param("location", "").trim();
		Calendar day = Calendar.getInstance();
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime());
		if (city.isEmpty()) {
			return json(Backend.obj("error", -3, "status", "No result available", "date", today));
		}
		int cityOffset = Math.abs(city.hashCode() % 7) - 3;
		JSONArray data = new JSONArray();
		for (int i = 0; i < 4; i++) {
			// Unlike the real Baidu weather service, no observed data is used here: each day's
			// high, low, conditions and wind come from one hash of the city name joined with that
			// day's date, plus a month-based seasonal curve, so the same city and day give the
			// same forecast on every request.
			int seed = (city + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(day.getTime())).hashCode() & 0x7fffffff;
			// warmest in July, coldest in January
			double season = 16 - 14 * Math.cos(2 * Math.PI * day.get(Calendar.MONTH) / 12.0);
			int high = (int) Math.round(season) + cityOffset + seed % 5 + 3;
			int low = high - 6 - seed % 4;
			int kind = seed % WEATHERS.length;
			String date = WEEKDAYS[day.get(Calendar.DAY_OF_WEEK) - 1];
			if (i == 0) {
				date += new SimpleDateFormat(" MM月dd日", Locale.CHINA).format(day.getTime())
						+ " (实时：" + (low + (high - low) * day.get(Calendar.HOUR_OF_DAY) / 24) + "℃)";
			}
			data.put(Backend.obj("date", date,
					"dayPictureUrl", "http://api.map.baidu.com/images/weather/day/" + WEATHER_PICTURES[kind] + ".png",
					"nightPictureUrl", "http://api.map.baidu.com/images/weather/night/" + WEATHER_PICTURES[kind] + ".png",
					"weather", WEATHERS[kind], "wind", WINDS[seed % WINDS.length], "temperature", high + " ~ " + low + "℃"));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		int pm25 = 20 + ((city + today).hashCode() & 0x7fffffff) % 160;
		JSONObject result = Backend.obj("currentCity", city, "pm25", String.valueOf(pm25), "index", new JSONArray(),
				"weather_data", data);
		return json(Backend.obj("error", 0, "status", "success", "date", today, "results", new JSONArray().put(result)));
	}

	// ---- Tuling robot ----

	static Reply tuling(Request r) {
		String info = r.param("info", "").trim();
		if (info.isEmpty() || info.equals("null")) {
			return json(Backend.obj("code", 40002, "text", "请求内容为空"));
		}
		String text;
		// Unlike the Tuling robot, which answers free text, replies here come only from a few
		// fixed keyword checks tried in this order, so a greeting wins over any later match;
		// anything else is echoed back inside a fixed apology.
		if (info.matches(".*(你好|您好|hello|hi|嗨).*")) {
			text = "你好！我是云宝，有什么可以帮你的吗？";
		} else if (info.contains("名字") || info.contains("你是谁")) {
			text = "我是云宝，你的校园小助手。";
		} else if (info.contains("几点") || info.contains("时间")) {
			text = "现在是" + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new java.util.Date()) + "。";
		} else if (info.contains("几号") || info.contains("日期") || info.contains("星期")) {
			text = "今天是" + new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new java.util.Date())
					+ WEEKDAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1] + "。";
		} else if (info.contains("谢谢")) {
			text = "不客气，随时为你服务。";
		} else {
			text = "你说的是“" + info + "”吗？这个问题我还在学习，换个说法试试吧。";
		}
		return json(Backend.obj("code", 100000, "text", text));
	}
}
