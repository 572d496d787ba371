/*
 * Records app-session events for UniCloud analytics. launchApp gathers device and app info, sets
 * up AnalyticsEvents, and queues ApiClient construction followed by a "launchApp" event; onPause
 * and onResume queue further events. All network work runs in order on one background thread, and
 * each event is built by dispatch and sent encrypted through ApiClient, dropped when ApiClient is
 * not authorized.
 */
package com.cymetec.unicloud.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import com.cymetec.unicloud.core.ApiClient;
import com.cymetec.unicloud.core.Config;
import com.cymetec.unicloud.data.ClientInfo;
import com.cymetec.unicloud.data.EventData;
import com.cymetec.unicloud.data.GpData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class UniCloud
{
    private static final String VERSION = "1.0";
    private static Logger logger = Logger.getLogger("UniCloud");
    //網路工作都在這一條背景執行緒上依序執行：先授權，再送事件
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Set by launchApp on the caller's thread and read by dispatch on the worker; both are the
     * same for every event until launchApp runs again.
     */
    private static ClientInfo clientInfo = null;
    private static String launched = "";

    /**
     * Start an analytics session: authorize the app key, then send the launch event
     * @param context            the launching activity
     * @param appKey             the app's key on UniCloud
     * @param logLevel           "VERBOSE" logs every response
     * @param channel            the app's channel
     */
    public static void launchApp(final Context context, final String appKey, String logLevel, String channel)
    {
        // With VERBOSE, FINE lines such as "Event sent" are logged; otherwise only warnings are.
        logger.setLevel("VERBOSE".equals(logLevel) ? Level.ALL : Level.WARNING);
        SdkClient.init(context);
        AnalyticsEvents.initialize();
        // ANDROID_ID is used both as the device id in ClientInfo and as the user's UUID.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        clientInfo = buildClientInfo(context, deviceId, channel);
        AnalyticsEvents.channel = clientInfo.getChannel();
        AnalyticsEvents.user.setUuid(deviceId);
        // Every event in this session carries this launch time as its created time.
        launched = now();

        // The event key is the class name of the launching context, and the class name of the
        // activity for later events.
        final String key = context.getClass().getName();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Built on the worker so it runs before the launch event and before any pause or
                // resume event queued after this call.
                new ApiClient(Config.scheme, Config.host, Config.port, appKey);
                dispatch("launchApp", key);
            }
        });
    }

    public static void onPause(Activity activity)
    {
        post("onPause", activity);
    }

    public static void onResume(Activity activity)
    {
        post("onResume", activity);
    }

    private static void post(final String event, Activity activity)
    {
        final String key = activity.getClass().getName();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                dispatch(event, key);
            }
        });
    }

    private static void dispatch(String event, String key)
    {
        // Events are dropped, not queued for later, when this check fails.
        if (! ApiClient.isAuthorized())
        {
            logger.log(Level.WARNING, "Not authorized, event dropped: " + event);
            return;
        }
        EventData eventData = new EventData();
        eventData.setKey(key);
        eventData.setEvent(event);
        eventData.setCreated(launched);
        eventData.setUpdated(now());

        GpData packet = new GpData();
        packet.setClientInfo(clientInfo);
        packet.setUser(AnalyticsEvents.user);
        packet.setEventData(eventData);
        try
        {
            // A failed send is logged and not retried.
            ApiClient.request(ApiClient.encrypt(packet));
            logger.log(Level.FINE, "Event sent: " + eventData.getEvent());
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Event not sent: " + event, ex);
        }
    }

    private static ClientInfo buildClientInfo(Context context, String deviceId, String channel)
    {
        ClientInfo info = new ClientInfo();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        NetworkInfo network = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        info.setDeviceId(deviceId);
        info.setCountry(Locale.getDefault().getCountry());
        info.setChannel(channel);
        try {
            // If the version lookup fails, the game version stays unset and the rest of the info
            // is still filled.
            info.setGameVersion(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        }
        catch (Exception ignored) {}
        info.setOsVersion(Build.VERSION.RELEASE);
        info.setPlatform("Android");
        info.setScreenSize(metrics.widthPixels + "x" + metrics.heightPixels);
        // With no active network, or no telephony service, the field is an empty string instead of
        // null.
        info.setNetwork(network == null ? "" : network.getTypeName());
        info.setTelecom(telephony == null ? "" : telephony.getNetworkOperatorName());
        // The "Z" pattern gives the zone offset, for example "+0800".
        info.setUtc(new SimpleDateFormat("Z", Locale.US).format(new Date()));
        info.setDeviceType(Build.MODEL);
        info.setVersion(VERSION);
        return info;
    }

    private static String now()
    {
        // Local time with Locale.US digits, for example "2024-01-05 14:03:09".
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
