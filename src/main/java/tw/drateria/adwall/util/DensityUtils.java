/*
 * Converts dp to pixels by screen density, rounding half up: 3 dp at density 1.5 gives 4.5 + 0.5,
 * so 5 px.
 */
package tw.drateria.adwall.util;

import android.content.Context;

/**
 * dp 轉 px
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
