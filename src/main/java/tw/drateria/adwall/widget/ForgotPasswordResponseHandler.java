/*
 * Handles the reply to the forgot-password request sent by ForgotPasswordView. Success and failure
 * both close the view's progress dialog first and then report to the user with a toast.
 */
package tw.drateria.adwall.widget;

import android.widget.Toast;

import org.apache.http.Header;

import tw.drateria.adwall.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.JsonResponse;
import tw.drateria.adwall.util.StringUtils;

class ForgotPasswordResponseHandler extends AsyncHttpResponseHandler {

    final ForgotPasswordView owner;

    ForgotPasswordResponseHandler( ForgotPasswordView owner ) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(int code, String resp) {
        JsonResponse jsonResp = new JsonResponse(resp);
        // The dialog opened by showCover is closed before the body is inspected, whatever the
        // response contains.
        owner.dismissDialogs();
        // A toast appears only when the response carries a non-empty message.
        if ( !StringUtils.isEmpty( jsonResp.getString( "message" ) ) ) {
            Toast.makeText( owner.getActivity(), jsonResp.getString( "message" ), Toast.LENGTH_SHORT ).show();
        }

        // Only a response code of 1111 closes the screen; any other code leaves the form open for
        // another try.
        if ( jsonResp.getCode() == 1111 ) {
            owner.getActivity().finish();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        owner.dismissDialogs();
        Toast.makeText( owner.getActivity(), TextResources.getText( 20 ), Toast.LENGTH_SHORT ).show();

    }
}
