/*
 * Null and empty tests; a string counts as empty only when it is null or zero-length, so a string
 * of spaces is not empty.
 */
package velsato.android.base.util;

/**
 * Null and empty checks.
 */
public class NullUtils {

	/** True for null or "". */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isNull(Object obj) {
		return obj == null;
	}

	public static boolean isNotNull(Object obj) {
		return obj != null;
	}
}
