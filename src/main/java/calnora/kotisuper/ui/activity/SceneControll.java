/*
 * Shows the stored scenes as pages of twelve in a three-column grid, runs a scene on tap, and in
 * edit mode offers editing, copying and drag reordering. initViews reloads every scene from
 * DataManage, slices it into one list per page, and builds one DynamicGridView and SceneAdapter
 * per page inside the ScrollLayout, so gridviews, sceneAdapters and lists always share the same
 * page index. A main-thread Handler is the meeting point: the grids, the password dialog, the
 * scene-sending thread and device-state events all post to it. A "scene_state" broadcast either
 * rebuilds all pages or refreshes the current one.
 */
package calnora.kotisuper.ui.activity;

import android.annotation.SuppressLint;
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.PartialTemplateActivity;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.db.HiScene;
import calnora.kotisuper.db.IrKey;
import calnora.kotisuper.db.SceneCommand;
import calnora.kotisuper.db.Scene_Control_Link;
import calnora.kotisuper.macro.IntentExtraName;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.net.DeviceStateUpdatedEvent;
import calnora.kotisuper.ui.dialog.CustomDialog;
import calnora.kotisuper.ui.dialog.HostPwdDialog1;
import calnora.kotisuper.ui.drag.Configure;
import calnora.kotisuper.ui.drag.PageControlView;
import calnora.kotisuper.ui.drag.ScrollLayout;
import calnora.kotisuper.ui.drag1.DynamicGridView;
import calnora.kotisuper.ui.view.custom.ChangePage;
import calnora.kotisuper.ui.view.custom.SceneAdapter;
import calnora.kotisuper.ui.view.layout.TitleBar;
import calnora.kotisuper.utils.DataUtil;
import calnora.kotisuper.utils.Utils;

import velsato.android.base.util.NullUtils;

public class SceneControll extends PartialTemplateActivity implements ChangePage {
	private static final String TAG = "SceneControll";
	/**
	 * Static re-entry guard for updateDeviceState; every return path of that method resets it to
	 * false.
	 */
	private static boolean temp2 = false;//函数调用频率控制标记，为true标识函数代码正在执行
	/**
	 * Debounce window for grid taps: a second tap on the same position within 500 ms is ignored,
	 * e.g. taps on position 0 at 1000 ms and 1300 ms run only once, since 300 < 500.
	 */
	private static long INTEVAL_TIME = 500;
	private static long lastClickTime = 0;
    private static int lastClickPosition = 0;
    /**
     * Message code handled by opening the execution dialog; the handler is passed to
     * HostPwdDialog1 in startDialog, so this code can arrive through it.
     */
    private static final int OTHER_FLAG = 206;	//密码输入框回调的消息
	/**
	 * Used in sendIRControlMsg, where a parsed device value of 255, 240 or 1 counts as on and
	 * anything else as off.
	 */
	private static final int STATE_OPEN = 255;//电源打开状态
	private static final int STATE_CLOSE = 0;//电源关闭状态
	/**
	 * Page p holds mAllScenes entries p*12 through p*12+11, so a grid position maps back as
	 * curentPage*PAGE_SIZE+position.
	 */
	public static final int PAGE_SIZE = 12;
	public static final String SENSE_CHANGE = "sense_change";
	public static final String SENSE_UPDATE_ONEPAGE = "sense_update_onepage";
	public static final String DEVICE_STATE_CHANGED_ID = "device_state_changed_id";
	public static final String DEVICE_STATE_CHANGED_VALUE = "device_state_changed_value";
	/**
	 * Handler message codes; the first two are posted by the ExecSceneDialog thread after it sets
	 * sceneExcuteMessage, so the text is ready when the handler reads it.
	 */
	public static final int SCENE_EXCUTING = 1;
	public static final int SCENE_EXCUTED = 2;
	public static final int DEVICE_STATE_CHANGED = 3;
	public static final int DEL_CHANGE = 0;

	

	/**
	 * Scene targeted by the edit and copy buttons; set by a tap in edit mode, by DEL_CHANGE and by
	 * setEdit.
	 */
	HiScene editScene;
	public View currentEditView;
	/**
	 * Edit-mode flag; tapping a scene only selects it while true, and touches outside, a -1 grid
	 * position or any key press clear it.
	 */
	public boolean isDel = false;
	PageControlView pageControl;
	LinearLayout mFlingLayout;
    private ScrollLayout lst_views;
	private DynamicGridView gridView;
	private LinearLayout linear;
	private boolean temp = false;
	private boolean onClickInteval = false;

	/**
	 * One grid per page, in page order; getGridViewAdapter relies on page i being at index i.
	 */
	ArrayList<DynamicGridView> gridviews = new ArrayList<DynamicGridView>();
	ArrayList<SceneAdapter> sceneAdapters = new ArrayList<SceneAdapter>();

	private LinearLayout relate;
	private HiScene scene;
	LinearLayout.LayoutParams param ;
	Animation up;
	Animation down;
	private ChangePage mChangePage = null;

	private List<HiScene> mAllScenes;
	/**
	 * Per-page slices of mAllScenes rebuilt by initViews; the receiver patches entries here by
	 * guid.
	 */
	ArrayList<ArrayList<HiScene>> lists = new ArrayList<ArrayList<HiScene>>();
	/** 场景执行的提示信息. */
	String sceneExcuteMessage;
	/** 当前正在执行的场景对话框. */
	ExecSceneDialog execSceneDialog;
	/**
	 * Created during field initialisation on the UI thread, so messages posted from the sender
	 * thread are handled on the main thread, where views may be touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DEL_CHANGE://显示编辑界面,设置相关信息都会在这里实现
				// Every page adapter is refreshed because the edit highlight may sit on a page
				// other than the current one.
				for(int i = 0,size = sceneAdapters.size();i<size;i++){
					sceneAdapters.get(i).notifyDataSetChanged();//每次编辑都会重新布置图标和名字
				}
				showTipView(isDel,true,true);//显示编辑界面的布局
				if(isDel){//编辑状态
					if(currentEditView != null){//该视图有可能再其他页
						currentEditView.setBackgroundResource(R.drawable.greenlight);//编辑键设置成绿色背景框(选中状态)
					}
					// The selected slot is relative to the current page, e.g. page 1 with pos 4
					// picks mAllScenes index 12+4 = 16.
					int pos = msg.getData().getInt("sense_select_pos");//选中编辑状态的按钮（绿色背景框）的位置
					editScene = mAllScenes.get(Configure.curentPage*PAGE_SIZE+pos);//要编辑的场景
				}else{
					if(currentEditView != null){//该视图有可能再其他页
						currentEditView.setBackgroundResource(R.drawable.transparent);//让被选中点击的背景框编程透明
					}
				}
				break;
			case SCENE_EXCUTING:
				execSceneDialog.setMessage(sceneExcuteMessage);
				break;
			case SCENE_EXCUTED:
				execSceneDialog.setMessage(sceneExcuteMessage);
				// After the last command the cancel button is relabelled so it now just closes the
				// dialog.
				execSceneDialog.mLefterBtn.setText(R.string.ok);
				break;
			case DEVICE_STATE_CHANGED:
				/*收到设备状态发生变化的广播，进行相应的UI的变化*/
				Bundle bundle = msg.getData();
				String devId = bundle.getString(DEVICE_STATE_CHANGED_ID);
				String value = bundle.getString(DEVICE_STATE_CHANGED_VALUE);
				updateDeviceState(devId,value);
				break;
			 case OTHER_FLAG:
					// Scenes run only when some connection exists; with NO_CONNECTION the password
					// reply does nothing.
					if(KotiSuperApllication.connectionType != Parameter.NO_CONNECTION){
						execSceneDialog = new ExecSceneDialog(SceneControll.this,scene, false, true, false, false,false);
						execSceneDialog.show();
						execSceneDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {									
							@Override
							public void onDismiss(DialogInterface dialog) {
								 // Clearing the flag makes the sender thread stop before its next
								 // command and skip the success message.
								 execSceneDialog.threadFlag = false;
							}
						});
					}
			default:
				break;
			}
		}
	};
	/**
	 * 场景变化广播接收器
	 */
	BroadcastReceiver mSceneStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "场景更新>>广播");
			String message_type = intent.getStringExtra("message_type");
			if (SENSE_CHANGE.equals(message_type)) {//场景添加、删除、拖拽的时候广播 
				Log.i(TAG, "场景更新>>SENSE_CHANGE");
				// Renumbers every scene 1..n in its current list order and saves each index, so a
				// later reload keeps the order.
				for(int i = 0;i<mAllScenes.size();i++){//重新排序场景按钮的索引
					DataManage.updateDSLIndex(mAllScenes.get(i).scene_id,i+1,2);//重置数据库场景的序号,从而保证每次开机重新读取数据库的时候索引也会相应的改变
				}
				initViews();//更新场景按钮
			}else if(SENSE_UPDATE_ONEPAGE.equals(message_type)){//编辑场景以后会调用
				Log.i(TAG, "场景更新>>SENSE_UPDATE_ONEPAGE");
				// Only the current page is searched; if the edited scene is on another page
				// nothing is patched, but the current page is still redrawn.
				ArrayList<HiScene> curentPageList = lists.get(Configure.curentPage);
				HiScene updateScene = (HiScene) intent.getSerializableExtra("sensor_device");
				int size = curentPageList.size();
				for(int i = 0;i<size;i++){
					if(curentPageList.get(i).guid.equals(updateScene.guid)){//按guid查找被编辑的场景
						lists.get(Configure.curentPage).get(i).name = updateScene.name;
						lists.get(Configure.curentPage).get(i).icon = updateScene.icon;
						break;
					}
				}
				sceneAdapters.get(Configure.curentPage).notifyDataSetChanged();//更新图标和名字
				return ;
			}
		}
	};

	/**
	 * 更新设备的状态值(仅绑定了插座的设备或子类型为7的设备)
	 */
	private void updateDeviceState(String devId, String value) {
		// A call arriving while another is still running is dropped rather than queued.
		if (temp2)
			return;
		temp2 = true;
		HiDevice device = DataManage.getDevice(devId);
		if (device == null) {
			temp2 = false;
			return;
		}
		// Only devices linked to a socket or with sub_type 7 are tracked; other devices are left
		// untouched.
		if (!"".equals(device.socket_link_id) || device.sub_type == 7) {
			// An unchanged value returns early, so repeated reports cause no database write.
			if (device.value != null && device.value.equals(value)) {
				temp2 = false;
				return;
			}
			device.value = value;
			int state = 0;
			try {
				state = Utils.tranferHexStringToInt(value);
			} catch (Exception e) {
				// non-op
			}
			// The incoming id is matched against the all-lower and all-upper forms of the stored
			// ids, e.g. stored "ab12" matches an incoming "AB12".
			String idLower = device.device_id.toLowerCase();
			String idUpper = device.device_id.toUpperCase();
			// Without a socket link only the device's own id can match; with one, the socket's id
			// matches too, so a report from the socket updates the device.
			if ("".equals(device.socket_link_id)) {
				if (idLower.equals(devId) || idUpper.equals(devId)) {
					Log.i(TAG, "更新空调控制器");
					DataManage.updateDevice(device);
				}
			} else {
				Log.i(TAG, "更新绑定插座");
				String socket_link_idLower = device.socket_link_id.toLowerCase();
				String socket_link_idUpper = device.socket_link_id.toUpperCase();
				if (idLower.equals(devId) || socket_link_idLower.equals(devId) || idUpper.equals(devId)
						|| socket_link_idUpper.equals(devId)) {
					DataManage.updateDevice(device);
				}
			}
		}
		temp2 = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must run before initViews because it looks up lst_views and pageControl, which
		// initViews fills.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_layout);
		init();
		initViews();
		 lst_views.setPageListener(new ScrollLayout.PageListener() {
	            @Override
	            public void page(int page) {
	                Log.e("DragGrid1", "ScrollLayout.PageListener \tpage=" + page);
	                // Keeps the page indicator in step when the user scrolls between pages.
	                setCurPage(page);
	    			Log.i(TAG,"setCurPage(page)方法执行完！");
	            }
	        });
		 relate.setOnLongClickListener(new View.OnLongClickListener()

			{
				@Override
				public boolean onLongClick(View v) {
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
			// 点击别处，退出长按删除
			relate.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// Any touch on the background leaves edit mode; returning false lets the touch
					// keep propagating.
					isDel = false;
					handler.sendEmptyMessage(DEL_CHANGE);
					return false;
				}
			});
			// From Android 13 a receiver flag is required, and this receiver is limited to
			// broadcasts from inside the app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(mSceneStateReceiver, new IntentFilter("scene_state"), Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(mSceneStateReceiver, new IntentFilter("scene_state"));
			}
	}

	@Override
    protected void onResume() {
        super.onResume();
        // The title shows the current server's name, or the app name when no server is selected.
        if(Parameter.curServer == null){
			mTitleBar.setTitle(R.string.app_name);
		}else{
			mTitleBar.setTitle(Parameter.curServer.name);
		}
    }
			
	/*接收设备状态发生变化的广播，进行相应的UI的变化*/
		@Override
		public void deviceStateUpdated(DeviceStateUpdatedEvent e) {
			// Events with a null id or value are dropped; the rest are passed to the handler so
			// updateDeviceState runs on the main thread, one call at a time.
			String devId = e.getDeviceId();
			String value = e.getValue();
			if(devId == null || value == null)
				return;
			Log.i(TAG, "receive the state of device , info : devId is " + devId + ",value is " + value);
			Bundle bundle = new Bundle();
			bundle.putString(DEVICE_STATE_CHANGED_ID, devId);
			bundle.putString(DEVICE_STATE_CHANGED_VALUE, value);
			Message msg = new Message();
			msg.what = DEVICE_STATE_CHANGED;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

		/**
		 * 初始化控件
		 */
	private void init() {
		pageControl = (PageControlView) findViewById(R.id.pageControl);
		lists = new ArrayList<ArrayList<HiScene>>();
		 relate = (LinearLayout) findViewById(R.id.relate);
		 lst_views = (ScrollLayout) findViewById(R.id.views);
		 // The scroll layout gets the handler so it can post DEL_CHANGE and similar messages.
		 lst_views.setHandler(handler);
		// Configure holds the shared page state (curentPage, countPages and the drag flags) read
		// throughout this class.
		Configure.init(this);		
		mFlingLayout = (LinearLayout) findViewById(R.id.fling_layout);
		// Side padding scales with the screen width factor, e.g. a scaleX of 1.5 gives 15 px.
		mFlingLayout.setPadding((int)(10*Parameter.scaleX), 0, (int)(10*Parameter.scaleX), 0);
	}
	public void initViews() {
		gridviews.clear();
		sceneAdapters.clear();
		lists.clear();
		// gridView is null only before the first build, so the removal is skipped on the first
		// call.
		if(gridView != null){
			lst_views.removeAllViews();
		}
		// If loading throws, mAllScenes keeps its previous value, or stays null on the first call,
		// in which case no pages are built.
		try {
			DataManage.load();//每次进入都会重新加载数据库里的数据在内存中
			mAllScenes = DataManage.getSceneList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(mAllScenes!=null){
		    	Log.i(TAG, "mAllScenes.size="+mAllScenes.size());
			Log.i(TAG, "mAllScenes="+mAllScenes);
			int allSize = mAllScenes.size();
			// Rounded up, e.g. 25 scenes give 3 pages holding 12, 12 and 1; no scenes give 0
			// pages.
			Configure.countPages = (int) Math.ceil(allSize /(float)PAGE_SIZE);
			int i = 0;
			for (;i<Configure.countPages;i++) {
				lists.add(new ArrayList<HiScene>());//为后面保存每页的设备按钮的相关信息做铺垫
				// The upper bound is min((i+1)*12, allSize), so the last page stops at the final
				// scene.
				for(int j = i*PAGE_SIZE ;j<((i+1)*PAGE_SIZE>allSize?allSize:((i+1)*PAGE_SIZE));j++)
					lists.get(i).add(mAllScenes.get(j));
			}
			for (i = 0; i < Configure.countPages; i++) {
				lst_views.addView(addGridView(i));
			}
			// The indicator is rebound to the page that was current before the rebuild.
			pageControl.bindScrollViewGroup(lst_views, Configure.curentPage);
		}
	}
	/**
	 * 根据页数往相应的布局LinearLayout添加按钮(一页12个场景按钮)
	 * 
	 * @param i
	 *            : 当前页数
	 * @return 包含该页GridView的布局
	 */
	public LinearLayout addGridView(int i) {
		gridView = new DynamicGridView(this, handler, false, false, false,
				false, false);
		// The adapter gets this page's slice, its page number and a column count of 3, matching
		// setNumColumns below.
		SceneAdapter sceneAdapter = new SceneAdapter(SceneControll.this, lists.get(i), i,3);
		
		sceneAdapters.add(sceneAdapter);
		gridView.setAdapter(sceneAdapter);
		gridView.setNumColumns(3);
		gridView.setVerticalSpacing((int) (10 * Parameter.scaleY));
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);//设置拉伸列的宽度。这是为了充满屏幕
		gridView.setStackFromBottom(false);//从底部开始排列（不必刻意设置为false）
		gridView.setSelector(R.anim.grid_light);//当选中 GridView 中的某一项时，选中的项将会显示一抹绿光
		
		// 注册一个监听器到一个物品在gridView被点击
		gridView.setOnItemClickListener(listener);
		gridView.setPositionListener(new DynamicGridView.G_PositionListener() {
			@Override
			public void clickPos(int pos) {
				// A -1 position reported by the grid while in edit mode leaves edit mode.
				if (pos == -1 && isDel) {
					isDel = false;
					handler.sendEmptyMessage(DEL_CHANGE);
				}
			}
		});
		gridView.setPageListener(new DynamicGridView.G_PageListener() {
			@Override
			public void page(int cases, int page) {//这个方法是在DynamicGridView中回调的
				switch (cases) {
				// Case 0 follows a drag across pages: snap to the drop page, update the indicator,
				// then clear isChangingPage after 800 ms.
				case 0:
					Log.e("DragGrid2", "DragGrid.G_PageListener \tpage=" + page);
					lst_views.snapToScreen(page);// 此处修改拖动后释放时跳动的页码
					setCurPage(page);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Configure.isChangingPage = false;
						}
					}, 800);
					 break;
				case 2:
					// Cases 2 and 3 set and clear Configure.isDelDark, which is shared page state
					// for the drag views.
					Configure.isDelDark = true;
					 break;
				case 3:
					Configure.isDelDark = false;
					 break;
				default:
					 break;
				}
			 }
		});
		gridView.setOnItemChangeListener(new DynamicGridView.G_ItemChangeListener() {
			@Override
			 public void change(int from, int to,int count) {
				// 移动后重新计算场景的索引,保存后重新布置界面
				int fromPos = (Configure.curentPage-count)*PAGE_SIZE+from;
				int toPos = Configure.curentPage*PAGE_SIZE+to;
				// A drop past the last scene is treated as a drop on the last scene.
				if(toPos>=mAllScenes.size()){
					toPos = mAllScenes.size()-1;
				}
				// Forward move: the dragged scene takes the target's index and each scene after it
				// up to the target shifts down one; e.g. 5 to 14 decrements scenes 6 to 14.
				if(count>0){
					mAllScenes.get(fromPos).index = mAllScenes.get(toPos).index;
					for(int i = fromPos+1;i<=toPos;i++){
						int index = mAllScenes.get(i).index-1;
						mAllScenes.get(i).index = index;
					}
				}else{
					// Backward or same-page move: e.g. 7 to 2 gives scene 7 the index of scene 2
					// and increments scenes 6 down to 2.
					mAllScenes.get(fromPos).index = mAllScenes.get(toPos).index;
					for(int i = fromPos-1;i>=toPos;i--){
						int index = mAllScenes.get(i).index+1;
						mAllScenes.get(i).index = index;
					}
				}
				// The new order is saved first, then initViews reloads from the database, so the
				// grids show the stored order.
				DataManage.updateScenes2((ArrayList<HiScene>) mAllScenes,fromPos,toPos);//将新的index 设置好，然后存进数据库
				initViews();
			}
		});	
		gridviews.add(gridView);
		linear = new LinearLayout(this);
		// Each page is given a fixed height of 1600 units scaled by the vertical screen factor.
		linear.addView(gridviews.get(i), LinearLayout.LayoutParams.MATCH_PARENT, (int) (1600 * Parameter.scaleY));
		linear.setGravity(Gravity.CENTER);
		return linear;
	}


	public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			//避免连续点击同一个按钮出现闪退
			if(lastClickPosition == position){
				if(System.currentTimeMillis()-lastClickTime<INTEVAL_TIME)
					return;
				lastClickTime = System.currentTimeMillis();
			}
			lastClickPosition = position;
			// Maps the tapped slot on the current page back into the full scene list.
			scene = mAllScenes.get(Configure.curentPage*PAGE_SIZE+position);
			if (isDel) {//编辑状态
				if(currentEditView != null)
					currentEditView.setBackgroundResource(R.drawable.transparent);//执行场景的背景为透明的
				
				// In edit mode a tap only moves the green highlight and chooses the scene for edit
				// or copy.
				view.setBackgroundResource(R.drawable.greenlight);//被选中执行场景的背景为绿色的（即点击图标，短按）
				currentEditView = view;
				editScene = scene;
			} else {
	/*	   非编辑状态 ： 判断连接模式,短按执行场景		 */
		boolean isInputPassword=false;
		isInputPassword = KotiSuperApllication.getInstance().isInputHostPassword(true);
		// With a 32-character stored host password and a password required, the password dialog
		// opens, and its OTHER_FLAG reply runs the scene; otherwise the scene runs at once when
		// connected.
		if(Parameter.SP_HOST_PASS.length() == 32){//如果密码存在就会执行场景
			if(isInputPassword){//发送场景的密码输入框
				startDialog("OTHER");	
				}else{
						if(KotiSuperApllication.connectionType != Parameter.NO_CONNECTION){
							execSceneDialog = new ExecSceneDialog(SceneControll.this,scene, false, true, false, false,false);
									execSceneDialog.show();
									execSceneDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {									
										@Override
										public void onDismiss(DialogInterface dialog) {
											 execSceneDialog.threadFlag = false;
										}
									});
						}
						}
		}else{
			 if(KotiSuperApllication.connectionType != Parameter.NO_CONNECTION){
			 execSceneDialog = new ExecSceneDialog(SceneControll.this,scene, false, true, false, false,false);
					execSceneDialog.show();
					execSceneDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {									
						@Override
						public void onDismiss(DialogInterface dialog) {
							 execSceneDialog.threadFlag = false;
						}
					});
				}
		}
				
	}
		}
	};

	/**
	 * Raises onClickInteval for 500 ms on a background thread; temp stops a second timer from
	 * starting while one is running.
	 */
	private void startInterval() {
		if (!temp) {
			temp = true;
			new Thread() {

				@Override
				public void run() {
					try {
						onClickInteval = true;
						sleep(500);
						onClickInteval = false;
					} catch (Exception e) {
						e.printStackTrace();
					}
					temp = false;
				}
			}.start();
		}
	}

	public void setChangePage(ChangePage changePage) {
		mChangePage = changePage;
	}

	@Override
	public void changePage(int pageNumber) {
		if (mChangePage != null) {
			mChangePage.changePage(pageNumber);
		}
		updateCurGridView();
	}

	private void updateCurGridView() {
		updateGridView(Configure.curentPage);
	}

	private void updateGridView(int page) {
		SceneAdapter adapter = getGridViewAdapter(page);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private SceneAdapter getGridViewAdapter(int page) {
		SceneAdapter adapter = null;
		// Returns null for a page that has no grid yet, and updateGridView then does nothing.
		if (gridviews.size() > page) {
			GridView gridView = gridviews.get(page);
			adapter = (SceneAdapter) gridView.getAdapter();
		}
		return adapter;
	}

	public void setCurPage(int page) {
		pageControl.generatePageControl(page);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mSceneStateReceiver);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		// While editing, any key, including back, only leaves edit mode and is consumed.
		if (isDel) {
			isDel = false;
			handler.sendEmptyMessage(DEL_CHANGE);
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	protected void setupTitleBar(TitleBar titleBar) {
		// The add button appears only with no connection or a local connection; otherwise it is
		// hidden and no title-click listener is installed at all.
		if (KotiSuperApllication.connectionType == Parameter.NO_CONNECTION
				|| KotiSuperApllication.connectionType == Parameter.LOCAL_CONNECTION) {
			titleBar.setRigthText(R.string.add_scene);
			titleBar.right_lay.setEnabled(true);
			titleBar.right_lay.setVisibility(View.VISIBLE);
		} else {
			titleBar.right_lay.setVisibility(View.GONE);
			titleBar.right_lay.setEnabled(false);
			return;
		}
		titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
			@Override
			public void onMiddleClick() {
			}

			@Override
			public void onRightClick() {
				// New scenes are refused once 60 exist.
				if(mAllScenes != null && mAllScenes.size()>=60 ){
					showToast(R.string.tip_60_sence);
				}else{
					Intent it = new Intent(SceneControll.this,Scene_add_one.class);
					startActivity(it);
				}
				
			}

			@Override
			public void onLeftClick() {
				onBackPressed();
			}

			@Override
			public void onMoreBtClick() {
			}
		}, true, false, true);
	}

	 @Override
	 protected void setTipView(Button tip_left_bt, Button tip_right_bt,
	 TextView tip_tv) {
		 tip_left_bt.setBackgroundResource(R.drawable.device_rename_sel);
		 tip_left_bt.setText(R.string.logic_edit);
		 tip_left_bt.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				// Edit passes the selected scene and its linked control device, which may be null.
				Intent it = new Intent(SceneControll.this,Scene_edit_one.class);
				it.putExtra("sensor_device", editScene);
				it.putExtra(IntentExtraName.SELECT_SCENE_CONTROL_LINK, getSceneLinkDev());
				startActivity(it);
			}
		});
		 tip_right_bt.setBackgroundResource(R.drawable.device_rename_sel);
		 tip_right_bt.setText(R.string.copy);
		 tip_right_bt.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				// Copying has the same 60-scene limit as adding.
				if(mAllScenes.size()>=60 ){
					showToast(R.string.tip_60_sence);
				}else{
					Copydialog copydialog = new Copydialog(SceneControll.this,true, false, true, true,true);
					copydialog.show();
				}
			}
		});
	 }
	 /**
	  * Finds the first link whose scene_id matches editScene, then the device with that id among
	  * devices whose id starts with "73"; returns null if either step finds nothing. editScene
	  * must be set.
	  */
	 private HiDevice getSceneLinkDev(){
		 String devId = null;
		 HiDevice sceneConLinkDev = null;
		 List<Scene_Control_Link> linkList = DataManage.getSceneLink();
		 Log.i(TAG, "editScene.scene_id = " + editScene.scene_id);
		 for(Scene_Control_Link link : linkList){
			 if(link.scene_id == null || link.scene_id.length() == 0)
				 continue;
			 Log.i(TAG, "link.scene_id = " + link.scene_id);
			 if(link.scene_id.equals(editScene.scene_id)){
				 devId = link.device_id;
				 break;
			 }	 
		 }
		 if(devId != null){
			 Log.i("SceneControll", "the devId is not null by the getSceneLinkDev()");
			 try {
				List<HiDevice> deviceList =  DataManage.getDeviceList();
				for(HiDevice device :deviceList){
					 if(!device.device_id.startsWith("73"))//只查找73开头的设备
						 continue;
					if(device.device_id.equals(devId)){
						sceneConLinkDev = device;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		 }else{
			 Log.i("SceneControll", "the devId is null by the getSceneLinkDev()");
		 }
		 if(sceneConLinkDev != null){
			 Log.i("SceneControll", "the devId of sceneConLinkDev = " + sceneConLinkDev);
		 }else{
			 Log.i("SceneControll", "the sceneConLinkDev is null");
		 }
		 return sceneConLinkDev;
	 }
	 public void setEdit(HiScene hiScene, View view) {
		 editScene = hiScene;
		 // Assumes currentEditView is already set; the old highlight is cleared before moving it
		 // to the new view.
		 currentEditView.setBackgroundResource(R.drawable.transparent);
		 currentEditView = view;
		 currentEditView.setBackgroundResource(R.drawable.greenlight);

	}
	 
		private void startDialog(String type) {
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
			HostPwdDialog1 dialog = new HostPwdDialog1(SceneControll.this, type,handler);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			// The password dialog sits at the bottom at full width and 60% of the screen height,
			// e.g. 1152 px on a 1920 px display.
			p.height = (int) (d.getHeight() * 0.6); // 高度设置为屏幕的0.6
			p.width = d.getWidth();
			dialogWindow.setGravity(Gravity.BOTTOM);
			dialogWindow.setAttributes(p);
			dialog.show();
		}
	 /**
		 * 通知执行场景的对话框,并执行场景
		 * 
		 */
		class ExecSceneDialog extends CustomDialog{
			/**
			 * The constructor loads the scene's commands by guid and starts this thread at once,
			 * so showing the dialog and sending commands begin together.
			 */
			Thread sendCommandThread;
			ArrayList<SceneCommand> scList;
			/**
			 * Checked before each command; cancel or dismiss sets it false.
			 */
			boolean threadFlag = true;
			HiScene scene;

			public ExecSceneDialog(Context context,HiScene scene, boolean isTitlell, boolean isMessageTv, boolean isContentEt, boolean isVerLineMsg,boolean isRightBt) {
				super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg,
						isRightBt);
				threadFlag = true;
				mMessage.setText(scene.name + getString(R.string.scenekey_excuteing));
				mLefterBtn.setText(R.string.cancel);
				scList = DataManage.getScList(scene.guid);
				sendCommandThread = new Thread(new Runnable() {
					// The command count is fixed when the thread is created.
					int size = scList.size();
					public void run() {
						for (int i = 0; i < size; i++) {
							if(!threadFlag)
								 break;
							SceneCommand sc = scList.get(i);
							String actionvalue;
							// Device type 4 other than subtype 7 sends the stored IR key found by
							// device guid and key_tag, or the text "null" when no key exists;
							// other devices send the command's action string.
							if (sc.device_type == 4&&sc.device_subtype!=7) {
								IrKey irkey = DataManage.getKeyByTag(sc.device_guid, sc.key_tag);
								if(irkey!=null){
									sceneExcuteMessage = sc.device_name + " "+ irkey.name + getString(R.string.scenekey_excuteing);
									actionvalue = irkey.key1;
								}else{
									sceneExcuteMessage = sc.device_name + " null"+ getString(R.string.scenekey_excuteing);
									actionvalue = "null";
								}
							} else {
								sceneExcuteMessage = sc.device_name + " "+ sc.action_name + getString(R.string.scenekey_excuteing);
								actionvalue = sc.action;
							}
							handler.sendEmptyMessage(SCENE_EXCUTING);
							//delay 延时多长时间后执行该条命令在执行场景的第一条命令的时候就会体现
							try {
								// delay is in seconds and is waited after the progress text is
								// posted, e.g. a delay of 2 pauses 2000 ms before sending that
								// command.
								Thread.sleep(sc.delay*1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (sc.device_type == 4&&sc.device_subtype!=7) {
								sendIRControlMsg(sc,actionvalue);//发送执行场景的Socket命令给服务器
							 Log.i(TAG, "sc.action_name=="+sc.action_name);
							}else{
								sendRFControlMsg(sc,actionvalue);//发送执行场景的Socket命令给服务器
							}
						}
						// The success text is shown only if the run was not cancelled.
						if(threadFlag){
							sceneExcuteMessage = scene.name + getString(R.string.sence_exe_success);
							handler.sendEmptyMessage(SCENE_EXCUTED);
						}
					}
				});
				sendCommandThread.start();
			}
			public void setMessage(String message){
				mMessage.setText(message);
			}
			private void sendRFControlMsg(SceneCommand sc,String actionvalue){
				// Empty actions are skipped; otherwise one control message goes to the device on
				// its channel.
				if(!NullUtils.isEmpty(actionvalue)){
					Msg msg = MsgFactory.getControllDeviveMsg(sc.device_id,sc.control_channel,actionvalue);
					KotiSuperApllication.sendMsg2(msg);
				}
			}
			private void sendIRControlMsg(SceneCommand sc,String actionvalue){
				Log.i(TAG, "the actionvalue is " + actionvalue);
				if(!NullUtils.isEmpty(actionvalue)){
					try {
						HiDevice device = DataManage.getDevice(sc.device_id);
						Log.i(TAG, "device.socket_link_id="+device.socket_link_id);
						String tag = sc.key_tag;
						Log.i(TAG, "tag=" + tag);
						boolean isPowerKey = false;
						// Tags "00000001" and "00000002" mark power keys, which the message
						// factory is told about.
						if("00000001".equals(tag)||"00000002".equals(tag)){
							isPowerKey = true;
						}
						// Defaults to off when the stored value cannot be parsed.
						device.state = STATE_CLOSE;
						try {
							device.state = Utils.tranferHexStringToInt(device.value);
						} catch (Exception e) {
							// non-op
						}

						Log.i(TAG, "device.state=" + device.state);
						if(device.state == STATE_OPEN || device.state == 240||device.state == 0x01){
							device.state = 1;
						}else{
							device.state = 0;
						}
						if(!"".equals(device.socket_link_id)){//绑定了插座
							Log.i(TAG, "此红外设备关联了插座！");
							// For a socket-linked device a power-on while already on, or a
							// power-off while already off, is not sent.
							if("00000001".equals(tag) && device.state == 1){//插座电源打开状态,还点击电源开按钮
								Log.i(TAG, "电源开");
								return ;
							}else if("00000002".equals(tag) && device.state == 0){//插座电源关闭状态,还点击电源关按钮
								Log.i(TAG, "电源关");
								return ;
							}
						}
						Msg msg = MsgFactory.getControllIrDeviveMsg(isPowerKey,device.device_id,device.socket_link_id,device.control_channel,actionvalue);
						KotiSuperApllication.sendMsg2(msg);
						Log.i(TAG, "device.name==" + device.name);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			protected void performLeftBtn() {
				// Stops the sender at its next check and closes the dialog.
				threadFlag = false;
				dismiss();
			}

			@Override
			protected void performRightBtn() {
				
			}
		}
		
		/**
		 * 情景复制
		 * 
		 */
		class Copydialog extends CustomDialog{
			

			public Copydialog(Context context,boolean isTitlell, boolean isMessageTv, boolean isContentEt, boolean isVerLineMsg,boolean isRightBt) {
				super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg,
						isRightBt);
				mTitle.setText(R.string.scene_rename);
				// Uses the selected scene's name as the hint, so editScene must be set before the
				// dialog opens.
				mEditText.setHint(editScene.name);
			}

			@Override
			protected void performLeftBtn() {
				String text = mEditText.getText().toString().trim();
				// An empty name or one already used only changes the hint and keeps the dialog
				// open.
				if(NullUtils.isEmpty(text)){
					mEditText.setHint(R.string.rename_name_tip);
				}else if(DataManage.isSameSenseName(text)){
					mEditText.setText("");
					mEditText.setHint(R.string.duplicate_name);
				}else{
					// The copy gets a new guid, an id from DataUtil.getRandomNumId("51"), the
					// typed name, the original icon, and the current scene count as its index.
					int index = DataManage.sceneList.size();
					HiScene  newScene = new HiScene(Utils.getUUID(), DataUtil.getRandomNumId("51"), text, editScene.icon, index);
					ArrayList<SceneCommand>  scList = DataManage.getScList(editScene.guid);
					// Each copied command gets a fresh guid and is re-owned by the new scene
					// before insertion, so the original scene's commands stay unchanged.
					for(int i=0,size = scList.size();i<size;i++){
						scList.get(i).guid = Utils.getUUID();
						scList.get(i).owner_guid = newScene.guid;
					}
					boolean result =DataManage.insertScene(newScene, scList, SceneControll.this);
					// The dialog closes only when insertion succeeds; a failure leaves it open.
					if(result){
						dismiss();
						
					}
				}
			}

			@Override
			protected void performRightBtn() {
				this.dismiss();
			}
			
		}
			
}
