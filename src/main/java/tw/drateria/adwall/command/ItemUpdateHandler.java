/*
 * Merges one mission from the "info" object of the response into MissionStore and makes that
 * Mission the result of ItemUpdateCommand.
 */
package tw.drateria.adwall.command;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tw.drateria.adwall.comm.MissionStore;
import tw.drateria.adwall.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.util.AdwallLogger;
import tw.drateria.adwall.util.JsonResponse;
import tw.drateria.adwall.util.StringUtils;

class ItemUpdateHandler extends AsyncHttpResponseHandler
{
    final ItemUpdateCommand command;

    ItemUpdateHandler(ItemUpdateCommand command){
        this.command = command;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
    {
        command.notifyFailure();
    }

    @Override
    public void onSuccess(int statusCode, String responseText)
    {
        JsonResponse jsonRes = new JsonResponse(responseText);
        AdwallLogger.logMessage(responseText);

        // 1111 is the server's success code
        if (jsonRes.getCode() == 1111)
        {
            // The fields are mapped much like the list handling in AdListCommand, with a few
            // differences. A missing url keeps the stored one, finishNum defaults to "0" instead
            // of "", content is read, and join is overwritten only when present.
            JSONObject item = jsonRes.getObject("info");

            try
            {
                Mission data;

                // Reusing the stored Mission means the caller and the store share one object, and
                // fields that fall back to data.* keep their earlier values.
                if (MissionStore.getInstance().containsMission(item.getString("package")))
                {
                    data = MissionStore.getInstance().getMission(item.getString("package"));
                } else
                {
                    data = new Mission();
                }

                // The keys id, package, name, market, icon, end and finish are read without a has
                // check. A missing one throws JSONException, and the command fails without a
                // message. Fields already assigned to a stored Mission stay changed.
                data.id = item.getInt("id");
                data.packageName = item.getString("package");
                data.name = item.getString("name");
                data.explain = item.has("explain") == true ? item.getString("explain") : "";
                data.market = item.getString("market");
                data.url = item.has("url") == true ? item.getString("url") : data.url;
                data.setupTrack = item.has("setup_track") ? item.getString("setup_track") : "";
                data.icon = !StringUtils.isEmpty(item.getString("icon")) ? item.getString("icon") : data.icon;
                data.bonus = item.has("bonus") == true ? item.getInt("bonus") : 0;
                data.finishNum = item.has("finish_num") == true ? item.getString("finish_num") : "0";
                data.end = item.getInt("end");
                data.finish = item.getInt("finish");
                data.type = item.has("type") == true ? item.getString("type") : "";
                data.typeId = item.has("type_id") == true ? item.getInt("type_id") : 0;
                data.extend = item.has("extend") == true ? item.getString("extend") : "";
                data.getBonus = item.has("getBonus") == true ? item.getInt("getBonus") : 0;
                data.content = item.has("content") == true ? item.getString("content") : data.content;
                data.takeLeftTime = item.has("takeLeftTime") == true ? item.getInt("takeLeftTime") : data.takeLeftTime;
                data.full = item.has("full") == true ? item.getInt("full") : data.full;
                data.pause = item.has("pause") == true ? item.getInt("pause") : data.pause;
                data.state = item.has("state") == true ? item.getInt("state") : data.state;

                if (item.has("join") == true)
                {
                    data.join = item.getString("join");
                }

                if (item.has("left_num") == true)
                {
                    data.setLeftNum(item.getInt("left_num"));
                }

                // For type ids 246 and 254, "extend" is read a second time as an int. A
                // non-numeric value throws and the command fails.
                if (data.typeId == 246 || data.typeId == 254)
                {
                    data.extendCode = item.getInt("extend");
                }

                // Only a mission not yet in the store is added. A stored one was updated in place.
                if (!MissionStore.getInstance().containsMission(data.packageName))
                {
                    MissionStore.getInstance().addMission(data);
                }

                // The result is the Mission the store holds, so changes to it by the caller also
                // change the store's entry.
                command.getResult().setValue(data);
                command.notifySuccess();
            } catch (JSONException e)
            {
                command.notifyFailure();
            }
        } else
        {
            command.getResult().putString("message", jsonRes.getString("message"));
            command.notifyFailure();
        }
    }

}
