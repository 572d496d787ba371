/*
 * Inserts "_big" before a URL's last four characters (for example "a.jpg" becomes "a_big.jpg"),
 * and removeBig strips every "_big".
 */
package com.cymetec.pointcenter.lib;

public class ImageUrlBigTag {

	public static String addBig(String value) {
		String newValue = value.substring(0,value.length() - 4)+"_big"+value.substring(value.length() - 4,value.length());
		return newValue;
	}
	
	public static String removeBig(String value){
		String newValue = value.replace("_big", "");
		return newValue;
	}
	
}
