/*
 * Callbacks for HttpRequestToolAsyncTask: doInBackground runs off the main thread, the other two
 * on it.
 */
package com.cymetec.pointcenter.request;

public interface HttpRequestToolListener {
	void onPreExecute();
	Object doInBackground() throws HttpRequestToolException;
	void onPostExecute(Object result);
}
