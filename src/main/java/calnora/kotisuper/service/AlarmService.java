/*
 * Plays a looping alarm sound for as long as the service runs. The first start creates and starts
 * one MediaPlayer, later starts reuse it, and onDestroy stops and releases it.
 */
package calnora.kotisuper.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import calnora.kotisuper.R;

/**
 * The alarm sound: started by action calnora.kotisuper.action.AlarmService when an alarm screen
 * opens, it plays R.raw.alarm8 in a loop until it is stopped.
 */
public class AlarmService extends Service {
	private static final String TAG = "AlarmService";
	private MediaPlayer player;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start while the sound plays does not add a second player.
		if (player == null) {
			// create() gives null when the sound can't be played
			player = MediaPlayer.create(this, R.raw.alarm8);
			if (player != null) {
				player.setLooping(true);
				player.start();
			}
			// Logs whether a player was created, since create() can fail and leave no sound.
			Log.i(TAG, "alarm sound on: " + (player != null));
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			player.stop();
			player.release();
			// Cleared after release so the released player is never touched again.
			player = null;
		}
		Log.i(TAG, "alarm sound off");
		super.onDestroy();
	}
}
