/*
 * Builds the shared screen frame for the app's activities and keeps it in step with the connection
 * mode. A subclass's setContentView goes through initLayout, which places its body in a content
 * frame under a title bar, calls the subclass's setupTitleBar, then refreshes the current server
 * from the gateway map. A bottom tip bar can be shown from a ViewStub and filled in by setTipView.
 * Connection events go from connectionStateChanged through the handler to the enter*State methods,
 * and "notify_message" broadcasts go through the receiver to the same methods. Those methods
 * update static fields on KotiSuperApllication and Parameter and change the title-bar icon and
 * right area to match.
 */
package calnora.kotisuper.base.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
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
import calnora.kotisuper.kotisuperMain;
import calnora.kotisuper.macro.IntentExtraName;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.net.ConnectionStateEvent;
import calnora.kotisuper.service.JgRemote;
import calnora.kotisuper.ui.view.layout.TitleBar;

import velsato.android.base.util.NullUtils;

/**
 * 模板化Activity，规范整个系统的风格
 * <p/>
 * 结构包括顶部的标题栏，中间为Body，可定制使用tipView可以放在底部
 * <p/>
 * 提供方法定义顶部标题栏的内容，定制底部的tipView的内容。
 * <p/>
 */
@SuppressLint("NewApi")
public abstract class TemplateFragmentActivity extends BaseFragmentActivity{
	private static final String TAG="TemplateFragment";
	// Body的容器View
	protected FrameLayout mContainer;

	// 标题栏的容器View
	protected TitleBar mTitleBar;

	protected Button tip_left_bt;
	protected Button tip_right_bt;
	protected View tip_ll;
	protected TextView tip_tv;
	
	/**
	 * Root of the base layout, looked up in initComponents.
	 */
	View base_layout;//总的框架
	
	/**
	 * Static, so shared by every template activity. It is set once the host password has been read
	 * in remote mode, and cleared on entering the no-connection or local state so the next remote
	 * entry reads the password again.
	 */
	private static boolean getOnce=false;
	  /**
	 * 管理提示底栏的ViewStub
	 */
	private ViewStub tipStub;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");

	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
		// The download dialog is held statically by kotisuperMain, so stopping any template
		// activity dismisses it.
		if(kotisuperMain.mDownLoadDialog != null)
			kotisuperMain.mDownLoadDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Pairs with the registration done in onResume.
		unregisterReceiver(mNotifyMsgReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// The receiver is registered even when there is no title bar; the rest of the refresh
		// needs mTitleBar.
		registerReceiver(mNotifyMsgReceiver, new IntentFilter(
				"notify_message"));
		if (mTitleBar != null) {
			
			// No current server or an empty gateway map forces the NO_CONNECTION type before the
			// icon is chosen below.
			if(Parameter.curServer==null||Parameter.gatewayMap.size()==0){
				mTitleBar.setTitle(R.string.app_name);
				KotiSuperApllication.connectionType=Parameter.NO_CONNECTION;
			}else{			
				mTitleBar.setTitle(Parameter.curServer.name);
			}
			
			if (KotiSuperApllication.connectionType == Parameter.NO_CONNECTION) {
				mTitleBar.setTitleLeftImg(R.drawable.no_connection);
				// Same resets as enterNoConnectionState, but isConnection and the right area are
				// left unchanged here.
				Parameter.SP_HOST_PASS = "";
				Parameter.FIRST_CLICK=true;
				getOnce = false;
			} else if (KotiSuperApllication.connectionType == Parameter.LOCAL_CONNECTION) {
				mTitleBar.setTitleLeftImg(R.drawable.local_connection);
			} else {
				mTitleBar.setTitleLeftImg(R.drawable.remote_connection);
			}
			Log.i(TAG, "register the broadcastReceiver of  mNotifyMsgReceiver ");
		}

	}
	 /**
	 * 模板化的Activity直接调用setContentView设置Body中的View(这是为了便于寻找tipStub,
	 * 也为了代码风格的一致，我们应该让使用者知道他是在操作Body)
	 * 
	 */
	@Override
	public void setContentView(View view) {
		// Both overloads go through initLayout, so a subclass's view fills the content frame and
		// never replaces the whole window.
		initLayout(view);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated with no parent, so initLayout supplies MATCH_PARENT params when adding it.
		View content = getLayoutInflater().inflate(layoutResID, null);
		initLayout(content);
	}
	
	/**
	 * 初始化布局
	 * 
	 * @param content
	 */
	private void initLayout(View content) {
		// The base layout must be set before initComponents looks up its ids. The body is added
		// after mContainer exists, setupTitleBar runs once the title bar is found, and initData
		// runs last so the server name can override the subclass's title.
		super.setContentView(R.layout.baselayout);
		initComponents();
		mContainer.addView(content, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		

		// 初始化设置标题栏
		setupTitleBar(mTitleBar);
		// 加载数据
		initData();
	}
	/**
	 * 初始化内容
	 */
	private void initData() {
	
		// Swaps curServer for the gateway-map entry with the same uuid and recomputes curAlmighty
		// from it. With no match, curServer and the title stay as they were; if several entries
		// share the uuid, the last one iterated wins.
		if(Parameter.curServer !=null){
			for (Map.Entry<String, GateWay> localEntry : Parameter.gatewayMap.entrySet()) {
				   if(localEntry.getValue().uuid.equals(Parameter.curServer.uuid)){	
					   Parameter.curServer = localEntry.getValue();
					   mTitleBar.setTitle(Parameter.curServer.name);
					   Parameter.curAlmighty = AlmightyType.getAlmighty();
				   }
				}
		}
		
	}

	/**
	 * 初始化TitleBar
	 * 
	 */
	private void initComponents() {
		Log.i(TAG, "get the object of mTitlteBar");
		base_layout=findViewById(R.id.base_layout);
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mContainer = (FrameLayout) findViewById(R.id.content_view);
	}

	/**
	 * Lets a subclass supply the stub; otherwise showTipView finds R.id.tipStub lazily.
	 */
	public void setTipStub(ViewStub tipStub) {
		this.tipStub = tipStub;
	}

	/**
	 * 展示或隐藏tipView
	 * 
	 * @param visible
	 *            可以看到
	 */
	protected void showTipView(boolean visible, boolean isLbtvisible,
			boolean isRbtvisible) {
		// 如果tipStub未被初始化，赶紧的
		if (tipStub == null) {
			tipStub = (ViewStub) findViewById(R.id.tipStub);
		}
		// 当前Layout中不包含tipStub，默认调整为底栏的显示方式
		if (tipStub == null) {
			// Without a stub, only tip_ll is toggled, and it follows isRbtvisible; visible and
			// isLbtvisible have no effect.
			tip_ll.setVisibility(isRbtvisible ? View.VISIBLE : View.GONE);
		} else {
			// 当前Layout包含tipStub,显示，隐藏并加动画
			if (visible) {
				// 1.显示，播放动画
				tipStub.setVisibility(View.VISIBLE);
				Animation _in = AnimationUtils.loadAnimation(this, R.anim.menu_in);
				tipStub.startAnimation(_in);

				// 初始化相关View
				tip_ll = findViewById(R.id.tip_ll);
				// These lookups come after setVisibility(VISIBLE), which inflates a ViewStub on
				// its first call, so the tip ids exist by now. setTipView runs after the buttons'
				// visibility is set.
				tip_left_bt = (Button) findViewById(R.id.tip_left_bt);
				tip_tv = (TextView) findViewById(R.id.tip_tv);
				tip_right_bt = (Button) findViewById(R.id.tip_right_bt);
				// 设置Visibility
				tip_left_bt.setVisibility(isLbtvisible ? View.VISIBLE : View.GONE);
				tip_right_bt.setVisibility(isRbtvisible ? View.VISIBLE : View.GONE);
				// 定制TipView
				setTipView(tip_left_bt, tip_right_bt, tip_tv);

			} else {
				// 2.隐藏动画
				Animation out = AnimationUtils.loadAnimation(this, R.anim.menu_out);
				tipStub.startAnimation(out);
				// The view is set to GONE right after the out animation starts, not when it
				// finishes.
				tipStub.setVisibility(View.GONE);
			}
		}
	}
	
	

	/**
	 * 本地模式
	 */
	private void localConnection() {
		// 设置本地模式下的服务指向
		KotiSuperApllication.isConnection = true;
		KotiSuperApllication.connectionType = Parameter.LOCAL_CONNECTION;
		// 设置标题栏图片
		mTitleBar.setTitleLeftImg(R.drawable.local_connection);
	}
	
	
	private void remoteConnection() {
		// 设置远程模式下的服务指向
		KotiSuperApllication.connectionType = Parameter.REMOTE_CONNECTION;
		// 设置标题栏图片
		mTitleBar.setTitleLeftImg(R.drawable.remote_connection);
		// After switching the type and icon, starts a remote login with a new JgRemote.
		linkRemoteConnection();

	}

	 /**
	 * 不同activity定制不同的Titlebar
	 */
	protected abstract void setupTitleBar(TitleBar titleBar);

	/**
	 * 子类定制tipView，画上元素
	 */
	protected abstract void setTipView(Button leftbt, Button rightbt, TextView tv);

	
	/**
	 * An empty or null message re-applies the state routine for the current connection type,
	 * refreshing the icon and right area. Any other text is only shown as a toast.
	 */
	BroadcastReceiver mNotifyMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "Msg Received");
			Log.d(TAG, "connection type="+KotiSuperApllication.connectionType);
			Log.d(TAG, "connection state="+KotiSuperApllication.isConnection);
			
			String message = intent.getStringExtra("notify_message");
			Log.d(TAG, "message="+message);
			if(NullUtils.isEmpty(message)) 
			{
				if (KotiSuperApllication.connectionType == Parameter.NO_CONNECTION){
					
					 enterNoConnectionState();
				}
				else if (KotiSuperApllication.connectionType == Parameter.LOCAL_CONNECTION){
					
					enterLocalConnectionState();
				}else{
					
					enterRemoteConnectionState();
				}

			}
			
			else
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		}
	};

	 // 按连接状态码切换连接模式
	 Handler handler = new Handler(){
		 @Override
		 public void handleMessage(Message msg) {
			// Status codes map to modes: 21 and 22 go local, and 13 and 16 go remote. Codes 14,
			// 15, 17 and 19 drop to no connection unless the mode is local, while 23 and 24 drop
			// to no connection unless it is remote. For example, 15 received while local changes
			// nothing, and unlisted codes are ignored.
			int type=msg.what;
			switch (type) {
			
			case 21:
			case 22:
				enterLocalConnectionState();
				break;			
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
			
					

			default:
				break;
			}			
		}
	};
	
	@Override
	public void connectionStateChanged(ConnectionStateEvent e) {
		 int state =e.getConnectionMode();
		 Log.i("TCPControllSocket", "receive connection state at the TemplateFragmentActivity");
		 Log.i("TCPControllSocket", "state = "+state);
		 // The mode is posted as the message's what value. The handler was created with the
		 // activity on that thread's looper, so the view changes in enter*State run there even if
		 // the event comes from another thread.
		 handler.sendEmptyMessage(state);
	}

	private void enterNoConnectionState(){
		KotiSuperApllication.isConnection = false;
		KotiSuperApllication.connectionType = Parameter.NO_CONNECTION;
		mTitleBar.setTitleLeftImg(R.drawable.no_connection);
		Parameter.SP_HOST_PASS = "";
		Parameter.FIRST_CLICK=true;
		getOnce = false;
		
		setRightVisibility(View.VISIBLE);
	}
	
	private void enterRemoteConnectionState(){
		
		 // Local mode takes priority: a remote signal received while local is ignored. When it
		 // does apply, the right area is hidden and the host password is fetched.
		 if (KotiSuperApllication.connectionType != Parameter.LOCAL_CONNECTION) {
			 KotiSuperApllication.isConnection = true;
			 KotiSuperApllication.connectionType = Parameter.REMOTE_CONNECTION;
			 mTitleBar.setTitleLeftImg(R.drawable.remote_connection);
			 setRightVisibility(View.GONE);
			 getHostPassword();
		 }
		 
	}
	
	private void enterLocalConnectionState(){
		Log.i(TAG, "进入本地控制模式");
		KotiSuperApllication.isConnection = true;
		KotiSuperApllication.connectionType = Parameter.LOCAL_CONNECTION;
		mTitleBar.setTitleLeftImg(R.drawable.local_connection);
		setRightVisibility(View.VISIBLE);
		// Cleared so that a later remote entry reads the password again.
		getOnce = false;
	}
	
	private void setRightVisibility(int visibility){
		// Enabled state is tied to visibility, so a hidden right area also takes no clicks.
		mTitleBar.right_lay.setVisibility(visibility);
		if(View.VISIBLE == visibility)
			mTitleBar.right_lay.setEnabled(true);
		else 
			mTitleBar.right_lay.setEnabled(false);
	}
	
	private void getHostPassword(){
		
		// Runs at most once per remote session. For example, with getOnce false and SP_HOST_PASS
		// "", the preference keyed by the server uuid is read and getOnce becomes true, so later
		// calls are skipped until a state change resets it. A null result becomes "".
		if(!getOnce && Parameter.curServer!=null){
			if (Parameter.SP_HOST_PASS == null || Parameter.SP_HOST_PASS.length() == 0) {
				getOnce = true;
				Parameter.SP_HOST_PASS = KotiSuperApllication.getInstance()
						.getStrPreference(Parameter.curServer.uuid);
				
				Log.i(TAG, "进入了远程控制模式，获取主机密码");
				
			}
			
			if(Parameter.SP_HOST_PASS == null)
				Parameter.SP_HOST_PASS = "";
		}
	}
	
	private void linkRemoteConnection(){
		Log.i(TAG, "TCPControllSocket- start link remote");
		 new JgRemote(mContext).loginRemote(null);
	}
	
	
	/**
	 * remote login result
	 * **/
	@Override
	public void remoteLoginResult(int result) {
		super.remoteLoginResult(result);
		Log.i(TAG, "remote login fail, status is "+result);
		// Only result 2 is handled. The error activity is opened by an implicit action at most
		// once, because isRemoteConnectionErrShow is only ever set here. The
		// "remote_account_illegal" broadcast is sent every time.
		if (result == 2) {// -账号在服务器不存在	
			Parameter.REMOTE_LOGIN_SUCCESS = false;
			Log.i(TAG, "the account is "+Parameter.REMOTE_USERNAME);
			if (!Parameter.isRemoteConnectionErrShow) {
				Parameter.isRemoteConnectionErrShow = true;
				Intent intentAct = new Intent(
						"android.intent.action.RemoteConnectionErrActivity");
				intentAct.putExtra(IntentExtraName.REMOTE_CONNECTION_ERR_ACCOUNT,
						Parameter.REMOTE_USERNAME);
				mContext.startActivity(intentAct);
			}
			Intent intentBro = new Intent("remote_account_illegal");
			mContext.sendBroadcast(intentBro);
		}

	}

}
