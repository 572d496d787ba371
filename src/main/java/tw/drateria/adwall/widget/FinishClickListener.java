package tw.drateria.adwall.widget;

import android.view.View;

// defined in showSuccessView
class FinishClickListener implements View.OnClickListener {
    final RegisterView owner;

    FinishClickListener(RegisterView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.getActivity().finish();
    }
}
