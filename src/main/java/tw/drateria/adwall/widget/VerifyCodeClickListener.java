/*
 * Second step of ChangePhoneView's phone change, bound to the submit button after a code has been
 * sent. It posts country, phone, password and the entered verify code to the remote URL with key
 * 1006. The reply goes to VerifyCodeResponseHandler. Unlike the send step, it does no local checks
 * on the fields. The submitting flag still blocks a second request until the handler clears it.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import tw.drateria.adwall.comm.RemoteUrlStore;
import tw.drateria.adwall.comm.RequestParamsBuilder;
import tw.drateria.adwall.util.HttpClients;

// submits the verify code
class VerifyCodeClickListener implements View.OnClickListener {
    final ChangePhoneView owner;

    VerifyCodeClickListener(ChangePhoneView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (!owner.submitting) {
            String password = owner.passwordField.getText().toString();
            // The phone panel is hidden by now, but its fields keep the values from the first
            // step, so the same phone and password go with the code.
            String phone = owner.phoneField.getText().toString();
            String verify = owner.verifyField.getText().toString();
            String country = owner.countryCodes.get(owner.countrySpinner.getSelectedItemPosition());
            owner.submitting = true;
            owner.showCover();
            RequestParamsBuilder params = new RequestParamsBuilder();
            params.put("country", country);
            params.put("phone", phone);
            params.put("password", password);
            params.put("verify", verify);
            VerifyCodeResponseHandler handler = new VerifyCodeResponseHandler(this);
            HttpClients.getAsyncClient().post(RemoteUrlStore.getInstance().getUrl(1006), params.build(), handler);
            InputMethodManager imm = (InputMethodManager) owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only when some view in the activity holds focus.
            if (imm != null && imm.isActive() && owner.getActivity().getCurrentFocus() != null) {
                // hide input
                imm.hideSoftInputFromWindow(owner.getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
