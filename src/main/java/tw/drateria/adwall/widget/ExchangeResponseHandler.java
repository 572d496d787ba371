package tw.drateria.adwall.widget;

import org.apache.http.Header;

import tw.drateria.adwall.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.util.JsonResponse;

class ExchangeResponseHandler extends AsyncHttpResponseHandler {

    final ExchangeFormView owner;

    ExchangeResponseHandler( ExchangeFormView owner ) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(int code, String resp) {
        JsonResponse jsonResp = new JsonResponse(resp);

        if ( jsonResp.getCode() == 1111 ) {

        }
    }

    @Override
    public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable error) {

    }
}
