/*
 * Routes HTTP callbacks to AdListCommand: a failed request calls notifyFailure, while a response
 * body is logged and given to handleResponse, which checks the server code itself.
 */
package tw.drateria.adwall.command;

import org.apache.http.Header;

import tw.drateria.adwall.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.util.AdwallLogger;

class AdListHandler  extends AsyncHttpResponseHandler
{
    final AdListCommand command;

    AdListHandler(AdListCommand command){
        this.command = command;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e)
    {
        // notify failure response
        command.notifyFailure();
    }

    @Override
    public void onSuccess(int statusCode, String responseText)
    {
        // notify successful response
        AdwallLogger.logMessage(responseText);
        command.handleResponse(responseText);
    }

}
