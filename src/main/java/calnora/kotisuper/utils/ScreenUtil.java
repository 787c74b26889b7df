/*
 * Converts sizes given in pixels of the design into the screen's pixels with proportional integer
 * math and writes them into a view's layout params. scaleX scales widths and left or right
 * margins; scaleY scales heights and top or bottom margins.
 */
package calnora.kotisuper.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import calnora.kotisuper.macro.Parameter;

/**
 * Sizes views from a 2048 x 1440 design to the real screen (Parameter.SCREEN_WIDTH/HEIGHT).
 */
public class ScreenUtil {

	private static final int DESIGN_WIDTH = 2048;
	private static final int DESIGN_HEIGHT = 1440;

	/** Margin sides for setViewSizeInScreen, in setMargins order. */
	private static final int MARGIN_LEFT = 1;
	private static final int MARGIN_TOP = 2;
	private static final int MARGIN_RIGHT = 3;
	private static final int MARGIN_BOTTOM = 4;

	/** Sets the scaled width and height of a view that sits in a LinearLayout. */
	public static void setllViewSizeInScreen(View view, int width, int height) {
		ViewGroup.LayoutParams lp = getParams(view);
		lp.width = scaleX(width);
		lp.height = scaleY(height);
		view.setLayoutParams(lp);
	}

	/**
	 * Sets the scaled width and height and a scaled margin on one side: 1 left, 2 top, 3 right,
	 * 4 bottom.
	 */
	public static void setViewSizeInScreen(View view, int width, int height, int margin, int side) {
		ViewGroup.LayoutParams lp = getParams(view);
		lp.width = scaleX(width);
		lp.height = scaleY(height);
		// The margin is applied only when the params support margins; any side outside 1 to 4
		// leaves all margins alone.
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
			switch (side) {
			case MARGIN_LEFT:
				mlp.leftMargin = scaleX(margin);
				break;
			case MARGIN_TOP:
				mlp.topMargin = scaleY(margin);
				break;
			case MARGIN_RIGHT:
				mlp.rightMargin = scaleX(margin);
				break;
			case MARGIN_BOTTOM:
				mlp.bottomMargin = scaleY(margin);
				break;
			default:
				break;
			}
		}
		view.setLayoutParams(lp);
	}

	/** The view's own params (they match its parent), or LinearLayout params for a new view. */
	private static ViewGroup.LayoutParams getParams(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// A view with no parent yet has no params; LinearLayout params are used because they
		// support margins.
		if (lp == null) {
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		return lp;
	}

	private static int scaleX(int value) {
		// Multiplies before dividing so integer division does not lose precision, e.g. a screen
		// width of 1024 and a value of 200 give 1024 * 200 / 2048 = 100.
		return Parameter.SCREEN_WIDTH * value / DESIGN_WIDTH;
	}

	private static int scaleY(int value) {
		// Example: a screen height of 720 and a value of 300 give 720 * 300 / 1440 = 150.
		return Parameter.SCREEN_HEIGHT * value / DESIGN_HEIGHT;
	}
}
