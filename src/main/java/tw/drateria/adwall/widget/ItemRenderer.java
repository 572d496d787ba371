/*
 * Row renderer contract: createView builds a row view, and bindView fills that view with one row's
 * data each time the adapter shows it.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.view.View;

public abstract class ItemRenderer {
    public abstract View createView( Context context );
    public abstract void bindView( Context context, Object data );
}
