/*
 * Runs the app's main screen: a TabActivity whose four tabs (home, report, location, news) are
 * switched by radio buttons, with a sliding side menu that opens the car, setting, help and about
 * screens. onCreate builds the tabs, wires the menu, registers the device with the JPush library
 * under the stored user name, and registers a connectivity receiver that onDestroy unregisters.
 * When the network returns, the receiver logs back into the server through SocketManager using the
 * credentials and terminal number stored in CommonShare. Every tab switch also writes
 * Constant.SLIDE, which is shared with other screens.
 */
package com.caltaren.kessy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.caltaren.kessy.R;
import com.caltaren.kessy.constants.Constant;
import com.caltaren.kessy.db.entity.MyCar;
import com.caltaren.kessy.db.service.MyCarService;
import com.caltaren.kessy.network.SocketManager;
import com.caltaren.kessy.utils.AdaperUtil;
import com.caltaren.kessy.utils.CommonShare;
import com.caltaren.kessy.utils.ExampleUtil;
import com.caltaren.kessy.utils.ExitApplication;
import com.caltaren.kessy.utils.ScreenShot;
import com.caltaren.kessy.utils.StringsUtil;
import com.caltaren.kessy.widget.SlidingMenu;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Set;

/**
 * <p>
 * Title: FrameActivity
 * </p>
 * <p>
 * Description: 框架
 * </p>
 *
 */
public class FrameActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	/** 上次按返回键的时间 */
	private long exitTime = 0;

	/** tab主体 */
	private TabHost mTabHost;
	/** menu滑出的主体框架 */
	private SlidingMenu mMenu;

	/** radiobutton切换的标题 */
	private TextView main_tv_title;

	/**
	 * Shows the user name read from CommonShare when the tabs are set up.
	 */
	private TextView menu_tv_name;

	/**
	 * Shows the plate number of the current car, filled from the local car table at start and
	 * replaced when the car screen returns a new one.
	 */
	private TextView menu_tv_number;

	private TextView menu_tv_help;
	private TextView menu_tv_aboutus;
	private TextView menu_tv_quit;

	/**
	 * Visible only while the report tab is selected.
	 */
	private Button btn_share;

	/** tabIndicator */
	private Intent mainIntent;
	private Intent reportIntent;
	private Intent locationIntent;
	private Intent noteIntent;
	/**
	 * Holds this activity so the anonymous receiver, where this is the receiver, can pass a
	 * Context to CommonShare and SocketManager.
	 */
	private Context mContext;
	/** 添加广播接收者监听网络的连接状态 */
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or the platform rejects
		// the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.frame);
		// Registered so ExitApplication.exit can finish this screen; onDestroy removes it again.
		ExitApplication.getInstance().addActivity(this);
		mMenu = (SlidingMenu) findViewById(R.id.id_menu);
		mContext = this;
		// initTab must run before initMenu, because it assigns menu_tv_quit, menu_tv_help and
		// menu_tv_aboutus, which initMenu then gives click listeners.
		initTab();
		initMenu();
		initJPlush();
		registerDateTransReceiver();
	}

	/**
	 * Opens the side menu if closed and closes it if open; the View argument is not used.
	 */
	public void toggleMenu(View v) {
		mMenu.toggle();
	}

	/**
	 * @title 初始化底部导航条控件
	 * @describe 控件注册事件监听
	 * @param
	 * @return void
	 */
	public void initTab() {
		// 新建跳转页面

		mainIntent = new Intent(this, HomeActivity.class);
		reportIntent = new Intent(this, ReportActivity.class);
		locationIntent = new Intent(this, LocationActivity.class);
		noteIntent = new Intent(this, NewsActivity.class);

		// 点击切换事件
		RadioButton radio_btn_start = (RadioButton) findViewById(R.id.radio_btn_start);
		// All four buttons report to onCheckedChanged, which maps each button id to a tab tag.
		radio_btn_start.setOnCheckedChangeListener(this);

		RadioButton radio_btn_report = (RadioButton) findViewById(R.id.radio_btn_report);
		radio_btn_report.setOnCheckedChangeListener(this);

		RadioButton radio_btn_location = (RadioButton) findViewById(R.id.radio_btn_location);
		radio_btn_location.setOnCheckedChangeListener(this);

		RadioButton radio_btn_news = (RadioButton) findViewById(R.id.radio_btn_news);
		radio_btn_news.setOnCheckedChangeListener(this);

		// 标题
		main_tv_title = (TextView) findViewById(R.id.main_tv_title);

		menu_tv_quit = (TextView) findViewById(R.id.menu_tv_quit);
		menu_tv_name = (TextView) findViewById(R.id.menu_tv_name);
		menu_tv_name.setText(CommonShare.getUserName(FrameActivity.this));

		menu_tv_aboutus = (TextView) findViewById(R.id.menu_tv_aboutus);
		menu_tv_help = (TextView) findViewById(R.id.menu_tv_help);
		menu_tv_number = (TextView) findViewById(R.id.menu_tv_number);
		btn_share = (Button) findViewById(R.id.btn_share);
		// 获取车牌信息
		String user_id = CommonShare.getUserId(this);
		// The terminal number is stored per user id; the plate is looked up by terminal, so with
		// no stored terminal, or no matching car row, the label keeps its layout text.
		String term = CommonShare.getTerminalNo(this, user_id);
		if (StringsUtil.isNotEmpty(term)) {
			MyCarService mcs = new MyCarService(this);
			MyCar mc = new MyCar();
			mc = mcs.findByTerm(term);
			if (mc != null) {
				menu_tv_number.setText(mc.getNumber());
			}

		}
		// Runs last because setupIntent reads the four Intents created at the top of this method.
		setupIntent();
	}

	/**
	 * @title 初始化菜单
	 * @describe 初始化菜单，主要注册监听事件
	 * @param
	 * @return void
	 */
	public void initMenu() {
		Button btnCar = (Button) findViewById(R.id.menu_btn_car);
		btnCar.setOnClickListener(this);
		Button btnLocationSetting = (Button) findViewById(R.id.menu_btn_location);
		btnLocationSetting.setOnClickListener(this);
		Button btnStartSettting = (Button) findViewById(R.id.menu_btn_startsetting);
		btnStartSettting.setOnClickListener(this);
		Button btnGerSetting = (Button) findViewById(R.id.menu_btn_gersetting);
		btnGerSetting.setOnClickListener(this);
		menu_tv_quit.setOnClickListener(this);
		menu_tv_help.setOnClickListener(this);
		menu_tv_aboutus.setOnClickListener(this);
	}

	/**
	 * @title 单选按钮
	 * @describe 手动刷屏控件，实现切屏效果，辅助TabHost控件
	 * @param
	 * @return void
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a button becoming checked acts; an unchecking event is ignored so a tab is switched
		// once per selection.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_btn_start:
				// SLIDE is -1 for the home and report tabs and 0 for location and news.
				Constant.SLIDE = -1;
				main_tv_title.setText(R.string.home_tv_title);
				btn_share.setVisibility(View.GONE);
				// Each tag here must match the tag given to buildTabSpec in setupIntent.
				mTabHost.setCurrentTabByTag("HOME_TAB");
				break;
			case R.id.radio_btn_location:
				Constant.SLIDE = 0;
				main_tv_title.setText(R.string.location_tv_title);
				btn_share.setVisibility(View.GONE);
				mTabHost.setCurrentTabByTag("LOCATION_TAB");
				break;
			case R.id.radio_btn_report:
				Constant.SLIDE = -1;
				// 设置分享
				main_tv_title.setText(R.string.report_tv_title);
				// The share button is shown only for the report tab; every other case hides it.
				btn_share.setVisibility(View.VISIBLE);
				mTabHost.setCurrentTabByTag("REPORT_TAB");
				break;

			case R.id.radio_btn_news:
				Constant.SLIDE = 0;
				main_tv_title.setText(R.string.news_tv_title);
				btn_share.setVisibility(View.GONE);
				mTabHost.setCurrentTabByTag("NEWS_TAB");
				break;

			default:
				break;
			}
		}
	}

	/**
	 * @title 初始化tab主体，设定相关属性
	 * @describe
	 * @param
	 * @return void
	 */
	private void setupIntent() {
		// The tabs are added in this order, so HOME_TAB, added first, is the one shown when the
		// screen opens.
		this.mTabHost = getTabHost();

		this.mTabHost.addTab(buildTabSpec("HOME_TAB", R.string.main_rbtn_start,
				R.drawable.tab_start_active, this.mainIntent));
		this.mTabHost.addTab(buildTabSpec("REPORT_TAB",
				R.string.main_rbtn_report, R.drawable.tab_report_active,
				this.reportIntent));
		this.mTabHost.addTab(buildTabSpec("LOCATION_TAB",
				R.string.main_rbtn_location, R.drawable.tab_location_active,
				this.locationIntent));
		// 消息
		this.mTabHost.addTab(buildTabSpec("NEWS_TAB",
				R.string.news_tv_title, R.drawable.tab_note_active,
				this.noteIntent));
	}

	/**
	 * Each tab's content is an Intent, so the TabHost runs that activity inside the tab; label and
	 * icon are read from resources.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return this.mTabHost.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	/**
	 * @title 拦截退出按钮
	 * @describe
	 * @param
	 * @return boolean
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second back press within 2000 ms exits: a press at 10000 ms after a stored 0 shows
			// the toast and stores 10000; a press at 11500 gives 1500, which is not over 2000, so
			// the app exits.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(FrameActivity.this,
						R.string.common_onkey_exit, Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// 退出
				ExitApplication exa = ExitApplication.getInstance();
				exa.exit(this);
			}
		}
		return false;
	}

	/**
	 * @title onclick
	 * @describe menu的点击事件
	 * @param
	 * @return void
	 */
	@Override
	public void onClick(View v) {
		// Menu buttons act only while the menu is open; a click with the menu closed is ignored.
		if (mMenu.isOpen()) {
			switch (v.getId()) {
			case R.id.menu_btn_car:
				Intent app = new Intent(this, MyCarActivity.class);
				// Only the car screen is started for a result; onActivityResult checks its result
				// code 1.
				startActivityForResult(app, 1);
				break;
			case R.id.menu_btn_location:
				Intent lsa = new Intent(this, LocationSettingActivity.class);
				startActivity(lsa);
				break;
			case R.id.menu_btn_startsetting:
				Intent ssa = new Intent(this, StartSettingActivity.class);
				startActivity(ssa);
				break;
			case R.id.menu_btn_gersetting:
				Intent gsa = new Intent(this, GeneralSettingActivity.class);
				startActivity(gsa);
				break;
			case R.id.menu_tv_help:
				Intent help = new Intent(this, HelpActivity.class);
				startActivity(help);
				break;
			case R.id.menu_tv_aboutus:
				Intent au = new Intent(this, AboutusActivity.class);
				startActivity(au);
				break;
			case R.id.menu_tv_quit:
                showConfirm(FrameActivity.this);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * @title 分享页面
	 * @describe
	 * @param
	 * @return void
	 */
	public void showShare(View v) {
		// The screenshot is taken first, before the share sheet covers this screen.
		ScreenShot.shoot(FrameActivity.this);
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(getString(R.string.app_name));
		oks.setImagePath("/sdcard/share.png");// 确保SDcard下面存在此张图片

		// 启动分享GUI
		oks.show(this);
	}
	
	//dialog
	public void showConfirm(final Activity mActivity) {
		// show() comes before the window calls: the dialog installs its own layout when first
		// shown, so the custom layout and size set afterwards replace it.
		final AlertDialog myDialog = new AlertDialog.Builder(mActivity).create();
		myDialog.show();
		myDialog.getWindow().setLayout(AdaperUtil.width(600), AdaperUtil.height(300));
		myDialog.getWindow().setContentView(R.layout.dialog_common_confirm);
		TextView title = (TextView) myDialog.getWindow()
				.findViewById(R.id.dialog_tv_title);
		title.setText(R.string.common_tip);
		TextView msg = (TextView) myDialog.getWindow().findViewById(
				R.id.dialog_tv_msg);
		msg.setText(R.string.common_msg_exittip);
		// 确定
		Button quit_btn = (Button) myDialog.getWindow().findViewById(
				R.id.alert_btn_cancel);
		quit_btn.setText(R.string.common_confirm);
		quit_btn.findViewById(R.id.alert_btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					// 退出当前
					@Override
					public void onClick(View v) {
						// The dialog is dismissed before exit so it is not left attached to a
						// finishing activity.
						myDialog.dismiss();
						ExitApplication exa = ExitApplication.getInstance();
						exa.exit(FrameActivity.this);
					}
				});
		// 取消
		Button cancel_btn = (Button) myDialog.getWindow().findViewById(
				R.id.alert_btn_sure);
		cancel_btn.setText(R.string.common_concel);
		cancel_btn.findViewById(R.id.alert_btn_sure).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
	}

	/**
	 * @title onActivityResult
	 * @describe 车辆界面返回后关闭菜单
	 * @param
	 * @return void
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		// Acts on result code 1 whatever the request code; the extras carry terminalNo and number,
		// and an empty number leaves the current plate label unchanged.
		if (1 == resultCode) {
			mMenu.closeMenu();
			// 获取车牌并初始化车辆状态
			Bundle bundle = result.getExtras();
			String terminalNo = bundle.getString("terminalNo");
			String number = bundle.getString("number");
			if (StringsUtil.isNotEmpty(number)) {
				menu_tv_number.setText(number);
			}
			if (StringsUtil.isNotEmpty(terminalNo)) {
				// 初始化设备信息

				try {
					// Status is initialised for the newly chosen terminal. On an IOException the menu
					// has already closed and the plate number been updated; the user is told that
					// the car's data could not be fetched.
					SocketManager.getInstance(this).initMycarStatus(terminalNo);
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this, R.string.common_msg_getdatafail, Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate.
		unregisterReceiver(receiver);
		ExitApplication.getInstance().finishActivity(this);
	}

	/**
	 * Returns true when the mobile or Wi-Fi network is connected or connecting, checking mobile
	 * first; for example mobile disconnected and Wi-Fi connected gives true. Otherwise it opens
	 * the network dialog and returns false, so each call while offline opens another dialog.
	 */
	public boolean CheckNetworkState() {
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A device without a mobile (or Wi-Fi) radio has no NetworkInfo for it: that network counts
		// as not connected.
		NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
		NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
			flag = true;
		} else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			flag = true;
		} else {
			flag = false;
			// 显示网络连接提示框
			showTips();
		}
		return flag;
	}

	// 显示提示消息
	private void showTips() {
		// The positive button opens the wireless settings screen; the negative button exits the
		// whole app.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.login_notice_Network);
		dialog.setMessage(R.string.login_notice_ReqNetwork);
		dialog.setPositiveButton(R.string.common_confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 跳转至网络设置界面
						startActivity(new Intent(
								android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					}
				});
		dialog.setNegativeButton(R.string.common_concel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						ExitApplication exa = ExitApplication.getInstance();
						exa.exit(FrameActivity.this);
					}
				});
		dialog.create();
		dialog.show();
	}

	/** 动态注册网络变化广播 */
	private void registerDateTransReceiver() {
		// Registered in onCreate and unregistered in onDestroy; the filter matches only the
		// connectivity change action.
		IntentFilter filter = new IntentFilter();
		filter.addAction(CONNECTIVITY_CHANGE_ACTION);
		filter.setPriority(1000);
		registerReceiver(receiver, filter);
	}
	/**
	 * On a connectivity change, if a network is up and the stored user name, password and terminal
	 * number are all non-empty, the socket session is restarted; if any is empty nothing is sent.
	 * Both exception types show the same timeout toast.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(),
					CONNECTIVITY_CHANGE_ACTION)) {
				if (CheckNetworkState()) {
					String userName = CommonShare.getUserName(mContext);
					String pwd = CommonShare.getPassword(mContext);
					// 从本地获取
					String userId = CommonShare.getUserId(mContext);
					String terminalNo = CommonShare.getTerminalNo(mContext,
							userId);
					try {
						if (StringsUtil.isNotEmpty(userName)) {
							if (StringsUtil.isNotEmpty(pwd)) {
								if (StringsUtil.isNotEmpty(terminalNo)) {
									// 重连
									SocketManager.getInstance(mContext).quit();
									SocketManager.getInstance(mContext)
											.loginServer(userName, pwd,
													terminalNo);
								}
							}
						}
					} catch (UnknownHostException e) {
						e.printStackTrace();
						Toast.makeText(mContext, R.string.common_msg_connouttime, Toast.LENGTH_SHORT).show();
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(mContext, R.string.common_msg_connouttime, Toast.LENGTH_SHORT).show();
					}

				}
			}
		}
	};

	//极光推送
	// 设置别名
		private static final int MSG_SET_ALIAS = 1001;
		/**
		 * Code 0 needs no action. Code 6002 re-posts MSG_SET_ALIAS with the same alias after 60000
		 * ms when a network is connected, or shows a toast when not; other codes only compose a
		 * message.
		 */
		private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				String logs;
				switch (code) {
				case 0:
					break;

				case 6002:
					logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
					if (ExampleUtil.isConnected(getApplicationContext())) {
						mHandler.sendMessageDelayed(
								mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
					} else {
						Toast.makeText(FrameActivity.this, logs, Toast.LENGTH_SHORT)
								.show();
					}
					break;

				default:
					logs = "Failed with errorCode = " + code;
					break;
				}

			}

		};

		@SuppressLint("HandlerLeak")
		private final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_SET_ALIAS:
					JPushInterface.setAliasAndTags(getApplicationContext(),
							(String) msg.obj, null, mAliasCallback);
					break;
				default:
				}
			}
		};

		/**
		 * Called from onCreate; the library is initialised before the alias is set.
		 */
		private void initJPlush() {
			JPushInterface.init(getApplicationContext());
			setAlias();
		}

		/**
		 * The alias is the stored user name; an empty or invalid alias shows a toast and nothing
		 * is sent. A valid one goes through the handler, the same path the timeout retry uses.
		 */
		private void setAlias() {
			String alias = CommonShare.getUserName(getApplicationContext());
			// 调用 Handler 来异步设置别名
			if (TextUtils.isEmpty(alias)) {
				Toast.makeText(this, R.string.error_alias_empty, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (!ExampleUtil.isValidTagAndAlias(alias)) {
				Toast.makeText(this, R.string.error_tag_gs_empty, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
		}
		
		 /**
		  * Registers builder id 1: the notification clears when tapped and plays the default
		  * sound.
		  */
		 private void setStyleBasic() {
		        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
		        builder.statusBarDrawable = R.drawable.ic_launcher;
		        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //设置为点击后自动消失
		        builder.notificationDefaults = Notification.DEFAULT_SOUND;  //设置为铃声
		        JPushInterface.setPushNotificationBuilder(1, builder);
		    }
		// 设置开发者定义的通知
		    private void setStyleCustom() {
		        CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(this, R.layout.customer_notitfication_layout, R.id.icon, R.id.title, R.id.text);
		        builder.statusBarDrawable = R.drawable.ic_launcher;
		        builder.layoutIconDrawable = R.drawable.ic_launcher;
		        builder.developerArg0 = "developerArg2";
		        JPushInterface.setPushNotificationBuilder(2, builder);
		    }

		
		public void setJpushReport(){
		}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause forward this activity's lifecycle to the push library.
		JPushInterface.onResume(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(getApplicationContext());
	}
}
