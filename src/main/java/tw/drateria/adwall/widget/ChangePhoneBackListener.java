/*
 * Sends ChangePhoneView's title-bar back button to the host activity's onBackPressed, so it acts
 * like the system back key.
 */
package tw.drateria.adwall.widget;

import android.view.View;

class ChangePhoneBackListener implements View.OnClickListener {
    final ChangePhoneView owner;

    ChangePhoneBackListener(ChangePhoneView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.getActivity().onBackPressed();
    }
}
