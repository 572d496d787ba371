/*
 * Drives a card exchange end to end: a logged-in member opens the wall, switches the pager, and
 * opens the second card of the first list. The test then presses the detail's action button, fills
 * the exchange form's two fields and confirms in a dialog. Last, it reads the backend's state to
 * check the new balance and the stored order. Each step that depends on loaded data polls with
 * waitFor instead of asserting at once.
 */
package tw.drateria.adwall.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tw.drateria.adwall.WallTest;
import tw.drateria.adwall.activity.OLCommActivity;
import tw.drateria.adwall.activity.OLOfferWallActivity;
import tw.drateria.adwall.res.TextResources;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailViewTest extends WallTest {

    @Test
    public void exchangeAn8591CardWithItsForm() throws Exception {
        logIn("80001");
        OLOfferWallActivity wall = openWall();
        // The wait below expects this page to show exactly two lists of two items each.
        find(wall.getWindow().getDecorView(), ViewPager.class).setCurrentItem(1);
        waitFor(() -> {
            List<PagedListView> lists = all(wall.getWindow().getDecorView(), PagedListView.class);
            return lists.size() == 2 && lists.get(0).items.size() == 2 && lists.get(1).items.size() == 2;
        });
        List<PagedListView> lists = all(wall.getWindow().getDecorView(), PagedListView.class);
        // Card rows are read through the list's inner ListView, which is also what the item click
        // below goes to.
        ListView cards = lists.get(0).posList.getListView();
        assertTrue(texts(cards), texts(cards).contains("8591 寶物幣 100 元\n300點\n"));
        assertTrue(texts(lists.get(1)), texts(lists.get(1)).contains("113 保溫杯\n"));

        // Position 1 is the second card; Robolectric only records the intent, so the detail
        // activity is built from it by hand.
        shadowOf(cards).performItemClick(1);
        OLCommActivity page = Robolectric.buildActivity(OLCommActivity.class, shadowOf(wall).getNextStartedActivity()).setup().get();
        ProductDetailView detail = find(page.getWindow().getDecorView(), ProductDetailView.class);
        // The action button is pressed only once the detail holds its product.
        waitFor(() -> detail.product != null);
        find(detail.actionButton, Button.class).performClick();
        assertEquals(View.VISIBLE, detail.exchangeContainer.getVisibility());
        // Field order follows the form's layout: the first takes the account and the second the
        // phone, as the order checked at the end shows.
        List<InputField> fields = all(detail.exchangeContainer, InputField.class);
        fields.get(0).setText("A123456");
        fields.get(1).setText("0911222333");
        find(detail.exchangeContainer, StyledButton.class).performClick();
        // The confirmation text is resource 125 used as a format string with the product name
        // filled in.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(String.format(TextResources.getText(125), "8591 寶物幣 100 元")));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), StyledButton.class).performClick();

        // The success text is looked for in whichever dialog is now the latest, not the
        // confirmation that was just pressed.
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("兌換成功\n三個工作天內存入。"));
        JsonObject offerWall = backend.state.getAsJsonObject("offerWall");
        // The charge is checked through the first member's balance in the backend state.
        assertEquals(500, offerWall.getAsJsonArray("members").get(0).getAsJsonObject().get("points").getAsInt());
        // The new order is expected at index 1 of the orders array.
        JsonObject order = offerWall.getAsJsonArray("orders").get(1).getAsJsonObject();
        assertEquals("A123456", order.get("account").getAsString());
        assertEquals("0911222333", order.get("phone").getAsString());
    }
}
