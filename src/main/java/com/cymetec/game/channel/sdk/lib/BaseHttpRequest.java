/*
 * Performs blocking GET, POST and PUT requests with HttpURLConnection and packs the status code
 * and body text into an HttpReturnResult. Each method sets 10-second connect and read timeouts,
 * disables caches and redirect following, and reads the body as UTF-8 through readBuffered. Any
 * exception is printed and swallowed, so callers get whatever fields were set before it; a failure
 * before the status is read returns the result as freshly constructed. Being blocking, these calls
 * are made from a worker thread such as BaseAsyncTask's doInBackground.
 */
package com.cymetec.game.channel.sdk.lib;

import android.content.Context;
import android.util.Log;

import com.cymetec.game.channel.sdk.cls.HttpReturnResult;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class  BaseHttpRequest {
	
	private static Context context;
	public static void initBaseHttpRequest(Context context){
		BaseHttpRequest.context = context;
	}

	public static HttpReturnResult getHttpResponse(String urlstring) {
		HttpReturnResult httpReturnResult = new HttpReturnResult();

		try {
			URL url = new URL(urlstring);
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

			httpConn.setRequestMethod("GET");
			httpConn.setUseCaches(false);
			// Redirects are not followed, so a 3xx comes back as its own status code rather than
			// being chased.
			httpConn.setInstanceFollowRedirects(false);
			httpConn.setRequestProperty("Content-type", "application/json");
			httpConn.setReadTimeout(10000);
			httpConn.setConnectTimeout(10000);
			httpConn.connect();
			Log.i("httpConn ResponseCode ", "code :" + httpConn.getResponseCode());
			httpReturnResult.setHttpCode(httpConn.getResponseCode());
			// GET reads the error stream for every non-200 code, so error bodies also end up in
			// content.
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				httpReturnResult.setContent(readBuffered(new BufferedReader(
						new InputStreamReader(httpConn.getInputStream(), "UTF-8"))));
			} else {
				httpReturnResult.setContent(readBuffered(new BufferedReader(
						new InputStreamReader(httpConn.getErrorStream(), "UTF-8"))));
			}
			httpConn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpReturnResult;
	}

	public static HttpReturnResult postHttpResponse(String urlstring, String jsonpasser) {
		HttpReturnResult httpReturnResult = new HttpReturnResult();
		try {
			URL url = new URL(urlstring);
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.setRequestMethod("POST");
			httpConn.setUseCaches(false);
			httpConn.setInstanceFollowRedirects(false);
			httpConn.setRequestProperty("Content-Type", "application/json");
			httpConn.setRequestProperty("Accept", "application/json");
			httpConn.setReadTimeout(10000);
			httpConn.setConnectTimeout(10000);
			httpConn.connect();

			 // With a null body the request goes out with no payload; the output stream is only
			 // opened when there is JSON to write.
			 if(jsonpasser != null) {
				DataOutputStream os = new DataOutputStream(httpConn.getOutputStream());
				os.write(jsonpasser.getBytes("UTF-8"));
				os.flush();
				os.close();
			}

			Log.i("httpConn ResponseCode ", "code :" + httpConn.getResponseCode());
			httpReturnResult.setHttpCode(httpConn.getResponseCode());
			// Unlike GET, POST reads a body only for 200 and 400; any other code leaves content
			// unset.
			if(httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				httpReturnResult.setContent(readBuffered(new BufferedReader(
						new InputStreamReader(httpConn.getInputStream(), "UTF-8"))));
			}else if(httpConn.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST){   // 400
				httpReturnResult.setContent(readBuffered(new BufferedReader(
						new InputStreamReader(httpConn.getErrorStream(), "UTF-8"))));
			}
			httpConn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return httpReturnResult;
	}


	public static HttpReturnResult putHttpResponse(String urlstring, String jsonpasser) {
		HttpReturnResult httpReturnResult = new HttpReturnResult();
		try {
			URL url = new URL(urlstring);
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

			httpConn.setDoOutput(true);
			httpConn.setRequestMethod("PUT");
			httpConn.setUseCaches(false);
			httpConn.setInstanceFollowRedirects(false);
			httpConn.setReadTimeout(10000);
			httpConn.setConnectTimeout(10000);
			httpConn.connect();

			// The payload is written unconditionally, so a null jsonpasser throws here and ends in
			// the catch block with only the fresh result returned.
			DataOutputStream os = new DataOutputStream(httpConn.getOutputStream());
			os.write(jsonpasser.getBytes("UTF-8"));
			os.flush();
			os.close();

			Log.i("httpConn ResponseCode ", "code :" + httpConn.getResponseCode());
			httpReturnResult.setHttpCode(httpConn.getResponseCode());
			// As in POST, only 200 and 400 responses have their body read.
			if(httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				httpReturnResult.setContent(readBuffered(new BufferedReader(
						new InputStreamReader(httpConn.getInputStream(), "UTF-8"))));
			}else if(httpConn.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {   // 400
				httpReturnResult.setContent(readBuffered(new BufferedReader(
						new InputStreamReader(httpConn.getErrorStream(), "UTF-8"))));
			}
			httpConn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpReturnResult;
	}


	/**
	 * Joins every line without separators, so a multi-line body such as "a\nb" comes back as "ab".
	 * Closing the reader also closes the stream it wraps.
	 */
	private static String readBuffered(BufferedReader bufferedReader)
			throws IOException {
		String line;
		StringBuilder buffer = new StringBuilder();
		line = bufferedReader.readLine();
		while (line != null) {
			buffer.append(line);
			line = bufferedReader.readLine();
		}
		String response = buffer.toString();
		bufferedReader.close();
		return response;

	}

	/**
	 * Unlike readBuffered, keeps a newline after each line, and closes the stream even when
	 * reading fails.
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
