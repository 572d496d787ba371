/*
 * Receives the result of the offer-list request and drives the offer wall's UI through its three
 * phases. onStart shows a loading state; onFailure hides the overlay, shows an error text and may
 * install a tap-to-retry handler; onSuccess builds the page titles for the current offer mode and
 * refreshes the pager and tabs. Both outcomes clear the activity's loading flag and pass the
 * result on to activity.handleCommand.
 */
package tw.drateria.adwall.activity;

import android.view.View;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.command.CommandListener;
import tw.drateria.adwall.command.CommandResult;
import tw.drateria.adwall.comm.AppConfig;
import tw.drateria.adwall.res.TextResources;

class OfferListCallback extends CommandListener {
    
    final OLOfferWallActivity activity;
    
    OfferListCallback(OLOfferWallActivity activity) {
        this.activity = activity;
    }

    /**
     * Failure path: the overlay is hidden first so the message view set below is what the user
     * sees.
     */
    @Override
    public void onFailure(CommandResult result) {
        activity.pagerHolder.hideOverlay();
        // A server message takes priority; text resource 19 is only the fallback when the key
        // exists but cannot be read as a string.
        if (result.hasKey("message")) {
            String msg = result.getString("message", TextResources.getText(19));

            activity.pagerHolder.setMesg(msg);
            activity.pagerHolder.showMessage();
        } else if (result.getCode() == 0) {
            activity.pagerHolder.setMesg(TextResources.getText(19));
            activity.pagerHolder.showMessage();
            // Passing this callback lets the handler reach the activity and call loadOfferList on
            // a later touch.
            activity.pagerHolder.setCoverViewOnDownListener(new CoverDownHandler(this));
        }

        // Cleared before handleCommand so that anything it starts sees the load as finished.
        activity.loading = false;

        activity.handleCommand(result);
    }

    @Override
    public void onStart() {
        // Shows the loading view as soon as the request begins; the false argument's meaning lies
        // in pagerHolder.
        activity.pagerHolder.showLoading(false);
    }

    @Override
    public void onSuccess(CommandResult result) {
        activity.pagerHolder.hideOverlay();

        // The menu stays hidden and disabled until a list has loaded successfully.
        activity.titleBar.showMenuIcon();
        activity.titleBar.setEnableMenu(true);

        // Offer mode 1 gives two pages and shows the tab indicator; any other value gives one page
        // titled text 7, which also becomes the title bar text.
        if (AppConfig.getInstance().getOfferMode() == 1) {  // exchange
            activity.pageTitles = new String[] {
                    TextResources.getText(7),
                    TextResources.getText(8)
            };
            activity.tabIndicator.setVisibility(View.VISIBLE);
        } else {    // normal
            activity.pageTitles = new String[] {
                    TextResources.getText(7)
            };
            activity.titleBar.setTitle(TextResources.getText(7));
        }

        // pageTitles must be assigned before this call so the adapter reports the new page count.
        activity.viewPager.getAdapter().notifyDataSetChanged();
        if (activity.tabIndicator != null) {
            activity.tabIndicator.notifyDataSetChanged();
        }

        // testMode 1 reveals the notice text; any other value hides it.
        if (OfferWallConfig.testMode == 1) {
            activity.noticeText.setVisibility(View.VISIBLE);
        } else {
            activity.noticeText.setVisibility(View.GONE);
        }

        // Unlike onFailure, loading is cleared only after handleCommand returns.
        activity.handleCommand(result);

        activity.loading = false;
    }
}
