/*
 * Shows a progress dialog styled by theme_customer_progress_dialog. The static show method builds
 * one, sets its message, positions its window and shows it, then returns the instance for the
 * caller to dismiss.
 */
package calnora.kotisuper.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import calnora.kotisuper.R;

/**
 * 自定义进度条
 * 
 * 
 */
public class CustomProgressDialog extends ProgressDialog {
	private Context mContext;
	private static final String TAG = "CustomProgressDialog";

	public CustomProgressDialog(Context context) {
		super(context, R.style.theme_customer_progress_dialog);
		this.mContext = context;
	}

	/**
	 * 获得ProgressDialog实例
	 * 
	 * @param context
	 * @param message
	 * @return
	 */
	public static CustomProgressDialog show(Context context, String message) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setMessage(message);

		// 设置Dialog在屏幕中显示的位置
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// With CENTER gravity, x and y act as offsets from the centered position, so the dialog
		// sits 100 pixels right of center and is not moved vertically.
		lp.x = 100; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		dialogWindow.setAttributes(lp);
		dialog.show();

		return dialog;
	}

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 Log.i(TAG, "2");
		 }
		 
		 // The back key is only logged; passing it on to the superclass keeps the normal back
		 // handling.
		 return super.onKeyDown(keyCode, event);
	 }
}
