/*
 * An HttpURLConnection helper whose GET, POST and PUT overloads all call request. Each call sends
 * and accepts JSON, sets 10-second connect and read timeouts, and turns off caching and redirect
 * following. It adds an Authorization header from the stored point-center token when asked, and
 * reads the whole response body as UTF-8 text. Exceptions are printed and swallowed, so callers
 * always get a result object and judge failure by its code.
 */
package com.cymetec.pointcenter.lib;

import android.content.Context;
import android.util.Log;

import com.cymetec.pointcenter.R;
import com.cymetec.game.channel.sdk.cls.HttpReturnResult;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaseHttpRequest {

	/**
	 * The same value is used for both the connect timeout and the read timeout.
	 */
	private static final int TIME_OUT = 10 * 1000;// 毫秒

	public HttpReturnResult getHttpResponse(Context context, String url) {
		return getHttpResponse(context, url, false);
	}

	public HttpReturnResult getHttpResponse(Context context, String url, boolean isAuth) {
		return request(context, "GET", url, null, isAuth);
	}

	public HttpReturnResult postHttpResponse(Context context, String url, String json) {
		return postHttpResponse(context, url, json, false);
	}

	public HttpReturnResult postHttpResponse(Context context, String url, String json, boolean isAuth) {
		return request(context, "POST", url, json, isAuth);
	}

	public HttpReturnResult putHttpResponse(Context context, String url, String params, boolean isAuth) {
		return request(context, "PUT", url, params, isAuth);
	}

	/**
	 * 連線失敗或逾時 httpCode 為 0
	 */
	private HttpReturnResult request(Context context, String method, String urlstring, String body, boolean isAuth) {
		HttpReturnResult httpReturnResult = new HttpReturnResult();
		HttpURLConnection httpConn = null;
		try {
			httpConn = (HttpURLConnection) new URL(urlstring).openConnection();
			httpConn.setRequestMethod(method);
			httpConn.setUseCaches(false);
			// A 3xx response is returned as is instead of being followed, so callers see the
			// redirect code.
			httpConn.setInstanceFollowRedirects(false);
			httpConn.setRequestProperty("Content-Type", "application/json");
			httpConn.setRequestProperty("Accept", "application/json");
			httpConn.setReadTimeout(TIME_OUT);
			httpConn.setConnectTimeout(TIME_OUT);
			if (isAuth) {
				// The resource string is a format pattern, and the stored token is substituted
				// into it.
				httpConn.setRequestProperty("Authorization", String.format(context.getString(R.string.api_authtoken),
						new SharedPreferencesManger(context).getPointCenterAuthToken()));
			}
			// GET passes a null body, so only POST and PUT with a body open the output stream.
			if (body != null) {
				httpConn.setDoOutput(true);
				DataOutputStream os = new DataOutputStream(httpConn.getOutputStream());
				os.write(body.getBytes("UTF-8"));
				os.flush();
				os.close();
			}
			int code = httpConn.getResponseCode();
			Log.i("httpConn ResponseCode ", "code :" + code);
			// For a non-200 code the error stream is read, and it can be null; in that case the
			// content stays unset.
			InputStream is = code == HttpURLConnection.HTTP_OK ? httpConn.getInputStream() : httpConn.getErrorStream();
			if (is != null) {
				httpReturnResult.setContent(readBuffered(new BufferedReader(new InputStreamReader(is, "UTF-8"))));
			}
			// The code is set only after the body is read, so a failure while reading is reported
			// like a connection failure rather than with the real status.
			httpReturnResult.setHttpCode(code);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpConn != null) {
				// The connection is released in finally, whether the request succeeded or threw.
				httpConn.disconnect();
			}
		}
		return httpReturnResult;
	}

	private String readBuffered(BufferedReader bufferedReader) throws IOException {
		StringBuilder buffer = new StringBuilder();
		// readLine drops line terminators, so a body "a\nb" comes back as "ab".
		String line = bufferedReader.readLine();
		while (line != null) {
			buffer.append(line);
			line = bufferedReader.readLine();
		}
		bufferedReader.close();
		return buffer.toString();
	}
}
