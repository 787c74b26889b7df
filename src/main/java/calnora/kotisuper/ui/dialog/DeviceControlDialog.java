/*
 * An abstract base that adds two refresh hooks to BaseDialog. A device screen can then update an
 * open control dialog without knowing its concrete type. Curtain and Light implement both hooks by
 * matching the id and redrawing.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;

/**
 * A dialog that controls devices. The device screen calls refreshDialog while the dialog shows,
 * after a device state has changed.
 */
public abstract class DeviceControlDialog extends BaseDialog {

	public DeviceControlDialog(Context context, int theme) {
		super(context, theme);
	}

	/** Redraws from the current state of the shown device(s). */
	public abstract void refreshDialog();

	/** Applies a state that the gateway reported for the device with this id. */
	public abstract void refreshDialog(String deviceid, int state);
}
