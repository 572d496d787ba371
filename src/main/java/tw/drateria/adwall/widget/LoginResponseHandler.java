/*
 * Handles the reply to PhoneLoginFragment's login POST. A response with code 1111 stores the
 * returned token and user id in DeviceToken and closes the login screen. Any other code shows the
 * server's message if one is present, and a transport failure shows fixed text 20. Every path ends
 * by hiding the fragment's progress dialog.
 */
package tw.drateria.adwall.widget;

import org.apache.http.Header;

import tw.drateria.adwall.comm.DeviceToken;
import tw.drateria.adwall.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.JsonResponse;
import tw.drateria.adwall.util.StringUtils;

class LoginResponseHandler extends AsyncHttpResponseHandler {
	final PhoneLoginFragment owner;

	LoginResponseHandler(PhoneLoginFragment wparam) {
		owner = wparam;
	}

	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		owner.showToast(TextResources
				.getText(20));
		owner.hideProgress();
	}

	public void onSuccess(int statusCode, String content) {
		JsonResponse inner = new JsonResponse(content);
		if (inner.getCode() == 1111) {
			DeviceToken.getInstance().setToken(inner.getString("token"));
			DeviceToken.getInstance().setUid(inner.getString("userId"));
			DeviceToken.getInstance().saveToPreferences();
			// The fragment may be detached by the time the reply arrives, in which case
			// getActivity returns null.
			if (owner.getActivity() != null)
				owner.getActivity().finish();
		} else if (!StringUtils.isEmpty(inner.getString("message"))) {
			owner.showToast(inner.getString("message"));
		}
		owner.hideProgress();
	}
}
