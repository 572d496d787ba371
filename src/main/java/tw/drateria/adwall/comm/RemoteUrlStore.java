/*
 * Supplies server URLs by numeric code from a JSON map that is decrypted from an embedded text on
 * first use. The single instance loads the map in its constructor. getUrl joins a shared base
 * prefix, chosen by the code's thousands group, with the code's own entry. If loading fails, the
 * map is left empty and every lookup returns "".
 */
package tw.drateria.adwall.comm;

import org.json.JSONException;
import org.json.JSONObject;

import tw.drateria.adwall.util.AdwallLogger;
import tw.drateria.adwall.util.DesDecryptor;

public class RemoteUrlStore
{
    private static RemoteUrlStore instance = null;
    /**
     * Static and shared by every caller; written only by loadConfig.
     */
    private static JSONObject config;

    private RemoteUrlStore()
    {
        loadConfig();
    }

    public static RemoteUrlStore getInstance()
    {
        if (instance == null)
        {
            synchronized (RemoteUrlStore.class)
            {
                if (instance == null)
                    instance = new RemoteUrlStore();
            }
        }

        return instance;
    }

    private synchronized void loadConfig()
    {
        try {
            // The native provider is initialised before invoke3 is called to supply the second
            // argument to decrypt.
            NativeProvider.init();
            // the backend stand-in's paths, sealed with the native stand-in's key (README, "Offer wall")
            String jsonStr = DesDecryptor.decrypt("iFxq8fXD6sHIAZ7ghqe2B6BQeVKvqwmPoyaThIzxy7Iqd92BbNI/0+DlDP07dDVyB16kH9/eFdouyZrmABleD812TBp5dv3Div3Kr3na0zwYz+ajLuIApEilTzGlT1UcLFafnLVCmCGn8w1meupXnRyY+AuiuNsfWIAl4RaiojsHT5NAQm4gllIIAL6Ne8tc3OsKVb6U5ZrwDi9NGXtq1jgiBHjwQIXNTcKIA2iucIcsEu5s6e8xSpoxKcY4TItWajoba/rt/H6//LFxKXxfT6m5oPbcCwm2KL0u7PREejaNA2cdSSMXxWq5vmWrSoNReQxGyq/JnK35jAzxc0wggQbuZ2C/5MsPuAXExTynp6qdzEcEHx83r7L4jJyeGa6Tz7/MHieHMdJBJYj02RmgamFyRtSF9EmTTGsXft4NChqDijzoY7pqSVm/1IjWyVlvit9Cu/d5b1tfwq4qF/VYUjpFZAxDduQ3JiBMir/Ayy5b8KQOX7W9RljW1NhVaWuSAuOAiFl6jaoj+692GqolKwS/IUcf/1i/p21AZQ9Z+M3WVALMNHMNewSa3DmQicCYoC8dYxovUsTghMp9IBUhxkrBpLvXPGp7ZNw5SFyRx57JjZtbE+1ewb5GmtdHSG2tdxQT+iCmjyWB3oMsrCgvhAA+KECs+RyAdqslo0QAa/DSmkDiMzAm8o682RWwo06Ri9sX5QJTiQfFoHzQzFW5sPKRltVWdKvB", NativeProvider.invoke3());
            config = new JSONObject(jsonStr);
        } catch (Exception e){
            // Any decrypt or parse failure leaves an empty object, so later getUrl calls find no
            // keys and return "" instead of throwing.
            config = new JSONObject();
            AdwallLogger.log("UrlStore fail: " + e.getMessage(), true);
        }
    }

    /**
     * Example: code 1019 gives group 1. If key "1" exists, the result is config["1"] +
     * config["1019"]; otherwise it is config["1019"] alone. A missing key throws JSONException,
     * which is caught, and "" is returned.
     */
    public String getUrl(int code){
        String url = "";
        try {
            String key = String.valueOf(code);
            int common = code / 1000;
            if (config.has(String.valueOf(common)))
                url = config.getString(String.valueOf(common)) + config.getString(key);
            else url = config.getString(key);
        } catch (JSONException e) {

        }
        return url;
    }
}
