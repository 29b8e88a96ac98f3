/*
 * Shows the signed-in user's cars and lets them pick one as the active vehicle, edit or delete it,
 * or bind its terminal. The list comes from MyCarService and is kept in step with the database by
 * hand after each add, edit, delete or default change. Binding runs on a worker thread that only
 * sends the request through SocketManager; the outcome arrives later as a BROADCAST_ACTION_BIND
 * broadcast handled by the receiver. The shared field myCar links the two, so bind must set it
 * before the broadcast comes. The chosen terminal and plate number go back to the caller through
 * setResult with code 1.
 */
package com.caltaren.kessy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltaren.kessy.R;
import com.caltaren.kessy.adapter.MyCarAdapter;
import com.caltaren.kessy.constants.Constant;
import com.caltaren.kessy.db.entity.MyCar;
import com.caltaren.kessy.db.service.MyCarService;
import com.caltaren.kessy.network.SocketManager;
import com.caltaren.kessy.utils.AdaperUtil;
import com.caltaren.kessy.utils.CommonShare;
import com.caltaren.kessy.utils.ExitApplication;
import com.caltaren.kessy.utils.StringsUtil;
import com.caltaren.kessy.widget.DialogCommonLoading;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择车辆界面
 */
public class MyCarActivity extends Activity implements View.OnClickListener,MyCarAdapter.onShowDialogListener,MyCarAdapter.onBindListener {
    private TextView mycar_tv_back;
    private TextView mycar_tv_add;
    private ListView myCarList;
    private MyCarAdapter myCarAdapter;
    /**
     * In-memory copy of the adapter's rows; it must be changed and followed by
     * notifyDataSetChanged for the ListView to show database edits.
     */
    private List<MyCar> list;
    private MyCarService myCarService;
    public String userId;
    /**
     * Car whose terminal is being bound; written by bind and read by both the worker thread and
     * the broadcast receiver.
     */
    private MyCar myCar;
    private boolean stopThread = false;  //是否停止绑定终端线程标记
    private DialogCommonLoading progressDialog = null;
    /**
     * Plate number of a car made default by a successful bind; returned to the caller on back only
     * when non-empty.
     */
    public String number = "";
    /**
     * Toasts for the bind flow, posted here so a worker thread can report without touching views.
     * Codes are 0 failure, 1 success, 2 offline, 3 authorisation needed, 4 missing telephone or
     * terminal number. It reads the static mContext, so onCreate must run before any message
     * arrives.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:  //绑定失败
                    Toast.makeText(mContext, R.string.mycar_terminal_bindFail, Toast.LENGTH_SHORT).show();
                    break;
                case 1:  //成功
                    Toast.makeText(mContext, R.string.mycar_bind_success, Toast.LENGTH_SHORT).show();
                    break;
                case 2:  //终端不在线
                    Toast.makeText(mContext, R.string.home_msg_termoutline, Toast.LENGTH_SHORT).show();
                    break;
                case 3:  //终端授权超时，需要用户名和密码
                    Toast.makeText(mContext, R.string.common_msg_requireAuthority, Toast.LENGTH_SHORT).show();
                    break;
                case 4:  //缺少手机号或终端号
                    Toast.makeText(mContext, R.string.mycar_msg_interface_outParam, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Static so the static mHandler and the worker thread can reach a Context; it holds the most
     * recently created instance.
     */
    private static Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mycar);

        // Set before anything else so the handler, receiver and worker thread have a Context.
        mContext = this;
        ExitApplication.getInstance().addActivity(this);
        initControls();
        setListener();
        initMycarList();
        // Registered last, after the list and adapter exist, because the receiver reads list and
        // myCarAdapter.
        registerBoradcastReceiver();
    }

    /**
     * 初始化控件
     */
    public void initControls() {
        mycar_tv_back = (TextView) findViewById(R.id.mycar_tv_back);
        mycar_tv_add = (TextView) findViewById(R.id.mycar_tv_add);
    }

    /**
     * 设置监听事件
     */
    public void setListener() {
        mycar_tv_back.setOnClickListener(this);
        mycar_tv_add.setOnClickListener(this);
    }

    /**
     * 加载车辆列表
     */
    public void initMycarList() {
        userId = CommonShare.getUserId(this);
        list = new ArrayList<MyCar>();
        myCarService = new MyCarService(this);
        // Replaces the empty list made just above with the first query page (arguments 0 and 10)
        // for this user.
        list = myCarService.findAll(0, 10, userId);
        myCarList = (ListView) findViewById(R.id.list_mycar);
        myCarAdapter = new MyCarAdapter(this, list);
        myCarList.setAdapter(myCarAdapter);
        // The adapter calls back into showDialog and bind, so both listeners must be set before
        // the user taps a row.
        myCarAdapter.setDialogListener(this);
        myCarAdapter.setBindListener(this);
    }

    /**
     * 按钮点击事件
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mycar_tv_back: {
                // With no successful bind during this visit, number is empty and no result is set,
                // so the caller gets the default result.
                if (StringsUtil.isNotEmpty(number)){
                    Intent backIntent = new Intent();
                    backIntent.putExtra("number", number);
                    setResult(1, backIntent);
                }
                finish();
                break;
            }
            case R.id.mycar_tv_add: {
                Intent intent = new Intent(this, MyCarInfoActivity.class);
                // MyCarInfoActivity answers with result code 1 after adding a car, which
                // onActivityResult appends to the list.
                startActivityForResult(intent, 1);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, not the request code: 1 means a new car was saved, 2
        // means an existing one was edited.
        if (1 == resultCode) {
            MyCar mycar = new MyCar();
            mycar.setId(data.getExtras().getInt("id"));
            mycar.setTerminalNo(data.getExtras().getString("terminalNo"));
            mycar.setNumber(data.getExtras().getString("number"));
            mycar.setIsDefault(data.getExtras().getString("isDefault"));
            mycar.setUserId(data.getExtras().getString("userId"));
            list.add(mycar);
            myCarAdapter.notifyDataSetChanged();   // 通知ListView数据发生了改变
        } else if (2 == resultCode) {
            int id = data.getExtras().getInt("id");
            for (MyCar temp : list) {
                // An id of 0 is skipped so unsaved rows never match; each match is refreshed from
                // the returned extras.
                if (temp.getId() != 0 && temp.getId() == id) {
                    temp.setTerminalNo(data.getExtras().getString("terminalNo"));
                    temp.setNumber(data.getExtras().getString("number"));
                    temp.setIsDefault(data.getExtras().getString("isDefault"));
                    temp.setUserId(data.getExtras().getString("userId"));
                    myCarAdapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 弹出对话框——连接
     */
    @Override
    public void showDialog(final MyCar bean) {
        final AlertDialog myDialog = new AlertDialog.Builder(this).create();
        myDialog.show();
        // The window size is set after show() because the dialog window is only ready then;
        // content is set afterwards so the AlertDialog's own layout does not replace it.
        myDialog.getWindow().setLayout(AdaperUtil.width(500), AdaperUtil.height(500));
        myDialog.getWindow().setContentView(R.layout.dialog_mycar);
        // 连接
        TextView dialog_mycar_tv_connect = (TextView)myDialog.getWindow().findViewById(R.id.dialog_mycar_tv_connect);
        dialog_mycar_tv_connect.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {

               // 如果用户在绑定车辆终端过程中，关闭对话框并退出
               stopProgressDialog();
               myDialog.dismiss();
               MyCar myCar = new MyCar();
               // 查找默认车辆
               myCar =  myCarService.findByDefault("1");
               if (myCar != null){
                   if (bean.getId() != myCar.getId()) {
                       myCar.setIsDefault("0");
                       myCarService.update(myCar);
                   }
               }
               // 根据ID查找选择车辆
               myCar = myCarService.find(bean.getId());
               myCar.setIsDefault("1");
               myCarService.update(myCar);

               //设置终端
               CommonShare.setTerminalNo(mContext, bean.getTerminalNo(), userId);
               Intent intent = new Intent();
               intent.putExtra("terminalNo", bean.getTerminalNo());
               intent.putExtra("number", bean.getNumber());
               setResult(1, intent);
              finish();
           }
        });
        // 编辑
        TextView dialog_mycar_tv_edit = (TextView)myDialog.getWindow().findViewById(R.id.dialog_mycar_tv_edit);
        dialog_mycar_tv_edit.setOnClickListener(new View.OnClickListener() {
           @Override
          public void onClick(View v) {
               myDialog.dismiss();
               Intent intent = new Intent(MyCarActivity.this, MyCarInfoActivity.class);
               Bundle bundle = new Bundle();
               bundle.putString("mycarId", String.valueOf(bean.getId()));
               intent.putExtras(bundle);
               // The request code is not used on return; MyCarInfoActivity replies with result
               // code 2 for an edit.
               startActivityForResult(intent, 2);
           }
        });

        // 删除
        TextView dialog_mycar_tv_delete = (TextView)myDialog.getWindow().findViewById(R.id.dialog_mycar_tv_delete);
        dialog_mycar_tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes from the database first, then drops the matching row from the in-memory
                // list.
                myCarService.delete(bean.getId());
                for (MyCar temp : list) {
                    if (temp.getId() != 0 && temp.getId() == bean.getId()) {
                        list.remove(temp);
                        myCarAdapter.notifyDataSetChanged();
                        // 删除后停止遍历，避免并发修改列表
                        break;
                    }
                }
                myDialog.dismiss();
            }
        });
        // 取消
        TextView dialog_mycar_tv_concel = (TextView)myDialog.getWindow().findViewById(R.id.dialog_mycar_tv_concel);
        dialog_mycar_tv_concel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
    }

    /**
     * 绑定终端
     */
    public void bind(MyCar bean){
        // 开始绑定过程,显示进度条
        startProgressDialog();
        // Must be set before the thread starts; both BindTermThread and the receiver read this
        // field.
        myCar = bean;
        Thread thread = new Thread(new BindTermThread());
        thread.start();
    }

    /**
     * Handles the bind outcome sent as a broadcast; the bundle's result code picks which message
     * is shown.
     */
    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent.getAction().equals(Constant.BROADCAST_ACTION_BIND)) {
                Bundle bundle = intent.getBundleExtra(Constant.BROADCAST_VALUE_BUNDLE);
                if (bundle != null){
                    // 绑定完成，关闭对话框
                    stopProgressDialog();
                    int result = bundle.getInt(Constant.BROADCAST_VALUE_RESULT);
                    // SUCCESS
                    if (result == Constant.BROADCAST_RESULT_SETSUCCESS){
                        mHandler.sendEmptyMessage(1);
                        for (MyCar temp : list) {
                            // Relies on myCar having been set by bind; only the bound car's row is
                            // considered.
                            if (temp.getId() == myCar.getId() ) {
                                // 如果没有默认车辆才会重新设置默认车辆
                                if (myCarService.findByDefault("1") ==null){
                                    //设置默认车辆终端号
                                    CommonShare.setTerminalNo(mContext, temp.getTerminalNo(), userId);
                                    temp.setIsDefault("1");
                                    number = temp.getNumber();
                                    myCarService.update(temp);
                                    myCarAdapter.notifyDataSetChanged();
                                    //成功绑定后重新建立车辆socket
                                    if (StringsUtil.isNotEmpty(temp.getTerminalNo())) {
                                        try {
                                                // Restarts status tracking for the newly default
                                                // terminal; an IOException is only logged and the
                                                // default change stays saved.
                                                SocketManager.getInstance(mContext).initMycarStatus(temp.getTerminalNo());
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }

                    // 终端不在线
                    }else if (result == Constant.BROADCAST_RESULT_OUTLINE){
                        Toast.makeText(mContext, R.string.home_msg_termoutline, Toast.LENGTH_SHORT).show();
                    // 需要授权
                    }else if (result == Constant.BROADCAST_RESULT_CLOSE){
                        Toast.makeText(mContext, R.string.common_msg_requireAuthority, Toast.LENGTH_SHORT).show();
                    // 接口不可用
                    } else if (result == Constant.BROADCAST_RESULT_BUSY){
                       Toast.makeText(mContext, R.string.mycar_msg_interface_busy, Toast.LENGTH_SHORT).show();
                    // 参数非法
                    } else if (result == Constant.BROADCAST_RESULT_WRONGPARAM){
                       Toast.makeText(mContext, R.string.mycar_msg_interface_wrongParam, Toast.LENGTH_SHORT).show();
                    // 找不到参数
                    } else if (result == Constant.BROADCAST_RESULT_OUTPARAM){
                       Toast.makeText(mContext, R.string.mycar_msg_interface_outParam, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    /**
     * 绑定车辆终端线程
     */
    class BindTermThread implements Runnable {
        @Override
        public void run() {
            // stopThread is read once when the thread begins; setting it later, in onDestroy, does
            // not interrupt a request already sent.
            if (!stopThread) {
                String telephone = CommonShare.getTelephone(mContext);
                // Nothing is sent when either the stored telephone or the terminal number is
                // empty: the dialog is closed and the missing parameter shown.
                if (StringsUtil.isNotEmpty(telephone)) {
                    if (StringsUtil.isNotEmpty(myCar.getTerminalNo())) {
                        try {
                            // Returns without a result; success or failure arrives later through
                            // the BROADCAST_ACTION_BIND broadcast.
                            SocketManager.getInstance(mContext).bindTerminal(myCar.getTerminalNo(), telephone);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // 绑定失败，关闭对话框
                            stopProgressDialog();
                            mHandler.sendEmptyMessage(0);
                        }
                    } else {
                        stopProgressDialog();
                        mHandler.sendEmptyMessage(4);
                    }
                } else {
                    stopProgressDialog();
                    mHandler.sendEmptyMessage(4);
                }
            }
        }
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constant.BROADCAST_ACTION_BIND);
        // From API 33 (TIRAMISU) a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED stops other apps from delivering to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, myIntentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止绑定线程
        stopThread = true;
        // Unregistered here to match the registration in onCreate; a second unregister of the same
        // receiver would throw.
        unregisterReceiver(receiver);
        ExitApplication.getInstance().finishActivity(this);
        stopProgressDialog();
    }


    /**
     * Created lazily and reused while open; a later show after stopProgressDialog builds a fresh
     * dialog.
     */
    private void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = DialogCommonLoading.createDialog(this);
            progressDialog.setMessage("正在绑定...");
        }
        progressDialog.show();

    }

    private void stopProgressDialog() {
        // Clearing the reference lets repeated calls, from the receiver, the worker and onDestroy,
        // run without error.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
