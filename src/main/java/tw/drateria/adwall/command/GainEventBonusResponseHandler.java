/*
 * Applies a reward reply. On code 1111 the mission is marked rewarded, both on the record and in
 * the mission store, its run records are deleted, and a points broadcast carries the partner user,
 * memo and achievements. Any other code, or a transport failure, reports failure.
 */
package tw.drateria.adwall.command;

import android.content.Intent;

import org.apache.http.Header;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.activeandroid.query.Delete;
import tw.drateria.adwall.comm.MissionStore;
import tw.drateria.adwall.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.model.AppProgress;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.util.JsonResponse;
import tw.drateria.adwall.util.StringUtils;

class GainEventBonusResponseHandler extends AsyncHttpResponseHandler {
    final GainEventBonusCommand owner;
    final Mission mission;

    GainEventBonusResponseHandler(final GainEventBonusCommand owner, final Mission mission) {
        super();

        this.owner = owner;
        this.mission = mission;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        owner.notifyFailure();
    }

    @Override
    public void onSuccess(int statusCode, String responseBody) {
        JsonResponse resp = new JsonResponse(responseBody);

        // Stored for every reply, so listeners can show the server message on failure too.
        owner.getResult().putString("message", resp.getString("message"));

        if (resp.getCode() == 1111) {
            owner.getResult().putString("user", resp.getString("partnerUser"));
            owner.getResult().putString("memo", resp.getString("memo"));

            mission.rewarded = 1;
            mission.update();

            MissionStore.getInstance().setRewarded(mission.packageName, true);

            // With the package's AppProgress rows deleted, a later interval check finds no record
            // and fails with code 1.
            new Delete().from(AppProgress.class).where("package = ?", mission.packageName).execute();

            // The achievement array is kept in its string form; when it is absent, the broadcast
            // falls back to "[]".
            if(resp.has("achieve"))
                owner.getResult().putString("achieve", resp.getArray("achieve").toString());

            // the reward to the host app's OLOfferWallPointsReceiver, and to no other app
            OfferWallConfig.getContext().sendBroadcast(new Intent("tw.drateria.adwall.ADD_POINTS").setPackage(OfferWallConfig.getContext().getPackageName())
                    .putExtra("user", resp.getString("partnerUser")).putExtra("memo", resp.getString("memo")).putExtra("achieve", owner.getResult().getString("achieve", "[]")));

            // Success is reported only after storage and the broadcast are done, so listeners see
            // the saved state.
            owner.notifySuccess();
        } else {
                owner.notifyFailure();
        }
    }
}
