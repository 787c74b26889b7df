/*
 * Controls an RF air conditioner through fixed command codes. onCreate loads the device and sets
 * one of two layouts by module_id. It then calls init, initState and intData in that order to
 * build the button list, restore the power, mode and temperature display from the device record,
 * and show the mode text. A click picks a code from the parallel code arrays by the current
 * temperature index or mode, sends it through MsgFactory and KotiSuperApllication, and stores the
 * new mode or index back on device; update redraws the display from a reported state. The title
 * bar's right button toggles an edit mode that can open ChooseTemplate.
 */
package calnora.kotisuper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.ui.view.layout.TitleBar;

public class DeviceRfAcControll extends DevBaseControl implements View.OnClickListener {
	private static final String TAG="DeviceRfAcControll";
	/**
	 * Label resources in the same order as the buttons added to bts in init, so entry i names the
	 * button tagged i+1.
	 */
	public static int[] nameResIds = new int[]{R.string.power,R.string.ac_temperature_sub,R.string.ac_temperature_add,
		R.string.accol,R.string.achot,R.string.ac_chus,R.string.ac_qingf,R.string.ac_auto};

	/**
	 * Cooling digits, indexed by current_wd_index. col_tempuratuer_codes holds the code for the
	 * same index; for example, index 5 shows num_26 and sends "0004".
	 */
	public static int[] col_tempuratuers=new int[]{R.drawable.num_16,R.drawable.num_18,R.drawable.num_20,R.drawable.num_22,R.drawable.num_24,R.drawable.num_26,R.drawable.num_28};
	/**
	 * Heating digits, one entry fewer than cooling. Index 3 shows num_26 and pairs with
	 * hot_tempuratuer_codes[3], which is "0013".
	 */
	public static int[] hot_tempuratuers=new int[]{R.drawable.num_20,R.drawable.num_22,R.drawable.num_24,R.drawable.num_26,R.drawable.num_28,R.drawable.num_30};
	public static String[] col_tempuratuer_codes=new String[]{"0006","0007","0001","0002","0003","0004","0005"};
	public static String[] hot_tempuratuer_codes=new String[]{"0010","0011","0012","0013","0014","0015"};
	/**
	 * Entries 0, 1 and 2 go with define1, define2 and define3. In power_codes, entry 0 is sent
	 * while the unit shows off and entry 1 while it shows on.
	 */
	public static String[] mode_codes=new String[]{"000B","000C","000D"};
	public static String[] power_codes=new String[]{"0000","0008"};
	
	/**
	 * Maps a button's label resource, taken from nameResIds, to the label resources of the single
	 * keys it stands for. The static block below fills it once.
	 */
	public static HashMap<Integer, ArrayList<Integer>> oneBtKeys=new HashMap<Integer, ArrayList<Integer>>();
	static{
		ArrayList<Integer> power_keys=new ArrayList<Integer>();
		power_keys.add(R.string.poweron);
		power_keys.add(R.string.poweroff);
		oneBtKeys.put(R.string.power, power_keys);
		
		ArrayList<Integer> temp_sub_keys=new ArrayList<Integer>();
		// Seven cooling labels, as many as col_tempuratuers has; the heating list below has six,
		// matching hot_tempuratuers.
		temp_sub_keys.add(R.string.zhil16);
		temp_sub_keys.add(R.string.zhil18);
		temp_sub_keys.add(R.string.zhil20);
		temp_sub_keys.add(R.string.zhil22);
		temp_sub_keys.add(R.string.zhil24);
		temp_sub_keys.add(R.string.zhil26);
		temp_sub_keys.add(R.string.zhil28);
		oneBtKeys.put(R.string.ac_temperature_sub, temp_sub_keys);
		
		ArrayList<Integer> temp_add_keys=new ArrayList<Integer>();
		temp_add_keys.add(R.string.zhir20);
		temp_add_keys.add(R.string.zhir22);
		temp_add_keys.add(R.string.zhir24);
		temp_add_keys.add(R.string.zhir26);
		temp_add_keys.add(R.string.zhir28);
		temp_add_keys.add(R.string.zhir30);
		oneBtKeys.put(R.string.ac_temperature_add, temp_add_keys);
	}
	
	ImageView ac_num_img;
	TextView tv_ac_moudle;
	Button bt_on,bt_sub,bt_add,bt_cold,bt_hot,define1,define2,define3;
	
	/**
	 * Index into whichever temperature array the current mode uses; 5 is the cooling default.
	 */
	Integer current_wd_index=5;
	/**
	 * Resource id of the current mode label. It also selects the temperature arrays: the heating
	 * arrays are used only when it equals achot, and the cooling arrays otherwise.
	 */
	int modeTxtTesId=R.string.accol;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.cls=getClass();
		String deviceId = getIntent().getStringExtra(
				"device_controll_deviceId");
		try {
			device = DataManage.getDevice(deviceId);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		tempResIds=new int[]{R.layout.template_rf_ac_1,R.layout.template_rf_ac_2};
		tempImgResIds=new int[]{R.drawable.acrf_temp_1,R.drawable.acrf_temp_2};
		// module_id must be 1 or 2, selecting template_rf_ac_1 or template_rf_ac_2.
		this.setContentView(tempResIds[device.module_id-1]);
		
		init();
		
		// initState sets modeTxtTesId before intData formats the mode text, so this order matters,
		// and both need the views that init found.
		initState();
		
		intData();
		
		HiDevice gfDevice = (HiDevice)this.getIntent()
				.getSerializableExtra("device");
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
	
	private void initState() {
		// A state of 0 shows the unit as off. Any other value shows it as on and restores the
		// saved mode and index.
		if (device.state == 0) {
			isNoBindDevOpened=false;
			bts.get(0).setBackgroundResource(R.drawable.tv1_offsel);
			tv_ac_moudle.setVisibility((View.INVISIBLE));
			ac_num_img.setBackgroundResource(R.drawable.num_off);
		}else{
			
			isNoBindDevOpened=true;
			bts.get(0).setBackgroundResource(R.drawable.tv1_onsel);
			tv_ac_moudle.setVisibility(View.VISIBLE);
			// A value of -1 in modeResId or wendIndex means nothing was saved. The mode then falls
			// back to cooling, and the index to 3 when heating or 5 when cooling.
			modeTxtTesId=device.modeResId==-1?R.string.accol:device.modeResId;
			if (modeTxtTesId==R.string.achot) {
				current_wd_index=device.wendIndex==-1?3:device.wendIndex;
				ac_num_img.setBackgroundResource(hot_tempuratuers[current_wd_index]);
			} else {
				current_wd_index=device.wendIndex==-1?5:device.wendIndex;
				ac_num_img.setBackgroundResource(col_tempuratuers[current_wd_index]);
			}
		}
	}

	private void intData() {
		mTitleBar.setTitle(device.name);
		// ac_moudle is a format string whose placeholder receives the current mode label.
		String format=getResources().getString(R.string.ac_moudle);
		String str = String.format(format,getString(modeTxtTesId));
		tv_ac_moudle.setText(str);
	}
	
	private void init() {
		
		// The order of adds fixes both the tags 1 to 8 and the list index used elsewhere;
		// bts.get(0) is the power button, whose background shows on or off.
		bts = new ArrayList<Button>();
		ac_num_img = (ImageView) findViewById(R.id.ac_num_img);
		tv_ac_moudle = (TextView) findViewById(R.id.tv_ac_moudle);
		bt_cold = (Button) findViewById(R.id.bt_cold);
		bt_add = (Button) findViewById(R.id.bt_add);
		bt_sub = (Button) findViewById(R.id.bt_sub);

		bt_on = (Button) findViewById(R.id.bt_on);
		bt_hot = (Button) findViewById(R.id.bt_hot);
		define1 = (Button) findViewById(R.id.define1);
		define2 = (Button) findViewById(R.id.define2);
		define3 = (Button) findViewById(R.id.define3);

		bts.add(bt_on);
		bts.add(bt_sub);
		bts.add(bt_add);
		bts.add(bt_cold);
		bts.add(bt_hot);
		bts.add(define1);
		bts.add(define2);
		bts.add(define3);
		
		int size=bts.size();
		for (int i=0;i<size;i++) {
			bts.get(i).setOnClickListener(this);
			bts.get(i).setTag(i+1);
		}
	}

	@Override
	protected void setTipView(Button tip_left_bt, Button tip_right_bt,
			TextView tip_tv) {

	}

	@Override
	protected void setupTitleBar(final TitleBar mTitleBar) {
		mTitleBar.setTitle(R.string.ac_title);
		mTitleBar.setRigthText(R.string.logic_edit);
		mTitleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {

			@Override
			public void onRightClick() {
				// Each tap switches the title bar between its normal and edit states by building a
				// fresh center view.
				View customView = null;
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (isEdit) {
					editBt = null;
					isEdit = false;
					mTitleBar.setRigthText(R.string.logic_edit);
					customView= inflater.inflate(
							R.layout.titlebar_custom_center2, null);
					TextView title_tv=(TextView)customView.findViewById(R.id.title_tv);
					title_tv.setText(device.name);
					int	resId;
					// The connection icon follows KotiSuperApllication.connectionType: no
					// connection and local connection each have their own drawable, and any other
					// value shows the remote one.
					if (KotiSuperApllication.connectionType == Parameter.NO_CONNECTION) {
						resId = R.drawable.no_connection;
					} else if (KotiSuperApllication.connectionType == Parameter.LOCAL_CONNECTION) {
						resId = R.drawable.local_connection;
					} else {
						resId = R.drawable.remote_connection;
					}
					Drawable d = getResources().getDrawable(resId);
					// setCompoundDrawables draws using the drawable's own bounds, so they are set
					// to its minimum size first.
					d.setBounds(0, 0, d.getMinimumWidth(),
							d.getMinimumHeight());
					title_tv.setCompoundDrawables(d, null, null, null);
				} else {
					isEdit = true;
					mTitleBar.setRigthText(R.string.save);
					customView=inflater.inflate(R.layout.titlebar_custom_center, null);
					// In edit mode the channel switcher is hidden, leaving only the template
					// choice.
					View change_channel=customView.findViewById(R.id.change_channel);
					change_channel.setVisibility(View.GONE);
					Button choose_temp=(Button) customView.findViewById(R.id.choose_temp);
					choose_temp.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent it = new Intent(DeviceRfAcControll.this,
									ChooseTemplate.class);
							it.putExtra("device", device);
							it.putExtra("targetclass",cls);
							startActivity(it);
							// finish closes this screen, leaving ChooseTemplate, which receives
							// the device and this screen's class as "targetclass".
							finish();
						}
					});
				}
				mTitleBar.setCustomCenterView(customView);
			}

			@Override
			public void onMiddleClick() {

			}

			@Override
			public void onMoreBtClick() {

			}

			@Override
			public void onLeftClick() {
				// Runs the normal back handling first, then the base listener's onLeftClick.
				DeviceRfAcControll.this.onBackPressed();
				super.onLeftClick();
			}

		}, true, false, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// Refresh the power button and the mode/temperature display for the reported state
	@Override
	public void update(int state,HiDevice currentDev) {
		// The reported state is written onto currentDev. Mode and temperature come from this
		// screen's modeTxtTesId and current_wd_index, not from currentDev.
		currentDev.state=state;
		if(state==0){
			
			bts.get(0).setBackgroundResource(R.drawable.tv1_offsel);
			isNoBindDevOpened=false;
			ac_num_img.setBackgroundResource(R.drawable.num_off);
			tv_ac_moudle.setVisibility(View.INVISIBLE);
			
		}else{
			
			bts.get(0).setBackgroundResource(R.drawable.tv1_onsel);
			isNoBindDevOpened=true;
			
			tv_ac_moudle.setVisibility(View.VISIBLE);
			String format=getResources().getString(R.string.ac_moudle);
			String str = String.format(format,getString(modeTxtTesId));
			tv_ac_moudle.setText(str);
			
			if (modeTxtTesId==R.string.achot) {
				ac_num_img.setBackgroundResource(hot_tempuratuers[current_wd_index]);
			} else {
				ac_num_img.setBackgroundResource(col_tempuratuers[current_wd_index]);
			}
		}
	}
	
	private void sendControlDeviceMsg(HiDevice _device,String actionvalue){
		// Each command carries the device's device_id and control_channel together with a code
		// from the arrays above.
		Msg msg=MsgFactory.getControllDeviveMsg(_device.device_id, _device.control_channel, actionvalue);
		KotiSuperApllication.sendMsg(msg);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bt_on:
			//开关
			if(isNoBindDevOpened){
				sendControlDeviceMsg(device,power_codes[1]);
			}else{
				sendControlDeviceMsg(device,power_codes[0]);
			}
			break;
		case R.id.bt_add:
			//温度加
			int maxIndex;
			// The upper bound is the length of the active array: 6 for heating, 7 for cooling.
			// When cooling at index 5, a press moves to 6, sends "0005" and shows num_28; at index
			// 6, nothing is sent.
			if (modeTxtTesId==R.string.achot) {
				maxIndex=hot_tempuratuers.length;
			}else{
				maxIndex=col_tempuratuers.length;
			}
			if(current_wd_index<maxIndex-1){
				
				current_wd_index++;
				if (modeTxtTesId==R.string.achot) {
					sendControlDeviceMsg(device,hot_tempuratuer_codes[current_wd_index]);
					// The code is sent even while the unit shows off, but the digit image changes
					// only while it shows on.
					if(isNoBindDevOpened)
						ac_num_img.setBackgroundResource(hot_tempuratuers[current_wd_index]);
				} else {
					
					sendControlDeviceMsg(device,col_tempuratuer_codes[current_wd_index]);
					if(isNoBindDevOpened)
						ac_num_img.setBackgroundResource(col_tempuratuers[current_wd_index]);
				}
				// Saving the index on device lets initState restore it when that device record is
				// read again.
				device.wendIndex=current_wd_index;
			}
			break;
		case R.id.bt_sub:
			//温度减
			if(current_wd_index>0){
				current_wd_index--;
				if (modeTxtTesId==R.string.achot) {
					sendControlDeviceMsg(device,hot_tempuratuer_codes[current_wd_index]);
					if(isNoBindDevOpened)
						ac_num_img.setBackgroundResource(hot_tempuratuers[current_wd_index]);
				} else {
					
					sendControlDeviceMsg(device,col_tempuratuer_codes[current_wd_index]);
					if(isNoBindDevOpened)
						ac_num_img.setBackgroundResource(col_tempuratuers[current_wd_index]);
				}
				device.wendIndex=current_wd_index;
			}
			break;
		case R.id.bt_hot:
			// Switching to heating or cooling resets the index to that mode's default, 3 for
			// heating or 5 for cooling. It then sends the matching temperature code, "0013" or
			// "0004".
			modeTxtTesId=R.string.achot;
			device.modeResId=modeTxtTesId;
			current_wd_index=3;
			sendControlDeviceMsg(device,hot_tempuratuer_codes[current_wd_index]);
			if(isNoBindDevOpened){
				String format=getResources().getString(R.string.ac_moudle);
				String str = String.format(format, getString(modeTxtTesId));
				tv_ac_moudle.setText(str);
				ac_num_img.setBackgroundResource(hot_tempuratuers[current_wd_index]);
			}
			break;
		case R.id.bt_cold:
			modeTxtTesId=R.string.accol;
			device.modeResId=modeTxtTesId;
			current_wd_index=5;
			sendControlDeviceMsg(device,col_tempuratuer_codes[current_wd_index]);
			
			if(isNoBindDevOpened){
				String format=getResources().getString(R.string.ac_moudle);
				String str = String.format(format, getString(modeTxtTesId));
				tv_ac_moudle.setText(str);
				ac_num_img.setBackgroundResource(col_tempuratuers[current_wd_index]);
			}
			break;
		// The other modes send their own code and change only the label. current_wd_index stays as
		// it was, and later temperature presses use the cooling arrays because the mode is not
		// achot.
		case R.id.define1:
			modeTxtTesId=R.string.ac_chus;
			device.modeResId=modeTxtTesId;
			sendControlDeviceMsg(device,mode_codes[0]);
			if(isNoBindDevOpened){
				String format=getResources().getString(R.string.ac_moudle);
				String str = String.format(format, getString(modeTxtTesId));
				tv_ac_moudle.setText(str);
			}
			break;
		case R.id.define2:
			modeTxtTesId=R.string.ac_qingf;
			device.modeResId=modeTxtTesId;
			sendControlDeviceMsg(device,mode_codes[1]);
			if(isNoBindDevOpened){
				String format=getResources().getString(R.string.ac_moudle);
				String str = String.format(format, getString(modeTxtTesId));
				tv_ac_moudle.setText(str);
			}
			break;
		case R.id.define3:
			modeTxtTesId=R.string.ac_auto;
			device.modeResId=modeTxtTesId;
			sendControlDeviceMsg(device,mode_codes[2]);
			if(isNoBindDevOpened){
				String format=getResources().getString(R.string.ac_moudle);
				String str = String.format(format, getString(modeTxtTesId));
				tv_ac_moudle.setText(str);
			}
			break;
		default:
			break;
		}
	}
}
