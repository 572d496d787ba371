/*
 * Performs synchronous JSON HTTP requests with HttpURLConnection and returns the response body as
 * a string. Each send overload fills in defaults (no body, DEFAULT_TIME_OUT, no caller exception)
 * and delegates to getHttpResponse. That method sets the method, headers, optional auth token and
 * body, then connects and reads the reply. Non-200 responses, timeouts and other failures all
 * become an HttpRequestToolException carrying either the status code or the TIME_OUT or
 * CONNECT_ERROR marker. initialize must run before any request that uses the auth token, since the
 * header is built from the static context.
 */
package com.cymetec.pointcenter.request;

import android.content.Context;
import android.util.Log;

import com.cymetec.pointcenter.R;
import com.cymetec.pointcenter.lib.SharedPreferencesManger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpRequestTool {
	public enum HTTPMethod {
		METHOD_GET, METHOD_POST, METHOD_PUT
	};
	
	/**
	 * 30000 ms, used as both the connect and the read timeout when the caller gives none.
	 */
	private final static int DEFAULT_TIME_OUT = 30 * 1000;// 毫秒
	/**
	 * Set by initialize and read only by addAuthorization, for the header format string and the
	 * stored token.
	 */
	private static Context context;
	
	/**
	 * On status 200 it returns the body with its lines joined. userDefException lets a caller
	 * supply its own exception, possibly a subclass with overridden handlers, which is filled in
	 * and thrown instead of a new one.
	 */
	private String getHttpResponse(String url , HTTPMethod httpMethod , boolean isUseAuthToken ,
			String subJsonData, int timeOut , HttpRequestToolException userDefException) throws HttpRequestToolException{
		String jsonString = "";
		HttpURLConnection httpConn = null;

		try {
			Log.i("HttpRequestTool" , "URL : " + url);
			URL connUrl = new URL(url);
			httpConn = (HttpURLConnection) connUrl.openConnection();
			addHttpMethod(httpMethod, httpConn);
			//not use cache
			httpConn.setUseCaches(false);
			//not redirect
			httpConn.setInstanceFollowRedirects(false);
			httpConn.setRequestProperty("Content-type", "application/json");
			httpConn.setRequestProperty("Accept" , "application/json");
			if (isUseAuthToken)
				addAuthorization(httpConn);

			// A body is written only when subJsonData is non-null, and addParam still skips it for
			// GET.
			if(subJsonData != null)
				addParam(httpMethod, httpConn, subJsonData);
			
      httpConn.setReadTimeout(timeOut);
      httpConn.setConnectTimeout(timeOut);
      
			httpConn.connect();
			
			Log.i("httpConn ResponseCode " , "code :" + httpConn.getResponseCode());
      // Any status other than 200, including 201 or 204, is treated as failure. The error body is
      // read when an error stream exists; otherwise content stays null.
      if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				
				if(userDefException == null)
					userDefException = new HttpRequestToolException("HttpRequestToolException");
				
      	BufferedReader reader;
      	String content = null;
      	if (httpConn.getErrorStream() != null){
      		reader = new BufferedReader(new InputStreamReader(httpConn.getErrorStream() , "UTF-8"));
          content = readBuffered(reader);
      	}
      	
      	Log.i("httpConn ResponseContent " , "content :" + content);
      	userDefException.setHttpCode(httpConn.getResponseCode());
      	userDefException.setResultContent(content);
    		throw userDefException;
    		
			}
      
			BufferedReader reader= new BufferedReader(new InputStreamReader(httpConn.getInputStream() , "UTF-8"));
			jsonString = readBuffered(reader);

			Log.i("httpConn ResponseContent " , "content :" + jsonString);
			
		}catch(HttpRequestToolException e){
			// Rethrown as is so the exception built above is not rewrapped as CONNECT_ERROR by the
			// generic catch below.
			throw e;
		}catch(SocketTimeoutException e){
			
			if(userDefException == null)
				userDefException = new HttpRequestToolException("HttpRequestToolException");
			
			// Timeouts get the TIME_OUT marker (0), which switchException turns into a retry
			// dialog.
			userDefException.setHttpCode(HttpRequestToolException.TIME_OUT);
			throw userDefException;
		}catch (Exception e) {
			e.printStackTrace();
			
			if(userDefException == null)
				userDefException = new HttpRequestToolException("HttpRequestToolException", e);
			
			// Malformed URLs, refused connections and other I/O errors map to CONNECT_ERROR (-1).
			// Only a newly created exception keeps the cause; a caller-supplied one does not.
			userDefException.setHttpCode(HttpRequestToolException.CONNECT_ERROR);
			throw userDefException;
		}finally{
			// Runs on success and on every thrown path, so the connection is always released.
			if(httpConn != null)
				httpConn.disconnect();
		}

		return jsonString;
	}

	/**
	 * GET sends no body. POST and PUT write subJsonData through writeBytes, one byte per char,
	 * then flush and close the stream.
	 */
	private void addParam(HTTPMethod httpMethod, HttpURLConnection httpConn, String subJsonData) throws IOException {
		switch (httpMethod) {
		case METHOD_GET:

			break;

		default:
			DataOutputStream outputStream = new DataOutputStream(httpConn.getOutputStream());
			outputStream.writeBytes(subJsonData);
			outputStream.flush();
			outputStream.close();
			break;
		}

	}

	private void addAuthorization(HttpURLConnection httpURLConnection) {
		Log.e("TOKEN", "TOKEN : ***");
		// The api_authtoken string resource is used as a format with the stored token as its
		// argument, and the log line shows only a mask.
		httpURLConnection.setRequestProperty("Authorization", String.format(context.getString(R.string.api_authtoken), new SharedPreferencesManger(context).getPointCenterAuthToken()));
	}

	/**
	 * Lines are appended with no separator, so "a\nb" becomes "ab". Closing the reader also closes
	 * the stream beneath it.
	 */
	private String readBuffered(BufferedReader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		String line = reader.readLine();
		while (line != null) {
			sb.append(line);
			line = reader.readLine();
		}

		String result = sb.toString();
		reader.close();
		return result;
	}

	/**
	 * Each enum value maps to its matching HTTP verb.
	 */
	private void addHttpMethod(HTTPMethod httpMethod, HttpURLConnection httpConn) throws ProtocolException {
		switch (httpMethod) {
		case METHOD_GET:
			httpConn.setRequestMethod("GET");
			break;
		case METHOD_POST:
			httpConn.setRequestMethod("POST");
			break;
		case METHOD_PUT:
			httpConn.setRequestMethod("PUT");
			break;
		}
	}
	
	public static void initialize(Context context){
		HttpRequestTool.context = context;
	}
	
	public String send(String url, HTTPMethod httpMethod, boolean isUseAuthToken) throws HttpRequestToolException{
		return getHttpResponse(url, httpMethod ,isUseAuthToken , null , DEFAULT_TIME_OUT ,
				null);
	}
	
	public String send(String url, HTTPMethod httpMethod, boolean isUseAuthToken , int timeOut) throws HttpRequestToolException{
		return getHttpResponse(url, httpMethod ,isUseAuthToken , null , timeOut ,
				null);
	}
	
	public String send(String url, HTTPMethod httpMethod, boolean isUseAuthToken , String subJsonData) throws HttpRequestToolException{
		return getHttpResponse(url, httpMethod ,isUseAuthToken , subJsonData , DEFAULT_TIME_OUT ,
				null);
	}
	
	public String send(String url, HTTPMethod httpMethod, boolean isUseAuthToken , HttpRequestToolException exception) throws HttpRequestToolException{
		return getHttpResponse(url, httpMethod ,isUseAuthToken , null , DEFAULT_TIME_OUT ,
				exception);
	}
	
	public String send(String url, HTTPMethod httpMethod, boolean isUseAuthToken , 
			String subJsonData , int timeOut) throws HttpRequestToolException{
		return getHttpResponse(url, httpMethod ,isUseAuthToken , subJsonData , timeOut ,
				null);
	}

	public String send(String url, HTTPMethod httpMethod,
			boolean isUseAuthToken, String subJsonData,
			HttpRequestToolException exception) throws HttpRequestToolException {
		return getHttpResponse(url, httpMethod ,isUseAuthToken , subJsonData , DEFAULT_TIME_OUT ,
				exception);
	}
	
	public String send(String url, HTTPMethod httpMethod, boolean isUseAuthToken , int timeOut ,
			HttpRequestToolException exception) throws HttpRequestToolException{
		return getHttpResponse(url, httpMethod ,isUseAuthToken , null , timeOut ,
				exception);
	}
	
	public String send(String url, HTTPMethod httpMethod, boolean isUseAuthToken , String subJsonData ,
			int timeOut , HttpRequestToolException exception) throws HttpRequestToolException{
		return getHttpResponse(url, httpMethod ,isUseAuthToken , subJsonData , timeOut ,
				exception);
	}

}
