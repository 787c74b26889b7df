/*
 * Plain Dialog subclass that only forwards the two standard constructors, with or without a theme.
 */
package calnora.kotisuper.ui.dialog;

import android.app.Dialog;
import android.content.Context;

public class HiBaseDialog extends Dialog {

	
	
	public HiBaseDialog(Context context, int theme) {
		super(context, theme);
	}
	public HiBaseDialog(Context context ) {
		super(context);
	}
	
}
