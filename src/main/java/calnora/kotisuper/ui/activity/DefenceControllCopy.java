/*
 * Shows the user's defence zones in a grid and lets them arm, disarm or raise an emergency alarm
 * on a zone by tapping it, or edit or delete it by long-pressing it. onCreate loads the zones
 * through DataManage into mDefenceDevices, which GridAdapter draws directly. Zone updates arrive
 * either as DeviceStateUpdatedEvent callbacks, relayed through handler, or as
 * "defence_data_update" broadcasts; both end in updateDefenceAreaState or updateDefenceUI. When
 * the stored host password is 32 characters long, a tap may first open HostPwdDialog1, which is
 * given handler, and pendingValue and xjPos carry the chosen state and grid position until the
 * ALARM_FLAG or OTHER_FLAG case sends it. Screen size, feature rights and visibility flags are
 * shared globally through Parameter.
 */
package calnora.kotisuper.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.PartialTemplateActivity;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiConfigure;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.db.Room;
import calnora.kotisuper.db.Security_Area;
import calnora.kotisuper.defence.DefenceState;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.macro.SaveLocalDataSharePre;
import calnora.kotisuper.macro.ShowTip;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.net.DeviceStateUpdatedEvent;
import calnora.kotisuper.ui.dialog.AddDefenceDialog;
import calnora.kotisuper.ui.dialog.CustomDialog;
import calnora.kotisuper.ui.dialog.DefenceCodeDialog;
import calnora.kotisuper.ui.dialog.DefenceItemEditDialog;
import calnora.kotisuper.ui.dialog.DefenceMoreOperateDialog;
import calnora.kotisuper.ui.dialog.HostPwdDialog1;
import calnora.kotisuper.ui.view.layout.TitleBar;
import calnora.kotisuper.utils.Utils;

public  class DefenceControllCopy extends PartialTemplateActivity {
	private static final String TAG = "DefenceControll";
	/**
	 * Message.what codes handled by handler to send a pending emergency-alarm or arm/disarm
	 * command; the matching "ALARM" or "OTHER" type string goes to HostPwdDialog1 together with
	 * handler.
	 */
	private static final int ALARM_FLAG = 213; //急警指令
	private static final int OTHER_FLAG = 206; //其他指令
	/**
	 * Public message codes so that dialogs given this handler, such as DefenceItemEditDialog, can
	 * ask for the edit dialog or a full reload.
	 */
	public static final int OPEN_ADD_DEFENCE_DIALOG = 0;
	public static final int  UPDATE_DEFENCE_AFTER_DEL = 1; //更新防区列表
	public static final int UPDATE_SECURITY_AREA_STATE = 2;
	private static final int UPDATE_DEFENCE_CODE = 3;
	/**
	 * Values of the "defence_message_type" extra that onReceive switches on.
	 */
	public static final String ADD_DEFENCE_AREA = "add_defence_area";
	public static final String UPDATE_DEFENCE_AREA = "update_defence_area";
	public static final String UPDATE_DEFENCE_AREA_STATE = "update_defence_area_state";
	public HiDevice xjDev; //急警状态指令全局变量
	/**
	 * Index into mDefenceDevices (through adapter.getItem) of the zone whose command sendMsg or
	 * sendXJmsg sends next.
	 */
	public int xjPos = 0; //待发送指令的防区位置
	/**
	 * Null means no state is waiting; set only when the password dialog is opened, and written
	 * into the zone by the ALARM_FLAG or OTHER_FLAG case.
	 */
	private String pendingValue; //等待主机密码确认后写入的防区状态
	public static ShowDefenceTipDialog tipDialog;
	
	private int currentDeviceNum = 0;
	/**
	 * Cap on control devices of types 8 and 9 counted in openAddDefence; reaching it blocks adding
	 * a zone.
	 */
	private int MAX_DEVICE_NUM = 120; 
	private boolean OVERTIME_FLAG = true;
	/**
	 * Re-entry guards for updateDefenceAreaState and updateDefenceUI; being static, they are
	 * shared by every instance of the activity.
	 */
	private static boolean temp = false;
	private static boolean temp2 = false;
	private List<Security_Area> mList;
	private static String DEVICE_ID = "device_id";
	private static String NEW_VALUE = "new_value";

	/**
	 * Backing list of the grid; initData replaces it with the list from DataManage and publishes
	 * the same object as Parameter.allDefenceAreaList.
	 */
	private List<HiDevice> mDefenceDevices = new ArrayList<HiDevice>();
	private List<HiDevice> mAllDevices = new ArrayList<HiDevice>();
	private List<Room> mAllRoom = new ArrayList<Room>();

	private GridView defenceAreaGV;
	private GridAdapter adapter;
	private AddDefenceDialog addDefence;
	private DefenceCodeDialog dc;
	private DefenceMoreOperateDialog more;
    private CustomDialog noRoomTipDialog;
    private Context mContext;
	
	private Button armingBtn;
	//提示文本框
    private TextView mTipTV;    
    //当前编辑的防区
    private HiDevice defenceEdit;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        mContext = this;
        setContentView(R.layout.defence_layout);
        //设置是否切换到防区界面，目的是为了自动刷新界面
        Parameter.isDefenceControlShow = true;
        //关联UI
        defenceAreaGV = (GridView)findViewById(R.id.defence_area_gv);
        mTipTV = (TextView)findViewById(R.id.defence_area_data_change);
        //判断用户是否有防区功能权限
        if(Parameter.curAlmighty.defence_function){
        	initData();	        
            initViews();
            // Registration is conditional, so onDestroy unregisters only under the same feature
            // check.
            IntentFilter defenceFilter = new IntentFilter("defence_data_update");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From Android 13 the receiver is registered as not exported, so broadcasts from
                // other apps do not reach it.
                registerReceiver(defenceStateUpdateReceiver, defenceFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(defenceStateUpdateReceiver, defenceFilter);
            }
        }else{ //用户不存在防区功能权限
        	defenceAreaGV.setVisibility(View.GONE);
            mTipTV.setVisibility(View.VISIBLE);
            mTipTV.setText(R.string.have_no_defence);
        }        
    }

    private void initViews(){
        defenceAreaGV.setVisibility(View.VISIBLE);
        mTipTV.setVisibility(View.GONE);
        adapter = new GridAdapter();
        defenceAreaGV.setAdapter(adapter);
        Parameter.isHideDefenceDataChangeedText = SaveLocalDataSharePre.getInstance(mContext)
                .getbooleanValue("defence_data_changed");
        // Only the message text view is enabled; tapping outside closes the dialog.
        tipDialog = new ShowDefenceTipDialog(mContext,false,false,true,false,false,false,false,false);
        tipDialog.setCanceledOnTouchOutside(true);
    }
    
    /**
     * Reloads zones and rooms from the database; on an exception it only logs, so after the clear
     * the grid may show no zones.
     */
    private void initData(){
    	mAllDevices.clear();
    	mDefenceDevices.clear();
    	try {
    		// Runs before the zone list is read from the database.
    		KotiSuperApllication.getInstance().checkAllState();
    		mDefenceDevices = DataManage.getAllDfenceAreas();
    		//保存全局防区列表
    		Parameter.allDefenceAreaList = mDefenceDevices;
    		mAllRoom = DataManage.getRoomList2();//获取所有区域
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	//首次进入时获取屏幕尺寸，并查询所有防区状态
        if(Parameter.windowsH == 0){
			initWindowScale();
			Msg msg = MsgFactory.getCheckDefenceAreaStateMsg("FFFFFFFF", Utils.getRfid());
			KotiSuperApllication.getInstance().sendMsg(msg);
        }
    }
    
    /**
    * <br> 方法简述: 获取屏幕尺寸，并按 1080 * 1920 为标准计算缩放比例
    */
    private void initWindowScale() {
    	WindowManager wm = getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        Parameter.scaleX = (float)(width/1080.0);
        Parameter.scaleY = (float)(height/1920.0);
        //保存到全局变量
        Parameter.windowsW = width;
        Parameter.windowsH = height;
    }

    /**
	* <br> 方法简述: 用于接收广播，改变防区状态
	*/
	BroadcastReceiver defenceStateUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message_type = intent.getStringExtra("defence_message_type");
			String socket_link_id = intent.getStringExtra("defence_socket_link_id");
			String rfId = intent.getStringExtra("defence_rf_id");
			if(ADD_DEFENCE_AREA.equals(message_type)){
				//用于接收添加防区
				Log.i(TAG,"receive the add_defence_area, and then update the ui of defence code dialog");
				// The socket link id and RF channel from the broadcast are stored globally for the
				// defence code dialog to show.
				Parameter.addAreaData.socket_link_id = socket_link_id;
				Parameter.addAreaData.control_channel = rfId;
				dc.updateUI();
			}else if(UPDATE_DEFENCE_AREA.equals(message_type)){
				// Resets the data-changed flag, then reloads every zone from the database.
				Parameter.isHideDefenceDataChangeedText = false;
				updateDefenceUI();
			}else if(UPDATE_DEFENCE_AREA_STATE.equals(message_type)){
				Log.i("UDPControllSocket", "收到广播");
				String devId = intent.getStringExtra("defence_devid");
				String value = intent.getStringExtra("defence_value");
				updateDefenceAreaState(devId,value);
			}
		}
	};

	/**
	* <br> 方法简述: 更新防区UI，添加或删除防区，刷新全部防区数据
	*/
	Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	Bundle bundle = null;
        	String devId = "";
        	String value = "";
            switch (msg.what) {
            case OPEN_ADD_DEFENCE_DIALOG:
            	openAddDefenceDialog(defenceEdit); //防区编辑标识符
            	break;
            case UPDATE_DEFENCE_AFTER_DEL:
            	updateDefenceUI();
            	break;
            case UPDATE_SECURITY_AREA_STATE:       
            	//更新控件状态
            	bundle = msg.getData();
            	devId = bundle.getString(DEVICE_ID);
            	value = bundle.getString(NEW_VALUE);
            	updateDefenceAreaState(devId,value);
            	break;
			case ALARM_FLAG:
				// The confirmed state is written back into the list item first, because sendMsg
				// reads device.value from adapter.getItem(xjPos).
				if (pendingValue != null) ((HiDevice)adapter.getItem(xjPos)).value = pendingValue;
				sendXJmsg(); //发送急警数据
				break;
			case OTHER_FLAG:
				if (pendingValue != null) ((HiDevice)adapter.getItem(xjPos)).value = pendingValue;
				sendMsg();//发送布防数据
				break;
            }
        };
    };
    
    /**
     * Reloads all zones, then redraws the grid; temp2 keeps a nested call from starting a second
     * reload.
     */
    private void updateDefenceUI(){
    	if(!temp2){ //多线程
    		temp2 = true;
    		initData();
    		adapter.notifyDataSetChanged();
    		temp2 = false;
    	}
    }
	
	/**
	* <br> 方法简述: 更新具体防区状态
	*/
	private void updateDefenceAreaState(String devId,String value){
    	if(!temp){
    		temp = true;
        	boolean isExistAlarm = false;
	    	if(mDefenceDevices.size() > 0){
		    	for(int i=0; i<mDefenceDevices.size(); i++) {
		            HiDevice device = mDefenceDevices.get(i);
		            //根据传过来的id来获取对应的防区开关
		            if(devId.equals(device.device_id)){
		            	isExistAlarm = true;
		            	if(!value.equals(device.value)){
		            		device.value = value;
		            		DataManage.updateDevice(device);
		            	}
		            	break;
		            }
		        }
	    	}	    	
	    	// Makes sure adapter is not null before notifyDataSetChanged is called.
	    	if(adapter == null){
	    		adapter = new GridAdapter();
	    	}
	    	if(isExistAlarm){
	    		adapter.notifyDataSetChanged();
	    	}
	    	temp = false;
    	}
	}
	
    @Override
    protected void onResume()
    {
        super.onResume();
        if (Parameter.curServer == null)
            mTitleBar.setTitle(R.string.app_name);
        else
            mTitleBar.setTitle(Parameter.curServer.name);
    }
    
    @Override
    public void deviceStateUpdated(DeviceStateUpdatedEvent e)
    {
        super.deviceStateUpdated(e);
        String devId = e.getDeviceId();
        String value = e.getValue();
        //明确是防区就更新UI
        if (devId.startsWith("00"))
        {
        	Log.i(TAG,"receive defence control state changed,"+" info : " +
        			"devId = "+devId+","+"value = "+value);
            Message msg = new Message();
        	msg.what = UPDATE_SECURITY_AREA_STATE;
        	Bundle bundle = new Bundle();
        	bundle.putString(DEVICE_ID, devId);
        	bundle.putString(NEW_VALUE, value);
        	msg.setData(bundle);
        	handler.sendMessage(msg);
        }
    }
    
    @Override
    protected void setupTitleBar(TitleBar mTitleBar)
    {
    	// The "more" button in the title bar is enabled only for users with the defence right.
    	if(Parameter.curAlmighty.defence_function){
    		mTitleBar.setRigthText(R.string.defence_area_more);
    		mTitleBar.right_lay.setEnabled(true);
    	}else{
    		mTitleBar.setRigthText("");
    		mTitleBar.right_lay.setEnabled(false);
    	}
        mTitleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener()
        {
            @Override
            public void onLeftClick()
            {
                onBackPressed();
            };
           
            @Override
            public void onMiddleClick()
            {
            }
            
            @Override
            public void onRightClick()
            {
            	more = new DefenceMoreOperateDialog(mContext){
					@Override
					protected void openAddDefence() {
					   dismiss();
					   //获取当前数据库里已经有的防区个数
					   if(mDefenceDevices.size() == 8) {
						   ShowTip.showMessageDialog(mContext, R.string.defence_add_limit);
						} else {
                                                     		
                     		// Counts the stored control devices of types 8 and 9; at 120 or more,
                     		// a tip is shown instead.
                     		List<HiDevice> mcontrolDevicesList = DataManage.getControlDeviceList(new int[]{8,9});
							currentDeviceNum = mcontrolDevicesList.size();
							if(currentDeviceNum >= MAX_DEVICE_NUM){
								ShowTip.showMessageDialog(mContext, R.string.tip_120_device);
							}else{
								//有房间时才能添加防区
                                if (mAllRoom != null && mAllRoom.size() != 0) {                                   
                                    openAddDefenceDialog(null); 
                                    
                                } else {
                                     RoomNoneTip(); //如果没有房间，则提示用户去设置
                                 }
                             }
						}
					}
            	};
            	more.show();
            }
            
            @Override
            public void onMoreBtClick()
            {
            }
        }, true, true, true);
    }


	private static class ViewHolder {
	    TextView mTv_name;
	    Button mBt_Control;
	    TextView mTv_TimeDowm;
	}
	/**
	 * Reads mDefenceDevices live, so any change to that list must be followed by
	 * notifyDataSetChanged; item ids are just positions.
	 */
	public class GridAdapter extends BaseAdapter {
		
	    @Override
	    public int getCount() {
	        return mDefenceDevices.size();
	    }
	
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	
	    @Override
	    public Object getItem(int position) {
	    	return mDefenceDevices.get(position);
	    }
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	           
	            final HiDevice device = mDefenceDevices.get(position);
	            ViewHolder holder;
	            View view ;
	                if (convertView == null) {
	                    holder = new ViewHolder();
	                    view = LayoutInflater.from(mContext).inflate(R.layout.defence_area_gridview_item, null);
	                    holder.mBt_Control = (Button) view.findViewById(R.id.defence_area_btn);
	                    holder.mTv_name = (TextView) view.findViewById(R.id.defence_area_name);
	                    holder.mTv_TimeDowm = (TextView) view.findViewById(R.id.defence_area_time_dowm);
	                    holder.mTv_TimeDowm.setVisibility(View.GONE);
	                    view.setTag(holder);
	                } else {
	                   view = convertView;
	                   holder = (ViewHolder) view.getTag();
	                }
	                //按屏幕高度设置按钮大小
	                Log.i("aa", "11-Parameter.windowsH = "+Parameter.windowsH);
	                // Square button sized from the screen height by integer math: for windowsH
	                // 1920, 1920*110/1024 = 206 px.
	                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Parameter.windowsH*110/1024,Parameter.windowsH*110/1024);
	                holder.mBt_Control.setLayoutParams(params);
	
		                if (device != null) {
		                    //初始化防区默认显示防区布防
		                	holder.mTv_name.setText(device.name);
		                    // A null or unrecognised value shows the disarmed icon, ARM shows the
		                    // armed icon, and ALARM or TROUBLE shows the warning icon.
		                    if (device.value == null) {
		                        holder.mBt_Control .setBackgroundResource(R.drawable.defence_area_icon_disarm_sel);
		                    } else if(device.value.trim().equals(DefenceState.ARM)) {
		                    	holder.mBt_Control .setBackgroundResource(R.drawable.defence_area_icon_arm_sel);
		                    }else if(device.value.trim().equals(DefenceState.ALARM) || device.value.trim().equals(DefenceState.TROUBLE)){
		                    	//发生报警、故障情况下为警报图片
		                    	holder.mBt_Control.setBackgroundResource(R.drawable.defence_area_icon_warn_sel);
		                    }else {
		                    	holder.mBt_Control.setBackgroundResource(R.drawable.defence_area_icon_disarm_sel);
		                    }
		                    
		                    Log.i("aa", "11-device.socket_link_id = "+device.socket_link_id);
		                    // Runs after the state icon is chosen, so a missing socket link id or
		                    // sub_type 4 always replaces it with the grey icon.
		                    if(device.socket_link_id == null || device.socket_link_id.length() == 0 ||
		                    		device.sub_type.intValue() ==  4){
		                    	//未连接或停用状态下为灰色图片
		                    	holder.mBt_Control.setBackgroundResource(R.drawable.defence_area_icon_stop_sel);
		                    }

		                    holder.mBt_Control.setOnClickListener(new View.OnClickListener() {

		                        @Override
		                        public void onClick(View v) {
		                        	
		                        	// The sub_type 4 tip is checked before the missing-link tip,
		                        	// so a zone with both shows only the first.
		                        	if(device.sub_type.intValue() == 4){
		                        		ShowTip.showMessageDialog(mContext, R.string.defence_tip_stop_state);
		                        	}else{
			                            if(device.socket_link_id == null || device.socket_link_id.length() == 0){
			                            	ShowTip.showMessageDialog(mContext, R.string.socket_link_id_none);
			                            }else{
			                            	if (device.value != null){
												String oldValue = device.value;
												pendingValue = null;
												// The new state is written into the shared list item
												// before it is sent (once the password dialog is
												// confirmed, when one is shown), because sendMsg reads
												// device.value back through adapter.getItem(xjPos).
												// A null value matches no branch, so the click does
												// nothing.
												if (device.value.equals("0001")) {
													if(device.sub_type.intValue() == 3){
				                        				ShowTip.showMessageDialog(mContext, R.string.defence_tip_24h_cannot_disarm);
				                        				return;
				                        			}else{
				                        				device.value = "0000"; //撤防
				                        			}
												} else if (device.value.equals("0000") || device.value.equals("0")) { 
													device.value = "0001"; //布防
												} else if (device.value.equals("0002")  //自动布防
														|| device.value.equals(DefenceState.TROUBLE)) //故障状态
												{ 
													device.value = "0003"; //防区触发急警
													xjPos = position; //记录急警防区位置
													// With a 32-character host password, the emergency
													// alarm always goes through the password dialog;
													// otherwise it is sent at once.
													if(Parameter.SP_HOST_PASS.length() == 32){
														pendingValue = device.value;
														startDialog("ALARM"); //急警
													}else{
														sendXJmsg(); //发送急警数据
													}
												}
												
												//判断除了急警以外，其他情况都需要发布防数据
												if(!device.value.equals("0003")){
													xjPos = position;
													if(Parameter.SP_HOST_PASS.length() == 32){
														//判断是否需要弹出密码对话框
							                        	boolean isInputPassword = KotiSuperApllication.getInstance()
							                                    .isInputHostPassword(true);
							                            if (isInputPassword) {
							                                pendingValue = device.value;
							                                startDialog("OTHER");
							                            } else {
							                                sendMsg();
							                            }
													}else{
														sendMsg();//发布防数据
													}  
												}
												// While the password dialog is open, the zone keeps
												// its old value on screen; the handler case writes
												// pendingValue after confirmation.
												if (pendingValue != null) {
													device.value = oldValue; //密码确认后再更新
												}
			                            	}
			                            }
		                        	}
		                        }
		
		                    });
		                    holder.mBt_Control.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									// Stored so that the OPEN_ADD_DEFENCE_DIALOG case opens the
									// edit dialog for this zone.
									defenceEdit = device;//将当前的防区赋值到dialog
									DefenceItemEditDialog defenceItemEditDialog = 
											new DefenceItemEditDialog(mContext,new int[]{R.string.logic_edit,R.string.defence_del});
									defenceItemEditDialog.setHandler(handler);
									defenceItemEditDialog.setHiDevice(device);
									defenceItemEditDialog.show();
									return true;
								}
							});
		            }
		
		        return view;
		    }
	}
	
	
	//发送急警数据
	private void sendXJmsg(){
		Log.i("aa", "11-ALARM_FLAG");
		HiDevice device = (HiDevice)adapter.getItem(xjPos);
		Msg xjmsg = MsgFactory.getDefenceControlMsg(device.device_id, device.control_channel,"0003");
		Log.i("aa", "11-防区布防数据-xjmsg.toString() = "+xjmsg.toString());
		KotiSuperApllication.getInstance().sendMsg(xjmsg);
	}
	
	/**
	 * Sends the current value of the zone at xjPos, so that value must be written before this
	 * call.
	 */
	private void sendMsg(){
            HiDevice device = (HiDevice)adapter.getItem(xjPos);
            Msg msg = MsgFactory.getDefenceControlMsg(device.device_id, device.control_channel,device.value);
            Log.i("aa", "11-防区布防数据-msg.toString() = "+msg.toString());
            KotiSuperApllication.getInstance().sendMsg(msg);
	}
	
	/**
	* <br> 方法简述: 获取用户设定的防区布防延时时间，获取失败时默认为30秒
	*/
	public String getArmimgDelayTime() {
		HiConfigure configure = DataManage.getConfigure("set_defence_delay");
		String armingDelayTime ="";
		if (configure == null) {
			ShowTip.showText(mContext, R.string.get_defence_arming_fail);
           armingDelayTime = "30";
		} else {
			Log.i("aa","11-HiConfigure.SET_DEFENCE_DELAY = "+
		"set_defence_delay"+"," + "configure.param_value = "+configure.param_value);
			armingDelayTime = configure.param_value;	
		}
		return armingDelayTime;
	}
	
    /**
     * Only the left button does something: it closes the dialog.
     */
    private void RoomNoneTip() {
        noRoomTipDialog = new CustomDialog(mContext,false, true, false, false,false) {
			
			@Override
			protected void performRightBtn() {

			}
			
			@Override
			protected void performLeftBtn() {
				dismiss();									
			}
		};
		noRoomTipDialog.mMessage.setText(R.string.room_list_none_tip);
		noRoomTipDialog.mLefterBtn.setText(R.string.ok);
		noRoomTipDialog.show();	
	}
	
	/**
	 * Single-message tip dialog: the right button closes it, the left does nothing, and setMessage
	 * both stores and shows the text.
	 */
	public class ShowDefenceTipDialog extends CustomDialog{
	    String msg;
	    public ShowDefenceTipDialog(Context context, 
	                boolean isTitlell,    
	                boolean isBtnll,    
	                boolean isMessageTv,    
	                boolean isContentEt,     
	                boolean isVerLineMsg, 
	                boolean isHorLineMsg,
	                boolean isRightBt,     
	                boolean isLeftBt) {
            super(context, isTitlell, isBtnll, isMessageTv, isContentEt, isVerLineMsg,
                        isHorLineMsg, isRightBt, isLeftBt);
        }
        @Override
        protected void performLeftBtn() {
        }
        
        public void setMessage(String str){
            msg = str;
            mMessage.setText(str);
        }
	
        @Override
        protected void performRightBtn() {
            dismiss();
        }
	}

	//添加/编辑防区对话框
	private void openAddDefenceDialog(final HiDevice edit){
	    addDefence = new AddDefenceDialog(mContext, mAllRoom, edit){
			@Override
			protected void getDefenceCode() {
			    // dc is the dialog that onReceive refreshes when an add_defence_area broadcast
			    // arrives.
			    dc = new DefenceCodeDialog(mContext,rfListener);
			    WindowManager.LayoutParams lp0 = dc.getWindow().getAttributes(); 
			    lp0.width = getSpaceLength();
			    dc.getWindow().setAttributes(lp0);
				dc.setDefenceCode(edit);
	            dc.show(); 
			}
			
			@Override
			protected void cancleDialog() {
				// Clearing the global link id and channel keeps a later add from reusing values
				// from a cancelled one.
				Parameter.addAreaData.socket_link_id = "";
				Parameter.addAreaData.control_channel = "";
				dismiss();
			}
			
		};
		//根据左右间隙，进行宽度限制。
		WindowManager.LayoutParams lp0 = addDefence.getWindow().getAttributes(); 
		lp0.width = getSpaceLength();
		addDefence.getWindow().setAttributes(lp0);
		addDefence.show();
	}
	
	/**
	* <br> 方法简述: 左右边距设置
	*/
	private int getSpaceLength() {
		int length = Parameter.windowsW;
		if(Parameter.CURRENT_LANGUAGE.equals("zh")){ //中文下宽度为屏幕的 12/13
			length = Parameter.windowsW - Parameter.windowsW/13;
		}
		return length;
	}
	
	//主机密码输入对话框
	private void startDialog(String type) {
        // 初始化dialog显示信息
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay(); // 为获取屏幕宽、高
		HostPwdDialog1 dialog = new HostPwdDialog1(mContext,type,handler);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// Bottom sheet at full width and 60% of the height, e.g. 1920 * 0.6 = 1152 px.
		lp.height = (int) (display.getHeight() * 0.6); // 高度设置为屏幕的0.6
		lp.width = display.getWidth(); // 宽度设置为屏幕宽度
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setAttributes(lp);
		dialog.show();
		// Set after show and cleared by the dismiss listener, so it is true only while the
		// password dialog is open.
		Parameter.isDefenceAlarmPasswordDialogShow = true;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Parameter.isDefenceAlarmPasswordDialogShow = false;
			}
		});
    }
	
	@Override
	public void eventNotifyReceived(String uuid, long seq, String varName,String value) {
		
	}

	@Override
	protected void onDestroy() {
    	super.onDestroy();
    	//当destroy时，标志改为false
    	Parameter.isDefenceControlShow = false;
    	if(Parameter.curAlmighty.defence_function && defenceStateUpdateReceiver != null){
    		unregisterReceiver(defenceStateUpdateReceiver);
    	}
		
		if(dc!=null){
			dc.dismiss();
		}
		if(tipDialog != null){
			tipDialog.dismiss();
		}
		if(addDefence != null){
			addDefence.dismiss();
		}
		if(more != null){
			more.dismiss();
		}
		if(noRoomTipDialog != null){
			noRoomTipDialog.dismiss();
		}
	}
	
	@Override
	protected void setTipView(Button tip_left_bt, Button tip_right_bt, TextView tip_tv) {	
		
	}

    /**
     * Looks up a string resource by id through the activity's resources.
     */
    private String getStrById(int id){
        return getResources().getString(id);
    }
}
