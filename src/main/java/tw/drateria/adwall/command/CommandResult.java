/*
 * Output of a command, shared with its listener: an integer code, a main value, and a keyed map
 * read back through converting getters.
 */
package tw.drateria.adwall.command;

import java.io.Serializable;
import java.util.HashMap;

public class CommandResult implements Serializable {
	private Object extra = null;
	private Object value = null;
	private HashMap<String, Object> map = new HashMap<String, Object>();
	/**
	 * Stays 0 unless a command sets it, either to a server code such as 1111 or to a small status
	 * number.
	 */
	private int code = 0;
	
	public int getCode() {
		return code;
	}

	public Object getObject(String key) {
		if(!map.containsKey(key))
			return null;
		
		return map.get(key);
	}

	public void setCode(int code) {
		this.code = code;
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
	
	/**
	 * Reads the entry's string form, so a stored "7" gives 7; missing, null or unparsable entries
	 * give defVal.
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

	public Object getValue() {
		return value;
	}
	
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
	 * hasKey and hasEntry behave the same: both test for the key, even when its stored value is
	 * null.
	 */
	public boolean hasKey(String key) {
		return map.containsKey(key);
	}
	
	public boolean hasEntry(String key) {
		return map.containsKey(key);
	}
	
}
