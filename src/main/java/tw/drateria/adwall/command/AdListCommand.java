/*
 * Fetches one page of missions from the server and merges it into the shared MissionStore. run()
 * loads local state (mission statuses, known packages, progress records), resets paging when a
 * reload is asked for, and posts the page number with device identifiers. AdListHandler passes the
 * response body to handleResponse. handleResponse clears the store on the first page, creates or
 * updates a Mission for each list item, syncs install/open flags from the server's click value,
 * and adds server events as extra missions. The static pageIndex is shared by every instance, so
 * runs with reload false walk forward one page at a time.
 */
package tw.drateria.adwall.command;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.comm.AppInstallCache;
import tw.drateria.adwall.comm.DeviceToken;
import tw.drateria.adwall.comm.MissionStore;
import tw.drateria.adwall.comm.RemoteUrlStore;
import tw.drateria.adwall.comm.RequestParamsBuilder;
import tw.drateria.adwall.controller.ControllerRegistry;
import tw.drateria.adwall.controller.PackageController;
import com.loopj.android.http.AsyncHttpClient;
import tw.drateria.adwall.model.AppStatus;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.util.HttpClients;
import tw.drateria.adwall.util.JsonResponse;
import tw.drateria.adwall.util.StringUtils;

public class AdListCommand extends BaseCommand
{
    /**
     * Zero-based count of pages already received, so the request asks for pageIndex + 1. It only
     * moves forward when a page returns items, and it goes back to 0 on reload.
     */
    private static int pageIndex = 0;
    /**
     * Set in run and read again by the skip check in handleResponse, so handleResponse depends on
     * run having been called first on the same instance.
     */
    private PackageController controller;

    @Override
    public void run()
    {
        // Statuses are loaded only once, so the later isInstalled, isInstalledChecked and
        // getStatus calls see stored data.
        if (!MissionStore.getInstance().isLoaded()) MissionStore.getInstance().refreshStatuses();

        controller = ControllerRegistry.getController(PackageController.class);

        AppInstallCache.loadProgressRecords();

        // A missing params object or a missing "reload" key (default true) restarts from the first
        // page. Only an explicit reload=false continues paging.
        if (getParams() == null || getParams().getBoolean("reload", true))
        {
            pageIndex = 0;
        }

        // Fills the known-package list when it is empty, so controller.isInstalled in the skip
        // check has data to test against.
        if (controller.getKnownPackages().size() == 0)
        {
            controller.refreshPackages();
        }

        // Example: after two pages that both had items, pageIndex is 2 and the request asks for
        // page "3".
        int page = pageIndex + 1;

        RequestParamsBuilder builder = new RequestParamsBuilder();
        builder.put("page", String.valueOf(page));
        builder.put("androidId", DeviceToken.getInstance().getAndroidId());
        builder.put("gfsId", DeviceToken.getInstance().getGfsId());
        builder.put("root", OfferWallConfig.rootFlag);

        AsyncHttpClient client = HttpClients.getSyncClient();
        AdListHandler handler = new AdListHandler(this);
        // The handler calls handleResponse with the body on success, or notifyFailure when the
        // request fails.
        client.post(RemoteUrlStore.getInstance().getUrl(1009), builder.build(), handler);
    }

    /**
     * Runs from AdListHandler with the raw body. The result code is copied before anything else,
     * so a caller sees the server code on failure as well as on success.
     */
    void handleResponse(String responseText)
    {
        JsonResponse     jsonRes  = new JsonResponse(responseText);
        MissionStore store = MissionStore.getInstance();

        // set result code
        getResult().setCode(jsonRes.getCode());

        // error; 1111 is the server's success code
        if (jsonRes.getCode() != 1111)
        {
            // The message is copied only when the server sent one, so a failure may carry no
            // message at all.
            if (jsonRes.has("message") == true)
            {
                getResult().putString("message", jsonRes.getString("message"));
            }

            notifyFailure();
            return;
        }

        // clear mission first time
        if (pageIndex == 0)
        {
            // The store is cleared only for the first page, so a reload replaces the list while
            // later pages add to it.
            store.clearMissions();
        }

        // mission list
        if (jsonRes.has("list") == true)
        {
            JSONArray list = jsonRes.getArray("list");
            int size = list.length();

            // page end
            if (size == 0)
            {
                // An empty page sets end=1 and leaves pageIndex as it is, so the next non-reload
                // run asks for the same page again.
                getResult().putInt("end", 1);
            } else
            {
                pageIndex++;
            }

            for (int i = 0; i < size; i++)
            {
                try
                {
                    JSONObject item = list.getJSONObject(i);
                    String packageName = item.getString("package");

                    // Read on its own because the skip check below needs it. Its default is 0,
                    // which lets a mission without the key be skipped.
                    int bonus = item.has("getBonus") == true ? item.getInt("getBonus") : 0;
                    Mission data;

                    // Reusing the stored Mission lets fields that fall back to data.* below (icon,
                    // takeLeftTime, full, pause, state) keep their earlier values. A new Mission
                    // starts from its own defaults.
                    if (store.containsMission(packageName))
                    {
                        data = store.getMission(packageName);
                    } else
                    {
                        data = new Mission();
                    }

                    // sync the local install/open state with the server's click flag
                    if (item.has("click") == true)
                    {
                        // Click 1 marks the package installed and sets missionStatus to 1. Click 2
                        // also marks it opened and sets missionStatus to 3. Each mark is written
                        // only when it differs, and a null status is left alone.
                        if (item.getInt("click") == 1)
                        {
                            if (!MissionStore.getInstance().isInstalledChecked(packageName, false))
                            {
                                MissionStore.getInstance().setInstalled(packageName, true);
                            }

                            AppStatus status = MissionStore.getInstance().getStatus(packageName);

                            if (status != null && status.missionStatus != 1)
                            {
                                status.missionStatus = 1;
                                status.save();
                            }
                        } else if (item.getInt("click") == 2)
                        {
                            if (!MissionStore.getInstance().isInstalledChecked(packageName, false))
                            {
                                MissionStore.getInstance().setInstalled(packageName, true);
                            }

                            if (!MissionStore.getInstance().isOpened(packageName, false))
                            {
                                MissionStore.getInstance().setOpened(packageName, true);
                            }

                            AppStatus status = MissionStore.getInstance().getStatus(packageName);

                            if (status != null && status.missionStatus != 3)
                            {
                                status.missionStatus = 3;
                                status.save();
                            }

                        }
                    }

                    // The keys id, package, name, market, url, icon, end and finish are read
                    // without a has check, so a missing one throws. The catch then skips the item.
                    // An existing Mission keeps whatever fields were assigned before the throw.
                    data.id = item.getInt("id");
                    data.packageName = item.getString("package");
                    data.name = item.getString("name");
                    data.explain = item.has("explain") == true ? item.getString("explain") : "";
                    data.market = item.getString("market");
                    data.url = item.getString("url");
                    data.setupTrack = item.has("setup_track") ? item.getString("setup_track") : "";
                    // An empty icon from the server keeps the previous icon, which is null or a
                    // default for a new Mission.
                    data.icon = !StringUtils.isEmpty(item.getString("icon")) ? item.getString("icon") : data.icon;
                    data.bonus = item.has("bonus") == true ? item.getInt("bonus") : 0;
                    data.finishNum = item.has("finish_num") == true ? item.getString("finish_num") : "";
                    data.end = item.getInt("end");
                    data.finish = item.getInt("finish");
                    data.type = item.has("type") == true ? item.getString("type") : "";
                    data.typeId = item.has("type_id") == true ? item.getInt("type_id") : 0;
                    data.extend = item.has("extend") == true ? item.getString("extend") : "";
                    data.getBonus = item.has("getBonus") == true ? item.getInt("getBonus") : 0;
                    data.join = item.has("join") == true ? item.getString("join") : "";
                    data.takeLeftTime = item.has("takeLeftTime") == true ? item.getInt("takeLeftTime") : data.takeLeftTime;
                    data.full = item.has("full") == true ? item.getInt("full") : data.full;
                    data.pause = item.has("pause") == true ? item.getInt("pause") : data.pause;
                    data.state = item.has("state") == true ? item.getInt("state") : data.state;

                    // setLeftNum is called only when the key is present, so the earlier count
                    // otherwise stays.
                    if (item.has("left_num") == true)
                    {
                        data.setLeftNum(item.getInt("left_num"));
                    }

                    // skip missions that are not ended, give no bonus and whose app is already on the device
                    if (data.end == 0 && bonus == 0 && !store.isInstalled(packageName) && controller.isInstalled(packageName))
                    {
                        // just ignore
                    } else
                    {
                        // For type ids 246 and 254, "extend" is read a second time as an int. A
                        // non-numeric value throws and skips the item before it is added.
                        if (data.typeId == 246 || data.typeId == 254)
                        {
                            data.extendCode = item.getInt("extend");
                        }

                        // Only new packages are added. Stored ones were already updated in place
                        // through data.
                        if (!store.containsMission(packageName))
                        {
                            store.addMission(data);
                        }
                    }
                } catch (Exception e)
                {
                    // skip the item that lacks a field, keep the rest
                }
            }


        }

        // if event is send from server
        if (jsonRes.has("event") == true)
        {
            // Each event becomes a Mission with eventFlag 1. Its package name is built from a
            // fixed prefix and event_id, so event_id 7 ends in "event_7".
            JSONArray events = jsonRes.getArray("event");

            int size = events.length();

            // The try surrounds the whole loop, so one bad event stops the rest. Events added
            // before it stay in the store.
            try
            {
                for (int i = 0; i < size; i++)
                {
                    JSONObject item = events.getJSONObject(i);

                    Mission data = new Mission();
                    data.packageName = "tw.drateria.addwall.custom.event_" + item.getInt("event_id");
                    data.id = item.getInt("event_id");
                    data.icon = item.getString("icon");
                    data.name = item.getString("name");
                    data.join = item.has("ext") ? item.getString("ext") : "";
                    data.type = item.has("type") ? item.getString("type") : "";
                    data.extend = item.has("button") ? item.getString("button") : "";
                    data.url = item.getString("url");
                    data.bonus = item.has("bonus") == true ? item.getInt("bonus") : 0;
                    data.eventFlag = 1;
                    data.typeId = item.has("type_id") == true ? item.getInt("type_id") : 0;
                    // Unlike list items, events are added without a containsMission check.
                    store.addMission(data);
                }
            } catch (JSONException e)
            {
            }
        }

        // Success is reported even when items or events were skipped, or when the response had no
        // "list".
        notifySuccess();
    }

}
