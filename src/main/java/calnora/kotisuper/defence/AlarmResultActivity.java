/*
 * Shows a short alarm-result notice. onCreate reads a string resource id from the launching
 * intent, and setMsg puts it in the message view, hides the look button and divider, and queues a
 * handler message that finishes the activity 5 s later. A receiver registered for
 * "alarm_result_update_ui" sends new ids through the same setMsg path.
 * Parameter.isAlarmResultDialogShow is set in onCreate and cleared on every way out, so other code
 * can tell whether the notice is up.
 */
package calnora.kotisuper.defence;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calnora.kotisuper.R;
import calnora.kotisuper.macro.Parameter;

public class AlarmResultActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "AlarmResultActivity";
	private static final String ALARM_RESULT_UPDATE_UI = "alarm_result_update_ui";
	private static final String ALARM_RESULT_RECEIVE_ID = "alarm_result_reveive_id";
	private static final String ALARM_RESULT_MESSAGE = "alarm_result_message";
	private static final int FINISH_ALARM_RESULT_ACTIVITY = 0;
	
	private RelativeLayout mParentLayout;
	private TextView mMessageTv;
	private Button mLookBtn, mCancelBtn;
	private ImageView mVerLineImg;
	
	/**
	 * The handler is created with the activity on the main thread, so the delayed close also runs
	 * on the main thread.
	 */
	Handler handler = new Handler(){  
		

		@Override
        public void handleMessage(Message msg) { 
			switch(msg.what){
				case FINISH_ALARM_RESULT_ACTIVITY:
					Parameter.isAlarmResultDialogShow = false;
					AlarmResultActivity.this.finish();
					break;
			}
        }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_result_activity);
		// This flag is cleared again in the handler, in onClick and in onDestroy; onDestroy covers
		// exits that skip the other two.
		Parameter.isAlarmResultDialogShow = true;
		initViews(getIntent());
		// From API 33 a runtime receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(alarmResultUpdateUIReceiver, new  IntentFilter(ALARM_RESULT_UPDATE_UI), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(alarmResultUpdateUIReceiver, new  IntentFilter(ALARM_RESULT_UPDATE_UI));
		}
	}
	
	private void initViews(Intent intent){
		mParentLayout = (RelativeLayout) findViewById(R.id.alarm_result_parent_layout);
		mMessageTv = (TextView) findViewById(R.id.alarm_result_message);
		mLookBtn = (Button) findViewById(R.id.alarm_result_look_button);
		mCancelBtn = (Button) findViewById(R.id.alarm_result_cancel_button);
		mVerLineImg = (ImageView) findViewById(R.id.alarm_result_ver_line_img);
		mLookBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
		int id = intent.getIntExtra(ALARM_RESULT_MESSAGE, 0);
		setMsg(id);
	}
	
	/**
	 * Each call queues another close without removing earlier ones. A message arriving 3 s after
	 * onCreate is still closed by the first timer about 2 s later.
	 */
	private void setMsg(int id){
		mLookBtn.setVisibility(View.GONE);
		mVerLineImg.setVisibility(View.GONE);
		mCancelBtn.setText(R.string.ok);
		mMessageTv.setText(id);
		Log.i(TAG, "the text is " + mMessageTv.getText().toString() + " at the alarmResultActivity");
		 //延时5s关闭此Activity
		handler.sendEmptyMessageDelayed(FINISH_ALARM_RESULT_ACTIVITY, 5000);
	}

	@Override
	public void onClick(View v) {
		//打开防区页
		switch(v.getId()){
		case R.id.alarm_result_look_button:
			// When Parameter.isDefenceControlShow says the defence page is already open, no second
			// copy is launched. Either way, the notice closes below.
			if(!Parameter.isDefenceControlShow){
				Intent intent = new Intent("calnora.kotisuper.action.DefenceControll");
				startActivity(intent);
			}
			break;
		}
		Parameter.isAlarmResultDialogShow = false;
		finish();
	}
	
	BroadcastReceiver alarmResultUpdateUIReceiver  = new BroadcastReceiver(){
        @Override  
        public void onReceive(Context context, Intent intent) {  
        	int id = intent.getIntExtra(ALARM_RESULT_RECEIVE_ID, 0);
        	setMsg(id);
        }  
    };
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	Parameter.isAlarmResultDialogShow = false;
    	// The field is set when the activity is built and never reassigned, so this always
    	// unregisters what onCreate registered.
    	if (alarmResultUpdateUIReceiver != null) {
    		unregisterReceiver(alarmResultUpdateUIReceiver);
    	}
    }

}
