package com.cymetec.pointcenter.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.cymetec.pointcenter.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The empty-field check of the forms: an empty field refuses the form and is marked with a red hint. */
@RunWith(RobolectricTestRunner.class)
public class CheckEditTextEmptyTest {

    @Test
    public void anEmptyFieldIsMarkedAndRefusesTheFormWhileFilledFieldsPass() {
        Application app = RuntimeEnvironment.getApplication();
        EditText birthday = field(app, "1990-05-01"), email = field(app, ""), mobile = field(app, "0912345678");
        assertFalse(new CheckEditTextEmpty(app).check(new ArrayList<>(Arrays.asList(birthday, email, mobile))));
        assertEquals(app.getString(R.string.not_empty), email.getHint().toString());
        assertEquals(app.getResources().getColor(R.color.word_red), email.getCurrentHintTextColor());
        assertEquals("hint", mobile.getHint().toString());

        email.setText("ming@example.com");
        assertTrue(new CheckEditTextEmpty(app).check(new ArrayList<>(Arrays.asList(birthday, email, mobile))));
    }

    private static EditText field(Application app, String text) {
        EditText e = new EditText(app);
        e.setHint("hint");
        e.setText(text);
        return e;
    }
}
