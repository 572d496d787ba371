/*
 * Handles the server reply to a password change for a ChangePasswordPage. If the parsed JSON code
 * is 1111, it asks the page to show its success view; otherwise it shows the server's "message"
 * text when there is one. On a network failure it shows a generic text resource instead. Every
 * branch ends by hiding the page's loading state, and all UI work is skipped once the activity is
 * finishing.
 */
package tw.drateria.adwall.widget;

import org.apache.http.Header;

import tw.drateria.adwall.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.AdwallLogger;
import tw.drateria.adwall.util.JsonResponse;
import tw.drateria.adwall.util.StringUtils;

class ChangePasswordResponseHandler extends AsyncHttpResponseHandler {
    final ChangePasswordPage owner;

    ChangePasswordResponseHandler(ChangePasswordPage owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(int code, String rawResponse) {
        JsonResponse response = new JsonResponse(rawResponse);
        // The JSON is parsed before this check, but nothing on screen is touched if the activity
        // is already finishing.
        if (!owner.getActivity().isFinishing()) {
            AdwallLogger.logMessage(rawResponse);
            if (response.getCode() == 1111) {
                owner.showSuccessView();
            } else if (!StringUtils.isEmpty(response.getString("message"))) {
                owner.showToast(response.getString("message"));
            }
            owner.hideLoading();
        }
    }

    @Override
    public void onFailure(int code, Header[] headers, byte[] content, Throwable error) {
        if (!owner.getActivity().isFinishing()) {
            owner.showToast(TextResources.getText(20));
            owner.hideLoading();
        }
    }
}
