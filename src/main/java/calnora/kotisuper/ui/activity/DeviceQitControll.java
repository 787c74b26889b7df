/*
 * Drives a fifteen-button remote-control screen for one device, built on DevBaseControl. onCreate
 * looks the device up by the Intent's id and picks one of two layouts by its module_id. It then
 * wires the buttons in init and sends a state query for the HiDevice carried in the Intent's
 * "device" extra. Each button is tagged with its 1-based key number, and every click is handed to
 * btClick.
 */
package calnora.kotisuper.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.db.IrKey;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;

public class DeviceQitControll extends DevBaseControl implements View.OnClickListener {
	private static final String TAG="DeviceQitControll";
	/**
	 * Name resources in key order: the first seven keys have fixed labels, and the remaining nine
	 * all share tv_define.
	 */
	public static int[] nameResIds = new int[] { R.string.poweron,
			R.string.poweroff, R.string.okok, R.string.top, R.string.bottom,
			R.string.left, R.string.right, R.string.tv_define,
			R.string.tv_define, R.string.tv_define, R.string.tv_define,
			R.string.tv_define, R.string.tv_define, R.string.tv_define,
			R.string.tv_define, R.string.tv_define };

	/**
	 * Runs parallel to nameResIds: 1 marks a key whose label may be renamed, 0 marks a fixed one.
	 */
	public static int[] canRenames = new int[] { 0, 0, 0, 0, 0, 0, 0, 1, 1, 1,
			1, 1, 1, 1, 1, 1 };
	
	Button bt_on,bt_define1,bt_define2,bt_define3,bt_define4,bt_define5,bt_define6,bt_define7,bt_define8,
		   bt_define9,bt_define10,bt_define11,bt_define12,bt_define13,bt_define14;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stores the concrete class in the inherited cls field, the same field DeviceRfAcControll
		// passes to ChooseTemplate as "targetclass".
		this.cls=getClass();
		
		String deviceId = getIntent().getStringExtra(
				"device_controll_deviceId");
		try {
			device = DataManage.getDevice(deviceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// module_id is 1-based: 1 selects template_qit_1 and 2 selects template_qit_2. The layout
		// has to be set before init looks up any views.
		tempResIds=new int[]{R.layout.template_qit_1,R.layout.template_qit_2};
		tempImgResIds=new int[]{R.drawable.qit_temp_1,R.drawable.qit_temp_2};
		this.setContentView(tempResIds[device.module_id-1]);
		
		init();

		HiDevice gfDevice = (HiDevice)this.getIntent()
				.getSerializableExtra("device");
		// The query targets the device_id and control_channel of the serialized device in the
		// Intent, not the device fetched by id above.
		sendQueryRFDeviceMsg(gfDevice);
	}
	
	private void sendQueryRFDeviceMsg(HiDevice gfDevice){
		Msg msg=MsgFactory.getDeviveStateMsg(gfDevice.device_id, gfDevice.control_channel);
		KotiSuperApllication.sendMsg(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void intData() {
	
	}
	
	private void init() {
		mTitleBar.setTitle(device.name);
		bts=new ArrayList<Button>();
		bt_on = (Button) findViewById(R.id.bt_on);
		bt_define1 = (Button) findViewById(R.id.bt_define1);
		bt_define2 = (Button) findViewById(R.id.bt_define2);
		bt_define3 = (Button) findViewById(R.id.bt_define3);
		bt_define4 = (Button) findViewById(R.id.bt_define4);
		bt_define5 = (Button) findViewById(R.id.bt_define5);
		bt_define6 = (Button) findViewById(R.id.bt_define6);
		bt_define7 = (Button) findViewById(R.id.bt_define7);
		bt_define8 = (Button) findViewById(R.id.bt_define8);
		bt_define9 = (Button) findViewById(R.id.bt_define9);
		
		bt_define10 = (Button) findViewById(R.id.bt_define10);
		bt_define11 = (Button) findViewById(R.id.bt_define11);
		bt_define12 = (Button) findViewById(R.id.bt_define12);
		bt_define13 = (Button) findViewById(R.id.bt_define13);
		bt_define14= (Button) findViewById(R.id.bt_define14);
		
		bts.add(bt_on);
		bts.add(bt_define1);
		bts.add(bt_define2);
		bts.add(bt_define3);
		bts.add(bt_define4);
		bts.add(bt_define5);
		bts.add(bt_define6);
		bts.add(bt_define7);
		bts.add(bt_define8);
		bts.add(bt_define9);
		bts.add(bt_define10);
		bts.add(bt_define11);
		bts.add(bt_define12);
		bts.add(bt_define13);
		bts.add(bt_define14);
		int size=bts.size();
		for(int i=0;i<size;i++){
			// Tags run from 1 to 15 in list order, so bt_on is key 1 and bt_define14 is key 15.
			// The same number selects the stored IrKey.
			bts.get(i).setTag(i+1);
			bts.get(i).setOnClickListener(this);
			//显示钥起名
			IrKey irKey=findIrKey(i+1);
			// Only keys with is_show_name equal to 1 take their stored name; all other keys keep
			// the text from the layout.
			if(irKey.is_show_name==1){
				bts.get(i).setText(irKey.name);
			}
		}
	}

	@Override
	public void onClick(View v) {
		btClick(v);
	}
}
