/*
 * Feeds AdListCommand a failure answer directly, with no network, and checks that its result keeps
 * the server's code and message.
 */
package tw.drateria.adwall.command;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.drateria.adwall.OfferWallConfig;

@RunWith(RobolectricTestRunner.class)
public class AdListCommandTest {

    @Test
    public void aFailedListCarriesTheServersCodeAndMessage() {
        OfferWallConfig.initDatabase(RuntimeEnvironment.getApplication());
        AdListCommand command = new AdListCommand();

        command.handleResponse("{\"code\":9002,\"message\":\"請先登入\"}");

        // what the wall's MissionCallback reads: 0 alone means no answer (network error)
        assertEquals(9002, command.getResult().getCode());
        assertEquals("請先登入", command.getResult().getString("message", ""));
    }
}
