/*
 * Turns a reward broadcast into an OLRewardResultList and hands it to the subclass's onAddPoints.
 * onReceive first resumes OLOfferWall with the application context. Then, only when the intent
 * carries an "achieve" extra, it parses that extra as a JSON array and builds one OLRewardResult
 * per element, sharing the user and memo extras across all of them. A JSON error drops the whole
 * batch: it is logged and onAddPoints is not called.
 */
package tw.drateria.adwall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.drateria.adwall.OLOfferWall;
import tw.drateria.adwall.OLRewardResult;
import tw.drateria.adwall.OLRewardResultList;
import tw.drateria.adwall.util.AdwallLogger;

/**
 * 接收點數廣播，解析獎勵清單後交給{@link #onAddPoints(Context, OLRewardResultList)}處理
 */
public abstract class OLOfferWallPointsReceiver extends BroadcastReceiver {
    /**
     * 該事件outlet可以同時取得所有完成任務並加入的點數
     * 
     * @param context Context
     * @param rewardResult 在該物件中可以取得獎勵清單，以及其他使用者資訊
     */
    public abstract void onAddPoints(Context context, OLRewardResultList rewardResult);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs on every broadcast, even one with no "achieve" extra.
        OLOfferWall.resume(context.getApplicationContext());
        OLRewardResultList rewardList = new OLRewardResultList();
        if (intent.hasExtra("achieve")) {
            String openID = intent.getStringExtra("user");
            String memo = intent.getStringExtra("memo");
            try {
                JSONArray achieveArray = new JSONArray(intent.getStringExtra("achieve"));
                int achieveCount = achieveArray.length();
                for (int i = 0; i < achieveCount; i++) {
                    JSONObject achieve = achieveArray.getJSONObject(i);
                    // Each element must have bonus, id, time and sign; if any key is missing,
                    // getInt or getString throws and the loop stops.
                    OLRewardResult rewardResult = new OLRewardResult(openID, achieve.getInt("bonus"), achieve.getString("id"), achieve.getInt("time"), memo, achieve.getString("sign"));
                    rewardList.addOLRewardResult(rewardResult);
                }
                // Called once with the full list, after all elements parsed; an empty array still
                // delivers an empty list.
                onAddPoints(context, rewardList);
            } catch (JSONException e) {
                AdwallLogger.logWithCaller("OLOfferWallPointsReceiver: " + e.getMessage());
            }
        }
    }

}
