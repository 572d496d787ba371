/*
 * Opens the feedback record screen from a ProfilePage by starting OLCommActivity with the "widget"
 * extra set to "feedbackRecord", then hides the page's feedback badge.
 */
package tw.drateria.adwall.widget;

import android.content.Intent;
import android.view.View;

import tw.drateria.adwall.activity.OLCommActivity;

// opens the feedback record page
class FeedbackRecordClickListener implements View.OnClickListener {
    final ProfilePage owner;

    FeedbackRecordClickListener(ProfilePage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.getActivity(), OLCommActivity.class);
        intent.putExtra("widget", "feedbackRecord");
        // The badge is hidden right after the launch request, without waiting for the new screen
        // to appear.
        owner.getActivity().startActivity(intent);
        // when feedback-record-panel clicked, hide feedback-number-badge
        owner.feedbackBadge.setVisibility(View.GONE);
    }
}
