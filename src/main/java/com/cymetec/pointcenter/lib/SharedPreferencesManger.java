/*
 * Stores and reads app settings in several private SharedPreferences files, grouped by area: login
 * and member data, social-login token and user id, delivery form fields, per-game play-time
 * entries, a game id list, and a few boolean flags. Each method opens its file by name, reads a
 * key with a fallback default, or writes through an editor and commits synchronously. The game
 * list is kept as a JSON array under one key. Any old string-set copy of that list is merged into
 * the JSON list and dropped by each method that touches the list. Every call goes through the
 * Context given at construction.
 */
package com.cymetec.pointcenter.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cymetec.pointcenter.cls.GamePlayTime;
import com.cymetec.pointcenter.cls.MemberInfo;
import com.cymetec.pointcenter.cls.Submit;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Wraps one Context. Holds no cached values, so each getter reflects the latest committed write
 * from any instance.
 */
public class SharedPreferencesManger {
    private Context context;

    /**
     * Preference file names and key names. A file name and a key may share the same text and still
     * stay separate, because keys are scoped to their file.
     */
    private static final String POINTCENTER_USER_SP = "POINTCENTER_USER_SP";
    private static final String IS_NEW_FB_LOGIN = "IS_NEW_FB_LOGIN3";
    private static final String APPS_SP = "APPS_SP";
    private static final String SUBMIT_SP = "SUBMIT_SP";
    private static final String GAME_PLAY_TIME = "GAME_PLAY_TIME";
    private static final String GAME_LIST = "GAME_LIST";
    private static final String GAME_LIST_2 = "GAME_LIST_2";
    private static final String GAME_ID = "GAME_ID";
    private static final String GAME_PACKAGENAME = "PACKAGENAME";
    private static final String APPS_EXIST_BOOLEAN = "APPS_EXIST_BOOLEAN";
    private static final String FACEBOOK_TOKEN_SP = "FACEBOOK_TOKEN_SP";
    private static final String POINTCENTER_USER_TOKEN = "POINTCENTER_USER_TOKEN";
    private static final String POINTCENTER_USER_MEMBERINFO_JSONSTRING = "POINTCENTER_USER_MEMBERINFO_JSONSTRING";
    private static final String FACEBOOK_TOKEN = "FACEBOOK_TOKEN";
    private static final String FACEBOOK_USER_ID = "FACEBOOK_USER_ID";

    private static final String TIRO_IS_NEW = "TIRO_IS_NEW";
    private static final String TIRO_SP = "TIRO_SP";

    private static final String IS_NEW = "IS_NEW";

    public SharedPreferencesManger(Context context) {
        this.context = context;
    }

    /**
     * Returns false until setIsSQLiteExistAPPList(true) has been committed. Mode 0 is
     * Context.MODE_PRIVATE.
     */
    public boolean isSQLiteExistAPPList() {
        SharedPreferences settings = getContext().getSharedPreferences(APPS_SP, 0);
        return settings.getBoolean(APPS_EXIST_BOOLEAN, false);
    }

    /**
     * Defaults to false, so the beginner-task flag stays hidden until TiroCheck stores the
     * server's answer.
     */
    public boolean isTiro() {
        SharedPreferences settings = getContext().getSharedPreferences(TIRO_SP, 0);
        return settings.getBoolean(TIRO_IS_NEW, false);
    }

    public void setTiro(boolean isTiro) {
        SharedPreferences settings = getContext().getSharedPreferences(TIRO_SP, 0);
        SharedPreferences.Editor PE = settings.edit();
        PE.putBoolean(TIRO_IS_NEW, isTiro);
        PE.commit();
    }

    /**
     * Builds a fresh holder on each call. Either field is null when that value was never stored.
     */
    public FacebookUserInfo getFacebookUserInfo() {
        SharedPreferences settings = getContext().getSharedPreferences(FACEBOOK_TOKEN_SP, 0);
        FacebookUserInfo result = new FacebookUserInfo();
        result.setToken(settings.getString(FACEBOOK_TOKEN, null));
        result.setUserId(settings.getString(FACEBOOK_USER_ID, null));
        return result;
    }

    public String getPointCenterAuthToken() {
        SharedPreferences settings = getContext().getSharedPreferences(POINTCENTER_USER_SP, 0);
        return settings.getString(POINTCENTER_USER_TOKEN, null);
    }

    public String getMemberInfoJsonString() {
        SharedPreferences settings = getContext().getSharedPreferences(POINTCENTER_USER_SP, 0);
        return settings.getString(POINTCENTER_USER_MEMBERINFO_JSONSTRING, null);
    }

    /**
     * Missing text fields come back as empty strings and missing numeric fields as 0, so the
     * result never holds null from a missing key.
     */
    public Submit getSubmit() {
        Submit result = new Submit();
        SharedPreferences settings = getContext().getSharedPreferences(SUBMIT_SP, 0);
        result.setName(settings.getString("NAME",""));
        result.setAddress(settings.getString("ADDRESS",""));
        result.setTel(settings.getString("TEL",""));
        result.setGender(settings.getInt("GENDER",0));
        result.setCity(settings.getInt("CITY",0));
        result.setArea(settings.getInt("AREA",0));
        return result;
    }

    /**
     * One game's entry spans three keys in the GAME_PLAY_TIME file: the time under the bare id,
     * and the package name and id under prefixed keys. For id "7" these are "7", "PACKAGENAME7"
     * and "GAME_ID7". A time of -1 with empty strings means nothing was stored for that id.
     */
    public GamePlayTime getGamePlayTimeSec(String gameId) {
        SharedPreferences settings = getContext().getSharedPreferences(GAME_PLAY_TIME, 0);
        GamePlayTime result = new GamePlayTime();
        result.setTime(settings.getLong(gameId, -1));
        result.setPackagename(settings.getString(GAME_PACKAGENAME + gameId, ""));
        result.setGameId(settings.getString(GAME_ID + gameId, ""));
        return result;
    }

    /**
     * Reads the same time key as getGamePlayTimeSec and returns only the number, -1 when absent.
     */
    public long getGameIdSet(String gameId) {
        SharedPreferences settings = getContext().getSharedPreferences(GAME_PLAY_TIME, 0);

        return settings.getLong(gameId, -1);
    }

    /**
     * Returns the stored game ids as a set, so duplicates in the list collapse. When a legacy
     * string set exists, it is appended to the JSON list, the result is written back, and the
     * legacy key is removed. Example: legacy {"a", ""} and JSON ["b"] give the list ["b", "a"],
     * which is saved, and the set {"a", "b"} is returned.
     */
    public Set<String> getGamePlayTimeList() {
        SharedPreferences settings = getContext().getSharedPreferences(GAME_PLAY_TIME, 0);
        List<String> list = null;
        List<String> realList = null;
        // Migrate the legacy string-set list into the JSON list
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            SharedPreferences.Editor PE = settings.edit();
            Set<String> gameSet = settings.getStringSet(GAME_LIST, null);
            if (gameSet != null) {
                // Drops empty entries before they are copied into the list.
                gameSet.remove("");
                list = new ArrayList<>(gameSet);
                // Passing null removes the legacy key. It is committed here, before the JSON list
                // is rewritten below.
                PE.putStringSet(GAME_LIST,null);
                PE.commit();
            }
        }
        String json = settings.getString(GAME_LIST_2, null);
        // A missing key and the literal text "null" both mean an empty list. Gson parses "null" to
        // a null list, and addAll would then fail on it.
        if (json == null) {
            realList = new ArrayList<>();
        } else {
            if (json.equals("null")) {
                realList = new ArrayList<>();
            } else {
                Type type = new TypeToken<Collection<String>>() {
                }.getType();
                realList = new Gson().fromJson(json, type);
            }
        }
        // Rewrites the JSON key only when legacy entries were merged. Otherwise the stored list is
        // left unchanged.
        if (list != null) {
            SharedPreferences.Editor PE = settings.edit();
            realList.addAll(list);
            PE.putString(GAME_LIST_2, new Gson().toJson(realList));
            PE.commit();
        }
        Set<String> gameSet = new HashSet<>(realList);
        return gameSet;
    }

    public boolean isNewFBLogin() {
        SharedPreferences settings = getContext().getSharedPreferences(POINTCENTER_USER_SP, 0);
        return settings.getBoolean(IS_NEW_FB_LOGIN, false);
    }

    /**
     * Defaults to true, so a device that never stored the flag reads as a first login.
     */
    public boolean getFirstLogin() {
        SharedPreferences settings = getContext().getSharedPreferences(POINTCENTER_USER_SP, 0);
        return settings.getBoolean("isLogin", true);
    }

    /**
     * Also defaults to true, so the new-member gift reads as pending until setNewMemberGift(false)
     * is called.
     */
    public boolean getNewMemberGift() {
        SharedPreferences settings = getContext().getSharedPreferences(POINTCENTER_USER_SP, 0);
        return settings.getBoolean(IS_NEW, true);
    }

    /**
     * Appends gameId to the JSON list only if it is not already there, which keeps ids unique.
     * Legacy entries are merged in memory first. The editor, including removal of the legacy key,
     * is committed only when gameId is new.
     */
    public void setGamePlayTimeList(String gameId) {
        SharedPreferences settings = getContext().getSharedPreferences(GAME_PLAY_TIME, 0);
        SharedPreferences.Editor PE = settings.edit();
        List<String> list = null;
        List<String> realList = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            Set<String> gameSet = settings.getStringSet(GAME_LIST, null);
            if (gameSet != null) {
                gameSet.remove("");
                list = new ArrayList<>(gameSet);
                PE.putStringSet(GAME_LIST,null);
            }
        }
        String json = settings.getString(GAME_LIST_2, null);
        if (json == null) {
            realList = new ArrayList<>();
        } else {
            if (json.equals("null")) {
                realList = new ArrayList<>();
            } else {
                Type type = new TypeToken<Collection<String>>() {
                }.getType();
                realList = new Gson().fromJson(json, type);
            }
        }
        if (list != null) {
            realList.addAll(list);
        }
        if (!realList.contains(gameId)) {
            realList.add(gameId);
            PE.putString(GAME_LIST_2, new Gson().toJson(realList));
            PE.commit();
        }
    }

    /**
     * Loads and merges the list the same way as setGamePlayTimeList, removes the first occurrence
     * of gameId, and always rewrites the JSON key. For example, ["a", "b"] minus "a" is stored as
     * ["b"]. An absent id leaves the list as it was but still commits.
     */
    public void removeGamePlayTimeList(String gameId) {
        SharedPreferences settings = getContext().getSharedPreferences(GAME_PLAY_TIME, 0);
        SharedPreferences.Editor PE = settings.edit();
        List<String> list = null;
        List<String> realList = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            Set<String> gameSet = settings.getStringSet(GAME_LIST, null);
            if (gameSet != null) {
                gameSet.remove("");
                list = new ArrayList<>(gameSet);
                PE.putStringSet(GAME_LIST,null);
            }
        }
        String json = settings.getString(GAME_LIST_2, null);
        if (json == null) {
            realList = new ArrayList<>();
        } else {
            if (json.equals("null")) {
                realList = new ArrayList<>();
            } else {
                Type type = new TypeToken<Collection<String>>() {
                }.getType();
                realList = new Gson().fromJson(json, type);
            }
        }
        if (list != null) {
            realList.addAll(list);
        }
        if (realList.contains(gameId)) {
            realList.remove(gameId);
        }
        PE.putString(GAME_LIST_2, new Gson().toJson(realList));
        PE.commit();
    }

    /**
     * Writes all three keys of one game's entry in a single commit, so getGamePlayTimeSec reads
     * them together. It does not add the id to the game list; setGamePlayTimeList does that.
     */
    public void setGamePlayTimeSec(String gameId, long surplusSec, String packagename) {
        SharedPreferences settings = getContext().getSharedPreferences(GAME_PLAY_TIME, 0);
        SharedPreferences.Editor PE = settings.edit();
        PE.putLong(gameId, surplusSec);
        PE.putString(GAME_ID + gameId, gameId);
        PE.putString(GAME_PACKAGENAME + gameId, packagename);
        PE.commit();
    }

    public void setIsNewFBLogin(boolean isNew) {
        SharedPreferences settings = getContext().getSharedPreferences(POINTCENTER_USER_SP, 0);
        SharedPreferences.Editor PE = settings.edit();
        PE.putBoolean(IS_NEW_FB_LOGIN, isNew);
        PE.commit();
    }

    public void setIsSQLiteExistAPPList(boolean isSave) {
        SharedPreferences settings = getContext().getSharedPreferences(APPS_SP, 0);
        SharedPreferences.Editor PE = settings.edit();
        PE.putBoolean(APPS_EXIST_BOOLEAN, isSave);
        PE.commit();
    }

    public void setFacebookToken(String token) {
        SharedPreferences settings = getContext().getSharedPreferences(FACEBOOK_TOKEN_SP, 0);
        SharedPreferences.Editor PE = settings.edit();
        PE.putString(FACEBOOK_TOKEN, token);
        PE.commit();
    }

    public void setFacebookUserId(String userId) {
        SharedPreferences settings = getContext().getSharedPreferences(FACEBOOK_TOKEN_SP, 0);
        SharedPreferences.Editor PE = settings.edit();
        PE.putString(FACEBOOK_USER_ID, userId);
        PE.commit();
    }

    public void setPointCenterAuthToken(String authToken) {
        SharedPreferences settings = getContext().getSharedPreferences(POINTCENTER_USER_SP, 0);
        SharedPreferences.Editor PE = settings.edit();
        PE.putString(POINTCENTER_USER_TOKEN, authToken);
        PE.commit();
    }

    public void setMemberInfo(String memberInfoJsonString) {
        SharedPreferences settings = getContext().getSharedPreferences(POINTCENTER_USER_SP, 0);
        SharedPreferences.Editor PE = settings.edit();
        PE.putString(POINTCENTER_USER_MEMBERINFO_JSONSTRING, memberInfoJsonString);
        PE.commit();
    }

    /**
     * Serializes the object returned by MemberInfo.getMemberInfo() with Gson. It stores the JSON
     * under the same key that setMemberInfo writes and getMemberInfoJsonString reads.
     */
    public void setMemberInfoByMemory() {
        SharedPreferences settings = getContext().getSharedPreferences(POINTCENTER_USER_SP, 0);
        SharedPreferences.Editor se = settings.edit();
        se.putString(POINTCENTER_USER_MEMBERINFO_JSONSTRING, new Gson().toJson(MemberInfo.getMemberInfo()).toString());
        se.commit();
    }

    /**
     * Writes the same six keys that getSubmit reads, in one commit.
     */
    public void setSubmitItem(Submit submit) {
        SharedPreferences settings = getContext().getSharedPreferences(SUBMIT_SP, 0);
        SharedPreferences.Editor se = settings.edit();
        se.putString("NAME",submit.getName());
        se.putString("TEL",submit.getTel());
        se.putString("ADDRESS",submit.getAddress());
        se.putInt("GENDER",submit.getGender());
        se.putInt("CITY",submit.getCity());
        se.putInt("AREA",submit.getArea());
        se.commit();
    }

    public void setFirstLogin(boolean isLogin) {
        SharedPreferences settings = getContext().getSharedPreferences(POINTCENTER_USER_SP, 0);
        SharedPreferences.Editor se = settings.edit();
        se.putBoolean("isLogin", isLogin);
        se.commit();
    }

    public void setNewMemberGift(boolean isNew) {
        SharedPreferences settings = getContext().getSharedPreferences(POINTCENTER_USER_SP, 0);
        SharedPreferences.Editor se = settings.edit();
        se.putBoolean(IS_NEW, isNew);
        se.commit();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Plain holder returned by getFacebookUserInfo. As an inner class, each instance keeps a
     * reference to its enclosing manager.
     */
    public class FacebookUserInfo {
        private String token;
        private String userId;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
