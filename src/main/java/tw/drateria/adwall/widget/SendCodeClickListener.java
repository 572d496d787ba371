/*
 * First step of ChangePhoneView's phone change. It checks the password and phone entered, then
 * posts country, phone, password and type "anew" to the remote URL with key 1001. The reply goes
 * to SendCodeResponseHandler. The owner's submitting flag, set here and cleared by the handler,
 * keeps a second request from starting. While the request runs, the owner's progress dialog is
 * shown and the soft keyboard is hidden.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import tw.drateria.adwall.comm.RemoteUrlStore;
import tw.drateria.adwall.comm.RequestParamsBuilder;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.HttpClients;
import tw.drateria.adwall.util.StringUtils;

/**
 * phone number and password input complete, click submit button to send the verify code
 */
class SendCodeClickListener implements View.OnClickListener {
    final ChangePhoneView owner;

    SendCodeClickListener(ChangePhoneView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while a request is in flight, until the response handler clears
        // submitting.
        if (!owner.submitting) {
            String password = owner.passwordField.getText().toString();
            String phone = owner.phoneField.getText().toString();
            // countryCodes and the spinner's names are filled from the same map iteration, so the
            // selected position picks the matching code.
            String countryCode = owner.countryCodes.get(owner.countrySpinner.getSelectedItemPosition());
            // Checks run in order and stop at the first failure. For example, the password "abc"
            // gives the too-short text even when the phone is empty.
            if (StringUtils.isEmpty(password)) {
                owner.showToast(TextResources.getText(87));
            } else if (password.length() < 6) {
                owner.showToast(TextResources.getText(98));
            } else if (StringUtils.isEmpty(phone)) {
                owner.showToast(TextResources.getText(95));
            } else if (phone.length() < 5) {
                owner.showToast(TextResources.getText(96));
            } else {
                // The flag is set before the post starts, so a second tap during the request does
                // nothing.
                owner.submitting = true;
                // password and phone and country is valid
                owner.showCover();
                RequestParamsBuilder params = new RequestParamsBuilder();
                params.put("country", countryCode);
                params.put("phone", phone);
                params.put("password", password);
                params.put("type", "anew");
                // The handler gets this listener and reaches the view through its owner.
                SendCodeResponseHandler handler = new SendCodeResponseHandler(this);
                HttpClients.getAsyncClient().post(RemoteUrlStore.getInstance().getUrl(1001), params.build(), handler);
                InputMethodManager imm = (InputMethodManager) owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Each link of the focus chain is checked because no view may hold focus, and a
                // view's window token is null while it is not attached.
                if (imm != null && imm.isActive() && owner.getActivity().getCurrentFocus() != null && owner.getActivity().getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(owner.getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }
}
