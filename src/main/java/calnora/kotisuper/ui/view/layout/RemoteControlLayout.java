/*
 * Shows the gateways from Parameter.gatewayMap as a list in the system settings screen, with
 * buttons on each row to switch remote access on or off and to bind or unbind the gateway, and
 * header panels that show the remote login state. The constructor inflates the layout and calls
 * init, which fills gateWayList from the map and attaches GateWayListAdapter. Clicking on/off
 * stores the row's gateway in updatingGateWay and sends a control message. Outside callers then
 * use updateRemoteState, updateRemoteState2 and updateRemoteBindState to write results back into
 * the shared map, the preferences and the list before the adapter is refreshed. Binding needs a
 * stored machine code, which getMachineCode derives from the current server's uuid.
 */
package calnora.kotisuper.ui.view.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import calnora.kotisuper.Almighty.AlmightyType;
import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.LoadingPage;
import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.GateWay;
import calnora.kotisuper.db.HiConfigure;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.ui.activity.RemoteBindGateway;
import calnora.kotisuper.ui.activity.RemoteUnbindGateway;
import calnora.kotisuper.ui.activity.SystemSetting;
import calnora.kotisuper.ui.dialog.CustomDialog;
import calnora.kotisuper.utils.Utils;

public class RemoteControlLayout extends FrameLayout implements View.OnClickListener{

	/**
	 * Message code posted to Parameter.mHandData after showModifyTipDialog generates a machine
	 * code.
	 */
	public static final int UPDATE_MSG = 1;
	public static final int SAVE_DEFENCE_SET_DATA = 0 ;
	public static final int UPDATE_BIND_STATUS = 11;// 刷新远程控制绑定状态

	private ListView iplist;

	private GateWayListAdapter gateWayListAdapter;

	private SystemSetting mContext;
	private Button loginBtn;
	private Button registerBtn;
	private TextView accountTV;
	private TextView masterTV;
	private LinearLayout no_control_ll;
	private LinearLayout no_login_layout;
	private LinearLayout login_suc_layout;
	private Handler handler;
	private String TAG = "RemoteControlLayout";
	/**
	 * Rows shown by the adapter. It holds the same GateWay objects as Parameter.gatewayMap, so
	 * changing a row's fields changes the map's entries. Only init and updateGateWayList rebuild
	 * it.
	 */
	private ArrayList<GateWay> gateWayList = new ArrayList<GateWay>();
	private TitleBar mRemoteLoginBtn;
	private TextView tip;
	/**
	 * Gateway whose on/off button was pressed last. updateRemoteState reads it, so such a click
	 * must set it before that method runs.
	 */
	private GateWay updatingGateWay;
	/**
	 * The remotecontrol layout is added before init because init looks up its child views.
	 */
	public RemoteControlLayout(SystemSetting context) {
		super(context);
		this.mContext = context;
		mLayout = (LinearLayout) LinearLayout.inflate(mContext,
				R.layout.remotecontrol, null);
		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(mLayout,params);
		init();
	}
	private LinearLayout mLayout;
	public BroadcastReceiver mNetWorkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG,"mNetWorkReceiver BroadcastReceiver");
        }
    };
    public void setHandler(Handler handler){
    	this.handler = handler;
    }
    private void init(){
        tip = (TextView) mLayout.findViewById(R.id.no_login_tip);
        accountTV = (TextView) findViewById(R.id.login_suc_remote_account);
        masterTV = (TextView) findViewById(R.id.current_master);
        iplist = (ListView) mLayout.findViewById(R.id.list_lv);
        no_control_ll = (LinearLayout) mLayout.findViewById(R.id.no_control_ll);
        no_login_layout = (LinearLayout) mLayout.findViewById(R.id.remote_no_login_tip);
        login_suc_layout = (LinearLayout) mLayout.findViewById(R.id.remote_login_suc_tip);
        initUI();
        // Without remote support in the current configuration, both login panels stay hidden,
        // overriding what initUI just set.
        if(!Parameter.curAlmighty.user_remote){
        	no_login_layout.setVisibility(View.GONE);
        	login_suc_layout.setVisibility(View.GONE);
        }
        // Each map entry is marked as added and appended in the map's iteration order. With an
        // empty map no adapter is set and gateWayListAdapter stays null, which updateView and
        // updateRemoteBindState check for.
        for (Map.Entry<String, GateWay> entry : Parameter.gatewayMap.entrySet()) {
        	entry.getValue().isadded = true;
            gateWayList.add(entry.getValue());
            gateWayListAdapter = new GateWayListAdapter();
            
            iplist.setAdapter(gateWayListAdapter);
        }
  
     }
    /**
     * Picks which panels show. With no gateways only the no-control panel is visible. Otherwise
     * the list shows, and the no-login hint shows until remote login succeeds. The success panel
     * shows only when login succeeded, the username and password are non-empty and a current
     * server is set; its two labels are built by appending the username and server name to their
     * string resources.
     */
    public void initUI(){
		if(Parameter.gatewayMap.size() != 0){
			no_login_layout.setVisibility(Parameter.REMOTE_LOGIN_SUCCESS ? View.GONE : View.VISIBLE);
			iplist.setVisibility(View.VISIBLE);
			no_control_ll.setVisibility(View.GONE);
			
				if(Parameter.REMOTE_LOGIN_SUCCESS && !"".equals(Parameter.REMOTE_USERNAME)
						&&!"".equals(Parameter.REMOTE_PASSWORD) && Parameter.curServer != null){
					String account = getResources().getString(R.string.js_remote_current_account);
					account += Parameter.REMOTE_USERNAME;
					String master = getResources().getString(R.string.js_remote_current_master);
					master += Parameter.curServer.name;
					login_suc_layout.setVisibility(View.VISIBLE);
					accountTV.setText(account);
					masterTV.setText(master);
				}else{
					login_suc_layout.setVisibility(View.GONE);
				}
			
		}else{
			login_suc_layout.setVisibility(View.GONE);
			no_login_layout.setVisibility(View.GONE);
			no_control_ll.setVisibility(View.VISIBLE);
			iplist.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		v.getId();
		
	}

	private void linkServer(GateWay gateWay){
		Parameter.curServer = gateWay;
		Parameter.curAlmighty = AlmightyType.getAlmighty();
		
		if(Utils.ipIsExact(gateWay.localIp)){
			Intent iten = new Intent(mContext, LoadingPage.class);
			mContext.startActivity(iten);
			mContext.finish();
			Log.e(TAG, "linkServer");
		}
		
	}

	/**
	 * Redraws rows from gateWayList as it stands. It does not reread Parameter.gatewayMap, so
	 * gateways added to the map after init appear only once updateGateWayList has run.
	 */
	public void updateView() {
        // 根据数据进行绑定
		if (gateWayListAdapter != null) {
			gateWayListAdapter.notifyDataSetChanged();
		}
	}



	/**
	 * Caches the four row views so that recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView mTv_uuid;
		TextView mTv_name;
		Button mBt_addControl;
		Button mBt_remoteControl;
	}
	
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final GateWay gateway = gateWayList.get(position);
			ViewHolder holder;
			View view = convertView;
			// A new row is inflated only when no recycled view is given; a recycled view carries
			// its holder in its tag.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.remote_control_item, null);
				holder.mBt_addControl = (Button) view.findViewById(R.id.add_control_bt);
				holder.mTv_uuid = (TextView) view.findViewById(R.id.gatewayuuid);
				holder.mTv_name = (TextView) view.findViewById(R.id.gatewayname);
				holder.mBt_remoteControl = (Button) view.findViewById(R.id.remote_setting);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			if (gateway != null) {
				holder.mTv_uuid.setText(gateway.uuid);
				holder.mTv_name.setText(gateway.name);
				if(Parameter.REMOTE_LOGIN_SUCCESS || !Parameter.curAlmighty.user_remote){
					// Tag "00FF" gives the on label and shows the bind button; any other tag gives
					// the off label and hides it.
					if("00FF".equals(gateway.remoteTag)){
						holder.mBt_addControl.setText(R.string.js_remote_on);
						holder.mBt_addControl.setBackgroundColor(getResources().getColor(R.color.remote_bind_btn_on));
						holder.mBt_remoteControl.setVisibility(View.VISIBLE);
						
						// With remote on, the on/off colour then follows the bind state: bound
						// keeps the on colour and unbound gets the off colour.
						if(gateway.isBindStr.equals("bind")){
							holder.mBt_remoteControl.setText(R.string.js_remote_unbind);
							holder.mBt_addControl.setBackgroundColor(getResources().getColor(R.color.remote_bind_btn_on));
						}else if(gateway.isBindStr.equals("unbind")){
							holder.mBt_remoteControl.setText(R.string.js_remote_bind);
							holder.mBt_addControl.setBackgroundColor(getResources().getColor(R.color.remote_bind_btn_off));
						}
					}else{
						holder.mBt_remoteControl.setVisibility(View.GONE);
						holder.mBt_addControl.setText(R.string.js_remote_off);
						holder.mBt_addControl.setBackgroundColor(getResources().getColor(R.color.remote_bind_btn_off));
					}

					if(!Parameter.curAlmighty.user_remote){
						holder.mBt_remoteControl.setVisibility(View.GONE);
					}
					// 判断该网关是否是当前服务器,如果不是,则不显示远程开关和绑定按钮
					if(gateway.equals(Parameter.curServer)){
						if(Parameter.curServer !=null){
							Log.i(TAG, "the gateway is equal with curserver : " +  Parameter.curServer.uuid);
						}
						holder.mBt_addControl.setVisibility(View.VISIBLE);
					}else{
						if(Parameter.curServer !=null){
							Log.i(TAG, "the gateway is not equal with curserver, info ： "+ 
									"the uid of gateway is " + gateway.uuid + ", the uid of curserver is " + Parameter.curServer.uuid);
						}
						// 不相等时, 隐藏远程开启和绑定按钮
						Log.i(TAG, "hide the button of OFF/ON and bind/unbind");
						holder.mBt_addControl.setVisibility(View.GONE);
						holder.mBt_remoteControl.setVisibility(View.GONE);
					}

					if(KotiSuperApllication.connectionType == Parameter.LOCAL_CONNECTION){
						holder.mBt_addControl.setEnabled(true);
					}else{
						holder.mBt_addControl.setEnabled(false);
					}
					// Listeners are attached again on every bind, so a recycled row's buttons act
					// on the gateway now at this position.
					holder.mBt_addControl.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.i("aa", "11-点击OFF/ON");
							// Sends the opposite of the current tag: "00FF" sends "0000" and any
							// other tag sends "00FF". The tag itself is unchanged here;
							// updateRemoteState flips it later using updatingGateWay.
							updatingGateWay = gateway;
							Msg msg;
							if(gateway.remoteTag.equals("00FF")){
								msg = MsgFactory.getRemoteControlMsg("0000");
							}else {
								msg = MsgFactory.getRemoteControlMsg("00FF");
							}
					      	KotiSuperApllication.getInstance().sendMsg(msg);
						}
					});
					
					holder.mBt_remoteControl.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.i("aa", "11-gateway.isBindStr = " + gateway.isBindStr);
							// A bound gateway opens the unbind flow. An unbound one goes through
							// bindGateway, which checks the machine code first.
							if(gateway.isBindStr.equals("bind")){
								RemoteUnbindGateway rug = new RemoteUnbindGateway(mContext,gateway,position);
							}else if(gateway.isBindStr.equals("unbind")){
								bindGateway(gateway,position);
							}
						}
					});
				}else{
					holder.mBt_remoteControl.setVisibility(View.GONE);
					holder.mBt_addControl.setVisibility(View.GONE);
				}
			}
			return view;
		}
	}
	/**
	 * Flips the remoteTag of the map entry whose uuid matches updatingGateWay between "00FF" and
	 * "0000", and gives updatingGateWay the same new value. Each match is saved under its map key.
	 * After the loop the last matched key is saved again with updatingGateWay's text and the list
	 * is redrawn. With no match nothing is saved or redrawn.
	 */
	public void updateRemoteState(){
		Log.e(TAG,"更改远程状态");
		String key = null;
		Log.i(TAG,"0Parameter.gatewayMap=="+Parameter.gatewayMap);
		for (Map.Entry<String, GateWay> entry : Parameter.gatewayMap.entrySet()) {
			if(entry.getValue().uuid.equals(updatingGateWay.uuid)){
				key = entry.getKey();
				if(entry.getValue().remoteTag.equals("00FF")){
					updatingGateWay.remoteTag = "0000";
					entry.getValue().remoteTag = "0000";
				}else{
					updatingGateWay.remoteTag = "00FF";
					entry.getValue().remoteTag = "00FF";
				}
				KotiSuperApllication.getInstance().savePreference(key,entry.getValue().toString());
			}
		}
		Log.i(TAG,"2Parameter.gatewayMap=="+Parameter.gatewayMap);
		if(key!=null){
			KotiSuperApllication.getInstance().savePreference(key,updatingGateWay.toString());
			gateWayListAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Sets the given tag instead of toggling and matches the entry by Parameter.curServer's uuid,
	 * so curServer must be non-null. It saves and redraws the same way as updateRemoteState.
	 */
	public void updateRemoteState2(String newTag){
		String key = null;
		for (Map.Entry<String, GateWay> entry : Parameter.gatewayMap.entrySet()) {
			if(entry.getValue().uuid.equals(Parameter.curServer.uuid)){
				key = entry.getKey();
				Parameter.curServer.remoteTag = newTag;
				entry.getValue().remoteTag = newTag;
				KotiSuperApllication.getInstance().savePreference(key,entry.getValue().toString());
			}
		}
		if(key!=null){
			KotiSuperApllication.getInstance().savePreference(key,Parameter.curServer.toString());
			gateWayListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Set while updateRemoteBindState runs; a call that arrives during that time returns without
	 * doing anything.
	 */
	private boolean temp = false;
	/**
	 * Status 1 reconciles every gateway's bind state with Parameter.bindGateWayList; any other
	 * status only rebuilds and redraws the list.
	 */
	public void updateRemoteBindState(int status){
		if(temp == false){
			temp = true;
			Log.i("aa", "11-value = "+status);
			
			if(status == 1){
				boolean flag = false;
				int size = Parameter.bindGateWayList.size();
				for (Map.Entry<String, GateWay> entry : Parameter.gatewayMap.entrySet()) {
					// 绑定人信息设置
					GateWay gateWay;
					boolean bound = false;
					// A gateway counts as bound when any bind entry's remoteId equals its uuid.
					// For example, with a single bind entry whose remoteId is A, gateway A becomes
					// "bind" and gateway B becomes "unbind". A bind entry matching the current
					// server also copies its remote name, status and id into curServer.
					if(size > 0){
						for(int i=0;i<size;i++){
							gateWay = Parameter.bindGateWayList.get(i);
							if(Parameter.curServer!=null
									&& gateWay.remoteId.equals(Parameter.curServer.uuid)){
								flag = true;
								Parameter.curServer.remoteName = gateWay.remoteName;
								Parameter.curServer.remoteStatus = gateWay.remoteStatus;
								Parameter.curServer.remoteId = gateWay.remoteId;	
							}
							if(entry.getValue().uuid.equals(gateWay.remoteId)){
								bound = true;
							}
							
						}
						String bindStr = bound ? "bind" : "unbind";
						// The preference is written only when the bind string actually changes.
						if(!entry.getValue().isBindStr.equals(bindStr)){
							entry.getValue().isBindStr = bindStr;
							KotiSuperApllication.getInstance().savePreference(entry.getKey(), entry.getValue().toString());
						}
						// flag is declared outside the map loop, so once any pass has matched
						// curServer it stays set. Until then, each pass clears curServer's remote
						// data.
						if(!flag){
							setRemoteData();
						}	
					}else{
						setRemoteData();
						if(!entry.getValue().isBindStr.equals("unbind")){
							entry.getValue().isBindStr = "unbind";
							KotiSuperApllication.getInstance().savePreference(entry.getKey(), entry.getValue().toString());
						}
					}
				}
				// Rebuilding gateWayList from the map picks up gateways added to the map since
				// init.
				updateGateWayList();
				if(gateWayListAdapter!=null){
					gateWayListAdapter.notifyDataSetChanged();
				}
			}else{
				updateGateWayList();
				if(gateWayListAdapter!=null){
					gateWayListAdapter.notifyDataSetChanged();
				}
			}
			temp = false;
		}
	}
	
	/**
	 * Resets curServer's remote owner fields to empty and zero; does nothing when there is no
	 * current server.
	 */
	private void setRemoteData(){
		if(Parameter.curServer !=null){
			Parameter.curServer.remoteName = "";
			Parameter.curServer.remoteStatus = 0;
			Parameter.curServer.remoteId = "";
		}
	}
	
	/**
	 * Refills gateWayList in the map's iteration order with the same GateWay objects.
	 */
	private void updateGateWayList(){
		gateWayList.clear();
		int i=0;
		for (Map.Entry<String, GateWay> entry : Parameter.gatewayMap.entrySet()) {
			gateWayList.add(entry.getValue());
			i++;
		}
	}
	
	/**
	 * Needs a usable machine code. Without one it offers to create it; with one it passes the code
	 * to RemoteBindGateway together with the gateway and the row position.
	 */
	private void bindGateway(GateWay gateway, int position) {
		// 获取设备触发码数据库数据
		HiConfigure configure = DataManage.getConfigure("machine_code");
		if (isModifyMachineCode(configure)) {
			showModifyTipDialog();
		}else{
			RemoteBindGateway rbg = new RemoteBindGateway(gateway,configure.param_value,position,mContext);
		}
	}
	
	/**
	 * True when the machine_code configuration has no usable value: null, empty, or equal to the
	 * sixteen-zero string held in machineCodeMd5.
	 */
	private boolean isModifyMachineCode(HiConfigure configure) {
		String machineCodeMd5 = "0000000000000000";
		
		Log.i("aa", "11-machineCodeMd5-configure.param_value="+configure.param_value);
		return configure.param_value == null || configure.param_value.equals("")
				|| configure.param_value.equals(machineCodeMd5);
	}
	
	/**
	 * 设置弹出框，第一次获取设备触发码时用
	 */
	private void showModifyTipDialog() {
		// The right button generates and stores the code, then posts UPDATE_MSG to
		// Parameter.mHandData; the left button only closes the dialog.
		CustomDialog modifyTipDialog = new CustomDialog(mContext, false, true, false, true, true) {
			@Override
			protected void performLeftBtn() {
				dismiss();
			}

			@Override
			protected void performRightBtn() {
				getMachineCode();
				Parameter.mHandData.sendEmptyMessage(UPDATE_MSG);
				dismiss();
			}

		};
		modifyTipDialog.mMessage.setText(R.string.js_remote_tip);
		modifyTipDialog.mLefterBtn.setText(R.string.cancel);
		modifyTipDialog.right_button.setText(R.string.js_remote_update_now);
		modifyTipDialog.show();
	}
	
	/**
	 * 获取触发码并存入数据库
	 */
	private void getMachineCode(){
		// The stored code is the six characters at index 8 up to 14 of the MD5 of the current
		// server's uuid followed by "KOTI", i.e. d.substring(8, 14) for a 32-character digest d.
		// Nothing is stored when there is no server or uuid, or when the digest is not 32
		// characters long.
		HiConfigure configure = DataManage.getConfigure("machine_code");
		if (Parameter.curServer != null && Parameter.curServer.uuid != null) {
			String machineCodeMd5 = Utils.md5(Parameter.curServer.uuid + "KOTI");
			Log.i("aa", "11-machineCodeMd5.length() = " + machineCodeMd5.length());
			if (machineCodeMd5.length() == 32) {
				configure.param_value = machineCodeMd5.substring(8, 14);
				DataManage.updateConfigure(configure, mContext);
				Log.i("aa", "11-machineCodeMd5-configure.param_value = "+configure.param_value);
			}
		}
	}
}
