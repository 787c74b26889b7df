/*
 * Edits the ordered list of commands for one scene and saves it together with the scene's
 * controller link. The command list, the scene and the chosen controller device arrive as
 * serializable intent extras. Myadapter draws one row per SceneCommand, and its button, seek bar
 * and dialog callbacks change those SceneCommand objects in place. The drag listener reorders the
 * list, and the remove listener only opens or closes a row's copy/delete panel. init must run
 * getSceneLink before next_bt is pressed, because that lookup decides whether saveSceneLinkData
 * inserts, updates or deletes the link.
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
import java.util.List;

import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.db.HiScene;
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

public class Scene_edit_three extends TemplateActivity implements View.OnClickListener {
	private static final String TAG = "Scene_edit_three" ;

	private static final String SCENE_ADD_ONE_IMG = "scene_add_one_img" ;
	private static final String ON_TAG = "on" ;
	private static final String OFF_TAG = "off" ;
	
	int img_pos;
	private DragSortListView mDevice_list;
	private DragSortController mController;
	private DeviceControlDialog mDeviceControlDialog ;

	Myadapter myAdapter;

	ArrayList<SceneCommand> mSCList;

	HiScene scene;
	/**
	 * Stays null when the extra is absent; saveSceneLinkData then inserts nothing or deletes an
	 * existing link.
	 */
	HiDevice sceneConLinkDev = null;//场景控制联动设备
	/**
	 * Holds the position of the row whose delay seek bar was opened last, or -1 when none is
	 * recorded; tapping a different row resets it and redraws, and each redraw hides every seek
	 * bar panel.
	 */
	public int seekRlPos = -1;//记录要处理的Item索引值
	
	Button next_bt;
	
	/**
	 * Overwritten on each getView from the right panel's layout width, then used as a negative
	 * left margin to slide a row left and uncover that panel.
	 */
	private int delItemLayoutWidth = 0 ;//删除子项布局宽度
	/**
	 * Stays true unless getSceneLink finds an existing link for this scene.
	 */
	boolean isInsertLinkCon = true;//默认插入一条
	/**
	 * False until the first remove callback; until then getView leaves row margins as inflated.
	 */
	private boolean isClickorMove = false ;//点击前移动后移判断
	private boolean isShowDelItemLayout = false ;//是否显示删除布局
	/**
	 * Set only by getSceneLink, and only when a link for this scene exists, so it is non-null on
	 * the update and delete paths of saveSceneLinkData.
	 */
	Scene_Control_Link editLink = null ;//编辑场景控制联动关联记录
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_scene_three);

		// The list is edited in place by the adapter and written out in onClick.
		mSCList = (ArrayList<SceneCommand>) getIntent().getSerializableExtra(
				"scenecommand_list");
		sceneConLinkDev = (HiDevice)getIntent().getSerializableExtra(IntentExtraName.SELECT_SCENE_CONTROLLER) ;	
		scene = (HiScene) getIntent().getSerializableExtra("edit_scene");

		
		// Must follow the extras: the adapter reads mSCList and getSceneLink reads scene.scene_id.
		init();

		Log.i(TAG, "seekRlPos" + seekRlPos);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@SuppressLint("NewApi") 
	private void init() {
		next_bt = (Button) findViewById(R.id.next_bt) ;
		next_bt.setOnClickListener(this) ;
		
		mDevice_list = (DragSortListView) findViewById(R.id.select_device_list);

		// buildController reads the public mode fields declared below; field initializers run at
		// construction, so they are already set here.
		mController = buildController( mDevice_list );  
		
		mDevice_list.setFloatViewManager( mController );
		mDevice_list.setOnTouchListener( mController );
		mDevice_list.setDragEnabled( true) ;

		myAdapter = new Myadapter();
		mDevice_list.setAdapter( myAdapter );
		mDevice_list.setDragListener( new DragSortListView.DragListener() {

			@Override
			public void drag(int from, int to) {
				// Gives the dragged item the target's index and shifts the range between them by
				// one. Example with indices 1,2,3,4 and from=3, to=1: item 3 takes 2, items 1 and
				// 2 become 3 and 4, giving 1,3,4,2 before the sort.
				if (from != to) {
					if (from > to) {
						mSCList.get(from).index = mSCList.get(to).index;
						for (int i = to; i < from; i++) {
							int index = mSCList.get(i).index.intValue();
							index += 1;
							mSCList.get(i).index = index;
						}
					} else {
						mSCList.get(from).index = mSCList.get(to).index;
						for (int i = to; i > from; i--) {
							int index = mSCList.get(i).index.intValue();
							index -= 1;
							mSCList.get(i).index = index;
						}
					}
					Collections.sort(mSCList);
					// After the sort, indices are reset from list position, so index always equals
					// position + 1.
					for (int i = 0; i < mSCList.size(); i++) {
						mSCList.get(i).index = i + 1;
					}

					myAdapter.notifyDataSetChanged();
				}

			}
		} );
		
		mDevice_list.setRemoveListener( new DragSortListView.RemoveListener() {

			@Override
			public void remove(int which, double velocityX) {
				//点击操作
				isClickorMove = true ;
				// A rightward swipe closes the panel, and any other swipe opens the copy/delete
				// panel on row which; the command stays in mSCList.
				if( velocityX > 0 ){
					myAdapter.setEditPos( -1);
				}else{
					myAdapter.setEditPos( which);
				}
				myAdapter.notifyDataSetChanged() ;
			}
		} ) ;
		mDevice_list.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A click on the row that has the open seek bar keeps it open.
				if( seekRlPos != -1 && seekRlPos != position){
					seekRlPos = -1 ;
					myAdapter.notifyDataSetChanged() ;
				}
			}
		} ) ;

		
		getSceneLink() ;
	}
	
	 public DragSortController buildController( DragSortListView dslv ){

	        DragSortController controller = new DragSortController(dslv);   
	        controller.setDragHandleId(R.id.drag_handle); 
	        controller.setRemoveEnabled(removeEnabled); 
	        controller.setSortEnabled(sortEnabled); 
	        controller.setDragInitMode(dragStartMode); 
	        controller.setRemoveMode( removeMode ); 
	        return controller;
	    }
	 
	 public int dragStartMode = 2;

	 public boolean removeEnabled = true;
	 public int removeMode = 1;
	 public boolean sortEnabled = true;
	 public boolean dragEnabled = true;
	

	/**
	 * Builds a fresh row for every call, so each row's listeners capture its own position and
	 * SceneCommand.
	 */
	class Myadapter extends BaseAdapter {
		public static final String TAG = "Myadapter" ;
		//记录上次点击的布局
		RelativeLayout prevSeekBarRl = null ;
		/**
		 * Position whose copy/delete panel is shown, or -1 for none.
		 */
		private int editPos = -1 ;//记录移动后移有拖动时
		public void setEditPos(int editPos) {
			this.editPos = editPos;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Edits made through this reference change the element stored in mSCList, which is
			// what gets saved.
			final SceneCommand sc = mSCList.get(position);
			List<Integer> attentionList = new ArrayList<Integer>();
			attentionList.add(position);
			for (Integer list : attentionList) {
				Log.i(TAG, "list==" + list);
			}

			// convertView is not reused; a new layout is inflated on every call.
			convertView = LayoutInflater.from(mContext).inflate( R.layout.add_sense_code_item, null);
			
			final DeviceItem deviceItem = new DeviceItem() ;
			deviceItem.listitem = (LinearLayout) convertView.findViewById( R.id.listitem ) ;
			deviceItem.mCodebt = (Button) convertView
					.findViewById(R.id.listitem_codebt);
			deviceItem.mDeviceName = (TextView) convertView
					.findViewById(R.id.drag_handle);
			deviceItem.progress_tv = (TextView) convertView
					.findViewById(R.id.listitem_pb_tv);
			deviceItem.mProgressBar = (ProgressBar) convertView
					.findViewById(R.id.listitem_pb);
			deviceItem.item_tv = (TextView) convertView.findViewById( R.id.item_tv ) ;
			deviceItem.item_sb = (SeekBar) convertView.findViewById( R.id.item_sb ) ;
			deviceItem.seekbar_rl = (RelativeLayout) convertView.findViewById( R.id.seekbar_rl ) ;
			deviceItem.item_right = (LinearLayout) convertView.findViewById( R.id.item_right ) ;
			deviceItem.copy_bt = (Button) convertView.findViewById(R.id.copy_bt);
			deviceItem.del_bt = (Button) convertView.findViewById(R.id.del_bt);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) deviceItem.listitem.getLayoutParams();
			// Making the row as wide as the screen keeps the right panel off screen until the left
			// margin is made negative.
			params.width = Parameter.windowsW ;
			deviceItem.listitem.setLayoutParams( params ) ;
			delItemLayoutWidth = deviceItem.item_right.getLayoutParams().width ;
			
			convertView.setTag(deviceItem);

			deviceItem.copy_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int size = mSCList.size();
					System.out.println("size=" + size);
					// A copy is refused once the list already holds 50 commands.
					if (size >= 50) {
						Toast.makeText(mContext, R.string.tip_50_irkey,
								Toast.LENGTH_SHORT).show();
						return;
					}
					SceneCommand tempsc = mSCList.get(position);
					Log.i(TAG, "position=" + position);
					SceneCommand newSc = new SceneCommand(tempsc.owner_guid,
							tempsc.device_guid, tempsc.device_id, tempsc.device_type,
							tempsc.device_subtype, tempsc.device_name,
							tempsc.control_channel, tempsc.key_tag,
							tempsc.action, tempsc.action_name, tempsc.delay);
					// A new guid keeps the copy a separate record from its source.
					newSc.guid = Utils.getUUID();
					// This index is only provisional. Indexes are renumbered from 1 after a copy,
					// after a drag and before saving.
					newSc.index = size;
					// The copy goes right after its source. Example: copying position 1 in a list
					// of 3 places it at position 2, and the loop sets the indices to 1,2,3,4.
					mSCList.add(position + 1, newSc);
					for (int i = 0; i < mSCList.size(); i++) {
						mSCList.get(i).index = i + 1;
					}
					editPos = -1 ;
					myAdapter.notifyDataSetChanged();
				}
			});

			deviceItem.del_bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The removed position is the one captured when this row was drawn; indices
					// are not renumbered here but are reset in onClick before saving.
					mSCList.remove(position);
					myAdapter.setEditPos( -1 ) ;
					myAdapter.notifyDataSetChanged();
				}
			});
			// Once swiping has happened, every redraw shifts the editPos row left and lays every
			// other row out flat.
			if( isClickorMove ){
				if( editPos == position ){
					isShowDelItemLayout = true ;
					params.leftMargin = -delItemLayoutWidth ;
					deviceItem.item_right.setVisibility( View.VISIBLE ) ;
				}else{
					isShowDelItemLayout = false ;
					params.leftMargin = 0 ;
					deviceItem.item_right.setVisibility( View.GONE ) ;
				}
				deviceItem.listitem.setLayoutParams( params ) ;
			}
			// A first label from action_name; the type checks below can replace it.
			if( NullUtils.isNotEmpty(sc.action_name) ){
				deviceItem.mCodebt.setText( sc.action_name ) ;
			}else{
				if( NullUtils.isNotNull(sc.key_tag) ){
					deviceItem.mCodebt.setText( sc.action_name ) ;
				}
			}
			//系统报警器
			if( sc.device_type == 0 ){
				if( "0000".equals(sc.action) ){//撤防
					deviceItem.mCodebt.setText( R.string.disarming ) ;
					// The tag records the shown state so the click handler can toggle from it.
					deviceItem.mCodebt.setTag( OFF_TAG );
				}else if( "0001".equals(sc.action) ){//布防
					deviceItem.mCodebt.setText( R.string.arming ) ;
					deviceItem.mCodebt.setTag( ON_TAG );
				}
			}else if( sc.device_type == 1 ){
				if( sc.device_subtype == 1 ){
					deviceItem.mCodebt.setText( sc.action_name ) ;
				}else{
					if ("0000".equals(sc.action)) {
						deviceItem.mCodebt.setText(R.string.off);
						deviceItem.mCodebt.setTag(OFF_TAG);
					} else {
						deviceItem.mCodebt.setText(R.string.on);
						deviceItem.mCodebt.setTag(ON_TAG);
					}
				}
			}else if( sc.device_type == 3 ){
				if ("0000".equals(sc.action)) {
					deviceItem.mCodebt.setText(R.string.off);
					deviceItem.mCodebt.setTag(OFF_TAG);
				} else {
					deviceItem.mCodebt.setText(R.string.on);
					deviceItem.mCodebt.setTag(ON_TAG);
				}
			}else{
				deviceItem.mCodebt.setText( sc.action_name ) ;
			}
			// The delay in seconds drives both the progress bar and its text.
			deviceItem.mProgressBar.setProgress( sc.delay );
			deviceItem.progress_tv.setText(sc.delay+"S") ;
			/**
			 * 对控制控件的点击事件处理
			 */
			deviceItem.mCodebt.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
				
				
				// Closes any open swipe panel on the next redraw and hides the open seek bar
				// panel.
				myAdapter.setEditPos( -1 ) ;
				if( prevSeekBarRl != null ){
					prevSeekBarRl.setVisibility( View.GONE) ;
				}
				// Toggles between "0001" and "0000" using the button tag. A null tag, which
				// happens when the action was neither code, is treated as on and switches to
				// disarm.
				if( sc.device_type == 0 ){
					Object tag = v.getTag() ;
					if( OFF_TAG.equals(tag) ){//原为撤防，切换布防
						v.setTag( ON_TAG );
						sc.action = "0001" ;
						deviceItem.mCodebt.setText( R.string.arming ) ;
						sc.action_name = getString( R.string.arming );
					}else{
						sc.action = "0000" ;
						deviceItem.mCodebt.setText( R.string.disarming ) ;
						sc.action_name = getString( R.string.disarming );
						v.setTag( OFF_TAG );
					}
				}else if( sc.device_type == 1 ){
					if( sc.device_subtype == 1 ){
						
						// The dialog works on sc itself; both cancel and dismiss redraw so the row
						// shows the new choice.
						mDeviceControlDialog = new ListRFKeyDialog(mContext, sc ) ;
						mDeviceControlDialog.show() ;
						mDeviceControlDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel( DialogInterface dialog ) {
								myAdapter.notifyDataSetChanged() ;
							}
						} ) ;
						mDeviceControlDialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
								myAdapter.notifyDataSetChanged() ;
							}
						} ) ;
						
					}else{
						Object tag = v.getTag() ;
						if( OFF_TAG.equals(tag) ){
							v.setTag( ON_TAG );
							// Turning on writes "00FF", while the display treats any action other
							// than "0000" as on.
							sc.action = "00FF" ;
							deviceItem.mCodebt.setText( R.string.on ) ;
							sc.action_name = getString( R.string.on );
						}else{
							sc.action = "0000" ;
							deviceItem.mCodebt.setText( R.string.off ) ;
							sc.action_name = getString( R.string.off );
							v.setTag( OFF_TAG );
						}
					}
				}else if( sc.device_type == 2 ){
					
					mDeviceControlDialog = new ListRFKeyDialog(mContext, sc ) ;
					mDeviceControlDialog.show() ;
					mDeviceControlDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							myAdapter.notifyDataSetChanged() ;
						}
					} ) ;
					mDeviceControlDialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							myAdapter.notifyDataSetChanged() ;
						}
					} ) ;
					
				}else if( sc.device_type == 3 ){
					Object tag = v.getTag() ;
					if( OFF_TAG.equals(tag) ){
						v.setTag( ON_TAG );
						sc.action = "00FF" ;
						sc.action_name = getString( R.string.on );
						deviceItem.mCodebt.setText( R.string.on ) ;
					}else{
						v.setTag( OFF_TAG );
						sc.action = "0000" ;
						deviceItem.mCodebt.setText( R.string.off ) ;
						sc.action_name = getString( R.string.off );
					}
				}else{
					// Type 4 with a subtype other than 7 uses ListKeyDialog; every other type not
					// handled above, including type 4 subtype 7, uses ListRFKeyDialog.
					if( sc.device_type == 4 && 
							sc.device_subtype != 7 ){
						
						mDeviceControlDialog = new ListKeyDialog( mContext , sc ) ;
						mDeviceControlDialog.setCanceledOnTouchOutside( true ) ;
						mDeviceControlDialog.show() ;
						mDeviceControlDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								myAdapter.notifyDataSetChanged() ;
							}
						} ) ;
						mDeviceControlDialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
								myAdapter.notifyDataSetChanged() ;
							}
						} ) ;
					}else{
						
						mDeviceControlDialog = new ListRFKeyDialog(mContext, sc ) ;
						mDeviceControlDialog.show() ;
						mDeviceControlDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								myAdapter.notifyDataSetChanged() ;
							}
						} ) ;
						mDeviceControlDialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
								myAdapter.notifyDataSetChanged() ;
							}
						} ) ;
					}
					// Also redraws as soon as the dialog is shown, before the user picks anything.
					myAdapter.notifyDataSetChanged() ;
				}
			}
			} );
			
			// set seekbar
			deviceItem.seekbar_rl.setVisibility( View.GONE) ;
			deviceItem.mDeviceName.setText( sc.device_name );
			// Opens this row's delay editor at the current delay and records the row in seekRlPos;
			// any editor opened earlier on another row is hidden.
			deviceItem.mProgressBar.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deviceItem.seekbar_rl.setVisibility( View.VISIBLE) ;
					deviceItem.item_tv.setText( sc.delay+"S" ) ;
					Log.i( TAG , "sc.delay==" + sc.delay) ;
					deviceItem.item_sb.setProgress( sc.delay ) ;
					seekRlPos = position ;
					if( deviceItem.seekbar_rl != prevSeekBarRl ){
						if( prevSeekBarRl != null ){
							prevSeekBarRl.setVisibility( View.GONE) ;
						}
						prevSeekBarRl = deviceItem.seekbar_rl ;
					}
				}
			} ) ;
			
			deviceItem.item_sb.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
				
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The delay is already written to sc while dragging, so releasing only hides
					// the panel.
					deviceItem.seekbar_rl.setVisibility( View.GONE) ; 
					
				}
				
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// The delay never goes below 1 second: progress 0 is pushed back to 1. That
					// setProgress call fires this listener again with progress 1, which updates
					// the texts.
					if( progress>=1 ){
						deviceItem.item_tv.setText( progress+"S" ) ;
						deviceItem.progress_tv.setText(progress + "S") ;
						deviceItem.mProgressBar.setProgress( progress );
						sc.delay = progress ;
					}else{
						deviceItem.mProgressBar.setProgress( 1 );
						deviceItem.item_sb.setProgress( 1 ) ;
						sc.delay = 1 ;
					}
				}
			} ) ;
			return convertView;
		}
		
		
		/* class ViewHolder */
		class DeviceItem {
			LinearLayout listitem;
			Button mCodebt;
			TextView mDeviceName;
			ProgressBar mProgressBar;
			TextView progress_tv;
			TextView item_tv;
			SeekBar item_sb;
			RelativeLayout seekbar_rl ;
			LinearLayout item_right ;
			Button del_bt ;
			Button copy_bt ;
		}
		
	}
	/**
	 * Left empty; this screen adds nothing to the tip view.
	 */
	@Override
	protected void setTipView(Button tip_left_bt, Button tip_right_bt,
			TextView tip_tv) {
		
	}

	@Override
	protected void setupTitleBar(TitleBar mTitleBar) {
		mTitleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener(){

			@Override
			public void onRightClick() {
				
			}
			@Override
            public void onLeftClick() {
				// Goes back through the activity first, then runs the listener's default
				// left-click handling.
				Scene_edit_three.this.onBackPressed();
                super.onLeftClick();
            }

			@Override
			public void onMiddleClick() {
				
			}
			
			@Override
			public void onMoreBtClick() {
				
			}	
		}, true, false, false);
	}

	@Override
	public void eventNotifyReceived(final String uuid, long seq,
			final String varName, final String value) {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_bt:
			// A list of exactly 50 still passes; only more than 50 is refused.
			if( mSCList.size()>50 ){
				Toast.makeText(mContext, R.string.tip_50_irkey, Toast.LENGTH_SHORT).show();
				return ;
			}
			//重置序号
			for (int i = 0; i < mSCList.size(); i++) {
				// Indices are renumbered by position so deletions leave no gaps in what is saved.
				mSCList.get(i).index = i + 1;
			}
			// The link is saved and the screen closed only when the scene update reports success;
			// on failure the user stays here with the edits kept.
			boolean result = DataManage.updateScene( scene , mSCList ,this ) ;
			Log.i("aa", "11-onClick-result = " + result) ;
			if( result ){
				saveSceneLinkData( );
				finish() ;
			}
			break ;
		}
	}

	/**
	 * 获取场景控制联动数据
	 */
	private void getSceneLink( ){
		// Takes the first link whose scene_id matches and stops there.
		List<Scene_Control_Link> linkList = DataManage.getSceneLink();
		for( Scene_Control_Link link : linkList ){
			if( link.scene_id.equals( scene.scene_id ) ){
				isInsertLinkCon = false ;
				//只有一组场景控制联动记录
				if( sceneConLinkDev == null ){
					// With no controller chosen, the link's device is cleared, and
					// saveSceneLinkData deletes the link.
					link.device_guid = "";
					link.device_id = "" ;
				}else{
					link.device_guid = sceneConLinkDev.guid ;
					link.device_id = sceneConLinkDev.device_id ;
				}
				editLink = link ;
				break ;
			}
		}
	}
	
	/**
	 * 保存场景控制联动数据
	 */
	private void saveSceneLinkData( ){
		// There are four outcomes: insert a new link, do nothing, delete the existing link, or
		// update it with the device set in getSceneLink.
		if( isInsertLinkCon ){
			if( sceneConLinkDev != null ){
				// A new link gets a fresh guid, the current server's uuid, this scene's ids, the
				// controller's ids and the action "00FF".
				editLink = new Scene_Control_Link( Utils.getUUID() , Parameter.curServer.uuid , scene.guid , scene.scene_id , sceneConLinkDev.guid , sceneConLinkDev.device_id , "00FF"  ) ;
				DataManage.insertSceneLink( editLink );
			}
		}else{
			if( sceneConLinkDev == null ){
				DataManage.delSceneLink( editLink );
			}else{
				DataManage.updateSceneLink( editLink );
			}
		}
	}



}
