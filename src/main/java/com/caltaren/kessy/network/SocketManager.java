/*
 * Keeps one long-lived TCP connection to a server and exchanges `$`-prefixed, `#`-terminated,
 * comma-separated text frames for one selected terminal. `loginServer` stores the credentials,
 * opens the socket and starts a `ReceiveThread`. That thread answers `ConnectSuccess` with a PING
 * frame and answers the server's PING with an encrypted LOGIN frame. On a `31` login reply it
 * starts the `HeartbeatTask` timer. The public request methods write GET/SET frames on the shared
 * `out` stream and return false only when no socket is connected. `analyzeData` turns each reply
 * into state updates and Android broadcasts, and `quit` tears down the socket and heartbeat so the
 * next `loginServer` reconnects.
 */
package com.caltaren.kessy.network;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.caltaren.kessy.constants.Config;
import com.caltaren.kessy.constants.Constant;
import com.caltaren.kessy.utils.AESUtil;
import com.caltaren.kessy.utils.CommonShare;
import com.caltaren.kessy.utils.L;
import com.caltaren.kessy.utils.StringsUtil;
import com.caltaren.kessy.utils.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class SocketManager {

	/**
	 * Guards only the creation of the singleton; the connection state below is guarded by the
	 * instance's own monitor through the synchronized `quit` and `loginServer`.
	 */
	private static Object lock = new Object();
	private static SocketManager socketManager;
	/**
	 * Static and assigned only inside `getInstance`'s locked block. The receive thread uses it to
	 * send every broadcast, and `sendInstruct` uses it to read preferences.
	 */
	private static Context context;
	/**
	 * Both streams belong to the socket opened by the last `loginServer`; `quit` does not clear
	 * them, so every writer checks `socket` first.
	 */
	private InputStream in;
	/**
	 * Written by callers of the request methods, by the heartbeat timer thread and by the receive
	 * thread, all on the same stream.
	 */
	private OutputStream out;
	/**
	 * A null value means disconnected: every sender skips its write and the receive loop stops.
	 */
	private Socket socket;
	/**
	 * The credentials are kept so the receive thread can answer the server's PING and so a `04`
	 * reply can log in again without the caller.
	 */
	private String userName = "";
	private String pwd = "";
	/**
	 * Replies whose fourth field differs from this value are ignored, except for the Bind results
	 * handled in the mismatch branch.
	 */
	private String terminalNo = "";
	/**
	 * A non-null value means a heartbeat is scheduled; this keeps a second login reply from
	 * starting a second timer.
	 */
	private Timer timer;

	private SocketManager() {
	}

	/**
	 * The outer null test skips locking after creation, so the context is stored only by the call
	 * or calls that saw no instance yet. Later calls with another Context leave the stored one
	 * unchanged.
	 */
	public static SocketManager getInstance(Context mcontext) {
		if (socketManager == null) {
			synchronized (lock) {
				if (socketManager == null) {
					socketManager = new SocketManager();
				}
				context = mcontext;
			}
		}
		return socketManager;
	}

	/**
	 * 退出连接：关闭socket（接收线程随之结束），停止心跳
	 * 
	 */
	public synchronized boolean quit() throws IOException {
		// Cancelling first stops the 30-second heartbeat before the socket it writes to is closed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Closing the socket makes the blocked read in `ReceiveThread` throw, which ends that
		// thread. Nulling the field lets the next `loginServer` open a new connection.
		if (socket != null) {
			socket.close();
			socket = null;
		}
		return true;
	}

	/**
	 * 连接服务器
	 * 
	 * @param userName
	 * @param pwd
	 * @param terminalNo
	 * @return
	 */
	public synchronized boolean loginServer(String userName, String pwd, String terminalNo)
			throws UnknownHostException, IOException {
		
		// These fields are set before connecting because the handshake frames built in
		// `analyzeData` read them from the receive thread.
		this.userName = userName;
		this.pwd = pwd;
		this.terminalNo = terminalNo;
		// When a socket already exists, only the stored credentials change and no new handshake is
		// started; the method still returns true.
		if (socket == null) {
			// The constructor connects synchronously, so this call blocks until the connection
			// succeeds or throws, and Android forbids that on the main thread.
			socket = new Socket(Config.TCPSERVERURL, Config.TCPSERVERPORT);
			in = socket.getInputStream();
			out = socket.getOutputStream();

			//使用一个线程来接收服务器端发送过来的数据。
			Thread thread = new Thread(new ReceiveThread());
			// The thread is started after `in` and `out` are set because `ReceiveThread` copies
			// the current socket and input stream when it is constructed.
			thread.start();
		}
		return true;
	}

	/**
	 * 初始化车子状态
	 * 
	 * @param terminalNo
	 * @return
	 */
	public boolean initMycarStatus(String terminalNo) throws IOException {
		// Asks for six status values in one burst, each as its own flushed frame; the replies
		// arrive asynchronously through `analyzeData` as GETOK messages.
		boolean result = false;
		String sendMsg = "";
		if ((socket != null) && (socket.isConnected())) {
			// The terminal number is stored here, so replies for this terminal pass the filter in
			// `analyzeData` from now on; the other GET methods do not change the filter.
			this.terminalNo = terminalNo;
			// Engine
			sendMsg = "$AGENT,00,101," + terminalNo + ",GET,Engine#";
			out.write(sendMsg.getBytes());
			out.flush();
			// Defense
			sendMsg = "$AGENT,00,102," + terminalNo + ",GET,Defense#";
			out.write(sendMsg.getBytes());
			out.flush();
			// Door
			sendMsg = "$AGENT,00,112," + terminalNo + ",GET,Door#";
			out.write(sendMsg.getBytes());
			out.flush();
			// Power
			sendMsg = "$AGENT,00,103," + terminalNo + ",GET,Power#";
			out.write(sendMsg.getBytes());
			out.flush();
			// Gps
			sendMsg = "$AGENT,00,104," + terminalNo + ",GET,Gps#";
			out.write(sendMsg.getBytes());
			out.flush();
			// Stratnum
			sendMsg = "$AGENT,00,105," + terminalNo + ",GET,StartCount#";
			out.write(sendMsg.getBytes());
			out.flush();
			result = true;
		}
		return result;
	}

	/**
	 * 向服务器请求车子经纬度坐标
	 * 
	 * @param terminalNo
	 * @return
	 */
	public boolean getGps(String terminalNo) throws IOException {
		// Sends the same Gps frame as `initMycarStatus`, and the reply takes the same GETOK Gps
		// path in `analyzeData`.
		boolean result = false;
		String sendMsg = "";
		if ((socket != null) && (socket.isConnected())) {
			// Gps
			sendMsg = "$AGENT,00,104," + terminalNo + ",GET,Gps#";
			out.write(sendMsg.getBytes());
			out.flush();
			result = true;
		}
		return result;
	}

	/**
	 * 获取安装选项(包含系统配置，调试模式，ACC检测)
	 * 
	 * @param terminalNo
	 * @return
	 * @throws IOException
	 */
	public boolean getInstallOptions(String terminalNo) throws IOException {
		// Sends three GET frames whose replies come back as the `Options`, `DeBug` and `CarMove`
		// GETOK branches, each broadcast on the install-setting action.
		boolean result = false;
		String sendMsg = "";
		if ((socket != null) && (socket.isConnected())) {
			// Options
			sendMsg = "$AGENT,00,113," + terminalNo + ",GET,Options#";
			out.write(sendMsg.getBytes());
			out.flush();
			// DeBug
			sendMsg = "$AGENT,00,114," + terminalNo + ",GET,DeBug#";
			out.write(sendMsg.getBytes());
			out.flush();
			// ACC检测 no = 120
			sendMsg = "$AGENT,00,120," + terminalNo + ",GET,CarMove#";
			out.write(sendMsg.getBytes());
			out.flush();
			result = true;
		}
		return result;
	}

	/**
	 * 获取安全设置(围栏模式和报警方式)
	 * 
	 * @param terminalNo
	 * @return
	 * @throws IOException
	 */
	public boolean getSafety(String terminalNo) throws IOException {
		// The reply is handled by the GETOK `Safety` branch, which needs exactly 8 fields, or by
		// the GETER branch when access is refused.
		boolean result = false;
		String sendMsg = "";
		if ((socket != null) && (socket.isConnected())) {
			// Safety
			sendMsg = "$AGENT,00,117," + terminalNo + ",GET,Safety#";
			out.write(sendMsg.getBytes());
			out.flush();
			result = true;
		}
		return result;
	}

	/**
	 * 设置安全设置（围栏模式和报警方式）
	 * 
	 * @param terminalNo
	 * @param locat
	 * @param alarm
	 * @return
	 * @throws IOException
	 */
	public boolean setSafety(String terminalNo, String locat, String alarm)
			throws IOException {
		// `locat` and `alarm` are inserted as they are. For example, terminal `T1`, locat `1` and
		// alarm `2` give `$AGENT,00,118,T1,SET,Safety,1,2#`.
		boolean result = false;
		String sendMsg = "";
		if ((socket != null) && (socket.isConnected())) {
			// Safety
			sendMsg = "$AGENT,00,118," + terminalNo + ",SET,Safety," + locat
					+ "," + alarm + "#";
			out.write(sendMsg.getBytes());
			out.flush();
			result = true;
		}
		return result;
	}

	/**
	 * 设置安装配置(包括系统配置，调试模式，不包括ACC检测)
	 * 
	 * @param terminalNo
	 * @param startParam
	 * @param lockModel
	 * @return
	 * @throws IOException
	 */
	public boolean setInstallOptions(String terminalNo, String startParam,
			String lockModel) throws IOException {
		boolean result = false;
		String sendMsg = "";
		// True is returned whenever a socket is connected, even when an empty argument meant no
		// frame was written.
		if ((socket != null) && (socket.isConnected())) {
			if (StringsUtil.isNotEmpty(terminalNo)
					&& StringsUtil.isNotEmpty(startParam)
					&& StringsUtil.isNotEmpty(lockModel)) {
				// For startParam `2` and lockModel `1` this builds `,0,2,1,1`, so the frame
				// becomes `$AGENT,00,115,T1,SET,Options,0,2,1,1#`; the fixed first and last values
				// are always sent.
				String params = ",0," + startParam + "," + lockModel + ",1";
				// Options
				sendMsg = "$AGENT,00,115," + terminalNo + ",SET,Options"
						+ params + "#";
				out.write(sendMsg.getBytes());
				out.flush();
			}

			result = true;
		}
		return result;
	}

	/**
	 * 设置是否开启外出检测提醒
	 * 
	 * @param terminalNo
	 * @param moveParam
	 * @return
	 * @throws IOException
	 */
	public boolean setInstallMoveParam(String terminalNo, String moveParam)
			throws IOException {
		boolean result = false;
		String sendMsg = "";
		if ((socket != null) && (socket.isConnected())) {
			// As in `setInstallOptions`, an empty terminal or parameter skips the write but the
			// method still returns true when connected.
			if (StringsUtil.isNotEmpty(terminalNo)
					&& StringsUtil.isNotEmpty(moveParam)) {
				// Move Params
				sendMsg = "$AGENT,00,121," + terminalNo + ",SET,CarMove,"
						+ moveParam + "#";
				out.write(sendMsg.getBytes());
				out.flush();
			}
			result = true;
		}
		return result;
	}

	/**
	 * 请求车子电压和启动次数
	 * 
	 * @param terminalNo
	 * @return
	 */
	public boolean getVoltageAndStartCount(String terminalNo) throws IOException {
		// These are the Power and StartCount frames from `initMycarStatus`; their replies are
		// stored per terminal through `CommonShare` and broadcast on the report action.
		boolean result = false;
		String sendMsg = "";
		if ((socket != null) && (socket.isConnected())) {
			// Power
			sendMsg = "$AGENT,00,103," + terminalNo + ",GET,Power#";
			out.write(sendMsg.getBytes());
			out.flush();
			// Stratnum
			sendMsg = "$AGENT,00,105," + terminalNo + ",GET,StartCount#";
			out.write(sendMsg.getBytes());
			out.flush();
			result = true;
		}
		return result;
	}

	/**
	 * 绑定终端号和手机号
	 * 
	 * @param terminalNo
	 * @param telephone
	 * @return
	 * @throws IOException
	 */
	public boolean bindTerminal(String terminalNo, String telephone)
			throws IOException {
		boolean result = false;
		String sendMsg = "";
		// The telephone number goes through `StringsUtil.string2Unicode` before being placed in
		// the frame. The reply is matched by the Bind branches, including the ones for a terminal
		// number other than the current one.
		if ((socket != null) && (socket.isConnected())) {
			// Bind
			sendMsg = "$AGENT,00,106," + terminalNo + ",SET,Bind,"
					+ StringsUtil.string2Unicode(telephone) + "#";
			out.write(sendMsg.getBytes());
			out.flush();
			result = true;
		}
		return result;
	}

	/**
	 * 发送设备布撤防和启动引擎的指令
	 * 
	 * @param type
	 *            1:设防;2:撤防;3：启动引擎
	 * @param userId
	 * @return
	 * @throws IOException
	 */
	public boolean sendInstruct(String type, String userId) throws IOException {
		boolean result = false;
		String sendMsg = "";
		// This method takes no terminal parameter and uses the `terminalNo` stored by
		// `loginServer` or `initMycarStatus`.
		if ((socket != null) && (socket.isConnected())) {
			if (type.equals(Constant.InstructLock)) {
				sendMsg = "$AGENT,00,107," + terminalNo + ",SET,Defense,1#";
			} else if (type.equals(Constant.InstructUnlock)) {
				sendMsg = "$AGENT,00,108," + terminalNo + ",SET,Defense,2#";
			} else if (type.equals(Constant.InstructStart)) {// 启动引擎
				// The engine run time is read per user through `Utility.getStringFromMainSP`, with
				// the key `SP_MAIN_ENGINE_TIME` + `_` + userId and `FIVE_MINS` as the default.
				String heatingTime = Utility.getStringFromMainSP(context,
						Constant.SP_MAIN_ENGINE_TIME + "_" + userId, Constant.FIVE_MINS);
				sendMsg = "$AGENT,00,109," + terminalNo + ",SET,Engine,"
						+ heatingTime + "#";
			}
			// The write happens whatever `type` matched, and true is returned whenever the socket
			// is connected.
			out.write(sendMsg.getBytes());
			out.flush();
			result = true;
		}
		return result;
	}


	/**
	 * 请求用户余额
	 * 
	 * @param terminalNo
	 * @return
	 * @throws IOException
	 */
	public boolean getBalance(String terminalNo) throws IOException {
		boolean result = false;
		String sendMsg = "";
		// A GETOK Balance reply is broadcast without any value taken from the frame.
		if ((socket != null) && (socket.isConnected())) {
			sendMsg = "$AGENT,00,119," + terminalNo + ",GET,Balance#";
			out.write(sendMsg.getBytes());
			out.flush();
			result = true;
		}
		return result;
	}

	/**
	 * 发送心跳包，以保持TCP一直处于长连接的状态
	 */
	class HeartbeatTask extends TimerTask {
		/**
		 * Runs on the Timer's own thread, first 1 s after login and then every 30 s until `quit`
		 * cancels the timer.
		 */
		@Override
		public void run() {
			// The socket check skips a tick while disconnected. A failed write is only printed, so
			// the timer keeps firing until `quit` cancels it.
			if ((socket != null) && (socket.isConnected())) {
				try {
					String sendMsg = "$ACK,00,111#";
					out.write(sendMsg.getBytes());
					out.flush();

				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 子线程，用来接收服务器发来的数据信息
	class ReceiveThread implements Runnable {
		// 只读启动时的连接，重连后由新线程读新连接
		private final Socket mSocket = socket;
		/**
		 * Field initializers run when `loginServer` evaluates `new ReceiveThread()`, after `in` is
		 * set, so each thread reads only the stream of the socket that was current then.
		 */
		private final InputStream mIn = in;

		@Override
		public void run() {
			// The loop tests the outer `socket` field, not `mSocket`, so it also stops when `quit`
			// nulls the field from another thread.
			while ((null != socket) && socket.isConnected()) {
				try {
					// Each read is parsed on its own. Bytes that do not fit in 1024, or a frame
					// split across two reads, are not carried over to the next read.
					byte[] b = new byte[1024];
					// Blocks until data arrives, the peer closes the connection, or the socket is
					// closed by `quit`, which makes this throw.
					int length = mIn.read(b);
					if (length != -1) {
						// The bytes are decoded with the platform default charset, the same one
						// `getBytes` uses when sending.
						String receiveMsg = new String(b, 0, length);
						L.i("接收到服务器端返回数据:", receiveMsg);
						if (StringsUtil.isNotEmpty(receiveMsg)) {
							String sendMsg = "";
							// Only an exact `ConnectSuccess` payload starts the handshake. The
							// PING frame sent here makes the server answer with the key used to
							// encrypt the password.
							if (receiveMsg.equals("ConnectSuccess")) {// 连接成功消息
								sendMsg = "$PING,30,116#";
								out.write(sendMsg.getBytes());
								out.flush();
							} else {
								// If the first `#` is the last byte, the read holds a single
								// frame. For example, `$AGENT,10,117,T1,GETOK,Safety,1,2#` becomes
								// `AGENT,10,117,T1,GETOK,Safety,1,2`, giving 8 fields.
								if (receiveMsg.indexOf("#") == length - 1) {
									// 数据格式：$XXXX,##,#XXX,#XXX,#XXX...#
									String data = receiveMsg.substring(1,
											receiveMsg.length() - 1);
									String[] data_arry = data.split(",");
									analyzeData(data_arry);
								} else {
									// 数据格式：$XXXX,##,#XXX#$XXX,#XXX#...
									String[] receiveData_array = receiveMsg
											.split("#");
									if ((receiveData_array != null)
											&& (receiveData_array.length != 0)) {
										// Several frames were read together. `$A,1#$B,2#` splits
										// into `$A,1` and `$B,2`, and `split` drops the trailing
										// empty string, so each piece loses only its leading `$`
										// before parsing.
										for (int i = 0; i < receiveData_array.length; i++) {
											String data = receiveData_array[i]
													.substring(
															1,
															receiveData_array[i]
																	.length());
											String[] data_arry = data
													.split(",");
											analyzeData(data_arry);
										}
									}
								}
							}
						}
					} else {// 服务器关闭了连接
						// A read result of -1 means the server closed the connection; the code
						// after the loop then releases it.
						break;
					}
				} catch (IOException e) {
					// An I/O failure ends the thread, which covers the exception raised when
					// `quit` closes the socket during the read.
					e.printStackTrace();
					break;
				} catch (Exception e) {
					// Any other exception, such as an out-of-range index from a short frame, is
					// printed and the loop reads the next data.
					e.printStackTrace();
				}
			}
			// 连接已断：仍是当前连接就释放它，下次loginServer重新连接
			synchronized (SocketManager.this) {
				// The thread holds the manager's monitor, so this check cannot interleave with
				// `quit` or `loginServer`. After a `04` reconnect the old thread fails on its
				// closed stream, sees a newer socket here and leaves it open.
				try {
					if (mSocket == socket) {
						quit();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * `data[0]` is the frame type with `$` removed. For AGENT frames, `data[1]` is a result
		 * class, `data[2]` a serial, `data[3]` the terminal, and from `data[4]` on the status, key
		 * and values. The field counts are checked before indexing.
		 */
		public void analyzeData(String[] data) throws Exception {
			// 数据格式：$XXXX,#XX,##,#XXX,#XXX,#XXX...#
			if ((data != null) && (data.length != 0)) {
				// Only a 4-field PING is answered; its fourth field is the key handed to
				// `AESUtil.encrypt` together with the stored password.
				if (data[0].equals("PING") && data.length == 4) {
					// 第四个字段为密码加密用的密钥
					String key = data[3];
					String sPwd = AESUtil.encrypt(pwd, key);
					String sendMsg = "$LOGIN,30,110,Kessy1.0," + userName + ","
							+ sPwd + "#";
					out.write(sendMsg.getBytes());
					out.flush();
				} else if (data[0].equals("LOGIN") && data.length == 3) {
					// 数据格式：$LOGIN,#XX,#X#
					if (data[1].equals("31")) {
						// Only result `31` is treated as a successful login. Any other LOGIN
						// result sends no broadcast and starts no heartbeat.
						Intent intent = new Intent(
								Constant.BROADCAST_ACTION_HOME);
						Bundle bundle = new Bundle();
						bundle.putInt(Constant.BROADCAST_VALUE_RESULT, Constant.BROADCAST_RESULT_LOGINSUCCESS);
						intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE, bundle);
						context.sendBroadcast(intent);

						// The null check keeps one heartbeat timer across repeated login replies;
						// `quit` clears it so the next successful login starts a new one.
						if (timer == null) {
							timer = new Timer();
							timer.schedule(new HeartbeatTask(), 1000, 30 * 1000);
						}

					}
				} else if (data[0].equals("AGENT") && data.length > 3) {
					// Class `04` is handled before the terminal filter. It closes the connection
					// and logs in again with the stored credentials, from the receive thread
					// itself.
					if (data[1].equals("04")) {
						// 多次上传非法数据，#XX = 04，提示非法数据，但要重新连接
						quit();
						loginServer(userName, pwd, terminalNo);

					} else if (StringsUtil.isNotEmpty(data[3])) {// 判断数据中的终端号和当前选中的终端号是否一致
						// Replies for another terminal skip this block and only reach the Bind
						// handling in the mismatch branch below.
						if (data[3].equals(terminalNo)) {
							// For class `03`, the serial in `data[2]` decides which screen's
							// action receives the OUTLINE result. Serials that match none of these
							// send nothing.
							if (data[1].equals("03")) {
								if (data[2].equals(Constant.SN_SET_BIND)) {// 绑定终端号，#XXX =
															// 106
									Intent intent = new Intent(
											Constant.BROADCAST_ACTION_BIND);
									Bundle bundle = new Bundle();
									bundle.putInt(
											Constant.BROADCAST_VALUE_RESULT,
											Constant.BROADCAST_RESULT_OUTLINE);
									intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
											bundle);
									context.sendBroadcast(intent);
								} else if (data[2].equals(Constant.SN_GET_OPTIONSPARAM)) {// 安装设置，#XXX
																	// =
																	// 113
									Intent intent = new Intent(
											Constant.BROADCAST_ACTION_INSTALLSETTING);
									Bundle bundle = new Bundle();
									bundle.putInt(
											Constant.BROADCAST_VALUE_RESULT,
											Constant.BROADCAST_RESULT_OUTLINE);
									intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
											bundle);
									context.sendBroadcast(intent);
								} else if (data[2].equals(Constant.SN_GET_SAFETY)
										|| data[2].equals(Constant.SN_SET_SAFETY)) {// 安全设置，#XXX
																	// =
																	// 117/118
									Intent intent = new Intent(
											Constant.BROADCAST_ACTION_SAFETYSETTING);
									Bundle bundle = new Bundle();
									bundle.putInt(
											Constant.BROADCAST_VALUE_RESULT,
											Constant.BROADCAST_RESULT_OUTLINE);
									intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
											bundle);
									context.sendBroadcast(intent);
								} else if (data[2].equals(Constant.SN_SET_ENGINE)
										|| data[2].equals(Constant.SN_SET_UNLOCK)
										|| data[2].equals(Constant.SN_SET_LOCK)) {// 首页控制，#XXX
																	// =
																	// 107/108/109
									Intent intent = new Intent(
											Constant.BROADCAST_ACTION_HOME);
									Bundle bundle = new Bundle();
									bundle.putInt(
											Constant.BROADCAST_VALUE_RESULT,
											Constant.BROADCAST_RESULT_OUTLINE);
									intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
											bundle);
									context.sendBroadcast(intent);
								} else if (data[2].equals(Constant.SN_GET_BALANCE)) {// 余额,#XXX
																	// = 119
									Intent intent = new Intent(
											Constant.BROADCAST_ACTION_GENERALSETTING);
									Bundle bundle = new Bundle();
									bundle.putInt(
											Constant.BROADCAST_VALUE_RESULT,
											Constant.BROADCAST_RESULT_OUTLINE);
									intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
											bundle);
									context.sendBroadcast(intent);
								}
							} else if (data[1].equals("10") && data.length > 5) {// #XX
																					// =
																					// 10
								if (data[4].equals("GETOK")) {// 请求成功
									// The defense, engine and door values are stored in the
									// `TerminalManager` singleton before the home screen is told
									// to refresh.
									if (data[5].equals(Constant.KEY_DEFENSE)
											&& data.length == 7) {
										TerminalManager.getInstance()
												.setLockStatus(data[6]);
										Intent intent = new Intent(
												Constant.BROADCAST_ACTION_HOME);
										Bundle bundle = new Bundle();
										bundle.putInt(
												Constant.BROADCAST_VALUE_RESULT,
												Constant.BROADCAST_RESULT_GETSUCCESS);
										intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
												bundle);
										context.sendBroadcast(intent);
									} else if (data[5].equals(Constant.KEY_ENGINE)
											&& data.length == 7) {// 引擎状态
										TerminalManager.getInstance()
												.setEngineStatus(data[6]);
										Intent intent = new Intent(
												Constant.BROADCAST_ACTION_HOME);
										Bundle bundle = new Bundle();
										bundle.putInt(
												Constant.BROADCAST_VALUE_RESULT,
												Constant.BROADCAST_RESULT_GETSUCCESS);
										intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
												bundle);
										context.sendBroadcast(intent);
									} else if (data[5].equals(Constant.KEY_DOOR)
											&& data.length == 7) {// 车门状态， 1:紧锁，2：松锁
										// Only the exact string `000000` sets door status `1`; any
										// other value, including an empty one, sets `2`.
										if (data[6].equals("000000")) { // 紧锁
											TerminalManager.getInstance()
													.setDoorStatus("1");
										} else { // 松锁
											TerminalManager.getInstance()
													.setDoorStatus("2");
										}
										Intent intent = new Intent(
												Constant.BROADCAST_ACTION_HOME);
										Bundle bundle = new Bundle();
										bundle.putInt(
												Constant.BROADCAST_VALUE_RESULT,
												Constant.BROADCAST_RESULT_GETSUCCESS);
										intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
												bundle);
										context.sendBroadcast(intent);
									} else if (data[5].equals(Constant.KEY_POWER)
											&& data.length == 7) {// 电池电压数据
										// Voltage and start count are saved per terminal through
										// `CommonShare` and announced on the report action, not
										// the home action.
										CommonShare.setVoltage(context,
												data[6], terminalNo);
										Intent intent = new Intent(
												Constant.BROADCAST_ACTION_REPORT);
										Bundle bundle = new Bundle();
										bundle.putInt(
												Constant.BROADCAST_VALUE_RESULT,
												Constant.BROADCAST_RESULT_GETVOLTAGESUCCESS);
										intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
												bundle);
										context.sendBroadcast(intent);
									} else if (data[5].equals(Constant.KEY_STARTCOUNT)
											&& data.length == 7) {// 启动次数数据
										CommonShare.setStartNum(context,
												data[6], terminalNo);
										Intent intent = new Intent(
												Constant.BROADCAST_ACTION_REPORT);
										Bundle bundle = new Bundle();
										bundle.putInt(
												Constant.BROADCAST_VALUE_RESULT,
												Constant.BROADCAST_RESULT_GETSTARTNUMSUCCESS);
										intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
												bundle);
										context.sendBroadcast(intent);
									} else if (data[5].equals(Constant.KEY_GPS)
											&& data.length == 7) {// 车子经纬度坐标值
										if (StringsUtil.isNotEmpty(data[6])) {
											// The value must split into exactly three parts,
											// longitude;latitude;direction. A longitude or
											// latitude written exactly as `0.000000` discards the
											// whole update, so stored coordinates keep their old
											// values.
											String str[] = data[6].split(";");// 数据格式为：经度;纬度;方位角
											if ((str.length == 3)
													&& (!str[0]
															.equals("0.000000"))
													&& (!str[1]
															.equals("0.000000"))) {
												CommonShare.setLongitude(
														context, str[0],
														terminalNo);
												CommonShare.setLatitude(
														context, str[1],
														terminalNo);
												CommonShare.setDirection(
														context, str[2],
														terminalNo);
												Intent intent = new Intent(
														Constant.BROADCAST_ACTION_GPS);
												Bundle bundle = new Bundle();
												bundle.putInt(
														Constant.BROADCAST_VALUE_RESULT,
														Constant.BROADCAST_RESULT_GETSUCCESS);
												intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
														bundle);
												context.sendBroadcast(intent);
											}
										}
									} else if (data[5].equals("Options")
											&& data.length == 10) {// 安装设置
										// The Options reply must have 10 fields. Only `data[7]`
										// and `data[8]` are forwarded, as start parameter and lock
										// model, matching the two values `setInstallOptions`
										// places between its fixed ones.
										Intent intent = new Intent(
												Constant.BROADCAST_ACTION_INSTALLSETTING);
										Bundle bundle = new Bundle();
										bundle.putInt(
												Constant.BROADCAST_VALUE_RESULT,
												Constant.BROADCAST_RESULT_GETINSTALLPRARMSUCCESS);
										bundle.putString(
												Constant.BROADCAST_VALUE_INSTALLSETTING_STARTPARAM,
												data[7]);
										bundle.putString(
												Constant.BROADCAST_VALUE_INSTALLSETTING_LOCKMODEL,
												data[8]);
										intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
												bundle);
										context.sendBroadcast(intent);
									} else if (data[5].equals("DeBug")
											&& data.length == 11) {
										// The DeBug reply must have 11 fields, and `data[6]` to
										// `data[10]` are forwarded as five separate bundle strings
										// in that order.
										Intent intent = new Intent(
												Constant.BROADCAST_ACTION_INSTALLSETTING);
										Bundle bundle = new Bundle();
										bundle.putInt(
												Constant.BROADCAST_VALUE_RESULT,
												Constant.BROADCAST_RESULT_GETINDEBUGPRARMSUCCESS);
										bundle.putString(
												Constant.BROADCAST_VALUE_INSTALLSETTING_GSM,
												data[6]);
										bundle.putString(
												Constant.BROADCAST_VALUE_INSTALLSETTING_TELECONTROLLER1,
												data[7]);
										bundle.putString(
												Constant.BROADCAST_VALUE_INSTALLSETTING_TELECONTROLLER2,
												data[8]);
										bundle.putString(
												Constant.BROADCAST_VALUE_INSTALLSETTING_SPEED,
												data[9]);
										bundle.putString(
												Constant.BROADCAST_VALUE_INSTALLSETTING_RATESYMBOL,
												data[10]);
										intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
												bundle);
										context.sendBroadcast(intent);
									} else if (data[5].equals("Safety")
											&& data.length == 8) {// 安全设置
										// With 8 fields, `data[6]` and `data[7]` carry the
										// location mode and alarm mode, in the same order as the
										// `setSafety` arguments.
										Intent intent = new Intent(
												Constant.BROADCAST_ACTION_SAFETYSETTING);
										Bundle bundle = new Bundle();
										bundle.putInt(
												Constant.BROADCAST_VALUE_RESULT,
												Constant.BROADCAST_RESULT_GETSUCCESS);
										bundle.putString(
												Constant.BROADCAST_VALUE_SAFETY_LOCATION,
												data[6]);
										bundle.putString(
												Constant.BROADCAST_VALUE_SAFETY_ALARM,
												data[7]);
										intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
												bundle);
										context.sendBroadcast(intent);
									} else if (data[5].equals("Balance")) {
										// The Balance branch has no field-count check and forwards
										// only a success code.
										Intent intent = new Intent(
												Constant.BROADCAST_ACTION_GENERALSETTING);
										Bundle bundle = new Bundle();
										bundle.putInt(
												Constant.BROADCAST_VALUE_RESULT,
												Constant.BROADCAST_RESULT_GETSUCCESS);
										intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
												bundle);
										context.sendBroadcast(intent);
									} else if (data[5].equals("CarMove")
											&& data.length == 7) {// ACC检测
										// The CarMove value in `data[6]` is forwarded unchanged
										// for the screen that sends it back through
										// `setInstallMoveParam`.
										Intent intent = new Intent(
												Constant.BROADCAST_ACTION_INSTALLSETTING);
										Bundle bundle = new Bundle();
										bundle.putInt(
												Constant.BROADCAST_VALUE_RESULT,
												Constant.BROADCAST_RESULT_GETMOVEPRARMSUCCESS);
										bundle.putString(
												Constant.BROADCAST_VALUE_INSTALLSETTING_MOVEPARAM,
												data[6]);
										intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
												bundle);
										context.sendBroadcast(intent);
									}
								} else if (data[4].equals("GETER")
										&& data.length == 7) {// 请求失败
									// In GETER replies, codes `13` and `10` both map to
									// NOAUTHORITY. Other codes and other keys are dropped without
									// a broadcast.
									if (data[5].equals("Options")) {
										if (data[6].equals("13")
												|| data[6].equals("10")) {// 无权访问
											Intent intent = new Intent(
													Constant.BROADCAST_ACTION_INSTALLSETTING);
											Bundle bundle = new Bundle();
											bundle.putInt(
													Constant.BROADCAST_VALUE_RESULT,
													Constant.BROADCAST_RESULT_NOAUTHORITY);
											intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
													bundle);
											context.sendBroadcast(intent);
										}
									} else if (data[5].equals("Safety")) {
										if (data[6].equals("13")
												|| data[6].equals("10")) {// 无权访问
											Intent intent = new Intent(
													Constant.BROADCAST_ACTION_SAFETYSETTING);
											Bundle bundle = new Bundle();
											bundle.putInt(
													Constant.BROADCAST_VALUE_RESULT,
													Constant.BROADCAST_RESULT_NOAUTHORITY);
											intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
													bundle);
											context.sendBroadcast(intent);
										}
									} else if (data[5].equals("Balance")) {
										if (data[6].equals("13")
												|| data[6].equals("10")) {// 无权访问
											Intent intent = new Intent(
													Constant.BROADCAST_ACTION_GENERALSETTING);
											Bundle bundle = new Bundle();
											bundle.putInt(
													Constant.BROADCAST_VALUE_RESULT,
													Constant.BROADCAST_RESULT_NOAUTHORITY);
											intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
													bundle);
											context.sendBroadcast(intent);
										}
									}
								} else if (data[4].equals("SETOK")) {// 操作成功
									// SETOK has no field-count check, since only `data[2]` and
									// `data[5]` are read.
									if (data[5].equals("Bind")) {// 绑定指定手机号码
										Intent intent = new Intent(
												Constant.BROADCAST_ACTION_BIND);
										Bundle bundle = new Bundle();
										bundle.putInt(
												Constant.BROADCAST_VALUE_RESULT,
												Constant.BROADCAST_RESULT_SETSUCCESS);
										intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
												bundle);
										context.sendBroadcast(intent);
									} else if (data[5].equals(Constant.KEY_DEFENSE)) {// 布撤防成功
										Intent intent = new Intent(
												Constant.BROADCAST_ACTION_HOME);
										Bundle bundle = new Bundle();
										// The defense key covers both directions, so the request
										// serial in `data[2]` tells lock from unlock. With any
										// other serial the bundle goes out without a result code.
										if (data[2].equals(Constant.SN_SET_LOCK)) {
											bundle.putInt(
													Constant.BROADCAST_VALUE_RESULT,
													Constant.BROADCAST_RESULT_LOCKSUCCESS);
										} else if (data[2].equals(Constant.SN_SET_UNLOCK)) {
											bundle.putInt(
													Constant.BROADCAST_VALUE_RESULT,
													Constant.BROADCAST_RESULT_UNLOCKSUCCESS);
										}
										intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
												bundle);
										context.sendBroadcast(intent);
									} else if (data[5].equals(Constant.KEY_ENGINE)) {// 启动引擎
										Intent intent = new Intent(
												Constant.BROADCAST_ACTION_HOME);
										Bundle bundle = new Bundle();
										bundle.putInt(
												Constant.BROADCAST_VALUE_RESULT,
												Constant.BROADCAST_RESULT_ENGINESUCCESS);
										intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
												bundle);
										context.sendBroadcast(intent);
									} else if (data[5].equals("Options")) { // 安装设置
										Intent intent = new Intent(
												Constant.BROADCAST_ACTION_INSTALLSETTING);
										Bundle bundle = new Bundle();
										bundle.putInt(
												Constant.BROADCAST_VALUE_RESULT,
												Constant.BROADCAST_RESULT_SETSUCCESS);
										intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
												bundle);
										context.sendBroadcast(intent);
									} else if (data[5].equals("CarMove")) { // 外出检测
										Intent intent = new Intent(
												Constant.BROADCAST_ACTION_INSTALLSETTING);
										Bundle bundle = new Bundle();
										bundle.putInt(
												Constant.BROADCAST_VALUE_RESULT,
												Constant.BROADCAST_RESULT_SETMOVEPRARMSUCCESS);
										intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
												bundle);
										context.sendBroadcast(intent);
									} else if (data[5].equals("Safety")) { // 安全设置
										Intent intent = new Intent(
												Constant.BROADCAST_ACTION_SAFETYSETTING);
										Bundle bundle = new Bundle();
										bundle.putInt(
												Constant.BROADCAST_VALUE_RESULT,
												Constant.BROADCAST_RESULT_SETSUCCESS);
										intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
												bundle);
										context.sendBroadcast(intent);
									}
								} else if (data[4].equals("SETER")
										&& data.length == 7) {// 操作失败
									// SETER frames must have exactly 7 fields. For Bind, codes
									// `00` to `03` map to CLOSE, BUSY, WRONGPARAM and OUTPARAM,
									// and every other code maps to NOAUTHORITY.
									if (data[5].equals("Bind")) {// 绑定指定手机号码
										if (data[6].equals("00")) {
											Intent intent = new Intent(
													Constant.BROADCAST_ACTION_BIND);
											Bundle bundle = new Bundle();
											bundle.putInt(
													Constant.BROADCAST_VALUE_RESULT,
													Constant.BROADCAST_RESULT_CLOSE);
											intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
													bundle);
											context.sendBroadcast(intent);
										} else if (data[6].equals("01")) {// 参数设置无效
											Intent intent = new Intent(
													Constant.BROADCAST_ACTION_BIND);
											Bundle bundle = new Bundle();
											bundle.putInt(
													Constant.BROADCAST_VALUE_RESULT,
													Constant.BROADCAST_RESULT_BUSY);
											intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
													bundle);
											context.sendBroadcast(intent);
										} else if (data[6].equals("02")) {// 参数设置越限
											Intent intent = new Intent(
													Constant.BROADCAST_ACTION_BIND);
											Bundle bundle = new Bundle();
											bundle.putInt(
													Constant.BROADCAST_VALUE_RESULT,
													Constant.BROADCAST_RESULT_WRONGPARAM);
											intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
													bundle);
											context.sendBroadcast(intent);
										} else if (data[6].equals("03")) {// 参数设置超时
											Intent intent = new Intent(
													Constant.BROADCAST_ACTION_BIND);
											Bundle bundle = new Bundle();
											bundle.putInt(
													Constant.BROADCAST_VALUE_RESULT,
													Constant.BROADCAST_RESULT_OUTPARAM);
											intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
													bundle);
											context.sendBroadcast(intent);
										} else {
											Intent intent = new Intent(
													Constant.BROADCAST_ACTION_BIND);
											Bundle bundle = new Bundle();
											bundle.putInt(
													Constant.BROADCAST_VALUE_RESULT,
													Constant.BROADCAST_RESULT_NOAUTHORITY);
											intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
													bundle);
											context.sendBroadcast(intent);
										}
									} else if (data[5].equals(Constant.KEY_DEFENSE)) {// 布撤防
										// For defense and engine, only code `10` is reported;
										// other failure codes send nothing.
										if (data[6].equals("10")) {// 无权访问
											Intent intent = new Intent(
													Constant.BROADCAST_ACTION_HOME);
											Bundle bundle = new Bundle();
											bundle.putInt(
													Constant.BROADCAST_VALUE_RESULT,
													Constant.BROADCAST_RESULT_NOAUTHORITY);
											intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
													bundle);
											context.sendBroadcast(intent);
										}

									} else if (data[5].equals(Constant.KEY_ENGINE)) {// 启动引擎
										if (data[6].equals("10")) {// 无权访问
											Intent intent = new Intent(
													Constant.BROADCAST_ACTION_HOME);
											Bundle bundle = new Bundle();
											bundle.putInt(
													Constant.BROADCAST_VALUE_RESULT,
													Constant.BROADCAST_RESULT_NOAUTHORITY);
											intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
													bundle);
											context.sendBroadcast(intent);
										}
									} else if (data[5].equals("Options")) {
										// Options and Safety failures report NOAUTHORITY whatever
										// the code in `data[6]` is.
										Intent intent = new Intent(
												Constant.BROADCAST_ACTION_INSTALLSETTING);
										Bundle bundle = new Bundle();
										bundle.putInt(
												Constant.BROADCAST_VALUE_RESULT,
												Constant.BROADCAST_RESULT_NOAUTHORITY);
										intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
												bundle);
										context.sendBroadcast(intent);
									} else if (data[5].equals("Safety")) {
										Intent intent = new Intent(
												Constant.BROADCAST_ACTION_SAFETYSETTING);
										Bundle bundle = new Bundle();
										bundle.putInt(
												Constant.BROADCAST_VALUE_RESULT,
												Constant.BROADCAST_RESULT_NOAUTHORITY);
										intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
												bundle);
										context.sendBroadcast(intent);
									}

								}
							}
						} else {// 处理终端号不匹配情况
							// For a terminal other than the current one, only Bind outcomes are
							// broadcast. Class `03` here always goes to the bind action, whatever
							// the serial.
							if (data[1].equals("03")) {
								Intent intent = new Intent(
										Constant.BROADCAST_ACTION_BIND);
								Bundle bundle = new Bundle();
								bundle.putInt(Constant.BROADCAST_VALUE_RESULT,
										Constant.BROADCAST_RESULT_OUTLINE);
								intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
										bundle);
								context.sendBroadcast(intent);
							} else if (data.length > 5 && data[4].equals("SETOK")) {
								// The Bind success check needs more than 5 fields, so a 5-field
								// SETOK frame cannot read past the array.
								if (data[5].equals("Bind")) {
									Intent intent = new Intent(
											Constant.BROADCAST_ACTION_BIND);
									Bundle bundle = new Bundle();
									bundle.putInt(Constant.BROADCAST_VALUE_RESULT,
											Constant.BROADCAST_RESULT_SETSUCCESS);
									intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
											bundle);
									context.sendBroadcast(intent);
								}
							} else if (data.length == 7 && data[4].equals("SETER")) {
								// This is the same code-to-result mapping as the Bind failure
								// branch for the matching terminal.
								if (data[5].equals("Bind")) {
									if (data[6].equals("00")) {
										Intent intent = new Intent(
												Constant.BROADCAST_ACTION_BIND);
										Bundle bundle = new Bundle();
										bundle.putInt(
												Constant.BROADCAST_VALUE_RESULT,
												Constant.BROADCAST_RESULT_CLOSE);
										intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
												bundle);
										context.sendBroadcast(intent);
									} else if (data[6].equals("01")) {// 参数设置无效
										Intent intent = new Intent(
												Constant.BROADCAST_ACTION_BIND);
										Bundle bundle = new Bundle();
										bundle.putInt(
												Constant.BROADCAST_VALUE_RESULT,
												Constant.BROADCAST_RESULT_BUSY);
										intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
												bundle);
										context.sendBroadcast(intent);
									} else if (data[6].equals("02")) {// 参数设置越限
										Intent intent = new Intent(
												Constant.BROADCAST_ACTION_BIND);
										Bundle bundle = new Bundle();
										bundle.putInt(
												Constant.BROADCAST_VALUE_RESULT,
												Constant.BROADCAST_RESULT_WRONGPARAM);
										intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
												bundle);
										context.sendBroadcast(intent);
									} else if (data[6].equals("03")) {// 参数设置超时
										Intent intent = new Intent(
												Constant.BROADCAST_ACTION_BIND);
										Bundle bundle = new Bundle();
										bundle.putInt(
												Constant.BROADCAST_VALUE_RESULT,
												Constant.BROADCAST_RESULT_OUTPARAM);
										intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
												bundle);
										context.sendBroadcast(intent);
									} else {
										Intent intent = new Intent(
												Constant.BROADCAST_ACTION_BIND);
										Bundle bundle = new Bundle();
										bundle.putInt(
												Constant.BROADCAST_VALUE_RESULT,
												Constant.BROADCAST_RESULT_NOAUTHORITY);
										intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
												bundle);
										context.sendBroadcast(intent);
									}

								}
							}
						}
					}

				} else if (data[0].equals("SEND")) { // 服务器推送指令
					// 数据格式：$SEND,#XX,##,#terminalNo,#XXXX;#XXXX;#XXXX...#
					if (data.length == 5) {
						// A pushed frame must have exactly 5 fields, and the fourth must equal the
						// stored terminal. The fifth holds `key;value` and, for GPS,
						// `key;longitude;latitude;direction`.
						if (StringsUtil.isNotEmpty(data[3])) {
							if (data[3].equals(terminalNo)) { // 判断数据中的终端号和当前选中的终端号是否一致
								if (StringsUtil.isNotEmpty(data[4])) {
									// 数据格式：类型;VALUE
									String[] str = data[4].split(";");
									// At least two parts are required, so `str[1]` exists for
									// every branch. The GPS branch additionally requires four
									// parts.
									if ((str != null) && (str.length > 1)) {
										// Pushed defense and engine values go to `TerminalManager`
										// as they arrive, using the same broadcasts as the GETOK
										// replies.
										if (str[0].equals(Constant.KEY_DEFENSE)) {// 布防状态
																		// VALUE
																		// =
																		// 1:解防<B>;2:设防<B>
											TerminalManager.getInstance()
													.setLockStatus(str[1]);
											Intent intent = new Intent(
													Constant.BROADCAST_ACTION_HOME);
											Bundle bundle = new Bundle();
											bundle.putInt(
													Constant.BROADCAST_VALUE_RESULT,
													Constant.BROADCAST_RESULT_GETSUCCESS);
											intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
													bundle);
											context.sendBroadcast(intent);
										} else if (str[0].equals(Constant.KEY_ENGINE)) {// 引擎状态
																				// VALUE
																				// =
																				// %D<B>(0:录火失败;1:录火成功)
											TerminalManager.getInstance()
													.setEngineStatus(str[1]);
											Intent intent = new Intent(
													Constant.BROADCAST_ACTION_HOME);
											Bundle bundle = new Bundle();
											bundle.putInt(
													Constant.BROADCAST_VALUE_RESULT,
													Constant.BROADCAST_RESULT_GETSUCCESS);
											intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
													bundle);
											context.sendBroadcast(intent);
										} else if (str[0].equals(Constant.KEY_STARTCOUNT)) {// 启动次数
																					// VALUE
																					// =
																					// %D<B>
											CommonShare.setStartNum(context,
													str[1], terminalNo); // 启动次数
											Intent intent = new Intent(
													Constant.BROADCAST_ACTION_REPORT);
											Bundle bundle = new Bundle();
											bundle.putInt(
													Constant.BROADCAST_VALUE_RESULT,
													Constant.BROADCAST_RESULT_GETSTARTNUMSUCCESS);
											intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
													bundle);
											context.sendBroadcast(intent);
										} else if (str[0].equals(Constant.KEY_SPEED)) {// 速度数据不做处理
										} else if (str[0].equals(Constant.KEY_GPS)
												&& str.length == 4) {// 车子实时坐标
											// Unlike the GETOK Gps path, pushed coordinates are
											// stored without the `0.000000` check.
											CommonShare.setLongitude(context,
													str[1], terminalNo); // 经度
											CommonShare.setLatitude(context,
													str[2], terminalNo); // 纬度
											CommonShare.setDirection(context,
													str[3], terminalNo);
											Intent intent = new Intent(
													Constant.BROADCAST_ACTION_GPS);
											Bundle bundle = new Bundle();
											bundle.putInt(
													Constant.BROADCAST_VALUE_RESULT,
													Constant.BROADCAST_RESULT_GETSUCCESS);
											intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
													bundle);
											context.sendBroadcast(intent);
										} else if (str[0].equals(Constant.KEY_DOOR)) {// 车门状态，
																			// 1:紧锁，2：松锁
											if (str[1].equals("000000")) { // 紧锁
												// The same rule as the GETOK door reply: exactly
												// `000000` sets `1`, and any other value sets `2`.
												TerminalManager.getInstance()
														.setDoorStatus("1");
											} else { // 松锁
												TerminalManager.getInstance()
														.setDoorStatus("2");
											}
											Intent intent = new Intent(
													Constant.BROADCAST_ACTION_HOME);
											Bundle bundle = new Bundle();
											bundle.putInt(
													Constant.BROADCAST_VALUE_RESULT,
													Constant.BROADCAST_RESULT_GETSUCCESS);
											intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
													bundle);
											context.sendBroadcast(intent);
										} else if (str[0].equals(Constant.KEY_POWER)) {// 电压
																			// VALUE
																			// =
																			// %D<B>(0：读取失败，其他为导出的值)
											CommonShare.setVoltage(context,
													str[1], terminalNo); // 电压
											// Pushed voltage is stored per terminal as received
											// and announced with the same report result as a
											// requested one.
											Intent intent = new Intent(
													Constant.BROADCAST_ACTION_REPORT);
											Bundle bundle = new Bundle();
											bundle.putInt(
													Constant.BROADCAST_VALUE_RESULT,
													Constant.BROADCAST_RESULT_GETVOLTAGESUCCESS);
											intent.putExtra(Constant.BROADCAST_VALUE_BUNDLE,
													bundle);
											context.sendBroadcast(intent);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
