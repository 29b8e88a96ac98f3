// Stand-in for the terminal server at Config.TCPSERVERURL:TCPSERVERPORT (PROTOCOLS.md part 3), which
// can't be had, together with the cars' terminals behind it: logs users in (AppServer's users), keeps
// each terminal's state, applies SETs (pushing the new lock and engine state with $SEND), answers
// GETs, records operation logs, and drives each car along its track so that its position and speed
// records move on.
package com.caltaren.kessy.stubs;

import com.caltaren.kessy.utils.AESUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TerminalServer {

	/** A recorded position and speed (null: a fix that came without a speed reading). */
	public static class Record {
		public final LocalDateTime time;
		public final double lng, lat;
		public final Integer speed;

		Record(LocalDateTime time, double lng, double lat, Integer speed) {
			this.time = time;
			this.lng = lng;
			this.lat = lat;
			this.speed = speed;
		}
	}

	/** An operation log entry; type 1 start, 2 lock, 3 unlock, 5 warning, others generic. */
	public static class Log {
		public final LocalDateTime time;
		public final int type;
		public final String description;

		Log(LocalDateTime time, int type, String description) {
			this.time = time;
			this.type = type;
			this.description = description;
		}
	}

	/** One car's terminal. Read and change it while holding its lock. */
	public static class Terminal {
		public final String terminalNo;
		public String plate, phone;
		public boolean online;
		/** engine "1" running; defense "1" locked, "2" unlocked; door "000000" all shut */
		public String engine, defense, door, power;
		public int startCount;
		public double lng, lat;
		public int dir;
		public String startParam, lockModel, gsm, remote1, remote2, speed, rate, move, locat, alarm, balance;
		final double[][] track;
		final List<Record> records = new ArrayList<Record>();
		final List<Log> logs = new ArrayList<Log>();
		private int step, way = 1;
		private LocalDateTime engineOff;

		Terminal(JSONObject j, LocalDateTime now) throws Exception {
			terminalNo = j.getString("terminalNo");
			plate = j.getString("plate");
			phone = j.getString("phone");
			online = j.getBoolean("online");
			engine = j.getString("engine");
			defense = j.getString("defense");
			door = j.getString("door");
			power = j.getString("power");
			startCount = j.getInt("startCount");
			JSONObject o = j.getJSONObject("options"), d = j.getJSONObject("debug"), s = j.getJSONObject("safety");
			startParam = o.getString("start");
			lockModel = o.getString("lockModel");
			gsm = d.getString("gsm");
			remote1 = d.getString("remote1");
			remote2 = d.getString("remote2");
			speed = d.getString("speed");
			rate = d.getString("rate");
			move = j.getString("move");
			locat = s.getString("locat");
			alarm = s.getString("alarm");
			balance = j.getString("balance");
			JSONArray points = j.getJSONArray("track");
			track = new double[points.length()][];
			for (int i = 0; i < track.length; i++) {
				JSONArray p = points.getJSONArray(i);
				track[i] = new double[] { p.getDouble(0), p.getDouble(1), p.optDouble(2) };
			}
			// 轨迹作为已记录的历史，每分钟一个点，最后一个点在服务器启动时
			for (int i = 0; i < track.length; i++) {
				place(i, now.minusMinutes(track.length - 1 - i));
			}
			JSONArray seed = j.getJSONArray("logs");
			for (int i = 0; i < seed.length(); i++) {
				JSONObject l = seed.getJSONObject(i);
				logs.add(new Log(now.minusMinutes(l.getInt("minutesAgo")), l.getInt("type"), l.getString("description")));
			}
		}

		private void place(int i, LocalDateTime time) {
			double[] p = track[i];
			if (!records.isEmpty() && (p[0] != lng || p[1] != lat)) {
				double east = (p[0] - lng) * Math.cos(Math.toRadians(p[1]));
				dir = ((int) Math.round(Math.toDegrees(Math.atan2(east, p[1] - lat))) + 360) % 360;
			}
			step = i;
			lng = p[0];
			lat = p[1];
			records.add(new Record(time, lng, lat, Double.isNaN(p[2]) ? null : (int) p[2]));
		}

		/** Drives on to the next point of the track (back and forth) and lets a warmed-up engine stop. */
		synchronized void advance(LocalDateTime now) {
			if (step + way < 0 || step + way >= track.length) {
				way = -way;
			}
			place(Math.max(0, Math.min(track.length - 1, step + way)), now);
			warmedUp(now);
		}

		private void warmedUp(LocalDateTime now) {
			if (engineOff != null && !now.isBefore(engineOff)) {
				engine = "0";
				engineOff = null;
			}
		}

		public synchronized String gps() {
			return String.format(Locale.US, "%.6f;%.6f;%d", lng, lat, dir);
		}

		/** The GET value fields (comma-separated), or null for an unknown item. */
		synchronized String get(String item) {
			warmedUp(Stands.now());
			if (item.equals("Engine")) return engine;
			if (item.equals("Defense")) return defense;
			if (item.equals("Door")) return door;
			if (item.equals("Power")) return power;
			if (item.equals("StartCount")) return String.valueOf(startCount);
			if (item.equals("Gps")) return gps();
			if (item.equals("Options")) return "0," + startParam + "," + lockModel + ",1";
			if (item.equals("DeBug")) return gsm + "," + remote1 + "," + remote2 + "," + speed + "," + rate;
			if (item.equals("Safety")) return locat + "," + alarm;
			if (item.equals("Balance")) return balance;
			if (item.equals("CarMove")) return move;
			return null;
		}

		/** Applies a SET for a user with this phone; null when done, else the SETER code. */
		synchronized String set(String item, String[] v, String userPhone) {
			if (item.equals("Bind")) {
				if (v.length == 0 || v[0].length() == 0) return "03";
				String tel = unicode(v[0]);
				if (!tel.matches("\\+?[0-9]{5,20}")) return "02";
				if (phone.length() > 0 && !phone.equals(tel)) return "00";
				phone = tel;
				log(4, "绑定手机 " + tel);
				return null;
			}
			if (!userPhone.equals(phone)) return "10";
			if (v.length == 0) return "03";
			if (item.equals("Defense")) {
				if (!v[0].matches("[12]")) return "02";
				defense = v[0];
				log(v[0].equals("1") ? 2 : 3, v[0].equals("1") ? "远程锁车" : "远程开锁");
			} else if (item.equals("Engine")) {
				if (!v[0].matches("[1-9][0-9]?")) return "02";
				engine = "1";
				startCount++;
				engineOff = Stands.now().plusMinutes(Integer.parseInt(v[0]));
				log(1, "远程启动引擎，预热" + v[0] + "分钟");
			} else if (item.equals("Options")) {
				if (v.length < 4) return "03";
				if (!v[1].matches("[1-5]") || !v[2].matches("[1-4]")) return "02";
				startParam = v[1];
				lockModel = v[2];
				log(4, "修改安装设置：启动参数" + v[1] + "，车窗模式" + v[2]);
			} else if (item.equals("Safety")) {
				if (v.length < 2) return "03";
				if (!v[0].matches("[12]") || !v[1].matches("[12]")) return "02";
				locat = v[0];
				alarm = v[1];
				log(4, "修改安全设置");
			} else if (item.equals("CarMove")) {
				if (!v[0].matches("[1-5]")) return "02";
				move = v[0];
				log(4, "修改外出检测：" + v[0]);
			} else {
				return "02";
			}
			return null;
		}

		private void log(int type, String description) {
			logs.add(new Log(Stands.now(), type, description));
		}

		/** A copy of the operation log, oldest first. */
		public synchronized List<Log> logs() {
			return new ArrayList<Log>(logs);
		}

		/** A copy of the recorded positions and speeds, oldest first. */
		public synchronized List<Record> records() {
			return new ArrayList<Record>(records);
		}
	}

	private static final Map<String, Terminal> terminals = new LinkedHashMap<String, Terminal>();
	private static final Random random = new Random();
	private static volatile boolean silent;
	private static volatile int refused;
	private static ServerSocket server;

	static synchronized int start(int port) throws Exception {
		if (server == null) {
			LocalDateTime now = Stands.now();
			JSONArray seed = Stands.readArray("terminals.json");
			for (int i = 0; i < seed.length(); i++) {
				Terminal t = new Terminal(seed.getJSONObject(i), now);
				terminals.put(t.terminalNo, t);
			}
			server = new ServerSocket(port, 50, InetAddress.getByName(Stands.HOST));
			daemon(new Runnable() {
				public void run() {
					accept();
				}
			}, "stand-in-terminal-accept");
			long period = 1000L * Integer.getInteger("kessy.stubs.stepSeconds", 60);
			new Timer("stand-in-terminal-drive", true).schedule(new TimerTask() {
				public void run() {
					advance();
				}
			}, period, period);
		}
		return server.getLocalPort();
	}

	/** The terminal with this number, or null. */
	public static synchronized Terminal terminal(String terminalNo) {
		return terminals.get(terminalNo);
	}

	public static void setOnline(String terminalNo, boolean online) {
		Terminal t = terminal(terminalNo);
		synchronized (t) {
			t.online = online;
		}
	}

	/** How many logins the server has refused so far. */
	public static int refusedLogins() {
		return refused;
	}

	/** While silent the server reads but writes nothing (not even ConnectSuccess). */
	public static void setSilent(boolean quiet) {
		silent = quiet;
	}

	/** Every online car drives one step on (the timer does this once each kessy.stubs.stepSeconds, default 60). */
	public static void advance() {
		LocalDateTime now = Stands.now();
		List<Terminal> all;
		synchronized (TerminalServer.class) {
			all = new ArrayList<Terminal>(terminals.values());
		}
		for (Terminal t : all) {
			synchronized (t) {
				if (t.online) {
					t.advance(now);
				}
			}
		}
	}

	/** "\u0031\u0033..." (StringsUtil.string2Unicode) back to text; other text stays. */
	static String unicode(String text) {
		Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(out, String.valueOf((char) Integer.parseInt(m.group(1), 16)));
		}
		return m.appendTail(out).toString();
	}

	private static void daemon(Runnable r, String name) {
		Thread thread = new Thread(r, name);
		thread.setDaemon(true);
		thread.start();
	}

	private static void accept() {
		while (true) {
			try {
				final Socket socket = server.accept();
				daemon(new Runnable() {
					public void run() {
						new Link(socket).run();
					}
				}, "stand-in-terminal-link");
			} catch (IOException e) {
				System.out.println("[TerminalServer] accept failed: " + e);
				return;
			}
		}
	}

	/** One app connection. */
	private static class Link {
		private final Socket socket;
		private OutputStream out;
		private String key;
		private AppServer.User user;

		Link(Socket socket) {
			this.socket = socket;
		}

		void run() {
			try {
				socket.setTcpNoDelay(true);
				out = socket.getOutputStream();
				send("ConnectSuccess");
				InputStream in = socket.getInputStream();
				ByteArrayOutputStream message = new ByteArrayOutputStream();
				byte[] b = new byte[1024];
				for (int n; (n = in.read(b)) != -1;) {
					for (int i = 0; i < n; i++) {
						if (b[i] != '#') {
							message.write(b[i]);
							continue;
						}
						String text = new String(message.toByteArray(), StandardCharsets.UTF_8);
						message.reset();
						int start = text.indexOf('$');
						if (start >= 0) {
							handle(text.substring(start + 1).split(",", -1));
						}
					}
				}
			} catch (IOException e) {
				// the app went away
			} finally {
				try {
					socket.close();
				} catch (IOException e) {
					// closed already
				}
			}
		}

		private void send(String message) throws IOException {
			if (!silent) {
				out.write(message.getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		}

		private void handle(String[] f) throws IOException {
			if (f[0].equals("PING")) {
				StringBuilder k = new StringBuilder();
				for (int i = 0; i < 16; i++) {
					k.append("ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(56)));
				}
				key = k.toString();
				send("$PING,31,116," + key + "#");
			} else if (f[0].equals("LOGIN")) {
				AppServer.User u = f.length > 5 && key != null ? AppServer.user(f[4]) : null;
				String password = null;
				try {
					password = u == null ? null : AESUtil.decrypt(f[5], key);
				} catch (Exception e) {
					// not encrypted with this connection's key
				}
				user = u != null && u.password.equals(password) ? u : null;
				if (user == null) {
					refused++;
				}
				System.out.println("[TerminalServer] login " + (f.length > 4 ? f[4] : "") + (user != null ? " ok" : " refused"));
				send(user != null ? "$LOGIN,31,110#" : "$LOGIN,32,110#");
			} else if (f[0].equals("AGENT")) {
				String reply = agent(f);
				System.out.println("[TerminalServer] " + String.join(",", f) + " -> " + reply + (silent ? " (silent: not sent)" : ""));
				send(reply);
			}
			// $ACK (heartbeat) needs no answer
		}

		private String agent(String[] f) {
			String sn = f.length > 2 ? f[2] : "", no = f.length > 3 ? f[3] : "";
			if (user == null || f.length < 6) {
				return "$AGENT,04," + sn + "," + no + "#";
			}
			Terminal t = terminal(no);
			if (t == null) {
				return "$AGENT,03," + sn + "," + no + "#";
			}
			String head = "$AGENT,10," + sn + "," + no + ",";
			String item = f[5], userPhone = user.telephone;
			synchronized (t) {
				if (!t.online) {
					return "$AGENT,03," + sn + "," + no + "#";
				}
				if (f[4].equals("GET")) {
					if (!userPhone.equals(t.phone)) {
						return head + "GETER," + item + ",10#";
					}
					String value = t.get(item);
					return value == null ? head + "GETER," + item + ",02#" : head + "GETOK," + item + "," + value + "#";
				} else if (f[4].equals("SET")) {
					String code = t.set(item, Arrays.copyOfRange(f, 6, f.length), userPhone);
					if (code != null) {
						return head + "SETER," + item + "," + code + "#";
					}
					// 车上的终端执行后，服务器推送它的新状态（$SEND）
					String push = "$SEND,00,00," + no + ",";
					if (item.equals("Defense")) {
						return head + "SETOK,Defense#" + push + "Defense;" + t.defense + "#";
					}
					if (item.equals("Engine")) {
						return head + "SETOK,Engine#" + push + "Engine;" + t.engine + "#" + push + "StartCount;" + t.startCount + "#";
					}
					return head + "SETOK," + item + "#";
				}
			}
			return "$AGENT,04," + sn + "," + no + "#";
		}
	}
}
