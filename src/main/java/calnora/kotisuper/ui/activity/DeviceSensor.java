/*
 * Shows the latest readings of one sensor device: a PM2.5 value with a colour, face and level
 * label, then either a PM2.5 average row or a formaldehyde row chosen by sub_type, plus the wd and
 * sd values. The device is looked up from the "device_controll_deviceId" extra, and two pollers
 * ask for its state every 10 s while the screen is in use: a Timer and a background thread that
 * posts to a Handler. Fresh data arrives through the SENSOR_DATA_UPDATE broadcast or
 * deviceStateUpdated. Both paths end in initSensorData, which rereads the device from DataManage
 * and redraws.
 */
package calnora.kotisuper.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.macro.ReceiverAction;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.net.DeviceStateUpdatedEvent;
import calnora.kotisuper.ui.view.layout.TitleBar;
import calnora.kotisuper.utils.Utils;

public class DeviceSensor extends TemplateActivity{
	private static final String TAG = "DeviceSensor";
	HiDevice device;
	LinearLayout sensor_base_ll;
	LinearLayout pm25_average_ll;
	LinearLayout formaldehyde_ll;
	TextView pm25_tv;
	TextView pm25_average_tv;
	TextView tv_level;
	TextView pm25_average_tv_level;
	TextView sensor_wd_tv;
	TextView sensor_sd_tv;
	ImageView sensor_face_img;
	TextView formaldehyde_tv;
	TextView formaldehyde_tv_level;
	
	/**
	 * Created in onResume by startTimer and cancelled in onStop, so this poll keeps running while
	 * the screen is paused.
	 */
	Timer mTimer;
	
	/**
	 * Six entries, indexed by getLevelByPm25(...) - 1, so level 1 uses the first drawable and
	 * level 6 the last; faceResIds and levelStrResIds follow the same order.
	 */
	private int[] bgResIds = {R.drawable.pm_you_color,R.drawable.pm_lang_color,R.drawable.pm_qingd_color,
			R.drawable.pm_zhongd_color,R.drawable.pm_weight_color,R.drawable.pm_yanz_color};
	int[] faceResIds = {R.drawable.pm_you,R.drawable.pm_lang,R.drawable.pm_qingd,R.drawable.pm_zhongd,
			R.drawable.pm_weight,R.drawable.pm_yanz};
	
	int[] levelStrResIds = {R.string.pm_you,R.string.pm_lang,R.string.pm_qingd,R.string.pm_zhongd,
			R.string.pm_weight,R.string.pm_yanz
			};
	/**
	 * Indexed by getLevelByAnisaldehyde(...) - 1; that method also returns 1 to 6, matching the
	 * six entries.
	 */
	int[] levelFormaldehydeStrResIds = {R.string.formaldehyde_liang,R.string.formaldehyde_qingd,
			R.string.formaldehyde_weig,R.string.formaldehyde_gao,
			R.string.formaldehyde_yanz,R.string.formaldehyde_weix
			};
	
	/**
	 * 传感器心跳线程
	 */
	private boolean isStopSensorCheckThread = false;
	/**
	 * Identifies the one loop allowed to run: each loop pass checks that this field still points
	 * at itself, so a newer thread from startSensorCheck makes an older one exit at its next
	 * check; volatile so the background thread sees the swap.
	 */
	private volatile Thread sensorCheckThread;
	private Handler sensorHandler;
	/**
	 * Posted through sensorHandler, so the message is sent on the thread that called
	 * startSensorCheck (onResume, the main thread), not on the sleeping loop thread.
	 */
	private Runnable sensorRunnable = new Runnable() {
		@Override
		public void run() {
			checkSensorState();
			Log.i(TAG,"更新传感器列表");
		}
	};
	
	public static final int UPDATE_SENSOR_DATA = 1;
	
	/**
	 * Carries redraw requests from deviceStateUpdated onto the activity's main thread, where this
	 * handler is built with the activity. msg.obj is not read, because initSensorData reloads the
	 * device itself.
	 */
	private Handler mHandData = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_SENSOR_DATA:
				initSensorData();
				break;
			default:
				break;
			}
		};
	};
	
	
	@Override
	protected void setupTitleBar(TitleBar titleBar) {
	}
	
	protected void setTipView(Button tip_left_bt, Button tip_right_bt,
			TextView tip_tv) {
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_sensor);
		// If the lookup throws, device stays as it was (null on first creation) and the title is
		// not set.
		String deviceId = getIntent().getStringExtra("device_controll_deviceId");
		try {
			device = DataManage.getDevice(deviceId);
			mTitleBar.setTitle(device.name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initViews();
		
		// Registered here and unregistered in onDestroy, so broadcasts keep redrawing the screen
		// even while it is paused or stopped; the direct initSensorData call draws the stored
		// values at once.
		registerReceiver(sensorUpdateReceiver, new IntentFilter(ReceiverAction.SENSOR_DATA_UPDATE));
		initSensorData();
	}
	
	/**
	 * Cancels any earlier Timer so only one schedule exists. The first state query goes out 1 s
	 * after scheduling and then every 10 s on the Timer's own thread, using control_channel,
	 * whereas checkSensorState uses Utils.getRfid().
	 */
	void startTimer() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Msg msg = MsgFactory.getCheckDeviceStateMsg(device.device_id, device.control_channel);
				KotiSuperApllication.getInstance().sendMsg2(msg);
			}
		}, 1000, 10000L);
	}
	
	@Override
	protected void onResume() {
		// Both pollers start on every resume. onPause only raises the stop flag, so the loop
		// thread ends after its current 10 s sleep, while the Timer runs on until onStop.
		startTimer();
		super.onResume();
		startSensorCheck();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isStopSensorCheckThread = true;
	}
	
	@Override
	protected void onStop() {
		mTimer.cancel();
		super.onStop();
	}
	
	private void initViews() {
		sensor_base_ll = (LinearLayout) findViewById(R.id.sensor_base_ll);
		pm25_average_ll = (LinearLayout) findViewById(R.id.pm25_average_ll);
		formaldehyde_ll = (LinearLayout) findViewById(R.id.formaldehyde_ll);
		pm25_tv = (TextView) findViewById(R.id.pm25_tv);
		pm25_average_tv = (TextView) findViewById(R.id.pm25_average_value_tv);
		tv_level = (TextView) findViewById(R.id.tv_level);
		pm25_average_tv_level = (TextView) findViewById(R.id.pm25_average_level_tv);
		sensor_wd_tv = (TextView) findViewById(R.id.sensor_wd_tv);
		sensor_sd_tv = (TextView) findViewById(R.id.sensor_sd_tv);
		sensor_face_img = (ImageView) findViewById(R.id.sensor_face_img);
		formaldehyde_tv = (TextView) findViewById(R.id.formaldehyde_tv);
		formaldehyde_tv_level = (TextView) findViewById(R.id.formaldehyde_tv_level);
	}
	
	BroadcastReceiver sensorUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			initSensorData();
		}
	};
	
	/**
	 * Clears the stop flag before starting, so resuming after onPause restarts polling. Each pass
	 * posts a query immediately and then sleeps 10 s, so one more query can go out after the flag
	 * is raised only if the loop had already passed its check.
	 */
	private void startSensorCheck() {
		isStopSensorCheckThread = false;
		sensorHandler = new Handler();
		Thread sensorThread = new Thread() {
			@Override
			public void run() {
				while (!isStopSensorCheckThread && sensorCheckThread == this) {
					sensorHandler.post(sensorRunnable);
					try {
						Thread.sleep(10000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (isStopSensorCheckThread) {
						Log.i(TAG, "stop sensor check thread ");
					} else {
						Log.i(TAG, "continue sensor check thread");
					}
				}
			}
		};
		
		sensorThread.setName("sensorThread");
		sensorCheckThread = sensorThread;
		sensorThread.start();
	}
	
	/**
	 * Does nothing while device is null, for example when the lookup in onCreate failed.
	 */
	private void checkSensorState() {
		if (device != null) {
			Msg msg = MsgFactory.getCheckDeviceStateMsg(device.device_id, Utils.getRfid());
			KotiSuperApllication.getInstance().sendMsg2(msg);
		}
	}
	
	
	@Override
	public void deviceStateUpdated(DeviceStateUpdatedEvent e) {
		super.deviceStateUpdated(e);
		// Only ids starting with "70" are stored through DataManage; the redraw is then queued on
		// mHandData rather than done here.
		String devId = e.getDeviceId();
		String value = e.getValue();
		// 以70开头的设备id是传感器
		if (devId.startsWith("70")) {
			HiDevice d = DataManage.updateSenSorDevice(devId, value); // 更新各种传感器模块数据
			Message msg = new Message();
			msg.what = UPDATE_SENSOR_DATA;
			msg.obj = d;
			mHandData.sendMessage(msg);
		}
	}

	/**
	 * Reloads the device by its current id and keeps the previous object if that throws. Example:
	 * pm25Val 80 gives level 3, which selects bgResIds[2], faceResIds[2] and levelStrResIds[2].
	 */
	private void initSensorData() {
		try {
			device = DataManage.getDevice(device.device_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		int level = getLevelByPm25(device.pm25Val);
		sensor_base_ll.setBackgroundResource(bgResIds[level-1]);
		sensor_face_img.setBackgroundResource(faceResIds[level-1]);
		
		//设置PM2.5值
		DecimalFormat fnum = new DecimalFormat("##0.0");  
		// "##0.0" keeps one decimal and at least one integer digit: 80.26 shows as "80.3" and 0.5
		// as "0.5".
		String pm25ValStr = fnum.format(device.pm25Val);
		pm25_tv.setText(pm25ValStr);
		tv_level.setText(levelStrResIds[level-1]);	
		// sub_type 0 shows the average row and 1 shows the formaldehyde row; any other value
		// leaves both rows' visibility as the layout or an earlier call set it.
		switch (device.sub_type) {
		case 0:
			formaldehyde_ll.setVisibility(View.GONE);
			pm25_average_ll.setVisibility(View.VISIBLE);
			
			int level1 = getLevelByPm25(device.pm25AverageVal);
			DecimalFormat FN = new DecimalFormat("##0.0");  
			String pm25AverageValStr = FN.format(device.pm25AverageVal);
			pm25_average_tv.setText(pm25AverageValStr);
			pm25_average_tv_level.setText(levelStrResIds[level1-1]);
			break;
		case 1:
			pm25_average_ll.setVisibility(View.GONE);
			formaldehyde_ll.setVisibility(View.VISIBLE);
			
			int level2 = getLevelByAnisaldehyde(device.anisaldehydeVal);
			
			// Three decimals for formaldehyde, so 0.08 shows as "0.080".
			DecimalFormat fnum2 = new DecimalFormat("##0.000");  
			String anisaldehydeValStr = fnum2.format(device.anisaldehydeVal);
			formaldehyde_tv.setText(anisaldehydeValStr);
			formaldehyde_tv_level.setText(levelFormaldehydeStrResIds[level2-1]);
			break;
		}
		// The two format strings take the already formatted numbers, so 23.5 is inserted as
		// "23.50".
		String wd_format = getResources().getString(R.string.sensor_wd_val);
		String sd_format = getResources().getString(R.string.sensor_sd_val);
		String wdStr = new DecimalFormat("##0.00").format(device.wdVal);
		String sdStr = new DecimalFormat("##0.00").format(device.sdVal);
		sensor_wd_tv.setText(String.format(wd_format, wdStr));
		sensor_sd_tv.setText(String.format(sd_format, sdStr));
	}

	/**
	 * The ranges do not overlap, so at most one branch matches; zero, negative values and NaN
	 * match none and keep level 1. The float is widened to double before each comparison, so a
	 * stored 0.3f, slightly above 0.3 as a double, lands in level 3; 0.5 lands in level 4.
	 */
	private int getLevelByAnisaldehyde(float anisaldehydeVal) {
		int level=1;
		
		if(0<anisaldehydeVal && anisaldehydeVal<=0.15){
			level = 1;
		}
		if(0.15<anisaldehydeVal && anisaldehydeVal<=0.3){
			level = 2;
		}
		if(0.3<anisaldehydeVal && anisaldehydeVal<=0.45){
			level = 3;
		}
		if(0.45<anisaldehydeVal && anisaldehydeVal<=0.7){
			level = 4;
		}
		if(0.7<anisaldehydeVal && anisaldehydeVal<=1.2){
			level = 5;
		}
		if(1.2<anisaldehydeVal){
			level = 6;
		}
		return level;
	}

	/**
	 * Same scheme as getLevelByAnisaldehyde, with integer bounds: 115 gives 3, 115.1 gives 4, 300
	 * gives 6, and 0 or less keeps the default 1.
	 */
	protected int getLevelByPm25(float pm25Val) {
		int level=1;
		
		if(0<pm25Val && pm25Val<=35){
			level = 1;
		}
		if(35<pm25Val && pm25Val<=75){
			level = 2;
		}
		if(75<pm25Val && pm25Val<=115){
			level = 3;
		}
		if(115<pm25Val && pm25Val<=150){
			level = 4;
		}
		if(150<pm25Val && pm25Val<=250){
			level = 5;
		}
		if(250<pm25Val){
			level = 6;
		}
		return level;
	}

	
	@Override
	protected void onDestroy() {
		unregisterReceiver(sensorUpdateReceiver);
		super.onDestroy();
	}

	@Override
	public void eventNotifyReceived(String uuid, long seq, String varName,
			String value) {
		
	}

}
