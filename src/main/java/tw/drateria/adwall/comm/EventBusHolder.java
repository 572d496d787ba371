package tw.drateria.adwall.comm;

import tw.drateria.adwall.eventbus.EventBus;

public class EventBusHolder {
    public static EventBus eventBus = new EventBus();
    public static EventBus secondaryEventBus = new EventBus();

    public static EventBus getEventBus() {
        return eventBus;
    }
}
