/*
 * A thin Dialog subclass that only forwards the context and theme resource.
 */
package calnora.kotisuper.ui.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Common base of the app's dialogs; every subclass passes its own theme.
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}
}
