package tw.drateria.adwall.widget;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final ExchangeFormView owner;

    BackClickListener( ExchangeFormView owner ) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.getActivity().finish();
    }

}
