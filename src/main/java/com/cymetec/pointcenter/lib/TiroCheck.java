package com.cymetec.pointcenter.lib;

import android.content.Context;

public class TiroCheck {

    public static void check(Context context) {
    }

    public static void checkWithDialog(Context context) {
    }
}
