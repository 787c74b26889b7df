/*
 * Three buttons send fixed values for the device's id and control channel through MsgFactory and
 * KotiSuperApllication.sendMsg. The image is redrawn only from a state: the stored one at
 * creation, or one that refreshDialog receives. A button press therefore does not change the image
 * until the gateway reports the new state.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;

/**
 * Curtain pop-up: open, stop and close buttons and an image of the curtain's state.
 */
public class Curtain extends DeviceControlDialog implements View.OnClickListener {
	private static final String TAG = "Curtain";
	// Same values as the curtain rows of ListRFKeyDialog.
	private static final String VALUE_OPEN = "00FF";
	private static final String VALUE_STOP = "0080";
	private static final String VALUE_CLOSE = "0000";

	private HiDevice mDevice;
	private ImageView mCurtainImage;

	public Curtain(Context context, HiDevice device) {
		super(context, R.style.Theme_base_custom_dialog);
		mDevice = device;
		setContentView(R.layout.dialog_curtain);
		setCanceledOnTouchOutside(true);
		mCurtainImage = (ImageView) findViewById(R.id.curtain_image);
		((Button) findViewById(R.id.open)).setOnClickListener(this);
		((Button) findViewById(R.id.stop)).setOnClickListener(this);
		((Button) findViewById(R.id.close)).setOnClickListener(this);
		// The first image comes from the state stored on the device when the dialog is made.
		refreshDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open:
			sendValue(VALUE_OPEN);
			break;
		case R.id.stop:
			sendValue(VALUE_STOP);
			break;
		case R.id.close:
			sendValue(VALUE_CLOSE);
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
		// Reports for other devices are ignored, and the id match is case-insensitive.
		if (mDevice.device_id.equalsIgnoreCase(deviceid)) {
			showState(state);
		}
	}

	private void sendValue(String value) {
		Log.i(TAG, "curtain " + mDevice.device_id + " -> " + value);
		// Nothing is redrawn here. The image waits for the reported state to arrive through
		// refreshDialog.
		Msg msg = MsgFactory.getControllDeviveMsg(mDevice.device_id, mDevice.control_channel, value);
		KotiSuperApllication.sendMsg(msg);
	}

	/** Closed (or unknown) and stopped have their own images; any other state is open. */
	private void showState(int state) {
		// For example, STATE_STOP shows the stop image, and any value other than close, unknown or
		// stop shows the open image.
		if (state == HiDevice.STATE_CLOSE || state == HiDevice.STATE_UNKNOWN) {
			mCurtainImage.setImageResource(R.drawable.device_curtain_close1);
		} else if (state == HiDevice.STATE_STOP) {
			mCurtainImage.setImageResource(R.drawable.device_curtain_stop);
		} else {
			mCurtainImage.setImageResource(R.drawable.device_curtain_open1);
		}
	}
}
