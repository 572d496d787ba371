/*
 * Carries HttpRequestToolAsyncTask's background outcome to onPostExecute: the listener's return
 * value, or the HttpRequestToolException it threw. A non-null exception marks failure.
 */
package com.cymetec.pointcenter.request;

public class HttpRequestToolResult {

	private Object userCustomResult;
	private HttpRequestToolException exception;
	
	public Object getUserCustomResult() {
		return userCustomResult;
	}
	
	public void setUserCustomResult(Object result) {
		this.userCustomResult = result;
	}
	
	public HttpRequestToolException getException() {
		return exception;
	}
	
	public void setException(HttpRequestToolException exception) {
		this.exception = exception;
	}
}
