/*
 * Callback pair that a dispatcher invokes for each open and close notification.
 */
package tw.drateria.adwall.controller;

public abstract class Listener {
    public abstract <T> void onOpen(T obj, int type);
    public abstract <T> void onClose(T obj, int type);
}
