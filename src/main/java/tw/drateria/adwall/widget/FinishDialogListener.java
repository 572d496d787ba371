/*
 * Dialog button handler used by ChangePhoneView.canGoBack. Pressing the dialog's button finishes
 * the host activity, leaving the phone change flow while a verify code is pending.
 */
package tw.drateria.adwall.widget;

import android.content.DialogInterface;

// defined in canGoBack
class FinishDialogListener implements DialogInterface.OnClickListener {
    final ChangePhoneView owner;

    FinishDialogListener(ChangePhoneView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.getActivity().finish();
    }
}
