/*
 * Turns the card-page response into the result of PageLoadCommand, choosing the card list by the
 * command's "type" parameter.
 */
package tw.drateria.adwall.command;

import java.util.HashMap;
import java.util.LinkedList;

import org.apache.http.Header;

import tw.drateria.adwall.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.util.AdwallLogger;
import tw.drateria.adwall.util.JsonResponse;

class PageLoadHandler extends AsyncHttpResponseHandler
{
    final PageLoadCommand command;

    PageLoadHandler(PageLoadCommand command){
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
        AdwallLogger.logMessage(responseText);
        JsonResponse jsonRes = new JsonResponse(responseText);

        // 1111 is the server's success code
        if (jsonRes.getCode() == 1111)
        {
            // The result value is the code itself, and the requested page is echoed back so the
            // caller can tell replies apart.
            command.getResult().setValue(jsonRes.getCode());
            command.getResult().putInt("page", command.getParams().getInt("page", 1));

            LinkedList<HashMap<String, String>> cards = null;

            // Type 0, which is also the default, reads "card". Any other type reads "pcard".
            if (command.getParams().getInt("type", 0) == 0)
            {
                cards = jsonRes.getList("card");
            } else
            {
                cards = jsonRes.getList("pcard");
            }

            // An empty list sets complete=1. A missing list (null) does not, and it is still
            // stored as "list".
            if (cards != null && cards.size() == 0)
            {
                command.getResult().putInt("complete", 1);
            }

            command.getResult().putObject("list", cards);
            command.notifySuccess();
        } else
        {
            // Any other code fails, with the server's message copied into the result.
            command.getResult().putString("message", jsonRes.getString("message"));
            command.notifyFailure();
        }
    }

}
