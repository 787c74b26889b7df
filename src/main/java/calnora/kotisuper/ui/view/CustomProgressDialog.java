/*
 * A ProgressDialog with the app's custom theme; the static show creates, labels and displays one
 * in a single call and returns it so the caller can dismiss it.
 */
package calnora.kotisuper.ui.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import calnora.kotisuper.R;
import calnora.kotisuper.ui.view.layout.NetWorkLayout;

public class CustomProgressDialog extends ProgressDialog {

	private Context mContent;
	public CustomProgressDialog(Context context) {
		super(context,R.style.theme_customer_progress_dialog);
		mContent=context;
	}
	
	public static CustomProgressDialog show(Context context, String message){
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setMessage(message);
		dialog.show();
		
		return dialog;
	}
	
	/**
	 * Every key press, including Back, calls setStopFlagValue(true) on a new NetWorkLayout and
	 * logs the class-level stopFlag before the dialog's default key handling runs.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event){
		NetWorkLayout net=new NetWorkLayout(getContext());
		net.setStopFlagValue(true);
		Log.i("CustomProgressDialog", "NetWorkLayout.stopFlag=="+NetWorkLayout.stopFlag);
		return super.onKeyDown(keyCode,event);
	}
	
}
