package tw.drateria.adwall.widget;

import org.apache.http.Header;

import tw.drateria.adwall.comm.UserSession;
import tw.drateria.adwall.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.res.StringResources;
import tw.drateria.adwall.util.JsonResponse;
import tw.drateria.adwall.util.StringUtil;

class LoginResponseHandler extends AsyncHttpResponseHandler {
	final PhoneLoginFragment owner;

	LoginResponseHandler(PhoneLoginFragment wparam) {
		owner = wparam;
	}

	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		owner.showToast(StringResources
				.getText(20));
		owner.hideProgress();
	}

	public void onSuccess(int statusCode, String content) {
		JsonResponse inner = new JsonResponse(content);
		if (inner.getCode() == 1111) {
			UserSession.getInstance().setToken(inner.getString("token"));
			UserSession.getInstance().setUid(inner.getString("userId"));
			UserSession.getInstance().saveToPreferences();
			owner.getActivity().finish();
		} else if (!StringUtil.isEmpty(inner.getString("message"))) {
			owner.showToast(inner.getString("message"));
		}
		owner.hideProgress();
	}
}
