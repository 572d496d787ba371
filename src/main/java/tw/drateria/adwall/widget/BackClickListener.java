/*
 * Click handler that ends the activity hosting the owning forgot-password view, used as that
 * view's title-bar back action.
 */
package tw.drateria.adwall.widget;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final ForgotPasswordView owner;

    BackClickListener( ForgotPasswordView owner ) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.getActivity().finish();
    }

}
