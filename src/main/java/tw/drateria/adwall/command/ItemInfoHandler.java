/*
 * Turns the item-info response into the result of ItemInfoCommand, storing the "info" map as its
 * value.
 */
package tw.drateria.adwall.command;

import java.util.HashMap;

import org.apache.http.Header;

import tw.drateria.adwall.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.util.JsonResponse;

class ItemInfoHandler extends AsyncHttpResponseHandler
{
    final ItemInfoCommand command;

    ItemInfoHandler(ItemInfoCommand command){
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

        // 1111 is the server's success code
        if (jsonRes.getCode() == 1111)
        {
            // Even with the success code, a response without an "info" map counts as a failure and
            // passes on the server's message.
            HashMap<String, String> res = jsonRes.getMap("info");

            if (res != null)
            {
                command.getResult().setValue(res);
                command.notifySuccess();
            } else
            {
                command.getResult().putString("message", jsonRes.getString("message"));
                command.notifyFailure();
            }
        } else
        {
            // Any other code fails, with the server's message copied into the result.
            command.getResult().putString("message", jsonRes.getString("message"));
            command.notifyFailure();
        }

    }

}
