/*
 * Forwards item clicks from the inner ListView to PagedListView, which looks up the clicked row
 * and passes it to its item click callback.
 */
package tw.drateria.adwall.widget;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {

    final PagedListView owner;

    ItemClickListener( PagedListView owner ) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.owner.notifyItemClick( position, view );
    }
}
