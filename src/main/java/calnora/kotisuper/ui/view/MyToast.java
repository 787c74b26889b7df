/*
 * Wraps one system Toast made at construction; setText and show pass straight to it, so a single
 * instance can be shown again with new text.
 */
package calnora.kotisuper.ui.view;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's short message: a system text toast whose text can be set after it is made.
 */
public class MyToast {

	private Toast mToast;

	/**
	 * Starts with empty text and the short duration, so setText should give it text before show.
	 */
	public MyToast(Context context) {
		this(context, "", Toast.LENGTH_SHORT);
	}

	private MyToast(Context context, CharSequence text, int duration) {
		mToast = Toast.makeText(context, text, duration);
	}

	public static MyToast makeText(Context context, String text, int duration) {
		return new MyToast(context, text, duration);
	}

	public static MyToast makeText(Context context, int resId, int duration) {
		return new MyToast(context, context.getText(resId), duration);
	}

	public void setText(String text) {
		mToast.setText(text);
	}

	public void show() {
		mToast.show();
	}
}
