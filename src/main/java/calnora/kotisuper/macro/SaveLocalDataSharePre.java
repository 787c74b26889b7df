/*
 * A lazy singleton over the private preferences file "share_name". getInstance keeps the
 * application context of the first caller, so contexts passed later are ignored. Booleans are
 * written synchronously with commit and read back with false as the default; strings can only be
 * read here.
 */
package calnora.kotisuper.macro;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small settings of the app (preferences file "share_name").
 */
public class SaveLocalDataSharePre {

	private static final String SHARE_NAME = "share_name";
	private static SaveLocalDataSharePre instance;
	private SharedPreferences mSharedPreferences;

	private SaveLocalDataSharePre(Context context) {
		mSharedPreferences = context.getApplicationContext().getSharedPreferences(SHARE_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * synchronized, so two threads calling at once cannot create two instances.
	 */
	public static synchronized SaveLocalDataSharePre getInstance(Context context) {
		if (instance == null) {
			instance = new SaveLocalDataSharePre(context);
		}
		return instance;
	}

	public void saveSharePreValue(String key, boolean value) {
		// commit writes before returning; its boolean result is dropped.
		mSharedPreferences.edit().putBoolean(key, value).commit();
	}

	public boolean getbooleanValue(String key) {
		// A missing key reads as false, the same as a saved false.
		return mSharedPreferences.getBoolean(key, false);
	}

	/** null when the key was never saved */
	public String getSharePreValue(String key) {
		return mSharedPreferences.getString(key, null);
	}
}
