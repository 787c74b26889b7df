/*
 * A started service that owns one system-alert DefenceAlarmDialog, so the alarm shows over any
 * screen. The dialog lives as long as the service. Starts while a dialog exists do nothing, so the
 * zone id in later intents is ignored. Destroying the service dismisses the dialog.
 */
package calnora.kotisuper.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.WindowManager;

import calnora.kotisuper.ui.dialog.DefenceAlarmDialog;

/**
 * Shows DefenceAlarmDialog for the zone in extra "alarm_devid" above every screen, by action
 * calnora.kotisuper.action.AlarmDialogService. HiBasePage stops it when the link is lost while the alarm dialog
 * shows; stopping it closes the dialog.
 */
public class AlarmDialogService extends Service {
	private DefenceAlarmDialog dialog;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the first start builds the dialog; START_NOT_STICKY means the system does not
		// restart the service with a null intent.
		if (dialog == null) {
			dialog = new DefenceAlarmDialog(getApplicationContext(), intent.getStringExtra("alarm_devid")) {
				@Override
				public void sendOneMsg() {
					// the dialog's own thread sends the command to each alarming zone
				}
			};
			// The window type is set before show so that a dialog built on the application
			// context, which has no activity window, can appear above other screens.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
		}
		// The service is not recreated if its process is killed.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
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
