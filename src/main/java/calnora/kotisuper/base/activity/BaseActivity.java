/*
 * Serves as an abstract ActivityGroup base for screens that talk to the home-control host. It
 * listens to the UDP and TCP control sockets through KOTIListener and turns their events into app
 * broadcasts. Network-state broadcasts are received from onCreate to onDestroy but shown as toasts
 * only while the screen is resumed. The SET_TIME receiver lives between onResume and onPause and
 * sends the current time to the host over UDP. A shared progress dialog is created, updated and
 * dismissed on the UI thread, and on the main screen any key opens an exit dialog that deletes the
 * current host's temporary database.
 */
package calnora.kotisuper.base.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.util.Date;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.kotisuperMain;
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
import calnora.kotisuper.ui.dialog.CustomDialog;
import calnora.kotisuper.ui.view.CustomProgressDialog;
import calnora.kotisuper.ui.view.MyToast;
import calnora.kotisuper.utils.DataUtil;
import calnora.kotisuper.utils.DateUtils;
import calnora.kotisuper.utils.Utils;

@SuppressLint({ "NewApi" })
public abstract class BaseActivity extends ActivityGroup implements KOTIListener{
	private String TAG="BaseActivity";
	
	private CustomProgressDialog progress;
	protected Context mContext;
	// Set true in onResume and false in onPause; it gates showLoding and the network toasts so
	// that nothing is shown on a screen in the background.
	private boolean isResumed = false;

	private static final int UPDATE_SECURITY_AREA_STATE = 2;
	private static final int STATE_OPEN = 255;
	private static final int STATE_CLOSE = 0;
	private static String DEVICE_ID = "device_id";
	private static String NEW_VALUE = "new_value";
	private Dialog mDialog;
	
	// Fed by the koti.net.conn.NET_STATE_CHANGED broadcast; a missing state extra reads as -1,
	// which onNetworkStateChanged reports as a network failure.
	BroadcastReceiver netTypeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "NetworkState Change in BaseActivity");
			int state = intent.getIntExtra("state", -1);
			onNetworkStateChanged(state);
		}	
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		mContext = this;
		IntentFilter filter = new IntentFilter();
		filter.addAction("koti.net.conn.NET_STATE_CHANGED");
		// The priority only matters for ordered broadcasts, where it places this receiver early
		// among those registered for the action.
		filter.setPriority(1000);
		registerReceiver(netTypeReceiver, filter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
		// Cleared before hideLoding, so a showLoding call arriving after this point is ignored
		// rather than reopening the dialog.
		isResumed = false;
		hideLoding();
		// Pairs with the registration in onResume; unregisterReceiver throws for a receiver that
		// is not registered, so the two calls have to stay balanced.
		unregisterReceiver(mSetTimeReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		isResumed = true;
		// Listeners are added on every resume but removed only in onDestroy, so a paused screen
		// still receives socket events.
		UDPControllSocket.getInstance().addConnectionListener(this);
		TCPControllSocket.getInstance().addConnectionListener(this);
		registerReceiver(mSetTimeReceiver, new IntentFilter("SET_TIME"));
	}
	
	// Only changes the text of a dialog that is already showing; it does nothing before showLoding
	// has run or after the dialog is gone.
	public void setProgressTv(String str){
		if(progress!=null&&progress.isShowing()){
			progress.setMessage(str);
		}
	}
	
	// Posts to the UI thread, so socket threads may call it. The first call creates the dialog;
	// later calls keep it and replace the text only when message is non-null, and a non-null
	// listener replaces any earlier cancel listener.
	public void showLoding(final String message,final DialogInterface.OnCancelListener listener) {
		if(isResumed){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(progress==null){
						progress = CustomProgressDialog.show(BaseActivity.this,message);
						// Back cancels the dialog and fires the cancel listener, but touches
						// outside it do not.
						progress.setCanceledOnTouchOutside(false);
						progress.setCancelable(true);
					}else{
						if(message!=null){
							progress.setMessage(message);
						}
					}
					if(listener!=null){
						progress.setOnCancelListener(listener);
					}
				}
			});
		}
		
	}
	
	// The outer null check avoids posting when nothing is shown; the inner one is needed because
	// an earlier posted run may already have dismissed and cleared progress.
	public void hideLoding() {
		if(progress!=null){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(progress!=null){
						progress.dismiss();
						progress = null;
					}
				}
			});
		}
	}
	
	protected void onNetworkStateChanged(int networkState) {
		// The receiver stays registered until onDestroy, so only the resumed screen shows a toast.
		if (!isResumed) return;
		// State codes: -1 network failure, 0 host unreachable, 1 connected to the host locally, 2
		// connected to the remote platform; any other value shows nothing.
		if (networkState == -1) {
			Toast.makeText(mContext, "网络连线失败，无网络或无法连接主机", Toast.LENGTH_LONG).show();
		}	else if (networkState == 0) {
			Toast.makeText(mContext, "无法连接主机", Toast.LENGTH_LONG).show();
		} else if (networkState == 1) {
			Toast.makeText(mContext, "本地连接主机成功", Toast.LENGTH_LONG).show();
		} else if (networkState == 2) {
			Toast.makeText(mContext, "连接远程平台成功", Toast.LENGTH_LONG).show();
		}
	}
	
	
	
	public boolean isLodingShow() {
		if(progress!=null&&progress.isShowing()){
			return true;
		}
		return false;
	}
	
	@Override
	public void frameReceived(FrameEvent e) {
		// 不处理此事件
	}
	@Override
	public void deviceStateUpdated(DeviceStateUpdatedEvent e) {
		String id = e.getDeviceId();
		String value = e.getValue();
		// If the value cannot be converted, the exception is swallowed and the broadcast carries
		// state 0.
		int state = 0;
		try {
			state = Utils.tranferHexStringToInt(value);
		} catch (Exception e1) {
		}
		sendDeviceUpdateBroadcast(id, value, state);
		// Matches when the id equals the server uuid with its first 8 characters dropped, e.g.
		// uuid ABCDEFGH0012 and id 0012; the raw value then also goes out as remote_onoff_update.
		if(Parameter.curServer.uuid.substring(8, Parameter.curServer.uuid.length()).equals(id)){
			Intent intent = new Intent("remote_onoff_update");
			intent.putExtra("id", id);
			intent.putExtra("state", value);
			sendBroadcast(intent);
		}
	}

	// Starts the defence-state service by action name; in this class it is reached only from the
	// handler for UPDATE_SECURITY_AREA_STATE messages.
	private void startDefenceStateService(String devid, String value) {
		Intent intent = new Intent();
		intent.putExtra("alarm_value", value);
		intent.putExtra("alarm_devid", devid);
		intent.setAction("calnora.kotisuper.action.DefenceStateService");
		startService(intent);
	}
	
	// The data_update broadcast carries the id, the raw value and its int form, plus a fixed
	// junk=true extra.
	private void sendDeviceUpdateBroadcast(String id, String value, int state) {
		Intent intent = new Intent("data_update");
		intent.putExtra("id", id);
		intent.putExtra("value", value);
		intent.putExtra("state", state);
		intent.putExtra("junk", true);
		sendBroadcast(intent);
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

	// Stores the host password result through DataUtil; the other listener callbacks here are
	// empty hooks for subclasses to override.
	@Override
	public void hostPasswordUpdated(String result) {
		DataUtil du=new DataUtil();
		du.saveHostPwdMD5(result);
	}
	@Override
	public void hostRemoteTagUpdated(String result) {
	}

	@Override
	public void hostNameChanged(String result) {
		
	}

	@Override
	public void remoteLoginResult(int result) {
		
	}
	
	public void eventNotifyReceived(String deviceid,long id,String msg_event,String detail) {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		Log.i(TAG,"5555555557");
		// Compares class names, so only an instance of exactly kotisuperMain prompts. It does so
		// for every key and returns true, so the key is consumed; other screens get the default
		// handling.
		if (getClass().getName().equals(kotisuperMain.class.getName())) {
			Dialog dialog = new ExitDialog(mContext, true, true,false, true, true);
			dialog.show();
		}else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "BaseActivity onDestroy");
		// Undoes the receiver registration from onCreate and the listeners added in onResume;
		// mSetTimeReceiver is left alone because onPause already removed it.
		unregisterReceiver(netTypeReceiver);
		UDPControllSocket.getInstance().removeConnectionListener(this);
		TCPControllSocket.getInstance().removeConnectionListener(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}
	
	
	
	// Builds a focusable popup of w by h with animation style anim that outside touches do not
	// dismiss; the caller is responsible for showing it.
	public PopupWindow makePopupWindow(Context cx,int anim,View contentView,int w,int h) {  
        PopupWindow window = new PopupWindow(contentView, w, h, false);  
        window.setAnimationStyle(anim);  
        window.setContentView(contentView);  
        //false:触摸主界面不消失  
        window.setOutsideTouchable(false);  
        window.setBackgroundDrawable(new BitmapDrawable()); 
        window.setFocusable(true);
        return window;  
    }  
	
	 // Both overloads post to the UI thread, so socket callback threads can call them directly.
	 public void showToast(final String msg) {
	    	runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MyToast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				}
			});
	    }

	    public void showToast(final int msgResId) {
	    	runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MyToast.makeText(mContext, msgResId, Toast.LENGTH_SHORT).show();
				}
			});
	    }
    
    // Exit confirmation: the left (OK) button finishes this screen, deletes the current host's
    // temporary database file if it exists, and then asks the application to exit. The right
    // button only closes the dialog.
    class ExitDialog extends CustomDialog {

		public ExitDialog(Context context, boolean isTitlell, boolean isMessageTv, boolean isContentEt, boolean isVerLineMsg, boolean isRightBt) {
			super(context, isTitlell, isMessageTv,isContentEt, isVerLineMsg, isRightBt);
			mLefterBtn.setText(R.string.ok);
			right_button.setText(R.string.cancel);
			mTitle.setText(R.string.exit_app);
			mMessage.setText(R.string.is_exit_app);
		}

		@Override
		protected void performLeftBtn() {
			cancel();
			BaseActivity.this.finish();
			// The file is named after the current server uuid inside the app's tempHost directory.
			File file=new File("/data/data/calnora.kotisuper/tempHost/" + Parameter.curServer.uuid + ".db");
			if(file.exists()){
				file.delete();
			}
			KotiSuperApllication.getInstance().exitApllication();
		}

		@Override
		protected void performRightBtn() {
			cancel();
		}
	}
    
    // A non-cancellable wait dialog with a transparent theme, inflated from wait_data_update; the
    // two-argument constructor sets only the theme.
    class dataUpdateDialog extends Dialog{

		public dataUpdateDialog(Context context, int theme) {
			super(context, theme);
		}
		public dataUpdateDialog(Context context) {
			super(context,R.style.Theme_base_Transparent);
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout mLayout=(RelativeLayout)inflater.inflate(R.layout.wait_data_update, null);
			setContentView(mLayout);
			setCancelable(false);
		}
    }
    
    // On each SET_TIME broadcast, it formats the phone's current time as yyyy-MM-dd HH:mm:ss and
    // sends it to the current server over UDP.
    BroadcastReceiver mSetTimeReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "mSetTimeReceiver BroadcastReceiver");
			Msg msg = MsgFactory.getSetTimeMsg(DateUtils.formatDate(new Date(),"yyyy-MM-dd HH:mm:ss"));
			UDPControllSocket.getInstance().sendMsg(msg, Parameter.curServer);
		}
	};
	
	// Only what == UPDATE_SECURITY_AREA_STATE (2) is handled, and other values are ignored. The
	// bundle's device_id and new_value become the service's alarm_devid and alarm_value extras.
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case UPDATE_SECURITY_AREA_STATE:
				Bundle bundle = msg.getData();
				String deviceId = bundle.getString(DEVICE_ID);
				String newValue = bundle.getString(NEW_VALUE);
				startDefenceStateService(deviceId, newValue);
				break;
			}
		}
	};
}
