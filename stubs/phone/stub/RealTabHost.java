// Stands in for the phone's own TabHost: Robolectric's ShadowTabHost keeps the tabs in a list of its own and leaves the
// TabWidget empty; these shadows implement nothing, so the platform's TabHost and TabSpec run (robolectric.properties).
package stub;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
