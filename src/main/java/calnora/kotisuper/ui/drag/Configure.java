/*
 * Static fields hold the paging state that ScrollLayout and DynamicGridView read and write, so all
 * grids of one screen see the same current page and page count; init clears them all when a screen
 * opens.
 */
package calnora.kotisuper.ui.drag;

import android.app.Activity;

/**
 * Page state shared by the paged grid screens (ScrollLayout and DynamicGridView).
 */
public class Configure {

	/** Page the ScrollLayout shows. */
	public static int curentPage = 0;

	/** Number of pages the screen built. */
	public static int countPages = 0;

	/** True while a page change started by a dragged grid item is settling. */
	public static boolean isChangingPage = false;

	/** Set and cleared by the screens through G_PageListener cases 2 and 3. */
	public static boolean isDelDark = false;

	/**
	 * Resets the page state when a grid screen opens, so it starts on page 0.
	 */
	public static void init(Activity context) {
		// The Activity argument is not used; only the static fields are reset.
		curentPage = 0;
		countPages = 0;
		isChangingPage = false;
		isDelDark = false;
	}
}
