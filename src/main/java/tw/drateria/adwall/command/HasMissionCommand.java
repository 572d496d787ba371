/*
 * Asks the server whether any mission is available for this device. run makes sure the
 * installed-package list is loaded, then collects androidId, gfsId, the root flag, the locale
 * country and telephony country data into a POST to the URL for code 1019. HasMissionHandler
 * passes the body to handleResponse, which reports success as soon as one listed mission counts
 * and failure otherwise. The controller field set in run is read by handleResponse, so run must
 * come first.
 */
package tw.drateria.adwall.command;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.comm.DeviceToken;
import tw.drateria.adwall.comm.RemoteUrlStore;
import tw.drateria.adwall.comm.RequestParamsBuilder;
import tw.drateria.adwall.controller.ControllerRegistry;
import tw.drateria.adwall.controller.PackageController;
import com.loopj.android.http.AsyncHttpClient;
import tw.drateria.adwall.util.AdwallLogger;
import tw.drateria.adwall.util.HttpClients;
import tw.drateria.adwall.util.JsonResponse;
import tw.drateria.adwall.util.StringUtils;

public class HasMissionCommand extends BaseCommand {
    /**
     * Set in run and read in handleResponse; null until run has been called.
     */
    private PackageController controller;

    /**
     * Fails when the code is not 1111 or when there is no "list". Otherwise the entries are
     * scanned in order until one counts.
     */
    void handleResponse(String s) {
        JsonResponse json = new JsonResponse(s);
        this.getResult().setCode(json.getCode());
        if (json.getCode() != 1111) {
            notifyFailure();
            return;
        }

        if (!json.has("list")) {
            notifyFailure();
            return;
        }

        JSONArray arr = json.getArray("list");

        // Any entry that throws, for example one with no "package", ends the scan and leads to
        // failure, even if a later entry would have counted.
        for (int i = 0, l = arr.length(); i < l; i++) {
            try {
                JSONObject obj = arr.getJSONObject(i);

                String packageName = obj.getString("package");

                // A missing "click" is treated as 0. Example: entry {package "a", click 0} with
                // "a" installed is skipped, while {package "b"} with "b" not installed gives
                // success.
                int show = 0;
                if(obj.has("click")) {
                    show = obj.getInt("click");
                }

                // a mission counts unless it needs no click and its app is already installed
                if( !(show == 0 && controller.isInstalled(packageName)) ){
                    notifySuccess();
                    return;
                }
            } catch (Exception e) {
                break;
            }
        }

        notifyFailure();
    }

    @Override
    public void run() {

        controller = ControllerRegistry.getController(PackageController.class);

        // An empty known-package list is refreshed here, so isInstalled in handleResponse checks
        // real data.
        if(controller.getKnownPackages().size() == 0){
            controller.refreshPackages();
        }
        AdwallLogger.logWithCaller(" ---- HasMissionCommand ---- 1");

        AdwallLogger.logWithCaller("AndroidId: " + DeviceToken.getInstance().getAndroidId());

        AdwallLogger.logWithCaller("AndroidId: " + DeviceToken.getInstance().getAndroidId());
        AdwallLogger.logWithCaller("gfsId: " + DeviceToken.getInstance().getGfsId());
        AdwallLogger.logWithCaller("root: " + OfferWallConfig.rootFlag);

        RequestParamsBuilder b = new RequestParamsBuilder();
        b.put("androidId", DeviceToken.getInstance().getAndroidId());
        b.put("gfsId", DeviceToken.getInstance().getGfsId());
        b.put("root", OfferWallConfig.rootFlag);
        AdwallLogger.logWithCaller(" ---- HasMissionCommand ---- 2");
        AdwallLogger.logWithCaller("Locale:"+Locale.getDefault());
        Locale locale = Locale.getDefault();
        AdwallLogger.logWithCaller(" ---- HasMissionCommand ---- 3");
        // Only the country of the default locale is sent, not its language.
        if (locale != null) {
            b.put("country", locale.getCountry());
        }

        AdwallLogger.logWithCaller(" ---- HasMissionCommand ---- 4");
        // Telephony lookups sit in a try block; if the service is missing or a call fails,
        // networkCountry and mcc are left out and the request still goes out.
        try {
            TelephonyManager telManager = (TelephonyManager) OfferWallConfig.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String isoCode = telManager.getNetworkCountryIso();
            if (!StringUtils.isEmpty(isoCode)) {
                b.put("networkCountry", isoCode);
            }

            String operator = telManager.getNetworkOperator();
            // The mcc is the first three characters of the network operator, for example "12345"
            // gives "123"; shorter or empty values are not sent.
            if (!StringUtils.isEmpty(operator) && operator.length() >= 3) {
                b.put("mcc", operator.substring(0, 3));
            }
        } catch (Exception e) {

        }
        AdwallLogger.logWithCaller(" ---- HasMissionCommand ---- 5");
        AsyncHttpClient client = HttpClients.getSyncClient();
        HasMissionHandler handler = new HasMissionHandler(this);
        AdwallLogger.logWithCaller(" ---- HasMissionCommand ---- 5");
        client.post(RemoteUrlStore.getInstance().getUrl(1019), b.build(), handler);

        AdwallLogger.logWithCaller(" ---- HasMissionCommand ---- 6");

    }
}
