/*
 * Reply handler for the send-code request. A parsed code of 1111 moves ChangePhoneView to step 1:
 * the phone panel is swapped for the verify panel, and the submit button is rebound to the verify
 * listener so the next tap sends the code. Other codes show the server's message when there is
 * one. Network failures show a generic text.
 */
package tw.drateria.adwall.widget;

import android.view.View;

import org.apache.http.Header;

import tw.drateria.adwall.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.JsonResponse;
import tw.drateria.adwall.util.StringUtils;

// defined in SendCodeClickListener
class SendCodeResponseHandler extends AsyncHttpResponseHandler {
    final SendCodeClickListener clickListener;

    SendCodeResponseHandler(SendCodeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess(int code, String rawResponse) {
        // Cleared before anything else, so the button accepts taps again whatever the reply says.
        clickListener.owner.submitting = false;
        JsonResponse response = new JsonResponse(rawResponse);
        if (response.getCode() == 1111) {
            if (clickListener.owner.getActivity().isFinishing()) {
                return;
            }
            // Step 1 makes canGoBack show a dialog instead of leaving directly.
            clickListener.owner.step = 1;
            // show verifyPanel, hide phonePanel
            clickListener.owner.verifyPanel.setVisibility(View.VISIBLE);
            clickListener.owner.phonePanel.setVisibility(View.GONE);
            // The same button now submits the entered code instead of asking for a new one.
            clickListener.owner.submitButton.setOnClickListener(clickListener.owner.verifyListener);
            clickListener.owner.hideLoading();
        } else if (!StringUtils.isEmpty(response.getString("message"))) {
            clickListener.owner.showToast(response.getString("message"));
        }
        clickListener.owner.hideLoading();
    }

    @Override
    public void onFailure(int code, Header[] headers, byte[] content, Throwable error) {
        // If the activity is finishing, nothing is touched, including the submitting flag.
        if (!clickListener.owner.getActivity().isFinishing()) {
            clickListener.owner.submitting = false;
            clickListener.owner.showToast(TextResources.getText(20));
            clickListener.owner.hideLoading();
        }
    }
}
