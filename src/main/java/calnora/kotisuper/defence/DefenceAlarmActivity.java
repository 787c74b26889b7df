/*
 * Shows a window listing alarming defence zones, starts an alarm sound service, and lets the user
 * either silence the zones or silence and disarm them. Zones arrive from three places: the intent
 * extra at creation, broadcasts on "update_alarm_content_action", and device state events from the
 * UDP and TCP sockets, which are posted to the main-thread handler. initData keeps
 * mAlarmDeviceList and the shared Parameter.alarmList in step, adding new alarming zones, removing
 * zones no longer in alarm or trouble, and closing the window when the list empties.
 * Parameter.isAlarm works as a shared busy flag: list updates are skipped while it is set, and
 * sendMsg holds it while a background thread sends control messages.
 */
package calnora.kotisuper.defence;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import calnora.kotisuper.net.CloseEvent;
import calnora.kotisuper.net.ConnectionStateEvent;
import calnora.kotisuper.net.DeviceStateUpdatedEvent;
import calnora.kotisuper.net.FrameEvent;
import calnora.kotisuper.net.GatewayBindEvent;
import calnora.kotisuper.net.HistoryAlarmEvent;
import calnora.kotisuper.net.IRStudyDataReceivedEvent;
import calnora.kotisuper.net.KOTIListener;
import calnora.kotisuper.net.RFRegisterDataReceivedEvent;
import calnora.kotisuper.net.TCPControllSocket;
import calnora.kotisuper.net.UDPControllSocket;
import calnora.kotisuper.ui.adapter.DefenceAlarmContentAdapter;
import calnora.kotisuper.ui.dialog.CustomDialog;
import calnora.kotisuper.ui.dialog.HostPwdDialog1;
import calnora.kotisuper.utils.Utils;

/**
 * 
 * 防区报警弹出提示框
 *
 */
public class DefenceAlarmActivity extends Activity implements View.OnClickListener,KOTIListener{
	private static final String TAG = "DefenceAlarmActivity";
	private Context mContext;
	public updateAlarmConReceiver updateReceiver;
	public static final String HAVE_ALARM_INFO="have_alarm_info";//设备主动上传报警信息
	public static final String ALARM_DEVICE_ID="alarm_device_id";
	private static final String DEFENCE_ALARM_LIST="defence_alarm _list";
	
	/**
	 * The two buttons wired to this listener in initViews; onClick maps them to the operations
	 * "disarm" and "xiaojing".
	 */
	private int [] mIdsBtn = new int [] { R.id.defence_alarm_disarm, R.id.defence_alarm_xiaojing};
	private ListView mContentList;
	private LinearLayout mParentLayput, mLayout;//报警弹出对话层界面
	private TextView mTipTV;//菜单提示信息
	private DefenceAlarmContentAdapter alarmConAdapter;
	/**
	 * Backing list of the adapter, mirrored into Parameter.alarmList and read by the send thread
	 * in sendMsg, so changes must go through initData or sendMsg to keep both lists equal.
	 */
	private List<HiDevice> mAlarmDeviceList = new ArrayList<HiDevice>();
	private List<HiDevice> mSelectAlarmConList = new ArrayList<HiDevice>();
	private static boolean temp2 = false;
	private int XiaoJin = 2;//小警状态
	private int CeFang = 3;//撤防状态
	private int CeFangAll = 4;//全部撤防
	public String curOperate = "";
	public boolean temp = false;
	private String value;
	/**
	 * Handler code that sends the operation stored in Parameter.handlerAlarm; the same handler is
	 * passed to HostPwdDialog1.
	 */
	private static final int ALARM_FLAG = 213;
	public  boolean isAlarmListEmpty = false;
	public boolean isOperating =false;
	/**
	 * HAVE_ALARM_INFO and these three are the values of the "alarm_message_type" extra that the
	 * receiver dispatches on.
	 */
	public static final String HAVE_NOT_ALARM = "have_not_alarm";
	public static final String HAD_BEEN_XJ_OR_CF = "had_been_xj_or_cf";
	public static final String VERIFY_PSW_SUCCESS = "verify_psw_success";
	private static final int UPDATE_SECURITY_AREA_STATE = 5;//更新防区状态;
	private HostPwdDialog1 pswDialog;
	private static String DEVICE_ID = "device_id";
	private static String NEW_VALUE = "new_value";
	
	
	/**
	 * Created on the main thread, so socket callbacks that post here get their list and adapter
	 * changes run on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
            
			
            switch (msg.what) {
            		case UPDATE_SECURITY_AREA_STATE:
            			 Bundle bundle = msg.getData(); 
            			 String devId = bundle.getString(DEVICE_ID);
            			 String value = bundle.getString(NEW_VALUE);
            			 updateAlarmDeviceList(devId, value);
            			break;
					case ALARM_FLAG:
						sendMsg(Parameter.handlerAlarm);
						break;
					default:
						break;
							
					
            }
		}
	};
            		
	
	
	/**
	 * Reacts to broadcasts on "update_alarm_content_action"; an unknown or missing
	 * "alarm_message_type" does nothing.
	 */
	public class updateAlarmConReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) { 
        	String message = intent.getStringExtra("alarm_message_type");
        	if(message!=null){
        		if(message.equals(HAVE_ALARM_INFO)){
        			// The busy flag is raised around initData so a concurrent handler update
        			// returns early; the whole alarm is dropped if a send thread holds the flag.
        			if(!Parameter.isAlarm){
        				Parameter.isAlarm = true;
						String devId = intent.getStringExtra("alarm_devid");
						//更新界面
						initData(devId, DefenceState.ALARM);
						alarmConAdapter.notifyDataSetChanged();
						Parameter.isAlarm = false;
					}
        		}
        		else if(message.equals(HAD_BEEN_XJ_OR_CF)){
        			upDateList();
        		}
        		else if(message.equals(VERIFY_PSW_SUCCESS)){
        			// After a successful password check the chosen operation is sent, unless a
        			// send or update is in progress.
        			if(!Parameter.isAlarm){
        				String operate = intent.getStringExtra("handle_alarm");
        				Log.i("aa", "11-operate = " + operate);
        				sendMsg(operate);
        			}
        		}
        		else if(message.equals(HAVE_NOT_ALARM)){
        			Parameter.isDefenceAlarmDialogShow = false;
        			finish(); 
        		}
        		
        	}
        }
    }
	@Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       
       mContext = this;
       // Marks the alarm window as showing; onDestroy, onKeyDown, onClick, sendMsg and the
       // HAVE_NOT_ALARM broadcast clear it.
       Parameter.isDefenceAlarmDialogShow = true;
       //获取设备id
       String devId = getIntent().getStringExtra(ALARM_DEVICE_ID);
       initViews(devId);
       //播放声音
       playAlarmAudio();
       updateReceiver = new updateAlarmConReceiver(); //注册广播接收器，更新防区报警信息
       // From API 33 the flag form is used so the receiver is not exported to other apps.
       if (Build.VERSION.SDK_INT >= 33) {
    	   registerReceiver(updateReceiver, new IntentFilter("update_alarm_content_action"), Context.RECEIVER_NOT_EXPORTED);
       } else {
    	   registerReceiver(updateReceiver, new IntentFilter("update_alarm_content_action"));
       }
       
    }
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<HiDevice> getAlarmList(){    
		return mAlarmDeviceList;
	}

	private void initViews(String devId){
		setContentView(R.layout.defence_alarm_dialog);
		//因为第一进入防区报警界面，必须带有防区号，所哟第二个参数直接设置为报警状态进行判断显示
		initData(devId, DefenceState.ALARM);
		//显示按钮
		for(int i = 0; i < mIdsBtn.length; i++){
			findViewById(mIdsBtn[i]).setOnClickListener(this);
		}
		//报警组件
		
		mParentLayput = (LinearLayout) findViewById(R.id.defence_alarm_parent_layout);
		mLayout = (LinearLayout) findViewById(R.id.defence_alarm_layout);
		mTipTV = (TextView) findViewById(R.id.defence_alarm_tip);
		mContentList = (ListView) findViewById(R.id.defence_alarm_content);
		//设置Adapter
		alarmConAdapter = new DefenceAlarmContentAdapter(mContext, mAlarmDeviceList);
		mContentList.setAdapter(alarmConAdapter);
		Utils.netWorkOnMainThread();
		mLayout.setVisibility(View.VISIBLE);
	    // Trims 40/1184 of the window height, with integer division after the multiply: windowsH
	    // 1184 gives 1144, 2368 gives 2288.
	    int height = Parameter.windowsH - (Parameter.windowsH*40 / 1184);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Parameter.windowsW, height);
		Log.i(TAG, "Parameter.windowsW = " + Parameter.windowsW + ",Parameter.windowsH" + Parameter.windowsH);
		mParentLayput.setLayoutParams(params);
	}
	
	/**
	 * Returns true only when a zone was added, or removed while others remain; returns false for a
	 * null id, an unknown device, an emergency zone (sub_type 4) or null sub_type, a listed zone
	 * still alarming, or a removal that empties the list and finishes the activity.
	 */
	private boolean initData(String devId, String value){
		if(devId == null){
			return false;
		}
		isOperating = true;
		boolean hasExsit = false;
		HiDevice removeDev=null;
		int len = mAlarmDeviceList.size();
		if (len>0) {
			//判断有没有重复
			for (int i = 0; i < len; i++) {
				HiDevice dev = mAlarmDeviceList.get(i);
				if (dev == null) {
					continue;
				}
				if (devId.equals(dev.device_id)) {
					hasExsit = true;
					// A zone still in alarm or trouble stays listed and nothing changes.
					if (!isAlarmDev(value)) {
						removeDev = dev;
					}
					break;
				}
			}
		} 
		if (hasExsit) {
			if (removeDev != null) {
				mAlarmDeviceList.remove(removeDev);
				if(Parameter.alarmList.contains(removeDev))
					Parameter.alarmList.remove(removeDev);
				Log.i(TAG, "when the device is xiaojin or cf, the device is removed from the mAlarmDeviceList : " + removeDev.device_id);
				// The last zone cleared closes the window, and false stops the caller from
				// refreshing a finishing adapter.
				if (mAlarmDeviceList.size()==0) {
					Parameter.isDefenceAlarmDialogShow = false;
					finish();
					return false;
				}
				return true;
			}
			
		} else {
			HiDevice dev = DataManage.getDevice(devId);
			//去掉无效数据
			if (dev == null) {
				return false;
			}
			//不添加紧急防区，只添加未重复且有效的设备
			if (dev.sub_type!=null&&dev.sub_type.intValue()!=4) {
				mAlarmDeviceList.add(dev);
				Parameter.alarmList.add(dev);
				return true;
			}
		}
		isOperating = false;
		return false;
	}
	
	/**
	 * Starts the alarm sound service by action within this package; stopAlarmAudio is the matching
	 * stop.
	 */
	public void playAlarmAudio() {
		Intent in = new Intent();
		in.setAction("calnora.kotisuper.action.AlarmService");
		in.setPackage("calnora.kotisuper");
		mContext.startService(in);
		Parameter.isPlayAlarmAudio = true;
	}

	@Override
	public void deviceStateUpdated(DeviceStateUpdatedEvent e) {
		String devId = e.getDeviceId();
		String value = e.getValue();
		if (devId != null && value != null) {
			//只管00防区
			if(!devId.startsWith("00")){
				return ;
			}
			//更新防区报警界面
			Message msg = new Message();
			msg.what = UPDATE_SECURITY_AREA_STATE;
			Bundle bundle = new Bundle();
			bundle.putString(DEVICE_ID, devId);
			bundle.putString(NEW_VALUE, value);
			msg.setData(bundle);
			handler.sendMessage(msg);
			 Log.i(TAG, "this a defence , info" + " : " + "deviId = " + devId + ", value = " + value);
		} 
	}

	@Override
	public void frameReceived(FrameEvent e) {
		
	}

	@Override
	public void irStudyDataReceived(IRStudyDataReceivedEvent e) {
		
	}

	@Override
	public void rfRegisterDataReceived(RFRegisterDataReceivedEvent e) {
		
	}

	@Override
	public void connectionResponsed() {
		
	}

	@Override
	public void hostPasswordUpdated(String value) {
		
	}

	@Override
	public void hostRemoteTagUpdated(String result) {
		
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
	protected void onResume() {
		super.onResume();
		// Added on every resume and removed only in onDestroy.
		UDPControllSocket.getInstance().addConnectionListener(this);
		TCPControllSocket.getInstance().addConnectionListener(this);
	}

	@Override
	public void gateWayBindInfoUpdated(GatewayBindEvent e) {
		
	}

	@Override
	public void hostNameChanged(String result) {
		
	}

	@Override
	public void remoteLoginResult(int commandStatus) {
		
	}
	
	public void upDateList(){//更新防区报警列表
		alarmConAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The tip uses a TYPE_TOAST window; only the left button acts, dismissing it.
	 */
	private void showAlarmEliminatedDialog() {
		CustomDialog tipDg = new CustomDialog(mContext, false, true, false, false, false) {

			@Override
			protected void performLeftBtn() {
				dismiss();
			}

			@Override
			protected void performRightBtn() {
				
			}};
			tipDg.mMessage.setText(R.string.alarm_enliminated_by_other);
			tipDg.mLefterBtn.setText(R.string.cancel);
			tipDg.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
			tipDg.show();
	}

	public void stopAlarmAudio() {
		Intent in = new Intent();
		in.setAction("calnora.kotisuper.action.AlarmService");
		in.setPackage("calnora.kotisuper");
		mContext.stopService(in);
		Parameter.isPlayAlarmAudio = false;
	}
	
	/**
	 * Treats devId as a flag string indexed by area position: with areas A, B, C and devId "101",
	 * A and C are appended. devId needs at least as many characters as there are areas. If loading
	 * areas throws, the list stays empty and "" is returned.
	 */
	private String getFQText(String devId){
		String text = "";
		List<Area> tempAreaList = new ArrayList<Area>();	
		try{
			tempAreaList = DataManage.getAllAreaList();
		}catch(Exception e) {
			e.printStackTrace();
		}
		for(int i = 0; i < tempAreaList.size(); i ++){
			if("1".equals(String.valueOf(devId.charAt(i)))){
				Area area = tempAreaList.get(i);
				text += area.floor_name + area.room_name + area.property + "(" + area.nature_name + ")\ufffd\ufffd";
			}
		}
		if(!"".equals(text)){
			StringBuilder strBuild = new StringBuilder(text);
			// Drops the last character of the joined text before the handling hint is appended.
			strBuild.deleteCharAt(text.length() - 1);
			text = strBuild.toString();
			text += " " + mContext.getString(R.string.defence_alarm_handle);
		}
		Log.i(TAG, "getFQText\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0635\ufffd\u05b5\ufffd\ufffd" + text);
		return text;
	}

	@Override
	public void onClick(View v) {
		//消警或小警
		switch (v.getId()) {
		case R.id.defence_alarm_disarm:
			Parameter.handlerAlarm = "disarm";
			break;
		case R.id.defence_alarm_xiaojing:
			Parameter.handlerAlarm = "xiaojing";
			break;
		default:
			break;
		}
		Intent intent = new Intent("calnora.kotisuper.action.DefenceAlarmPwdActivity");
		// A 32-character host password sends the user to the password screen; otherwise the
		// operation is sent at once. Either way this window closes.
		if(Parameter.SP_HOST_PASS.length() == 32){/*密码验证*/
			startActivity(intent);
		}
		else {/*无密码操作*/
			sendMsg(Parameter.handlerAlarm);
		}
		Parameter.isDefenceAlarmDialogShow = false;
		finish();
	}
	/**
	 * Password dialog at the bottom, 60% of window height and 95% of width: windowsH 1184 gives
	 * 710. The dismiss listener clears the showing flag.
	 */
	private void verifyPassword(String type) {
		pswDialog = new HostPwdDialog1(mContext, "ALARM",handler);
		
		Window dialogWindow = pswDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = (int) (Parameter.windowsH * 0.60);
		lp.width = (int) (Parameter.windowsW  * 0.95);
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setAttributes(lp);
		pswDialog.show();
		Parameter.isDefenceAlarmPasswordDialogShow = true;
		pswDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Parameter.isDefenceAlarmPasswordDialogShow = false;
			}
		});
	}

	public void hidePswDialog(){
		// Dismisses only while the shared flag says the dialog is up.
		if (pswDialog!=null&&Parameter.isDefenceAlarmPasswordDialogShow) {
			pswDialog.dismiss();
		}
	}

	/**
	 * Copies the current zones into Parameter.listForXJorCF, then a background thread sends one
	 * operation per zone, one second apart. The activity finishes right away while the thread
	 * keeps running. An unrecognised type sends nothing, but the lists are still cleared.
	 */
	private void sendMsg(String type){
		Parameter.isClickXJorCFbtn = true;
		
		Parameter.isDefenceAlarmDialogShow = false;
		if(Parameter.listForXJorCF.size()>0)
			Parameter.listForXJorCF.clear();
		for(HiDevice d:mAlarmDeviceList){
			Parameter.listForXJorCF.add(d);
		
		}
		
		new Thread(){
			public void run(){
				// Blocks updateAlarmDeviceList and the receiver from changing the list while it is
				// being walked.
				Parameter.isAlarm=true;
				
				int size =mAlarmDeviceList.size();
				Log.i(TAG, "the size of defence alarm is " + mAlarmDeviceList.size());
				for(int i=0;i<mAlarmDeviceList.size();i++){
					try{
						if(type.equals("disarm")){
							//消警
							sendDisarmMsg(mAlarmDeviceList.get(i)); 
							Thread.sleep(1000);
						}
						else if(type.equals("xiaojing")){
							//小警
							sendXJMsg(mAlarmDeviceList.get(i));
							Thread.sleep(1000);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Both lists are emptied after sending, so a zone that is still alarming must be
				// reported again to reappear.
				mAlarmDeviceList.clear();
				Parameter.alarmList.clear();
				try{
					// Holds the busy flag two more seconds, so state reports arriving in that
					// window are skipped by updateAlarmDeviceList.
					sleep(2000);
				}catch(Exception e){
					e.printStackTrace();
				}
				Parameter.isAlarm=false;
			}
		}.start();
		//关闭声音
		stopAlarmAudio();
		finish();
	}
	
	private void updateAlarmDeviceList(String devId, String value){
		// Skips the update while a send thread or another update holds the flag; the skipped state
		// is not retried.
		if(Parameter.isAlarm){
			return;
		}
		Parameter.isAlarm = true;
		boolean isUpdate = initData(devId, value);
		if(isUpdate){
			upDateList();
		}
		Parameter.isAlarm = false;
		
	}
	private boolean isAlarmDev(String value){
		// value must be non-null; deviceStateUpdated checks this before posting.
		return value.equals(DefenceState.ALARM)||value.equals(DefenceState.TROUBLE);
	}
	
	private void startDefenceStateService(){
		Intent intent = new Intent();
		// The extra asks the state service to start sending silence, alarm-clear and disarm
		// commands.
		intent.putExtra("start_send_xj_or_cf_msg", true);//开始发送小警，消警，撤防
		intent.setAction("calnora.kotisuper.action.DefenceStateService");
		intent.setPackage("calnora.kotisuper");
		startService(intent);
	}
	//发送小警信息
	public void sendXJMsg(HiDevice device){
		String value = "0003";
		// Builds a defence control message for the zone's id and channel with the value "0003".
		Msg sendMsg = MsgFactory.getDefenceControlMsg(device.device_id, device.control_channel, value);
		Log.i("aa", "11-xjMsg = " + sendMsg);
		KotiSuperApllication.getInstance().sendMsg2( sendMsg);
	}
	//发送消警信息
	public void sendDisarmMsg(HiDevice device){
		//先小警
		sendXJMsg(device);
		// sub_type is non-null for zones added by initData; a 24-hour zone (sub_type 3) is only
		// silenced and shows a tip, never disarmed.
		if(device.sub_type.intValue() != 3){//非24小时防区
			//后撤防
			String value = "0000";
			// Disarm uses "0000" and is sent right after the silence message.
			Msg sendMsg = MsgFactory.getDefenceControlMsg(device.device_id, device.control_channel,value);
			Log.i("aa", "11-cfMsg = " + sendMsg);
			KotiSuperApllication.getInstance().sendMsg2(sendMsg);
		}
		else{//24小时防区
			// called on the sending thread: the tip is shown on the main thread
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mContext, R.string.defence_24H_tip, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	/**
	 * Left-pads with zeros to eight characters, so "1A" becomes "0000001A"; longer strings are
	 * returned unchanged. The loop bound reads the original str, which is reassigned only after
	 * the loop.
	 */
	private String setLengthForEight(String str){
		if(str.length()!=8){
			StringBuffer buff = new StringBuffer(str);
			for(int i=0;i<8-str.length();i++){
				buff.insert(0, "0");
			}
			str = buff.toString();
		}
		return str;
	} 
	/**
	 * Left-pads to four characters, so "7" becomes "0007"; strings of four or more are unchanged.
	 */
	private String setLengthForFour(String str){
		if(str.length()<4){
			StringBuffer buff = new StringBuffer(str);
			for(int i=0;i<4-str.length();i++){
				buff.insert(0, "0");
			}
			str = buff.toString();
		}
		return str;
	} 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// HOME and BACK both clear the showing flag and close the window, and the key is still
		// passed to the superclass.
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
			//设置为手动取消
			Parameter.isDefenceAlarmDialogShow = false;
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also cleared here so any other exit path resets the shared flag; the socket listeners
		// and receiver are released so no callbacks reach a destroyed activity.
		Parameter.isDefenceAlarmDialogShow = false;
		UDPControllSocket.getInstance().removeConnectionListener(this);
		TCPControllSocket.getInstance().removeConnectionListener(this);
		if (updateReceiver!=null) {
			unregisterReceiver(updateReceiver);
		}
	}

}
