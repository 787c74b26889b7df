/*
 * Shows one system-alert TamperAlarmDialog for each service life and ties the two together.
 * Dismissing the dialog stops the alarm sound service and this service, and destroying this
 * service dismisses the dialog. It sets Parameter.isTamperAlarmDialogShow once the dialog is up.
 * Starts while a dialog exists do nothing.
 */
package calnora.kotisuper.service;

import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;

import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.dialog.TamperAlarmDialog;

/**
 * The tamper alarm: started by action calnora.kotisuper.action.TamperAlarmService when the gateway reports its
 * host password again while one is known (MsgProcess). It shows TamperAlarmDialog (which sounds the alarm) above
 * every screen, and ends with the dialog.
 */
public class TamperAlarmService extends Service {
	private static final String TAG = "TamperAlarmService";
	private TamperAlarmDialog dialog;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Later starts while the dialog exists are ignored, so only one dialog shows at a time.
		if (dialog == null) {
			Log.i(TAG, "tamper alarm");
			dialog = new TamperAlarmDialog(getApplicationContext());
			// Needed so a dialog built on the application context can show above other screens.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			// Runs on every dismiss, whether from the dialog's own button or from onDestroy below.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					// the alarm is acknowledged: its sound and this service end
					stopService(new Intent("calnora.kotisuper.action.AlarmService").setPackage(getPackageName()));
					stopSelf();
				}
			});
			dialog.show();
			// MsgProcess starts no second one while it shows; the dialog's OK clears it
			Parameter.isTamperAlarmDialogShow = true;
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// isShowing skips a second dismiss when the dialog's own dismiss led to this stop.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
