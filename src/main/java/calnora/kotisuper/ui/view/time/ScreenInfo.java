/*
 * Holds an activity and asks its window manager for the default display's metrics on each call, so
 * every call reads the current value.
 */
package calnora.kotisuper.ui.view.time;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen size of an activity's display, used to size the time picker's text.
 */
public class ScreenInfo {

	private Activity activity;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Height of the activity's default display in pixels.
	 */
	public int getHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

}
