/*
 * Input bag for commands: one main value plus a keyed map whose typed getters convert stored
 * objects through their string form.
 */
package tw.drateria.adwall.command;

import java.io.Serializable;
import java.util.HashMap;

public class CommandParams implements Serializable {
	private Object extra = null;
	private Object value = null;
	private HashMap<String, Object> map = new HashMap<String, Object>();
	
	public Object getValue() {
		return value;
	}

	public Object getObject(String key) {
		return map.get(key);
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void putInt(String key, int val) {
		map.put(key, val);
	}

	public void putObject(String key, Object obj) {
		map.put(key, obj);
	}

	public void putString(String key, String val) {
		map.put(key, val);
	}

	public void putBoolean(String key, boolean val) {
		map.put(key, val);
	}
	
	/**
	 * Any stored object is read via toString, so a stored "42" string yields 42; a null or
	 * unparsable entry falls back to defVal.
	 */
	public int getInt(String key, int defVal) {
		if(map.containsKey(key)) {
			try {
				defVal = Integer.parseInt(map.get(key).toString());
			} catch(Exception e) {				
			}
		}
		
		return defVal;
	}
	
	/**
	 * A null stored value makes toString throw; the exception is caught and defVal is returned.
	 */
	public String getString(String key, String defVal) {
		if(map.containsKey(key)) {
			try {
				String result = map.get(key).toString();
				if (result != null)
					defVal = result;
			} catch(Exception e) {				
			}
		}
		
		return defVal;
	}

	/**
	 * Boolean.valueOf treats only "true", ignoring case, as true. Any other present value, such as
	 * "yes" or 1, yields false rather than defVal.
	 */
	public boolean getBoolean(String key, boolean defVal) {
		if(map.containsKey(key)) {
			try {
				defVal = Boolean.valueOf(map.get(key).toString());
			} catch(Exception e) {
			}
		}

		return defVal;
	}
	
}
