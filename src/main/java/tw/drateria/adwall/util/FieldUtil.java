/*
 * Writes a value into an object's field by name through reflection. It searches for the declaring
 * class upward from the object's runtime class and lifts access checks when needed.
 */
package tw.drateria.adwall.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 反射物件欄位小幫手
 */
public class FieldUtil {

    /**
     * 尋找指定類別的欄位實體
     * @param searchType 指定類別
     * @param name 欄位名稱
     */
    protected static Field findField(Class<?> searchType, String name) {
        // getDeclaredField sees private fields too; the walk climbs superclasses and stops before
        // Object, returning null when no class declares the name.
        while (searchType != Object.class) {
            try {
                return searchType.getDeclaredField(name);
            } catch (NoSuchFieldException Ex) {
                searchType = searchType.getSuperclass();
            }
        }
        return null;
    }

    /**
     * 尋找指定物件的欄位實體
     * @param target 指定物件
     * @param name 欄位名稱
     */
    protected static Field findFieldOnObject(Object target, String name) {
        return findField(target.getClass(), name);
    }

    /**
     * 設定指定物件的欄位值
     * @param target 指定物件
     * @param name 欄位名稱
     * @param value 欄位值
     */
    public static void setFieldValue(final Object target, final String name, final Object value) {
        Field field = findFieldOnObject(target, name);
        if (field == null) {
            throw new IllegalArgumentException("Could not find field [" + name + "] on target [" + target + "]");
        }
        makeAccessible(field);
        try {
            // field.set throws IllegalArgumentException if the value does not fit the field's
            // type; an IllegalAccessException is ignored and the field keeps its value.
            field.set(target, value);
        } catch (IllegalAccessException ex) {

        }
    }

    /**
     * 設定指定欄位的存取權限
     * @param field 指定欄位
     */
    protected static void makeAccessible(Field field) {
        if (!Modifier.isPublic(field.getModifiers()) ||
                !Modifier.isPublic(field.getDeclaringClass().getModifiers())) {
            field.setAccessible(true);
        }
    }
}
