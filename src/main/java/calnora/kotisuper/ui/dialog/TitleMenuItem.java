/*
 * Holds one pop-up menu entry: the fields are assigned only in the constructor and are read only
 * through the getters.
 */
package calnora.kotisuper.ui.dialog;

import android.graphics.drawable.Drawable;

/**
 * One entry of a title bar pop-up menu: the type tells the click handler what to do.
 */
public class TitleMenuItem {

	private String type;
	private Drawable leftIcon;
	private Drawable rightIcon;
	private String title;

	/**
	 * No argument is checked, so any of them may be null.
	 */
	public TitleMenuItem(String type, Drawable leftIcon, Drawable rightIcon, String title) {
		this.type = type;
		this.leftIcon = leftIcon;
		this.rightIcon = rightIcon;
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public Drawable getLeftIcon() {
		return leftIcon;
	}

	public Drawable getRightIcon() {
		return rightIcon;
	}

	public String getTitle() {
		return title;
	}
}
