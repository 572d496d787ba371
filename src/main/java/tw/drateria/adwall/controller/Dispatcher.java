/*
 * Base for controllers that pass open and close notifications to each registered listener in turn.
 * The type argument defaults to 0 when it is left out.
 */
package tw.drateria.adwall.controller;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Dispatcher {
	
	/**
	 * The copy-on-write list lets a listener add or remove listeners during a notification,
	 * because the loop walks the snapshot taken when it started.
	 */
	public Collection<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	public abstract void init();
	public <T> void notifyOpen(T obj) {
		notifyOpen(obj, 0);
	}
	public <T> void notifyOpen(T obj, int type) {
		for (Listener listener: listeners) {
			listener.onOpen(obj, type);
		}
	}
	public <T> void notifyClose(T obj) {
		notifyClose(obj, 0);
	}
	public <T> void notifyClose(T obj, int type) {
		for (Listener listener: listeners) {
			listener.onClose(obj, type);
		}
	}
}
