/*
 * Sends a POST on a background thread through BaseHttpRequest, then routes the result on the main
 * thread by HTTP code. 200 goes to the listener's success callback and 400 to its failure
 * callback; 401 gets a fresh token or a Facebook login and replays the same request; code 0 shows
 * the time-out dialog; any other code shows an error dialog and reports failure. The listener also
 * supplies flags: isAnim for the progress dialog, isAuth for the request, isOrder for time-out
 * handling.
 */
package com.cymetec.pointcenter.lib;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cymetec.pointcenter.R;
import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;
import com.cymetec.game.channel.sdk.cls.HttpReturnResult;
import com.cymetec.pointcenter.dialog.AnimProgressDialog;
import com.cymetec.pointcenter.dialog.DialogButtonListener;
import com.cymetec.pointcenter.dialog.OneButtonDialog;

import java.net.HttpURLConnection;

public class BasePOSTAsyncTask extends AsyncTask<Void, Void, AsyncTaskResult> {
    private Context context;
    private String url;
    private BaseAsyncTaskListener listener;
    private String params;


    public BasePOSTAsyncTask(Context context, String url, String params, BaseAsyncTaskListener listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... v) {
        AsyncTaskResult asyncTaskResult = new AsyncTaskResult();
        BaseHttpRequest baseHttpRequest = new BaseHttpRequest();
        Log.i("BaseAsyncTask", "HttpReturnResult getUrl : " + getUrl());
        // The listener's isAuth flag is passed straight to postHttpResponse; url and params are
        // read through the getters, the same ones any replayed task receives.
        HttpReturnResult httpReturnResult = baseHttpRequest.postHttpResponse(context, getUrl(), getParams(), this.listener.isAuth());
        Log.i("BaseAsyncTask", "HttpReturnResult getHttpCode : " + httpReturnResult.getHttpCode());
        Log.i("BaseAsyncTask", "HttpReturnResult getContent : " + httpReturnResult.getContent());
        asyncTaskResult.setHttpCode(httpReturnResult.getHttpCode());
        asyncTaskResult.setContent(httpReturnResult.getContent());
        // Called on the background thread and only for 200, before onSuccessPostFinish runs on the
        // main thread, so it must not touch views.
        if (httpReturnResult.getHttpCode() == HttpURLConnection.HTTP_OK) {
            getListener().onHttpFinish(asyncTaskResult);
        }
        return asyncTaskResult;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The same isAnim flag guards the dismiss in onPostExecute, so every shown dialog is
        // dismissed before any result branch runs.
        if (this.listener.isAnim())
            AnimProgressDialog.getDialog().show();
    }

    @Override
    protected void onPostExecute(AsyncTaskResult asyncTaskResult) {
        super.onPostExecute(asyncTaskResult);
        if (this.listener.isAnim())
            AnimProgressDialog.getDialog().dismiss();
        Log.i("BaseAsyncTask", "AsyncTaskResult getHttpCode : " + asyncTaskResult.getHttpCode());
        switch (asyncTaskResult.getHttpCode()) {
            case HttpURLConnection.HTTP_OK:
                getListener().onSuccessPostFinish(asyncTaskResult);
                break;
            // No dialog is shown for 400, unlike the default branch.
            case HttpURLConnection.HTTP_BAD_REQUEST:
                // 錯誤內容由呼叫端解析顯示
                this.listener.onFailPostFinish(asyncTaskResult);
                break;
            // If both a stored Facebook token and user id exist, only a new auth token is fetched;
            // otherwise a full Facebook login runs, which needs getContext() to be an Activity for
            // the cast. In both cases, once done, the same url, params and listener are sent
            // again.
            case HttpURLConnection.HTTP_UNAUTHORIZED: {
                SharedPreferencesManger.FacebookUserInfo facebookUserInfo = new SharedPreferencesManger(getContext()).getFacebookUserInfo();
                if (facebookUserInfo.getToken() != null && facebookUserInfo.getUserId() != null) {
                    AuthTokenManger authTokenManger = new AuthTokenManger();
                    authTokenManger.exeGetAuthTokenAsyncTask(getContext(),
                            new FacebookManger.OnCompleteListener() {
                                @Override
                                public void exe() {
                                    // A new task is built because an AsyncTask instance can
                                    // execute only once.
                                    new BasePOSTAsyncTask(getContext(), getUrl(), getParams(), getListener()).execute();
                                }
                            }
                    );
                } else {
                    FacebookManger facebookManger = new FacebookManger();
                    facebookManger.Login((Activity) getContext(),
                            new FacebookManger.OnCompleteListener() {
                                @Override
                                public void exe() {
                                    new BasePOSTAsyncTask(getContext(), getUrl(), getParams(), getListener()).execute();
                                }
                            }
                    );
                }
            }
            break;
            // For order requests the button reads OK and calls specialTimeOutDialogListener
            // instead of resending; otherwise it reads retry and resends. Neither path calls
            // onFailPostFinish.
            case 0: {
                OneButtonDialog oneButtonDialog = new OneButtonDialog();
                oneButtonDialog.getDialog(getContext(),
                        getContext().getString(R.string.http_time_out),
                        false,
                        new DialogButtonListener() {
                            @Override
                            public void onClick() {
                                if (!getListener().isOrder())
                                    new BasePOSTAsyncTask(getContext(), getUrl(), getParams(), getListener()).execute();
                                else
                                    getListener().specialTimeOutDialogListener();
                            }

                            @Override
                            public String getButtonText() {
                                if (getListener().isOrder())
                                    return getContext().getString(R.string.dialog_default_ok_button_text);
                                else
                                    return getContext().getString(R.string.dialog_retry_button_text);
                            }
                        }).show();
            }
            break;
            // Any other code, including 5xx, gets a generic error dialog and also the failure
            // callback.
            default:
                OneButtonDialog oneButtonDialog = new OneButtonDialog();
                oneButtonDialog.getDialog(getContext(), getContext().getString(R.string.http_error), false, null)
                        .show();
                this.listener.onFailPostFinish(asyncTaskResult);
                break;
        }
    }

    public String getParams() {
        return params;
    }

    public Context getContext() {
        return context;
    }

    public String getUrl() {
        return url;
    }

    public BaseAsyncTaskListener getListener() {
        return listener;
    }
}
