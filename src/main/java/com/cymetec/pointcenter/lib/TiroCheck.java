/*
 * Asks the server whether the beginner task is open and saves the answer as the flag that
 * SharedPreferencesManger.isTiro reads. Both public entry points run query, which sends an
 * authenticated GET on a background task. The server's JSON is parsed into a Tiro, and its show
 * flag is stored.
 */
package com.cymetec.pointcenter.lib;

import android.content.Context;

import com.google.gson.Gson;
import com.cymetec.pointcenter.R;
import com.cymetec.pointcenter.cls.Tiro;
import com.cymetec.pointcenter.request.HttpRequestTool;
import com.cymetec.pointcenter.request.HttpRequestToolAsyncTask;
import com.cymetec.pointcenter.request.HttpRequestToolException;
import com.cymetec.pointcenter.request.HttpRequestToolListener;

import java.net.HttpURLConnection;

public class TiroCheck {

    /**
     * 查詢新手任務是否開放，標記給任務頁顯示新手任務 (需登入)
     */
    public static void check(final Context context) {
        // Returns early without a saved auth token, so no request is sent while logged out.
        if (!new AuthTokenManger().existsAuthToken(context)) {
            return;
        }
        query(context, false, new HttpRequestToolException() {
            @Override
            public void switchException() {
                // 背景檢查不顯示錯誤對話框，只處理登入失效
                if (getHttpCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // Only an HTTP 401 reaches the base handling. Every other failure is ignored
                    // here.
                    super.switchException();
                }
            }
        });
    }

    /**
     * 登入後查詢新手任務，顯示讀取中與錯誤對話框
     */
    public static void checkWithDialog(Context context) {
        query(context, true, null);
    }

    /**
     * The exception handler passes through to HttpRequestTool.send. The dialog path passes null.
     */
    private static void query(final Context context, Boolean isUseAnim, final HttpRequestToolException exception) {
        new HttpRequestToolAsyncTask(context, isUseAnim, new HttpRequestToolListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() throws HttpRequestToolException {
                return new HttpRequestTool().send(context.getString(R.string.api_GetTaskNewUser), HttpRequestTool.HTTPMethod.METHOD_GET, true, exception);
            }

            @Override
            public void onPostExecute(Object result) {
                // A null result becomes the text "null", which Gson parses to null. In that case,
                // and for any response Gson reads as null, the stored flag is left unchanged.
                Tiro tiro = new Gson().fromJson(String.valueOf(result), Tiro.class);
                if (tiro != null) {
                    new SharedPreferencesManger(context).setTiro(tiro.isIsShow());
                }
            }
        }).execute();
    }
}
