/*
 * Shows the stored logic entries as pages of up to twelve items in three-column grids inside a
 * horizontally paged layout with a page indicator, and lets the user switch each entry on or off
 * or edit, copy, add and reorder entries. In normal mode a tap sends control requests for the
 * tapped entry, sometimes only after a host-password dialog; in delete mode a tap marks the entry
 * as the target of the edit and copy tip buttons. The activity's handler ties these parts
 * together: DEL_CHANGE redraws every page for the current mode, OTHER_FLAG sends the control
 * request held back for the password dialog, and STATE_CHANGED applies device-state events to the
 * list. Dragging an item rewrites the index fields, stores them and rebuilds all pages through
 * initViews, and broadcasts received after onResume trigger the same rebuild.
 */
package calnora.kotisuper.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import calnora.kotisuper.db.Logical;
import calnora.kotisuper.db.LogicalCommand;
import calnora.kotisuper.db.LogicalJudge;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.macro.ReceiverAction;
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
import calnora.kotisuper.ui.view.layout.TitleBar;
import calnora.kotisuper.utils.DataUtil;
import calnora.kotisuper.utils.Utils;

import velsato.android.base.util.NullUtils;

/**
 * As a ChangePage, the activity forwards page changes to an optional delegate and then redraws the
 * grid of the current page.
 */
public class LogicalControll2 extends PartialTemplateActivity implements ChangePage {
	private static final String TAG = "LogicalControll2";
	private static final String DEVICEID = "deviceid";
	private static final String NEWVALUE = "newvalue";
	public static final int STATE_CHANGED = 1;
	private static final int STATE_OPEN = 255;
	private static final int STATE_CLOSE = 0;
	public static final int DEL_CHANGE = 0;
	/**
	 * True while in delete/edit mode. It is cleared by any touch on the relate layout, by a tap on
	 * empty grid space and by a key press, and each of these posts DEL_CHANGE so that the pages
	 * redraw.
	 */
	public boolean isDel = false;
	private DynamicGridView gridView;
	private LinearLayout.LayoutParams param;
	private Logical editLogical;
	private LinearLayout relate;
	private LinearLayout linear;
	public View currentEditView;
	private Animation up;
	private Animation down;
	private ArrayList<DynamicGridView> gridviews = new ArrayList<DynamicGridView>();
	private List<Logical> mAllLogicals;
	/**
	 * Handler message code that sends the control request for clickedLogical. clickedLogical is
	 * set just before the password dialog opens, and the dialog is given this handler.
	 */
	private static final int OTHER_FLAG = 206;
	private Logical clickedLogical;
	private ScrollLayout lst_views;
	/**
	 * Number of entries per page; with three columns this gives four rows.
	 */
	public static final int PAGE_SIZE = 12;
	private PageControlView pageControl;
	public static final String LOGIC_CHANGE = "logic_change";
	public static final String LOGIC_UPDATE_ONEPAGE = "logic_update_onepage";
	/**
	 * Per-page sublists built by initViews. Page i's grid and adapter are built from lists.get(i),
	 * so the three page lists stay in the same order.
	 */
	private ArrayList<ArrayList<Logical>> lists = new ArrayList<ArrayList<Logical>>();
	private ArrayList<LogicalAdapter2> logicalAdapter2s = new ArrayList<LogicalAdapter2>();
	private LinearLayout mFlingLayout;

	// 防止重入的标志
	private static boolean temp = false;
	/**
	 * temp2 guards refreshUI and temp guards the rebuild done by the data-update receiver. Both
	 * are static, so every instance of this activity shares them.
	 */
	private static boolean temp2 = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_layout);
		// init must run before initViews, because initViews adds pages to lst_views and binds
		// pageControl. Both are looked up in init.
		init();
		KotiSuperApllication.getInstance().checkAllLogicDate();
		initViews();
		lst_views.setPageListener(new ScrollLayout.PageListener() {

			@Override
			public void page(int page) {
				setCurPage(page);
			}
		});

		relate.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		
		// Returning false leaves the touch to other listeners. DEL_CHANGE is posted on every
		// touch, even when delete mode is already off.
		relate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isDel = false;
				handler.sendEmptyMessage(LogicalControll2.DEL_CHANGE);
				return false;
			}
		});
	}

	private void init() {
		pageControl = (PageControlView) findViewById(R.id.pageControl);
		lists = new ArrayList<ArrayList<Logical>>();

		relate = (LinearLayout) findViewById(R.id.relate);

		lst_views = (ScrollLayout) findViewById(R.id.views);
		// The handler field is set when the activity is constructed, so it already exists here.
		lst_views.setHandler(handler);

		Configure.init(this);
		mFlingLayout = (LinearLayout) findViewById(R.id.fling_layout);
		mFlingLayout.setPadding((int) (10 * Parameter.scaleX),0,(int) (10 * Parameter.scaleX),0);
	}

	private void initViews() {
		gridviews.clear();
		logicalAdapter2s.clear();
		lists.clear();
		// gridView is null only before the first build, when there are no page views to remove
		// yet.
		if (gridView != null)
			lst_views.removeAllViews();
		// A load failure is only printed. The list is still read from DataManage afterwards.
		try {
			DataManage.load();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAllLogicals = DataManage.getLogicalList();
		if (mAllLogicals != null) {
			int allSize = mAllLogicals.size();
			//有24个逻辑时，显示刚好是两页，有25个自定义情景的时候的时候，有三页
			Configure.countPages = (int) Math.ceil(allSize / (float) PAGE_SIZE);
			for (int i = 0; i < Configure.countPages; i++) {
				lists.add(new ArrayList<Logical>());
				// 需要做一个遍历
				for (int j = i * PAGE_SIZE; j < ((i + 1) * PAGE_SIZE > allSize ? allSize : (i + 1) * PAGE_SIZE); j++) {
					lists.get(i).add(mAllLogicals.get(j));
				}
			}
			for (int i = 0; i < Configure.countPages; i++) {
				lst_views.addView(addGridView(i));
			}
			// Configure.curentPage is kept across rebuilds, so the indicator stays on the page
			// that was being viewed.
			pageControl.bindScrollViewGroup(lst_views, Configure.curentPage);
		}
	}

	/**
	 * Builds the grid for page i and wraps it in a new LinearLayout of fixed height 1600*scaleY.
	 * lists must already hold index i. The gridView and linear fields keep only the most recent
	 * page.
	 */
	public LinearLayout addGridView(int i) {
		gridView = new DynamicGridView(LogicalControll2.this, handler, false, true,
				false, false,false);
		LogicalAdapter2 logicalAdapter2 = new LogicalAdapter2(LogicalControll2.this,
				lists.get(i), i, 3);
		logicalAdapter2s.add(logicalAdapter2);
		gridView.setAdapter(logicalAdapter2);
		gridView.setNumColumns(3);

		gridView.setVerticalSpacing((int) (10 * Parameter.scaleY));
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setStackFromBottom(false);
		gridView.setSelector(R.anim.grid_light);

		gridView.setOnItemClickListener(listener);
		gridView.setPositionListener(new DynamicGridView.G_PositionListener() {

			/**
			 * position == -1 点空白区域
			 */
			@Override
			public void clickPos(int position) {
				if (position == -1 && isDel) {
					isDel = false;
					handler.sendEmptyMessage(LogicalControll2.DEL_CHANGE);
				}
			}

		});

		gridView.setPageListener(new DynamicGridView.G_PageListener() {

			@Override
			public void page(int type, int page) {
				// Type 0 snaps the scroll layout to the requested page and updates the indicator.
				// Configure.isChangingPage is reset 800 ms later. Types 2 and 3 only set or clear
				// Configure.isDelDark.
				switch (type) {
				case 0:
					Log.e("DragGrid2", "DragGrid.G_PageListener \tpage="
							+ page);
					lst_views.snapToScreen(page);
					setCurPage(page);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run(){
							Configure.isChangingPage = false;
						}
					},800);
					break;
				case 2:
					Configure.isDelDark = true;
					break;
				case 3:
					Configure.isDelDark = false;
					break;
				}
			}
		});
		gridView.setOnItemChangeListener(new DynamicGridView.G_ItemChangeListener() {

			@Override
			public void change(int startPostion, int endPosition, int curPage) {
				// Converts the drag to list positions and rewrites index fields between them.
				// Example with curentPage 0 and curPage 0, moving from 5 to 2: entry 5 takes entry
				// 2's index, and entries 4, 3 and 2 each gain one. With curentPage 1, curPage 1,
				// start 11, end 2: startPos = 11 and endPos = 14, so entry 11 takes entry 14's
				// index and entries 12 to 14 each lose one.
				int startPos = (Configure.curentPage - curPage) * PAGE_SIZE + startPostion;
				int endPos = Configure.curentPage * PAGE_SIZE + endPosition;
				// A drop past the last entry is clamped to the last position.
				if (endPos >= mAllLogicals.size()) {
					endPos = mAllLogicals.size() - 1;
				}
				if (curPage > 0) {
					mAllLogicals.get(startPos).index = mAllLogicals.get(endPos).index;
					for (int i = startPos + 1; i <= endPos; i++) {
						int index = mAllLogicals.get(i).index - 1;
						mAllLogicals.get(i).index = index;
					}
				} else {
					mAllLogicals.get(startPos).index = mAllLogicals.get(endPos).index;
					for (int i = startPos - 1; i >= endPos; i--) {
						int index = mAllLogicals.get(i).index + 1;
						mAllLogicals.get(i).index = index;
					}
				}
				// After storing, initViews reloads from DataManage and replaces mAllLogicals. The
				// new order therefore comes from the stored data.
				DataManage.updateLogicals((ArrayList<Logical>) mAllLogicals, startPos, endPos);
				initViews();
			}
		});
		gridviews.add(gridView);
		linear = new LinearLayout(LogicalControll2.this);
		linear.addView(gridviews.get(i), LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (1600 * Parameter.scaleY));
		linear.setGravity(Gravity.CENTER);

		return linear;
	}

	/**
	 * Maps the position within the page to a list position as curentPage*12 + position. This
	 * assumes the tap came from the grid of the current page.
	 */
	public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Logical logical;
			Log.d(TAG,"onItemClick");
			logical = mAllLogicals.get(Configure.curentPage * PAGE_SIZE + position);
			// A null entry in the list is logged and ignored.
			if (logical == null) {
				Log.i(TAG, "when onItemClick, logical is null");
				return;
			}
			Log.i(TAG, "when onItemClick, logical is not null");
			Log.i(TAG, "when onItemClick, isDel is " + isDel);
			// 删除模式
			if (isDel) {
				if (currentEditView != null) {
					currentEditView.setBackgroundResource(R.drawable.transparent);
				}
				view.setBackgroundResource(R.drawable.greenlight);
				currentEditView = view;
				editLogical = logical;
			}
			// 控制模式
			else {
				boolean isInputHostPwd = KotiSuperApllication.getInstance().isInputHostPassword(true);
				// The password dialog is used only when the stored host password has length 32 and
				// isInputHostPassword(true) returns true. In every other case the request is sent
				// at once.
				if (Parameter.SP_HOST_PASS.length() == 32) {
					if (isInputHostPwd) {
						clickedLogical = logical;
						startDialog("OTHER");
					} else {
						sendControlMsg(logical);
					}
				} else {
					sendControlMsg(logical);
				}
			}
		}
	};

	/**
	 * Requests the opposite state: STATE_OFF asks for STATE_ON, and any other activation asks for
	 * STATE_OFF. The local activation is not changed here; it changes when a STATE_CHANGED message
	 * arrives.
	 */
	private void sendControlMsg(Logical logical) {
		Log.i(TAG, "the activation of logical is " + logical.activation);
		if (logical.activation == Logical.STATE_OFF) {
			SetLogicalStateMsg(logical, Logical.STATE_ON);
		} else {
			SetLogicalStateMsg(logical, Logical.STATE_OFF);
		}
	}

	public void setChangePage(ChangePage changePage) {
		mChangePage = changePage;
	}
	
	@Override
	public void changePage(int position){

		if (mChangePage != null) {
			mChangePage.changePage(position);
		}
		updateCurGridView();
	}
	
	/**
	 * 更新当前GridView
	 */
	private void updateCurGridView() {
		int currentPage = Configure.curentPage;
		updateGridView(currentPage);
	}
	

	/**
	 * 更新某一页的界面
	 */
	private void updateGridView(int page) {
		LogicalAdapter2 adapter = getGridViewAdapter(page);
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取某一页对应的适配器
	 */
	private LogicalAdapter2 getGridViewAdapter(int page){
		LogicalAdapter2 adapter = null;
		if(gridviews.size() > page){
			GridView gridView = gridviews.get(page);
			adapter = (LogicalAdapter2)gridView.getAdapter();
		}

		return adapter;
	}

	public void setCurPage(int page) {
		pageControl.generatePageControl(page);
	}

	private ChangePage mChangePage = null;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity.
	 * Messages posted from deviceStateUpdated and from the grids are therefore handled there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 数据改变，重新装载当前页
			case DEL_CHANGE:
				int size = logicalAdapter2s.size();
				for (int i = 0; i < size; i++) {
					logicalAdapter2s.get(i).notifyDataSetChanged();
				}
				showTipView(isDel, true, true);
				if (isDel) {
					if (currentEditView != null) {
						currentEditView.setBackgroundResource(R.drawable.greenlight);
					}
					// The sender must put "logic_select_pos" in the message data. A missing key
					// reads as 0, which selects the first entry on the current page.
					int logicSelectPos = msg.getData().getInt("logic_select_pos");
					editLogical = mAllLogicals.get(Configure.curentPage * PAGE_SIZE + logicSelectPos);
				} else {
					if (currentEditView != null) {
						currentEditView.setBackgroundResource(R.drawable.transparent);
					}
				}
				break;
			case OTHER_FLAG:
				sendControlMsg(clickedLogical);
				break;
			case STATE_CHANGED:
				// Posted by deviceStateUpdated, with the device id in obj and the new activation
				// in arg1.
				String devId = (String) msg.obj;
				int state = msg.arg1;
				Log.i(TAG, "prepare enter refreshUI");
				refreshUI(devId,state);
				break;
					
			default:
				break;
			}
		};
	};

	/**
	 * Stops at the first entry whose logic_id matches. It stores and redraws only when the
	 * activation actually differs, so repeated events do nothing. If the flag is already set, the
	 * call returns without doing anything.
	 */
	private void refreshUI(String devId, int state) {
		if(temp2){
			return;
		}
		temp2 = true;
		for (Logical logical : mAllLogicals) {
			if (logical.logic_id.equals(devId)) {
				Log.i(TAG, "mAllLogicals exist receive the logcal ");
				if (logical.activation != state) {
					logical.activation = state;
					DataManage.updateLogical(logical);
					updateCurGridView(logical);
				}
				break;
			}
		}
		temp2 = false;
	}

	/**
	 * Redraws only if the changed entry is shown on the current page's adapter list.
	 */
	private void updateCurGridView(Logical logical) {
		LogicalAdapter2 adapter = getGridViewAdapter(Configure.curentPage);
		if(adapter != null){
			List<Logical> list = adapter.getList();
			Log.i(TAG, "the current page have " + list.size() + "logical");
			if(list.contains(logical)){
				Log.i(TAG, "receive the date changed, so update ui");
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void modifyAllLogicalList(String devId, String value) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The LOGIC_STATE broadcast can reindex all entries, while "logical_data_update" only
		// rebuilds the pages. Both receivers are unregistered in onDestroy.
		registerReceiver(mLogicalZSGCReceiver,
				new IntentFilter(ReceiverAction.LOGIC_STATE));
		registerReceiver(mLogicalStateReceiver,
				new IntentFilter("logical_data_update"));
	}

	@Override
	public void deviceStateUpdated(DeviceStateUpdatedEvent e) {
		super.deviceStateUpdated(e);
		String devId = e.getDeviceId();
		String value = e.getValue();
		// Only ids with the "50" prefix are handled; new entries also get ids with that prefix. A
		// value of "0001" means STATE_ON, and any other value means STATE_OFF.
		if (devId.startsWith("50")) {
		Log.i(TAG, "logical update state , info ： devId = " + devId
				+ ",value = " + value);
		int state = Logical.STATE_OFF;
		if ("0001".equals(value)){
			state = Logical.STATE_ON;
		}
		Message msg = new Message();
		msg.what = STATE_CHANGED;
		msg.arg1 = state;
		msg.obj = devId;
		handler.sendMessage(msg);
		Log.d( TAG, "deviceStateUpdated,DeviceId=" + e.getDeviceId());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLogicalZSGCReceiver != null) {
			unregisterReceiver(mLogicalZSGCReceiver);
		}
		if (mLogicalStateReceiver != null) {
			unregisterReceiver(mLogicalStateReceiver);
		}
	}

	//点击返回键回到normal模式
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In delete mode any key, not only back, leaves the mode and is consumed. Otherwise the
		// key goes to the base class.
		boolean result = false;
		if(isDel){
			isDel = !isDel;
			handler.sendEmptyMessage(DEL_CHANGE);
			result = true;
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}


	@Override
	public void eventNotifyReceived(String uuid, long t, String n, String v) {
	}

	BroadcastReceiver mLogicalStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!temp) {
				temp = true;
				initViews();
				temp = false;
			}
		}
	};

	BroadcastReceiver mLogicalZSGCReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String message_type = intent.getStringExtra("message_type");
			// Rewrites each entry's stored index to its 1-based list position, so the third entry
			// gets 3. The pages are then rebuilt.
			if (LOGIC_CHANGE.equals(message_type)) {// 所有
				for (int i = 0; i < mAllLogicals.size(); i++) {
					DataManage.updateDSLIndex(mAllLogicals.get(i).logic_id,
							i + 1, 3);
				}
				initViews();
			} else if (LOGIC_UPDATE_ONEPAGE.equals(message_type)) {// 改变某页数据
			}
		}
	};


	// 重命名的弹出框
	class Copydialog extends CustomDialog {

		public Copydialog(Context context, boolean isTitlell,
						  boolean isMessageTv, boolean isContentEt, boolean isVerLineMsg,
						  boolean isRightBt) {
			super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg, isRightBt);
			mTitle.setText(R.string.logical_rename);
			mEditText.setHint(editLogical.name);
		}

		@Override
		protected void performLeftBtn() {
			String name = mEditText.getText().toString().trim();
			// An empty name only changes the hint and leaves the dialog open.
			if (NullUtils.isEmpty(name)) {
				mEditText.setHint(R.string.logical_rename_name_tip);
			} else {

				if (DataManage.isSameLogicalName(name)) {// 重名处理
					mEditText.setText("");
					mEditText.setHint(R.string.duplicate_name);
					return;
				}

				// The new entry's index is the current size of DataManage.logicalList.
				int index = DataManage.logicalList.size();
				Logical logical = new Logical(Utils.getUUID(), name,
						DataUtil.getRandomNumId("50"), "", index, 0);

				ArrayList<LogicalCommand> lcList = DataManage.getLcList(editLogical.guid);
				List<LogicalJudge> ljList = null;
				try {
					ljList = DataManage.getLjList(editLogical);
				} catch (Exception e) {
					e.printStackTrace();
				}
				int size = lcList.size();
				for (int i = 0; i < size; i++) {
					lcList.get(i).guid = Utils.getUUID();
					lcList.get(i).owner_guid = logical.guid;
				}
				int size_1 = ljList.size();
				for (int i = 0; i < size_1; i++) {
					ljList.get(i).guid = Utils.getUUID();
					ljList.get(i).owner_guid = logical.guid;
				}
				Log.i(TAG, "size:" + size + ",size_1:" + size_1);

				boolean result = DataManage.insertLogic(logical,
						LogicalControll2.this, lcList, ljList);
				// The dialog stays open if the insert fails.
				if (result) {
					this.dismiss();
				}
			}
		}

		@Override
		protected void performRightBtn() {
			this.dismiss();

		}



	}

	/**
	 * The left button opens LogicEdit in "edit" mode for editLogical. The right button opens the
	 * copy dialog unless 32 or more entries exist.
	 */
	@Override
	protected void setTipView(Button tip_left_bt, Button tip_right_bt,
							  TextView tip_tv) {
		tip_left_bt.setBackgroundResource(R.drawable.device_rename_sel);
		tip_left_bt.setText(R.string.logic_edit);
		tip_left_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(LogicalControll2.this, LogicEdit.class);
				it.putExtra("sensor_device", editLogical);
				it.putExtra("logic_temp", "edit");
				startActivity(it);
			}
		});
		tip_right_bt.setBackgroundResource(R.drawable.device_rename_sel);
		tip_right_bt.setText(R.string.copy);
		tip_right_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mAllLogicals.size() >= 32){
					showToast(R.string.tip_32_logical);
				}else{
					Copydialog copydialog = new Copydialog(LogicalControll2.this,
							true, false, true, true, true);
					copydialog.show();
				}
			}
		});
	}

	@Override
	protected void setupTitleBar(TitleBar titleBar) {
		titleBar.hideRightBtnRemote(R.string.add_logic);
		titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
			
			@Override
			public void onRightClick() {
				// The same 32-entry limit as copy applies. A new entry gets an unused "50" id, a
				// free default name and index size + 1, and is marked active (activation 1) before
				// LogicEdit opens in "add" mode.
				if((mAllLogicals != null && mAllLogicals.size() >= 32)){
					showToast(R.string.tip_32_logical);
				}else{
					int size = 0;
					String scenario_id = DataManage.getNoUseId("50");
					if (mAllLogicals != null) {
						size = mAllLogicals.size();
					}
					String logicalName = getNoUseName(getString(R.string.new_logic));
					Logical logical = new Logical(Utils.getUUID(), logicalName, scenario_id, "", size + 1,
							0);
					logical.activation = 1;
					Intent intent = new Intent(LogicalControll2.this, LogicEdit.class);
					intent.putExtra("sensor_device", logical);
					intent.putExtra("logic_temp", "add");
					startActivity(intent);
				}
			}
			
			@Override
			public void onMoreBtClick() {
				
			}
			
			@Override
			public void onMiddleClick() {
				
			}
			
			@Override
			public void onLeftClick() {
				onBackPressed();
			}
		}, true, false, true);
	}
	
	/**
	 * 获取未使用的自定义逻辑名称
	 */
	private String getNoUseName(String name) {
		String str = name;
		int size = 0;
		boolean isHave = false;
		if (mAllLogicals != null)
			size = mAllLogicals.size();

		if (size != 0) {
			for (int i = 1; i <= size; i++) {
				name = str + i;
				for (int j = 1; j <= size; j++) {
					if (name.equals(mAllLogicals.get(j - 1).name)) {
						isHave = true;
						break;
					} else {
						isHave = false;
					}
				}
				if (!isHave) {
					return str + i;
				}
			}
		}
		return str + (size + 1);
	}

	/**
	 * currentEditView must already be set, because its background is reset before it is replaced.
	 */
	public void setEdit(Logical logical,View view){
		editLogical = logical;
		currentEditView.setBackgroundResource(R.drawable.transparent);
		currentEditView = view;
		currentEditView.setBackgroundResource(R.drawable.greenlight);
	}
	
	/**
	 * The dialog is anchored to the bottom, as wide as the screen and 60% of its height; on a
	 * 1920-pixel screen that is 1152. It gets the handler so that it can post back.
	 */
	private void startDialog(String type){
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		HostPwdDialog1 dialog= new HostPwdDialog1(LogicalControll2.this,type,handler);
		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = (int) (display.getHeight() * 0.6); //高度设置为屏幕的0.6
        lp.width = (int) display.getWidth(); //宽度设置为屏幕
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);
        dialog.show();
	}
	
	/**
	 * Sends two control requests for the same logic_id, the first with "1" and the second with
	 * "2". Both carry the state formatted by DataUtil.toHexString with width 4, and the same rfid.
	 */
	private void SetLogicalStateMsg(Logical logical, int state){
		String rfid = Utils.getRfid();
		Msg msg = MsgFactory.getDeviceControlReqWithVal("1",
				logical.logic_id, DataUtil.toHexString(state, 4), rfid);
		//发出控制命令
		Log.i("aa","11-SetLogicalStateMsg-msg1 = "+msg);
		KotiSuperApllication.getInstance().sendMsg(msg);
		
		msg = MsgFactory.getDeviceControlReqWithVal("2",
				logical.logic_id, DataUtil.toHexString(state, 4), rfid);
		Log.i("aa","11-SetLogicalStateMsg-msg2 = "+msg);
		KotiSuperApllication.getInstance().sendMsg(msg);
	}
	
}
