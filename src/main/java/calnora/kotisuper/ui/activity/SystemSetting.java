/*
 * Runs a settings screen whose three swipeable pages (gateway network list, remote control, about)
 * sit in a fling view linked to a tab strip and a scroll bar. Child layouts, worker threads,
 * broadcast receivers and the overridden TemplateActivity callbacks all report back by posting the
 * message codes below to one Handler, which does every UI change. The title bar's right button
 * logs the remote account in or out; logout runs on a worker thread and is guarded by a 10-second
 * timeout message. Leaving with back switches to an edited gateway and reconnects on a background
 * thread. Remote login state lives in Parameter statics and is written to shared preferences off
 * the main thread.
 */
package calnora.kotisuper.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import calnora.kotisuper.Almighty.AlmightyType;
import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.GateWay;
import calnora.kotisuper.macro.IntentExtraName;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.macro.ShowTip;
import calnora.kotisuper.net.ConnectionStateEvent;
import calnora.kotisuper.net.GatewayBindEvent;
import calnora.kotisuper.net.UDPControllSocket;
import calnora.kotisuper.service.JgRemote;
import calnora.kotisuper.ui.dialog.CustomDialog;
import calnora.kotisuper.ui.view.CustomProgressDialog;
import calnora.kotisuper.ui.view.custom.CustomFlingView;
import calnora.kotisuper.ui.view.custom.CustomScrollBarWidget;
import calnora.kotisuper.ui.view.custom.CustomTabWidget;
import calnora.kotisuper.ui.view.layout.AboutLayout;
import calnora.kotisuper.ui.view.layout.NetWorkLayout;
import calnora.kotisuper.ui.view.layout.RemoteControlLayout;
import calnora.kotisuper.ui.view.layout.TitleBar;
import calnora.kotisuper.watcher.ConcreteWatched;
import calnora.kotisuper.watcher.Content;
import calnora.kotisuper.watcher.Watched;

public class SystemSetting extends TemplateActivity implements View.OnTouchListener {

	private static final int UPDATE_REMOTE_CONTROL_UI = 1;
	/**
	 * Tags carried in msg.obj of UPDATE_REMOTE_TAG; they choose whether the remote control layout
	 * refreshes its remote state or its whole view.
	 */
	public static final String REMOTE_TAG ="remote_tag";
	public static final String ENABLE_REMOTE_BUTTON ="enable_remote_button";
	/**
	 * Codes read from msg.what in the handler below; they share one int space, so values from 0 to
	 * 14 must stay distinct.
	 */
	public static final int SEARCH_SUCESS = 1;
	public static final int SEARCH_FAILD = 2;
	public static final int START_SEARCH = 0;
	public static final int DOWN_FAILD = 3;
	public static final int DOWN_PROGRESS = 4;
	public static final int DOWN_SUCESS = 5;
	public static final int DEFENCE_SET = 6;
	public static final int ENTER_SEARCH_UI = 7;
	public static final int CLEAR_GATE_WAY_LIST = 8;
	public static final int REMOTE_LOGIN_BUTTON_UI = 9;	
	public static final int REMOTE_LOGIN_OUT = 10;
	public static final int UPDATE_BIND_STATUS = 11;
	public static final int UPDATE_REMOTE_TAG = 12;
	public static final int CONNECT_PLATFORM_FAIL = 13;
	public static final int LOGOUT_TIMEOUT = 14;
	
	/**
	 * Request code for RemoteConnectionErrActivity, matched by case 2 in onActivityResult.
	 */
	private static final int REMOE_EXCEPTION_EXIT = 2;

	private String TAG = "SystemSetting";
	private RemoteControlLayout remoteControlLayout;
	private NetWorkLayout networkLayout;
	private DefenceSettingLayout defenceSettingLayout;
	private CustomFlingView mFlingWidget;
	private CustomTabWidget mTabWidget;
	private CustomTabWidget mTab2Widget;
	private CustomScrollBarWidget mScrollBarWidget;
	private FrameLayout aboutlayout;
	private LinearLayout mScrollBarlayout;
	
	private TitleBar mRemoteLoginBtn;

	/**
	 * Value expected in the "message_type" extra of a "gateway_update" broadcast before the remote
	 * state is refreshed.
	 */
	public static final String UPDATE_GATEWAY_STATE = "gateway_state";

	/**
	 * True while the defence-setting page replaces the three normal pages; a left title click then
	 * rebuilds them with init instead of leaving the screen.
	 */
	private boolean isDefSet = false;
	/**
	 * Handed to NetWorkLayout on the next addSubView and then reset to false, so a clear request
	 * affects a single rebuild only.
	 */
	private boolean isClearGateWayList = false;

	/**
	 * Passed to the scroll bar as its page count; addSubView resets it to 3 to match the three
	 * pages it adds.
	 */
	int mPageCount = 3;
	private SharedPreferences mSharePre;
	
	private CustomProgressDialog progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view must be set before adapterWindowSize looks up system_setting_base, and
		// init must come after so the views it looks up are already in the hierarchy.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_setting);
		adapterWindowSize();
		init();
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The three receivers registered here are unregistered in onDestroy.
		registerReceiver(mGateWayReceiver, new IntentFilter("gateway_update"));
		registerReceiver(mGateWayONOFFReceiver, new IntentFilter("remote_onoff_update"));
		IntentFilter filter = new IntentFilter();
		filter.addAction("remote_bind_update");
		filter.addAction("remote_account_illegal");
		
		registerReceiver(mGateWayBindReceiver, filter);
	}

	/**
	 * Read from Parameter.windowsW when the activity object is built, not when the scroll bar is
	 * made.
	 */
	private int mScrollBarWidth = Parameter.windowsW;
	
	/**
	 * Inflates the system_setting_sub layout and makes it fill the base layout.
	 */
	private void adapterWindowSize(){
		LinearLayout baseLayout = (LinearLayout) findViewById(R.id.system_setting_base);
		LinearLayout subView = (LinearLayout) LinearLayout.inflate(mContext, R.layout.system_setting_sub, null);
		baseLayout.addView(subView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Rebuilds the pages from scratch; used at creation, for ENTER_SEARCH_UI and
	 * CLEAR_GATE_WAY_LIST, and when leaving defence mode. It restores the first tab strip and
	 * links tabs to the fling view and the fling view to the scroll bar.
	 */
	private void init(){
		isDefSet = false;
		mFlingWidget = (CustomFlingView) findViewById(R.id.fling_widget);
		mTabWidget = (CustomTabWidget) findViewById(R.id.tabs);
		mTab2Widget = (CustomTabWidget) findViewById(R.id.tabs2);
		mScrollBarlayout = (LinearLayout) findViewById(R.id.scroll_bar);

		mTab2Widget.setVisibility(View.GONE);
		mTabWidget.setVisibility(View.VISIBLE);
		
		initSharePre();
		
		// addSubView must run first, because addScrollBar reads the mPageCount it sets and the
		// fling view is then linked to the new scroll bar.
		addSubView();
		addScrollBar();
		
		
		mTabWidget.setChildOnClickListener();
		mTabWidget.setChagePage(mFlingWidget);

		mFlingWidget.setChangePage(mScrollBarWidget);
		
		mFlingWidget.setToScreen(0);
		
	}

	/**
	 * removeAllViews drops the bar from an earlier init, so repeated rebuilds leave only one bar.
	 */
	private void addScrollBar(){	
		mScrollBarWidget = new CustomScrollBarWidget(mContext, mPageCount,mScrollBarWidth);
		mScrollBarlayout.removeAllViews();
		mScrollBarWidget.setHandler(handler);
		mScrollBarlayout.addView(mScrollBarWidget,new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}	
	
	/**
	 * The order of addView fixes the page indices: 0 network, 1 remote control, 2 about;
	 * setToScreen(1) and showWhichPage(true, 1) elsewhere rely on index 1 being remote control.
	 */
	private void addSubView() {
		mPageCount = 3;
		aboutlayout = new AboutLayout(this);
		networkLayout = new NetWorkLayout(this);
		networkLayout.setHandler(handler);

		networkLayout.setClearValue(isClearGateWayList);
		
		
		remoteControlLayout = new RemoteControlLayout(this);
		remoteControlLayout.setHandler(handler);

		mFlingWidget.removeAllViews();
		mFlingWidget.addView(networkLayout);
		mFlingWidget.addView(remoteControlLayout);
		mFlingWidget.addView(aboutlayout);

		mFlingWidget.setNormal(true);
		isClearGateWayList = false;
	}

	/**
	 * Created with the activity, so handleMessage runs on the main thread even when worker threads
	 * or listeners post to it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			// Starting a search shows a loading dialog; SEARCH_SUCESS hides it only if it is still
			// showing.
			case START_SEARCH:
				networkLayout.startSearch();
				showLoding(getResources().getString(R.string.searching),
						null);
				break;
			case SEARCH_SUCESS:
				networkLayout.stopSearch();
				if (isLodingShow())
					hideLoding();
				break;
			// Hides loading and shows a dialog whose buttons both just dismiss it.
			case DOWN_FAILD:				
				hideLoding();
				CustomDialog tipDialog = new CustomDialog(
						mContext, false, true, false,
						false,false) {

					@Override
					protected void performRightBtn() {
						dismiss();
		
					}
					
					@Override
					protected void performLeftBtn() {
						dismiss();
					}
				};
				tipDialog.mMessage.setText(mContext.getString(R.string.add_faild));
				tipDialog.show();
				Log.i(TAG, "123456789");
				break;
			// arg1 is the percentage; for example, arg1 = 45 shows "45%" followed by the
			// downing_data string.
			case DOWN_PROGRESS:
				String progressText = msg.arg1 + "%"+mContext.getString(R.string.downing_data);
				setProgressTv(progressText);
				break;
			case DOWN_SUCESS:
				networkLayout.notifyUpdateData();
				break;
			case DEFENCE_SET:
				initDefenSet();
				break;
			// Both codes rebuild the pages through init and differ only in the clear flag given to
			// NetWorkLayout.
			case ENTER_SEARCH_UI:
				isClearGateWayList = false;
				init();
				break;
			case CLEAR_GATE_WAY_LIST:
				isClearGateWayList = true;
				init();
				break;
			// arg1 0 refreshes the title's right text when a gateway is selected; arg1 1 hides and
			// empties it.
			case REMOTE_LOGIN_BUTTON_UI:
				if(msg.arg1 == 0){
					if(Parameter.curServer != null){
						isShowRightText();
					}
					
				}else if(msg.arg1 == 1){
					mRemoteLoginBtn.setRightVisible(false);
					mRemoteLoginBtn.setRigthText("");
				}
				break;
			// Result of JgRemote.logoutRemote. The progress dialog is dismissed first in every
			// case, so a later LOGOUT_TIMEOUT finds no dialog and does nothing. arg1 1 clears the
			// login and opens the login screen with request code 1; arg1 2 shows a failure toast.
			case REMOTE_LOGIN_OUT:
				dismissProgressDialog();
				if(msg.arg1 == 1){
					loginFailed();
					Toast.makeText(mContext, R.string.js_remote_loginout_suc, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(mContext, RemoteLoginActivity.class);
					startActivityForResult(intent, 1);
				}					
				else if(msg.arg1 == 2)
					Toast.makeText(mContext, "退出远程账号失败！", Toast.LENGTH_SHORT).show();;
				if(msg.arg1 == 3);
				break;
			case UPDATE_BIND_STATUS:
				int type = msg.arg1;
				remoteControlLayout.updateRemoteBindState(type);
				break;
			case UPDATE_REMOTE_TAG:
				// Cast with no null check; each sender in this class sets one of the two tag
				// strings.
				String temp = (String) msg.obj;
				if(temp.equals(REMOTE_TAG)){
					remoteControlLayout.updateRemoteState();
				}else if(temp.equals(ENABLE_REMOTE_BUTTON)){
					remoteControlLayout.updateView();
				}
				
				
				break;
			case CONNECT_PLATFORM_FAIL:
				dismissProgressDialog();
				ShowTip.showMessageDialog(mContext, R.string.js_remote_connect_platform_fail);
				break;
			// Queued 10 seconds after logout starts; it acts only if neither REMOTE_LOGIN_OUT nor
			// CONNECT_PLATFORM_FAIL has dismissed the dialog first.
			case LOGOUT_TIMEOUT:
				if(progress!=null&&progress.isShowing()){
					progress.dismiss();
					ShowTip.showMessageDialog(mContext, R.string.js_remote_logout_timeout);
				}
				break;
			}
		};
	};
	BroadcastReceiver mGateWayReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String msgtype = intent.getStringExtra("message_type");
			if (UPDATE_GATEWAY_STATE.equals(msgtype)) {
				remoteControlLayout.updateRemoteState();
			}
		}
	};
	BroadcastReceiver mGateWayONOFFReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String id = intent.getStringExtra("id");
			String state = intent.getStringExtra("state");
			// Compares the id extra with the current gateway's uuid from index 8 onward; for
			// example, a 20-character uuid is matched on its last 12 characters.
			// Parameter.curServer must be set and its uuid at least 8 characters long.
			if(Parameter.curServer.uuid.substring(8, Parameter.curServer.uuid.length()).equals(id)){
				remoteControlLayout.updateRemoteState2(state);
			}
			
		}
	};
	
	BroadcastReceiver mGateWayBindReceiver = new BroadcastReceiver(){
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("remote_bind_update")){
				// A missing TYPE extra is treated as 0.
				int value = intent.getIntExtra("TYPE",0);
				remoteControlLayout.updateRemoteBindState(value);
			}else if(action.equals("remote_account_illegal")){
				Log.i(TAG,"receive the remote account illegal , so update ui");
				// For an illegal account it shows the error screen, clears the stored login, moves
				// both the scroll bar and the fling view to the remote control page, and resets
				// that layout.
				showRemoteConnectionErrActivity();
				loginFailed();
				mScrollBarWidget.showWhichPage(true, 1);
				mFlingWidget.showWhichPage(true, 1);
				remoteControlLayout.initUI();
				remoteControlLayout.updateView();
			}
		}
	};
	
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "the lifecycle of SystemSetting is onPause");
		// Closes any logout progress dialog so it does not stay up after the screen is paused.
		dismissProgressDialog();
	}
	
	/**
	 * show the activity of the account is illegal 
	 */

	private void showRemoteConnectionErrActivity() {
		
		// The global flag is set before launching, so repeated illegal-account broadcasts start
		// the error screen only once while it stays true.
		if(Parameter.isRemoteConnectionErrShow == false){
			Parameter.isRemoteConnectionErrShow = true;	
			Intent intentAct = new Intent();
			intentAct.setClass(mContext, RemoteConnectionErrActivity.class);
			intentAct.putExtra(IntentExtraName.REMOTE_CONNECTION_ERR_ACCOUNT, Parameter.REMOTE_USERNAME);
			startActivityForResult(intentAct, REMOE_EXCEPTION_EXIT);
		}
	}

	/**
	 * Consumes every touch on any view this listener is attached to.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
	
	@Override
	protected void setTipView(Button tip_left_bt, Button tip_right_bt,
			TextView tip_tv) {
		
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
	@Override
	protected void setupTitleBar(TitleBar mTitleBar) {
		// The right button works as a toggle: when logged in it logs out, otherwise it opens the
		// login screen with request code 1.
		mTitleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {

			@Override
			public void onRightClick() {
				if(Parameter.REMOTE_LOGIN_SUCCESS){
					showProgressDialog(R.string.js_remote_logout_wait);
				// Logout runs off the main thread and reports back through handler with
				// REMOTE_LOGIN_OUT or CONNECT_PLATFORM_FAIL.
				new Thread(){
					public void run() {
						JgRemote jgRemote = new JgRemote(mContext);
						jgRemote.logoutRemote(handler);
					};
				}.start();
				// The timeout is queued no matter how the logout ends; the LOGOUT_TIMEOUT case
				// checks whether the dialog is still up.
				handler.sendEmptyMessageDelayed(LOGOUT_TIMEOUT, 10000);
				
				}else{
					Intent intent = new Intent();
					intent.setClass(mContext, RemoteLoginActivity.class);
					startActivityForResult(intent, 1);
				}
			}

			@Override
			public void onMoreBtClick() {

			}

			@Override
			public void onLeftClick() {
				// In defence mode the left button brings back the three normal pages instead of
				// leaving.
				if (isDefSet) {
					isDefSet = false;
					init();
				} else {
					onBackPressed();
					super.onLeftClick();
				}
			}

			@Override
			public void onMiddleClick() {

			}
		}, true, false, true);
		// Stored for the handler and the helpers below, which change the title's right text
		// through this reference.
		mRemoteLoginBtn=mTitleBar;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		GateWay gateWay = networkLayout.getEditGateWay();
		// Acts only when an edited gateway exists and differs from the current one by equals. It
		// switches and saves the gateway, recomputes the Almighty settings and fetches the tag,
		// then reconnects in the background.
		if (gateWay != null && !gateWay.equals(Parameter.curServer)) {
			// the user changed the host server: switch to it and reload its data
			Parameter.curServer = networkLayout.getEditGateWay();
			KotiSuperApllication.getInstance().saveCurServerIpToSP();
			Parameter.curAlmighty = AlmightyType.getAlmighty();
			// get the baidu tag
			KotiSuperApllication.getInstance().getBaiduTag(mContext);
			try {
				Thread connectTread = new Thread(new Runnable() {
					@Override
					public void run() {
						try
						{
						// A failed data load is caught on its own so the reconnection below still
						// runs.
						DataManage.load();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						try 
						{
							Log.d(TAG,
									"UDPControllSocket -disconnection in systemsetting");
							// Drops the old UDP link before linking to the new gateway. Only on
							// success is the connection marked local, notify_message broadcast and
							// all states checked; an exception is logged and leaves those flags
							// unchanged.
							UDPControllSocket.getInstance().disConnection();
							UDPControllSocket.getInstance().linkServer();
							KotiSuperApllication.isConnection = true;
							KotiSuperApllication.connectionType=Parameter.LOCAL_CONNECTION;
							Intent intent = new Intent("notify_message");
							SystemSetting.this.sendBroadcast(intent);
							KotiSuperApllication.getInstance().checkAllState();
						} catch (Exception ex) {
							Log.d(TAG, "link server error" + ","
									+ ex.toString());
						}
					}
				});
				connectTread.start();
			} catch (Exception e1) {
			}
			List<String> threadNameList = new ArrayList<String>();
			Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
			Thread[] threadArray = threadSet.toArray(new Thread[threadSet.size()]);
			for (int i = 0; i < threadArray.length; i++)
				threadNameList.add(threadArray[i].getName());
			if (!threadNameList.contains("mCounterThread")) {
			}
		}
	}
	/**
	 * With remote support the right text reads exit when logged in, or login/register plus a
	 * layout reset when not; without it the text is emptied and its visibility left as it was.
	 */
	private void isShowRightText(){
		if (Parameter.curAlmighty.user_remote) {
			// if the remote login succeeded show the exit text of the button
			mRemoteLoginBtn.setRightVisible(true);
			if(Parameter.REMOTE_LOGIN_SUCCESS)
				mRemoteLoginBtn.setRigthText(R.string.js_remote_exit_account);
			else{
				mRemoteLoginBtn.setRigthText(R.string.js_remote_login_or_register);
				remoteControlLayout.initUI();
			}
		} else
			mRemoteLoginBtn.setRigthText("");
	}
	
	/**
	 * Swaps the tab strips and replaces all pages with the single defence layout; init reverses
	 * every step.
	 */
	private void initDefenSet() {
		mTab2Widget.setVisibility(View.VISIBLE);
		mTabWidget.setVisibility(View.GONE);
		isDefSet = true;
		defenceSettingLayout = new DefenceSettingLayout(this);
		defenceSettingLayout.setHandler(handler);
		mFlingWidget.removeAllViews();
		mFlingWidget.addView(defenceSettingLayout);
		mRemoteLoginBtn.setRightVisible(false);
	}


	

	//login data share
		private final String LOGIN_DATA_SHARE ="login_data_share";
		/**
		 * Keys in the application-wide preferences; the success key holds a boolean and the other
		 * two hold strings.
		 */
		private final String LOGIN_DATA_REMOTE_ACCOUNT = "login_data_remote_account";
		private final String LOGIN_DATA_REMOTE_PASSWORD = "login_data_remote_password";
		private final String LOGIN_DATA_REMOTE_SUC_OR_FAIL = "login_data_remote_suc_or_fail";
		
		private void initSharePre(){
			mSharePre = KotiSuperApllication.getInstance().getmPreferences();
		}
		
		
		/**
		 * Stores value2 as a boolean for the success key and value1 as a string for any other key.
		 * commit writes synchronously, which is why saveRemoteLoginDataThread calls this on a
		 * worker thread.
		 */
		public void saveRemoteLoginData(String key , String value1 , boolean value2){
			SharedPreferences.Editor editor = mSharePre.edit();
			if(key.equals(LOGIN_DATA_REMOTE_SUC_OR_FAIL)){
				editor.putBoolean(key, value2);
			}else{
				editor.putString(key, value1);
			}
			editor.commit();
			
		}
		
		private String getRemoteLoginData(String key){
			// Returns null when the key was never stored.
			return mSharePre.getString(key, null);
		}
		
		/**
		 * Clears the static login state, saves the emptied values, and resets the title button by
		 * whether the gateway supports remote users.
		 */
		private void loginFailed(){
			Parameter.REMOTE_LOGIN_SUCCESS = false;
			Parameter.REMOTE_USERNAME = "";
			Parameter.REMOTE_PASSWORD = "";
			
			saveRemoteLoginDataThread();
			
			if(Parameter.curAlmighty.user_remote){
				mRemoteLoginBtn.setRigthText(R.string.js_remote_login_or_register);
				mRemoteLoginBtn.right_lay.setEnabled(true);
			}
			else
			{
				// without the remote user function, clear and disable the button
				mRemoteLoginBtn.setRigthText("");
				mRemoteLoginBtn.right_lay.setEnabled(false);
			}
		}
		
	
		
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG,"the requestCode is " + requestCode);
		// Both request codes refresh the title and show the remote control page; the preferences
		// are saved afterwards for any request code.
		switch (requestCode) {
		case 1:
			{
				isShowRightText();
				
				mFlingWidget.setToScreen(1);
				
				remoteControlLayout.initUI();
			}			
			break;
		
		case 2:// remote login exception exit
			{
				isShowRightText();
				mFlingWidget.setToScreen(1);
				remoteControlLayout.initUI();
			}
		default:
			break;
		}
		saveRemoteLoginDataThread();
		
	}
	    
	private void saveRemoteLoginDataThread(){
		new Thread(){
			// The Parameter values are read when the thread runs, not when it is started.
			public void run() {
				saveRemoteLoginData(LOGIN_DATA_REMOTE_ACCOUNT , Parameter.REMOTE_USERNAME  , false);
				saveRemoteLoginData(LOGIN_DATA_REMOTE_PASSWORD , Parameter.REMOTE_PASSWORD , false);
				saveRemoteLoginData(LOGIN_DATA_REMOTE_SUC_OR_FAIL , null , Parameter.REMOTE_LOGIN_SUCCESS);
			};
		}.start();
	}
	
	/**
	 * deal with the situation of remote login out 
	 */
	private void RemoteloginOut()
	{
		// Only a non-local connection is marked as none, and the notify_message broadcast sits in
		// the same branch, so a local connection triggers nothing.
		if(KotiSuperApllication.connectionType!=Parameter.LOCAL_CONNECTION)
		{
			KotiSuperApllication.connectionType=Parameter.NO_CONNECTION;
		
		Intent intent = new Intent("notify_message");
		mContext.sendBroadcast(intent);
	}
	}
	
	private void showProgressDialog(int id){
		if(progress!=null)
			Log.i(TAG,"Do show the dialog of progress? "+progress.isShowing());
		// A dialog that is already showing is reused so a second tap does not stack another; the
		// new one closes on back but not on an outside touch.
		if(progress==null||!progress.isShowing()){
			progress=CustomProgressDialog.show(mContext, mContext.getString(id));
			progress.setCanceledOnTouchOutside(false);
			progress.setCancelable(true);
		}
	}
	
	private void dismissProgressDialog(){
		if(progress!=null){
			progress.dismiss();
			// Nulling the field lets showProgressDialog and LOGOUT_TIMEOUT see that no dialog is
			// up.
			progress=null;
		}
	}

	@Override
	public void remoteLoginResult(int status) {
		Log.i(TAG, "remote login fail, status is "+status);
		// Status 2 is rebroadcast as remote_account_illegal for mGateWayBindReceiver to handle;
		// other statuses are only logged.
		if(status==2){
			Log.i(TAG, "the account is "+Parameter.REMOTE_USERNAME);
			Intent intentBro = new Intent("remote_account_illegal");
			mContext.sendBroadcast(intentBro);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Tells the watchers page number 3 before the receivers registered in onCreate are
		// removed.
		sendPageNum(3);
		
		if(mGateWayBindReceiver != null)
			unregisterReceiver(mGateWayBindReceiver);
		
		if(mGateWayONOFFReceiver!=null)
			unregisterReceiver(mGateWayONOFFReceiver);
		
		if(mGateWayReceiver!= null)
			unregisterReceiver(mGateWayReceiver);
		
	}
	
	private void sendPageNum(int pageNumber){
		// Wraps the page number in a Content and passes it to the shared ConcreteWatched instance.
		Watched watched = ConcreteWatched.getInstance();
		Content content = new Content();
		content.setPageNum(pageNumber);
		watched.notifyWatcher(content);
	}
	
	@Override
	public void gateWayBindInfoUpdated(GatewayBindEvent e) {
		// Bind changes are ignored for gateways without remote users; otherwise they reach the
		// layout through the handler on the main thread.
		if(!Parameter.curAlmighty.user_remote){
			Log.i(TAG,"the host have not the function of userRemote, so do not need update bind/unbind state");
		}else{			
			int type = e.getType();
			Message msg = new Message();
			msg.what = UPDATE_BIND_STATUS;
			msg.arg1 = type;
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void hostRemoteTagUpdated(String result) {
		super.hostRemoteTagUpdated(result);
		// Only the result "0" triggers a refresh; result must not be null.
		if(result.equals("0")){
			Message msg = new Message();
			msg.what = UPDATE_REMOTE_TAG;
			msg.obj = REMOTE_TAG;
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void connectionStateChanged(ConnectionStateEvent e) {
		super.connectionStateChanged(e);
		// Any connection change refreshes the remote control view through the ENABLE_REMOTE_BUTTON
		// tag.
		Message msg = new Message();
		msg.what = UPDATE_REMOTE_TAG;
		msg.obj = ENABLE_REMOTE_BUTTON;
		handler.sendMessage(msg);
	}
}
