/*
 * Sends dimmer values for the device's id and control channel through MsgFactory and
 * KotiSuperApllication.sendMsg. It maps the seek bar position directly to an index into
 * LampAdapter.VALUE. States come in through refreshDialog and become a bar position via
 * getProgress; showProgress turns a position into the lamp image's alpha. isTracking keeps
 * incoming states from moving the bar while the user drags it.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.adapter.LampAdapter;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;

/**
 * Dimmer pop-up: the lamp image switches the dimmer on or off, the bar sets one of the 13
 * brightness steps of LampAdapter, and "half" sets half brightness.
 */
public class Light extends DeviceControlDialog implements View.OnClickListener {
	private static final String TAG = "Light";
	// Dimmers are switched on with "00E0" (as in LampAdapter) and set to half with "0066".
	private static final String VALUE_ON = "00E0";
	private static final String VALUE_OFF = "0000";
	private static final String VALUE_HALF = "0066";

	private HiDevice mDevice;
	private ImageView mLightImage;
	private SeekBar mSeekBar;
	private Button mHalfBt;
	private boolean isTracking = false;

	public Light(Context context, HiDevice device) {
		super(context, R.style.Theme_base_custom_dialog);
		mDevice = device;
		setContentView(R.layout.dialog_light);
		setCanceledOnTouchOutside(true);
		mLightImage = (ImageView) findViewById(R.id.light_image);
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		mHalfBt = (Button) findViewById(R.id.half);
		// With the maximum one below VALUE's length, every bar position is a valid index into
		// VALUE.
		mSeekBar.setMax(LampAdapter.VALUE.length - 1);
		mLightImage.setOnClickListener(this);
		mHalfBt.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isTracking = false;
				// The value is sent once, when the drag ends, not for every intermediate position.
				sendValue(LampAdapter.VALUE[seekBar.getProgress()]);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isTracking = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user moves redraw here. showState calls showProgress itself after moving
				// the bar in code.
				if (fromUser) {
					showProgress(progress);
				}
			}
		});
		refreshDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.light_image:
			// The toggle reads the state stored on the device, not the bar: a closed or unknown
			// lamp is switched on, and any other state switches it off.
			if (mDevice.state == HiDevice.STATE_CLOSE || mDevice.state == HiDevice.STATE_UNKNOWN) {
				sendValue(VALUE_ON);
			} else {
				sendValue(VALUE_OFF);
			}
			break;
		case R.id.half:
			sendValue(VALUE_HALF);
			break;
		default:
			break;
		}
	}

	@Override
	public void refreshDialog() {
		showState(mDevice.state);
	}

	@Override
	public void refreshDialog(String deviceid, int state) {
		if (mDevice.device_id.equalsIgnoreCase(deviceid)) {
			showState(state);
		}
	}

	private void sendValue(String value) {
		Log.i(TAG, "dimmer " + mDevice.device_id + " -> " + value);
		Msg msg = MsgFactory.getControllDeviveMsg(mDevice.device_id, mDevice.control_channel, value);
		KotiSuperApllication.sendMsg(msg);
	}

	private void showState(int state) {
		// The bar is left alone while the user drags it.
		if (isTracking) {
			return;
		}
		int progress = getProgress(state);
		mSeekBar.setProgress(progress);
		showProgress(progress);
	}

	/** The lamp image gets brighter with the step. */
	private void showProgress(int progress) {
		// Alpha runs from 60 at step 0 up to 255 at the last STATE index. Integer division rounds
		// down in between.
		mLightImage.setImageAlpha(60 + progress * 195 / (LampAdapter.STATE.length - 1));
	}

	/** Highest brightness step that the state reaches (0xE0 gives step 11, 0x03 step 0). */
	private int getProgress(int state) {
		int progress = 0;
		// The loop never stops early, so the last index i with STATE[i] <= state wins. A state
		// below every entry stays at step 0.
		for (int i = 0; i < LampAdapter.STATE.length; i++) {
			if (LampAdapter.STATE[i] <= state) {
				progress = i;
			}
		}
		return progress;
	}
}
