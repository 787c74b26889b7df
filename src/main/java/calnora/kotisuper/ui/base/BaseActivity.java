/*
 * Base activity group that keeps one loading dialog and builds popup windows. showLoding creates
 * the CustomProgressDialog on the UI thread only while the activity is resumed, and on later calls
 * reuses the same dialog and changes its text. hideLoding dismisses the dialog and sets the field
 * to null, so the next show builds a new one. onPause clears the resumed flag and hides the
 * dialog, and onDestroy unregisters netTypeReceiver.
 */
package calnora.kotisuper.ui.base;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import calnora.kotisuper.ui.dialog.CustomProgressDialog;

public abstract class BaseActivity extends ActivityGroup {

	private CustomProgressDialog progress;
	private String TAG = "BaseActivity";
	/**
	 * Set in onResume and cleared in onPause; while it is false, showLoding drops requests instead
	 * of queuing them.
	 */
	private boolean isResumed = false;
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	protected void onPause() {
		super.onPause();
		isResumed = false;
		hideLoding();
	}

	protected void onResume() {
		super.onResume();
		isResumed = true;

	}

	public void setProgressTv(String value) {
		if (progress != null && progress.isShowing()) {
			progress.setMessage(value);
		}
	}

	public void showLoding(final String message,
			final DialogInterface.OnCancelListener listener) {
		if (isResumed) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// 判断上一次的Progress是否已经关闭
					if (progress == null) {
						// The back key cancels the dialog and fires the listener set below;
						// touches outside it do not.
						progress = CustomProgressDialog.show(
								BaseActivity.this, message);
						progress.setCanceledOnTouchOutside(false);
						progress.setCancelable(true);
					} else {
						// A null message keeps the reused dialog's text, and a null listener below
						// keeps any listener from an earlier call.
						if (message != null) {
							progress.setMessage(message);
						}
					}

					if (listener != null) {
						progress.setOnCancelListener(listener);
					}
				}
			});
		}
	}

	public void hideLoding() {
		if (progress != null)
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Checked again on the UI thread because an earlier posted hide may already
					// have set the field to null.
					if (progress != null) {
						progress.dismiss();
						progress = null;
					}
				}
			});
	}

	public boolean isLodingShow() {
		if (progress != null && progress.isShowing()) {
			return true;
		} else {
			return false;
		}
	}

	protected void onDestroy() {
		Log.e("heart", "BaseActivity onDestroy");
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; that case is only logged, and destruction continues.
		try {
			unregisterReceiver(netTypeReceiver);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "netTypeReceiver was not registered");
		}
		super.onDestroy();
	};

	BroadcastReceiver netTypeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent arg1) {
			ConnectivityManager connectMgr = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				mNetworkInfo.getType();
			}

		}
	};

	/**
	 * 创建一个downWindow
	 * **/
	public PopupWindow makePopupWindow(Context ctx, int animationStyle,
			View contentView, int width, int height) {
		PopupWindow popupWindow = new PopupWindow(contentView,
				width, height, false);
		popupWindow.setAnimationStyle(animationStyle);
		popupWindow.setContentView(contentView);
		popupWindow.setOutsideTouchable(false);
		// A background together with setFocusable(true) lets the popup take focus, so the back key
		// can dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		return popupWindow;
	}
}
