package tw.drateria.adwall.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.comm.MissionStore;
import tw.drateria.adwall.model.Mission2;

@RunWith(RobolectricTestRunner.class)
public class ItemUpdateHandlerTest {

    @Test
    public void replyBecomesTheStoredMission() throws Exception {
        OfferWallConfig.initDatabase(RuntimeEnvironment.getApplication());
        ItemUpdateCommand command = new ItemUpdateCommand();
        String reply = "{\"code\":1111,\"info\":{\"id\":7,\"package\":\"com.example.seven\",\"name\":\"Seven\","
                + "\"market\":\"com.example.seven\",\"icon\":\"http://localhost/i.png\",\"bonus\":30,\"end\":0,"
                + "\"finish\":0,\"type_id\":246,\"extend\":\"5\",\"content\":\"play 5 min\",\"takeLeftTime\":600}}";

        new ItemUpdateHandler(command).onSuccess(200, new Header[0], reply.getBytes("UTF-8"));

        Mission2 mission = (Mission2) command.getResult().getValue();
        assertEquals(7, mission.id);
        assertEquals(30, mission.bonus);
        assertEquals(5, mission.extendCode);
        assertEquals("play 5 min", mission.content);
        assertEquals(600, mission.takeLeftTime);
        assertSame(mission, MissionStore.getInstance().getMission("com.example.seven"));
    }
}
