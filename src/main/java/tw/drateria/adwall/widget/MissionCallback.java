/*
 * Receives the result of the mission list command and updates the owning fragment's list, flags
 * and pull-to-refresh view. Both outcomes clear the loading flag and close the refresh and
 * load-more indicators first, so a later loadData call can run again.
 */
package tw.drateria.adwall.widget;

import android.view.View;

import tw.drateria.adwall.command.CommandListener;
import tw.drateria.adwall.command.CommandResult;
import tw.drateria.adwall.comm.MissionStore;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.AdUtil;

class MissionCallback extends CommandListener {
    final MissionListFragment fragment;

    MissionCallback(MissionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(CommandResult result) {
        fragment.loading = false;
        fragment.refreshListView.finishLoadMore();
        fragment.refreshListView.showCover();
        fragment.refreshListView.finishRefresh();
        // Any earlier retry listener is dropped; one is set again below only for code 0 with an
        // empty list.
        fragment.refreshListView.setCoverViewOnTochListener(null);
        // When missions are already shown, a failure leaves them in place and sets no message.
        if (fragment.missions.size() == 0) {
            // Uses the result's message field if present, otherwise a formatted text that includes
            // the result code.
            String text = result.getString("message", String.format(TextResources.getText(91), result.getCode()));
            if (result.getCode() == 0) {
                fragment.refreshListView.setCoverViewOnTochListener(new MissionRetryTouchListener(this));
                text = TextResources.getText(19);
            }
            fragment.refreshListView.setMesg(text);
        }
    }

    @Override
    public void onSuccess(CommandResult result) {
        fragment.loading = false;
        fragment.refreshListView.finishLoadMore();
        fragment.refreshListView.finishRefresh();
        fragment.refreshListView.getListView().setVisibility(View.VISIBLE);
        // The list is replaced by the store's full mission list, not appended to.
        fragment.missions.clear();
        fragment.missions.addAll(MissionStore.getInstance().getMissions());
        fragment.adapter.notifyDataSetChanged();
        if (fragment.missions.size() == 0) {
            fragment.refreshListView.showEmptyView();
        } else {
            fragment.refreshListView.hideEmptyView();
            // Only a non-empty result records the time, so the fragment's reload on resume stays
            // off after an empty load.
            fragment.lastRefreshTime = AdUtil.currentTimeSeconds();
        }
        // An end value of 1 stops load-more requests until the next refresh, since loadData resets
        // hasMore.
        if (result.getInt("end", 0) == 1) {
            fragment.hasMore = false;
        }
    }
}
