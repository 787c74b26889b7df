/*
 * Base for full-screen pages built from a status bar across the top, a content area below it and a
 * right-hand bar, all inside one HiBasePageLayout. onCreate writes screen size and scale factors
 * into Parameter statics and builds the bars. It then lets the subclass configure them through the
 * two abstract hooks, places the three containers and registers netTypeReceiver for connectivity
 * changes. When the active network type changes, that receiver sets the connection to
 * NO_CONNECTION and broadcasts notify_message. mNotifyMsgReceiver, registered only between
 * onResume and onPause, then updates the connection icon or shows a toast. onResume applies the
 * same icon choice directly from KotiSuperApllication.connectionType.
 */
package calnora.kotisuper.ui.base;

import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.kotisuperMain;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.dialog.DefenceAlarmDialog;

import velsato.android.base.util.NullUtils;

public abstract class HiBasePage extends ActivityGroup {

	private static final String TAG = "HiBasePage";
	public HiStatusBarLayout mStatusbarlayout = null;
	public HiRightLayout mRightbarlayout = null;
	public HiBasePageLayout mBaselayout = null;

	/**
	 * Match-parent width and height (-1, -1), shared by every view added through
	 * FillViewIntoContext.
	 */
	private RelativeLayout.LayoutParams ContextZone = new RelativeLayout.LayoutParams(-1, -1);

	private DefenceAlarmDialog defenceAlarmDialog;
	private String value;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "-----------------onCreate");
		mContext = this;
		// requestWindowFeature has to run before setContentView, which is called near the end of
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Runs before the bars are built because HiStatusBarLayout and HiRightLayout size
		// themselves from the Parameter values set here.
		initScreen();
		// 设置UI布局
		setHiBasePageLayout(this);
		// 设置状态栏
		setUpHiStatusLayout(mStatusbarlayout);
		// 设置右侧栏
		setRightHiRightLayout(mRightbarlayout);

		// 添加布局
		mBaselayout.addView(mBaselayout.mStatusbarLayout, -1, -2);
		// The status bar spans the width with wrap-content height (-1, -2). The content area (-2,
		// -1) and the right bar (-2, -2) are placed below it by its generated id, and the right
		// bar is also aligned to the right edge.
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(-2, -1);
		lp1.addRule(RelativeLayout.BELOW, mBaselayout.mStatusbarLayout.getId());
		mBaselayout.addView(mBaselayout.mContextLayout, lp1);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(-2, -2);
		lp2.addRule(RelativeLayout.BELOW, mBaselayout.mStatusbarLayout.getId());
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mBaselayout.addView(mBaselayout.mRightbarLayout, lp2);

		if (mBaselayout != null) {
			this.setContentView(mBaselayout);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// Registered here and unregistered only in onDestroy, so it keeps listening while the page
		// is paused.
		filter.setPriority(1000);
		registerReceiver(netTypeReceiver, filter);
	}

	private void initScreen() {
		DisplayMetrics displaysMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
		int densityDpi = displaysMetrics.densityDpi;
		Parameter.SCREEN_WIDTH = displaysMetrics.widthPixels;
		Parameter.SCREEN_HEIGHT = displaysMetrics.heightPixels;
		Parameter.SCREEN_DENSITY = densityDpi;
		// Integer division: 480 dpi gives 3, 420 dpi gives 2, and anything below 160 dpi gives 0.
		Parameter.SCREEN_SCALE = densityDpi / 160;
		Log.e("HiBasePage",Parameter.SCREEN_WIDTH+"::"+Parameter.SCREEN_HEIGHT+">>>"+densityDpi);

		// 화면의 가로, 세로의  크기
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// Ratios against a 1080x1920 reference; for example, a 720x1280 display gives 0.6667 for
		// both scaleX and scaleY.
		Parameter.scaleX = width / 1080f;
		Parameter.scaleY = height / 1920f;
		Log.i(TAG, "Parameter.scaleX=" + Parameter.scaleX + ",Parameter.scaleY=" + Parameter.scaleY);

		// Each text size is a reference pixel size times scaleX, so TEXTSIZE_24SP is 26 px on a
		// 1080-wide display and about 17.3 px on a 720-wide one.
		Parameter.TEXTSIZE_16SP = 18f * Parameter.scaleX;
		Parameter.TEXTSIZE_18SP = 20f * Parameter.scaleX;
		Parameter.TEXTSIZE_24SP = 26f * Parameter.scaleX;
		Parameter.TEXTSIZE_26SP = 28f * Parameter.scaleX;
		Parameter.TEXTSIZE_38SP = 40f * Parameter.scaleX;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "-----------------onResume");
		// RECEIVER_NOT_EXPORTED exists from Android 13; with it, only broadcasts from this app
		// reach the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mNotifyMsgReceiver, new IntentFilter("notify_message"), Context.RECEIVER_NOT_EXPORTED);// 用来显示非正常连接状态
		} else {
			registerReceiver(mNotifyMsgReceiver, new IntentFilter("notify_message"));// 用来显示非正常连接状态
		}
		if (KotiSuperApllication.bgBitmap != null) {
			mBaselayout.setBackgroundDrawable(KotiSuperApllication.bgBitmap);
		}
		// Same three-way mapping as mNotifyMsgReceiver, applied here because notifications sent
		// while the page was paused were not received. Any value other than NO_CONNECTION or
		// LOCAL_CONNECTION counts as remote.
		if (KotiSuperApllication.connectionType == Parameter.NO_CONNECTION) {
			KotiSuperApllication.isConnection = false;
			mStatusbarlayout.setConnectionImage(R.drawable.home_noconnection_click);
		} else if (KotiSuperApllication.connectionType == Parameter.LOCAL_CONNECTION) {
			KotiSuperApllication.isConnection = true;
			mStatusbarlayout.setConnectionImage(R.drawable.home_localconnection_click);
		} else {
			KotiSuperApllication.isConnection = true;
			mStatusbarlayout.setConnectionImage(R.drawable.home_remoteconnection_click);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "-----------------onPause");
		// Pairs with the registration in onResume, so each resume and pause cycle registers the
		// receiver once and unregisters it once.
		unregisterReceiver(mNotifyMsgReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "-----------------onDestroy");
		if (netTypeReceiver != null) {
			unregisterReceiver(netTypeReceiver);
		}
	}

	protected void setHiBasePageLayout(Context c) {
		mBaselayout = new HiBasePageLayout(c);
		try {
			mStatusbarlayout = new HiStatusBarLayout(c);
			mRightbarlayout = new HiRightLayout(c);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		mStatusbarlayout.connectionIV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// getRunningTasks(1) returns at most one task, and the top activity of its first
				// entry decides whether to navigate.
				ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);
				ActivityManager.RunningTaskInfo info = list.get(0);

				String clsName = info.topActivity.getClassName();

				// 如果clsName是主页面，不触发跳转到主页面的点击事件
				if (!"calnora.kotisuper.MainActivity".equals(clsName)) {
					Intent intent = new Intent();
					intent.setClass(HiBasePage.this.getApplicationContext(), kotisuperMain.class);
					startActivity(intent);
				}
			}
		});

		if (mBaselayout.mStatusbarLayout != null) {
			mBaselayout.mStatusbarLayout.addView(mStatusbarlayout);
		}
		if (mBaselayout.mRightbarLayout != null)
			mBaselayout.mRightbarLayout.addView(mRightbarlayout);
	}

	/**
	 * Adds the view at full size into the content area; each call adds another child rather than
	 * replacing the last one.
	 */
	public void FillViewIntoContext(View View) {
		mBaselayout.mContextLayout.addView(View, ContextZone);
	}

	/** 自定义布局UI方法 **/
	public abstract void setUpHiStatusLayout(HiStatusBarLayout mStatusbarLayout);

	/**
	 * Both hooks are called from onCreate, the status hook first, after the bars are built and
	 * before they are added to the page.
	 */
	public abstract void setRightHiRightLayout(HiRightLayout mRightbarLayout);

	BroadcastReceiver netTypeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent arg1) {
			ConnectivityManager connectMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
			int netType;
			if (mNetworkInfo != null) {
				netType = mNetworkInfo.getType();
			} else {
				// -1 marks no active network, so both losing a network and regaining one count as
				// a change.
				netType = -1;
			}

			// Any change of type, including Wi-Fi to mobile, resets connectionType to
			// NO_CONNECTION and notifies pages with a notify_message that has no extra. A repeat
			// broadcast with the same type does nothing.
			if (KotiSuperApllication.netType != netType) {
				KotiSuperApllication.connectionType = Parameter.NO_CONNECTION;
				KotiSuperApllication.netType = netType;
				Intent intent = new Intent("notify_message");
				mContext.sendBroadcast(intent);

				Log.e(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\u043b\ufffd\u03aaNO_CONNECTION=" + KotiSuperApllication.netType);
			}
		}
	};

	// 接收非正常连接通知
	BroadcastReceiver mNotifyMsgReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// When NullUtils.isEmpty reports the message empty, the shared connection state is
			// applied again; otherwise the text is shown as a toast and the status is left as it
			// is.
			String message = intent.getStringExtra("notify_message");
			if (NullUtils.isEmpty(message)) {

				if (KotiSuperApllication.connectionType == Parameter.NO_CONNECTION) {
					KotiSuperApllication.isConnection = false;
					// Losing the connection also clears REGISTER_ACK_DOWNLOAD_FLAG and stops
					// whichever alarm dialog service the Parameter flags mark as showing.
					// setPackage limits these intents to this app.
					Parameter.REGISTER_ACK_DOWNLOAD_FLAG = 0;
					mStatusbarlayout.setConnectionImage(R.drawable.home_noconnection_click);

					if (Parameter.isDefenceAlarmDialogShow) {
						Intent in = new Intent();
						in.setAction("calnora.kotisuper.action.AlarmDialogService");
						in.setPackage("calnora.kotisuper");
						HiBasePage.this.stopService(in);
					}

					if (Parameter.isDefenceAlarmPasswordDialogShow) {
						Intent intent1 = new Intent();
						intent1.setAction("calnora.kotisuper.action.AlarmPasswordService");
						intent1.setPackage("calnora.kotisuper");
						HiBasePage.this.stopService(intent1);
					}

				} else if (KotiSuperApllication.connectionType == Parameter.LOCAL_CONNECTION) {
					KotiSuperApllication.isConnection = true;
					mStatusbarlayout.setConnectionImage(R.drawable.home_localconnection_click);
				} else {
					KotiSuperApllication.isConnection = true;
					mStatusbarlayout.setConnectionImage(R.drawable.home_remoteconnection_click);
				}

			} else {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
