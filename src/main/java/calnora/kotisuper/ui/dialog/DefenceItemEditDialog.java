/*
 * Menu dialog for one security device, built on BaseMenuDialog's buttons. The first button sends
 * message 1 to the handler and closes. The second deletes the device through DataManage, sends
 * message 1, stores the data-changed flag as false in shared preferences, and then closes.
 * setHandler and setHiDevice must be called before either button is pressed.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.macro.SaveLocalDataSharePre;

public class DefenceItemEditDialog extends BaseMenuDialog implements View.OnClickListener{

	
	private HiDevice device;
	private Button mDelBtn, mEditBtn;
	private Handler handler;
	private Context mContext;
	public DefenceItemEditDialog(Context context, int[] btnTextIds) {
		this(context,R.style.Theme_base_Transparent, btnTextIds);
	}
	
	public DefenceItemEditDialog(Context context, int theme, int[] btnTextIds) {
		super(context, theme, btnTextIds);
		setCanceledOnTouchOutside(true);
		mContext = context;
	}
	
	public void setHandler(Handler handler){
		this.handler = handler;
	}
	public void setHiDevice(HiDevice device){
		this.device = device;
	}
	
	@Override
	protected void perFirstBtn() {
		handler.sendEmptyMessage(1);
		
		dismiss();
	}

	@Override
	protected void perSecondBtn() {
    	showDelAreaDialog();
    	delDefenceArea();
		dismiss();
	}

	@Override
	protected void perCancelBtn() {
		dismiss();
	}


	private void showDelAreaDialog(){
		
	}
	
	/**
	 * The device is deleted before the handler is told, so any refresh the handler runs sees the
	 * updated data.
	 */
	private void delDefenceArea() {
		DataManage.delDevice(device, mContext);
		handler.sendEmptyMessage(1);
		Parameter.isHideDefenceDataChangeedText = false;
		SaveLocalDataSharePre.getInstance(mContext).saveSharePreValue("defence_data_changed", Parameter.isHideDefenceDataChangeedText);
	}
}
