/*
 * Remote-control screen for a TV device. It picks one of three layouts from module_id, collects
 * the buttons into the inherited list bts in a fixed order and tags each with its 1-based
 * position, which is the index passed to findIrKey. Taps go to the inherited btClick. On the
 * volume buttons, onTouch sets or clears a flag, and a long press starts a background loop that
 * resends the volume key every 500 ms while that flag is set. On entry it sends a state query for
 * the device passed in the "device" extra.
 */
package calnora.kotisuper.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.db.IrKey;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;

public class DeviceTvControll extends DevBaseControl implements View.OnClickListener ,View.OnLongClickListener,View.OnTouchListener{
	private static final String TAG = "DeviceTvControll";
	
	/**
	 * Thirty-two entries; canRenames below holds a 1 or 0 for each of them by position.
	 */
	public static int[] nameResIds = {R.string.poweron,R.string.poweroff,R.string.slient,R.string.menu,R.string.tv_single,
		R.string.back,R.string.vol_add,R.string.vol_sub,R.string.chadd,R.string.chsub,
		R.string.ok,R.string.top,R.string.bottom,R.string.left,R.string.right,
		R.string.hdmi1,R.string.vga,R.string.hdmi2,R.string.tv_define,R.string.tv_define,R.string.tv_define,
		R.string.bt_str1,R.string.bt_str2,R.string.bt_str3,R.string.bt_str4,R.string.bt_str5,
		R.string.bt_str6,R.string.bt_str7,R.string.bt_str8,R.string.bt_str9, R.string.bt_str_ds,R.string.bt_str0		};
	
	
	/**
	 * Same length as nameResIds, so index i in both arrays refers to the same key; the fourth
	 * entry (menu) is 1.
	 */
	public static int[] canRenames = {0, 0, 0, 1, 1, 0, 0, 0, 0, 0,
										0, 0, 0, 0, 0,
										1, 1, 1, 1, 1, 1,						
										0, 0, 0, 0, 0,
										0, 0, 0, 0, 0, 0						};
	Button tv_on;
	Button tv_slient;
	
	Button tv_menu;
	Button tv_single;
	Button tv_back;
	
	Button tv_voladd;
	Button tv_volsub;
	Button tv_ok;
	
	Button tv_add;
	Button tv_sub;
	
	Button tv_top;
	Button tv_bottom;
	Button tv_left;
	Button tv_right;
	Button tv_define1;
	Button tv_define2;
	Button tv_define3;
	Button tv_define4;
	Button tv_define5;
	Button tv_define6;
	
	LinearLayout gray_ll;
	Button more_show_bt;
	View popView;		//更多
	Button bt_1;
	Button bt_2;
	Button bt_3;
	Button bt_4;
	Button bt_5;
	Button bt_6;
	Button bt_7;
	Button bt_8;
	Button bt_9;
	Button bt_ds;
	Button bt_0;
	
	PopupWindow popupWindow;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		cls = this.getClass();
		String deviceId = getIntent().getStringExtra("device_controll_deviceId");
		try {
			device = DataManage.getDevice(deviceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.i(TAG, "deviceId="+device.module_id);
		// Index is module_id - 1: module 1 uses template_tv_3, 2 uses template_tv_1 and 3 uses
		// template_tv_2; a module_id outside 1 to 3 throws here.
		tempResIds = new int[]{R.layout.template_tv_3,R.layout.template_tv_1,R.layout.template_tv_2};
		tempImgResIds = new int[]{R.drawable.tv_temp_1, R.drawable.tv_temp_2, R.drawable.tv_temp_3};
		setContentView(tempResIds[device.module_id-1]);
		Log.i(TAG, "device.module_id="+device.module_id);
		// Must run after setContentView, because init finds its buttons in the layout just set.
		init();
		
		// Both volume buttons get long-click and touch listeners; onTouch returns false, so the
		// long-click detection still sees the press.
		tv_voladd.setOnLongClickListener(this);
		tv_voladd.setOnTouchListener(this);
		
		tv_volsub.setOnLongClickListener(this);
		tv_volsub.setOnTouchListener(this);
		
		//初始化模块数据 在设备进入的时候发送此消息
		HiDevice gfDevice = (HiDevice) getIntent().getSerializableExtra("device");
		// Queries the device from the separate "device" extra, not the one looked up by id above.
		sendQueryRFDeviceMsg(gfDevice);
	}
	
	private void sendQueryRFDeviceMsg(HiDevice device) {
		Msg msg = MsgFactory.getDeviveStateMsg(device.device_id,device.control_channel);
		KotiSuperApllication.getInstance().sendMsg(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()方法执行");
	}
	
	@Override
	protected void onStop() {
		Log.i(TAG, "onStop方法执行");
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy方法执行");
		// Set before super.onDestroy so both repeat loops see it on their next pass and stop.
		destroyed = true;
		super.onDestroy();
	}
	
	
	private void intData() {
		
	}
	
	private void init() {
		mTitleBar.setTitle(device.name);
		
		bts = new ArrayList<Button>();
		
		tv_on = (Button) findViewById(R.id.tv_on);
		tv_slient = (Button) findViewById(R.id.tv_slient);
		
		tv_menu = (Button) findViewById(R.id.tv_menu);
		tv_single = (Button) findViewById(R.id.tv_single);
		tv_back = (Button) findViewById(R.id.tv_back);
		
		tv_voladd = (Button) findViewById(R.id.tv_voladd);
		tv_volsub = (Button) findViewById(R.id.tv_volsub);
		tv_ok = (Button) findViewById(R.id.tv_ok);
		
		tv_top = (Button) findViewById(R.id.tv_top);
		tv_bottom = (Button) findViewById(R.id.tv_bottom);
		tv_left = (Button) findViewById(R.id.tv_left);
		tv_right = (Button) findViewById(R.id.tv_right);
		tv_add = (Button) findViewById(R.id.tv_add);
		tv_sub = (Button) findViewById(R.id.tv_sub);
		tv_define1 = (Button) findViewById(R.id.tv_define1);
		tv_define2 = (Button) findViewById(R.id.tv_define2);
		tv_define3 = (Button) findViewById(R.id.tv_define3);
		tv_define4 = (Button) findViewById(R.id.tv_define4);
		tv_define5 = (Button) findViewById(R.id.tv_define5);
		tv_define6 = (Button) findViewById(R.id.tv_define6);
		gray_ll = (LinearLayout) findViewById(R.id.gray_ll);
		more_show_bt = (Button) findViewById(R.id.more_show_bt);
		// The popup is built lazily on first tap; popView is inflated further down in init, before
		// any tap can reach this listener.
		more_show_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popupWindow == null){
					popupWindow = makePopupWindow(DeviceTvControll.this, 
							android.R.style.Animation_Dialog, popView, 
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}else{
					popupWindow.showAtLocation(gray_ll, Gravity.CENTER, 0, 0);
				}
			}
		});
		
		popView = getLayoutInflater().inflate(R.layout.template_more_ll, null);
		bt_1 = (Button) popView.findViewById(R.id.bt_1);
		bt_2 = (Button) popView.findViewById(R.id.bt_2);
		bt_3 = (Button) popView.findViewById(R.id.bt_3);
		bt_4 = (Button) popView.findViewById(R.id.bt_4);
		bt_5 = (Button) popView.findViewById(R.id.bt_5);
		bt_6 = (Button) popView.findViewById(R.id.bt_6);
		bt_7 = (Button) popView.findViewById(R.id.bt_7);
		bt_8 = (Button) popView.findViewById(R.id.bt_8);
		bt_9 = (Button) popView.findViewById(R.id.bt_9);
		bt_ds = (Button) popView.findViewById(R.id.bt_ds);
		bt_0 = (Button) popView.findViewById(R.id.bt_0);
		
		bts.add(tv_on);
		bts.add(tv_slient);
		
		bts.add(tv_menu);
		bts.add(tv_single);
		bts.add(tv_back);
		
		bts.add(tv_voladd);
		bts.add(tv_volsub);
		bts.add(tv_add);
		bts.add(tv_sub);
		bts.add(tv_ok);
		
		bts.add(tv_top);
		bts.add(tv_bottom);
		bts.add(tv_left);
		bts.add(tv_right);
		
		bts.add(tv_define1);
		bts.add(tv_define2);
		bts.add(tv_define3);
		bts.add(tv_define4);
		bts.add(tv_define5);
		bts.add(tv_define6);
		
		//判断list
		if(list.size()>22){
			bts.add(bt_1);
			bts.add(bt_2);
			bts.add(bt_3);
			bts.add(bt_4);
			bts.add(bt_5);
			bts.add(bt_6);
			bts.add(bt_7);
			bts.add(bt_8);
			bts.add(bt_9);
			bts.add(bt_ds);
			bts.add(bt_0);
		}else{
			more_show_bt.setVisibility(View.GONE);
		}
		
		// Tag i + 1 doubles as the key index: tv_voladd sits at position 5, so it gets tag 6, the
		// index tv_thread0 repeats, and tv_volsub gets 7. A key with is_show_name of 1 replaces
		// the button's layout text with its stored name.
		int size = bts.size();
		for (int i = 0; i < size; i++) {
			bts.get(i).setTag(i+1);
			bts.get(i).setOnClickListener(this);
			
			IrKey irKey = findIrKey(i+1);
			if(irKey.is_show_name==1){
				bts.get(i).setText(irKey.name);
			}
		}
	}
	

	@Override
	public void onClick(View v) {
		btClick(v);
	}
	
	/**
	 * Written by onTouch on the main thread and read by the two repeat loops.
	 */
	private boolean add_flag;
	private boolean sub_flag;
	// Set in onDestroy so the repeat threads also end when the activity is recreated.
	private volatile boolean destroyed;
	
	/**
	 * Once started this loop runs until the screen finishes; while add_flag is set it sends
	 * volume-up key 6 every 500 ms, the first send coming 500 ms after the flag is set.
	 */
	Thread tv_thread0 = new Thread(){
		public void run() {
			while (!isFinishing() && !destroyed) {
				if(add_flag){
					try {
						Thread.sleep(500);
						int vol_add_index = 6;
						if(add_flag) sendControlDeviceMsg(device, findIrKey(vol_add_index));
						Log.i(TAG, "音量+>>线程执行中");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}	
		};
	};
	
	/**
	 * Mirrors tv_thread0 for volume-down: while sub_flag is set, it sends key 7 every 500 ms.
	 */
	Thread tv_thread1= new Thread(){
		public void run() {
			while (!isFinishing() && !destroyed) {
				if(sub_flag){
					try {
						Thread.sleep(500);
						int vol_sub_index = 7;
						if(sub_flag) sendControlDeviceMsg(device, findIrKey(vol_sub_index));
						Log.i(TAG, "音量->>线程执行中");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}	
		};
	};

	/**
	 * A Thread can be started only once, so a second long press makes start() throw, which is
	 * caught and logged; the loop already running then serves later presses through the flags.
	 * Returning true consumes the long press, so releasing it does not also trigger onClick.
	 */
	@Override
	public boolean onLongClick(View v) {
		Button button = (Button)v;
		int id = button.getId();
		switch (id) {
		case R.id.tv_voladd:
			Log.i(TAG, "音量+");
			try {
				tv_thread0.start();
			} catch (Exception e) {
				Log.i(TAG, "音量+线程异常");
				e.printStackTrace();
			}
			break;
		case R.id.tv_volsub:
			Log.i(TAG, "音量-");
			try {
				tv_thread1.start();
			} catch (Exception e) {
				Log.i(TAG, "音量-线程异常");
				e.printStackTrace();
			}
			break;
		}
		return true;
	}

	/**
	 * ACTION_DOWN turns repeating on and ACTION_UP or ACTION_CANCEL turns it off, so repeating
	 * lasts only while the finger stays down. Returning false lets the button run its own click
	 * and long-click handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.tv_voladd:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				add_flag = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				add_flag = false;
				break;
			}
			break;
		case R.id.tv_volsub:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				sub_flag = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				sub_flag = false;
				break;
			}
		default:
			break;
		}
		return false;
	}

	
	
}
