/*
 * Keeps the device and account fields in one lazily created instance that is filled from stored
 * preferences the first time it is requested. Setters change only the in-memory values.
 * saveToPreferences writes them under a single preferences name, and loadFromPreferences reads
 * them back. clear wipes the credential fields and persists the result at once, and hasCredentials
 * tells callers whether a login has stored both a token and a uid.
 */
package tw.drateria.adwall.comm;

import tw.drateria.adwall.util.StringUtils;

public class DeviceToken
{
    /**
     * Declared volatile so that a thread passing the unlocked null check in getInstance sees a
     * fully loaded object.
     */
    private static volatile DeviceToken instance = null;

    private String serial;
    private String uid;
    private String phone;
    private String token;
    private String androidId;
    private String gfsId;
    private String facebookAccessToken;
    private String userIdent;
    private int bonus;
    private String memo;

    /**
     * Every string starts as "" and bonus as 0, so the getters never return null for a field that
     * loading does not overwrite.
     */
    private DeviceToken()
    {
        serial = "";
        uid = "";
        phone = "";
        token = "";
        bonus = 0;
        androidId = "";
        gfsId = "";
        facebookAccessToken = "";
        userIdent = "";
        memo = "";
    }

    /**
     * Double-checked locking: only the first caller takes the lock and builds the instance, and
     * later calls return the shared object without locking.
     */
    public static DeviceToken getInstance()
    {
        if (instance == null)
        {
            synchronized (DeviceToken.class)
            {
                if (instance == null)
                {
                    // The token is loaded before it is published to the static field, so no other
                    // thread can see an instance that is still empty.
                    DeviceToken token = new DeviceToken();
                    token.loadFromPreferences();
                    instance = token;
                }
            }
        }

        return instance;
    }

    public void setBonus(int bonus)
    {
        this.bonus = bonus;
    }

    public void setSerial(String serial)
    {
        this.serial = serial;
    }

    public String getSerial()
    {
        return this.serial;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public String getUid()
    {
        return this.uid;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getPhone()
    {
        return this.phone;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public String getToken()
    {
        return this.token;
    }

    public void setAndroidId(String androidId)
    {
        this.androidId = androidId;
    }

    public int getBonus()
    {
        return this.bonus;
    }

    /**
     * Null is stored as "", which keeps the saved memo a non-null string.
     */
    public void setMemo(String memo)
    {
        if(memo == null) {
            this.memo = "";
        }else {
            this.memo = memo;
        }
    }

    public String getAndroidId()
    {
        return this.androidId;
    }

    public void setUserIdent(String ident)
    {
        this.userIdent = ident;
    }

    public String getGfsId()
    {
        return this.gfsId;
    }

    public String getUserIdent()
    {
        return this.userIdent;
    }
    public String getMemo()
    {
        return this.memo;
    }
    /**
     * The keys here must match those read in loadFromPreferences; renaming a key on only one side
     * loses that value on the next load.
     */
    public void saveToPreferences()
    {
        JsonPrefs prefs = new JsonPrefs("online_offerwall_device_token");
        prefs.putString("uid", uid);
        prefs.putString("token", token);
        prefs.putString("serial", serial);
        prefs.putString("phone", phone);
        prefs.putInt("bonus", bonus);
        prefs.putString("androidId", androidId);
        prefs.putString("userIdent", userIdent);
        prefs.putString("memo", memo);
        prefs.putString("facebookAccessToken", facebookAccessToken);
        prefs.save();
    }

    /**
     * A key that was never saved falls back to "" or 0, so the first run after install yields an
     * empty token with no credentials.
     */
    public void loadFromPreferences()
    {
        JsonPrefs prefs = new JsonPrefs("online_offerwall_device_token");
        uid = prefs.getString("uid", "");
        token = prefs.getString("token", "");
        serial = prefs.getString("serial", "");
        phone = prefs.getString("phone", "");
        bonus = prefs.getInt("bonus", 0);
        androidId = prefs.getString("androidId", "");
        userIdent = prefs.getString("userIdent", "");
        memo = prefs.getString("memo", "");
        facebookAccessToken = prefs.getString("facebookAccessToken", "");
    }

    /**
     * Only uid, token, phone, bonus and the Facebook token are reset; serial, androidId, userIdent
     * and memo keep their values and are written back unchanged by saveToPreferences.
     */
    public void clear()
    {
        JsonPrefs prefs = new JsonPrefs("online_offerwall_device_token");
        uid = "";
        token = "";
        phone ="";
        bonus = 0;
        facebookAccessToken = "";
        saveToPreferences();
    }

    /**
     * True only when both token and uid are non-empty, so it becomes false right after clear().
     */
    public boolean hasCredentials()
    {
        return (!StringUtils.isEmpty(this.token) && !StringUtils.isEmpty(this.uid));
    }
}
