/*
 * Fragment that fills the main screen. When a sensor device is set, it shows the device's pm25Val
 * graded on a six-step scale together with wdVal and sdVal; otherwise it shows a clock that
 * refreshes at every minute boundary. Tile clicks go through checkPasswordAndOpen, which either
 * opens the screen at once or shows HostPwdDialog1; on success the dialog sends a flag code to
 * mHandler, which opens the matching screen. topll doubles as the marker that the view exists: it
 * is null before onCreateView and after onDestroyView, and initSensor and showClock do nothing
 * then. The clock chain lives on mHandler and runs only between onResume and onPause.
 */
package calnora.kotisuper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.repeaterBox.boxui.RepeaterManageActivity;
import calnora.kotisuper.ui.activity.DefenceControll;
import calnora.kotisuper.ui.activity.DeviceControll;
import calnora.kotisuper.ui.activity.LogicalControll2;
import calnora.kotisuper.ui.activity.RoomManage;
import calnora.kotisuper.ui.activity.SceneControll;
import calnora.kotisuper.ui.activity.SystemSetting;
import calnora.kotisuper.ui.activity.VideoLoginActivity;
import calnora.kotisuper.ui.dialog.HostPwdDialog1;

/**
 * Main content of kotisuperMain: the selected sensor's readings (or the clock when none is
 * selected) and the tiles that open the app's screens.
 */
public class MainContentFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "MainContentFragment";

	/** Codes HostPwdDialog1 sends to the handler after a correct password, per dialog type. */
	private static final int DEVICE_FLAG = 201;
	private static final int SCENE_FLAG = 202;
	private static final int LOGIC_FLAG = 203;
	private static final int SYS_FLAG = 207;
	private static final int ROOM_FLAG = 208;
	private static final int VIDEO_FLAG = 209;
	private static final int DEFENCE_FLAG = 210;
	private static final int REPEATER_FLAG = 211;

	/** Indexed by PM2.5 level minus 1, as in SensorListFragment and DeviceSensor. */
	private int[] pmIndexbgs = { R.drawable.pm_you_color,
			R.drawable.pm_lang_color, R.drawable.pm_qingd_color,
			R.drawable.pm_zhongd_color, R.drawable.pm_weight_color,
			R.drawable.pm_yanz_color };
	private int[] faceResIds = { R.drawable.pm_you, R.drawable.pm_lang,
			R.drawable.pm_qingd, R.drawable.pm_zhongd, R.drawable.pm_weight,
			R.drawable.pm_yanz };
	private int[] levelStrResIds = { R.string.pm_you,
			R.string.pm_lang, R.string.pm_qingd,
			R.string.pm_zhongd, R.string.pm_weight,
			R.string.pm_yanz };
	/**
	 * The array starts with week7 because Calendar.DAY_OF_WEEK counts Sunday as 1: Sunday maps to
	 * index 0, and Monday (2) maps to week1.
	 */
	private int[] weekStrResIds = { R.string.week7, R.string.week1,
			R.string.week2, R.string.week3, R.string.week4, R.string.week5,
			R.string.week6 };

	/**
	 * Kept so that onResume can redraw the last device after the view has been rebuilt; null means
	 * the clock is shown.
	 */
	private HiDevice sensorDevice;

	private LinearLayout topll;
	private LinearLayout sensor_ws_ll;
	private LinearLayout no_sensor_ll;
	private TextView senser;
	private TextView pm_val;
	private TextView pm_name;
	private TextView sensor_wd_tv;
	private TextView sensor_sd_tv;
	/**
	 * The six face slots beside the colour scale; only the slot at the current level shows an
	 * image.
	 */
	private ImageView[] pmArrows = new ImageView[6];
	private TextView no_sensor_time;
	private TextView time2;
	private TextView time_week2;
	private Button repeaterBt;

	/**
	 * Guards showClock so that a run already handed to the handler draws nothing after onPause.
	 */
	private boolean isClockRunning = false;

	/**
	 * Handler() binds to the looper of the thread that builds the fragment, so the screens open on
	 * that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i(TAG, "host password verified, msg.what:" + msg.what);
			switch (msg.what) {
				case DEVICE_FLAG:
					openScreen(DeviceControll.class);
					break;
				case SCENE_FLAG:
					openScreen(SceneControll.class);
					break;
				case LOGIC_FLAG:
					openScreen(LogicalControll2.class);
					break;
				case SYS_FLAG:
					openScreen(SystemSetting.class);
					break;
				case ROOM_FLAG:
					openScreen(RoomManage.class);
					break;
				case VIDEO_FLAG:
					openScreen(VideoLoginActivity.class);
					break;
				case DEFENCE_FLAG:
					openScreen(DefenceControll.class);
					break;
				case REPEATER_FLAG:
					openScreen(RepeaterManageActivity.class);
					break;
				default:
					break;
			}
		}
	};

	/** Redraws the clock, then runs again at the start of the next minute. */
	private Runnable clockRunnable = new Runnable() {
		@Override
		public void run() {
			showClock();
			long now = System.currentTimeMillis();
			// The delay reaches the next whole minute: at 45.3 s past the minute, now % 60000 is
			// 45300, so the next run comes 14700 ms later, at second 0.
			mHandler.postDelayed(this, 60 * 1000L - now % (60 * 1000L));
		}
	};

	/**
	 * The framework needs an empty public constructor to recreate the fragment.
	 */
	public MainContentFragment() {
	}

	/**
	 * Only stores the device; call initSensor as well to redraw a visible view.
	 */
	public void setSensorDevice(HiDevice sensorDevice) {
		this.sensorDevice = sensorDevice;
	}

	public HiDevice getSensorDevice() {
		return sensorDevice;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.main, container, false);
		topll = (LinearLayout) view.findViewById(R.id.topll);
		sensor_ws_ll = (LinearLayout) view.findViewById(R.id.sensor_ws_ll);
		no_sensor_ll = (LinearLayout) view.findViewById(R.id.no_sensor_ll);
		senser = (TextView) view.findViewById(R.id.senser);
		pm_val = (TextView) view.findViewById(R.id.pm_val);
		pm_name = (TextView) view.findViewById(R.id.pm_name);
		sensor_wd_tv = (TextView) view.findViewById(R.id.sensor_wd_tv);
		sensor_sd_tv = (TextView) view.findViewById(R.id.sensor_sd_tv);
		pmArrows[0] = (ImageView) view.findViewById(R.id.iv_pm_arrow1);
		pmArrows[1] = (ImageView) view.findViewById(R.id.iv_pm_arrow2);
		pmArrows[2] = (ImageView) view.findViewById(R.id.iv_pm_arrow3);
		pmArrows[3] = (ImageView) view.findViewById(R.id.iv_pm_arrow4);
		pmArrows[4] = (ImageView) view.findViewById(R.id.iv_pm_arrow5);
		pmArrows[5] = (ImageView) view.findViewById(R.id.iv_pm_arrow6);
		no_sensor_time = (TextView) view.findViewById(R.id.no_sensor_time);
		time2 = (TextView) view.findViewById(R.id.time2);
		time_week2 = (TextView) view.findViewById(R.id.time_week2);

		view.findViewById(R.id.device).setOnClickListener(this);
		view.findViewById(R.id.sense).setOnClickListener(this);
		view.findViewById(R.id.logic).setOnClickListener(this);
		view.findViewById(R.id.defence).setOnClickListener(this);
		view.findViewById(R.id.room).setOnClickListener(this);
		view.findViewById(R.id.setting).setOnClickListener(this);
		view.findViewById(R.id.video).setOnClickListener(this);
		repeaterBt = (Button) view.findViewById(R.id.repeater);
		repeaterBt.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// The repeater tile is offered only by gateways with the box function.
		repeaterBt.setVisibility(Parameter.curAlmighty != null && Parameter.curAlmighty.box_function
				? View.VISIBLE : View.GONE);
		// Redraws the stored device, since setSensorDevice may have run while the view was gone.
		initSensor(sensorDevice);
		isClockRunning = true;
		// removeCallbacks comes first so that a second onResume cannot start a second chain; run()
		// then draws at once and schedules the next minute.
		mHandler.removeCallbacks(clockRunnable);
		clockRunnable.run();
	}

	@Override
	public void onPause() {
		super.onPause();
		isClockRunning = false;
		mHandler.removeCallbacks(clockRunnable);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only topll is cleared, because it is the field that initSensor and showClock test to
		// know the views exist.
		topll = null;
	}

	/**
	 * Shows the readings of hiDevice, or the clock when it is null. Before the view exists this
	 * does nothing; onResume draws the stored device then.
	 */
	public void initSensor(HiDevice hiDevice) {
		if (topll == null) {
			return;
		}
		// A null device switches to the clock, which showClock fills only if isClockRunning is
		// already set.
		if (hiDevice == null) {
			Log.i(TAG, "no sensor selected, show the clock");
			topll.setVisibility(View.GONE);
			sensor_ws_ll.setVisibility(View.GONE);
			no_sensor_ll.setVisibility(View.VISIBLE);
			showClock();
			return;
		}
		Log.i(TAG, "show sensor " + hiDevice.device_id + " pm25Val=" + hiDevice.pm25Val);
		no_sensor_ll.setVisibility(View.GONE);
		topll.setVisibility(View.VISIBLE);
		sensor_ws_ll.setVisibility(View.VISIBLE);

		// the sensor list in the sliding menu grades PM2.5 on the same 1-6 scale
		int level = ((SensorListFragment) getActivity().getSupportFragmentManager()
				.findFragmentById(R.id.menu_frame)).getLevelByPm25(hiDevice.pm25Val);
		topll.setBackgroundResource(pmIndexbgs[level - 1]);
		senser.setText(hiDevice.name);
		// One decimal place: 35 gives "35.0", and 0.04 gives "0.0".
		pm_val.setText(new DecimalFormat("##0.0").format(hiDevice.pm25Val));
		pm_name.setText(levelStrResIds[level - 1]);
		// The face marks the level on the six-colour scale.
		for (int i = 0; i < pmArrows.length; i++) {
			if (i == level - 1) {
				pmArrows[i].setImageResource(faceResIds[i]);
			} else {
				pmArrows[i].setImageDrawable(null);
			}
		}
		// Two decimal places with DecimalFormat's half-even rounding, so 23.456 gives "23.46".
		String wdStr = new DecimalFormat("##0.00").format(hiDevice.wdVal);
		String sdStr = new DecimalFormat("##0.00").format(hiDevice.sdVal);
		sensor_wd_tv.setText(String.format(getString(R.string.sensor_wd_val), wdStr));
		sensor_sd_tv.setText(String.format(getString(R.string.sensor_sd_val), sdStr));
	}

	/** Time, date and weekday, shown while no sensor is selected. */
	private void showClock() {
		if (topll == null || !isClockRunning) {
			return;
		}
		Calendar calendar = Calendar.getInstance();
		no_sensor_time.setText(new SimpleDateFormat("HH:mm").format(calendar.getTime()));
		time2.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
		time_week2.setText(weekStrResIds[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
	}

	@Override
	public void onClick(View v) {
		// Each tile passes a type string for the dialog and the class to open without it; mHandler
		// must open that same class for the type's flag.
		switch (v.getId()) {
			case R.id.device:
				checkPasswordAndOpen("DEVICE", DeviceControll.class);
				break;
			case R.id.sense:
				checkPasswordAndOpen("SCENE", SceneControll.class);
				break;
			case R.id.logic:
				checkPasswordAndOpen("LOGIC", LogicalControll2.class);
				break;
			case R.id.defence:
				checkPasswordAndOpen("DEFENCE", DefenceControll.class);
				break;
			case R.id.repeater:
				checkPasswordAndOpen("REPEATER", RepeaterManageActivity.class);
				break;
			case R.id.room:
				checkPasswordAndOpen("ROOM", RoomManage.class);
				break;
			case R.id.setting:
				checkPasswordAndOpen("SYS", SystemSetting.class);
				break;
			case R.id.video:
				checkPasswordAndOpen("VIDEO", VideoLoginActivity.class);
				break;
			default:
				break;
		}
	}

	/**
	 * While the gateway has a host password that has to be entered, the password dialog opens
	 * first and mHandler opens the screen on success. Otherwise the screen opens at once.
	 */
	private void checkPasswordAndOpen(String type, Class<?> cls) {
		// Both checks must hold: only a 32-character stored host password counts, and
		// isInputHostPassword(true) lets a still-matching remembered password through without the
		// dialog.
		if (Parameter.SP_HOST_PASS.length() == 32 && KotiSuperApllication.getInstance().isInputHostPassword(true)) {
			startDialog(type);
		} else {
			openScreen(cls);
		}
	}

	private void startDialog(String type) {
		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay();
		// mHandler receives this type's flag once the password has been accepted.
		HostPwdDialog1 dialog = new HostPwdDialog1(getActivity(), type, mHandler);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// Bottom of the screen, full width, 60 % of the height, as the other password dialogs.
		p.height = (int) (d.getHeight() * 0.6);
		p.width = d.getWidth();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setAttributes(p);
		dialog.show();
	}

	private void openScreen(Class<?> cls) {
		// The dialog's success may arrive after the fragment has left its activity, in which case
		// nothing opens.
		if (getActivity() == null) {
			return;
		}
		Log.i(TAG, "open " + cls.getSimpleName());
		startActivity(new Intent(getActivity(), cls));
	}
}
