/*
 * Logs in with Facebook, stores the Facebook user id and access token in SharedPreferencesManger,
 * then continues into AuthTokenManger to get the app's token. Both Login overloads share
 * openSession and differ only in what AuthTokenManger is asked to do afterwards. LoginDialog adds
 * a confirmation step before Login.
 */
package com.cymetec.pointcenter.lib;

import android.app.Activity;

import com.cymetec.pointcenter.R;
import com.cymetec.pointcenter.dialog.DialogButtonListener;
import com.cymetec.pointcenter.dialog.TwoButtonDialog;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

/**
 * Facebook 登入，取得 FB 帳號與 token 後換取 PointCenter token
 */
public class FacebookManger {

	public interface OnCompleteListener {
		public void exe();
	}

	/**
	 * 先詢問是否登入
	 */
	public void LoginDialog(final Activity activity, final OnCompleteListener listener) {
		// The dialog's only action calls Login with the same listener; no code here handles the
		// case where the user declines.
		TwoButtonDialog.getDialog(activity.getString(R.string.login_reward), false, null, new DialogButtonListener() {
			@Override
			public String getButtonText() {
				return activity.getString(R.string.leftmenu_login);
			}

			@Override
			public void onClick() {
				Login(activity, listener);
			}
		}).show();
	}

	/**
	 * @param from true 登入後轉向會員帳戶
	 */
	public void Login(final Activity activity, final boolean from) {
		// "from" is passed unchanged to AuthTokenManger once the Facebook id and token are stored.
		openSession(activity, new Runnable() {
			@Override
			public void run() {
				new AuthTokenManger().exeGetAuthTokenAsyncTask(activity, from);
			}
		});
	}

	public void Login(final Activity activity, final OnCompleteListener listener) {
		openSession(activity, new Runnable() {
			@Override
			public void run() {
				new AuthTokenManger().exeGetAuthTokenAsyncTask(activity, listener);
			}
		});
	}

	private void openSession(final Activity activity, final Runnable next) {
		// The true argument allows showing the login UI. The callback can fire for more than one
		// state change; it does nothing until the session is open.
		Session.openActiveSession(activity, true, new Session.StatusCallback() {
			@Override
			public void call(final Session session, SessionState state, Exception exception) {
				if (!session.isOpened()) {
					return;
				}
				// The "me" request runs asynchronously, and only its callback runs next.
				Request.newMeRequest(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						// If the user comes back null, nothing is stored and next never runs, so
						// the caller's listener is not called.
						if (user != null) {
							SharedPreferencesManger manger = new SharedPreferencesManger(activity);
							manger.setFacebookUserId(user.getId());
							// The id and token are saved before next.run(), so code that next
							// starts can read them from SharedPreferencesManger.
							manger.setFacebookToken(session.getAccessToken());
							next.run();
						}
					}
				}).executeAsync();
			}
		});
	}
}
