/*
 * Started, never bound, service that reads user name, password and terminal number from the start
 * intent. It runs the terminal server login on a new thread for each start.
 */
package com.caltaren.kessy.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.caltaren.kessy.network.SocketManager;

import java.io.IOException;

/**
 * 后台服务：用HomeActivity传来的用户名、密码和终端号登录终端服务器
 */
public class SocketService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent must carry extras; a start without any makes bundle null and the next line
		// throws NullPointerException.
		Bundle bundle = intent.getExtras();
		final String userName = bundle.getString("userName");
		final String password = bundle.getString("password");
		final String terminalNo = bundle.getString("terminalNo");
		// 网络操作放在子线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					SocketManager.getInstance(SocketService.this).loginServer(userName, password, terminalNo);
				} catch (IOException e) {
					// The failure is only printed; nothing is retried and nothing is reported
					// back.
					e.printStackTrace();
				}
			}
		}).start();
		// The service is not restarted after the system kills it.
		return START_NOT_STICKY;
	}
}
