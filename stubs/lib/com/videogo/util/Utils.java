/*
 * Stand-in for com.videogo.util.Utils of the Ezviz video cloud SDK (com.videogo).
 * Only the members the app calls.
 */
package com.videogo.util;

import android.content.Context;
import android.widget.Toast;

public class Utils {

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the text with the error code after it, e.g. "Verification failed (10011)".
	 */
	public static void showToast(Context context, int resId, int errCode) {
		Toast.makeText(context, context.getString(resId) + " (" + errCode + ")", Toast.LENGTH_SHORT).show();
	}

}
