/*
 * Runs the pairing dialog for a security zone and ties the buttons, the UDP control socket and the
 * caller's RFLearnListener together. The start button sets Parameter.isGetDefenceCode and sends a
 * start-registration message. An RF registration event then stores the received device id and
 * channel and posts UPDATE_UI to the handler. updateUI() checks the stored code against the
 * devices loaded at construction: a code already in use opens a confirmation prompt, and any other
 * code is handed to the listener, shown, and pairing is stopped. The stop message and listener
 * removal on close happen only inside the wrapper that setOnDismissListener installs.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.net.CloseEvent;
import calnora.kotisuper.net.ConnectionStateEvent;
import calnora.kotisuper.net.DeviceStateUpdatedEvent;
import calnora.kotisuper.net.FrameEvent;
import calnora.kotisuper.net.GatewayBindEvent;
import calnora.kotisuper.net.HistoryAlarmEvent;
import calnora.kotisuper.net.IRStudyDataReceivedEvent;
import calnora.kotisuper.net.KOTIListener;
import calnora.kotisuper.net.RFRegisterDataReceivedEvent;
import calnora.kotisuper.net.UDPControllSocket;

/**
 * 安防对码类，提供对码功能：
 * 1.开始对码，发送开始对码命令；结束对码，发送结束对码命令
 * 2.收到编码后，通过rflistener传递两个参数到发起方(方法-codeReceived())
 *   currentChannel，currentCode
 * 3.收到安防设备状态更新时，启动安防状态服务(DefenceStateService)
 */
public class DefenceCodeDialog extends BaseDialog implements View.OnClickListener, KOTIListener{
	private static final String TAG = "DefenceCodeDialog";

	/**
	 * Bundle keys used to carry a device id and its new value from deviceStateUpdated to the
	 * handler.
	 */
	private static String DEVICE_ID = "device_id";
	private static String NEW_VALUE = "new_value";
	private Context mContext;
	private String alarmCode = null    ;
	private TextView mTipTV;
	private Button mStartBtn,mCleanUpBtn;
	/**
	 * RF id that arrived together with the most recent code; it is passed back to the listener
	 * with that code.
	 */
	private String currentChannel;

	private AddDefenceDialog.RFLearnListener rflistener;
	/**
	 * Static, so it is shared by every instance and keeps its value after the dialog closes;
	 * getCurrentCode() exposes it.
	 */
	private static String currentCode;

	private HiDevice defenceEdit;
	/**
	 * True means the start button begins pairing on its next click; false means pairing is running
	 * and the button reads as "end".
	 */
	private boolean isStart = true;
	/**
	 * Message codes for the handler below; UPDATE_UI is posted by rfRegisterDataReceived and
	 * EXIST_CODE_UPDATE_UI triggers no action.
	 */
	private static final int EXIST_CODE_UPDATE_UI = 1;
	private static final int UPDATE_UI = 0;
	/**
	 * Static guard so the in-use prompt is not shown again while it is open; the prompt's dismiss
	 * listener resets it.
	 */
	private static boolean isSecurityCodeExistDialogShow = false; 
	private List<HiDevice> mDefenceDevices = new ArrayList<HiDevice>();
	private List<HiDevice> mAllDevices = new ArrayList<HiDevice>();
	private HiDevice delDevice;
	/**
	 * Loaded once in the constructor; updateUI compares each device's socket_link_id with
	 * currentCode, so devices added later are not seen.
	 */
	private List<HiDevice> deviceList = new ArrayList<HiDevice>();
	private CustomDialog securityCodeExistDialog;
	private TextView mAlrmCodeTV;
	private static final int UPDATE_SECURITY_AREA_STATE = 2;


	public DefenceCodeDialog(Context context, int theme) {
		super(context, theme);
	}




	public DefenceCodeDialog(Context context) {
		this(context, R.style.Theme_base_Transparent);
	}

	/**
	 * The order matters: the content view must be set before init() looks up views, and rflistener
	 * must be assigned before init() reads the current code from it. The dialog registers with the
	 * socket here, but it unregisters only in the dismiss wrapper.
	 */
	public DefenceCodeDialog(final Context context,AddDefenceDialog.RFLearnListener listener) {
		this(context,R.style.Theme_base_Transparent);
		setContentView(R.layout.defence_code_dialog);
		Log.i("aa", "11-点击安防对码后！");
		mContext = context;
		setCanceledOnTouchOutside(true);	


		rflistener = listener;
		deviceList = DataManage.loadAllDevices();

		init();
		initCustomDialog();
		UDPControllSocket.getInstance().addConnectionListener(this);
	}

	/**
	 * 设置对码
	 * @param defence,不为空，即为编辑安防对码，类型为HiDevice
	 * 1.根据安防区域类型设置button，类型为4时对码和CleanUp都无法点击
	 */
	public void setDefenceCode(HiDevice defence) {
		defenceEdit = defence;
		// Zones with sub_type 4 get both buttons disabled; other types keep the state that init()
		// set.
		if (defenceEdit != null && defenceEdit.sub_type.intValue() == 4) {
			disAbledBtn();
		}
	}


	/**
	 * 初始化控件并显示当前编码
	 */
	private void init() {

		mStartBtn = (Button)findViewById(R.id.defence_code_start);
		mCleanUpBtn = (Button)findViewById(R.id.defence_code_clean_up);
		mTipTV = (TextView)findViewById(R.id.defence_code_tip_text);
		mAlrmCodeTV = (TextView)findViewById(R.id.defence_code_alarm_code);
	
		mStartBtn.setOnClickListener(this); 
		mCleanUpBtn.setOnClickListener(this);
		findViewById(R.id.defence_code_exit).setOnClickListener(this);
		
		//通过接口获得现在的编码是什么
		if (rflistener != null) {
			// With no listener this assignment is skipped, so the static value left by an earlier
			// instance is the one shown.
			currentCode = rflistener.codeGet();
			Log.i(TAG, "the rflistener is not null, the currentCode is " + currentCode);
		} else {
			Log.i(TAG, "the rflistener is null");
		}
		
		showSecurityCode(currentCode);
	}

	/**
	 * 展示当前的安防码
	 */
	private void showSecurityCode(String code) {
		
		// A null or empty code shows the "none" hint and enables only the start button; any other
		// code is shown and enables only the clean-up button.
		if(code == null || code.length() == 0){
			
			mTipTV.setText(R.string.defence_code_none);
			enabledBtn(true);
		}else{
			//设置安防码提示语中的数字为安防码
			mTipTV.setText("");
            
			String str = mContext.getResources().getString(R.string.alarm_code) + code;
			mTipTV.setText(str);
			
			// 对码按钮不能使用，清除按钮可以使用
			enabledBtn(false);
		}
		
	}



	/**
	 * 初始化自定义对话框
	 */
	private void initCustomDialog() {
		// Prompt used when a received code already belongs to a device. Its left button accepts
		// the code: it stops pairing, forwards the code and shows it. Its right button discards
		// the code and the channel.
		securityCodeExistDialog = new CustomDialog(mContext, true, true, false, false, true) {
			
			@Override
			protected void performLeftBtn() {
				Log.i(TAG, "click the securityCodeExistDialog OK button");
				endDefenceCode();
				if (rflistener != null) {
					rflistener.codeReceived(currentChannel, currentCode);
				}
				isQuitSecurityCode(false);
				dismiss();
			}
			
			@Override
			protected void performRightBtn() {
				Log.i(TAG, "click the securityCodeExistDialog cancel button");
				isQuitSecurityCode(true);
				dismiss();
			}
		};
	}




	/**
	 * With quit set, the code and channel are cleared and the text is left as it was. Otherwise
	 * the code is shown, the start button returns to its start state, and only clean-up is
	 * enabled.
	 */
	private void isQuitSecurityCode(boolean quit) {

		if (quit) {

			currentCode = "";
			currentChannel = "";
			
		} else {
			
			mTipTV.setText("");
			String tipCon = mContext.getResources().getString(R.string.alarm_code) + " " + currentCode;
			Log.i(TAG, "the alarm code is " + currentCode);
			mTipTV.setText(tipCon);
			isStart = true;
			mStartBtn.setText(R.string.start_code);
			enabledBtn(false);
			
		}
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.defence_code_start:

			// The same button toggles between starting and ending pairing, and isStart records
			// which action comes next.
			if (isStart) {
				isStart = false;
				startDefenceCode();
				mStartBtn.setText(R.string.end_code);
			} else {
				isStart = true;
				endDefenceCode();
				mStartBtn.setText(R.string.start_code);
			}
			break;
		case R.id.defence_code_clean_up:
			showDelDialog();
			break;
		case R.id.defence_code_exit:
			exit();
			break;
		default:
			break;
		}

	}


	/*
	 * clean up the alarm code 
	 */
	private void showDelDialog() {
		// Asks for confirmation before the stored code is cleared; only the left button clears it.
		CustomDialog delSecurityCodeDialog = new CustomDialog(mContext, false,true,false,true,true) {
			
			@Override
			protected void performLeftBtn() {
				cleanUPDefenceCode();
				dismiss();
			}
			
			@Override
			protected void performRightBtn() {
				dismiss();
			}
		};
		
		delSecurityCodeDialog.mMessage.setText(R.string.clean_defence_code_dialog_msg);
		delSecurityCodeDialog.mLefterBtn.setText(R.string.del_room_dialog_yes);
		delSecurityCodeDialog.right_button.setText(R.string.del_room_dialog_no);
		delSecurityCodeDialog.setCanceledOnTouchOutside(false);
		delSecurityCodeDialog.show();
	}
	/**
	 * 开始对码
	 */
	private void startDefenceCode() {
		
		// The flag is set before sending, so the dismiss wrapper knows a stop message is still
		// owed.
		Parameter.isGetDefenceCode = true;
		
		Msg msg = MsgFactory.getstartRegDeviveMsg("2");
		KotiSuperApllication.getInstance().sendMsg(msg);
		Log.i(TAG, "send start defence code msg : " + msg.toString());
		
	}

	/**
	 * 结束对码
	 */
	private void endDefenceCode() {
		
		Parameter.isGetDefenceCode = false;
		
		Msg msg = MsgFactory.getStopRegDeviveMsg(2);
		KotiSuperApllication.getInstance().sendMsg(msg);
		Log.i(TAG, "send end defence code msg : " + msg.toString());
	}


	//clean up the code and the text, enable the start btn and disable the cleanUp btn
	private void cleanUPDefenceCode() {
		
		rflistener.codeClear();
		
		// Also clears the code held in the shared add-area data, so a zone being added no longer
		// carries it.
		Parameter.addAreaData.socket_link_id = "";
		
		currentCode = "";
		currentChannel = "";
		mTipTV.setText("");
		mTipTV.setText(R.string.defence_code_none);
		enabledBtn(true);
		
	}

	/*
	 * when click the exit button,send the end defencecode
	 */
	private void exit() {

		Log.i("aa","11-mStartBtn.isEnabled() = "+ mStartBtn.isEnabled() + ",isStart = "+ isStart);
		// A stop is sent only while pairing is running, which means the start button is enabled
		// and currently reads "end".
		if (mStartBtn.isEnabled() && !isStart) {
			Log.i("aa","11-发送结束对码信息");
			endDefenceCode();
		}
		dismiss();
	}

	public static String getCurrentCode() {
		return currentCode;
	}

	
	/**
	 * 有新编码，更新显示
	 */
	public void updateUI() {
		// currentCode must be non-null here because equals is called on it. The loop stops at the
		// first device whose socket_link_id matches, so at most one prompt appears, and the
		// prompt's buttons decide what happens to the code.
		Log.i(TAG, "receive the code, and then update ui");
		boolean isUsed = false;
		if(deviceList != null && deviceList.size() >0){
			for(int i=0;i<deviceList.size();i++){
				if(currentCode.equals(deviceList.get(i).socket_link_id)){
					isUsed = true;
					Log.i(TAG, "isSecurityCodeExistDialogShow2 = "+isSecurityCodeExistDialogShow);
					if(!isSecurityCodeExistDialogShow){
						isSecurityCodeExistDialogShow = true;
						String msg_text = String.format(mContext.getResources().getString(R.string.defence_code_exist), currentCode);
						securityCodeExistDialog.mTitle.setText(R.string.hint);
						securityCodeExistDialog.mMessage.setText(msg_text);
						securityCodeExistDialog.mLefterBtn.setText(R.string.del_room_dialog_yes);
						securityCodeExistDialog.right_button.setText(R.string.del_room_dialog_no);
						securityCodeExistDialog.setCanceledOnTouchOutside(false);
						securityCodeExistDialog.show();
						securityCodeExistDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								isSecurityCodeExistDialogShow = false;
							}
						});
					}
					break;
				}
			}
		}

		Log.i("aa","11-isUsed = "+ isUsed);
		// An unused code is accepted directly: it is forwarded, shown, the button is reset, and
		// the end-pairing message is sent.
		if(!isUsed){
			if(rflistener != null){
				rflistener.codeReceived(currentChannel ,currentCode);
			}

			mTipTV.setText("");
			String tipCon = mContext.getResources().getString(R.string.alarm_code) + " " + currentCode;
			mTipTV.setText(tipCon);
			isStart = true;
			mStartBtn.setText(R.string.start_code);
			enabledBtn(false);
			endDefenceCode();
		}
		
	}



	/**
	 * 没有对码时，设置对码按钮可以使用，清除按钮不可用
	 * @param isStartBtnEnable true，对码可以使用，清除不可用；false，对码不可以使用，清除可用
	 */
	private void enabledBtn(boolean isStartBtnEnable) {
		// The two buttons are always set to opposite states, and the enabled one gets the accent
		// colour while the other turns gray.
		mStartBtn.setEnabled(isStartBtnEnable);
		mCleanUpBtn.setEnabled(!isStartBtnEnable);
		if (isStartBtnEnable) {
			mStartBtn.setTextColor(getColorById(R.color.defence_code_btn_background));
			mCleanUpBtn.setTextColor(getColorById(R.color.gray));
		} else {
			mStartBtn.setTextColor(getColorById(R.color.gray));
			mCleanUpBtn.setTextColor(getColorById(R.color.defence_code_btn_background));
		}
	}

	private void disAbledBtn() {

		mStartBtn.setEnabled(false);
		mCleanUpBtn.setEnabled(false);

		mStartBtn.setTextColor(getColorById(R.color.gray));
		mCleanUpBtn.setTextColor(getColorById(R.color.gray));
	}

	private int getColorById(int id) {
		return mContext.getResources().getColor(id);
	}
	
	/**
	 * Used as the teardown hook: it stops any pairing still running, closes the in-use prompt and
	 * unregisters from the socket. It runs on dismiss, once a dismiss listener has been set.
	 */
	@Override
	public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
		super.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				//若仍在对码，发送结束对码命令
				if (Parameter.isGetDefenceCode) {
					Parameter.isGetDefenceCode = false;			
					Msg msg = MsgFactory.getStopRegDeviveMsg(2);
					KotiSuperApllication.getInstance().sendMsg(msg);
				}
				// Dismissing the prompt also fires its own dismiss listener, if one was set, which
				// resets the static show flag.
				if(securityCodeExistDialog != null){
					securityCodeExistDialog.dismiss();
				}
				// Unregistering here is the only place the constructor's registration is undone.
				UDPControllSocket.getInstance().removeConnectionListener(DefenceCodeDialog.this);
				if (listener != null) {
					listener.onDismiss(dialog);
				}
			}
		});
	};

	

	/**
	 * This dialog ignores raw frames; the other empty KOTIListener callbacks further down do
	 * nothing either.
	 */
	@Override
	public void frameReceived(FrameEvent e) {}

	@Override
	public void deviceStateUpdated(DeviceStateUpdatedEvent e) {
		
		String devId = e.getDeviceId();
		String value = e.getValue();
		
		// Only device ids that begin with "00" are relayed. The event is posted to the handler so
		// the service starts on the thread whose Looper the handler is bound to.
		if(devId.startsWith("00")){
			Message msg = new Message();
			msg.what = UPDATE_SECURITY_AREA_STATE;
			Bundle bundle = new Bundle();
			bundle.putString(DEVICE_ID, devId);
			bundle.putString(NEW_VALUE, value);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	
	}
	
	/**
	 * 启动安防状态服务
	 */
	private void startDefenceStateService(String deviceId, String value) {
		Intent intent = new Intent();
		intent.putExtra("alarm_value", value);
		intent.putExtra("alarm_devid", deviceId);
		// Explicit action plus package, so the intent resolves only within the app's own package.
		intent.setAction("calnora.kotisuper.action.DefenceStateService");
		intent.setPackage("calnora.kotisuper");
		mContext.startService(intent);
	}


	@Override
	public void irStudyDataReceived(IRStudyDataReceivedEvent e) {
		
	}




	/**
	 * Created with the no-argument constructor, so it runs on the Looper of the thread that built
	 * the dialog.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case EXIST_CODE_UPDATE_UI:
				break;
			// UPDATE_UI notifies other screens with a "defence_data_update" broadcast of type
			// add_defence_area; updateUI() is not called from this case.
			case UPDATE_UI:
				Log.i(TAG, "receive the handler, and then send the broadcast to defencecontroll");
				String value = (String) msg.obj;
				Intent msgIntent = new Intent("defence_data_update");
				msgIntent.putExtra("defence_message_type","add_defence_area");
				mContext.sendBroadcast(msgIntent);
				break;
			case UPDATE_SECURITY_AREA_STATE:
				Bundle bundle = msg.getData();
				String devId = bundle.getString(DEVICE_ID);
				String newValue = bundle.getString(NEW_VALUE);
				startDefenceStateService(devId, newValue);
			default:
				break;
			}

		}

	};



	@Override
	public void rfRegisterDataReceived(RFRegisterDataReceivedEvent e) {
		Log.d("DefenceCode", e.getRfId() + e.getDeviceId());
		// Events with a null or empty device id are ignored. The fields are written on the
		// callback thread before the message is posted.
		if(e.getDeviceId() != null && !e.getDeviceId().isEmpty()){
			currentCode = e.getDeviceId();
			currentChannel = e.getRfId();
			Message msg = new Message();
			msg.what = UPDATE_UI;
			handler.sendMessage(msg);
		}
	}



	@Override
	public void connectionResponsed() {
		
	}



	@Override
	public void connectionClosed(CloseEvent e) {
		
	}



	@Override
	public void connectionStateChanged(ConnectionStateEvent e) {
		
	}



	@Override
	public void historyAlarmReceived(HistoryAlarmEvent e) {
		
	}



	@Override
	public void gateWayBindInfoUpdated(GatewayBindEvent e) {
		
	}



	@Override
	public void hostPasswordUpdated(String result) {
		
	}



	@Override
	public void hostRemoteTagUpdated(String result) {
		
	}



	@Override
	public void hostNameChanged(String result) {
		
	}



	@Override
	public void remoteLoginResult(int type) {
		
	}


}
