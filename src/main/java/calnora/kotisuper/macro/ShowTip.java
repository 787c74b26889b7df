/*
 * Shows short messages to the user as dialogs. showText opens a plain AlertDialog from a string
 * resource. The message-dialog path takes a resource or a string, sizes a MessageDialog and closes
 * it on its own after five seconds. displayTipDialog does the same for a titled CustomDialog,
 * whose left button also closes it.
 */
package calnora.kotisuper.macro;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

import calnora.kotisuper.ui.dialog.CustomDialog;
import calnora.kotisuper.ui.view.MessageDialog;

public class ShowTip {
	public static void showText(Context context, int resid) {
		String show = context.getResources().getString(resid);
		new AlertDialog.Builder(context).setMessage(show).show();
	}

	public static void showMessageDialog(Context context, int sbid) {
		String show = context.getResources().getString(sbid);
		messageDialog(context, show);
	}

	public static void showMessageDialog(Context context, String sbid) {
		messageDialog(context, sbid);
	}

	public static void messageDialog(Context context, String show) {
		final Context ctx = context;
		final MessageDialog dialog = new MessageDialog(ctx, show);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		int width = Parameter.windowsW;
		// Width is 85% of the screen width held in Parameter.windowsW, truncated; for 1080 pixels
		// this gives 918.
		lp.width = (int) (width * 0.85);
		// The changed attributes only apply once written back, and show comes after so the dialog
		// opens at that width.
		dialogWindow.setAttributes(lp);
		dialog.show();
		dissmissDialog(dialog);
	}

	public static void dissmissDialog(final MessageDialog dialog) {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		};
		Timer timer = new Timer();
		// Each call creates its own Timer, which fires dismiss once, 5000 ms after scheduling.
		timer.schedule(task, 5000);
	}

	/**
	 * 显示提示
	 * 
	 * @param context
	 * @param str
	 */
	public static void displayTipDialog(Context context, String title, String str) {
		final Context ctx = context;
		// The right-button handler is empty, so only the left button or the timer below closes
		// this dialog.
		final CustomDialog customDialog = new CustomDialog(ctx, true,true,false,false,false) {
			@Override
			protected void performRightBtn() {

			}
			@Override
			protected void performLeftBtn() {
				dismiss();
			}
		};
		customDialog.mTitle.setText(title);
		customDialog.mMessage.setText(str);
		customDialog.show();
		// Same five-second auto-dismiss as dissmissDialog, scheduled on a new Timer for this
		// dialog.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				customDialog.dismiss();
			}
		};
		Timer timer = new Timer();
		timer.schedule(task, 5000);
		
	}
}
