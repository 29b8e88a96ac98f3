/*
 * Runs server requests off the calling thread and delivers results back through an Android
 * Handler. Each request call optionally shows a progress dialog, creates a BaseHandler on the
 * calling thread and queues a BaseTask on the thread pool. The task checks the network, performs a
 * POST or GET through NetUtil and posts the outcome as a message. The handler then dismisses the
 * dialog and calls either the DataCallback or the NetConnectListener.
 */
package com.lornera.elementlib.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lornera.elementlib.common.LogTool;
import com.lornera.elementlib.common.NetUtil;
import com.lornera.elementlib.control.listener.DataCallback;
import com.lornera.elementlib.control.listener.NetConnectListener;
import com.lornera.elementlib.control.listener.ProgressDialogListener;
import com.lornera.elementlib.domain.RequestBean;

public class ServerDataManager {
    private final String TAG = ServerDataManager.class.getSimpleName();

    private ThreadPoolManager threadPoolManager;

    private String hostUrl;
    private Context context;
    private ProgressDialogListener progressDialogListener;
    private NetConnectListener netConnectListener;


    public ServerDataManager(Context context, String hostUrl, ProgressDialogListener progressDialogListener,
                             NetConnectListener netConnectListener) {
        this.context = context;
        this.hostUrl = hostUrl;
        this.progressDialogListener = progressDialogListener;
        this.netConnectListener = netConnectListener;
        this.threadPoolManager = ThreadPoolManager.getInstance();
    }

    /**
     * 采用Post方式向服务器请求数据
     *
     * @param requestVo 请求信息
     * @param callBack  数据获得后的回调
     * @param inSilence false：开启加载条；true：不开启
     */
    public void getDataFromServer(RequestBean requestVo, DataCallback callBack, boolean inSilence) {
        try {
            if (!inSilence && progressDialogListener != null) {
                progressDialogListener.show("请稍候...");
            }

            // A Handler built with no Looper argument binds to the calling thread's Looper, so the
            // callback runs on that thread; calling from a thread without a Looper throws, and the
            // catch only logs it.
            BaseHandler handler = new BaseHandler(context, callBack, requestVo, inSilence);

            // Flag 1 selects POST in BaseTask; getDataFromServerHttpGet passes 2, and any value
            // other than 1 means GET.
            BaseTask taskThread = new BaseTask(context, requestVo, handler, 1);
            threadPoolManager.addTask(taskThread);
        } catch (Exception e) {
            LogTool.e(TAG, e);
        }
    }

    /**
     * 采用Get方式向服务器请求数据
     *
     * @param requestVo 请求信息
     * @param callBack  数据获得后的回调
     * @param inSilence false：开启加载条；true：不开启
     */
    public void getDataFromServerHttpGet(RequestBean requestVo, DataCallback callBack, boolean inSilence) {
        try {
            if (!inSilence && progressDialogListener != null) {
                progressDialogListener.show("请稍候...");
            }

            BaseHandler handler = new BaseHandler(context, callBack, requestVo, inSilence);

            BaseTask taskThread = new BaseTask(context, requestVo, handler, 2);
            threadPoolManager.addTask(taskThread);
        } catch (Exception e) {
            LogTool.e(TAG, e);
        }
    }

    class BaseTask implements Runnable {

        private int flag;
        private RequestBean requestVo;
        private Handler handler;
        private Context context;

        public BaseTask(Context context, RequestBean requestVo, Handler handler, int flag) {
            this.context = context;
            this.requestVo = requestVo;
            this.handler = handler;
            this.flag = flag;
        }

        @Override
        public void run() {
            // Message what 1 carries the parsed result, which is null whenever the request failed;
            // what 2 means no network and always carries null.
            Object obj = null;
            try {
                Message msg = new Message();
                if (NetUtil.hasNetwork(context)) {
                    if (flag == 1) {
                        obj = NetUtil.getDataHttpPost(requestVo, hostUrl);
                    } else {
                        obj = NetUtil.getDataHttpGet(requestVo, hostUrl);
                    }
                    msg.what = 1;
                    msg.obj = obj;
                    handler.sendMessage(msg);
                } else {
                    msg.what = 2;
                    msg.obj = obj;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                LogTool.e(TAG, e);
            }
        }
    }

    class BaseHandler extends Handler {

        private DataCallback callBack;
        private RequestBean requestVo;
        private Context context;
        private boolean inSilence;

        public BaseHandler(Context context, DataCallback callBack, RequestBean requestVo, boolean inSilence) {
            super();
            this.context = context;
            this.callBack = callBack;
            this.requestVo = requestVo;
            this.inSilence = inSilence;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                // Uses the same inSilence test as the request methods, so the dialog is dismissed
                // only when it was shown.
                if (!inSilence && progressDialogListener != null) {
                    progressDialogListener.dismiss();
                }
                if (msg.what == 1) {
                    if (msg.obj == null) {
                        // The boolean tells the callback whether a parsed result arrived: false
                        // for null, such as after a non-200 reply or an exception, true otherwise.
                        callBack.processData(msg.obj, false);
                    } else {
                        callBack.processData(msg.obj, true);
                    }
                } else if (msg.what == 2) {
                    // Only the no-network case reaches this listener; failed requests on a live
                    // network go to the callback with false instead.
                    netConnectListener.onFailure();
                }
            } catch (Exception e) {
                LogTool.e(TAG, e);
            }
        }

    }
}
