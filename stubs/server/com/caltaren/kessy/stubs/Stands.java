// Starts the stand-ins for the app's three outside servers, which can't be had: the app server
// (AppServer), the traffic-violations service (ViolationsServer) and the terminal server
// (TerminalServer), all on 127.0.0.1, and points the app's Config at them. Also the small helpers
// they share (data files, times, HTTP replies).
package com.caltaren.kessy.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Stands {

	static final String HOST = "127.0.0.1";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	// 也接受不补零的时间，如 "2024-3-5 9:7:00"（LocationActivity 的时间选择器）
	private static final DateTimeFormatter LOOSE = DateTimeFormatter.ofPattern("uuuu-M-d H:m:s");
	private static boolean started;

	/** Starts the three stand-ins on free ports (once) and sets the kessy.* properties Config reads. */
	public static synchronized void start() {
		if (!started) {
			run(0, 0, 0);
		}
	}

	/** Runs the stand-ins on fixed ports (kessy.stubs.appPort/tcpPort/wzPort, default 8080/9988/8081). */
	public static void main(String[] args) throws Exception {
		synchronized (Stands.class) {
			run(Integer.getInteger("kessy.stubs.appPort", 8080), Integer.getInteger("kessy.stubs.tcpPort", 9988),
					Integer.getInteger("kessy.stubs.wzPort", 8081));
		}
		System.out.println("App server:        " + System.getProperty("kessy.requestURL"));
		System.out.println("Violations:        " + System.getProperty("kessy.cityURL") + " , "
				+ System.getProperty("kessy.peccancyURL"));
		System.out.println("Terminal server:   " + HOST + ":" + System.getProperty("kessy.tcpPort"));
		System.out.println("Pass to the app:");
		for (String name : new String[] { "kessy.requestURL", "kessy.tcpServer", "kessy.tcpPort", "kessy.cityURL",
				"kessy.peccancyURL" }) {
			System.out.println("  \"-D" + name + "=" + System.getProperty(name) + "\"");
		}
		Thread.currentThread().join();
	}

	/** The servers' threads are made by a daemon thread, so that they inherit daemon and never hold the JVM open. */
	private static void run(final int appPort, final int tcpPort, final int wzPort) {
		final Exception[] failure = new Exception[1];
		Thread starter = new Thread(new Runnable() {
			public void run() {
				try {
					int app = AppServer.start(appPort);
					int tcp = TerminalServer.start(tcpPort);
					int wz = ViolationsServer.start(wzPort);
					System.setProperty("kessy.requestURL", "http://" + HOST + ":" + app + AppServer.PATH);
					System.setProperty("kessy.tcpServer", HOST);
					System.setProperty("kessy.tcpPort", String.valueOf(tcp));
					System.setProperty("kessy.cityURL", "http://" + HOST + ":" + wz + "/wz/citys?format=2");
					System.setProperty("kessy.peccancyURL", "http://" + HOST + ":" + wz + "/wz/query?hpzl=2");
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		});
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		if (failure[0] != null) {
			throw new IllegalStateException("stand-in servers did not start", failure[0]);
		}
		started = true;
	}

	static File dataFile(String name) {
		return new File(System.getProperty("kessy.stubs.data", "stubs/data"), name);
	}

	static String read(String name) throws IOException {
		return new String(Files.readAllBytes(dataFile(name).toPath()), StandardCharsets.UTF_8);
	}

	static JSONArray readArray(String name) throws Exception {
		return new JSONArray(read(name));
	}

	/** Now, to the second (java.time, so that it is the real clock also inside Robolectric). */
	static LocalDateTime now() {
		return LocalDateTime.now().withNano(0);
	}

	static String format(LocalDateTime time) {
		return time.format(TIME);
	}

	/** null when empty or not a time. */
	static LocalDateTime parse(String text) {
		try {
			return LocalDateTime.parse(text.trim(), LOOSE);
		} catch (Exception e) {
			return null;
		}
	}

	static HttpServer http(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
		server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "stand-in-http");
				thread.setDaemon(true);
				return thread;
			}
		}));
		return server;
	}

	static String body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			bytes.write(b, 0, n);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static void replyJson(HttpExchange exchange, Object json) throws IOException {
		reply(exchange, 200, "application/json;charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}
}
