/*
 * A dialog for creating a new defence zone or editing an existing one, stored as a HiDevice with a
 * name, a type, a room and an optional learned code. The constructor turns the room list into
 * parallel name and guid arrays before init() builds the spinners, so that order must hold. The OK
 * button runs addDefenceArea, which either posts ADD_DEFENCE_AREA to the handler directly or first
 * asks whether to go on without a code. The handler calls operaDefenceArea, which updates or
 * inserts the device, broadcasts "defence_data_update" and dismisses. Subclasses supply
 * getDefenceCode and cancleDialog, and learned codes come back through rfListener, which writes
 * the rfCode and controlChannel fields that the save step reads.
 */
package calnora.kotisuper.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.db.Room;
import calnora.kotisuper.macro.NameLengthFilter;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.activity.RoomManage;
import calnora.kotisuper.utils.Utils;

/**
 * 创建防区弹框
 *
 */
public abstract class AddDefenceDialog extends BaseDialog implements View.OnClickListener {

	private static final String TAG = "AddDefenceDialog";

	private Context mContext;

	private List<Room> mAllRoom = new ArrayList<Room>();

	/**
	 * Null means add mode. When it is non-null the dialog is in edit mode, and this same object is
	 * changed in place and passed to DataManage.updateDevice.
	 */
	private HiDevice defenceEdit;

	private TextView titleTV;

	private TextView reNameTV;

	private EditText defNameET;

	// 防区类型
	private Spinner defProSP;

	// 防区所在房间
	private Spinner defRoomSP;

	private Button mAddRoomBtn;

	/**
	 * Parallel arrays indexed by room spinner position. With no rooms, the name array becomes a
	 * single placeholder and the guid array stays null.
	 */
	public String[] mAllRoomName;
	public String[] mAllRoomGuid;

	/**
	 * 防区添加、防区编辑
	 */
	private static final int ADD_DEFENCE_AREA = 0;

	private Button mLearnCodeBtn;

	/**
	 * Learned code, filled by rfListener. In add mode it starts as "" and a non-empty value lets
	 * OK skip the code prompt.
	 */
	private String rfCode;

	private String controlChannel;

	// 按钮Id集合
    private int[] mBtIds= {
			R.id.addDefenceOKBtn,
			R.id.addDfenceCalBtn};

	public AddDefenceDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * setContentView must come before init() because init() looks up views, and
	 * setAllRoomNameAndGuid must come before it because init() builds the room adapter from the
	 * arrays.
	 */
	public AddDefenceDialog(Context context, List<Room> list, HiDevice ed) {
		this(context, R.style.Theme_base_Transparent);
		setContentView(R.layout.add_defence_dialog);
		setCanceledOnTouchOutside(false);
		this.mContext = context;
		this.mAllRoom = list;
		this.defenceEdit = ed;
		setAllRoomNameAndGuid();
		init();
	}

	/**
	 * A null or empty list leaves both arrays null, and init() then falls back to the placeholder
	 * entry.
	 */
	private void setAllRoomNameAndGuid() {
		if (mAllRoom != null && mAllRoom.size() > 0) {
			mAllRoomName = new String[mAllRoom.size()];
			mAllRoomGuid = new String[mAllRoom.size()];
			for (int i = 0; i < mAllRoom.size(); i++) {
				mAllRoomName[i] = mAllRoom.get(i).name;
				mAllRoomGuid[i] = mAllRoom.get(i).guid;
			}
		}
	}

	private void init() {
		// 点击监听
		for (int i = 0; i < mBtIds.length; i++) {
			// Only OK and cancel are registered here; the learn-code button gets its listener
			// separately below.
			findViewById(mBtIds[i]).setOnClickListener(this);
		}
		// Title
		titleTV = (TextView) findViewById(R.id.defence_dialog_title);
		// 防区名称
		reNameTV = (TextView) findViewById(R.id.addDefenceNameTV);
		// 输入框
		defNameET = (EditText) findViewById(R.id.addDefenceNameET);
		// 防区类型
		defProSP = (Spinner) findViewById(R.id.addDefenceProSP);
		defRoomSP = (Spinner) findViewById(R.id.addDefenceRoomSP);
		mAddRoomBtn = (Button) findViewById(R.id.addRoomBtn);
		// 防区码
		mLearnCodeBtn = (Button) findViewById(R.id.addDefenceCodeBtn);
		mLearnCodeBtn.setOnClickListener(this);
		
		// 名称的长度控制
		InputFilter[] filters = {new NameLengthFilter(32)};
		defNameET.setFilters(filters);
		
		// 设置spinner适配器
		ArrayAdapter<String> adapterPro = new ArrayAdapter<String>(mContext,
				R.layout.simple_spinner_item_rewrite,
				mContext.getResources().getStringArray(R.array.defence_property));
		adapterPro.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Spinner position p stands for zone type p+1, so position 3 is type 4, which disables
		// code learning.
		defProSP.setAdapter(adapterPro);
		// 类型监听
		defProSP.setOnItemSelectedListener(propertyListener);
		// 设置房间显示
		if (mAllRoomName != null && mAllRoomName.length > 0) {
			defRoomSP.setVisibility(View.VISIBLE);
			mAddRoomBtn.setVisibility(View.GONE);
			defRoomSP.setEnabled(true);
		} else {
			mAddRoomBtn.setVisibility(View.GONE);
			defRoomSP.setVisibility(View.VISIBLE);
			// 显示无房间
			mAllRoomName = new String[1];
			mAllRoomName[0] = mContext.getResources().getString(R.string.add_defence_none_room);
			defRoomSP.setEnabled(false);
		}
		// 设置房间适配器
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				R.layout.simple_spinner_item_rewrite, mAllRoomName);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		defRoomSP.setAdapter(adapter);
		
		// 编辑防区状态初始化
		if (defenceEdit != null){
			// 默认显示码状态初始化
			setLearnCodeBtn(defenceEdit.sub_type);
			
			titleTV.setText(R.string.logic_edit);
			reNameTV.setText(R.string.defence_refactor);
			setDefNameET(defenceEdit.name);
			// Inverse of the position+1 mapping: sub_type 2 selects position 1.
			defProSP.setSelection(defenceEdit.sub_type -1);
			rfCode = defenceEdit.socket_link_id;
			controlChannel = defenceEdit.control_channel;
			// 设置房间
			for(int i = 0; i < mAllRoom.size(); i ++){
				if(defenceEdit.room_guid.equals(mAllRoom.get(i).guid)){
					defRoomSP.setSelection(i);
					break;
				}
			}
		} else {
			String name = getNewDefenceName();
			setDefNameET(name);
			
			// 默认显示码状态初始化
			setLearnCodeBtn(1);
			
			rfCode = "";
			controlChannel = "";
		}
	}

	/**
	 * 设置防区名称
	 * @param name
	 */
    private void setDefNameET(String name) {
        defNameET.setText(name);
        // Puts the cursor after the last character.
        defNameET.setSelection(name.length());
    }

    /**
     * 生成新防区的默认名称
     * @return
     */
	private String getNewDefenceName() {
        return DataManage.getName(mContext.getResources().getString(R.string.security_name));
	}

	/**
	 * 根据防区类型 设置学习码按钮状态
	 * @param type
	 */
	private void setLearnCodeBtn(int type){
		// Type 4 zones take no code, so the button is disabled and greyed. addDefenceArea applies
		// the same type-4 exemption.
		if(type == 4){
			mLearnCodeBtn.setEnabled(false);
			mLearnCodeBtn.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
		} else {
			mLearnCodeBtn.setEnabled(true);
			mLearnCodeBtn.setBackgroundResource(R.drawable.defence_code_btn_sel);
		}
	}

	// 防区类型 listener
	AdapterView.OnItemSelectedListener propertyListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			int type = position + 1;
			// In edit mode the chosen type is written into the device at once, although
			// editAreaData sets it again on save.
			if(defenceEdit != null) defenceEdit.sub_type = type;
			setLearnCodeBtn(type);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	// 新增或编辑防区
	private void operaDefenceArea() {
		Log.i("aa", "11-operaDefenceArea");
		String name = defNameET.getText().toString();
		// Edit mode skips the duplicate-name check.
		if (defenceEdit != null) {
			editAreaData();
		} else {
			// Case-sensitive exact match against every known zone name. On a match the field is
			// cleared, a hint is shown and the method returns before the broadcast and dismiss.
			if(Parameter.allDefenceAreaList.size()>0){
				for(int i=0;i<Parameter.allDefenceAreaList.size();i++){
					if(name.equals(Parameter.allDefenceAreaList.get(i).name)){
						defNameET.setText("");
						defNameET.setHint(R.string.duplicate_name);
						return;
					}
				}
			}
			saveAreaData();
		}
		// 通知界面更新数据
		Intent intent = new Intent("defence_data_update");
		intent.putExtra("defence_message_type", "update_defence_area");
		mContext.sendBroadcast(intent);
		dismiss();
	}

	// 按钮点击监听
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addRoomBtn:
			// 添加房间
			dismiss();
			Intent intent = new Intent(mContext, RoomManage.class);
			mContext.startActivity(intent);
			break;
		case R.id.addDefenceCodeBtn:
			getDefenceCode();
			break;
		case R.id.addDfenceCalBtn:
			cancleDialog();
			break;
		case R.id.addDefenceOKBtn:
			//添加防区
			addDefenceArea();
			break;
		}
	}

	protected abstract void getDefenceCode();
	protected abstract void cancleDialog();
	
	private void addDefenceArea() {
		// Empty name: shows a tip and keeps the dialog open.
		if (defNameET.getText().length() <= 0){
			showTip(R.string.fill_in_defence_name_tip);
		} else {
			// Saves directly in edit mode, when a code has been learned, or for type 4. Any other
			// new zone without a code goes through the confirmation prompt.
			if(defenceEdit != null || (rfCode != null && rfCode.length() > 0)){
				// 编辑情况下 | 新增时有防区码
				handler.sendEmptyMessage(ADD_DEFENCE_AREA);
			} else {
				int type = defProSP.getSelectedItemPosition() + 1;
				if(type == 4){
					// 紧急防区无需获取防区码
					handler.sendEmptyMessage(ADD_DEFENCE_AREA);
				} else {
					// 提示用户是否获取防区码
					isGetSecurityCodeDialog();
				}
			}
		}
	}
	
	/**
	 * 
	 * 提示用户是否现在获取防区码
	 */
	private void isGetSecurityCodeDialog(){
		CustomDialog isGetCodeDialog = new CustomDialog(mContext, false, true, false, true, true) {
			@Override
			protected void performRightBtn() {
				// Right button: closes only the prompt, leaving the add dialog open so a code can
				// still be learned.
				dismiss();
			}
			
			@Override
			protected void performLeftBtn() {
				// Left button: closes the prompt and saves without a code.
				dismiss();
				handler.sendEmptyMessage(ADD_DEFENCE_AREA);
			}
		};
		isGetCodeDialog.mMessage.setText(R.string.security_code_message);
		isGetCodeDialog.mLefterBtn.setText(R.string.del_room_dialog_yes);
		isGetCodeDialog.right_button.setText(R.string.del_room_dialog_no);
		isGetCodeDialog.setCanceledOnTouchOutside(false);
		isGetCodeDialog.show();
	}
	
    /**
     * The no-argument Handler binds to the looper of the thread that built the dialog, so the save
     * runs on a later pass of that thread's message loop.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i("aa", "msg.what = " + msg.what);
            switch (msg.what) {
                case ADD_DEFENCE_AREA:
                    operaDefenceArea();
                    break;

                default:
                    break;
            }
        };
    };

	private void showTip(int tipId) {
		String tip = mContext.getResources().getString(tipId);
		new AlertDialog.Builder(mContext).setMessage(tip).show();
	}
	
	// 编辑防区
	private void editAreaData() {
		// Every field is re-read from the widgets, so the spinner position again maps to
		// position+1.
		defenceEdit.sub_type = defProSP.getSelectedItemPosition() + 1;
		defenceEdit.name = defNameET.getText().toString();
		// With no rooms the guid array is null and room_guid keeps its old value.
		if (mAllRoomGuid != null) defenceEdit.room_guid = mAllRoomGuid[defRoomSP.getSelectedItemPosition()];
		defenceEdit.socket_link_id = rfCode == "" ? "" : rfCode;
		if (controlChannel != null && controlChannel.length() == 0) controlChannel = "";
		defenceEdit.control_channel = controlChannel;
		DataManage.updateDevice(defenceEdit, mContext);

	}

	// 新建防区
	private void saveAreaData() {
		// The device is built with DataManage.getMaxIndex()+1; for example, a maximum of 7 gives
		// 8.
		int index = DataManage.getMaxIndex();
		int type = defProSP.getSelectedItemPosition() + 1;
		String address = "0000";
		
		// logicID子类为00
		String logicId = DataManage.getNoUseId("00");
		Log.i(TAG, "得到防区ID： "+ logicId );
		
		// 保存防区设备
		String logicName = defNameET.getText().toString();
		if (controlChannel != null && controlChannel.length() == 0) controlChannel = "";
		// No rooms means an empty room guid.
		String room = mAllRoomGuid == null ? "" : mAllRoomGuid[defRoomSP
		                                                              .getSelectedItemPosition()];
		String sockeLinkId = rfCode;
		// A missing code is stored as "", not null.
		if(sockeLinkId == null || sockeLinkId.length() == 0) sockeLinkId = "";
		HiDevice device = new HiDevice(Utils.getUUID(), logicId, logicName,
				controlChannel, type, 0, index+1,
				address, room, sockeLinkId);
		DataManage.insertDevice(device, mContext);
	}

	private String CreateDeviceId(String id) {

		Random r = new Random();

		while (true) {
			String base;

			// nextInt(999999) gives 0 to 999998, appended to the prefix, and the device list is
			// reloaded on every try.
			base = id + Integer.toString(r.nextInt(999999));
			List<HiDevice> devices = DataManage.loadAllDevices();
			int i;
			if (devices != null) {
				for (i = 0; i < devices.size(); i++) {
					if (base.equals(devices.get(i)))
						break;
				}
				if (i == devices.size()) {
					return base;
				}
			}
		}
	}
	
	/**
	 * 
	 * 学习码接收哦监听器
	 *
	 */
	public final class RFLearnListener implements LearnListener {
		
		/**
		 * Called by the learning flow. The values are only held in fields until OK saves them.
		 */
		public void codeReceived(String channel, String code) {
			rfCode = code;
			controlChannel = channel;
			Log.d(TAG, "channel="+channel+",code="+code);
		}
		
		/**
		 * After clearing, a new non-type-4 zone goes back to the confirmation prompt on OK.
		 */
		public void codeClear() {
			rfCode = "";
			controlChannel = "";
		}
		
		public String codeGet() {
			return rfCode;
		}
	}
	
	/**
	 * 学习码监听器
	 *
	 */
	interface LearnListener {
		
		void codeReceived(String channel, String code);
		
		void codeClear();
		
		String codeGet();
	}
	
	/**
	 * The single listener exposed to subclasses and callers for passing learned codes back.
	 */
	public RFLearnListener rfListener = new RFLearnListener();
}
