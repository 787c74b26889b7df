/*
 * Lists the stored defence areas in swipeable pages of twelve, three columns per page, and turns a
 * tap on an area into an arm, disarm or alarm-clear message for the host. initViews reloads the
 * areas and rebuilds one grid, adapter and item list per page, kept in three parallel lists
 * indexed by page number alongside the shared Configure.curentPage. Edit mode (isDel) highlights a
 * selected area for the Edit button, and dragging reorders areas by rewriting their index fields
 * and persisting them. Broadcasts, device state events and the password dialog feed back through
 * the single handler, and init must run before initViews because the rebuild adds pages to
 * lst_views.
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import calnora.kotisuper.db.Room;
import calnora.kotisuper.defence.DefenceState;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.macro.ShowTip;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.net.DeviceStateUpdatedEvent;
import calnora.kotisuper.ui.adapter.DefenceAdapter;
import calnora.kotisuper.ui.dialog.AddDefenceDialog;
import calnora.kotisuper.ui.dialog.CustomDialog;
import calnora.kotisuper.ui.dialog.DefenceCodeDialog;
import calnora.kotisuper.ui.dialog.DefenceMoreOperateDialog;
import calnora.kotisuper.ui.dialog.HostPwdDialog1;
import calnora.kotisuper.ui.drag.Configure;
import calnora.kotisuper.ui.drag.PageControlView;
import calnora.kotisuper.ui.drag.ScrollLayout;
import calnora.kotisuper.ui.drag1.DynamicGridView;
import calnora.kotisuper.ui.view.layout.TitleBar;
import calnora.kotisuper.utils.Utils;

public class DefenceControll extends PartialTemplateActivity {
	private static final String TAG = "DefenceControll";

	/**
	 * Handler message code; deviceStateUpdated posts it so a pushed state change is applied on the
	 * handler's thread.
	 */
	public static final int UPDATE_SECURITY_AREA_STATE = 3;
	private static final int UPDATE_DEFENCE_CODE = 4;
	public static HiDevice editDefence;
	/**
	 * Area last tapped in the grid; the ALARM_FLAG and OTHER_FLAG handler cases send their message
	 * for this object once a password step has finished.
	 */
	private HiDevice defenceEdit;
	private String pendingValue; // the state sent once the host password is confirmed

	private static final int MAX_ROOM_NUM = 10;

	private int currentDeviceNum = 0;

	/**
	 * Compared with the number of control devices of types 8 and 9 before the add dialog is
	 * allowed to open.
	 */
	private int MAX_DEVICE_NUM = 120;
	private List<Room> mAllRoom = new ArrayList<Room>();

	private AddDefenceDialog addDefence;

	private Context mContext;

	/**
	 * Re-entry guard for updateDefenceAreaState; being static, it is shared by every instance of
	 * this activity.
	 */
	private static boolean temp = false;

	/**
	 * Re-entry guard for updateDefenceUI, also static.
	 */
	private static boolean temp2 = false;

	PageControlView pageControl;

	private static String DEVICE_ID = "device_id";

	private static String NEW_VALUE = "new_value";

	/**
	 * Handler code that restores pendingValue onto defenceEdit and sends it with sendMsg.
	 */
	private static final int OTHER_FLAG = 206;

	/**
	 * Handler code that restores pendingValue onto defenceEdit and sends the fixed "0003" message
	 * with sendXJmsg.
	 */
	private static final int ALARM_FLAG = 213;

	LinearLayout mFlingLayout;

	private TextView mTipTV;

	/**
	 * Entry i of gridviews, deviceAdapters and lists belongs to page i; initViews clears and
	 * refills all three together.
	 */
	ArrayList<DynamicGridView> gridviews = new ArrayList<DynamicGridView>();
	ArrayList<DefenceAdapter> deviceAdapters = new ArrayList<DefenceAdapter>();
	ArrayList<ArrayList<HiDevice>> lists = new ArrayList<ArrayList<HiDevice>>();
	private EditText roomNameEditText;
	private LinearLayout relate;

	private EditText renameET;

	/**
	 * Edit mode flag; every path that leaves edit mode clears it and then posts DEL_CHANGE so the
	 * adapters and tip bar redraw.
	 */
	public boolean isDel = false;

	private String renamRoomGuid;

	private LinearLayout linear;

	private DynamicGridView gridView;
	DefenceAdapter defenceAdapter;

	private CustomDialog noRoomTipDialog;

	private List<HiDevice> defenceItems;
	private ScrollLayout lst_views;
	public View currentEditView;
	private DefenceMoreOperateDialog more;

	private DefenceCodeDialog dc;

	/**
	 * 分页每页个数
	 */
	public static final int PAGE_SIZE = 12;

	/**
	 * Handler code that opens the add/edit dialog prefilled with editDefence.
	 */
	public static final int OPEN_ADD_DEFENCE_DIALOG = 1;

	public static final String ADD_DEFENCE_AREA = "add_defence_area";

	public static final String UPDATE_DEFENCE_AREA = "update_defence_area";

	public static final String UPDATE_DEFENCE_AREA_STATE = "update_defence_area_state";

	public static final String DEL_DEFENCE = "del_defence";

	/**
	 * Handler code that redraws every page adapter and the tip bar for the current isDel value.
	 */
	public static final int DEL_CHANGE = 0;

	public static final int UPDATE_DEFENCE_AFTER_DEL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_layout);
		mContext = this;
		Parameter.isDefenceControlShow = true;
		pageControl = (PageControlView) findViewById(R.id.pageControl);
		mFlingLayout = (LinearLayout) findViewById(R.id.fling_layout);
		mTipTV = (TextView) findViewById(R.id.show_tip);

		// With the defence function off only the tip text is shown and no receiver is registered;
		// onDestroy tests the same flag before unregistering.
		if (Parameter.curAlmighty.defence_function) {
			init();
			initViews();

			// Changing page always leaves edit mode, then refreshes the new page's grid and the
			// page indicator.
			lst_views.setPageListener(new ScrollLayout.PageListener() {
				@Override
				public void page(int page) {
					Log.e("DragGrid", "ScrollLayout.PageListener \tpage="
							+ page);
					isDel = false;
					handler.sendEmptyMessage(DEL_CHANGE);

					updateCurGridView();
					setCurPage(page);
				}
			});

			registerAppReceiver(defenceStateUpdateReceiver, new IntentFilter(
					"defence_data_update"));
			registerAppReceiver(defenceUpdateReceive, new IntentFilter(
					"data_update"));
		} else {
			pageControl.setVisibility(View.GONE);
			mFlingLayout.setVisibility(View.GONE);
			mTipTV.setVisibility(View.VISIBLE);
			mTipTV.setText(R.string.have_no_defence);
		}
	}

	private void registerAppReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		// Android 13 (TIRAMISU) added the overload that takes an export flag; older releases only
		// have the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Falls back to the app name while no server is selected.
		if (Parameter.curServer == null) {
			mTitleBar.setTitle(R.string.app_name);
		} else {
			mTitleBar.setTitle(Parameter.curServer.name);
		}
	}

	@Override
	protected void onPause() {
		// Edit mode is dropped whenever the screen loses the foreground.
		isDel = false;
		handler.sendEmptyMessage(DEL_CHANGE);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Parameter.isDefenceControlShow = false;

		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// this mirrors the condition used in onCreate.
		if (Parameter.curAlmighty.defence_function) {
			if (defenceStateUpdateReceiver != null) {
				unregisterReceiver(defenceStateUpdateReceiver);
			}
			if (defenceUpdateReceive != null) {
				unregisterReceiver(defenceUpdateReceive);
			}
		}
		// Dialogs still showing when the activity is destroyed would leak their windows, so each
		// one that was created is dismissed.
		if (more != null) {
			more.dismiss();
		}
		if (noRoomTipDialog != null) {
			noRoomTipDialog.dismiss();
		}
		if (addDefence != null) {
			addDefence.dismiss();
		}
		if (dc != null) {
			dc.dismiss();
		}
	}

	/**
	 * 更新当前列表
	 */
	private void updateCurGridView() {
		updateGridView(Configure.curentPage);
	}

	private void updateGridView(int page) {
		DefenceAdapter adapter = getGridViewAdapter(page);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns null when page is not below the number of grids; for example page 2 with two grids
	 * built gives null, and updateGridView then does nothing.
	 */
	private DefenceAdapter getGridViewAdapter(int page) {
		DefenceAdapter a = null;
		if (gridviews.size() > page && gridviews.size() != 0) {
			DynamicGridView gv = gridviews.get(page);
			a = (DefenceAdapter) gv.getAdapter();
		}
		return a;
	}

	private void init() {
		mTipTV.setVisibility(View.GONE);
		pageControl.setVisibility(View.VISIBLE);
		mFlingLayout.setVisibility(View.VISIBLE);
		relate = ((LinearLayout) findViewById(R.id.relate));
		lst_views = (ScrollLayout) findViewById(R.id.views);
		lst_views.setHandler(handler);
		Configure.init(this);
		// Horizontal padding of 10 reference pixels scaled by scaleX; with scaleX 0.6667 that is 6
		// px each side.
		mFlingLayout.setPadding((int) (10 * Parameter.scaleX), 0,
				(int) (10 * Parameter.scaleX), 0);

		// Any touch on the outer layout leaves edit mode; returning false lets the touch continue
		// to the views below.
		relate.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				Log.i("nana", "long- -");
				isDel = false;
				handler.sendEmptyMessage(DEL_CHANGE);
				return false;
			}
		});

	}

	public void initViews() {

		// Every per-page structure is emptied before rebuilding; old page views are removed only
		// once a grid has been built.
		gridviews.clear();
		deviceAdapters.clear();

		lists.clear();
		if (gridView != null)
			lst_views.removeAllViews();

		/* 检查防区状态 */
		KotiSuperApllication.getInstance().checkAllState();

		// Fresh list from storage, also published through Parameter.allDefenceAreaList.
		defenceItems = DataManage.getAllDfenceAreas();

		Parameter.allDefenceAreaList = defenceItems;

		mAllRoom = DataManage.getRoomList2();

		allocationPageData();
		// windowsH is still 0 until initWindowScale first runs, so this block runs once per
		// process: it fills the scale values and sends a state check message with a fixed id and
		// the local RF id.
		if (Parameter.windowsH == 0) {
			initWindowScale();
			Msg msg = MsgFactory.getCheckDefenceAreaStateMsg("FFFFFFFF",
					Utils.getRfid());
			KotiSuperApllication.sendMsg(msg);
		}
	}

	/**
	 * Scale factors are measured against a 1080 x 1920 layout; a 720 x 1280 display gives scaleX =
	 * scaleY = 0.6667.
	 */
	private void initWindowScale() {
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		Parameter.scaleX = (float) (width / 1080.0);
		Parameter.scaleY = (float) (height / 1920.0);
		Parameter.windowsW = width;
		Parameter.windowsH = height;
	}

	BroadcastReceiver defenceUpdateReceive = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String message_type = intent.getStringExtra("message_type");
			// After a deletion the grids are rebuilt, the item before the deleted slot becomes
			// editDefence, every index is renumbered, and the grids are rebuilt again.
			if (DEL_DEFENCE.equals(message_type)) {
				int delPos = intent.getIntExtra("del_pos", 0);

				initViews();
				try {
					if (defenceItems.size() == 0) {
						isDel = false;
						handler.sendEmptyMessage(DEL_CHANGE);
						return;
					}

					// Page-local del_pos becomes a list index minus one: page 1, del_pos 3 gives
					// 12 + 3 - 1 = 14. del_pos 0 on page 0 gives -1, which throws and is caught
					// here.
					editDefence = defenceItems.get(Configure.curentPage
							* PAGE_SIZE + delPos - 1);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Indexes are rewritten as 0..n-1 so the stored order has no gap where the deleted
				// area was.
				for (int i = 0; i < defenceItems.size(); i++) {
					try {
						defenceItems.get(i).index = i;
						DataManage.updateDevice(defenceItems.get(i));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				initViews();

				// These counts are the listed multiples of twelve, where the last page has just
				// emptied: edit mode ends, the indicator is redrawn and the current page steps
				// back unless it is already 0.
				if (defenceItems.size() == 60 || defenceItems.size() == 48
						|| defenceItems.size() == 36
						|| defenceItems.size() == 24
						|| defenceItems.size() == 12) {
					isDel = false;
					handler.sendEmptyMessage(DEL_CHANGE);
					setCurPage(Configure.curentPage);
					if (Configure.curentPage != 0) {
						Configure.curentPage--;
					}
				}

			}

		}
	};

	public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {

			// Position is page-local, so the item is taken from the adapter of the page being
			// shown.
			defenceEdit = (deviceAdapters.get(Configure.curentPage))
					.getItem(position);
			// In edit mode a tap only moves the green highlight and selects editDefence; outside
			// edit mode it sends a control message.
			if (isDel) {
				Log.i(TAG, "进入可编辑可删除模式");
				if (currentEditView != null) {
					currentEditView.setBackgroundResource(R.drawable.transparent);

				}
				view.setBackgroundResource(R.drawable.greenlight);
				currentEditView = view;
				editDefence = defenceEdit;
			} else {
				sendControlMsg(defenceEdit);
			}
		};
	};

	BroadcastReceiver defenceStateUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message_type = intent.getStringExtra("defence_message_type");
			String socket_link_id = intent.getStringExtra("defence_socket_link_id");
			String rfId = intent.getStringExtra("defence_rf_id");
			if (ADD_DEFENCE_AREA.equals(message_type)) {
				Log.i(TAG,
						"receive the add_defence_area, and then update the ui of defence code dialog");
				// The add reply stores the link id and RF channel in Parameter.addAreaData; dc
				// must already exist, which happens only after the add dialog's getDefenceCode has
				// run.
				Parameter.addAreaData.socket_link_id = socket_link_id;
				Parameter.addAreaData.control_channel = rfId;
				dc.updateUI();
			} else if (UPDATE_DEFENCE_AREA.equals(message_type)) {
				Parameter.isHideDefenceDataChangeedText = false;
				updateDefenceUI();
			} else if (UPDATE_DEFENCE_AREA_STATE.equals(message_type)) {
				Log.i("UDPControllSocket", "收到广播");
				String devId = intent.getStringExtra("defence_devid");
				String value = intent.getStringExtra("defence_value");

				updateDefenceAreaState(devId, value);
			}
		}
	};

	/**
	 * The no-argument Handler binds to the looper of the creating thread, which is the main thread
	 * since this field is set during construction.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case OPEN_ADD_DEFENCE_DIALOG:
				openAddDefenceDialog(editDefence);
				break;
			case DEL_CHANGE:
				int size = deviceAdapters.size();
				for (int i = 0; i < size; i++) {
					deviceAdapters.get(i).notifyDataSetChanged();

				}
				showTipView(isDel, true, true);
				if (isDel) {

					if (currentEditView != null) {
						currentEditView
								.setBackgroundResource(R.drawable.greenlight);

					}
					// Bundle.getInt returns 0 when the key is absent; page 1 with pos 4 selects
					// list index 16.
					int pos = msg.getData().getInt("defence_select_pos");

					editDefence = defenceItems.get(Configure.curentPage
							* PAGE_SIZE + pos);

					// The right tip button from the base class is hidden while an area is selected
					// for editing.
					tip_right_bt.setVisibility(View.INVISIBLE);
				} else {

					if (currentEditView != null) {
						currentEditView
								.setBackgroundResource(R.drawable.transparent);

					}
				}
				break;
			case UPDATE_DEFENCE_AFTER_DEL:
				updateDefenceUI();
				break;
			case UPDATE_SECURITY_AREA_STATE:
				Bundle bundle = msg.getData();
				String devId = bundle.getString(DEVICE_ID);
				String value = bundle.getString(NEW_VALUE);
				updateDefenceAreaState(devId, value);
				break;
			case ALARM_FLAG:
				// The alarm state is written back only now because sendControlMsg reverts the area
				// to its old value while the password dialog is open.
				if (pendingValue != null) defenceEdit.value = pendingValue;
				sendXJmsg(defenceEdit);
				break;
			case OTHER_FLAG:
				if (pendingValue != null) defenceEdit.value = pendingValue;
				sendMsg(defenceEdit);
				break;
			}
		}
	};

	public void setCurPage(int page) {
		/* 生成页指示器 */
		pageControl.generatePageControl(page);
	}

	/**
	 * Page count is ceil(n / 12): 25 areas give 3 pages holding 12, 12 and 1 items; 0 areas give
	 * no pages and no grids.
	 */
	private void allocationPageData() {
		int allSize = defenceItems.size();
		Configure.countPages = (int) Math.ceil((float) allSize
				/ (float) PAGE_SIZE);

		for (int i = 0; i < Configure.countPages; i++) {
			lists.add(new ArrayList<HiDevice>());
			// The upper bound is the smaller of (i + 1) * 12 and allSize, so the last page stops
			// at the final item.
			for (int j = i * PAGE_SIZE; j < (((i + 1) * PAGE_SIZE) > allSize ? allSize
					: ((i + 1) * PAGE_SIZE)); j++) {
				lists.get(i).add(defenceItems.get(j));
			}
		}

		for (int i = 0; i < Configure.countPages; i++) {
			lst_views.addView(addGridView(i));
		}
		// The indicator is bound to the page that was current before the rebuild, so a rebuild
		// keeps the user's place.
		pageControl.bindScrollViewGroup(lst_views, Configure.curentPage);

	}

	/**
	 * Pages must be built in order from 0 after the lists are cleared, because the adapter and
	 * grid are appended and then read back with gridviews.get(i).
	 */
	public LinearLayout addGridView(final int i) {
		gridView = new DynamicGridView(this, handler, false, false, false,
				false, true);
		defenceAdapter = new DefenceAdapter(this, lists.get(i), i, 3);
		deviceAdapters.add(defenceAdapter);
		gridView.setAdapter(defenceAdapter);
		gridView.setNumColumns(3);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setStackFromBottom(false);
		gridView.setSelector(R.anim.grid_light);
		gridView.setOnItemClickListener(listener);
		/* 设置GridView正常模式下的点击监听事件 */
		gridView.setPositionListener(new DynamicGridView.G_PositionListener() {
			@Override
			public void clickPos(int pos) {
				// A position of -1 is a tap outside every item, which leaves edit mode.
				if (pos == -1) {
					if (isDel) {
						isDel = false;
						handler.sendEmptyMessage(DEL_CHANGE);
					}
				}
			}
		});

		gridView.setPageListener(new DynamicGridView.G_PageListener() {

			@Override
			public void page(int cases, int page) {
				switch (cases) {
				// After snapping, Configure.isChangingPage is cleared 800 ms later, once the
				// scroll has had time to settle.
				case 0: // 跳转到指定页
					lst_views.snapToScreen(page);
					setCurPage(page);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							Configure.isChangingPage = false;
						}
					}, 800);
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
		/* 子项转移监听 */
		gridView.setOnItemChangeListener(new DynamicGridView.G_ItemChangeListener() {
			@Override
			public void change(int from, int to, int count) {

				// Page-local positions become list indexes, with from taken on the page count
				// pages back: curentPage 1, count 1, from 5, to 2 gives from 5 and to 14.
				from = (Configure.curentPage - count) * PAGE_SIZE + from;
				to = Configure.curentPage * PAGE_SIZE + to;

				// A drop past the last item is clamped onto the last item.
				if (to >= defenceItems.size()) {
					to = defenceItems.size() - 1;
				}

				// Moving forward, the dragged area takes the target's index and each area after
				// it, up to the target, moves down by one; from 5 to 14 decrements items 6..14.
				// The else branch mirrors this for backward moves.
				if (count > 0) {
					HiDevice fromhi = defenceItems.get(from);
					HiDevice tohi = defenceItems.get(to);
					fromhi.index = tohi.index;
					for (int i = from + 1; i <= to; i++) {
						HiDevice hi = defenceItems.get(i);
						int index = hi.index - 1;
						hi.index = index;
					}
				} else {
					HiDevice fromhi = defenceItems.get(from);
					HiDevice tohi = defenceItems.get(to);
					fromhi.index = tohi.index;
					for (int i = from - 1; i >= to; i--) {
						HiDevice hi = defenceItems.get(i);
						int index = hi.index + 1;
						hi.index = index;
					}
				}
				// A copy of the reordered list is stored, then the grids are rebuilt from storage.
				DataManage.updateDevs(new ArrayList<HiDevice>(defenceItems), from, to);
				initViews();

			}

		});

		gridviews.add(gridView);
		linear = new LinearLayout(this);
		// Each page is 1600 reference pixels tall; a 1920-pixel-high display keeps the full 1600.
		linear.addView(gridviews.get(i), LinearLayout.LayoutParams.MATCH_PARENT, (int) (1600 * Parameter.scaleY));
		linear.setGravity(Gravity.CENTER);
		return linear;
	}

	/**
	 * On a press outside the focused EditText, non-empty text in renameET becomes the name of the
	 * area whose guid matches defenceEdit, that area is stored, and the soft keyboard is hidden.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean res = false;

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			Log.i("aa", "11-dispatchTouchEvent");
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				if (renameET.getText().length() > 0) {
					for (HiDevice hid : defenceItems) {
						if (defenceEdit.guid.equals(hid.guid)) {
							hid.name = renameET.getText().toString();
							DataManage.updateDevice(hid);
							break;
						}
					}
				}

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				renamRoomGuid = "";
			}
			res = super.dispatchTouchEvent(ev);
		} else {
			// Other touch events go to the window first and reach the activity only when the
			// window does not consume them.
			res = getWindow().superDispatchTouchEvent(ev) ? true : super
					.dispatchTouchEvent(ev);
		}

		return res;
	}

	/**
	 * True only when the focused view is an EditText and the touch falls outside its on-window
	 * rectangle; points on the edges count as outside.
	 */
	public boolean isShouldHideInput(View v, MotionEvent ev) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * temp2 blocks a nested call while initViews is rebuilding the pages.
	 */
	private void updateDefenceUI() {
		if (!temp2) {
			temp2 = true;
			initViews();
			if (defenceAdapter != null) {
				defenceAdapter.notifyDataSetChanged();
			}

			temp2 = false;
		}
	}

	/**
	 * Finds the area with devId, stores value only when it differs, and redraws all pages only
	 * when the id was found; devId and value must not be null.
	 */
	private void updateDefenceAreaState(String devId, String value) {

		if (!temp && defenceItems != null) {
			temp = true;
			boolean isExist = false;
			if (defenceItems.size() > 0) {
				for (int i = 0; i < defenceItems.size(); i++) {
					HiDevice device = defenceItems.get(i);
					if (device != null && devId.equals(device.device_id)) {
						isExist = true;
						if (!value.equals(device.value)) {

							device.value = value;

							DataManage.updateDevice(device);
						}
						break;
					}
				}

			}
			// When no page adapter exists yet, one is made for page 0; with no pages at all the
			// guard is released and nothing is redrawn.
			if (defenceAdapter == null) {
				Log.i(TAG, "the size of lists is " + lists.size());
				if (lists.size() == 0) {
					temp = false;
					return;
				}
				defenceAdapter = new DefenceAdapter(this, lists.get(0), 0, 3);
			}
			if (isExist) {
				for (DefenceAdapter adapter : deviceAdapters) {
					adapter.notifyDataSetChanged();
				}
			}

			temp = false;
		}
	}

	/**
	 * 弹出主机密码对话框
	 * */

	private void startDialog(String flag) {
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		HostPwdDialog1 dialog = new HostPwdDialog1(mContext, flag, handler);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = (int) (display.getHeight() * 0.6);
		lp.width = display.getWidth();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setAttributes(lp);
		dialog.show();
		Parameter.isDefenceAlarmPasswordDialogShow = true;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Parameter.isDefenceAlarmPasswordDialogShow = false;
			}
		});
	}

	/**
	 * 发送状态为 0003 的防区控制数据
	 * */
	private void sendXJmsg(HiDevice device) {
		// The command value is always "0003", whatever the area's current value.
		if (device == null) {
			Log.i(TAG, "the device is null");
		} else {
			Log.i(TAG, "the device is not null");
			Msg xjmsg = MsgFactory.getDefenceControlMsg(device.device_id,
					device.control_channel, "0003");
			Log.i("aa", "11-防区布防数据-xjmsg.toString() = " + xjmsg.toString());
			KotiSuperApllication.sendMsg(xjmsg);
		}

	}

	/**
	 * 控制防区布防 或　撤防
	 * */
	private void sendMsg(HiDevice device) {
		Msg msg = MsgFactory.getDefenceControlMsg(device.device_id,
				device.control_channel, device.value);
		Log.i("aa", "11-防区布防数据-msg.toString() = " + msg.toString());
		KotiSuperApllication.sendMsg(msg);
	}

	/**
	 * 点击防区
	 * */
	private void sendControlMsg(HiDevice device) {

		// Type 4 areas and areas without a link id are refused with a tip before any value
		// changes.
		if (device.sub_type == 4) {// 不可用状态
			ShowTip.showMessageDialog(mContext, R.string.defence_tip_stop_state);
			return;
		}
		if (device.socket_link_id == null || device.socket_link_id.length() == 0) {
			ShowTip.showMessageDialog(mContext, R.string.socket_link_id_none);
			return;
		}

		if (null != device.value) {
			String oldValue = device.value;
			pendingValue = null;
			// "0001" becomes "0000" unless the area is type 3, which cannot be disarmed; "0000" or
			// "0" becomes "0001"; "0002" or TROUBLE becomes "0003". Any other value is sent
			// unchanged.
			if (device.value.equals("0001")) {
				if (device.sub_type == 3) {
					ShowTip.showMessageDialog(mContext,
							R.string.defence_tip_24h_cannot_disarm);
					return;
				}
				device.value = "0000";
			} else if (device.value.equals("0000")
					|| device.value.equals("0")) {// 布防
				device.value = "0001";
			} else if (device.value.equals("0002")
					|| device.value.equals(DefenceState.TROUBLE)) {// 报警
				device.value = "0003";

				// A 32-character host password counts as set; the alarm-clear message then waits
				// for the "ALARM" password dialog instead of being sent now.
				if (Parameter.SP_HOST_PASS.length() == 32) {// 主控板设置过密码
					pendingValue = device.value;
					startDialog("ALARM");
				} else {
					sendXJmsg(device);
				}

			}

			// Non-alarm values ask for the password only when one is set and
			// isInputHostPassword(true) returns true; otherwise they are sent at once.
			if (!device.value.equals("0003")) {
				if (Parameter.SP_HOST_PASS.length() == 32) {// 主控板设置过密码
					boolean isInputPassword = KotiSuperApllication.getInstance()
							.isInputHostPassword(true);
					if (isInputPassword) {
						pendingValue = device.value;
						startDialog("OTHER");
					} else {
						sendMsg(device);
					}
				} else {
					sendMsg(device);
				}
			}
			// Until the password dialog is confirmed, the area keeps its old state.
			if (pendingValue != null) {
				device.value = oldValue;
			}
		}

	}

	@Override
	public void deviceStateUpdated(DeviceStateUpdatedEvent e) {
		super.deviceStateUpdated(e);

		String devId = e.getDeviceId();
		String value = e.getValue();
		// Only ids starting with "00" are handled here; the update is posted to the handler
		// instead of being applied on the caller's thread.
		if (devId.startsWith("00")) {
			Log.i(TAG, "receive defence control state changed, info : "
					+ "devId = " + devId + "," + "value = " + value);
			Message msg = new Message();
			msg.what = UPDATE_SECURITY_AREA_STATE;
			Bundle bundle = new Bundle();
			bundle.putString(DEVICE_ID, devId);
			bundle.putString(NEW_VALUE, value);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	};



	@Override
	public void eventNotifyReceived(String uuid, long seq, String varName,
			String value) {

	}

	private void startDialog(HiDevice editdefence) {
	}

	@Override
	protected void setTipView(Button tip_left_bt, Button tip_right_bt,
			TextView tip_tv) {
		// The Edit button opens the add/edit dialog with whatever area edit mode last selected.
		tip_left_bt.setBackgroundResource(R.drawable.device_rename_sel);
		tip_left_bt.setText(R.string.btn_edit);
		tip_left_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAddDefenceDialog(editDefence);
			}
		});

	}

	protected void setupTitleBar(TitleBar titleBar) {
		// The More button is enabled only when the defence function is available.
		if (Parameter.curAlmighty.defence_function) {
			titleBar.setRigthText(R.string.defence_area_more);
			titleBar.right_lay.setEnabled(true);
		} else {
			titleBar.setRigthText("");
			titleBar.right_lay.setEnabled(false);
		}
		titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {

			@Override
			public void onRightClick() {
				// 弹出更多操作对话框
				more = new DefenceMoreOperateDialog(mContext) {
					@Override
					protected void openAddDefence() {
						dismiss();
						// Exactly eight existing areas shows the add-limit tip; otherwise the
						// device count and the room list are checked before the empty add dialog
						// opens.
						if (defenceItems.size() == 8) {
							ShowTip.showMessageDialog(mContext,
									R.string.defence_add_limit);
						} else {
							List<HiDevice> list = DataManage
									.getControlDeviceList(new int[] {
											8,
											9 });
							currentDeviceNum = list.size();
							if (currentDeviceNum >= MAX_DEVICE_NUM) {
								ShowTip.showMessageDialog(mContext,
										R.string.tip_120_device);
							} else if (mAllRoom == null
									|| (mAllRoom != null && mAllRoom.size() == 0)) {
								RoomNoneTip(); // 房间对象为空
							} else {
								openAddDefenceDialog(null);
							}
						}
					}
				};
				more.show();
			}

			@Override
			public void onMoreBtClick() {
			}

			@Override
			public void onLeftClick() {
				onBackPressed();
			}

			@Override
			public void onMiddleClick() {
			}
		}, true, false, true);
	}

	/** 房间对象为空 */
	private void RoomNoneTip() {
		// Only the left button does anything, and it closes the tip.
		noRoomTipDialog = new CustomDialog(mContext, false, true, false, false,
				false) {

			@Override
			protected void performLeftBtn() {
				dismiss();
			}

			@Override
			protected void performRightBtn() {

			}
		};
		noRoomTipDialog.mMessage.setText(R.string.room_list_none_tip);
		noRoomTipDialog.mLefterBtn.setText(R.string.ok);
		noRoomTipDialog.show();
	}

	/**
	 * A null edit opens the dialog to add a new area; getDefenceCode opens the code dialog, sized
	 * the same way, for that area.
	 */
	private void openAddDefenceDialog(final HiDevice edit) {
		addDefence = new AddDefenceDialog(mContext, mAllRoom, edit) {
			@Override
			protected void getDefenceCode() {
				dc = new DefenceCodeDialog(mContext, rfListener);
				// 调整宽度
				WindowManager.LayoutParams lp = dc.getWindow().getAttributes();
				lp.width = getSpaceLength();
				dc.getWindow().setAttributes(lp);// 宽度

				dc.setDefenceCode(edit);
				dc.show();
			};

			@Override
			protected void cancleDialog() {
				// Cancelling clears the link id and channel gathered from an add reply so they do
				// not carry over to the next dialog.
				Parameter.addAreaData.socket_link_id = "";
				Parameter.addAreaData.control_channel = "";
				dismiss();
			};
		};
		WindowManager.LayoutParams lp = addDefence.getWindow().getAttributes();
		lp.width = getSpaceLength();
		addDefence.getWindow().setAttributes(lp);
		addDefence.show();
	}

	/**
	 * Full window width, or twelve-thirteenths of it for Chinese; 1080 gives 1080 - 83 = 997.
	 */
	private int getSpaceLength() {
		int l = Parameter.windowsW;
		if (Parameter.CURRENT_LANGUAGE.equals("zh")) {
			l = Parameter.windowsW - (Parameter.windowsW / 13);
		}
		return l;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// Any key pressed in edit mode only leaves edit mode and is consumed; other keys go to the
		// base class.
		if (isDel) {
			isDel = false;
			handler.sendEmptyMessage(DEL_CHANGE);
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
}
