/*
 * Requests the remote configuration. The request sends the stored config version, the locale
 * country, the network country and MCC, and, until the device is registered, the device model, SDK
 * level and release. It posts to the URL for code 1000, and RemoteConfigHandler applies the reply.
 */
package tw.drateria.adwall.command;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.comm.AppConfig;
import tw.drateria.adwall.comm.RemoteUrlStore;
import tw.drateria.adwall.comm.RequestParamsBuilder;
import com.loopj.android.http.AsyncHttpClient;
import tw.drateria.adwall.util.AdwallLogger;
import tw.drateria.adwall.util.HttpClients;
import tw.drateria.adwall.util.StringUtils;

public class LoadRemoteConfigCommand extends BaseCommand {
    @Override
    public void run() {
        // The current version lets the server decide what configuration to return for this client.
        int configVersion = AppConfig.getInstance().getConfigVersion();
        RequestParamsBuilder b = new RequestParamsBuilder();
        b.put("configVersion", configVersion);

        AdwallLogger.logWithCaller(" ---- LoadRemoteConfig ---- 1");

        // A registDevice value of 0 means not yet registered. RemoteConfigHandler sets it to 1
        // after the first 1111 reply, so the device fields are sent only until then.
        if (AppConfig.getInstance().getInt("registDevice", 0) == 0) {
            b.put("deviceModel", Build.MODEL);
            b.put("deviceSDK", Build.VERSION.SDK_INT);
            b.put("deviceRelease", Build.VERSION.RELEASE);
        }

        AdwallLogger.logWithCaller(" ---- LoadRemoteConfig ---- 2");
        Locale locale = Locale.getDefault();
        if (locale != null) {
            b.put("country", locale.getCountry());
        }

        AdwallLogger.logWithCaller(" ---- LoadRemoteConfig ---- 3");
        // Telephony lookups are wrapped so that a failure is only logged and the two network
        // fields are omitted.
        try {
            TelephonyManager telManager = (TelephonyManager) OfferWallConfig.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String isoCode = telManager.getNetworkCountryIso();
            if (!StringUtils.isEmpty(isoCode)) {
                b.put("networkCountry", isoCode);
            }

            String operator = telManager.getNetworkOperator();
            // The mcc is the first three characters of the operator code; operators shorter than
            // three characters are skipped.
            if (!StringUtils.isEmpty(operator) && operator.length() >= 3) {
                b.put("mcc", operator.substring(0, 3));
            }
        } catch (Exception e) {
            AdwallLogger.logWithCaller(" ---- LoadRemoteConfig ---- 5"+e.getMessage());
        }

        AdwallLogger.logWithCaller(" ---- LoadRemoteConfig ---- 4");
        AsyncHttpClient client = HttpClients.getSyncClient();
        RemoteConfigHandler handler = new RemoteConfigHandler(this);
        client.post(RemoteUrlStore.getInstance().getUrl(1000), b.build(), handler);
    }

}
