/*
 * Checks GroupExchangeForm's validation by registering the test itself on the event bus and
 * reading the last ExchangeEvent the form posts. Empty fields give one message, and a phone that
 * is too short gives another. Valid input gives an empty message, with the phone and address in
 * params. collect walks the form's view tree to gather its InputFields in order and its
 * StyledButton.
 */
package tw.drateria.adwall.widget.exchange;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.comm.EventBusHolder;
import tw.drateria.adwall.event.ExchangeEvent;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.widget.InputField;
import tw.drateria.adwall.widget.StyledButton;

@RunWith(RobolectricTestRunner.class)
public class GroupExchangeFormTest {
    /**
     * Each submit replaces this with the event it posts.
     */
    private ExchangeEvent event;

    /**
     * Receives ExchangeEvents while the test is registered.
     */
    public void onEvent(ExchangeEvent event) {
        this.event = event;
    }

    @After
    public void tearDown() {
        // The holder's bus is static, so the test is unregistered after each run.
        EventBusHolder.getEventBus().unregister(this);
    }

    @Test
    public void submitChecksEveryFieldBeforeItCarriesThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OfferWallConfig.context = activity.getApplicationContext();
        // This must be registered before the first submit, or event would still be null when it is
        // read.
        EventBusHolder.getEventBus().register(this);
        GroupExchangeForm form = new GroupExchangeForm(activity);
        List<View> fields = new ArrayList<View>();
        View submit = collect(form, fields);

        submit.performClick();
        // With every field empty, the message is text 129 followed by text 122.
        assertEquals(TextResources.getText(129) + TextResources.getText(122), event.message);

        ((InputField) fields.get(0)).setText("王小明");
        ((InputField) fields.get(1)).setText("0912");
        ((InputField) fields.get(2)).setText("台北市");
        // A four-digit phone passes the empty check but fails on the phone rule.
        submit.performClick();
        assertEquals(TextResources.getText(130), event.message);

        ((InputField) fields.get(1)).setText("0912345678");
        submit.performClick();
        // An empty message marks input that passed every check.
        assertEquals("", event.message);
        assertEquals("0912345678", event.params.get("phone"));
        assertEquals("台北市", event.params.get("address"));
    }

    // gathers the input fields in order and returns the submit button
    private View collect(View view, List<View> fields) {
        // An InputField is collected and not searched further.
        if (view instanceof InputField) {
            fields.add(view);
        } else if (view instanceof StyledButton) {
            return view;
        } else if (view instanceof ViewGroup) {
            View submit = null;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = collect(((ViewGroup) view).getChildAt(i), fields);
                // A null from a later child keeps the button already found.
                submit = found != null ? found : submit;
            }
            return submit;
        }
        return null;
    }
}
