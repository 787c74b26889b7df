/*
 * Shows a full-screen six-digit keypad that must be passed before the devices in
 * Parameter.alarmList are sent alarm-control messages. Digit clicks build passwordText, mirror it
 * into passwordET and update a progress image. OK hashes the entry with a fixed suffix and
 * compares it against the stored host passwords. On a match, sendMsg copies the device list into
 * Parameter.listForXJorCF, messages each device on a worker thread, stops the alarm audio service
 * and finishes. Parameter.isDefenceAlarmPasswordDialogShow is true while the screen is up, and
 * every exit path clears it.
 */
package calnora.kotisuper.defence;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.ui.dialog.CustomDialog;
import calnora.kotisuper.utils.Utils;

public class DefenceAlarmPwdActivity extends Activity implements View.OnClickListener{

	private Context mContext;

	private EditText passwordET;
	private Button delBT;
	private Button num2BT;
	private Button num3BT;
	private Button num4BT;
	private Button num5BT;
	private Button num6BT;
	private Button num7BT;
	private Button num8BT;
	private Button num9BT;
	private Button num1BT;
	private Button okBT;
	private Button num0BT;
	private TextView titleTV;
	private ImageView password_input_bg;
	private LinearLayout mLayout;
	private TextView fogetPswTV;

	private CheckBox mRememberPassword;
	private TextView remmeberPswTv;

	/**
	 * Digits entered so far, kept in step with passwordET; numClick holds it to at most six
	 * characters.
	 */
	private String passwordText = "";
	private static final String TAG = "hostPasswdVerifyDialog2";
	private String type = "";
	/**
	 * Toast throttle: startTimeDelay sets it false for two seconds, so repeated bad input shows
	 * only one warning toast per window.
	 */
	private boolean temp = true;
	private Handler handler;
	private List<HiDevice> mAlarmDeviceList = new ArrayList<HiDevice>();
	private final static String DEFENCE_ALARM_LIST = "defence_alarm _list";

	/**
	 * Values for msg.what handled by mHandler.
	 */
	private static final int PSW_ERROR=0;
	private static final int PSW_MAXLENGTH=1;
	private static final int PSW_NULL = 2;	
	/**
	 * Broadcast action on which another component can ask this screen to close; see
	 * alarmPwdReceiver.
	 */
	private static final String ALARM_PWD_RECEIVER = "alarm_pwd_receiver";
	private static final String ALARM_PWD_RECEIVER_TYPE = "alarm_pwd_receiver_type";
	private static final String ALARM_PWD_RECEIVER_TYPE_FINISH = "alarm_pwd_receiver_type_finish";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.defence_alarm_pwd_activity);
		mContext = DefenceAlarmPwdActivity.this;

		// Keeps a reference to the shared list rather than a copy, so the clear in sendMsg empties
		// Parameter.alarmList as well.
		mAlarmDeviceList = Parameter.alarmList;
		Parameter.isDefenceAlarmPasswordDialogShow = true;
		Log.i(TAG,"at the DefenceAlarmPwdActivity, the size of mAlarmDeviceList is" + mAlarmDeviceList.size());
		
		initViews();
		
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		IntentFilter intentFilter = new IntentFilter(ALARM_PWD_RECEIVER);
		registerReceiver(alarmPwdReceiver, intentFilter);
	}

	private void initViews() {
		mLayout = (LinearLayout) findViewById(R.id.mLayout);
		titleTV = (TextView) findViewById(R.id.host_passwd_title);
		passwordET = (EditText) findViewById(R.id.host_passwdET);
		
		num0BT = (Button) findViewById(R.id.host_num0);
		num1BT = (Button) findViewById(R.id.host_num1);
		num2BT = (Button) findViewById(R.id.host_num2);
		num3BT = (Button) findViewById(R.id.host_num3);
		num4BT = (Button) findViewById(R.id.host_num4);
		num5BT = (Button) findViewById(R.id.host_num5);
		num6BT = (Button) findViewById(R.id.host_num6);
		num7BT = (Button) findViewById(R.id.host_num7);
		num8BT = (Button) findViewById(R.id.host_num8);
		num9BT = (Button) findViewById(R.id.host_num9);
		okBT = (Button) findViewById(R.id.host_ok);
		delBT = (Button) findViewById(R.id.host_del);
		password_input_bg = (ImageView)findViewById(R.id.password_input_bg);
		mRememberPassword = (CheckBox)findViewById(R.id.password_rember_checkbox);
		remmeberPswTv = (TextView)findViewById(R.id.password_rember_text);
		fogetPswTV = (TextView)findViewById(R.id.password_input_foget);
		fogetPswTV.setOnClickListener(this);
		
		mRememberPassword.setVisibility(View.GONE);
		remmeberPswTv.setVisibility(View.GONE);
		
		// Height is the window height minus a share scaled from 40 of 1184; for windowsH 1920,
		// 1920*40/1184 is 64 in integer math, giving 1856.
		int height = Parameter.windowsH - Parameter.windowsH *40/1184;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Parameter.windowsW,height);
		mLayout.setLayoutParams(params);
		
		delBT.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				passwordET.setText("");
				passwordText = "";
				changePasswordBg(passwordText.length());
				// Returning false lets the normal click fire too; host_del then finds passwordText
				// empty and only moves the cursor.
				return false;
			}
		});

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
		okBT.setOnClickListener(this);
		delBT.setOnClickListener(this);
		
		// Input comes only from the on-screen keypad, so the system keyboard is suppressed: by
		// input type on API 10 and below, otherwise by hiding it and calling
		// setShowSoftInputOnFocus(false) by reflection; a failed reflective call is only logged.
		if(Build.VERSION.SDK_INT <= 10){
			passwordET.setInputType(InputType.TYPE_NULL);
		}else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				Class<EditText> cls = EditText.class;
				Method setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus",boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(passwordET, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows the warning toast named by msg.what; it is fed from the worker thread in
	 * startTimeDelay.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PSW_ERROR:
				Toast.makeText(mContext, mContext.getString(R.string.host_pwd_dialog_pwdiserror), Toast.LENGTH_SHORT).show();
				break;
			case PSW_MAXLENGTH:
				Toast.makeText(mContext, R.string.host_psw_maxlenght, Toast.LENGTH_SHORT).show();
				break;
			case PSW_NULL:
				Toast.makeText(mContext, mContext.getString(R.string.host_pwd_dialog_pwdisnull), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Picks the image for 0 to 6 entered digits; any other size leaves the current background in
	 * place.
	 */
	private void changePasswordBg(int size){
		Drawable background = null;
		
		switch (size) {
		case 0:
			background = this.getResources().getDrawable(R.drawable.password_enter0);
			break;
		case 1:
			background = this.getResources().getDrawable(R.drawable.password_enter1);
			break;
		case 2:
			background = this.getResources().getDrawable(R.drawable.password_enter2);
			break;
		case 3:
			background = this.getResources().getDrawable(R.drawable.password_enter3);
			break;
		case 4:
			background = this.getResources().getDrawable(R.drawable.password_enter4);
			break;
		case 5:
			background = this.getResources().getDrawable(R.drawable.password_enter5);
			break;
		case 6:
			background = this.getResources().getDrawable(R.drawable.password_enter6);
			break;
		default:
			break;
		}
		if(background != null){
			password_input_bg.setBackground(background);
		}
	}
	
	@Override
	public void onClick(View v) {
		Log.i("nana", "onClick()");
		switch (v.getId()) {
		case R.id.host_num1:
			numClick(num1BT);
			break;
		case R.id.host_num4:
			numClick(num4BT);
			break;
		case R.id.host_num7:
			numClick(num7BT);
			break;
		case R.id.host_num2:
			numClick(num2BT);
			break;
		case R.id.host_num5:
			numClick(num5BT);
			break;
		case R.id.host_num8:
			numClick(num8BT);
			break;
		case R.id.host_num3:
			numClick(num3BT);
			break;
		case R.id.host_num6:
			numClick(num6BT);
			break;
		case R.id.host_num9:
			numClick(num9BT);
			break;
		case R.id.host_ok:
			String pwdStr = passwordET.getText().toString();
			// An empty entry only warns (when not throttled) and never reaches the hash check.
			if ("".equals(pwdStr)) {
				if (temp) {
					startTimeDelay(PSW_NULL);
				}
				break;
			}
			// The stored passwords are compared as MD5 of the entry plus this fixed suffix, so
			// plain digits are never compared directly.
			String pwdStrOfMD5 = Utils.md5(pwdStr+ "KOTI2015");
			String password = Parameter.SP_HOST_PASS;
			
			// When a connection exists, a hash that misses SP_HOST_PASS is tested against
			// SP_HOST_PASS_FOR_ALARM instead; with no connection only SP_HOST_PASS is accepted.
			if(KotiSuperApllication.connectionType != Parameter.NO_CONNECTION){		//皆可连接情况
				if(pwdStrOfMD5.equals(Parameter.SP_HOST_PASS))
					;
				else
					password = Parameter.SP_HOST_PASS_FOR_ALARM;
			}
			
			if (pwdStrOfMD5.equals(password)) {
				Parameter.FIRST_CLICK = false;
				// Must run before finish so the device list is copied and the sending thread is
				// started while the activity still holds it.
				sendMsg(Parameter.handlerAlarm);
				Parameter.isDefenceAlarmPasswordDialogShow = false;
				finish();
			} else {
				// A wrong entry clears the field and the progress image so the next attempt starts
				// from zero digits.
				passwordET.setText("");
				passwordText = "";
				changePasswordBg(passwordText.length());
				if (temp) {
					startTimeDelay(PSW_ERROR);
				}
			}
			break;
		case R.id.host_num0:
			numClick(num0BT);
			break;
		case R.id.password_input_foget:
			showForgetPswDialog();
			break;
		case R.id.host_del:
			if (passwordText.length() != 0) {
				// Removes the last digit; for "123" this leaves "12" and the two-digit image.
				passwordText = passwordText.substring(0,passwordText.length() - 1);
				passwordET.setText(passwordText);
				changePasswordBg(passwordText.length());
			}
			Utils.setCursorEnd(passwordET);
			break;
		default:
			break;
		}
	}

	/**
	 * Appends the digit stored as the button's tag; a seventh digit is refused and only triggers
	 * the max-length toast.
	 */
	private void numClick(Button btn) {
		Log.i("nana", "numClick()");
		if (passwordText.length() >= 6) {
			if (temp) {
				startTimeDelay(PSW_MAXLENGTH);
			}
		} else {
			passwordText = passwordText + btn.getTag();
			passwordET.setText(passwordText);
			changePasswordBg(passwordText.length());
			Utils.setCursorEnd(passwordET);
		}
	}

	/**
	 * Posts the toast at once, then keeps temp false for two seconds on a separate thread so the
	 * UI thread is not blocked.
	 */
	private void startTimeDelay(final int what) {
		new Thread() {
			public void run() {
				try {
					temp = false;
					mHandler.sendEmptyMessage(what);
					sleep(2 * 1000);
					temp = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Only the left button is wired, and it dismisses; the right button does nothing.
	 */
	private void showForgetPswDialog(){
		CustomDialog forgetPswDialog = new CustomDialog(mContext,false, true, false, false, false) {
			
			@Override
			protected void performRightBtn() {
				
			}
			
			@Override
			protected void performLeftBtn() {
				dismiss();
			}
		};
		forgetPswDialog.mLefterBtn.setText(R.string.dialog_cancel);
		forgetPswDialog.mMessage.setText(R.string.forgot_psw_tip);
		forgetPswDialog.show();
	}
	
	/**
	 * The parameter shadows the field named type; sending is chosen by comparing it with "disarm"
	 * or "xiaojing", and any other value sends nothing.
	 */
	private void sendMsg(String type){
		Parameter.isClickXJorCFbtn = true;
		Parameter.isDefenceAlarmDialogShow = false;
		
		// Clears listForXJorCF first so it holds exactly the devices alarming now, without entries
		// from an earlier round.
		if(Parameter.listForXJorCF.size() > 0)
			Parameter.listForXJorCF.clear();
		
		for(HiDevice hd : mAlarmDeviceList)
			Parameter.listForXJorCF.add(hd);
		
		// Devices are messaged one at a time with a one-second gap; Parameter.isAlarm stays true
		// for the whole loop and two seconds after it.
		new Thread(){
			public void run() {
				Parameter.isAlarm = true;
				int size = mAlarmDeviceList.size();
				// An exception for one device is logged and the loop goes on to the next device.
				for(int i = 0; i < mAlarmDeviceList.size(); i++){
					try {
						if(type.equals("disarm")){
							sendDisarmMsg(mAlarmDeviceList.get(i));
							Thread.sleep(1000);
						}else if(type.equals("xiaojing")){
							sendXJMsg(mAlarmDeviceList.get(i));
							Thread.sleep(1000);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Both names refer to the same list, so the list is emptied once sending is over.
				mAlarmDeviceList.clear();
				Parameter.alarmList.clear();
				try {
					Thread.sleep(2 * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Parameter.isAlarm = false;
			};
		}.start();
		// Runs right after the thread starts, without waiting for the messages to go out.
		stopAlarmAudio();
	}
	
	/**
	 * Always sends the sendXJMsg command first; the DISARM command follows only for devices whose
	 * sub_type is not 3, and those devices get a notice toast instead.
	 */
	public void sendDisarmMsg(HiDevice device){
		
		sendXJMsg(device);
		
		String commond;
		Msg cfMsg;
		
		Log.i("aa", "11-device.sub_type = " + device.sub_type);
		if(device.sub_type != 3){
			commond = DefenceState.DISARM;
			cfMsg = MsgFactory.getDefenceControlMsg(device.device_id, device.control_channel, commond);
			
			Log.i("aa", "11-cfMsg = " + cfMsg);
			KotiSuperApllication.sendMsg2(cfMsg);
		}else {
			// called from a worker thread, so the toast is posted to the UI thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, R.string.defence_24H_tip, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * Builds one defence control message with command "0003" for the device's id and control
	 * channel and hands it to KotiSuperApllication.sendMsg2.
	 */
	public void sendXJMsg(HiDevice device){
		Msg xjMsg;
		String commond;
		
		commond = "0003";
		xjMsg = MsgFactory.getDefenceControlMsg(device.device_id, device.control_channel, commond);
				
		Log.i("aa", "11-xjMsg = " + xjMsg);
		KotiSuperApllication.sendMsg2(xjMsg);
	}
	
	/**
	 * Stops the alarm service by explicit action and package, then records that alarm audio is
	 * off.
	 */
	public void stopAlarmAudio(){
		Intent intent = new Intent();
		intent.setAction("calnora.kotisuper.action.AlarmService");
		intent.setPackage("calnora.kotisuper");
		stopService(intent);
		Parameter.isPlayAlarmAudio = false;
	}
	
	BroadcastReceiver alarmPwdReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra(ALARM_PWD_RECEIVER_TYPE);
			// Closes the screen only when the type extra equals the finish value; any other type
			// is ignored.
			if (type.equals(ALARM_PWD_RECEIVER_TYPE_FINISH)) {
				Parameter.isDefenceAlarmPasswordDialogShow = false;
				finish();
			}
		}
	};
	
	/**
	 * Clears the shown flag on back or home; the key is still passed to super, so back closes the
	 * activity as usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK://返回键
		case KeyEvent.KEYCODE_HOME://Home键
			Parameter.isDefenceAlarmPasswordDialogShow = false;
		break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Clears the shown flag here as well, because finish through the receiver or other paths also
	 * ends up in this method.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Parameter.isDefenceAlarmPasswordDialogShow = false;
		if (alarmPwdReceiver != null) {
			unregisterReceiver(alarmPwdReceiver);
		}
	}
}
