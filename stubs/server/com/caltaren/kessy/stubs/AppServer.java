// Stand-in for the app server behind Config.RequestURL (PROTOCOLS.md part 1), which can't be had:
// users and registration, SMS codes (the SMS gateway is a stand-in too: it prints the code), the
// terminals' recorded speeds, positions and operation logs (from TerminalServer), and the news with
// the pictures and pages it links to.
package com.caltaren.kessy.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class AppServer {

	public static final String PATH = "/AutoWeb/appserver!doNotNeedSessionAndSecurity_appHandel.sy";
	/** 验证码有效时间（分钟） */
	public static final int CODE_MINUTES = 5;
	private static final int[] NEWS_COLORS = { 0x1B81DE, 0x2EAA5C, 0xE8830C };

	public static class User {
		public final String userId;
		public final String name;
		public volatile String password;
		public volatile String telephone;

		User(String userId, String name, String password, String telephone) {
			this.userId = userId;
			this.name = name;
			this.password = password;
			this.telephone = telephone;
		}
	}

	private static class Code {
		final String code;
		LocalDateTime made;

		Code(String code, LocalDateTime made) {
			this.code = code;
			this.made = made;
		}
	}

	private static final Map<String, User> users = new LinkedHashMap<String, User>();
	private static final Map<String, Code> codes = new HashMap<String, Code>();
	private static final Random random = new Random();
	private static int nextUserId = 1;
	private static JSONArray news;
	private static HttpServer server;

	static synchronized int start(int port) throws Exception {
		if (server == null) {
			JSONArray seed = Stands.readArray("users.json");
			for (int i = 0; i < seed.length(); i++) {
				JSONObject u = seed.getJSONObject(i);
				addUser(u.getString("userId"), u.getString("name"), u.getString("password"), u.getString("telephone"));
			}
			news = Stands.readArray("news.json");
			server = Stands.http(port);
			server.createContext(PATH, new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					Object reply;
					try {
						reply = AppServer.handle(new JSONObject(Stands.body(exchange)));
					} catch (Exception e) {
						System.out.println("[AppServer] bad request: " + e);
						reply = "{\"status\":\"0\"}";
					}
					Stands.replyJson(exchange, reply);
				}
			});
			server.createContext("/news/", new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					newsFile(exchange);
				}
			});
			server.start();
		}
		return server.getAddress().getPort();
	}

	/** The user with this name, or null. */
	public static synchronized User user(String name) {
		return users.get(name);
	}

	/** The SMS code last made for this phone and not yet used, or null. */
	public static synchronized String lastCode(String telephone) {
		Code code = codes.get(telephone);
		return code == null ? null : code.code;
	}

	/** Makes the phone's code as if it had been made that many minutes earlier (to let it expire). */
	public static synchronized void ageCode(String telephone, int minutes) {
		Code code = codes.get(telephone);
		if (code != null) {
			code.made = code.made.minusMinutes(minutes);
		}
	}

	private static void addUser(String userId, String name, String password, String telephone) {
		users.put(name, new User(userId, name, password, telephone));
		nextUserId = Math.max(nextUserId, Integer.parseInt(userId) + 1);
	}

	private static String newCode(String telephone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(telephone, new Code(code, Stands.now()));
		System.out.println("[AppServer] SMS to " + telephone + ": verification code " + code + " (valid "
				+ CODE_MINUTES + " minutes)");
		return code;
	}

	/** "1" right, "2" wrong (or none sent), "3" expired: register's validateStatus. */
	private static String checkCode(String telephone, String code) {
		Code sent = codes.get(telephone);
		if (sent == null || !sent.code.equals(code)) {
			return "2";
		}
		if (sent.made.plusMinutes(CODE_MINUTES).isBefore(Stands.now())) {
			return "3";
		}
		codes.remove(telephone);
		return "1";
	}

	static synchronized JSONObject handle(JSONObject request) throws Exception {
		String method = request.optString("method");
		JSONObject p = request.optJSONObject("parameters");
		if (p == null) {
			p = new JSONObject();
		}
		JSONObject reply = new JSONObject();
		String status = "4";
		if (method.equals("userLogin")) {
			User u = users.get(p.optString("name"));
			if (u != null && u.password.equals(p.optString("password"))) {
				reply.put("userId", u.userId);
				reply.put("telephone", u.telephone);
				status = "3";
			}
		} else if (method.equals("sendCode")) {
			if (p.optString("telephone").length() > 0) {
				newCode(p.optString("telephone"));
				status = "3";
			}
		} else if (method.equals("register")) {
			String name = p.optString("name");
			String password = p.optString("password");
			String telephone = p.optString("telephone");
			if (users.containsKey(name)) {
				status = "5";
			} else if (name.length() > 0 && password.length() > 0 && telephone.length() > 0) {
				String validate = checkCode(telephone, p.optString("code"));
				if (validate.equals("1")) {
					addUser(String.valueOf(nextUserId), name, password, telephone);
				}
				reply.put("validateStatus", validate);
				status = "3";
			}
		} else if (method.equals("valNameAndTele")) {
			User u = users.get(p.optString("name"));
			if (u != null && u.telephone.equals(p.optString("telephone"))) {
				newCode(u.telephone);
				reply.put("userId", u.userId);
				status = "3";
			}
		} else if (method.equals("valCode")) {
			if (checkCode(p.optString("telephone"), p.optString("code")).equals("1")) {
				status = "3";
			}
		} else if (method.equals("updatePwd")) {
			for (User u : users.values()) {
				if (u.userId.equals(p.optString("userId")) && p.optString("password").length() > 0) {
					u.password = p.optString("password");
					status = "3";
				}
			}
		} else if (method.equals("validateTerm")) {
			if (TerminalServer.terminal(p.optString("terminalNo")) != null) {
				status = "3";
			}
		} else if (method.equals("getSpeed") || method.equals("getGpsList")) {
			User u = users.get(p.optString("userId"));
			TerminalServer.Terminal t = TerminalServer.terminal(p.optString("terminalNo"));
			if (u != null && t != null && u.telephone.equals(t.phone)) {
				if (method.equals("getSpeed")) {
					speeds(t, p.optString("updateDatetime"), reply);
				} else {
					positions(t, Stands.parse(p.optString("startTime")), Stands.parse(p.optString("endTime")), reply);
				}
				status = "3";
			}
		} else if (method.equals("getNewsList")) {
			newsList(p.optString("lastUpdateTime"), reply);
			status = "3";
		} else {
			status = "0";
		}
		reply.put("status", status);
		System.out.println("[AppServer] " + method + " -> status " + status);
		return reply;
	}

	/** Speeds and operation logs newer than updateDatetime; the new updateDatetime is the newest of them. */
	private static void speeds(TerminalServer.Terminal t, String updateDatetime, JSONObject reply) throws Exception {
		LocalDateTime since = Stands.parse(updateDatetime);
		LocalDateTime newest = since;
		JSONArray dataArry = new JSONArray();
		JSONArray logArry = new JSONArray();
		synchronized (t) {
			for (TerminalServer.Record r : t.records) {
				if (since == null || r.time.isAfter(since)) {
					JSONObject item = new JSONObject();
					item.put("createTime", Stands.format(r.time));
					item.put("speed", r.speed == null ? "" : String.valueOf(r.speed));
					dataArry.put(item);
					newest = newest == null || r.time.isAfter(newest) ? r.time : newest;
				}
			}
			for (TerminalServer.Log l : t.logs) {
				if (since == null || l.time.isAfter(since)) {
					JSONObject item = new JSONObject();
					item.put("createTime", Stands.format(l.time));
					item.put("type", l.type);
					item.put("description", URLEncoder.encode(l.description, "UTF-8"));
					logArry.put(item);
					newest = newest == null || l.time.isAfter(newest) ? l.time : newest;
				}
			}
		}
		reply.put("updateDatetime", newest == null ? updateDatetime : Stands.format(newest));
		reply.put("dataArry", dataArry);
		reply.put("logArry", logArry);
	}

	/** Recorded positions inside [start, end]; a missing bound leaves that side open. */
	private static void positions(TerminalServer.Terminal t, LocalDateTime start, LocalDateTime end, JSONObject reply)
			throws Exception {
		JSONArray dataArry = new JSONArray();
		synchronized (t) {
			for (TerminalServer.Record r : t.records) {
				if ((start == null || !r.time.isBefore(start)) && (end == null || !r.time.isAfter(end))) {
					JSONObject item = new JSONObject();
					item.put("latitude", String.format(Locale.US, "%.6f", r.lat));
					item.put("longitude", String.format(Locale.US, "%.6f", r.lng));
					dataArry.put(item);
				}
			}
		}
		reply.put("dataArry", dataArry);
	}

	private static void newsList(String lastUpdateTime, JSONObject reply) throws Exception {
		LocalDateTime since = Stands.parse(lastUpdateTime);
		LocalDateTime newest = null;
		String base = "http://" + Stands.HOST + ":" + server.getAddress().getPort() + "/news/";
		JSONArray dataArry = new JSONArray();
		for (int i = 0; i < news.length(); i++) {
			JSONObject n = news.getJSONObject(i);
			LocalDateTime issued = Stands.parse(n.getString("issueTime"));
			newest = newest == null || issued.isAfter(newest) ? issued : newest;
			if (since == null || issued.isAfter(since)) {
				JSONObject item = new JSONObject();
				item.put("title", n.getString("title"));
				item.put("issueTime", n.getString("issueTime"));
				item.put("type", n.getInt("type"));
				item.put("iconPath", base + i + ".png");
				item.put("htmlPath", base + i + ".html");
				dataArry.put(item);
			}
		}
		reply.put("updateDatetime", newest == null ? lastUpdateTime : Stands.format(newest));
		reply.put("dataArry", dataArry);
	}

	/** /news/N.png: a small picture in the colour of the item's type; /news/N.html: the item's page. */
	private static void newsFile(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/news/".length());
		int dot = name.indexOf('.');
		JSONObject n = null;
		try {
			n = news.getJSONObject(Integer.parseInt(name.substring(0, dot)));
		} catch (Exception e) {
			// no such item
		}
		if (n == null) {
			Stands.reply(exchange, 404, "text/plain", new byte[0]);
		} else if (name.endsWith(".png")) {
			BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			int color = NEWS_COLORS[n.optInt("type") % NEWS_COLORS.length];
			for (int y = 0; y < 48; y++) {
				for (int x = 0; x < 48; x++) {
					image.setRGB(x, y, x < 3 || y < 3 || x > 44 || y > 44 ? 0xFFFFFF : color);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			Stands.reply(exchange, 200, "image/png", png.toByteArray());
		} else {
			String title = escape(n.optString("title"));
			String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
					+ title + "</h3><p>" + escape(n.optString("issueTime")) + "</p><p>" + escape(n.optString("content"))
					+ "</p></body></html>";
			Stands.reply(exchange, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
