/*
 * Holds two separate EventBus instances shared by the whole process; events posted on one are
 * never delivered to subscribers of the other.
 */
package tw.drateria.adwall.comm;

import de.greenrobot.event.EventBus;

public class EventBusHolder {
    public static EventBus eventBus = new EventBus();
    public static EventBus secondaryEventBus = new EventBus();

    /**
     * Returns only the primary bus; the secondary bus is reached through its public field.
     */
    public static EventBus getEventBus() {
        return eventBus;
    }
}
