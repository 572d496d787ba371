/*
 * Receives reward points from the offer wall library and writes each reward result's achieve id,
 * amount, memo, sign, time and user to the debug log. Nothing else is done with them here.
 */
package com.cymetec.pointcenter.receiver;

import android.content.Context;
import android.util.Log;

import tw.drateria.adwall.OLRewardResult;
import tw.drateria.adwall.OLRewardResultList;
import tw.drateria.adwall.receiver.OLOfferWallPointsReceiver;

public class OneOneThreeWallPointsReceiver extends OLOfferWallPointsReceiver {
	/**
	 * Log tag shared by every line written in onAddPoints.
	 */
	private final String tag = "offerwalldemo";
	
	@Override
  public void onAddPoints(Context context, OLRewardResultList rrList) {
    for (int i = 0; i < rrList.count(); i++) {
          OLRewardResult rr = rrList.getOLRewardResult(i);
          Log.d(tag, "achieveId: " + rr.getAchieveId());
          Log.d(tag, "amount: " + rr.getAmount());
          Log.d(tag, "memo: " + rr.getMemo());
          Log.d(tag, "sign: " + rr.getSign());
          Log.d(tag, "time: " + rr.getTime());
          Log.d(tag, "user: " + rr.getUser());
    }
  }
}
