/*
 * Static helpers that turn an Object into text, or cast it to String and parse it as an int.
 */
package com.cymetec.pointcenter.lib;

public class BaseTypeConvert {
    public static String convertString(Object object){
        return String.valueOf(object);
    }
    public static int convertInt(Object object){return Integer.valueOf((String)object);}
}
