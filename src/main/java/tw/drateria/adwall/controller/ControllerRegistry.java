package tw.drateria.adwall.controller;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ControllerRegistry {
	
	// One shared instance per controller class
	private static Map<Class<?>, Dispatcher> controllers = new ConcurrentHashMap<Class<?>, Dispatcher>();
	
	@SuppressWarnings("unchecked")
	public static <T extends Dispatcher> T getController(Class<? extends Dispatcher> clazz) {
		// If creation fails nothing is stored, so this returns null and the next call tries to
		// create it again.
		if (!controllers.containsKey(clazz)) createController(clazz); // This means this is a new controller! Let's create it!
		return (T) controllers.get(clazz);
	}
	
	private static void createController(Class<? extends Dispatcher> clazz) {
		try {
			// Requires an accessible no-argument constructor. init runs before the instance is
			// stored, so other callers never see it uninitialised.
			Dispatcher ctr = clazz.newInstance(); // Create a new instance
			ctr.init();
			controllers.put(clazz, ctr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
