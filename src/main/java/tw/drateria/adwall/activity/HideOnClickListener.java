/*
 * Click listener that removes the offer wall's mask layer from the layout when clicked.
 */
package tw.drateria.adwall.activity;

import android.view.View;

class HideOnClickListener implements View.OnClickListener {
    
    final OLOfferWallActivity activity;
    
    HideOnClickListener(OLOfferWallActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        // GONE, not INVISIBLE, so the mask stops taking space and no longer covers the views
        // beneath it.
        activity.maskLayout.setVisibility(View.GONE);
    }
}
