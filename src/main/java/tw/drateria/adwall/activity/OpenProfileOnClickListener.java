/*
 * Opens the user profile screen when clicked by starting OLCommActivity with a "widget" extra of
 * "userProfile".
 */
package tw.drateria.adwall.activity;

import android.content.Intent;
import android.view.View;

class OpenProfileOnClickListener implements View.OnClickListener {
    
    final OLOfferWallActivity activity;

    OpenProfileOnClickListener(OLOfferWallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(activity, OLCommActivity.class);
        // The "widget" extra tells OLCommActivity which screen to show.
        i.putExtra("widget", "userProfile");
        activity.startActivity(i);
    }

}
