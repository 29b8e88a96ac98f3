// Stand-in for the traffic-violations service behind Config.ReqCityURL and Config.ReqPeccancyURL
// (PROTOCOLS.md part 2), which can't be had: the cities it covers with the engine/frame number each
// needs (stubs/data/citys.json), and each plate's violations (stubs/data/violations.json).
package com.caltaren.kessy.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ViolationsServer {

	private static final AtomicInteger queries = new AtomicInteger();
	private static JSONArray citys;
	private static JSONObject violations;
	private static HttpServer server;

	static synchronized int start(int port) throws Exception {
		if (server == null) {
			citys = Stands.readArray("citys.json");
			violations = new JSONObject(Stands.read("violations.json"));
			server = Stands.http(port);
			server.createContext("/wz/citys", new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					Stands.replyJson(exchange, "{\"error_code\":0,\"reason\":\"success\",\"result\":" + citys + "}");
				}
			});
			server.createContext("/wz/query", new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					try {
						Stands.replyJson(exchange, query(Stands.query(exchange)));
					} catch (Exception e) {
						Stands.replyJson(exchange, "{\"error_code\":9,\"reason\":\"server error\"}");
					}
				}
			});
			server.start();
		}
		return server.getAddress().getPort();
	}

	/** How many violation queries have been made so far. */
	public static int queryCount() {
		return queries.get();
	}

	private static JSONObject query(Map<String, String> q) throws Exception {
		queries.incrementAndGet();
		String plate = value(q, "hphm").toUpperCase();
		JSONObject city = city(value(q, "city"));
		JSONObject reply = new JSONObject();
		if (city == null) {
			reply.put("error_code", 1).put("reason", "城市代码错误");
		} else if (plate.length() == 0 || !complete(city, "engine", "engineno", value(q, "engineno"))
				|| !complete(city, "classa", "classno", value(q, "classno"))) {
			reply.put("error_code", 2).put("reason", "车牌号、发动机号或车架号不完整");
		} else {
			JSONArray lists = violations.optJSONArray(plate);
			JSONObject result = new JSONObject();
			result.put("city", city.getString("city_code"));
			result.put("hphm", plate);
			result.put("lists", lists == null ? new JSONArray() : lists);
			reply.put("error_code", 0).put("reason", "查询成功").put("result", result);
		}
		System.out.println("[ViolationsServer] query " + plate + " -> error_code " + reply.getInt("error_code"));
		return reply;
	}

	/** A city that needs the number (flag 1) needs the given count of its last characters, or all of it (0). */
	private static boolean complete(JSONObject city, String flag, String count, String number) throws Exception {
		return city.getInt(flag) == 0 || number.length() >= Math.max(1, city.getInt(count));
	}

	private static JSONObject city(String code) throws Exception {
		for (int i = 0; i < citys.length(); i++) {
			JSONArray list = citys.getJSONObject(i).getJSONArray("citys");
			for (int j = 0; j < list.length(); j++) {
				if (list.getJSONObject(j).getString("city_code").equals(code)) {
					return list.getJSONObject(j);
				}
			}
		}
		return null;
	}

	private static String value(Map<String, String> q, String name) {
		String value = q.get(name);
		return value == null ? "" : value.trim();
	}
}
