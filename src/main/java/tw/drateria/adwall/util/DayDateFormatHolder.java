/*
 * Gives each thread its own lazily created "yyyy-MM-dd" formatter in the Taiwan locale.
 */
package tw.drateria.adwall.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

final class DayDateFormatHolder extends ThreadLocal {
    protected SimpleDateFormat createFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
    }

    @Override
    protected Object initialValue() {
        return createFormat();
    }

}
