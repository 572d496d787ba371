/*
 * Reply handler for the verify request. A parsed code of 1111 sets ChangePhoneView to step 2 and
 * replaces its content with the success view, whose button finishes the activity. Other codes show
 * the server's message when present, and network failures show a generic text. Nothing runs once
 * the activity is finishing; otherwise submitting is cleared and the progress dialog is hidden.
 */
package tw.drateria.adwall.widget;

import org.apache.http.Header;

import tw.drateria.adwall.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.JsonResponse;
import tw.drateria.adwall.util.StringUtils;

// defined in VerifyCodeClickListener
class VerifyCodeResponseHandler extends AsyncHttpResponseHandler {
    final VerifyCodeClickListener clickListener;

    VerifyCodeResponseHandler(VerifyCodeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess(int code, String rawResponse) {
        if (!clickListener.owner.getActivity().isFinishing()) {
            clickListener.owner.submitting = false;
            JsonResponse response = new JsonResponse(rawResponse);
            if (response.getCode() == 1111) {
                // Moving off step 1 means canGoBack no longer shows its dialog, so back navigation
                // works normally.
                clickListener.owner.step = 2;
                clickListener.owner.showSuccessView();
                clickListener.owner.hideLoading();
            } else if (!StringUtils.isEmpty(response.getString("message"))) {
                clickListener.owner.showToast(response.getString("message"));
            }
            clickListener.owner.hideLoading();
        }
    }

    @Override
    public void onFailure(int code, Header[] headers, byte[] content, Throwable error) {
        if (!clickListener.owner.getActivity().isFinishing()) {
            clickListener.owner.submitting = false;
            clickListener.owner.showToast(TextResources.getText(20));
            clickListener.owner.hideLoading();
        }
    }
}
