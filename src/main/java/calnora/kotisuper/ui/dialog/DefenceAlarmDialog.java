/*
 * Shows an alarm dialog that lists the devices reporting an alarm and lets the user either disarm
 * them or clear the alarm for all of them. The constructor builds the list from the reporting
 * device id and registers a receiver; later broadcasts add more devices, or trigger sending, or
 * close the dialog. A button press sends directly, or first opens a password dialog when the host
 * password is 32 characters long; that dialog reports back through the handler. Sending copies the
 * devices into shared Parameter lists, calls the subclass's sendOneMsg, and sends one control
 * message per device from a background thread.
 */
package calnora.kotisuper.ui.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.db.Area;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.ui.adapter.DefenceAlarmContentAdapter;
import calnora.kotisuper.utils.Utils;

/** 报警界面对话框 */
public abstract class DefenceAlarmDialog extends BaseDialog implements
		View.OnClickListener {
	
	private static final String TAG = "DefenceAlarmDialog";
	public static final String HAVE_ALARM_INFO = "have_alarm_info";
	public static final String HAVE_NOT_ALARM = "have_not_alarm";
	public static final String HAD_BEEN_XJ_OR_CF = "had_been_xj_or_cf";
	public static final String VERIFY_PSW_SUCCESS = "verify_psw_success";
	/**
	 * Created and registered by the constructor for "update_alarm_content_action" broadcasts.
	 */
	public updateAlarmConReceiver updateReceiver;
	private Context mContext;
	private HostPwdDialog1 pswDialog;
	// 密码验证成功后发给 handler 的消息标志
	private final static int ALARM_FLAG = 0xd5;
	/**
	 * Both buttons are routed to onClick by initDialog.
	 */
	private int[] mIdsBtn = { R.id.defence_alarm_disarm,
			R.id.defence_alarm_xiaojing };
	private TextView mTipTV;
	private ListView mContentList;
	private List<HiDevice> mAlarmDeviceList = new ArrayList<HiDevice>();
	
	private List<HiDevice> mSelectAlarmConList = new ArrayList<HiDevice>();
	
	private String value;
	private int XiaoJin = 2;
	/**
	 * Compared with a device's sub_type: CeFang selects the toast branch in sendDisarmMsg, and
	 * CeFangAll keeps a device out of the list in initData.
	 */
	private int CeFang = 3;
	private int CeFangAll = 4;
	public String curOperate = "";

	public boolean temp = false;
	public boolean isAlarmListEmpty = false;
	/**
	 * True while initData checks for and adds a device.
	 */
	public boolean isOperating = false;
	private DefenceAlarmContentAdapter alarmConAdapter;

	/**
	 * 构造报警对话框
	 */
	public DefenceAlarmDialog(Context context, String devId) {
		super(context, R.style.Theme_base_resetPassword);
		this.mContext = context;
		// Runs before the receiver is registered, so alarmConAdapter exists before any broadcast
		// calls notifyDataSetChanged.
		initDialog(devId);
		updateReceiver = new updateAlarmConReceiver();
		mContext.registerReceiver(updateReceiver , new IntentFilter("update_alarm_content_action"));
		
	}
	/**
	 * Returns the live list, which the sending thread later clears.
	 */
	public List<HiDevice> getAlarmList() {
		return mAlarmDeviceList;
	}
	private void initDialog(String devId) {
  		setContentView(R.layout.defence_alarm_dialog);
  		initData(devId);
		for (int i = 0; i < mIdsBtn.length; i++) {
			findViewById(mIdsBtn[i]).setOnClickListener(this);
		}
		mTipTV = (TextView) findViewById(R.id.defence_alarm_tip);
		mContentList = (ListView) findViewById(R.id.defence_alarm_content);
		
		// The list was already filled by initData, so the first reporting device appears at once.
		alarmConAdapter = new DefenceAlarmContentAdapter(mContext, mAlarmDeviceList);
		mContentList.setAdapter(alarmConAdapter);
		Utils.netWorkOnMainThread();
	}

	private void initData(String devId) {
		if(devId != null){
			//判断是否操作完
			isOperating = true;
			//判断报上来的信息的设备是否已经存在
			boolean isExist = false;
			// Duplicates are found by device_id, and null entries are skipped; a repeated alarm
			// from the same device adds nothing.
			if(mAlarmDeviceList.size() > 0){
				for(int i=0; i<mAlarmDeviceList.size(); i++){
					if((mAlarmDeviceList.get(i) != null) && (devId.equals(mAlarmDeviceList.get(i).device_id))){
						isExist = true;
						break;
					}
				}
			}
			if(!isExist){
				HiDevice device = DataManage.getDevice(devId);
				// Ids unknown to DataManage add nothing.
				if(device == null){
					return;
				}
				if(device.sub_type != null && (device.sub_type != CeFangAll)){
					mAlarmDeviceList.add(device);
					// Mirrored into the shared Parameter.alarmList; both lists are cleared
					// together by the sending thread.
					Parameter.alarmList.add(device);
				}
			}
			//操作完成
			isOperating = false;
		}
	}
	public void upDateList()  {
		alarmConAdapter.notifyDataSetChanged();
	}
	
	private void showAlarmEliminatedDialog(){
		CustomDialog alarmEliminatedDialog = new CustomDialog(
				mContext, false, true, false, false, false) {
			protected void performRightBtn() {
			}

			@Override
			protected void performLeftBtn() {
				dismiss();
			}
		};
		alarmEliminatedDialog.mMessage.setText(R.string.alarm_enliminated_by_other);
		alarmEliminatedDialog.mLefterBtn.setText(R.string.cancel);
		alarmEliminatedDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_TOAST);
		alarmEliminatedDialog.show();
	
	}
	/**
	 * Stops the alarm sound service with an explicit action and package, then records that no
	 * audio is playing.
	 */
	public void stopAlarmAudio() {
		Intent intent = new Intent();
		intent.setAction("calnora.kotisuper.action.AlarmService");
		intent.setPackage("calnora.kotisuper");
		mContext.stopService(intent);
		Parameter.isPlayAlarmAudio = false;
	}
	
	/**
	 * Each character of value matches the area at the same index, and '1' selects that area. For
	 * value "101" with three areas, areas 0 and 2 are named. value needs at least as many
	 * characters as there are areas, or charAt throws. If loading the areas fails, the list stays
	 * empty and "" is returned.
	 */
	private String getFQText(String value) {
		List<Area> tempAreaList = new ArrayList<Area>();
		String text = "";
		try {
			tempAreaList = DataManage.getAllAreaList();
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (int i = 0; i < tempAreaList.size(); i++) {
			if ("1".equals(String.valueOf(value.charAt(i)))) {
				Area area = tempAreaList.get(i);
				text += area.floor_name + area.room_name + area.property
						+ "(" + area.nature_name + ")\ufffd\ufffd";
			}
		}
		if(!"".equals(text)){
			StringBuilder builder = new StringBuilder(text); 
			// Drops the final character of the joined text before the handling hint is appended.
			builder.deleteCharAt(text.length()-1);
			text = builder.toString();
			text = text+" "+mContext.getString(R.string.defence_alarm_handle);
		}

		Log.i(TAG, "getFQText\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0635\ufffd\u05b5\ufffd\ufffd" + text);
		return text;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.defence_alarm_disarm:
			Parameter.handlerAlarm = "disarm";
			//主机密码长度为32时需先验证密码
			if(Parameter.SP_HOST_PASS.length() == 32) {
				verifyPassword("disarm");
			} else {
				sendMsg(Parameter.handlerAlarm);
			}
			
			break;
		case R.id.defence_alarm_xiaojing:
			Parameter.handlerAlarm = "xiaojing";
			//主机密码长度为32时需先验证密码
			if(Parameter.SP_HOST_PASS.length() == 32) {
				verifyPassword("xiaojing");
			} else {
				sendMsg(Parameter.handlerAlarm);
			}
			break;
		default:
			break;
		}
		// Runs in every case, so this dialog closes even while the password dialog is still
		// waiting for input.
		dismiss();
	}
	/**
	 * Bound to the thread that builds the dialog. ALARM_FLAG from the password dialog sends the
	 * action that onClick stored in Parameter.handlerAlarm.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALARM_FLAG:
				sendMsg(Parameter.handlerAlarm);
				break;
			default:
				break;
			}
		};
	};
	private void verifyPassword(String type) {
		pswDialog = new HostPwdDialog1(mContext, "ALARM", handler);
		Window dialogWindow = pswDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// For example, windowsH 1000 and windowsW 720 give a dialog 600 high and 684 wide.
		lp.height = (int) (Parameter.windowsH * 0.6);
		lp.width = (int) (Parameter.windowsW * 0.95);
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);
		dialogWindow.setType(WindowManager.LayoutParams.TYPE_TOAST);
		
		pswDialog.show();
		// Set after show and reset by the dismiss listener; hidePswDialog relies on it.
		Parameter.isDefenceAlarmPasswordDialogShow = true;
		
		pswDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Parameter.isDefenceAlarmPasswordDialogShow = false;
			}
		});
	}
	
	public void hidePswDialog() {
		if (pswDialog != null && Parameter.isDefenceAlarmPasswordDialogShow) {
			pswDialog.dismiss();
		}
	}
	
	
	private void sendMsg(final String type) {
		Parameter.isClickXJorCFbtn = true;
		Parameter.isDefenceAlarmDialogShow = false;
		// Snapshot taken before the background thread empties mAlarmDeviceList.
		if(Parameter.listForXJorCF.size() > 0){
			Parameter.listForXJorCF.clear();
		}
		for (HiDevice device : mAlarmDeviceList) {
			Parameter.listForXJorCF.add(device);
		}
		
		// Runs synchronously on the calling thread, before any per-device message.
		sendOneMsg();
		// Parameter.isAlarm stays true while sending, which makes the receiver ignore new alarms
		// and password results. With three devices it stays true for about 3 s of sends plus the 2
		// s hold.
		new Thread() {
			public void run() {
				Parameter.isAlarm = true;
				int listSize = mAlarmDeviceList.size();
				for (int i = 0; i < mAlarmDeviceList.size(); i++) {
					try {
						// Any other type sends nothing, but the lists are still cleared.
						if (type.equals("disarm")) {
							sendDisarmMsg(mAlarmDeviceList.get(i));
							Thread.sleep(1000);
						} else if (type.equals("xiaojing")) {
							sendXJMsg(mAlarmDeviceList.get(i));
							Thread.sleep(1000);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mAlarmDeviceList.clear();
				Parameter.alarmList.clear();
				try {
					Thread.sleep(2000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 设置为报警处理完毕的状态
				Parameter.isAlarm = false;
			}
		}.start();
		// Runs at once and does not wait for the thread.
		stopAlarmAudio();
	}

	public abstract void sendOneMsg();

	/**
	 * Always sends the xiaojing code "0003" first. It then sends "0000" unless sub_type equals
	 * CeFang (3), in which case only a toast is shown.
	 */
	public void sendDisarmMsg(HiDevice device) {
		sendXJMsg(device);
		Log.i("aa", "11-device.sub_type = "+device.sub_type);
		if(device.sub_type != CeFang){
			Msg cfMsg = MsgFactory.getDefenceControlMsg(
					device.device_id, device.control_channel, "0000");
			Log.i("aa", "11-cfMsg = "+cfMsg);
			KotiSuperApllication.sendMsg(cfMsg);
		}else{
			// called on the sending thread: the tip is shown on the main thread
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(mContext, R.string.defence_24H_tip, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	public void sendXJMsg(HiDevice device) {
		Msg xjMsg = MsgFactory.getDefenceControlMsg(
				device.device_id, device.control_channel, "0003");
		Log.i("aa", "11-xjMsg = "+xjMsg);
		KotiSuperApllication.sendMsg(xjMsg);
	}
	
	/**
	 * Pads on the left with zeros, so "5A" becomes "0000005A". The loop bound stays fixed because
	 * content is unchanged until the end. Longer strings are returned as they are.
	 */
	private String setLengthForEight(String content) {
		if (content.length() != 8) {
			StringBuffer buff = new StringBuffer(content);

			for (int i = 0; i < 8 - content.length(); i++) {
				buff.insert(0, "0");
			}
			content = buff.toString();
		}
		return content;
	}
	/**
	 * "7" becomes "0007"; strings of four or more characters are returned unchanged.
	 */
	private String setLengthForFour(String content) {
		if (content.length() < 4) {
			StringBuffer buff = new StringBuffer(content);

			for (int i = 0; i < 4 - content.length(); i++) {
				buff.insert(0, "0");
			}
			content = buff.toString();
		}
		return content;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			dismiss();
			Parameter.isDefenceAlarmDialogShow = false;
			break;
		// Back only clears the flag; super.onKeyDown handles the closing.
		case KeyEvent.KEYCODE_BACK:
			Parameter.isDefenceAlarmDialogShow = false;
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * HAVE_ALARM_INFO adds the given device only when no handling is under way, and sets isAlarm
	 * around the update. HAD_BEEN_XJ_OR_CF is ignored. VERIFY_PSW_SUCCESS sends the action from
	 * the "handle_alarm" extra. HAVE_NOT_ALARM closes the dialog.
	 */
	public class updateAlarmConReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("alarm_message_type");
			if(message != null){
				if(message.equals(HAVE_ALARM_INFO)){
					if(!Parameter.isAlarm){
						Parameter.isAlarm = true;
						String devId = intent.getStringExtra("alarm_devid");
						initData(devId);
						alarmConAdapter.notifyDataSetChanged();
						Parameter.isAlarm = false;
					}
				}else if(message.equals(HAD_BEEN_XJ_OR_CF)){
				}else if(message.equals(VERIFY_PSW_SUCCESS)){
					if(!Parameter.isAlarm){
						String operate = intent.getStringExtra("handle_alarm");
						Log.i("aa", "11-operate = "+operate);
						sendMsg(operate);
					}
				}else if(message.equals(HAVE_NOT_ALARM)){
					dismiss();
					Parameter.isDefenceAlarmDialogShow = false;
				}
			} 
		}
		
		
	}
	
}
