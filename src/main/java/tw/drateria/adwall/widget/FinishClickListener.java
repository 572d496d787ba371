/*
 * Closes the host activity from the button on ChangePhoneView's success view, which ends the phone
 * change flow.
 */
package tw.drateria.adwall.widget;

import android.view.View;

// defined in showSuccessView
class FinishClickListener implements View.OnClickListener {
    final ChangePhoneView owner;

    FinishClickListener(ChangePhoneView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.getActivity().finish();
    }
}
