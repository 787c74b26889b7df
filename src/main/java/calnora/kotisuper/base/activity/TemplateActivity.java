/*
 * Wraps a subclass's content in a shared layout with a title bar and keeps that title bar in step
 * with the app-wide connection state. setContentView sets the base layout and places the subclass
 * view in its container, then calls the setupTitleBar hook and refreshes the current gateway's
 * title. Connection events reach connectionStateChanged and are posted as mode numbers to a
 * handler, which calls the three state-entry methods. Those methods write the shared
 * KotiSuperApllication and Parameter statics and set the title icon and right layout. onResume
 * reapplies the state, as does a "notify_message" broadcast received only while the activity is
 * resumed. An optional ViewStub supplies a tip bar.
 */
package calnora.kotisuper.base.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

import calnora.kotisuper.Almighty.AlmightyType;
import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.db.GateWay;
import calnora.kotisuper.macro.IntentExtraName;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.net.ConnectionStateEvent;
import calnora.kotisuper.service.JgRemote;
import calnora.kotisuper.ui.view.layout.TitleBar;

import velsato.android.base.util.NullUtils;

/**
 * app basic template activity
 * 
 * 
 */
public abstract class TemplateActivity extends BaseActivity {

	/**
	 * Null until setContentView runs initComponents; onResume checks for null, but the state-entry
	 * methods require it to be set.
	 */
	protected TitleBar mTitleBar;

	View base_layout;
	protected FrameLayout mContainer;

	protected static int[] tempImgResIds;
	protected static int[] tempResIds;

	protected ViewStub tipStub;
	protected View tip_ll;
	protected Button tip_left_bt;
	protected Button tip_right_bt;
	protected TextView tip_tv;

	private static final String TAG = "TemplateActivity";

	/**
	 * Unregisters the receiver registered in onResume; the two calls must stay paired, since
	 * unregistering a receiver that is not registered throws.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterReceiver(this.mNotifyMsgReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		this.registerReceiver(this.mNotifyMsgReceiver, new IntentFilter(
				"notify_message"));
		if (mTitleBar != null) {
			// A missing current server or an empty gateway map forces the no-connection type,
			// whatever it was before.
			if (Parameter.curServer == null
					|| Parameter.gatewayMap.size() == 0) {
				mTitleBar.setTitle(R.string.app_name);
				KotiSuperApllication.connectionType = Parameter.NO_CONNECTION;
			} else {
				mTitleBar.setTitle(Parameter.curServer.name);
			}
			// This branch only sets the icon and resets the stored host password and first-click
			// flag; unlike enterNoConnectionState, it leaves isConnection and the right layout
			// alone.
			if (KotiSuperApllication.connectionType == Parameter.NO_CONNECTION) {
				mTitleBar.setTitleLeftImg(R.drawable.no_connection);
				Parameter.SP_HOST_PASS = "";
				Parameter.FIRST_CLICK = true;
			} else if (KotiSuperApllication.connectionType == Parameter.LOCAL_CONNECTION) {
				enterLocalConnectionState();
			} else {
				enterRemoteConnectionState();
			}
		}

	}

	// message.what is the connection mode reported by ConnectionStateEvent
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Modes 13 and 16 request remote, and 21 and 22 request local. Modes 14, 15, 17 and 19
			// drop to none unless already local, and 23 and 24 drop to none unless already remote.
			// Any other mode is ignored, and mode 14 while local keeps the local state.
			switch (msg.what) {
			case 13:
			case 16:
				enterRemoteConnectionState();
				break;
			case 14:
			case 15:
			case 17:
			case 19:
				if (KotiSuperApllication.connectionType != Parameter.LOCAL_CONNECTION)
					enterNoConnectionState();
				break;
			case 23:
			case 24:
				if (KotiSuperApllication.connectionType != Parameter.REMOTE_CONNECTION)
					enterNoConnectionState();
				break;
			case 21:
			case 22:
				enterLocalConnectionState();
				break;

			}
		}
	};

	/**
	 * An empty or missing extra reapplies the current connection type to the title bar; any other
	 * text is shown as a short toast.
	 */
	BroadcastReceiver mNotifyMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("notify_message");
			Log.i(TAG, "message is " + message);
			if (NullUtils.isEmpty(message)) {
				if (KotiSuperApllication.connectionType == Parameter.NO_CONNECTION) {
					enterNoConnectionState();
				} else if (KotiSuperApllication.connectionType == Parameter.LOCAL_CONNECTION) {
					enterLocalConnectionState();
				} else {
					enterRemoteConnectionState();
				}
			} else {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * The mode becomes the message's what value, so the state change runs on the handler's thread,
	 * the one that built the activity, rather than on the caller's thread.
	 */
	@Override
	public void connectionStateChanged(ConnectionStateEvent e) {
		int state = e.getConnectionMode();
		Log.i("TCPControllSocket", "receive connection state at the TemplateActivity");
		Log.i("TCPControllSocket", "state = " + state);
		handler.sendEmptyMessage(state);
	}

	/**
	 * Clears the shared connection flags, the stored host password and the first-click flag. It
	 * then shows the right layout unless the front task's top activity is one of the listed
	 * setting, IR-add or scene add/edit screens; it never hides that layout.
	 */
	private void enterNoConnectionState() {
		KotiSuperApllication.isConnection = false;
		KotiSuperApllication.connectionType = Parameter.NO_CONNECTION;
		mTitleBar.setTitleLeftImg(R.drawable.no_connection);
		Parameter.SP_HOST_PASS = "";
		Parameter.FIRST_CLICK = true;
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(1) returns at most the front task, and get(0) requires that one is
		// present.
		ActivityManager.RunningTaskInfo rti = am.getRunningTasks(1).get(0);

		String className = rti.topActivity.getClassName();
		Log.i(TAG, "the className is " + className);
		if (!"calnora.kotisuper.UI.activity.SystemSetting".equals(rti.topActivity.getClassName())
				&& !"calnora.kotisuper.UI.activity.Device_ir_add_one".equals(rti.topActivity.getClassName())
				&& !"calnora.kotisuper.UI.activity.Device_ir_add_two".equals(rti.topActivity.getClassName())
				&& !"calnora.kotisuper.UI.activity.Device_ir_add_three".equals(rti.topActivity.getClassName())
				&& !"calnora.kotisuper.UI.activity.Scene_add_one".equals(rti.topActivity.getClassName())
				&& !"calnora.kotisuper.UI.activity.Scene_add_two".equals(rti.topActivity.getClassName())
				&& !"calnora.kotisuper.UI.activity.Scene_add_three".equals(rti.topActivity.getClassName())
				&& !"calnora.kotisuper.UI.activity.Scene_edit_one".equals(rti.topActivity.getClassName())
				&& !"calnora.kotisuper.UI.activity.Scene_edit_three".equals(rti.topActivity.getClassName()))
			mTitleBar.right_lay.setVisibility(View.VISIBLE);
	}

	/**
	 * Marks the app as locally connected without any check, so a local event always replaces a
	 * remote state; the right-layout rule is the same as in enterNoConnectionState.
	 */
	private void enterLocalConnectionState() {
		KotiSuperApllication.isConnection = true;
		KotiSuperApllication.connectionType = Parameter.LOCAL_CONNECTION;
		mTitleBar.setTitleLeftImg(R.drawable.local_connection);

		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo rti = am.getRunningTasks(1).get(0);

		String className = rti.topActivity.getClassName();
		Log.i(TAG, "className==" + className);
		if (!"calnora.kotisuper.UI.activity.SystemSetting".equals(rti.topActivity.getClassName())
				&& !"calnora.kotisuper.UI.activity.Device_ir_add_one".equals(rti.topActivity.getClassName())
				&& !"calnora.kotisuper.UI.activity.Device_ir_add_two".equals(rti.topActivity.getClassName())
				&& !"calnora.kotisuper.UI.activity.Device_ir_add_three".equals(rti.topActivity.getClassName())
				&& !"calnora.kotisuper.UI.activity.Scene_add_one".equals(rti.topActivity.getClassName())
				&& !"calnora.kotisuper.UI.activity.Scene_add_two".equals(rti.topActivity.getClassName())
				&& !"calnora.kotisuper.UI.activity.Scene_add_three".equals(rti.topActivity.getClassName())
				&& !"calnora.kotisuper.UI.activity.Scene_edit_one".equals(rti.topActivity.getClassName())
				&& !"calnora.kotisuper.UI.activity.Scene_edit_three".equals(rti.topActivity.getClassName()))
			mTitleBar.right_lay.setVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing while a local connection is active, so a remote event cannot replace the local
	 * state. Otherwise it marks the connection as remote and hides the right layout only on the
	 * device, scene and logical control screens and the logical add screen.
	 */
	private void enterRemoteConnectionState() {
		if (KotiSuperApllication.connectionType != Parameter.LOCAL_CONNECTION) {
			KotiSuperApllication.isConnection = true;
			KotiSuperApllication.connectionType = Parameter.REMOTE_CONNECTION;
			mTitleBar.setTitleLeftImg(R.drawable.remote_connection);
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.RunningTaskInfo rti = am.getRunningTasks(1).get(0);

			rti.topActivity.getClassName();

			if ("calnora.kotisuper.UI.activity.DeviceControll".equals(rti.topActivity
					.getClassName())
					|| "calnora.kotisuper.UI.activity.SceneControll".equals(rti.topActivity
							.getClassName())
					|| "calnora.kotisuper.UI.activity.LogicalControll".equals(rti.topActivity
							.getClassName())
					|| "calnora.kotisuper.UI.activity.logical_add".equals(rti.topActivity
							.getClassName()))
				mTitleBar.right_lay.setVisibility(View.GONE);
		}
	}

	private void linkRemoteConnection() {
		Log.i(TAG, "TCPControllSocket- start link remote");
		JgRemote jRemote = new JgRemote(mContext);
		jRemote.loginRemote(null);

	}

	@Override
	public void setContentView(View view) {
		initLayout(view);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated with a null parent, so the root's own layout params are dropped and the
		// container supplies fill-parent ones in initLayout.
		View view = getLayoutInflater().inflate(layoutResID, null);
		initLayout(view);
	}

	// ①初始化 setContentView的布局文件的ID 到 content_view里。
	private void initLayout(View view) {
		// Order matters here: the base layout must be set before initComponents can find its
		// views, and setupTitleBar and initData both need the mTitleBar found by that lookup.
		super.setContentView(R.layout.baselayout);

		initComponents();

		// 显示子窗口的布局
		mContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		setupTitleBar(mTitleBar);

		initData();
	}

	// 处理标题数据
	private void initData() {
		// Replaces curServer with the gateway map's entry that has the same uuid, so later reads
		// see the map's object, and refreshes the title and curAlmighty; with no match, nothing
		// changes.
		if (Parameter.curServer != null) {
			for (Map.Entry<String, GateWay> localEntry : Parameter.gatewayMap.entrySet()) {
				if (localEntry.getValue().uuid.equals(Parameter.curServer.uuid)) {
					Parameter.curServer = localEntry.getValue();
					mTitleBar.setTitle(Parameter.curServer.name);
					Parameter.curAlmighty = AlmightyType.getAlmighty();
				}
			}
		}
	}

	// ②初始化 各个组件
	private void initComponents() {
		base_layout = (View) findViewById(R.id.base_layout);
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mContainer = (FrameLayout) findViewById(R.id.content_view);

	}

	/**
	 * Lets a subclass supply the stub before showTipView runs; otherwise showTipView looks it up
	 * by R.id.tipStub.
	 */
	public void setTipStub(ViewStub tipStub) {
		this.tipStub = tipStub;
	}

	// 显示或隐藏提示栏
	protected void showTipView(boolean visiable, boolean isLbtVisiable,
			boolean isRbtVisiable) {

		// The first visible call inflates the stub through setVisibility; on a stub that is
		// already inflated, setVisibility applies to the inflated view instead.
		if (tipStub == null) {
			tipStub = (ViewStub) findViewById(R.id.tipStub);
		}
		// With no stub found, only tip_ll is toggled, and its visibility follows isRbtVisiable;
		// tip_ll must already have been found during an earlier show.
		if (tipStub == null) {
			tip_ll.setVisibility(isRbtVisiable ? View.VISIBLE : View.GONE);
		} else {
			if (visiable) {
				tipStub.setVisibility(View.VISIBLE);
				tipStub.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.menu_in));
				
				
				// The tip views exist only after the stub inflates, so they are looked up here on
				// every show.
				tip_ll = findViewById(R.id.tip_ll);
				tip_left_bt = (Button) findViewById(R.id.tip_left_bt);
				tip_tv = (TextView) findViewById(R.id.tip_tv);
				tip_right_bt = (Button) findViewById(R.id.tip_right_bt);

				tip_left_bt.setVisibility(isLbtVisiable ? View.VISIBLE : View.GONE);
				tip_right_bt.setVisibility(isRbtVisiable ? View.VISIBLE : View.GONE);
				// Hook for the subclass to fill in text and listeners once the buttons have their
				// visibility set.
				setTipView(tip_left_bt, tip_right_bt, tip_tv);
				
			} else {
				// The out animation starts and the stub is hidden at once, within the same call.
				tipStub.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.menu_out));
				tipStub.setVisibility(View.GONE);

			}
		}
	}

	/**
	 * Called once per setContentView, after the subclass view is in the container and before
	 * initData sets the title.
	 */
	protected abstract void setupTitleBar(TitleBar titleBar);

	/**
	 * Called on each visible showTipView with the tip views just found.
	 */
	protected abstract void setTipView(Button tip_left_bt, Button tip_right_bt, TextView tip_tv);
	
	@Override
	public void remoteLoginResult(int status) {
		super.remoteLoginResult(status);
		Log.i(TAG, "remote login fail, status is "+ status);
		// Status 2 marks the remote login as failed. The error screen opens only while
		// isRemoteConnectionErrShow is unset, and nothing here clears that flag, but the
		// remote_account_illegal broadcast is sent on every status-2 result.
		if (2 == status) {
			Parameter.REMOTE_LOGIN_SUCCESS = false;
			Log.i(TAG, "the account is " + Parameter.REMOTE_USERNAME);
			if (!Parameter.isRemoteConnectionErrShow) {
				Parameter.isRemoteConnectionErrShow = true;
				Intent intentAct = new Intent("android.intent.action.RemoteConnectionErrActivity");
				intentAct.putExtra(IntentExtraName.REMOTE_CONNECTION_ERR_ACCOUNT, Parameter.REMOTE_USERNAME);
				mContext.startActivity(intentAct);
			}
			Intent intentBro = new Intent("remote_account_illegal");
			mContext.sendBroadcast(intentBro);
		}
	}

}
