/*
 * Sends the app's HTTP requests with a new Apache client for each call: a JSON POST to
 * Config.RequestURL, a GET for the violation city list, and a GET for a violation query. execute
 * applies Config.TIME_OUT and turns any status other than 200 into "". The public methods also
 * turn every exception into "", so an empty result can mean either a failure or an empty body.
 */
package com.caltaren.kessy.utils;

import com.caltaren.kessy.constants.Config;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * HTTP请求，失败时返回""
 */
public class HttpUtil {

	/**
	 * 以POST方式向服务器发送JSON请求
	 */
	public static String postRequest(String json) {
		try {
			HttpPost post = new HttpPost(Config.RequestURL);
			StringEntity entity = new StringEntity(json, Config.CHARSET);
			entity.setContentType("application/json");
			post.setEntity(entity);
			return execute(post);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 获取违章查询支持的城市
	 */
	public static String getCityList() {
		try {
			return execute(new HttpGet(Config.ReqCityURL));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 查询车辆违章
	 */
	public static String getPecenacy(String cityCode, String number, String classNo, String engineNo) {
		try {
			// Parameters are appended with "&", so Config.ReqPeccancyURL must already carry a
			// query. Each value is URL-encoded in Config.CHARSET, and a null argument throws
			// inside encode and ends as "".
			String url = Config.ReqPeccancyURL
					+ "&city=" + URLEncoder.encode(cityCode, Config.CHARSET)
					+ "&hphm=" + URLEncoder.encode(number, Config.CHARSET)
					+ "&classno=" + URLEncoder.encode(classNo, Config.CHARSET)
					+ "&engineno=" + URLEncoder.encode(engineNo, Config.CHARSET);
			return execute(new HttpGet(url));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String execute(HttpUriRequest request) throws IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), Config.TIME_OUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), Config.TIME_OUT);
		try {
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() != 200) {
				return "";
			}
			// The body is read in full here, before the finally block shuts down the client's
			// connections.
			return EntityUtils.toString(response.getEntity(), Config.CHARSET);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
