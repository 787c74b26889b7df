/*
 * Lets the user teach a device's remote keys by infrared learning. Each TextView in seven groups
 * stands for one IrKey of the device, and tapping a TextView opens a dialog that sends a
 * start-learn message and starts the listener thread. A learned code arrives either as an
 * "ir_learn" broadcast or through irStudyDataReceived, which posts it to the handler; both paths
 * end in handleIrCode, which stores the code, updates the database and acKeyMap, and moves on to
 * the next TextView. The "group&position&index" tag on each view ties it both to its place in
 * groupList and to its acKeyMap key. Views before the current one are hidden while learning and
 * are shown again when the dialog closes.
 */
package calnora.kotisuper.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.db.IrKey;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.net.IRStudyDataReceivedEvent;
import calnora.kotisuper.net.RegThreadListenerThread;
import calnora.kotisuper.ui.dialog.CustomDialog;
import calnora.kotisuper.ui.view.layout.TitleBar;

public class AcLeanrn extends TemplateActivity implements View.OnClickListener{
	private static final String TAG = "AcLeanrn";
	
	/**
	 * Set while a code from the handler is being processed, and a HANDLE_IR_CODE message that
	 * arrives while it is set is dropped. Because it is static, the flag is shared by every
	 * instance of the activity.
	 */
	private static boolean temp = false;
	
	/**
	 * 学习过程中的dialog
	 *@ClassName	IRLearn_dialog
	 */
	class IRLearn_dialog extends CustomDialog
	{
		public IRLearn_dialog(Context context, boolean isTitlell, boolean isMessageTv, boolean isContentEt, boolean isVerLineMsg, boolean isRightBt)
		{
			super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg, isRightBt);
			// Every time a dialog is created, a start-learn message goes out on the device's
			// control channel and the listener thread is started, so creating the dialog begins a
			// learning session.
			Msg msg = MsgFactory.getStartIRLearnMsg(device.control_channel);
			KotiSuperApllication.getInstance().sendMsg(msg);
			regThreadListenerThread = RegThreadListenerThread.getInstance(context);
			regThreadListenerThread.start();
			mLefterBtn.setText(R.string.cancel);
			right_button.setText(R.string.tiaoguo);
		}
		
		void setMessage(int resid){
			mMessage.setText(resid);
		}
		void setMessage(String txt){mMessage.setText(txt);}

		@Override
		protected void performLeftBtn() {
			// Stops the listener, sends stop-learn on the same channel and dismisses the dialog.
			// The dismiss listener set in onClick then restores all views.
			regThreadListenerThread.setThreadFlag(false);
			Msg msg = MsgFactory.getStopIRLearnMsg(device.control_channel);
			KotiSuperApllication.getInstance().sendMsg(msg);
			dismiss();
		}

		@Override
		protected void performRightBtn() {
			// Skip: moves to the next view without storing a code. The key under that view's tag
			// index becomes the new edit target.
			getNextTv();
			// The third tag field is the running index that acKeyMap is keyed by.
			Integer ketTag = Integer.parseInt(((String)editTv.getTag()).split("&")[2]);
			editIrKey = acKeyMap.get(ketTag);
        	iRLearn_dialog.setMessage("'" + editTv.getText().toString() +"'"+ getString(R.string.it_learn_Learn));
		}
	}
	IRLearn_dialog iRLearn_dialog;
	
	private RegThreadListenerThread regThreadListenerThread = null;
	
	/** 学习到的红外码广播的广播接收者 */
    BroadcastReceiver irLearnReceiver = new BroadcastReceiver()
    {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String irCode = intent.getStringExtra("ir_code");
			
			// A missing "ir_code" extra arrives as null, and handleIrCode ignores it.
			handleIrCode(irCode);
		}
	};
	
	private void handleIrCode(String ircode)
	{
		if(ircode != null)
		{
			Log.i(TAG, "save the ircode");
			
			//将学习到的ircode保存到数据库中
			editIrKey.key1 = ircode;
			// The same learned code is written into both key fields.
			editIrKey.key2 = ircode;
			
			//更新数据库
			DataManage.updateIrkey(editIrKey, this);
			//更新acKeyMap
			acKeyMap.put(Integer.parseInt(editIrKey.tag,16), editIrKey);
			
			//当ircode不为空，进行下一次学习
        	getNextTv();
			// getNextTv has already advanced editTv, so this parses the next view's tag and
			// fetches the key to learn next.
			Integer ketTag = Integer.parseInt(((String)editTv.getTag()).split("&")[2]);
			editIrKey = acKeyMap.get(ketTag);
	        iRLearn_dialog.setMessage("'" + editTv.getText().toString()+"'" + getString(R.string.it_learn_Learn));
		}
	}
	private static final int HANDLE_IR_CODE = 0;
	/**
	 * A Handler built with no arguments uses the looper of the thread that builds it. This field
	 * is built together with the activity, so handleMessage runs on the main thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLE_IR_CODE:
				if(!temp){
					temp = true;
					String ircode = (String) msg.obj;
					
					//执行学习到红外码时的方法，参数为学习到的ircode
					handleIrCode(ircode);
					
					temp = false;
				}
				break;
			}
		};
	};

	@Override
	protected void setTipView(Button tip_left_bt, Button tip_right_bt,
			TextView tip_tv) {

	}

	HashMap<Integer, IrKey> acKeyMap;
	HiDevice device;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		setContentView(R.layout.ac_learn_ll);
		
		device = (HiDevice)getIntent().getSerializableExtra("device");
		// Each key's hex tag must equal the running index of a view for that view to find its key.
		// For example, tag "3" gives 3, which is ac_21, the first key of the second group, and tag
		// "10" gives 16.
		list = DataManage.getKeyByDev(device.guid);
		int size = list.size();
		acKeyMap = new HashMap<Integer, IrKey>();
		for (int i = 0; i <size; i++) {
			IrKey key = list.get(i);
			acKeyMap.put(Integer.parseInt(key.tag,16), key);
		}
		init();
		intData();
		// The receiver is registered only after the map and views exist, because handleIrCode uses
		// both. It is unregistered in onDestroy.
		registerReceiver(irLearnReceiver, new IntentFilter("ir_learn"));
	}
	@Override
	public void irStudyDataReceived(IRStudyDataReceivedEvent e) {
		super.irStudyDataReceived(e);
		Log.i(TAG, "when ir study, the devid is " + e.getDeviceId());
		Log.i(TAG, "the ircode is " + e.getIrCode());
		// The code is handed to the handler so that it is processed on the main thread, no matter
		// which thread called this method.
		Message msg = new Message();
		msg.what = HANDLE_IR_CODE;
		msg.obj = e.getIrCode();
		Log.i(TAG, "receive the ircode : " + e.getIrCode());
		handler.sendMessage(msg);
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(irLearnReceiver);
		super.onDestroy();
	}
	/**
	 * Hides the current view and highlights the next one in the same group. At the end of a group
	 * it also hides that group's title and jumps to position 1 of the next group. For example, tag
	 * "0&2&2" in a group of size 3 matches size-1, so ac_21 is next.
	 */
	protected void getNextTv() {
		editTv.setVisibility(View.GONE);
		String[] nums = ((String)editTv.getTag()).split("&");
		int groupIndex = Integer.parseInt(nums[0]);
		int tvIndex = Integer.parseInt(nums[1]);
		try {
			int size = groupList.get(groupIndex).size();
			if(tvIndex == size-1){
				groupList.get(groupIndex).get(0).setVisibility(View.GONE);
				editTv = groupList.get(groupIndex+1).get(1);
			}else{
				editTv = groupList.get(groupIndex).get(tvIndex+1);
			}
			editTv.setBackgroundResource(R.drawable.ac_learn_bg_click);
		} catch (Exception e) {
			// Past the last view of the last group, get(groupIndex+1) throws. That exception lands
			// here, and the left-button path ends the learning session.
			if(iRLearn_dialog.isShowing()){
				iRLearn_dialog.performLeftBtn();
			}
			e.printStackTrace();
		}
	}

	List<List<TextView>> groupList;
	
	ArrayList<IrKey> list;
	private void init(){
		
		// In each list, index 0 is the group title and the rest are learnable keys. The groups
		// hold 3, 16, 16, 6, 4, 3 and 2 views, which gives 43 keys in all.
		groupList = new ArrayList<List<TextView>>();
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.content_ll);
		
		
		List<TextView> tvList1 = new ArrayList<TextView>();
		tvList1.add((TextView) findViewById(R.id.ac_1));//标题
		tvList1.add((TextView) findViewById(R.id.ac_11));
		tvList1.add((TextView) findViewById(R.id.ac_12));
		groupList.add(tvList1);
		
		List<TextView> tvList2 = new ArrayList<TextView>();
		tvList2.add((TextView) findViewById(R.id.ac_2));//标题
		tvList2.add((TextView) findViewById(R.id.ac_21));
		tvList2.add((TextView) findViewById(R.id.ac_22));
		tvList2.add((TextView) findViewById(R.id.ac_23));
		tvList2.add((TextView) findViewById(R.id.ac_24));
		tvList2.add((TextView) findViewById(R.id.ac_25));
		tvList2.add((TextView) findViewById(R.id.ac_26));
		tvList2.add((TextView) findViewById(R.id.ac_27));
		tvList2.add((TextView) findViewById(R.id.ac_28));
		tvList2.add((TextView) findViewById(R.id.ac_29));
		tvList2.add((TextView) findViewById(R.id.ac_210));
		tvList2.add((TextView) findViewById(R.id.ac_211));
		tvList2.add((TextView) findViewById(R.id.ac_212));
		tvList2.add((TextView) findViewById(R.id.ac_213));
		tvList2.add((TextView) findViewById(R.id.ac_214));
		tvList2.add((TextView) findViewById(R.id.ac_215));
		groupList.add(tvList2);
		
		List<TextView> tvList3 = new ArrayList<TextView>();
		tvList3.add((TextView) findViewById(R.id.ac_3));//标题
		tvList3.add((TextView) findViewById(R.id.ac_31));
		tvList3.add((TextView) findViewById(R.id.ac_32));
		tvList3.add((TextView) findViewById(R.id.ac_33));
		tvList3.add((TextView) findViewById(R.id.ac_34));
		tvList3.add((TextView) findViewById(R.id.ac_35));
		tvList3.add((TextView) findViewById(R.id.ac_36));
		tvList3.add((TextView) findViewById(R.id.ac_37));
		tvList3.add((TextView) findViewById(R.id.ac_38));
		tvList3.add((TextView) findViewById(R.id.ac_39));
		tvList3.add((TextView) findViewById(R.id.ac_310));
		tvList3.add((TextView) findViewById(R.id.ac_311));
		tvList3.add((TextView) findViewById(R.id.ac_312));
		tvList3.add((TextView) findViewById(R.id.ac_313));
		tvList3.add((TextView) findViewById(R.id.ac_314));
		tvList3.add((TextView) findViewById(R.id.ac_315));
		groupList.add(tvList3);
		
		List<TextView> tvList4 = new ArrayList<TextView>();
		tvList4.add((TextView) findViewById(R.id.ac_4));//标题
		tvList4.add((TextView) findViewById(R.id.ac_41));
		tvList4.add((TextView) findViewById(R.id.ac_42));
		tvList4.add((TextView) findViewById(R.id.ac_43));
		tvList4.add((TextView) findViewById(R.id.ac_44));
		tvList4.add((TextView) findViewById(R.id.ac_45));
		groupList.add(tvList4);
		
		
		List<TextView> tvList5 = new ArrayList<TextView>();
		tvList5.add((TextView) findViewById(R.id.ac_5));//标题
		tvList5.add((TextView) findViewById(R.id.ac_51));
		tvList5.add((TextView) findViewById(R.id.ac_52));
		tvList5.add((TextView) findViewById(R.id.ac_53));
		groupList.add(tvList5);
		
		
		List<TextView> tvList6 = new ArrayList<TextView>();
		tvList6.add((TextView) findViewById(R.id.ac_6));//标题
		tvList6.add((TextView) findViewById(R.id.ac_61));
		tvList6.add((TextView) findViewById(R.id.ac_62));
		groupList.add(tvList6);
		
		
		List<TextView> tvList7 = new ArrayList<TextView>();
		tvList7.add((TextView) findViewById(R.id.ac_7));//标题
		tvList7.add((TextView) findViewById(R.id.ac_71));
		groupList.add(tvList7);
		
		
		setOnClickListener(groupList);
	}
	
	private void setOnClickListener(List<List<TextView>> gList) {
		int i = 0;
		int index = 0;
		int gSize = gList.size();
		Log.i(TAG, "gSize=="+gSize);
		for (i= 0; i < gSize; i++) {
			List<TextView> tvList = gList.get(i);
			Log.i(TAG, i+"");
			// j starts at 1, so titles get no listener or tag. index keeps counting across groups
			// and starts at 1, so ac_11 gets "0&1&1" and ac_21 gets "1&1&3".
			for (int j = 1,tvListSize = tvList.size(); j < tvListSize; j++) {
				index++;
				tvList.get(j).setOnClickListener(this);
				tvList.get(j).setTag(i+"&"+j+"&" + index);
			}
		}
	}
	@Override
	public void eventNotifyReceived(String eventDeviceId, long seq,
			String argName, String varValue) {
	}
	private void intData() {
		
	}

	@Override
	protected void setupTitleBar(TitleBar mTitleBar2) {
		mTitleBar2.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
			
			@Override
			public void onRightClick() {
				
			}
			
			@Override
			public void onMoreBtClick() {
				
			}
			
			@Override
			public void onLeftClick() {
				onBackPressed();
				super.onLeftClick();
			}
			
			@Override
			public void onMiddleClick() {
				
			}
		}, true, false, false);
	}

	
	IrKey editIrKey;
	TextView editTv;
	@Override
	public void onClick(View v) {
		// A new dialog, and with it a new learning session, is created on every tap.
		editTv = (TextView) v;
		editTv.setBackgroundResource(R.drawable.ac_learn_bg_click);
		String tag = (String)v.getTag();
		Integer index = Integer.parseInt(tag.split("&")[2]);
		// Looks up the key whose hex tag equals the tapped view's running index.
		editIrKey = acKeyMap.get(index);
		Log.i(TAG, editIrKey.name+";" + editTv.getText().toString());
		setGone(tag);
        
        iRLearn_dialog = new IRLearn_dialog(this, false, true, false, true, true);
        iRLearn_dialog.setMessage("'" + editTv.getText().toString() +"'"+ getString(R.string.it_learn_Learn));
        iRLearn_dialog.show();
        // Cancelling calls performLeftBtn, which dismisses the dialog, so the dismiss listener
        // also runs. Both listeners restore the views.
        iRLearn_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				iRLearn_dialog.performLeftBtn();
				setVisiable();
			}
		});
        iRLearn_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				setVisiable();
			}
		});
	}
	/**
	 * Hides every view, titles included, of the groups before the tapped one. In the tapped group
	 * it hides positions 1 to tvIndex-1 and keeps the title, the tapped view and later views. For
	 * example, "2&4&…" hides groups 0 and 1 and positions 1–3 of group 2.
	 */
	private void setGone(String tag) {
		String[] nums = tag.split("&");
		int groupIndex = Integer.parseInt(nums[0]);
		int tvIndex = Integer.parseInt(nums[1]);
		int groupSize = groupList.size();
		for (int i = 0; i < groupSize; i++) {
			if(i < groupIndex){
				List<TextView> tvlist = groupList.get(i);
				int size= tvlist.size();
				for (int j = 0; j < size; j++) {
					tvlist.get(j).setVisibility(View.GONE);
				}
			}else if (i == groupIndex){
				List<TextView> tvlist = groupList.get(i);
				for (int j = 1; j < tvIndex; j++) {
					tvlist.get(j).setVisibility(View.GONE);
				}
			}
		}
	}
	/**
	 * Shows every view again and resets the background of all non-title views, which clears the
	 * highlight left by onClick and getNextTv.
	 */
	private void setVisiable() {
		int groupSize = groupList.size();
		for (int i = 0; i < groupSize; i++) {
			List<TextView> tvList = groupList.get(i);
			int size= tvList.size();
			for (int j = 0; j < size; j++) {
				tvList.get(j).setVisibility(View.VISIBLE);
				if(j!=0)
					tvList.get(j).setBackgroundResource(R.drawable.ac_learn_bg);
			}
		}
	}
}
