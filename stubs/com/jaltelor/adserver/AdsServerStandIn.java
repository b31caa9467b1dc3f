// Stand-in for the ads configuration server that util/AdManager talks to: a plain HTTP server on
// 127.0.0.1 serving the configuration given to its constructor (getAdsInfo) and recording the
// devices registered through insertDevice.
package com.jaltelor.adserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AdsServerStandIn {

	static final String ADS_INFO_PATH = "/SAppManager/getAdsInfo";
	static final String INSERT_DEVICE_PATH = "/smac2/insertDevice";

	private final int timeToReloadConfigHours;
	private final int randomToAds;
	private final boolean activeAds;
	private final Map<String, AtomicInteger> requestCounts = new ConcurrentHashMap<String, AtomicInteger>();
	private final Map<String, JsonObject> devices = new ConcurrentHashMap<String, JsonObject>();
	private HttpServer server;

	public AdsServerStandIn(int timeToReloadConfigHours, int randomToAds, boolean activeAds) {
		this.timeToReloadConfigHours = timeToReloadConfigHours;
		this.randomToAds = randomToAds;
		this.activeAds = activeAds;
	}

	/** Binds 127.0.0.1 on an ephemeral port, starts, and returns the base URL. */
	public synchronized String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** How many requests hit path (query excluded). */
	public int getRequestCount(String path) {
		AtomicInteger count = requestCounts.get(path);
		return count == null ? 0 : count.get();
	}

	/** The token stored for devicecode, or null when no such device registered. */
	public String getDeviceToken(String devicecode) {
		JsonObject device = devices.get(devicecode);
		return device == null ? null : stringOf(device, "devicetoken");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		requestCounts.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
		JsonObject answer;
		int code = 200;
		try {
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			if (ADS_INFO_PATH.equals(path)) {
				answer = adsInfo(query.get("packageName"));
			} else if (INSERT_DEVICE_PATH.equals(path)) {
				answer = insertDevice(query.get("data_request"));
			} else {
				code = 404;
				answer = status(false);
			}
		} catch (RuntimeException e) {
			answer = status(false); // a malformed query or data_request
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private JsonObject adsInfo(String packageName) {
		if (packageName == null || packageName.isEmpty()) {
			return status(false);
		}
		JsonObject application = new JsonObject();
		application.addProperty("timeToReloadConfig", timeToReloadConfigHours);
		application.addProperty("randomToAds", randomToAds);
		application.addProperty("activeAds", activeAds);
		JsonObject obj = new JsonObject();
		obj.add("application", application);
		JsonObject answer = status(true);
		answer.add("obj", obj);
		return answer;
	}

	/** Stores the device keyed by its devicecode; true when it carries a token. */
	private JsonObject insertDevice(String dataRequest) {
		JsonElement parsed = dataRequest == null ? null : JsonParser.parseString(dataRequest);
		if (parsed == null || !parsed.isJsonObject()) {
			return status(false);
		}
		JsonObject device = parsed.getAsJsonObject();
		String code = stringOf(device, "devicecode");
		if (code != null) {
			devices.put(code, device);
		}
		String token = stringOf(device, "devicetoken");
		return status(token != null && !token.isEmpty());
	}

	private static String stringOf(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value == null || !value.isJsonPrimitive() ? null : value.getAsString();
	}

	private static JsonObject status(boolean ok) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", ok);
		return answer;
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			if (!params.containsKey(name)) {
				params.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		return params;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
