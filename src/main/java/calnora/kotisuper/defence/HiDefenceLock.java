/*
 * Shows a lock-control screen for a filtered set of devices from DataManage, with a lock panel and
 * a password keypad panel, and sends lock or unlock key codes through
 * KotiSuperApllication.sendMsg. onCreate inflates the page, filters the device list, selects the
 * first device and sets panel visibility; the status bar's room-select dialog later switches the
 * current device and rebuilds the views. Button presses all go through onClick, which checks the
 * connection and registration flags, then send resolves a named IR or COM key for the current
 * device and builds the message. A Handler-driven Runnable steps through lockImages every 200 ms
 * to animate locking.
 */
package calnora.kotisuper.defence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.adapter.FloorRoomAdapter;
import calnora.kotisuper.db.ComKey;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.db.IrKey;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.ui.base.HiBasePage;
import calnora.kotisuper.ui.base.HiRightLayout;
import calnora.kotisuper.ui.base.HiStatusBarLayout;
import calnora.kotisuper.ui.dialog.HiRoomSelectDialog;
import calnora.kotisuper.utils.ScreenUtil;
import calnora.kotisuper.utils.Utils;

import velsato.android.base.util.NullUtils;

/**
 * Acts as the click listener for every keypad and panel button; the shared device field is the
 * target of every send.
 */
public class HiDefenceLock extends HiBasePage implements View.OnClickListener {
	private static final String TAG = "HiDefenceLock";
	private Context mContext;

	private LinearLayout mContainerLL;

	private EditText passwordET;
	private TextView passwordTitleTV;
	private TextView passwordTV;
	private Button lockStateBT;
	private Button lockedBT;
	private Button unlockBT;
	private Button lockBT;
	private LinearLayout lockcontainerLL;
	private LinearLayout lockcontainerLL2;
	private LinearLayout lockLeftLL;
	private LinearLayout lock_unlockLL1;
	private LinearLayout lock_unlockLL2;
	private LinearLayout lock_unlockLL3;

	private Button num0BT;
	private Button num1BT;
	private Button num2BT;
	private Button num3BT;
	private Button num4BT;
	private Button num5BT;
	private Button num6BT;
	private Button num7BT;
	private Button num8BT;
	private Button num9BT;
	private Button backBT;
	private Button okBT;
	private Button cancelBT;

	private HiRoomSelectDialog hiRoomSelectDialog;
	private HiDevice device;

	/**
	 * Mirrors the text in passwordET: digits are appended here first and then copied into the
	 * field, so the two stay equal; capped at 6 characters by onClick.
	 */
	private String passwordText = "";
	/**
	 * Index of the next lockImages frame to draw; reset to 0 before each lock animation so it
	 * restarts from the first frame.
	 */
	private int imageFlag = 0;

	private Handler myHandler;
	/**
	 * Seven frames drawn in index order by the runnable, so imageFlag from 0 to 6 selects them and
	 * reaching 7 ends the animation.
	 */
	private int[] lockImages = new int[] { R.drawable.defence_lock_dot0, R.drawable.defence_lock_dot1, R.drawable.defence_lock_dot2, R.drawable.defence_lock_dot3, R.drawable.defence_lock_dot4, R.drawable.defence_lock_dot5, R.drawable.defence_lock_dot6, };// 注意是有序序列
	private List<HiDevice> mDeviceList = new ArrayList<HiDevice>();
	/**
	 * Holds one name/device_id map per entry of mDeviceList at the same index; the room dialog
	 * lists these and maps a clicked position straight back into mDeviceList.
	 */
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	/**
	 * Replaced with a fresh list from DataManage on every findIrKey call, so it only holds the
	 * keys of the last device searched.
	 */
	private List<IrKey> mIrKeyList = new ArrayList<IrKey>();
	private List<ComKey> mComKeyList = new ArrayList<ComKey>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The page shell is inflated here; initViews later inflates the lock layout separately and
		// adds it into the container found below.
		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.main_defence_lock, null);
		FillViewIntoContext(v);
		// Must be assigned before initViews, which ends by adding its inflated view into this
		// container.
		mContainerLL = (LinearLayout) v.findViewById(R.id.defence_lock_home_control);

		Utils.netWorkOnMainThread();

		// Order matters: views first, then the filtered device list, then init picks device from
		// that list, and only then can initContentView decide visibility from it.
		this.initViews();
		getAllDevInThisPage();
		this.init();
		this.initContentView(device);
		// Created last; it is only used by click handlers and the runnable, which cannot run
		// before onCreate returns.
		myHandler = new Handler();
	}

	/**
	 * Shows the lock panel and its left column only when a device was selected; with an empty
	 * device list both are made invisible so no button on them can be pressed.
	 */
	private void initContentView(HiDevice device) {
		if (device != null) {
			lockLeftLL.setVisibility(View.VISIBLE);
			lockcontainerLL.setVisibility(View.VISIBLE);
		} else {
			lockLeftLL.setVisibility(View.INVISIBLE);
			lockcontainerLL.setVisibility(View.INVISIBLE);
		}

		// Flips registration on each call: the first call from onCreate registers, and each later
		// call from the room dialog unregisters or registers again depending on isReceiver.
		if (isReceiver) {
			removeReceiver();
		} else {
			addReceiver();
		}
	}

	/**
	 * Tracks whether devStateReceiver is currently registered so removeReceiver is only called
	 * after addReceiver.
	 */
	public boolean isReceiver = false;

	public void addReceiver() {// 添加监听器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("data_com_update");
		mContext.registerReceiver(devStateReceiver, intentFilter);
		if (device != null) {
			Log.i(TAG, device.device_id + ">>" + device.socket_link_id);
		}
		isReceiver = true;
	}

	public void removeReceiver() {
		mContext.unregisterReceiver(devStateReceiver);
		isReceiver = false;
	}

	/**
	 * Listens for the "data_com_update" action; it only logs the received extras and changes no
	 * state or view.
	 */
	BroadcastReceiver devStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String deviceid = intent.getStringExtra("");
			String recvValue = intent.getStringExtra("value");
			Log.i(TAG, deviceid + "" + (device != null ? device.device_id : null) + ">>recvValue==" + recvValue);
		}
	};

	/**
	 * Keeps devices whose type is 4, 7 or 14 and whose sub_type is 9, removing the rest in place
	 * from a copy of the DataManage list.
	 */
	private void getAllDevInThisPage() {
		try {
			// If loading throws, mDeviceList stays as it was, initially the empty list, and the
			// loops below then do nothing.
			mDeviceList = Utils.getSameList(DataManage.getDeviceList());
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < mDeviceList.size(); i++) {
			// The double negative reads "type is 4, 7 or 14": for example type 7 makes the inner
			// test false, so the element is kept; type 5 makes it true and it is removed.
			if (!(mDeviceList.get(i).type != 4 && mDeviceList.get(i).type != 7 && mDeviceList.get(i).type != 14)) {
				continue;
			} else {
				mDeviceList.remove(i);
				// Stepping back after a removal makes the next pass check the element that shifted
				// into index i; without it, two unwanted devices in a row would leave the second
				// one in place.
				i--;
			}
		}

		for (int i = 0; i < mDeviceList.size(); i++) {
			// Same in-place filter as above: only sub_type 9 stays.
			if (!(mDeviceList.get(i).sub_type != 9)) {
				continue;
			} else {
				mDeviceList.remove(i);
				i--;
			}
		}
	}

	/**
	 * Builds the dialog's list entries from mDeviceList in the same order, then selects the first
	 * device and shows its name as the page title; with no devices, device stays null.
	 */
	private void init() {
		for (int i = 0; i < mDeviceList.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", mDeviceList.get(i).name);
			map.put("device_id", mDeviceList.get(i).device_id);
			mList.add(map);
		}

		if (mDeviceList.size() > 0) {
			device = mDeviceList.get(0);
			mStatusbarlayout.setTitleText(device.name);
		}
	}

	/**
	 * Inflates the lock layout, finds and sizes every control, wires clicks to this page and adds
	 * the result to mContainerLL; the room dialog calls it again after removing the old views, so
	 * each call replaces every view field.
	 */
	private void initViews() {
		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.defence_lock, null);
		num0BT = (Button) v.findViewById(R.id.num0);
		num1BT = (Button) v.findViewById(R.id.num1);
		num2BT = (Button) v.findViewById(R.id.num2);
		num3BT = (Button) v.findViewById(R.id.num3);
		num4BT = (Button) v.findViewById(R.id.num4);
		num5BT = (Button) v.findViewById(R.id.num5);
		num6BT = (Button) v.findViewById(R.id.num6);
		num7BT = (Button) v.findViewById(R.id.num7);
		num8BT = (Button) v.findViewById(R.id.num8);
		num9BT = (Button) v.findViewById(R.id.num9);

		backBT = (Button) v.findViewById(R.id.lock_back);
		lockedBT = (Button) v.findViewById(R.id.defence_lock_lockedBT);
		unlockBT = (Button) v.findViewById(R.id.defence_lock_unlockBT);
		lockStateBT = (Button) v.findViewById(R.id.lock_state_BT);

		okBT = (Button) v.findViewById(R.id.lock_ok);
		cancelBT = (Button) v.findViewById(R.id.lock_cancel);
		lockBT = (Button) v.findViewById(R.id.defence_lockIB);
		passwordET = (EditText) v.findViewById(R.id.lock_passwordET);

		passwordTitleTV = (TextView) v.findViewById(R.id.lockpasswordtitleTV);
		passwordTV = (TextView) v.findViewById(R.id.passworderrorTV);

		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the sizes from Parameter are taken as raw
		// pixels.
		lockedBT.setTextSize(0, (int) Parameter.TEXTSIZE_18SP);
		unlockBT.setTextSize(0, (int) Parameter.TEXTSIZE_18SP);
		lockStateBT.setTextSize(0, (int) Parameter.TEXTSIZE_18SP);
		passwordTitleTV.setTextSize(0, (int) Parameter.TEXTSIZE_24SP);
		num0BT.setTextSize(0, (int) Parameter.TEXTSIZE_18SP);
		num1BT.setTextSize(0, (int) Parameter.TEXTSIZE_18SP);
		num2BT.setTextSize(0, (int) Parameter.TEXTSIZE_18SP);
		num3BT.setTextSize(0, (int) Parameter.TEXTSIZE_18SP);
		num4BT.setTextSize(0, (int) Parameter.TEXTSIZE_18SP);
		num5BT.setTextSize(0, (int) Parameter.TEXTSIZE_18SP);
		num6BT.setTextSize(0, (int) Parameter.TEXTSIZE_18SP);
		num7BT.setTextSize(0, (int) Parameter.TEXTSIZE_18SP);
		num8BT.setTextSize(0, (int) Parameter.TEXTSIZE_18SP);
		num9BT.setTextSize(0, (int) Parameter.TEXTSIZE_18SP);

		okBT.setTextSize(0, (int) Parameter.TEXTSIZE_18SP);
		cancelBT.setTextSize(0, (int) Parameter.TEXTSIZE_18SP);
		backBT.setTextSize(0, (int) Parameter.TEXTSIZE_18SP);

		lockcontainerLL = (LinearLayout) v.findViewById(R.id.lock_containner);
		lockcontainerLL2 = (LinearLayout) v.findViewById(R.id.lock_containner2);
		lockLeftLL = (LinearLayout) v.findViewById(R.id.lock_leftLL);
		lock_unlockLL1 = (LinearLayout) v.findViewById(R.id.lock_unlock_LL1);
		lock_unlockLL2 = (LinearLayout) v.findViewById(R.id.lock_unlock_LL2);
		lock_unlockLL3 = (LinearLayout) v.findViewById(R.id.lock_unlock_LL3);

		lockBT.setBackgroundResource(R.drawable.defence_lock_dot0);
		lockcontainerLL.setBackgroundResource(R.drawable.defence_lock_lockedbg);

		// Height is scaled from a 2048-wide design: on a 1024-pixel-wide screen this is 1024 * 745
		// / 2048 = 372 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Parameter.SCREEN_WIDTH * 745 / 2048);
		lockLeftLL.setLayoutParams(params);

		// The three rows share the same width but carry weights 1, 2 and 4, so spare space in
		// their parent is split in that 1:2:4 ratio.
		LinearLayout.LayoutParams lock_unlockLL1_params = new LinearLayout.LayoutParams(Parameter.SCREEN_WIDTH * 996 / 2048, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		lock_unlockLL1.setLayoutParams(lock_unlockLL1_params);

		LinearLayout.LayoutParams lock_unlockLL2_params = new LinearLayout.LayoutParams(Parameter.SCREEN_WIDTH * 996 / 2048, LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f);
		lock_unlockLL2.setLayoutParams(lock_unlockLL2_params);

		LinearLayout.LayoutParams lock_unlockLL3_params = new LinearLayout.LayoutParams(Parameter.SCREEN_WIDTH * 996 / 2048, LinearLayout.LayoutParams.WRAP_CONTENT, 4.0f);
		lock_unlockLL3.setLayoutParams(lock_unlockLL3_params);

		ScreenUtil.setllViewSizeInScreen(lockedBT, 352, 148);
		ScreenUtil.setllViewSizeInScreen(unlockBT, 352, 148);

		ScreenUtil.setllViewSizeInScreen(lockcontainerLL, 1180, 745);
		ScreenUtil.setllViewSizeInScreen(lockBT, 401, 593);
		ScreenUtil.setllViewSizeInScreen(lockStateBT, 414, 330);

		ScreenUtil.setllViewSizeInScreen(lockcontainerLL2, 1180, 1045);

		ScreenUtil.setllViewSizeInScreen(passwordET, 996, 123);

		ScreenUtil.setllViewSizeInScreen(num0BT, 150, 150);
		ScreenUtil.setllViewSizeInScreen(num1BT, 150, 150);
		ScreenUtil.setllViewSizeInScreen(num2BT, 150, 150);
		ScreenUtil.setllViewSizeInScreen(num3BT, 150, 150);
		ScreenUtil.setllViewSizeInScreen(num4BT, 150, 150);
		ScreenUtil.setllViewSizeInScreen(num5BT, 150, 150);
		ScreenUtil.setllViewSizeInScreen(num6BT, 150, 150);
		ScreenUtil.setllViewSizeInScreen(num7BT, 150, 150);
		ScreenUtil.setllViewSizeInScreen(num8BT, 150, 150);
		ScreenUtil.setllViewSizeInScreen(num9BT, 150, 150);
		ScreenUtil.setllViewSizeInScreen(backBT, 150, 150);

		ScreenUtil.setllViewSizeInScreen(okBT, 300, 146);
		ScreenUtil.setllViewSizeInScreen(cancelBT, 300, 146);

		num0BT.setOnClickListener(this);
		num1BT.setOnClickListener(this);
		num2BT.setOnClickListener(this);
		num3BT.setOnClickListener(this);
		num4BT.setOnClickListener(this);
		num5BT.setOnClickListener(this);
		num6BT.setOnClickListener(this);
		num7BT.setOnClickListener(this);
		num8BT.setOnClickListener(this);
		num9BT.setOnClickListener(this);
		backBT.setOnClickListener(this);
		lockedBT.setOnClickListener(this);
		unlockBT.setOnClickListener(this);
		okBT.setOnClickListener(this);
		cancelBT.setOnClickListener(this);

		// Done before the keyboard setup below, but after all sizing and listener wiring, so the
		// added view is complete.
		mContainerLL.addView(v);
		
		// keep the system soft keyboard hidden; the on-screen number pad is used instead
		if (android.os.Build.VERSION.SDK_INT <= 10) {
			passwordET.setInputType(InputType.TYPE_NULL);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				Class<EditText> cls = EditText.class;
				Method setShowSoftInputOnFocus;
				// Looked up by reflection so the code still compiles against SDKs without this
				// method; any failure is only printed and the window-level hidden mode still
				// applies.
				setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(passwordET, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Dispatches every button on the page by view id; the lock and unlock buttons work only while
	 * KotiSuperApllication reports both a connection and a registration, otherwise a toast
	 * explains which one is missing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.defence_lock_lockedBT:// 上锁
			if (KotiSuperApllication.isConnection) {
				if (KotiSuperApllication.isRegistried) {
					lockcontainerLL.setVisibility(View.VISIBLE);
					lockcontainerLL2.setVisibility(View.GONE);
					// The panels are switched before sending, so if the device has no matching key
					// the lock panel stays shown but its background, animation and state text are
					// left unchanged.
					if (!send(device, mContext.getString(R.string.defence_hitory_lock_locked))) {
						break;
					}
					lockcontainerLL.setBackgroundResource(R.drawable.defence_lock_lockedbg);
					// Restarts the frame index and posts the runnable with no delay, so the first
					// frame appears on the next Handler turn.
					imageFlag = 0;
					myHandler.postDelayed(runnable, 0);
					lockStateBT.setText(R.string.defence_hitory_lock_haslocked);
				} else {
					String str = mContext.getResources().getString(R.string.no_register);
					Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
				}
			} else {
				String str = mContext.getResources().getString(R.string.no_connection);
				Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.defence_lock_unlockBT:// 开锁
			if (KotiSuperApllication.isConnection) {
				if (KotiSuperApllication.isRegistried) {
					// Clears both the buffer and the field so a new attempt always starts empty
					// before the keypad panel is shown.
					passwordText = "";
					passwordET.setText("");
					lockcontainerLL.setVisibility(View.GONE);
					lockcontainerLL2.setVisibility(View.VISIBLE);
				} else {
					String str = mContext.getResources().getString(R.string.no_register);
					Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
				}
			} else {
				String str = mContext.getResources().getString(R.string.no_connection);
				Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
			}
			break;
		// 密码键盘
		case R.id.num0:
			passwordTV.setVisibility(View.INVISIBLE);
			// Allows at most 6 digits: with "12345" this press makes "123456", and any further
			// digit press is ignored until back is used.
			if (passwordText.length() < 6) {
				passwordText += num0BT.getText();
				passwordET.setText(passwordText);
				Utils.setCursorEnd(passwordET);
			}
			break;
		case R.id.num1:
			passwordTV.setVisibility(View.INVISIBLE);
			if (passwordText.length() < 6) {
				passwordText += num1BT.getText();
				passwordET.setText(passwordText);
				Utils.setCursorEnd(passwordET);
			}
			break;
		case R.id.num2:
			passwordTV.setVisibility(View.INVISIBLE);
			if (passwordText.length() < 6) {
				passwordText += num2BT.getText();
				passwordET.setText(passwordText);
				Utils.setCursorEnd(passwordET);
			}
			break;
		case R.id.num3:
			passwordTV.setVisibility(View.INVISIBLE);
			if (passwordText.length() < 6) {
				passwordText += num3BT.getText();
				passwordET.setText(passwordText);
				Utils.setCursorEnd(passwordET);
			}
			break;
		case R.id.num4:
			passwordTV.setVisibility(View.INVISIBLE);
			if (passwordText.length() < 6) {
				passwordText += num4BT.getText();
				passwordET.setText(passwordText);
				Utils.setCursorEnd(passwordET);
			}
			break;
		case R.id.num5:
			passwordTV.setVisibility(View.INVISIBLE);
			if (passwordText.length() < 6) {
				passwordText += num5BT.getText();
				passwordET.setText(passwordText);
				Utils.setCursorEnd(passwordET);
			}
			break;
		case R.id.num6:
			passwordTV.setVisibility(View.INVISIBLE);
			if (passwordText.length() < 6) {
				passwordText += num6BT.getText();
				passwordET.setText(passwordText);
				Utils.setCursorEnd(passwordET);
			}
			break;
		case R.id.num7:
			passwordTV.setVisibility(View.INVISIBLE);
			if (passwordText.length() < 6) {
				passwordText += num7BT.getText();
				passwordET.setText(passwordText);
				Utils.setCursorEnd(passwordET);
			}
			break;
		case R.id.num8:
			passwordTV.setVisibility(View.INVISIBLE);
			if (passwordText.length() < 6) {
				passwordText += num8BT.getText();
				passwordET.setText(passwordText);
				Utils.setCursorEnd(passwordET);
			}
			break;
		case R.id.num9:
			passwordTV.setVisibility(View.INVISIBLE);
			if (passwordText.length() < 6) {
				passwordText += num9BT.getText();
				passwordET.setText(passwordText);
				Utils.setCursorEnd(passwordET);
			}
			break;
		case R.id.lock_back:
			passwordTV.setVisibility(View.INVISIBLE);
			// Removes only the last digit, e.g. "1234" becomes "123"; on an empty buffer it does
			// nothing but still moves the cursor to the end.
			if (passwordText.length() != 0) {
				passwordText = passwordText.substring(0, passwordText.length() - 1);
				passwordET.setText(passwordText);
			}
			Utils.setCursorEnd(passwordET);
			break;
		case R.id.lock_ok:// 密码确认
			// Reads the field rather than passwordText; both hold the same digits because the
			// field is only written from the buffer.
			String pass = passwordET.getText().toString();
			Log.i(TAG, "lock_ok->" + device.value);
			// An empty entry shows the password prompt as a toast and returns without touching the
			// panels.
			if ("".equals(pass)) {
				Toast.makeText(mContext, mContext.getText(R.string.defence_hitory_lock_passwordtitle), Toast.LENGTH_SHORT).show();
				return;
			}
			// Compared exactly with the device's stored lock_code; only a match sends the unlock
			// key and switches back to the lock panel.
			if (pass.equals(device.lock_code)) {
				lockcontainerLL.setVisibility(View.VISIBLE);
				lockcontainerLL2.setVisibility(View.GONE);
				if (!send(device, mContext.getString(R.string.defence_hitory_lock_unlock))) {
					break;
				}
				lockcontainerLL.setBackgroundResource(R.drawable.defence_lock_unlockbg);

				// The unlock image uses a wider box than the lock frames: 550/2048 of the width
				// against 401/2048, with the same 593/1440 height.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Parameter.SCREEN_WIDTH * 550 / 2048, Parameter.SCREEN_HEIGHT * 593 / 1440);
				lockBT.setLayoutParams(lp);
				lockBT.setBackgroundResource(R.drawable.defence_unlock_dot0);
				lockStateBT.setText(R.string.defence_hitory_lock_hasunlock);

			} else {// 显示错误
				// The error text stays visible until the next keypad press, back, or cancel hides
				// it.
				passwordTV.setVisibility(View.VISIBLE);
			}
			break;
		// Leaves passwordText as it is; the unlock button clears it the next time the keypad is
		// opened.
		case R.id.lock_cancel:
			passwordTV.setVisibility(View.INVISIBLE);
			lockcontainerLL.setVisibility(View.VISIBLE);
			lockcontainerLL2.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Draws one lock frame per run and re-posts itself 200 ms later while frames remain, so seven
	 * frames show at 0, 200, up to 1200 ms and the eighth run just stops.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (imageFlag < lockImages.length) {
				// Posting before drawing keeps the 200 ms rhythm independent of how long the
				// bitmap scaling below takes.
				myHandler.postDelayed(this, 200);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Parameter.SCREEN_WIDTH * 401 / 2048, Parameter.SCREEN_HEIGHT * 593 / 1440);
				lockBT.setLayoutParams(lp);
				// Each frame is scaled to the same 401/2048 by 593/1440 box as the layout params
				// above, so the bitmap fills the button exactly.
				lockBT.setBackgroundDrawable(new BitmapDrawable(Bitmap.createScaledBitmap(Utils.getBitmap(lockImages[imageFlag]),
						Parameter.SCREEN_WIDTH * 401 / 2048, Parameter.SCREEN_HEIGHT * 593 / 1440, true)));
				imageFlag++;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** Sends the device's key of that name; false when it has no such key, and nothing is sent. */
	protected boolean send(HiDevice device, final String name) {
		// Type 4 devices are driven by IR keys; every other type here, 7 or 14 after filtering,
		// uses COM keys.
		if (device.type == 4) {
			return sendControlDeviceMsg(device, findIrKey(device, name), true);
		} else {
			return sendControlComDeviceMsg(device, findComKey(device, name), true);
		}
	}

	/**
	 * Reloads the device's IR keys by guid and returns the first whose name equals the given name
	 * exactly; when none matches it prints a stack trace for diagnosis and returns null.
	 */
	protected IrKey findIrKey(final HiDevice device, final String name) {
		IrKey irKey = null;
		mIrKeyList = DataManage.getKeyByDev(device.guid);
		int size = mIrKeyList.size();
		for (int i = 0; i < size; i++) {
			if (mIrKeyList.get(i).name.equals(name)) {
				irKey = mIrKeyList.get(i);
				break;
			}
		}

		// The exception is thrown and caught at once only to log where the lookup failed; callers
		// still receive null.
		if (irKey == null) {
			try {
				throw new Exception("" + name + "irkey");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return irKey;
	}

	/**
	 * Same lookup as findIrKey but over the device's COM keys, returning null with a logged stack
	 * trace when no name matches.
	 */
	protected ComKey findComKey(final HiDevice device, final String name) {
		ComKey comKey = null;
		mComKeyList = DataManage.getComKeyByDev(device.guid);
		int size = mComKeyList.size();
		for (int i = 0; i < size; i++) {
			if (mComKeyList.get(i).name.equals(name)) {
				comKey = mComKeyList.get(i);
				break;
			}
		}

		if (comKey == null) {
			try {
				throw new Exception("" + name + "comkey");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return comKey;
	}

	/**
	 * Sends only when the key exists and key1 is non-empty, using the device's id, socket link and
	 * control channel to address it; true means the message was handed to sendMsg.
	 */
	private boolean sendControlDeviceMsg(final HiDevice mDevice, final IrKey mIrKey, final boolean moreClickCheck) {
		if (mIrKey != null && !NullUtils.isEmpty(mIrKey.key1)) {
			Msg msg = MsgFactory.getControllIrDeviveMsg(false, mDevice.device_id, mDevice.socket_link_id, mDevice.control_channel, mIrKey.key1);
			KotiSuperApllication.sendMsg(msg);
			return true;
		}
		return false;
	}

	/**
	 * Counterpart for COM devices: the key's send_code is the payload, and a missing key or empty
	 * code sends nothing and returns false.
	 */
	private boolean sendControlComDeviceMsg(final HiDevice mDevice, final ComKey mComKey, final boolean moreClickCheck) {
		if (mComKey != null && !NullUtils.isEmpty(mComKey.send_code)) {
			Msg msg = MsgFactory.getControllIrCKMsg(false, mDevice.device_id, mDevice.socket_link_id, mDevice.control_channel, mComKey.send_code);
			KotiSuperApllication.sendMsg(msg);
			return true;
		}
		return false;
	}

	/**
	 * Sets the page title and handles only the room-select click, which lists the filtered devices
	 * and switches the current device when one is chosen.
	 */
	@Override
	public void setUpHiStatusLayout(final HiStatusBarLayout statusbarlayout) {
		statusbarlayout.setTitleText(R.string.defence_hitory_lock_name);
		statusbarlayout.setOnTitleClickListener(new HiStatusBarLayout.OnTitleClickListener() {
			@Override
			public void onVideoClick() {// do nothing
			}

			@Override
			public void onRoomSelectClick() {
				hiRoomSelectDialog = new HiRoomSelectDialog(mContext);
				Window dialogWindow = hiRoomSelectDialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.TOP);
				// Positions the dialog from the top of a 2048 by 1440 design: on a 1440-tall
				// screen it starts 205 px down and is 885 px tall.
				lp.y = Parameter.SCREEN_HEIGHT * 205 / 1440;
				lp.width = Parameter.SCREEN_WIDTH * 725 / 2048;// 宽度
				lp.height = Parameter.SCREEN_HEIGHT * 885 / 1440;// 高度
				dialogWindow.setAttributes(lp);
				hiRoomSelectDialog.show();

				setOnFloorAndRoomLvClick();
			}

			// Must run after show(), because it fills the dialog's list view with the device
			// entries and hooks the item click.
			private void setOnFloorAndRoomLvClick() {
				hiRoomSelectDialog.floorRoomAdapter = new FloorRoomAdapter(mContext, mList);

				hiRoomSelectDialog.floorRoomListView.setAdapter(hiRoomSelectDialog.floorRoomAdapter);
				hiRoomSelectDialog.floorRoomListView.setSelector(new ColorDrawable(Color.argb(30, 192, 192, 192)));
				hiRoomSelectDialog.floorRoomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Position indexes mList and mDeviceList alike because init built mList
						// from mDeviceList in the same order.
						statusbarlayout.setTitleText(mList.get(position).get("name"));
						// The old lock layout is removed before initViews inflates and adds a new
						// one, so only one copy is ever in the container and all view fields point
						// at the new views.
						mContainerLL.removeAllViews();
						initViews();
						passwordText = "";
						imageFlag = 0;
						// Chosen after the views are rebuilt so initContentView sets the new
						// panels' visibility and flips the receiver registration for this device.
						device = mDeviceList.get(position);
						initContentView(device);

						if (hiRoomSelectDialog != null) {
							hiRoomSelectDialog.dismiss();
						}
					}
				});
			}

			@Override
			public void onSceneClick() {
				// do nothing
			}

			@Override
			public void onDefenceClick() {
				// do nothing
			}
		}, true, false, false, false, false);
	}

	/**
	 * Installs an empty right-bar listener; the two false flags are passed through to
	 * HiRightLayout as given.
	 */
	@Override
	public void setRightHiRightLayout(HiRightLayout mRightbarlayout) {
		mRightbarlayout.setOnRightClickListener(new HiRightLayout.OnRightClickListener() {

			@Override
			public void listViewClick() {
			}
		}, false, false);
	}

	private void refreshUI(String deviceid, String recvValue) {
		if (device.device_id.equalsIgnoreCase(deviceid)) {
			if (device.type == 7 || device.type == 14) {
				ComKey ck_unlock = this.findComKey(device, "\ufffd\ufffd\ufffd\ufffd");
				if (ck_unlock == null) {
					ck_unlock = this.findComKey(device, "UnLock");
				}

				ComKey ck_lock = this.findComKey(device, "\ufffd\ufffd\ufffd\ufffd");
				if (ck_lock == null) {
					ck_lock = this.findComKey(device, "Lock");
				}

				if (recvValue.equalsIgnoreCase(ck_unlock.send_code)) {
					passwordText = "";
					passwordET.setText("");
					lockcontainerLL.setVisibility(View.GONE);
					lockcontainerLL2.setVisibility(View.VISIBLE);
				} else if (recvValue.equalsIgnoreCase(ck_lock.send_code)) {
					lockcontainerLL.setVisibility(View.VISIBLE);
					lockcontainerLL2.setVisibility(View.GONE);
					myHandler.postDelayed(runnable, 0);
				}
			} else {
				return;
			}
		}
	}
}
