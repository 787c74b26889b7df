/*
 * Writes a field by reflection, searching the object's runtime class and then each superclass for
 * a field declared with that name.
 */
package velsato.android.base.util;

import android.util.Log;

import java.lang.reflect.Field;

/**
 * Reflection helpers.
 */
public class BeanUtils {

	private static final String TAG = "BeanUtils";

	/**
	 * Sets a field by name, also a private one declared in a superclass. Returns false when no
	 * class in the hierarchy declares it or the value cannot be set.
	 */
	public static boolean setFieldValue(Object object, String fieldName, Object value) {
		Class<?> clazz = object.getClass();
		while (clazz != null) {
			try {
				Field field = clazz.getDeclaredField(fieldName);
				field.setAccessible(true);
				field.set(object, value);
				return true;
			} catch (NoSuchFieldException e) {
				// Only this class lacks the field, so the search climbs; the nearest declaration
				// wins when several classes use the name.
				clazz = clazz.getSuperclass();
			} catch (Exception e) {
				// Any other failure, such as a value of the wrong type, ends the search with false
				// instead of trying superclasses.
				Log.i(TAG, "can't set " + fieldName + ": " + e);
				return false;
			}
		}
		Log.i(TAG, "no field " + fieldName);
		return false;
	}
}
