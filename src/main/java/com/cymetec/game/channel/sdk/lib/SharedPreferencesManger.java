/*
 * Keeps one boolean flag, defaulting to false, in a private preferences file. The flag records
 * whether the app list has been saved to SQLite, and both the read and the write use the Context
 * passed to the constructor.
 */
package com.cymetec.game.channel.sdk.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManger {
    private Context context = null;
    private static final String APPS_SP = "GAME_APPS_SP";
    private static final String APPS_EXIST_BOOLEAN = "APPS_EXIST_BOOLEAN";


    public SharedPreferencesManger(Context context){
        this.context = context;
    }


    public boolean isSQLiteExistAPPList(){
        SharedPreferences settings = getContext().getSharedPreferences(APPS_SP,Context.MODE_PRIVATE);
        return settings.getBoolean(APPS_EXIST_BOOLEAN, false);
    }

    public void setIsSQLiteExistAPPList(boolean isSave){
        SharedPreferences settings = getContext().getSharedPreferences(APPS_SP,Context.MODE_PRIVATE);
        SharedPreferences.Editor PE = settings.edit();

        PE.putBoolean(APPS_EXIST_BOOLEAN, isSave);

        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        PE.commit();
    }

    public Context getContext() {
        return context;
    }
}
