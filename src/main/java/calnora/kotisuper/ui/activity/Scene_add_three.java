/*
 * Builds the last step of creating a scene. It turns the devices chosen earlier into default "off"
 * commands, lets the user reorder, copy, delete and retune them, and then saves the scene.
 * onCreate reads the scene name, icon position, device list and optional link device from the
 * intent, builds a new HiScene and fills mSCList with one SceneCommand per device. init then binds
 * a DragSortListView to Myadapter, whose row controls edit the SceneCommand objects in mSCList in
 * place. Drag, copy and save renumber each command's index to 1..n in list order before DataManage
 * stores the scene.
 */
package calnora.kotisuper.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.db.HiScene;
import calnora.kotisuper.db.IrKey;
import calnora.kotisuper.db.SceneCommand;
import calnora.kotisuper.db.Scene_Control_Link;
import calnora.kotisuper.macro.IntentExtraName;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.dialog.DeviceControlDialog;
import calnora.kotisuper.ui.dialog.ListKeyDialog;
import calnora.kotisuper.ui.dialog.ListRFKeyDialog;
import calnora.kotisuper.ui.view.dslv.DragSortController;
import calnora.kotisuper.ui.view.dslv.DragSortListView;
import calnora.kotisuper.ui.view.layout.TitleBar;
import calnora.kotisuper.utils.Utils;

import velsato.android.base.util.NullUtils;

public class Scene_add_three extends TemplateActivity implements View.OnClickListener {
	private static final String TAG = "Scene_add_three";
	private DeviceControlDialog mDeviceControlDialog;
	private static final String SCENE_ADD_ONE_IMG = "scene_add_one_img";
	private DragSortController mController;
	private DragSortListView mDevice_list;
	/**
	 * Commands shown in the list and saved with the scene; list order and the index field are kept
	 * in step, so changes to one must update the other.
	 */
	ArrayList<SceneCommand> mSCList;
	/**
	 * Stays null unless the caller passed a device; when set, a successful save also stores a
	 * scene control link for it.
	 */
	HiDevice SceneConLinkDev=null;
	Myadapter myAdapter;
	Button next_bt;
	String senseName;
	int img_pos;
	HiScene scene;
	/**
	 * Position of the row whose delay seek bar was last opened, or -1 when none is recorded; the
	 * item click listener uses it to close that bar.
	 */
	public int seekRlPos = -1;
   /**
    * Read from the row layout's right-hand menu width on every getView; a row shifts left by this
    * much to reveal its copy and delete buttons.
    */
   private int delItemLayoutWidth=0;
   //显示循环菜单状态
   private boolean isShowDelItemLayout = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_scene_three);
		senseName = getIntent().getStringExtra("scene_add_name");
		img_pos = getIntent().getIntExtra("scene_add_img_pos", 0);
		SceneConLinkDev=(HiDevice) getIntent().getSerializableExtra(IntentExtraName.SELECT_SCENE_CONTROL_LINK);
		ArrayList<HiDevice> mSelectDeviceList = (ArrayList<HiDevice>) getIntent().getSerializableExtra("scene_device_list");
		// The new scene is ordered after every existing scene, so with 3 stored scenes it gets 4.
		int index=DataManage.getSceneListSize()+1;
		String senceId=DataManage.getNoUseId("51");
		scene = new HiScene(Utils.getUUID(),senceId, senseName, HiScene.iconName[img_pos], index);
		mSCList=new ArrayList<SceneCommand>();
		// Command numbering restarts from the stored command count for the new scene's guid; if
		// that lookup throws, numbering continues from the scene index above.
		try {
			index = DataManage.getScListSize(scene.guid).intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		int size=mSelectDeviceList.size();
		for(int i=0;i<size;i++){
			// The index is incremented before each add, so with a start of 0 the commands are
			// numbered 1, 2, 3 in device order.
			index++;
			String key_tag="0";
			String action="0";
			String action_name="";
			HiDevice device=mSelectDeviceList.get(i);
			// For type 4 devices other than sub_type 7, the default command is the device's stored
			// key named after the power-off string; if no such key exists, only the label is set
			// and key_tag stays "0".
			if(device.type==4 && device.sub_type!=7){
				IrKey irkey=DataManage.getKeyByButton_index2(device.guid,mContext.getString(R.string.poweroff));
				if(irkey!=null){
					key_tag=irkey.tag;
					action_name=irkey.name;
				}else{
					action_name=getString(R.string.poweroff);
				}
			}else{
				if(device.type==0){//家居防区
					action="0000";action_name=getString(R.string.disarming);
				}
				if(device.type==1){
					action="0000";action_name=getString(R.string.off);
				}
				if(device.type==3){
					action="0000";action_name=getString(R.string.off);
				}
				if(device.type == 2){
					action="0000";action_name=getString(R.string.off);
				}
				// Checked after the type tests, so a sub_type 7 device ends with action and
				// key_tag "0008" whatever its type set before.
				if(device.sub_type==7){
					action="0008";
					action_name=getString(R.string.off);
					key_tag="0008";
				}
			}
			mSCList.add(new SceneCommand(Utils.getUUID(),scene.guid, device.guid,device.device_id, device.type, device.sub_type, device.name, device.control_channel, key_tag, action, action_name, index));
		}
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@SuppressLint({ "NewApi", "NewApi", "NewApi" })
	private void init() {
		next_bt = (Button) findViewById(R.id.next_bt);
		next_bt.setOnClickListener(this);
		mDevice_list = (DragSortListView) findViewById(R.id.select_device_list);
		// The field initialisers below run when the activity is constructed, before onCreate calls
		// init, so buildController already sees their values.
		mController = buildController(mDevice_list);
		mDevice_list.setFloatViewManager(mController);
		mDevice_list.setOnTouchListener(mController);
		mDevice_list.setDragEnabled(true);
		myAdapter=new Myadapter();
		mDevice_list.setAdapter(myAdapter);
		mDevice_list.setDragListener(new DragSortListView.DragListener() {
			@Override
			public void drag(int from, int to) {//拖动
				if(from!=to){
					// Moving up gives the dragged item the target's index and pushes each item
					// from the target down to the old slot up by one. For example, with indexes
					// 1,2,3,4, from=3 and to=1, the rows become 1,3,4,2.
					if(from>to){//放在上面去
						mSCList.get(from).index=mSCList.get(to).index;
						for(int i=to;i<from;i++){
							int itemIndex=mSCList.get(i).index+1;
							mSCList.get(i).index=itemIndex;
						}
					}else{
						mSCList.get(from).index=mSCList.get(to).index;
						for(int i=to;i>from;i--){
							int itemIndex=mSCList.get(i).index-1;
							mSCList.get(i).index=itemIndex;
						}
					}
					// The sort uses SceneCommand's natural ordering to put the list in the new
					// order, and the loop after it closes any gaps by renumbering 1..n.
					Collections.sort(mSCList);
					for(int i=0;i<mSCList.size();i++){
						mSCList.get(i).index=i+1;
					}
					myAdapter.notifyDataSetChanged();
				}
			}
		});
		mDevice_list.setRemoveListener(new DragSortListView.RemoveListener() {
			@Override
			public void remove(int which, double velocityX) {
				// A swipe with positive horizontal velocity closes the copy/delete menu, and any
				// other swipe opens it on the swiped row; nothing is removed from mSCList here.
				if(velocityX > 0){
					Log.i("aa", "11-myAdapter.setEditPos(-1);");
					myAdapter.setEditPos(-1);
				}else{
					Log.i("aa", "myAdapter.setEditPos(which);");
					myAdapter.setEditPos(which);
				}
				myAdapter.notifyDataSetChanged();
			}
		});
		
		mDevice_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap while the menu is shown closes it first, so editPos reads -1 below.
				if(isShowDelItemLayout){
					myAdapter.setEditPos(-1);
				}
				int  editPos=myAdapter.getEditPos();
				Log.i(TAG, "editPos=="+editPos);
				Log.i(TAG, "position=="+position);
				Log.i(TAG, "seekRlPos=="+seekRlPos);
				//判断控件是否显示
				boolean isseekBarVisiable;
				// A seek bar counts as open only when it belongs to a row other than the tapped
				// one.
				if (seekRlPos!=-1 && seekRlPos!=position) {
					isseekBarVisiable=true;
				}else {
					isseekBarVisiable=false;
				}
				Log.i(TAG, "isseekBarVisiable=="+isseekBarVisiable);
				// The list is redrawn either to close an open menu or seek bar, or when the menu
				// flag is set; in the first case seekRlPos is also cleared.
				if (!isseekBarVisiable&&editPos==-1) {
					if (isShowDelItemLayout) {
						myAdapter.notifyDataSetChanged();
					}
				}else {
					seekRlPos =  -1;
					myAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		return controller;
	}

	/**
	 * Values passed to the DragSortController; dragEnabled is not read in this class.
	 */
	public int dragStartMode = 2;
	public boolean removeEnabled = true;
	public int removeMode = 1;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;
	
	@Override
	protected void setTipView(Button tip_left_bt, Button tip_right_bt, TextView tip_tv) {}
	@Override
	protected void setupTitleBar(TitleBar mTitleBar2) {
		mTitleBar2.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
			@Override
			public void onRightClick() {
			}
			@Override
			public void onMoreBtClick() {
			}
			@Override
			public void onLeftClick() {
				onBackPressed();
				super.onLeftClick();
			}
			@Override
			public void onMiddleClick() {
			}
		}, true, false, false);
	}
	@Override
	public void eventNotifyReceived(String uuid, long seq, String varName,String value) {}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.next_bt){
			// Saving is refused above 50 commands, and the user stays on this screen to remove
			// some.
			if(mSCList.size()>50){
				Toast.makeText(mContext, R.string.tip_50_irkey, Toast.LENGTH_SHORT).show();
			}else{
				// Indexes are renumbered once more so the saved order matches the list on screen.
				for(int i=0;i<mSCList.size();i++){
					mSCList.get(i).index=i+1;
				}
				boolean result=DataManage.insertScene(scene, mSCList, this);
				if(result){
					// The link is only written after the scene insert reports success; on failure
					// the activity stays open and nothing is linked.
					if(SceneConLinkDev!=null){
						saveSceneLinkData();
					}
					finish();
				}
			}
		}
	}
	private void saveSceneLinkData() {//保存数据到数据库中联动控制的数据开关
		// The link ties the new scene's guid and id to the chosen device under the current server,
		// with the fixed action "00FF".
		Scene_Control_Link link = new Scene_Control_Link(Utils.getUUID(), Parameter.curServer.uuid, scene.guid,
				scene.scene_id, SceneConLinkDev.guid, SceneConLinkDev.device_id, "00FF");
		DataManage.insertSceneLink(link);
	}
	/**
	 * Builds one row per command and writes user edits straight into the SceneCommand objects held
	 * in mSCList.
	 */
	class Myadapter extends BaseAdapter{
		public static final String TAG = "Myadapter";
		/**
		 * Seek bar layout opened most recently, kept so that opening another one, or tapping an
		 * action button, can hide it.
		 */
		RelativeLayout prevSeekBarRl = null;
		/**
		 * Row whose copy/delete menu is open, or -1 when no menu is open.
		 */
		private int  editPos=-1;
		public void setEditPos(int  editPos){
			this.editPos = editPos;
		}
		public int getEditPos(){
			return editPos;
		}
		@Override
		public int getCount() {
			return mSCList.size();
		}
		@Override
		public SceneCommand getItem(int position) {
			return mSCList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			Log.i(TAG, "0000"+getItem(position));
			final SceneCommand sc = getItem(position);
			// A new row view is inflated on every call and convertView is ignored, so each row
			// gets fresh listeners bound to its current position.
			View view=LayoutInflater.from(mContext).inflate(R.layout.add_sense_code_item, null);
			final DeviceItem deviceItem=new DeviceItem();
			deviceItem.listitem = (LinearLayout) view.findViewById(R.id.listitem);
			deviceItem.mCodebt = (Button) view.findViewById(R.id.listitem_codebt);
			deviceItem.mDeviceName = (TextView) view.findViewById(R.id.drag_handle);
			deviceItem.progress_tv = (TextView) view.findViewById(R.id.listitem_pb_tv);
			deviceItem.mProgressBar = (ProgressBar) view.findViewById(R.id.listitem_pb);
			deviceItem.item_tv = (TextView) view.findViewById(R.id.item_tv);
			deviceItem.item_sb = (SeekBar) view.findViewById(R.id.item_sb);
			deviceItem.seekbar_rl = (RelativeLayout) view.findViewById(R.id.seekbar_rl);
			deviceItem.item_right = (LinearLayout) view.findViewById(R.id.item_right);
			deviceItem.copy_bt =(Button) view.findViewById(R.id.copy_bt);
			deviceItem.del_bt =(Button) view.findViewById(R.id.del_bt);
			
			// Each row is made as wide as the window, which pushes the menu at its right edge off
			// screen until the left margin goes negative.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) deviceItem.listitem.getLayoutParams();
			params.width=Parameter.windowsW;
			deviceItem.listitem.setLayoutParams(params);
			    delItemLayoutWidth= deviceItem.item_right.getLayoutParams().width;
			view.setTag(deviceItem);
			
			deviceItem.copy_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int size =mSCList.size();
					Log.i(TAG, "size="+size);
					// Copying is blocked at 50 commands, so a copy can bring the list to 50 at
					// most.
					if(size>=50){
						Toast.makeText(mContext, R.string.tip_50_irkey, Toast.LENGTH_SHORT).show();
					}else{
						SceneCommand tempsc=mSCList.get(position);
						Log.i(TAG, "position="+position);
						Log.i(TAG, "tempsc.device_name=" + tempsc.device_name);
						Log.i(TAG, "editPos="+editPos);
						SceneCommand newSc=new SceneCommand(tempsc.owner_guid,tempsc.device_guid,tempsc.device_id, tempsc.device_type,tempsc.device_subtype,tempsc.device_name, tempsc.control_channel, tempsc.key_tag, tempsc.action, tempsc.action_name,tempsc.delay);
						newSc.guid=Utils.getUUID();
						// This index only holds until the insert below, after which every command
						// is renumbered 1..n from list order.
						newSc.index=size;
						// The copy goes directly after its source row and gets a new guid, so both
						// commands are saved separately.
						mSCList.add(position+1,newSc);
						for(int i=0;i<mSCList.size();i++){
							mSCList.get(i).index=i+1;
						}
						editPos=-1;
						myAdapter.notifyDataSetChanged();
					}
				}
			});
			deviceItem.del_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					(mSCList).remove(position);
					myAdapter.setEditPos(-1);
					myAdapter.notifyDataSetChanged();
				}
			});
			
			//显示控制删除菜单
			if(editPos==position){
				Log.i("aa", "11-显示编辑");
				isShowDelItemLayout=true;
				// Shifting the row left by the menu width reveals the copy and delete buttons for
				// the row being edited.
				params.leftMargin=-delItemLayoutWidth;
				deviceItem.item_right.setVisibility(View.VISIBLE);
			}else{
				Log.i("aa", "11-隐藏编辑");
				params.leftMargin=0;
				deviceItem.item_right.setVisibility(View.GONE);
			}
			deviceItem.listitem.setLayoutParams(params);
			if(isShowDelItemLayout && (position==getCount())){
				isShowDelItemLayout=false;
			}
			
			// A stored action_name is the default label; the type checks below can replace it with
			// a fixed on/off or arm/disarm string.
			if (NullUtils.isNotEmpty(sc.action_name)) {
				deviceItem.mCodebt.setText(sc.action_name);
			}else if(NullUtils.isNotNull(sc.key_tag)){
				deviceItem.mCodebt.setText(sc.action_name);
			}
			// For type 1 (other than sub_type 1) and type 3, only action "0000" shows as off and
			// any other value shows as on. The button tag records which state is shown so a tap
			// can toggle it.
			if(sc.device_type==1){
				if(sc.device_subtype==1){
					deviceItem.mCodebt.setText(sc.action_name);
				}else{
					if("0000".equals(sc.action)){
						deviceItem.mCodebt.setText(R.string.off);
						deviceItem.mCodebt.setTag(OFF_TAG);
					}else{
						deviceItem.mCodebt.setText(R.string.on);
						deviceItem.mCodebt.setTag(ON_TAG);
					}
				}
			}else if(sc.device_type == 3){
				if("0000".equals(sc.action)){
					deviceItem.mCodebt.setText(R.string.off);
					deviceItem.mCodebt.setTag(OFF_TAG);
				}else{
					deviceItem.mCodebt.setText(R.string.on);
					deviceItem.mCodebt.setTag(ON_TAG);
				}
			}else if(sc.device_type==0){
				if("0000".equals(sc.action)){
					deviceItem.mCodebt.setText(R.string.disarming);
					deviceItem.mCodebt.setTag(OFF_TAG);
				}else{
					deviceItem.mCodebt.setText(R.string.arming);
					deviceItem.mCodebt.setTag(ON_TAG);
				}
			}else{
				deviceItem.mCodebt.setText(sc.action_name);
			}
			// The delay is shown in seconds, both on the progress bar and as text, for example
			// "3S".
			deviceItem.mProgressBar.setProgress(sc.delay);
			deviceItem.progress_tv.setText(sc.delay+"S");
			deviceItem.mCodebt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on the action button clears the pending menu row and hides any open
					// delay seek bar.
					editPos = -1;
					//去掉进度
					if (prevSeekBarRl != null) {
						prevSeekBarRl.setVisibility(View.GONE);
					}
					// Types 1 (sub_type 1), 2, 4 and others pick a key in a dialog that edits sc;
					// the list is refreshed on cancel and on dismiss so the new label shows.
					if(sc.device_type==1){
						if(sc.device_subtype==1){
							mDeviceControlDialog = new ListRFKeyDialog(mContext, sc);
							mDeviceControlDialog.show();
							mDeviceControlDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									myAdapter.notifyDataSetChanged();
								}
							});
							mDeviceControlDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									myAdapter.notifyDataSetChanged();
								}
							});
						}else{
							// A shown off state switches to "00FF"/on; any other tag switches to
							// "0000"/off, updating both the command and the label.
							Object o=v.getTag();
							if(OFF_TAG.equals(o)){
								v.setTag(ON_TAG);
								sc.action="00FF";
								deviceItem.mCodebt.setText(R.string.on);
								sc.action_name=getString(R.string.on);
							}else{
								sc.action="0000";
								deviceItem.mCodebt.setText(R.string.off);
								sc.action_name=getString(R.string.off);
								v.setTag(OFF_TAG);
							}
						}
					}else if(sc.device_type==2){
						mDeviceControlDialog= new ListRFKeyDialog(mContext, sc);
						mDeviceControlDialog.show();
						mDeviceControlDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								myAdapter.notifyDataSetChanged();
							}
						});
						mDeviceControlDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								myAdapter.notifyDataSetChanged();
							}
						});
					}else if(sc.device_type == 3){
						Object o=v.getTag();
						if(OFF_TAG.equals(o)){
							v.setTag(ON_TAG);
							sc.action="00FF";
							sc.action_name=getString(R.string.on);
							deviceItem.mCodebt.setText(R.string.on);
						}else{
							v.setTag(OFF_TAG);
							sc.action="0000";
							deviceItem.mCodebt.setText(R.string.off);
							sc.action_name=getString(R.string.off);
						}
					}else if(sc.device_type==0){//防区
						Object o =v.getTag();
						if(OFF_TAG.equals(o)){
							v.setTag(ON_TAG);
							// Zones toggle between "0001" for arming and "0000" for disarming.
							sc.action="0001";
							deviceItem.mCodebt.setText(R.string.arming);
							sc.action_name=getString(R.string.arming);
						}else{
							sc.action="0000";
							deviceItem.mCodebt.setText(R.string.disarming);
							sc.action_name=getString(R.string.disarming);
							v.setTag(OFF_TAG);
						}
					}else {//遥控器
						// Type 4 devices other than sub_type 7 choose from their key list; every
						// other device, sub_type 7 included, uses the RF key dialog.
						if (sc.device_type == 4 && sc.device_subtype != 7) {
							mDeviceControlDialog = new ListKeyDialog(mContext, sc);
							mDeviceControlDialog.setCanceledOnTouchOutside(true);
							mDeviceControlDialog.show();
							mDeviceControlDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									myAdapter.notifyDataSetChanged();
								}
							});
							mDeviceControlDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									myAdapter.notifyDataSetChanged();
								}
							});
						} else {
							mDeviceControlDialog = new ListRFKeyDialog(mContext, sc);
							mDeviceControlDialog.show();
							mDeviceControlDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									myAdapter.notifyDataSetChanged();
								}
							});
							mDeviceControlDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									myAdapter.notifyDataSetChanged();
								}
							});
						}
						notifyDataSetChanged();
					}
				}
			});
			
			deviceItem.seekbar_rl.setVisibility(View.GONE);
			deviceItem.mDeviceName.setText(sc.device_name);
			deviceItem.mProgressBar.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					// Opens this row's seek bar at the current delay and records the row, so the
					// item click listener can close it later.
					deviceItem.seekbar_rl.setVisibility(View.VISIBLE);
					deviceItem.item_tv.setText(sc.delay+"S");
					deviceItem.item_sb.setProgress(sc.delay);
					seekRlPos = position;
					// Only one seek bar stays open: the previously opened one is hidden before
					// this one is remembered.
					if ( deviceItem .seekbar_rl !=  prevSeekBarRl) {
						if (prevSeekBarRl !=  null) {
							prevSeekBarRl.setVisibility(View.GONE);
						}
						prevSeekBarRl  = deviceItem.seekbar_rl;
					}
				}
			});
			deviceItem.item_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					deviceItem.seekbar_rl.setVisibility(View.GONE);
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					Log.i(TAG, "progress=="+progress);
					// The delay cannot fall below 1 second: progress 0 snaps the seek bar, the
					// progress bar and sc.delay back to 1.
					if (progress >= 1) {
						deviceItem.item_tv.setText(progress + "S");
						deviceItem.progress_tv.setText(progress+"S");
						deviceItem.mProgressBar.setProgress(progress);
						sc.delay = progress;
					}else {
						deviceItem.mProgressBar.setProgress(1);
						deviceItem.item_sb.setProgress(1);
						sc.delay = 1;
						
					}
				}
			});
			return view;
		}
		class DeviceItem{
			LinearLayout listitem;
			Button mCodebt;
			ProgressBar mProgressBar;
			TextView progress_tv,item_tv,mDeviceName;
			SeekBar item_sb;
			RelativeLayout seekbar_rl;
			LinearLayout item_right;
			Button copy_bt,del_bt;
		}
	}
	/**
	 * Button tags that record whether a toggle button currently shows its off or on state.
	 */
	private static final String OFF_TAG = "off";
	private static final String ON_TAG = "on";
}
