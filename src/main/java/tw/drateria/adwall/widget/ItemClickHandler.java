/*
 * Click callback for the exchange list. Given the clicked row's string map, it opens a web-view
 * activity when the row has a url, and otherwise a common activity showing the exchange widget for
 * the row's id.
 */
package tw.drateria.adwall.widget;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

import tw.drateria.adwall.activity.OLCommActivity;
import tw.drateria.adwall.activity.OLWebViewActivity;
import tw.drateria.adwall.util.AdUtil;

class ItemClickHandler extends PagedListView.ItemClickCallback {

    final ExchangeListFragment owner;

    ItemClickHandler( ExchangeListFragment owner ) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(Object item, int position, View view) {
        HashMap<String,String> meta = (HashMap<String, String>) item;

        if ( item != null ) {
            Intent intent;

            if ( meta.containsKey( "url" ) ) {
                // The row url is passed to AdUtil.buildSignedUrl with null as the second argument,
                // and the web view receives the result; the row name becomes the page title.
                String url = AdUtil.buildSignedUrl( meta.get( "url" ), null );

                intent = new Intent( this.owner.getActivity(), OLWebViewActivity.class );
                intent.putExtra( "url", url );
                intent.putExtra( "title", meta.get( "name" ) );
            }
            else {
                // A row without a url is identified to the next screen only by the widget name and
                // the row's id.
                intent = new Intent( this.owner.getActivity(), OLCommActivity.class );
                intent.putExtra("widget", "exchange");
                intent.putExtra("id", meta.get( "id" ));
            }

            this.owner.getActivity().startActivity( intent );
        }
    }
}
