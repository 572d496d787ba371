/*
 * Click listener that cancels the given dialog first and then, when a wrapped listener was
 * supplied, passes the clicked view on to it; DialogUtil puts it on the alternative button.
 */
package tw.drateria.adwall.util;

import android.app.Dialog;
import android.view.View;

final class DialogDismissAltClickListener implements View.OnClickListener {
    final View.OnClickListener listener;
    final Dialog dialog;

    DialogDismissAltClickListener(Dialog dialog, View.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        dialog.cancel();
        if (listener != null) listener.onClick(view);
    }
}
