package com.cymetec.pointcenter;

import com.cymetec.game.channel.sdk.GameFragment;
import com.cymetec.pointcenter.service.GcmIntentService.GCMPushType;

/** The gooda flavour's push routing: its earn-points tab first, the game store for an exchange push. */
public class MainActivityPushGoodaTest extends MainActivityPushTest {

    @Override
    Object[][] routes() {
        // Here the Url push, opened first, lands on tab 0. An Exchange push opens the game store
        // on tab 2.
        return new Object[][] {{GCMPushType.Url, MissionVerTwoFragment.class, 0}, {GCMPushType.Exchange, GameFragment.class, 2},
                {GCMPushType.Open, MissionVerTwoFragment.class, 0}};
    }
}
