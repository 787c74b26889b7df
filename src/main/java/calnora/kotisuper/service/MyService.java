/*
 * Only logs each start and returns START_NOT_STICKY; it keeps no state, offers no binding, and the
 * system does not recreate it after a process kill.
 */
package calnora.kotisuper.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Started by action calnora.kotisuper.action.MyService once a partition's security password is verified
 * (AlarmPasswdVerifyDialog/2, which keep it in Parameter.SYSTEM_PASSWD). The starters pass nothing and nothing
 * stops or binds it, so it only runs.
 */
public class MyService extends Service {
	private static final String TAG = "MyService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "started");
		return START_NOT_STICKY;
	}
}
