/*
 * Sends JSON requests over HTTP POST and path-style requests over HTTP GET to a host URL,
 * optionally passing the text through CipherTool, and turns a 200 reply into an object with Gson.
 * Both request methods send the static cookie that setCookie sets. It also downloads a URL into a
 * given file, deleting the file on failure, and reads device facts from Android system services:
 * network availability, IMEI, IMSI, line number and a code chosen from the IMSI prefix. Each HTTP
 * method builds and shuts down its own client and reports failure as a null result.
 */
package com.lornera.elementlib.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;
import com.lornera.elementlib.domain.RequestBean;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NetUtil {

    private static final String TAG = NetUtil.class.getSimpleName();
    /**
     * Shared by every request on any thread and sent as the Cookie header even when empty; holds
     * either the empty string or the form built by setCookie.
     */
    private static String cookie = "";

    /**
     * Turns a session id into cookie text, for example "abc" becomes "JSESSIONID=abc;"; a null or
     * empty id clears it, so later requests send an empty Cookie header.
     */
    public static void setCookie(String sessionId) {
        if (sessionId != null && sessionId.length() > 0) {
            cookie = "JSESSIONID=" + sessionId + ";";
        } else {
            cookie = "";
        }
    }

    @SuppressWarnings("unchecked")
    public static Object getDataHttpPost(RequestBean requestVo, String hostUrl) {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            String url = hostUrl.concat(requestVo.getRequestUrl());
            HttpPost post = new HttpPost(url);
            post.addHeader("Content-Type", "application/json");
            post.addHeader("charset", "UTF-8");
            post.addHeader("Cookie", cookie);
            // Both timeouts are in milliseconds, so connecting and waiting for data may each take
            // up to 100 seconds before the call fails and returns null.
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 100000);
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 100000);

            // 添加要传的数据
            if (requestVo.getRequestDataMap() != null) {
                JSONObject json = new JSONObject(requestVo.getRequestDataMap());
                String requestJson = json.toString();
                Log.i(TAG, "请求的url： " + url);
                Log.i(TAG, "请求的json： " + requestJson);

                // 加密
                if (requestVo.isNeedEncrypting()) {
                    // The JSON text is replaced by its cipher form, and the same flag makes the
                    // reply be decrypted below, so the server must use the setting both ways.
                    requestJson = CipherTool.getCipherString(requestJson);
                    Log.i(TAG, "requestJson： " + requestJson);
                }

                // The body is sent as UTF-8 text; when the data map is null this block is skipped
                // and the post goes out with no body.
                StringEntity entity = new StringEntity(requestJson, "UTF-8");
                post.setEntity(entity);
            }

            // 执行请求返回相应
            HttpResponse response = client.execute(post);
            Log.i(TAG, "response： " + response);
            Log.i(TAG, "返回的StatusCode： " + response.getStatusLine().getStatusCode());

            // The body is read before the status is checked so that error replies are logged too;
            // for a non-200 status it is then dropped.
            String reuslt = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.i(TAG, "返回未解密的： " + url + "                              " + reuslt);

            // 检测相应返回值
            if (response.getStatusLine().getStatusCode() == 200) {
                // 解析数据
                if (requestVo.getParseClass() != null) {
                    if (requestVo.isNeedEncrypting()) {
                        reuslt = CipherTool.getOriginString(reuslt);
                        Log.i(TAG, "对返回的进行解密：" + url + "                              " + reuslt);
                    }

                    // Gson maps the text onto the request's parse class; malformed JSON throws
                    // into the catch and the method returns null.
                    return new Gson().fromJson(reuslt, requestVo.getParseClass());
                }
            }

        } catch (Exception e) {
            LogTool.e(TAG, e);
        } finally {
            // Each call creates its own client, so its connections are released here.
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * Appends each map value, in insertion order, as an encoded path segment: base "h", request
     * url "/u" and values 5 and "a b" give "h/u/5/a%20b"; the reply is handled like
     * getDataHttpPost.
     */
    public static Object getDataHttpGet(RequestBean requestVo, String hostUrl) {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            String url = hostUrl.concat(requestVo.getRequestUrl());
            LinkedHashMap<String, Object> map = requestVo.getRequestDataMap();
            StringBuffer urlContext = new StringBuffer("/");
            for (String key : map.keySet()) {
                // Each value goes in as its string text, encoded as a path segment, so a null
                // value becomes the segment "null".
                urlContext.append(Uri.encode(String.valueOf(map.get(key))) + "/");
            }
            // Drops the trailing slash; with an empty map only the leading "/" was there, so the
            // suffix becomes empty and the base URL is used unchanged.
            urlContext.deleteCharAt(urlContext.length() - 1);
            HttpGet get = new HttpGet(url + urlContext);
            get.addHeader("Cookie", cookie);
            Log.i(TAG, "请求的url：  " + url + urlContext);
            // 执行请求返回相应
            HttpResponse response = client.execute(get);

            // 检测相应返回值
            if (response.getStatusLine().getStatusCode() == 200) {
                // 解析数据
                if (requestVo.getParseClass() != null) {
                    // Unlike the POST path, the body is read only when the status is 200 and a
                    // parse class exists.
                    String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                    Log.i(TAG, "返回未解密的： " + result);

                    if (requestVo.isNeedEncrypting()) {
                        result = CipherTool.getOriginString(result);
                        Log.i(TAG, "对返回的进行解密：" + result);
                    }
                    return new Gson().fromJson(result, requestVo.getParseClass());
                }
            }

        } catch (Exception e) {
            LogTool.e(TAG, e);
        } finally {
            // Each call creates its own client, so its connections are released here.
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * 下载图片文件
     */
    public static File downloadImageFile(Context context, String url, File file) {

        // Streams the URL body into file and returns it; a missing response, missing status line,
        // non-200 code, missing entity or any exception deletes the file and returns null.
        HttpGet httpGet = null;

        HttpEntity entity = null;
        InputStream conIn = null;
        DataInputStream in = null;
        OutputStream out = null;
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            httpGet = new HttpGet(url);
            HttpResponse httpResponse = client.execute(httpGet);

            Log.w(TAG, " downloadImageFile httpResponse --->" + httpResponse);

            if (httpResponse == null) {
                if (file != null) {
                    file.delete();
                    file = null;
                }
                Log.e(TAG, "Server return error, httpResponse  " + httpResponse);
                return file;
            }
            StatusLine line = httpResponse.getStatusLine();
            Log.w(TAG, " downloadImageFile line --->" + line);
            if (line == null) {
                if (file != null) {
                    file.delete();
                    file = null;
                }
                Log.e(TAG, "Server return error, StatusLine  " + line);
                return file;
            }
            int responseCode = line.getStatusCode();
            if (responseCode != 200) {
                Log.e(TAG, "Server return error, response code = " + responseCode);
                if (file != null) {
                    file.delete();
                    file = null;
                }
                return file;
            }
            entity = httpResponse.getEntity();
            if (entity == null) {
                if (file != null) {
                    file.delete();
                    file = null;
                }
                return file;
            }
            conIn = entity.getContent();
            in = new DataInputStream(conIn);
            // The stream overwrites any earlier content of file; a null file makes this throw,
            // which the catch turns into a null result.
            out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int byteread = 0;// 读取的字节数
            // Copies in 1024-byte chunks until read returns -1; each write passes only the bytes
            // actually read.
            while ((byteread = in.read(buffer)) != -1) {
                out.write(buffer, 0, byteread);
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + "");
            if (file != null) {
                file.delete();
                file = null;
            }
            if (httpGet != null) {
                // Aborting stops any transfer still in progress on the request's connection.
                httpGet.abort();
            }

        } finally {
            // Streams are closed before the entity is consumed, and the client is shut down last,
            // after all reads are done.
            try {
                if (out != null) out.close();
                if (in != null) in.close();
                if (conIn != null) conIn.close();
                if (entity != null) entity.consumeContent();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (client != null) {
                // Each call creates its own client, so shutting it down releases only that
                // client's connections.
                client.getConnectionManager().shutdown();
            }
        }

        return file;
    }


    /**
     * 查询系统是否有连网
     */
    public static boolean hasNetwork(Context context) {
        ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWorkinfo = con.getActiveNetworkInfo();
        // No active network, or one reported as unavailable, counts as offline; this checks only
        // device state, not whether a host answers.
        if (netWorkinfo == null || !netWorkinfo.isAvailable()) {
            return false;
        }
        return true;
    }

    /**
     * 获取IMEI号
     */
    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        return imei;

    }

    /**
     * 获取IMSI号
     */
    public static String getImsi(Context context) {
        TelephonyManager tm = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = tm.getSubscriberId();
        return imsi;
    }

    /**
     * 查看sim卡运营商
     */
    public static String checkSimOperator(Context context) {
        // Maps the IMSI prefix to one of three fixed codes; a null IMSI or an unmatched prefix
        // falls through to the same code as the second group.
        String IMSI = getImsi(context);
        if (IMSI != null) {
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007")) {
                return "10600000001";
            } else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {
                return "10600000002";
            } else if (IMSI.startsWith("46003") || IMSI.startsWith("46005")) {
                return "10600000003";
            }
        }
        return "10600000002";
    }

    public static String getSimNum(Context context) {
        TelephonyManager tm = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        String simNum = tm.getLine1Number();
        return simNum;
    }

}
