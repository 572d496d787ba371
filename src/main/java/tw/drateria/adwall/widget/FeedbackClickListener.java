/*
 * Starts OLCommActivity with widget "feedback" from the profile page's activity. Unlike most
 * profile buttons it makes no checkLoggedIn call, so it also works while signed out.
 */
package tw.drateria.adwall.widget;

import android.content.Intent;
import android.view.View;

import tw.drateria.adwall.activity.OLCommActivity;

// opens the feedback page
class FeedbackClickListener implements View.OnClickListener {
    final ProfilePage owner;

    FeedbackClickListener(ProfilePage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.getActivity(), OLCommActivity.class);
        intent.putExtra("widget", "feedback");
        owner.getActivity().startActivity(intent);
    }
}
