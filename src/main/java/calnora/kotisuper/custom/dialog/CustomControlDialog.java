/*
 * A device control dialog whose layout comes from an XML file named after the device id. For
 * example, device id "abc" loads "abc.xml" into a container, which a DialogView then lays out.
 * Both refresh variants pass state changes down to the DialogButton children.
 */
package calnora.kotisuper.custom.dialog;

import android.content.Context;

import calnora.kotisuper.custom.bean.HContainer;
import calnora.kotisuper.custom.xml.XMLHelper;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.ui.dialog.DeviceControlDialog;

public class CustomControlDialog extends DeviceControlDialog {

	private Context mContext;
	private HContainer mContainer;
	private DialogView mDialogView;

	public CustomControlDialog(Context context, HiDevice device, int theme) {
		super(context, theme);
		mContext = context;
		String xmlname = device.device_id + ".xml";
		mContainer = XMLHelper.getContainer(xmlname, mContext);

		mDialogView = new DialogView(context, mContainer, device);
		this.setContentView(mDialogView, mDialogView.getParams());
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void refreshDialog() {
		// Only direct children are scanned; children that are not DialogButtons are skipped.
		int count = mDialogView.getChildCount();
		for (int i = 0; i < count; i++) {
			if (mDialogView.getChildAt(i) instanceof DialogButton) {
				DialogButton button = (DialogButton) mDialogView.getChildAt(i);
				button.refreshButtonBg();
			}
		}
	}
	
	@Override
	public void refreshDialog(String deviceid, int state) {
		int count = mDialogView.getChildCount();
		for (int i = 0; i < count; i++) {
			if (mDialogView.getChildAt(i) instanceof DialogButton) {
				DialogButton button = (DialogButton) mDialogView.getChildAt(i);
				// Each button compares the id itself, so only power buttons bound to this device
				// change.
				button.refreshButtonBg(deviceid, state);
			}
		}
	}

}
