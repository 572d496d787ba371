package tw.drateria.adwall.widget;

import android.view.View;

class BackClickListener4 implements View.OnClickListener {
    final RegisterView owner;

    BackClickListener4(RegisterView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.getActivity().onBackPressed();
    }
}
