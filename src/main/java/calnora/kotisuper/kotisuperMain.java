/*
 * Main screen activity: it shows the selected sensor in a content fragment and a sensor list in a
 * sliding side menu, lets the user switch gateways, and syncs the gateway database over FTP.
 * Results from FTP threads, connection events, dialogs and other classes come back through two
 * handlers. mHandData handles sensor updates, menu state and rename results. mProgressHandler
 * handles transfer progress and failures, the follow-up after a host switch, and closing the
 * progress dialog. While the activity is resumed, a background thread posts a sensor-state query
 * every ten seconds; pausing or opening the sync dialog stops it, and finishDataTransfer starts it
 * again. The chosen sensor for each gateway is kept in a preference keyed "curSensor" plus the
 * gateway uuid, where "0000000" means none is selected.
 */
package calnora.kotisuper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import calnora.kotisuper.Almighty.AlmightyType;
import calnora.kotisuper.base.activity.TemplateFragmentActivity;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.GateWay;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.download.DownloadManage;
import calnora.kotisuper.download.UploadManage;
import calnora.kotisuper.download2.FTP;
import calnora.kotisuper.macro.FilePath;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.macro.SaveLocalDataSharePre;
import calnora.kotisuper.macro.ShowTip;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.net.ConnectionStateEvent;
import calnora.kotisuper.net.DeviceStateUpdatedEvent;
import calnora.kotisuper.net.UDPControllSocket;
import calnora.kotisuper.service.UpdataService;
import calnora.kotisuper.ui.activity.SystemSetting;
import calnora.kotisuper.ui.dialog.AsycDataDialog;
import calnora.kotisuper.ui.dialog.CustomDialog;
import calnora.kotisuper.ui.dialog.HostPwdDialog1;
import calnora.kotisuper.ui.slidingmenu.SlidingMenu;
import calnora.kotisuper.ui.view.CustomProgressDialog;
import calnora.kotisuper.ui.view.layout.TitleBar;
import calnora.kotisuper.utils.FileUtil;
import calnora.kotisuper.utils.MD5Util;
import calnora.kotisuper.utils.Utils;

import velsato.android.base.util.NullUtils;

/**
 * Implements SensorListFragment.Callbacks so that picks in the side-menu list arrive at
 * onItemSelected and onNoItemSelected.
 */
@SuppressLint("NewApi")
public class kotisuperMain extends TemplateFragmentActivity implements  SensorListFragment.Callbacks{

    private final String TAG=kotisuperMain.class.getSimpleName();
    //加载更新下载数据和成功下载数据的类
    private DownloadManage mDownloadManage;
    private UploadManage mUploadManage;
	/**
	 * The hostNameChanged result string that counts as success; any other string shows the
	 * rename-failure dialog.
	 */
	private static final String MODIFY_HOST_NAME_SUCCESS = "0";
    private static final int STATE_OPEN = 255;
    private static final int STATE_CLOSE = 0;//关闭状态
    //数据下载状态dialog
    public  static ShowDownLoadStateDialog mDownLoadDialog;
    /**
     * The what codes of the two handlers overlap (1, 3, 4 and 5 each appear twice), so a code only
     * has meaning on the handler it is sent to: UPDATE_MSG, OPEN_SLIDING_MENU, UPDATE_SENSOR_DATA
     * and MODIFY_HOST_NAME_RESULT go to mHandData, while UP_PROGRESS and the DOWN_ codes go to
     * mProgressHandler.
     */
    public static final int UPDATE_MSG = 1;
    public static final int DOWNLOADDATE_MSG = 2;
    public static final int DOWN_FAILD = 3;
    public static final int DOWN_PROGRESS = 4;
    public static final int DOWN_SUCESS = 5;
	public static final int MODIFY_HOST_NAME_RESULT = 5;
	public static final int OPEN_SLIDING_MENU = 3;
	public static final int UPDATE_SENSOR_DATA = 4;
    /**
     * mProgressHandler acts on these two codes only when a gateway is selected and the connection
     * is local.
     */
    public static final int DOWN_FLAG = 0x000000cd;
    public static final int UP_FLAG = 0x000000cc;//上传数据的标志位

	/**
	 * The polling thread ends once this is true; onPause and the sync button set it, and
	 * startSensorCheck clears it.
	 */
	private boolean isStopSensorCheckThread = false;
	/**
	 * While this is true, deviceStateUpdated drops all incoming states; the sync button sets it
	 * and finishDataTransfer clears it.
	 */
	private boolean isPrepareUploadOrDownloadData = false;
	/**
	 * Names the one polling thread allowed to run; a thread leaves its loop as soon as it is no
	 * longer this one.
	 */
	private volatile Thread sensorCheckThread;
	private boolean isActivityPaused = false;
	/**
	 * Set once an upload or download has begun; the password dialog's dismiss check uses it to
	 * decide whether to restore polling itself.
	 */
	private volatile boolean isDataTransferStarted = false;

    private static boolean stateUpdateTemp = true;
	/**
	 * Becomes true two seconds after the menu has opened and false when it closes; it decides
	 * whether all sensors or only the selected one are polled, and whether state updates refresh
	 * the list.
	 */
	private boolean isOpenSlidingMenu = false;

    public static final int UP_PROGRESS = 1;
    /**
     * MD5 of the database file taken in upData before the upload; it is sent with the upload
     * message after success.
     */
    private String md5Str;
    /**
     * Set by serviceConn once the service is bound, and null again after it disconnects.
     */
    private ConnectService activedConnectService;
    private SlidingMenu menu;
	/**
	 * Bound to the looper of the thread that calls startSensorCheck; both callers run on the UI
	 * thread, so sensorRunnable runs there.
	 */
	private Handler sensorHandler;

	/**
	 * Tag strings that addSensorFragment and addMainFragment look up and pass to addToBackStack.
	 */
	private static final String SENSOR_FRAGMENT_TAG = "sensor_fragment";
	private static final String MAIN_FRAGMENT_TAG = "main_fragment";
	FragmentManager mFragmentManager;
	SensorListFragment sensorListFragment;
	MainContentFragment mainContentFragment;

	/**
	 * Handles upload and download progress, failure reports, transfer requests, the follow-up
	 * after a host switch, fragment refresh and closing the progress dialog.
	 */
	private Handler mProgressHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Log.i(TAG, "------msg.what:"+msg.what);
			// arg1 is 100 only after a successful upload; a failure arrives as an empty message
			// with arg1 0, which only hides the loader.
			if(msg.what==UP_PROGRESS){
                int progress=msg.arg1;
                hideLoding();
                if(progress==100){
                    showToast(R.string.upload_sucess);
                }
			}
			// No action here; downloadSuccess has already run on the listener's thread.
			if(msg.what==DOWN_SUCESS){
			}
			if(msg.what==DOWN_PROGRESS){
				// arg1 is a percentage, so 42 shows "42%" followed by the downloading text.
				setProgressTv(msg.arg1+"%"+mContext.getString(R.string.downing_data));
			}

			if(msg.what==DOWN_FAILD){
				hideLoding();
				// During a host switch a failed download shows no dialog, and DataManage.load()
				// runs instead.
				if(!isSwitchHoast) {
					CustomDialog tipDialog = new CustomDialog(mContext, false, true, false, false, false) {
						@Override
						protected void performRightBtn() {
							this.dismiss();
						}

						@Override
						protected void performLeftBtn() {
							this.dismiss();
						}
					};
					tipDialog.mMessage.setText(mContext.getString(R.string.down_faild));
					tipDialog.show();
				}else{
					try {
						DataManage.load();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 下载失败
			}
			// Transfer requests are ignored unless a gateway is selected and the connection is
			// local.
			if(msg.what==UP_FLAG&&Parameter.curServer!=null&&KotiSuperApllication.connectionType==Parameter.LOCAL_CONNECTION){
				// 加载上传的方法
				upData();
			}

			if (msg.what==DOWN_FLAG&&Parameter.curServer!=null&&KotiSuperApllication.connectionType==Parameter.LOCAL_CONNECTION) {
				// Clearing isSwitchHoast means a failure of this download shows the failure
				// dialog.
				isSwitchHoast = false;
				// 加载下载的方法
				downData();
			}

			// Sent one second after a host switch so that the new gateway's remembered sensor is
			// looked up.
			if (msg.what==GET_CURRENT_SENSOR_AFTER_SWITCH_HOST) {
				// 切换主机后加载当前传感器
				getCurrentSensor();
			}
			else if(msg.what==UPDATE_FRAGEMENT){
				// obj is null when the remembered id is not in the data, and the fragment is then
				// cleared with null.
				HiDevice sensorDev = (HiDevice) msg.obj;
				if(mainContentFragment!=null){
					mainContentFragment.setSensorDevice(sensorDev);
					mainContentFragment.initSensor(sensorDev);
				}
			}
			else if (msg.what == DISMISS_PROGRESS_DIALOG) {
				dismissProgressDialog();
			}
		};
	};
    /**
     * These three codes go only to mProgressHandler and differ from every other code it handles.
     */
    public static final int GET_CURRENT_SENSOR_AFTER_SWITCH_HOST = 212;

    public static final int DISMISS_PROGRESS_DIALOG = 211;
    public static final int UPDATE_FRAGEMENT = 210;

    /**
     * Published as Parameter.mHandData in onCreate, so other classes can also post UPDATE_MSG or
     * DOWNLOADDATE_MSG here.
     */
    private Handler mHandData=new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
			switch (msg.what) {
				case UPDATE_MSG:
					upData();
					break;
				case DOWNLOADDATE_MSG:
					downData();
					break;
				// Posted two seconds after the menu opens, so all-sensor polling begins only after
				// that delay.
				case OPEN_SLIDING_MENU:
					isOpenSlidingMenu = true;
					break;

				case UPDATE_SENSOR_DATA:
					HiDevice sensorDev = (HiDevice) msg.obj;
					// Refreshes the main fragment only when the update matches its selected
					// sensor.
					updateSelectedSensorDevData(sensorDev);
					// 更新传感器列表
					Log.i(TAG, "Is the slidingMenu opened ? " + isOpenSlidingMenu);
					if (isOpenSlidingMenu) {
						Log.i(TAG, "Activity得到数据，更新SensorListFragment的数据列表以及传感器数值");
						updateSensorList();
					}
					break;

				case MODIFY_HOST_NAME_RESULT:
					String modifyResult = (String) msg.obj;
					// On success, the name in updateingGatewayName is applied to the local gateway
					// records and the title.
					if (modifyResult.equals(MODIFY_HOST_NAME_SUCCESS)) {
						modifyHostName();
					} else {
						if (mContext != null) {
							ShowTip.showMessageDialog(mContext,
									R.string.rename_host_fail);
						}
					}
					break;
				default:
					break;
			}
        };
    };
    /**
     * onCreate binds with flags 0, which does not create the service, so onServiceConnected fires
     * only if ConnectService is already running.
     */
    private ServiceConnection serviceConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // 当该Activity与ConnectService连接成功时回调该方法
           ConnectService.SimpleBinder sBinder = (ConnectService.SimpleBinder) iBinder;
			activedConnectService = sBinder.getService();
            Log.d(TAG, "connectservice connect success!");
        }


        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // 当该Activity与ConnectService断开连接时回调该方法
            activedConnectService = null;
        }
    };

	/**
	 * Built in the instance initializer below, registered in onResume and unregistered in onStop.
	 */
	BroadcastReceiver mGateWayReceiver;
	/**
	 * Built on the first left-title click and reused afterwards; its list reads gateWayList
	 * through the adapter.
	 */
	PopupWindow pop;
	/**
	 * Replaced from Parameter.map2list() on each left-title click; the adapter and the item click
	 * read it by position.
	 */
	ArrayList<GateWay> gateWayList;
	Timer mTimer;
	TimerTask task;
	/**
	 * The last sensor picked while no gateway is selected; onResume builds the preference key from
	 * its id.
	 */
	HiDevice noHostSensordevice;
	/**
	 * The name typed in the rename dialog; modifyHostName applies it after a success result or an
	 * empty-type broadcast.
	 */
	String updateingGatewayName;
	/**
	 * Shared with the reader thread in getIsRememberPassword: temp turns true once result holds
	 * the preference value.
	 */
	boolean result = false;
	boolean temp = false;


	@Override
	protected void onNetworkStateChanged(int netType) {
		super.onNetworkStateChanged(netType);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
        // Stored globally so that code outside this class can reach this activity.
        Parameter.CONTEXT_MAIN = this;
        // 获取我们窗口的大小
        initWindowScale();
        getYsyLoginData();

		// Reads the "download" extra of the launching intent and may open a dialog; it runs before
		// initSlidingMenu sets the content view.
		showDownloadState();
		// Sets the layout, adds both fragments and builds the menu; onResume uses
		// mainContentFragment, so this must run first.
		initSlidingMenu();
        Parameter.CURRENT_LANGUAGE = Utils.getCurrentSystemLanguage(this);
        UpdataService.startService(getApplicationContext());
        // From here on, other classes can request an upload or download through UPDATE_MSG and
        // DOWNLOADDATE_MSG.
        Parameter.mHandData = mHandData;
        //下面的用于连接微控制器
        Intent intent = new Intent(this, ConnectService.class);
		KotiSuperApllication.appIsLoading = false;
        // Flags 0: bind only if the service exists; the connection is released in onDestroy.
        bindService(intent, serviceConn, 0);
		KotiSuperApllication.getInstance().connectHost(); 
		if(Parameter.curServer!=null){
			KotiSuperApllication.getInstance().getBaiduTag(this);
		}
    }

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG,"onResume");
        // 获取最新的数据
        updateSensorList();
		// Polling starts again on every resume and stops on pause.
		isActivityPaused = false;
		startSensorCheck();

        if (Parameter.curServer == null) {
            mTitleBar.setTitle(R.string.app_name);
        } else {
            mTitleBar.setTitle(Parameter.curServer.name);
        }
        //接受网关名字查询广播
        IntentFilter updateFilter = new IntentFilter("gateway_update");
        // Paired with unregisterReceiver in onStop, so the receiver is only active between
        // onResume and onStop.
        registerReceiver(mGateWayReceiver, updateFilter);

        Intent taggingIntent = new Intent("notify_message");
        mContext.sendBroadcast(taggingIntent);

		String devId;
		// 初始化当前选中的传感器
		HiDevice device = null;
		// The preference key depends on context: the gateway uuid if one is selected, else the id
		// of the sensor last picked without a host, else the fixed key curSensor0000000. For
		// example, uuid "ABC" gives "curSensorABC".
		if(Parameter.curServer!=null){
			devId = KotiSuperApllication.getInstance().getStrPreference("curSensor" + Parameter.curServer.uuid);
		}else if(noHostSensordevice!=null){
			devId = KotiSuperApllication.getInstance().getStrPreference("curSensor"+noHostSensordevice.device_id);
		}else{
			devId = KotiSuperApllication.getInstance().getStrPreference("curSensor"+"0000000");
		}
		try {
			// "0000000" marks no selection, so no lookup is done and device stays null.
			if(!"0000000".equals(devId)){
				device = DataManage.getDevice(devId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clears the fragment when no stored sensor was found.
		if(device==null){
			mainContentFragment.setSensorDevice(null);
		}

		// With a gateway selected, the fragment's sensor is set once more, directly from the
		// stored id.
		if(Parameter.curServer!=null){
			String devTempId = KotiSuperApllication.getInstance().getStrPreference("curSensor" + Parameter.curServer.uuid);
			mainContentFragment.setSensorDevice(DataManage.getDevice(devTempId));
		}
    }

	/**
	 * Unregisters the receiver registered in onResume and closes any progress dialog left from a
	 * host switch.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
		unregisterReceiver(mGateWayReceiver);
		dismissProgressDialog();
	}
	/**
	 * Unbinds, then stops ConnectService; setPackage makes the action intent explicit, as the
	 * platform requires for service intents.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(serviceConn);
		Intent stopIntent = new Intent("calnora.kotisuper.action.ConnectService");
		stopService(stopIntent.setPackage(getPackageName()));

		if (mFragmentManager != null)
			mFragmentManager.removeOnBackStackChangedListener(backStackChangedListener);

		Log.d(TAG, "onDestroy");
	}

	/**
	 * With both flags set, the polling thread ends after its current sleep and finishDataTransfer
	 * does not restart polling while paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
		isStopSensorCheckThread = true;
		isActivityPaused = true;
	}
	/**
	 * Forwards the result through mHandData, so modifyHostName or the failure dialog runs on the
	 * main looper.
	 */
	@Override
	public void hostNameChanged(String result) {
		super.hostNameChanged(result);
		Message msg = new Message();
		msg.what = MODIFY_HOST_NAME_RESULT;
		msg.obj = result;
		mHandData.sendMessage(msg);
	}

	/**
	 * 启动onPause之后关闭循环检查传感器状态的线程
	 */
	private void startSensorCheck() {
		isStopSensorCheckThread = false;
		// Creates a new Handler on each call, bound to the calling UI thread.
		sensorHandler = new Handler();
		Thread sensorThread = new Thread() {
			public void run() {
				// The loop ends when stopped or when a newer call has replaced sensorCheckThread.
				// For example, pause and resume within ten seconds start a second thread; the old
				// one wakes, sees it is no longer current, and quits.
				while (!isStopSensorCheckThread && sensorCheckThread == this) {
					// The first query is posted at once, then one every ten seconds.
					sensorHandler.post(sensorRunnable);
					try {
						Thread.sleep(10 * 1000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// continue checks the loop condition again, which now ends the loop.
					if (isStopSensorCheckThread) {
						Log.i(TAG, "stop sensor check thread ");
						continue;
					}
					Log.i(TAG, "continue sensor check thread");
				}
			};
		};
		sensorThread.setName("sensorThread");
		sensorCheckThread = sensorThread;
		sensorThread.start();
	}

	/**
	 * Called from FTP listener threads and from dialog buttons, so the restart of polling goes
	 * through runOnUiThread; polling stays off while paused.
	 */
	private void finishDataTransfer() {
		isDataTransferStarted = false;
		isPrepareUploadOrDownloadData = false;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isActivityPaused) {
					startSensorCheck();
				}
			}
		});
	}
	/**
	 * With the menu open every sensor is queried; with it closed only the sensor shown in the main
	 * fragment is queried.
	 */
	private Runnable sensorRunnable = new Runnable() {

		@Override
		public void run() {
			if (isOpenSlidingMenu) {
				Log.i(TAG, "open the slidingMenu, so check the states of all sensors");
				ArrayList<HiDevice> sensorList = DataManage.getSensorDev();
				checkSensorState(sensorList);
			} else {
				Log.i(TAG, "close the slidingMenu, so just check the sensor selected.");
				if (mainContentFragment != null) {
					HiDevice sensorDev = mainContentFragment.getSensorDevice();
					if (sensorDev != null) {
						// This query passes Utils.getRfid() as its second argument, while
						// checkSensorState passes each device's control_channel.
						Msg msg = MsgFactory.getCheckDeviceStateMsg(sensorDev.device_id, Utils.getRfid());
						Log.i(TAG, "传感器包 ： " + msg.toString());
						KotiSuperApllication.getInstance().sendMsg2(msg);
					}
				}
			}
			Log.i(TAG, "更新传感器列表");
		};
	};
	/**
	 * Sends one query per non-null sensor; a null list sends nothing.
	 */
	private void checkSensorState(ArrayList<HiDevice> sensorList) {
		if (sensorList != null) {
			int size = sensorList.size();
			for (int i = 0; i < size; i++) {
				HiDevice sensorDev = sensorList.get(i);
				if (sensorDev != null) {
					Msg msg = MsgFactory.getCheckDeviceStateMsg(sensorDev.device_id, sensorDev.control_channel);
					Log.i(TAG, "传感器查询UDP包:" + msg);
					KotiSuperApllication.getInstance().sendMsg2(msg);
				}
			}
		}
	}

	/**
	 * Only ids starting with "70" are written to the database; the updated device, if one is
	 * returned, goes to mHandData as UPDATE_SENSOR_DATA. Missing ids or values are ignored.
	 */
	@Override
	public void deviceStateUpdated(DeviceStateUpdatedEvent e) {
		super.deviceStateUpdated(e);
    	if (!isPrepareUploadOrDownloadData) {
			String devId = e.getDeviceId();
			String value = e.getValue();
			if (devId == null || value == null)
				return;
			// 更新数据库中传感器状态
			if (devId.startsWith("70")) {// 传感器类型
				HiDevice device = DataManage.updateSenSorDevice(devId, value);
				if (device != null) {
					Message msg = new Message();
					msg.what = UPDATE_SENSOR_DATA;
					msg.obj = device;
					mHandData.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Only logs back-stack changes; it is removed in onDestroy.
	 */
	FragmentManager.OnBackStackChangedListener backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {

		@Override
		public void onBackStackChanged() {
			Log.i(TAG, "退栈");
		}
	};

	/**
	 * 初始化滑动菜单配置
	 */
    private void initSlidingMenu() {
		// 先设置刚加载的Fragment为mainFragment
        setContentView(R.layout.main1);
		mFragmentManager = getSupportFragmentManager();
		mFragmentManager.addOnBackStackChangedListener(backStackChangedListener);

		Log.i(TAG, "isFinishing=="+isFinishing());
		// A new fragment instance is created on every onCreate and committed by addMainFragment.
		mainContentFragment = new MainContentFragment();

		// The stored sensor is set on the fragment before the fragment is added.
		if(Parameter.curServer!=null){
			String devId = KotiSuperApllication.getInstance().getStrPreference("curSensor" + Parameter.curServer.uuid);
			mainContentFragment.setSensorDevice(DataManage.getDevice(devId));
		}
		addMainFragment();

		menu = new SlidingMenu(this);
		menu.setTouchModeAbove(1);
        menu.setShadowWidth(15);
        menu.setShadowDrawable(R.drawable.shadow);
		// Keeps a third of the screen width of content visible while the menu is open, so a 1080
		// px screen keeps 360 px.
		menu.setBehindOffset(Parameter.windowsW/3);
        menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.mian_menu_frame);

		sensorListFragment = new SensorListFragment();
		addSensorFragment();

		menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
			}
		});

		menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				Log.i(TAG, "setOnOpenedListener>>onOpened");
				// The list refreshes as soon as the menu is open, but OPEN_SLIDING_MENU sets
				// isOpenSlidingMenu only two seconds later.
				sensorListFragment.setSensorList();
				mHandData.sendEmptyMessageDelayed(OPEN_SLIDING_MENU, 2000);
			}
		});

		menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {

				// Closing returns polling to selected-sensor mode at once.
				isOpenSlidingMenu = false;
			}
		});
    }


	private void addSensorFragment() {
		if(mFragmentManager.findFragmentByTag(SENSOR_FRAGMENT_TAG)==null){
			mFragmentManager.beginTransaction().replace(R.id.menu_frame, sensorListFragment).addToBackStack(SENSOR_FRAGMENT_TAG).commit();
		}
	}
	/**
	 * Replaces the contents of content_frame and records the transaction on the back stack under
	 * MAIN_FRAGMENT_TAG.
	 */
	private void addMainFragment() {
		if(mFragmentManager.findFragmentByTag(MAIN_FRAGMENT_TAG)==null){
			mFragmentManager.beginTransaction().replace(R.id.content_frame, mainContentFragment).addToBackStack(MAIN_FRAGMENT_TAG).commit();
		}
	}

    /**
     * Acts only when the current intent carries a "download" extra.
     */
    private void showDownloadState() {
        Intent downloadIntent = getIntent();
        String msg = downloadIntent.getStringExtra("download");
		Log.i(TAG, "首页数据更新框msg=="+msg);
        // Any dialog still showing is dismissed before a new one is built.
        if (msg != null) {
            if (mDownLoadDialog != null && mDownLoadDialog.isShowing()) {
                mDownLoadDialog.dismiss();
            }
			// 如果没有在设置中添加网关的主机IP地址则将界面跳转到设置界面，手动输入
            if (getString(R.string.no_server_ip).equals(msg)) {
                // For the no-server-ip text, the dialog's left button opens SystemSetting instead
                // of starting a download.
                mDownLoadDialog = new ShowDownLoadStateDialog(mContext, false,
                        true, false, false, false);
                mDownLoadDialog.setMessage(msg);
                mDownLoadDialog.show();
            }else if(getString(R.string.data_changed).equals(msg)||"控制器数据与本地数据不一致,是否下载?".equals(msg)||"The controller data mismatch the local data, download now?".equals(msg)){
            	//是否下载
				mDownLoadDialog = new ShowDownLoadStateDialog(mContext, false,
                      true, false, true, true);
				// The data-changed text is matched by its localized string or either fixed
				// literal, and always shown with the localized string.
				mDownLoadDialog.setMessage(getString(R.string.data_changed));
				if(!isFinishing()){
					mDownLoadDialog.show();
				}
			}else {
                // Any other text is shown as it is, and the left button then calls downData.
                mDownLoadDialog = new ShowDownLoadStateDialog(mContext, false,
                      true, false, true, true);
                mDownLoadDialog.setMessage(msg);
                mDownLoadDialog.show();
            }
        }
    }

	/**
	 * Copies two stored values into Parameter; the password field is read from the key
	 * "ysy_login_phone".
	 */
	private void getYsyLoginData() {
		Parameter.YSY_USERNAME= SaveLocalDataSharePre.getInstance(mContext).getSharePreValue("ysy_login_account");
		Parameter.YSY_PASSWORD=SaveLocalDataSharePre.getInstance(mContext).getSharePreValue("ysy_login_phone");

	}

	/**
	 * Scale factors are relative to a 1080x1920 layout, so a 720x1280 display gives scaleX =
	 * scaleY ≈ 0.667. windowsW and windowsH later size the menu offset and the gateway popup.
	 */
	private void initWindowScale() {
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
       Parameter.scaleX=(float) ((width/1080.0));
        Parameter.scaleY=(float)(height/1920.0);
        Parameter.windowsW = width;
        Parameter.windowsH = height;
		Log.e(TAG, "width:"+width+"height:"+height
				+";scaleX-Y:"+Parameter.scaleX+":"+Parameter.scaleY);
    }

    /**
	 * 初始网关名称广播接受者
	 */
	{
		// The receiver is built in the instance initializer so it exists before onResume registers
		// it. A broadcast with no "message_type" extra applies the pending host name, if any,
		// to the current host.
		mGateWayReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String msgtype = intent.getStringExtra("message_type");
				if (NullUtils.isEmpty(msgtype) && NullUtils.isNotEmpty(updateingGatewayName)
						&& Parameter.curServer != null) {
					modifyHostName();
				}
			}
		};
	}

	@SuppressWarnings("deprecation")
	@Override
    protected void onNewIntent(Intent intent) {
        Log.i("linkServer", "onNewIntent()  linkServer");
        // setIntent comes first so that showDownloadState reads the new intent's extra rather than
        // the old one.
        setIntent(intent);
        showDownloadState();
        super.onNewIntent(intent);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open sliding menu before the exit prompt.
		if (keyCode == KeyEvent.KEYCODE_BACK && menu.isMenuShowing()) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Back closes the menu first; only with the content showing does it go to the default
	 * handling.
	 */
	@Override
	public void onBackPressed() {
		if (menu.isMenuShowing()) {
			menu.showContent();
		} else {
			super.onBackPressed();
		}
	}

    /**
     * Hashes the new database file into md5Str, sets isDataTransferStarted so the password
     * dialog's dismiss check leaves the flags alone, and uploads on a worker thread. With no
     * gateway or a non-local connection it does nothing.
     */
    private void upData() {
		if(Parameter.curServer!=null&&KotiSuperApllication.connectionType==Parameter.LOCAL_CONNECTION){
			md5Str = MD5Util
					.getMd5ByFile(new File(FilePath.DB_PATH + FilePath.getNewDbName()));
			Log.i(TAG, "before updata ,the md5Str is "+md5Str);
			Log.i("aa", "11-upData:FilePath.DB_PATH+ FilePath.getNewDbName() = " +"/data/data/calnora.kotisuper/databases/" + FilePath.getNewDbName());
			isDataTransferStarted = true;
			startUpLoadThread();
		}
    }

    /**
     * Shows the loader, then uploads on a new thread; MyUploadProgressListener reports the steps
     * and the end.
     */
    private void startUpLoadThread() {
        this.showLoding(getString(R.string.uping_data), null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File("/data/data/calnora.kotisuper/databases/" + FilePath.getDbNameByGateWay(Parameter.curServer));
				// curAlmighty.koti_update picks the remote name: update.kotix when set, else
				// koti.kotix.
				String ftpFilePath="";
				//判断是热更新还是重启更新
				if(Parameter.curAlmighty.koti_update){
					ftpFilePath="update.kotix";
				}else{
					ftpFilePath="koti.kotix";
				}
                try {
					new FTP(Parameter.curServer.localIp).uploadSingleFile(file, ftpFilePath, new MyUploadProgressListener());
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }).start();
    }


    //用于保存经过修改的DB的MD5值，以便下次直接加载。
    public void saveDBMD5() {
        // Stores the MD5 of <uuid>.db in the databases folder under "<uuid>MD5" in the "localsets"
        // preferences, so uuid "G1" gives the key "G1MD5". A current server is required.
        String localMD5 = MD5Util.getMd5ByFile(new File("/data/data/calnora.kotisuper/databases/" + Parameter.curServer.uuid + ".db"));
        SharedPreferences mPreferences = mContext.getSharedPreferences("localsets", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(Parameter.curServer.uuid + "MD5", localMD5);
        editor.commit();
    }

	/**
	 * Shows the sensor, closes the menu and stores its id: under curSensor plus the uuid when a
	 * gateway is selected, otherwise under curSensor plus the sensor's own id, also kept in
	 * noHostSensordevice for onResume.
	 */
	@Override
	public void onItemSelected(HiDevice hiDevice) {
		updateSensorData(hiDevice);
		// 切换传感器之后关闭滑动视图
		if (menu.isMenuShowing()) {
			menu.showContent();
		}
		String temp ;
		if(Parameter.curServer!=null){
			temp = Parameter.curServer.uuid;
			KotiSuperApllication.getInstance().savePreference("curSensor"+temp, hiDevice.device_id);
		}else{
			temp = hiDevice.device_id;
			KotiSuperApllication.getInstance().savePreference("curSensor"+temp, hiDevice.device_id);
			noHostSensordevice = hiDevice;
		}
	}

	/**
	 * Clears the view and stores the "0000000" none marker for the current gateway.
	 */
	@Override
	public void onNoItemSelected() {
		updateSensorData(null);
		// 切换传感器之后关闭滑动视图
		if (menu.isMenuShowing()) {
			menu.showContent();
		}
		if(Parameter.curServer!=null){
			KotiSuperApllication.getInstance().savePreference("curSensor"+Parameter.curServer.uuid, "0000000");
		}else{
			// With no gateway, the fixed key curSensor0000000 is written; onResume reads this key
			// when no host sensor is remembered.
			KotiSuperApllication.getInstance().savePreference("curSensor0000000", "000000");
		}
	}

	/**
	 * 通知 Fragment 更新数据
	 *
	 * @param hiDevice
	 */
	private void updateSensorData(HiDevice hiDevice) {
		// setSensorDevice comes before initSensor; onNoItemSelected passes null here to clear the
		// view.
		mainContentFragment.setSensorDevice(hiDevice);
		mainContentFragment.initSensor(hiDevice);
	}

	/**
	 * Matches by device_id; updates for any other sensor leave the fragment unchanged.
	 */
	private void updateSelectedSensorDevData(HiDevice sensorDev) {
		if (mainContentFragment != null) {
			HiDevice selectedSensorDev = mainContentFragment.getSensorDevice();
			if (selectedSensorDev != null && selectedSensorDev.device_id != null
					&& selectedSensorDev.device_id.equals(sensorDev.device_id)) {
				mainContentFragment.initSensor(sensorDev);
			}
		}
	}

	private void updateSensorList() {
		Log.i(TAG, "update the list of sensor");
		if (sensorListFragment != null) {
			sensorListFragment.setSensorList();
		}
	}


    @Override
    protected void setTipView(Button tip_left_bt, Button tip_right_bt, TextView tip_tv) {
    }

    /**
     * The switch and sync buttons are wired only with no connection or a local one; any other
     * connection type hides the right-side layout.
     */
    @Override
    protected void setupTitleBar(calnora.kotisuper.ui.view.layout.TitleBar titleBar) {
    	if (KotiSuperApllication.connectionType == Parameter.NO_CONNECTION ||( KotiSuperApllication.connectionType == Parameter.LOCAL_CONNECTION )) {
			titleBar.setLeftImage(0);
			titleBar.setLeftBg(R.drawable.change_host_sel);
			titleBar.setRigthBg(R.drawable.data_sycn_sel);
			titleBar.setRightVisible(true);
			titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
				@Override
				public void onMiddleClick() {
				}   

				@Override
				public void onRightClick() {
					// Both flags pause sensor polling and state writes while the sync dialog is
					// up. Cancel, or a choice that starts no transfer, restores them; otherwise
					// the FTP listeners clear them on any non-progress step.
					isPrepareUploadOrDownloadData = true;
					isStopSensorCheckThread = true;
					isDataTransferStarted = false;
					AsycDataDialog asycDialog = new AsycDataDialog(kotisuperMain.this) {

						boolean isInputPassword = KotiSuperApllication.getInstance().isInputHostPassword(false);

						@Override
						protected void perUpBtn() {
							dismiss();
							// If permission is missing, a request is made and the flags are
							// restored, so the user must tap upload again after granting.
							if (getPermision()) {
								Log.i(TAG, "Do input host password? " + isInputPassword);
								// A stored host password of length 32 together with
								// isInputPassword opens the password dialog, which receives
								// mProgressHandler, whose UP_FLAG and DOWN_FLAG cases start
								// transfers. Every other case uploads directly when a local
								// gateway is selected.
								if (Parameter.SP_HOST_PASS.length() == 32) {
									if (isInputPassword) {
										startDialog("UP");
									} else {
										if (Parameter.curServer != null && KotiSuperApllication.connectionType == Parameter.LOCAL_CONNECTION) {
											upData();
										} else {
											finishDataTransfer();
										}
									}
								} else {
									if (Parameter.curServer != null && KotiSuperApllication.connectionType == Parameter.LOCAL_CONNECTION) {
										upData();
									} else {
										finishDataTransfer();
									}
								}
							} else {
								finishDataTransfer();
							}
						}

						@Override
						protected void perDownBtn() {
							// Unlike upload, a missing permission leaves the dialog open and the
							// flags set until Cancel is pressed.
							if (getPermision()) {
								dismiss();
								Log.i(TAG, "Do input host password? " + isInputPassword);
								if (Parameter.SP_HOST_PASS.length() == 32) {
									if (isInputPassword) {
										startDialog("DOWN");
									} else {
										if (Parameter.curServer != null && KotiSuperApllication.connectionType == Parameter.LOCAL_CONNECTION) {
											isSwitchHoast = false;
											downData();
										} else {
											finishDataTransfer();
										}
									}
								} else {
									if (Parameter.curServer != null && KotiSuperApllication.connectionType == Parameter.LOCAL_CONNECTION) {
										isSwitchHoast = false;
										downData();
									} else {
										finishDataTransfer();
									}
								}
							}
						}

						@Override
						protected void perCancelBtn() {
							finishDataTransfer();
							dismiss();
						}
					};
					asycDialog.show();
				}

				@Override
				public void onLeftClick() {
					// The popup built on an earlier click keeps showing whatever list this field
					// holds, since the adapter reads it when drawing.
					gateWayList = Parameter.map2list();
					for (GateWay gg : gateWayList) {
						Log.i(TAG, "55gateWay==" + gg.toString());
					}
					// Nothing opens when no gateways are known.
					if (gateWayList.size() != 0) {
						if (pop == null) {
							View view = getLayoutInflater().inflate(R.layout.list_dialog, null);
							ListView lv = (ListView) view.findViewById(R.id.list_lv);
							GateWayListAdapter gateWayListAdapter = new GateWayListAdapter();
							lv.setAdapter(gateWayListAdapter);
							lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									if (menu.isMenuShowing()) {
										menu.showContent();
									}
									Log.i(TAG, "gateWayList==" + gateWayList.toString());
									// Picking the current gateway only closes the popup, and
									// reconnects if there is no connection.
									if (gateWayList.get(position).equals(Parameter.curServer)) {
										if (pop.isShowing()) {
											pop.dismiss();
										}
										if (KotiSuperApllication.connectionType == Parameter.NO_CONNECTION) {
											KotiSuperApllication.getInstance().connectHost();
										}
									} else {
										// Switching gateways clears the shown sensor, resets the
										// stored host password state, makes the choice current,
										// saves it and reconnects.
										Log.i(TAG, "selected other host");
										if (mainContentFragment != null) {
											mainContentFragment.setSensorDevice(null);
											mainContentFragment.initSensor(null);
										}
										showProgressDialog(R.string.switching_host);
										isSwitchHoast = true;
										// Password values and FIRST_CLICK are reset before
										// curServer changes to the new gateway.
										Parameter.SP_HOST_PASS = "";
										Parameter.SAVE_HOST_PASS = "";
										Parameter.FIRST_CLICK = true;
										Parameter.curServer = gateWayList.get(position);
										KotiSuperApllication.getInstance().getBaiduTag(mContext);
										Parameter.curAlmighty = AlmightyType.getAlmighty();
										if (Parameter.curAlmighty.user_remote) {
											KotiSuperApllication.getInstance().getRemoteUserAndPass();
										}
										KotiSuperApllication.getInstance().saveCurServerIpToSP();
										mTitleBar.setTitle(Parameter.curServer.name);
										if (pop.isShowing()) {
											pop.dismiss();
										}
										// 切换主机之后连接新服务器
										KotiSuperApllication.getInstance().connectHost();
										// One second later, GET_CURRENT_SENSOR_AFTER_SWITCH_HOST
										// looks up the new uuid's sensor; the progress dialog
										// closes on the next connection-state event.
										mProgressHandler.sendEmptyMessageDelayed(GET_CURRENT_SENSOR_AFTER_SWITCH_HOST, 1000L);
									}
								}
							});
							gateWayListAdapter.notifyDataSetChanged();
							// Height is windowsH/5*2 in integer math: 1920 gives 768 and 1280
							// gives 512.
							pop = makePopupWindow(kotisuperMain.this, android.R.style.Animation_Dialog, view, -1, Parameter.windowsH/5*2);
						}
						pop.showAsDropDown(mTitleBar);
					}
				}

				@Override
				public void onMoreBtClick() {
				}
			}, true, false, true);
		} else {
			titleBar.right_lay.setVisibility(View.GONE);
		}
    }

	/**
	 * The runtime check runs only on API 23 and later; when the permission is missing it is
	 * requested with code 1 and false is returned at once, without waiting for the answer.
	 */
	private boolean getPermision() {
		Log.i(TAG, "the version of current phone is " + Build.VERSION.SDK_INT);
		if (Build.VERSION.SDK_INT >= 23) {
			int permissionCheck = ContextCompat.checkSelfPermission(kotisuperMain.this,
					Manifest.permission.ACCESS_COARSE_LOCATION);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(
						kotisuperMain.this,
						new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
						1);
				Log.d(TAG, "弹出提示");
				return false;
			} else {
				Log.i(TAG, "start upload or download");
			}
		} else {
			Log.i(TAG, "start upload or download");
		}
		return true;
	}
    /**
     * The answer for code 1 is only logged; the sync action is not resumed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "success");
                } else {
                    Log.i(TAG, "fail");
                }

                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

	/**
	 * Any connection-state change closes the host-switch progress dialog through mProgressHandler.
	 */
	@Override
	public void connectionStateChanged(ConnectionStateEvent e) {
		super.connectionStateChanged(e);
		int state = e.getConnectionMode();
		Log.i(TAG, "connectiontype state change : "+state);
		mProgressHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
	}
	/**
	 * Posts to the UI thread so it can be called from any thread; back cancels the dialog, but
	 * touching outside does not.
	 */
	private void showProgressDialog(final int id) {
		Log.i(TAG, "show progress dialog");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progress = CustomProgressDialog.show(mContext,
						mContext.getString(id));
				progress.setCanceledOnTouchOutside(false);
				progress.setCancelable(true);
			}
		});
	}
	/**
	 * progress is cleared after dismiss, so a second call finds null and does nothing.
	 */
	private void dismissProgressDialog() {
		Log.i(TAG, "dismiss progress dialog");
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}
			}
		});
	}
    /**
     * Reloads data, drops the UDP link, marks the state as no connection and announces it with
     * notify_message, then asks UDPControllSocket to connect again; exceptions from that last call
     * are discarded.
     */
    public void linkServer() {
        Log.i(TAG, "kotiSuperMain中的linkServer()方法执行");
		try {
			DataManage.load();
		} catch (Exception e) {
			e.printStackTrace();
		}
        Log.d("UDPControllSocket", "UDPControllSocket -disconnection in kotisupermain");
        UDPControllSocket.getInstance().disConnection();
        KotiSuperApllication.connectionType = Parameter.NO_CONNECTION;
        Intent taggingIntent = new Intent("notify_message");
        mContext.sendBroadcast(taggingIntent);
        try {
			Log.d("kotisuperMain", "run udp linkserver at KotisuperMain ");
			Log.d("UDPControllSocket", "run udp linkserver at KotisuperMain ");
			UDPControllSocket.getInstance().linkServer();
        } catch (Exception e) {

        } 
    }

	/**
	 * True from a host switch until a user-started download; while true, a failed download reloads
	 * local data instead of showing a dialog.
	 */
	private boolean isSwitchHoast =false;
    /**
     * Downloads koti.kotix from the gateway's localIp into threeDownHost/<uuid>.db on a worker
     * thread; MyDownLoadProgressListener reports progress and the end. A current server is
     * required.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    void downData() {
       	Log.i(TAG,"downData()方法执行");
       isDataTransferStarted = true;
       showLoding(getString(R.string.downing_data), null);
	   new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					new FTP(Parameter.curServer.localIp).downloadSingleFile("koti.kotix",
	                        "/data/data/calnora.kotisuper/threeDownHost/",Parameter.curServer.uuid+".db", new MyDownLoadProgressListener());
				} catch (Exception e) {
					Log.i(TAG, "new method downfailed!");
					e.printStackTrace();
				}
			}
		}).start();  
    }
          
    /**
     * Download through DownloadManageImpl on a new thread; its callbacks post DOWN_PROGRESS and
     * DOWN_FAILD to mProgressHandler.
     */
    void downloadData(){
    	Log.i(TAG,"downData()方法执行");
		showLoding(getString(R.string.switching), null);
		mDownloadManage = new DownloadManageImpl(this,Parameter.curServer);
		Thread thread = new Thread() {
            public void run() {
            	mDownloadManage.downLoad();
            }
        };
        thread.start();
    }
    

	/**
	 * 修改主机名称
	 */
	private void modifyHostName() {
		// Renames every map entry whose uuid matches the current gateway, and the current server
		// itself; only if a match exists is the server saved under the last matching key and the
		// title updated.
		String key = null;

		for (Map.Entry<String, GateWay> entry : Parameter.gatewayMap
				.entrySet()) {
			if (entry.getValue().uuid.equals(Parameter.curServer.uuid)) {
				key = entry.getKey();
				entry.getValue().name = updateingGatewayName;
				Parameter.curServer.name = updateingGatewayName;
			}
		}
		if (key != null) {
			KotiSuperApllication.getInstance().savePreference(key,
					Parameter.curServer.toString());
			KotiSuperApllication.getInstance().saveCurServerIpToSP();
			if (Parameter.curServer == null) {
				mTitleBar.setTitle(R.string.app_name);
			} else {
				mTitleBar.setTitle(Parameter.curServer.name);
			}
		}
	}
	/**
	 * The MD5 is taken from the downloaded copy in threeDownHost before initData installs it and
	 * reloads, and getCurrentSensor needs the reloaded data. saveCurFileInfo runs on its own
	 * thread and may finish later.
	 */
	private void downloadSuccess(GateWay gateWay) {
		saveCurFileInfo(gateWay);// 记录当前的版本号和时间
		saveDBMD5(gateWay); //下载成功之后记录MD5值
		initData(gateWay);// 初始化数据
		getCurrentSensor();
	}
	/**
	 * Only acts with a gateway selected and a stored id other than "0000000".
	 */
	private void getCurrentSensor() {
		String devId;
		if (Parameter.curServer != null) {
			devId = KotiSuperApllication.getInstance().getStrPreference("curSensor" + Parameter.curServer.uuid);
			Log.i(TAG, "------devId:" + devId);
			if (!"0000000".equals(devId)) {
				HiDevice device = DataManage.getDevice(devId);
				Message msg = new Message();
				msg.what = UPDATE_FRAGEMENT;
				msg.obj = device;
				// An id missing from the reloaded data is reset to "0000000", and a null device is
				// still posted so the fragment clears.
				if (device == null) {
					if (Parameter.curServer != null) {
						KotiSuperApllication.getInstance().savePreference("curSensor" + Parameter.curServer.uuid, "0000000");
					}
				}
				mProgressHandler.sendMessage(msg);
			}
		}
	}
    /**
     * Passes DownloadManage callbacks on to mProgressHandler; both failure callbacks post
     * DOWN_FAILD.
     */
    class DownloadManageImpl extends DownloadManage {

		public DownloadManageImpl(Context context, GateWay gateWay) {
			super(context, gateWay);
		}
		
		@Override
		protected void updateProgress(int progress) {
			 Message msg = new Message();
             msg.what = DOWN_PROGRESS;
             msg.arg1 = progress;
             mProgressHandler.sendMessage(msg);
    		// At 100, DOWN_PROGRESS with 100 is followed by DOWN_SUCESS.
    		if (progress == 100) {
    				hideLoding();
    				mProgressHandler.sendEmptyMessage(DOWN_SUCESS);
    		}	
		}
		@Override
		protected void gotoHome() {
			hideLoding();
		}

		@Override
		protected void gotoHomeAndUpnp() {  
			 mProgressHandler.sendEmptyMessage(DOWN_FAILD);
		}

		@Override
		protected void downloadFailed(String msg) {
			mProgressHandler.sendEmptyMessage(DOWN_FAILD);
		}
	}
    
    /**
     * Writes gateWay.ftpFileInfo under Parameter.getDbFileSpKey(gateWay) on a separate thread.
     */
    private void saveCurFileInfo(final GateWay gateWay) {
		new Thread() {
			public void run() {
				SharedPreferences sp = mContext.getSharedPreferences(
						"localsets", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(Parameter.getDbFileSpKey(gateWay), gateWay.ftpFileInfo)
						.commit();
			}
		}.start();
	}

  
    //用于保存经过修改的DB的MD5值，以便下次直接加载。
    public void saveDBMD5(GateWay gateWay) {
        // Same key pattern as saveDBMD5(), but it hashes the downloaded copy in threeDownHost.
        String localMD5 = MD5Util.getMd5ByFile(new File("/data/data/calnora.kotisuper/threeDownHost/" + gateWay.uuid + ".db"));
        SharedPreferences mPreferences = mContext.getSharedPreferences("localsets", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(gateWay.uuid + "MD5", localMD5);
        editor.commit();
        Log.i(TAG, "22222"+localMD5);
    }

	/**
	 * 数据库初始化.
	 */
	public void initData(GateWay gateWay) {
		// Deletes the old database, copies the downloaded file into its place, then calls
		// createNewFile (which returns false when the file exists) and renameTo before
		// DataManage.load parses it; exceptions are only printed.
		try {
			File dbPath = new File(FilePath.DB_PATH + gateWay.uuid + ".db");
			if (dbPath.exists()) {
				dbPath.delete();
			}
			File oldFile = new File("/data/data/calnora.kotisuper/threeDownHost/"+gateWay.uuid+ ".db");
			File newFile = new File(FilePath.DB_PATH + gateWay.uuid + ".db");
			FileUtil.copyFile("/data/data/calnora.kotisuper/threeDownHost/"+gateWay.uuid+ ".db",FilePath.DB_PATH + gateWay.uuid + ".db");//新添加的拷贝方法
			oldFile.createNewFile();
			Log.i(TAG, "oldFile=="+oldFile.length()+":newFile=="+newFile.length());
			oldFile.renameTo(newFile);
			// 解析数据库
			DataManage.load();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows the host password dialog at the bottom of the screen, full width and 0.6 of screen
	 * height, so 1920 px gives 1152.
	 */
	private void startDialog(String btMsg) {
		WindowManager m = this.getWindowManager();
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
		HostPwdDialog1 dialog = new HostPwdDialog1(this, btMsg,mProgressHandler);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
	    p.height = (int) (d.getHeight() * 0.6); // 高度设置为屏幕的0.6
	    p.width = (int) d.getWidth(); // 宽度设置为屏幕
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setAttributes(p);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Posting queues the check behind any message already waiting in mProgressHandler,
				// such as UP_FLAG or DOWN_FLAG, whose handling sets isDataTransferStarted first.
				mProgressHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!isDataTransferStarted) {
							finishDataTransfer();
						}
					}
				});
			}
		});
		dialog.show();
	}

	// 在子线程中读取是否记住密码，并等待读取完成
	private boolean getIsRememberPassword() {
		// A new thread reads remember_password from share_name while this thread loops until temp
		// turns true, then returns result; it is false when the key is absent.
		temp = false;
		new Thread() {
			public void run() {
				super.run();
				result = getSharedPreferences("share_name", Context.MODE_PRIVATE)
						.getBoolean("remember_password", false);
				temp = true;
			}
		}.start();
		while (!temp) {
		}
		return result;
	}

	/**
	 * Steps are matched by exact string. Any step other than the in-progress one clears the
	 * transfer state and restarts polling.
	 */
	class MyUploadProgressListener implements FTP.UploadProgressListener{

		@Override
		public void onUploadProgress(String currentStep, long uploadSize, File file) {
			Log.d(TAG,"-----"+ currentStep);
			if (!currentStep.equals("ftp文件正在上传")) {
				finishDataTransfer();
			}
			// On success the defence-data flag is saved, 100 is reported for the loader and toast,
			// the MD5 is stored, and the upload message with md5Str is sent. This thread then
			// waits six seconds, drops to no connection and fires connection state 23.
			if (currentStep.equals("ftp文件上传成功")) {
				Log.d(TAG, "-----shanchuan--successful");
				Parameter.isHideDefenceDataChangeedText = true;
				SaveLocalDataSharePre.getInstance(mContext).saveSharePreValue("defence_data_changed", Parameter.isHideDefenceDataChangeedText);
				Message message=new Message();
				message.what=UP_PROGRESS;
				message.arg1=100;
				mProgressHandler.sendMessage(message);
				saveDBMD5();
				Msg msg = MsgFactory.getUploadDBMsg("koti.kotix", md5Str);
				KotiSuperApllication.getInstance().sendMsg(msg);
				Log.i(TAG, "上传UDP包:"+msg);
				try {
					Thread.sleep(6*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				KotiSuperApllication.connectionType = Parameter.NO_CONNECTION;
				Intent taggingIntent = new Intent("notify_message");
				mContext.sendBroadcast(taggingIntent);
				UDPControllSocket.getInstance().fireConnectionState(23);
			} else if (currentStep.equals("ftp文件正在上传")) {

				// The percentage is only logged: 512 of 2048 bytes gives 0.25, so 25.
				long fize=file.length();
				float num = (float) uploadSize / fize;
				int result = (int) (num * 100);
				Log.d(TAG, "-----shangchuan---" + result+"%-----len="+file.length()+"uploadSize="+uploadSize);
			} else if (currentStep.equals("ftp文件上传失败") || currentStep.equals("ftp连接失败")) {
				Log.d(TAG, "-----shangchuan failed!---");
				// An empty UP_PROGRESS carries arg1 0, so the loader hides without the success
				// toast.
				mProgressHandler.sendEmptyMessage(UP_PROGRESS);
			}
		}
	}

	/**
	 * In-progress steps forward downProcess as a percentage in arg1, success runs downloadSuccess
	 * on this listener thread, and the three failure steps post DOWN_FAILD.
	 */
	class MyDownLoadProgressListener implements FTP.DownLoadProgressListener{

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
			public void onDownLoadProgress(String currentStep, long downProcess, File file) {
				Log.d(TAG, currentStep);
				if (!currentStep.equals("ftp文件正在下载")) {
					finishDataTransfer();
				}
				if (currentStep.equals("ftp文件下载成功")) {
					Log.d(TAG, "-----xiazai--successful");
					hideLoding();
					mProgressHandler.sendEmptyMessage(DOWN_SUCESS);
					downloadSuccess(Parameter.curServer);

				} else if (currentStep.equals("ftp文件正在下载")) {
					Log.d(TAG, "-----xiazai---" + downProcess+"%");

					Message msg = new Message();
					msg.what = DOWN_PROGRESS;
					msg.arg1 = (int)downProcess;
					mProgressHandler.sendMessage(msg);
				} else if (currentStep.equals("ftp连接失败") || currentStep.equals("ftp上文件不存在") || currentStep.equals("ftp文件下载失败")  ) {
					mProgressHandler.sendEmptyMessage(DOWN_FAILD);
				}
			}
	}
     /**
     * 显示数据下载状态的Dialog
     */
    public class ShowDownLoadStateDialog extends CustomDialog {
        /**
         * Set through setMessage; performLeftBtn compares it with the no-server-ip text to choose
         * between SystemSetting and downData.
         */
        String msg;
        public ShowDownLoadStateDialog(Context context, boolean isTitlell,
                                       boolean isMessageTv, boolean isContentEt, boolean isVerLineMsg,
                                       boolean isRightBt) {
            super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg,
                    isRightBt);
            mMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        @Override
        protected void performLeftBtn() {
            this.cancel();
            if ( getString(R.string.no_server_ip).equals(msg)) {
                Intent intent = new Intent(mContext, SystemSetting.class);
                startActivity(intent);
            } else {
                downData();
            }

        }

        /**
         * 设置提示信息
         *
         * @param str
         */
        public void setMessage(String str) {
            this.msg = str;
            mMessage.setText(str);

        }

        @Override
        protected void performRightBtn() {
            this.dismiss();
        }
    }
	/**
	 * Reads gateWayList when drawing, so rows reflect the list from the latest left-title click.
	 */
	private class GateWayListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return gateWayList.size();
		}

		@Override
		public Object getItem(int position) {
			return gateWayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final GateWay p = gateWayList.get(position);

			// A new row is inflated on every call and convertView is not used; the holder only
			// groups the view lookups.
			ViewHolder holder = new ViewHolder();
			final View view = LayoutInflater.from(mContext).inflate(
					R.layout.addcontrolitem, null);
			holder.mBt_addControl = (Button) view
					.findViewById(R.id.add_control_bt);
			holder.mBt_addControl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CustomDialog renameDialog = new CustomDialog(mContext,
							true, false, true, true, true) {

						@Override
						protected void performRightBtn() {
							this.dismiss();
						}

						@Override
						protected void performLeftBtn() {
							// An empty name shows a hint and keeps the dialog open, and an
							// unchanged name just closes it. A new name is sent to the gateway and
							// kept in updateingGatewayName until a result or broadcast applies it.
							updateingGatewayName = mEditText.getText().toString();
							if (NullUtils.isEmpty(updateingGatewayName)) {
								mEditText.setHint(R.string.not_null);
							} else if (updateingGatewayName
									.equals(p.name)) {
								dismiss();
							} else if (NullUtils
									.isNotEmpty(updateingGatewayName)) {
								// 修改名称

                                Msg msg = MsgFactory
                                        .getUpdateGatewayNameMsg(updateingGatewayName);
                                KotiSuperApllication.getInstance().sendMsg(msg);

								dismiss();
								if (pop.isShowing()) {
									pop.dismiss();
								}
							}
						}
					};
					renameDialog.mTitle.setText(R.string.rename_host);
					renameDialog.mEditText.setText(p.name);
					renameDialog.show();
				}
			});
			holder.mIv_icon = (ImageView) view.findViewById(R.id.gatewayicon);
			holder.mTv_uuid = (TextView) view.findViewById(R.id.gatewayuuid);
			holder.mTv_name = (TextView) view.findViewById(R.id.gatewayname);
			holder.mIv_icon.setVisibility(View.VISIBLE);
			if (p != null) {
				holder.mTv_uuid.setText(p.uuid);
				holder.mTv_name.setText(p.name);

				// Only the current gateway on a local connection gets the rename button and the
				// highlight colors.
				if (Parameter.curServer != null
						&& p.uuid.equals(Parameter.curServer.uuid)&&KotiSuperApllication.connectionType == Parameter.LOCAL_CONNECTION) {
					holder.mBt_addControl.setVisibility(View.VISIBLE);
					holder.mBt_addControl.setText("");
					holder.mBt_addControl
							.setBackgroundResource(R.drawable.rename_host_sel);
					holder.mTv_name.setTextColor(getResources().getColor(
							R.color.room_manage_bt_press));
					holder.mTv_uuid.setTextColor(getResources().getColor(
							R.color.room_manage_bt_press));
					holder.mIv_icon
							.setBackgroundResource(R.drawable.gateway_icon_select);
				} else {
					holder.mBt_addControl.setVisibility(View.GONE);
					holder.mTv_name.setTextColor(getResources().getColor(
							R.color.white));
					holder.mTv_uuid.setTextColor(getResources().getColor(
							R.color.gray));
					holder.mIv_icon
							.setBackgroundResource(R.drawable.gateway_icon_default);
				}
			}
			return view;
		}
	}
	private static class ViewHolder {
		TextView mTv_uuid;
		TextView mTv_name;
		ImageView mIv_icon;
		Button mBt_addControl;
	}

	/**
	 * Upload counterpart of DownloadManageImpl; only updateProgress at 100 and uploadFailed do
	 * anything.
	 */
	class UploadManageImpl extends UploadManage {
		
		public UploadManageImpl(Context context, GateWay gateWay) {
			super(context, gateWay);
		}
		
		@Override
		protected void gotoHome() {

		}

		@Override
		protected void uploadFailed(String msg) {
			hideLoding();
		}


		@Override
		protected void updateProgress(int progress) {
			Log.i(TAG, "update_progress="+progress);
			// At 100 it waits two seconds, reports success, stores the MD5 and sends the upload
			// message with md5Str, then waits six more seconds and marks the connection as none;
			// both waits block the calling thread.
			if (progress == 100) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    			Message message=new Message();
				message.what=UP_PROGRESS;
				message.arg1=progress;
				mProgressHandler.sendMessage(message);
				saveDBMD5();
    			Msg msg = MsgFactory.getUploadDBMsg("koti.kotix", md5Str);
				KotiSuperApllication.getInstance().sendMsg(msg); 
				Log.i(TAG, "上传UDP包:"+msg);
				try {  
					Thread.sleep(6*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    			KotiSuperApllication.connectionType = Parameter.NO_CONNECTION;
				Intent taggingIntent = new Intent("notify_message");
				mContext.sendBroadcast(taggingIntent);
			}
		}
	}
}
