/*
 * Static helper that turns decimal text from the layout files into hex text.
 */
package calnora.kotisuper.custom.util;

/**
 * Conversions for values read from the panel layout files.
 */
public class StreamUtils {

	/**
	 * Turns a decimal number into upper-case hex without padding, e.g. "20480" gives "5000" and
	 * "1" gives "1". An empty attribute stays empty; other non-numbers throw
	 * NumberFormatException.
	 */
	public static String getHexString(String decimal) {
		if (decimal == null || decimal.length() == 0) {
			return decimal;
		}
		// Only the parse trims, so a blank "  " passes the empty check above and then throws.
		return Integer.toHexString(Integer.parseInt(decimal.trim())).toUpperCase();
	}
}
