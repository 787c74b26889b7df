/*
 * Shows the stored rooms as horizontally paged grids of three columns and twelve rooms per page,
 * and lets the user drag rooms to reorder them, pick one to edit, and add new ones through a
 * dialog. onCreate runs init and initViews; initViews reloads rooms from DataManage,
 * allocationPageData splits them into per-page lists, and addGridView builds one DynamicGridView
 * with its RoomAdapter per page inside the ScrollLayout. The isDel flag marks selection mode, and
 * each change to it is followed by a DEL_CHANGE message so the handler refreshes every adapter and
 * the tip bar. Drag reorders and the "del_room" broadcast write new order values back and rebuild
 * the pages.
 */
package calnora.kotisuper.ui.activity;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.PartialTemplateActivity;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.Room;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.macro.ShowTip;
import calnora.kotisuper.ui.adapter.RoomAdapter;
import calnora.kotisuper.ui.dialog.Add_room_Dialog;
import calnora.kotisuper.ui.drag.Configure;
import calnora.kotisuper.ui.drag.PageControlView;
import calnora.kotisuper.ui.drag.ScrollLayout;
import calnora.kotisuper.ui.drag1.DynamicGridView;
import calnora.kotisuper.ui.view.layout.TitleBar;

public class RoomManage extends PartialTemplateActivity {

	private static final String TAG = "RoomManage";
	public static final String DEL_ROOM = "del_room";
	public View currentEditView;
	private EditText renameET;
	private EditText roomNameEditText;
	private Room roomEdit;
	private Button addRoom;
	private LinearLayout relate;
	/**
	 * Static so it outlives a page rebuild; it is the room the tip bar's edit button opens, set by
	 * item clicks in selection mode, by DEL_CHANGE messages and by the delete broadcast.
	 */
	public static Room editRoom;
	private String renamRoomGuid;
	private List<Room> roomItems;
	/**
	 * Once the list holds this many rooms, the title bar's add button shows a tip instead of the
	 * dialog.
	 */
	private static final int MAX_ROOM_NUM = 10;
	private boolean isClickRenameBtn = false;

	private Context mContext;
	/**
	 * The handler is passed to Add_room_Dialog, and a message with this code makes it rebuild all
	 * pages; DEL_CHANGE uses 0, so the two codes stay distinct.
	 */
	private final static int ADD_ROOM_UPDATE_UI = 0x01;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_layout);
		init();
		initViews();
		mContext = this;
		// Settling on another page ends selection mode, redraws the grid of Configure.curentPage
		// and moves the page indicator.
		lst_views.setPageListener(new ScrollLayout.PageListener() {
			public void page(int page) {
				Log.e("DragGrid", "ScrollLayout.PageListener \tpage=" + page);
				isDel = false;
				handler.sendEmptyMessage(0);
				updateCurGridView();
				setCurPage(page);
			}
		});
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(roomUpdateReceive, new IntentFilter(
				"data_update"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Parameter.curServer == null) {
			mTitleBar.setTitle(R.string.app_name);
		} else {
			mTitleBar.setTitle(Parameter.curServer.name);
		}
	}

	@Override
	protected void onPause() {
		// Leaving the screen always drops selection mode before the pause completes.
		isDel = false;
		handler.sendEmptyMessage(0);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(roomUpdateReceive);
	}

	private void updateCurGridView() {
		updateGridView(Configure.curentPage);
	}

	private void updateGridView(int page) {
		RoomAdapter adapter = (RoomAdapter) getGridViewAdapter(page);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private RoomAdapter getGridViewAdapter(int page) {
		RoomAdapter adapter = null;
		// Yields null when the page has no grid, for example page 2 when only two grids exist, and
		// updateGridView then skips the refresh.
		if (gridviews.size() > page && gridviews.size() != 0) {
			DynamicGridView gridView = (DynamicGridView) gridviews.get(page);
			adapter = (RoomAdapter) gridView.getAdapter();
		}
		return adapter;
	}

	private LinearLayout linear;
	private ScrollLayout lst_views;
	public static final int PAGE_SIZE = 12; // 每页的View个数
	ArrayList<DynamicGridView> gridviews = new ArrayList<DynamicGridView>();
	ArrayList<RoomAdapter> deviceAdapters = new ArrayList<RoomAdapter>();
	ArrayList<ArrayList<Room>> lists = new ArrayList<ArrayList<Room>>();
	PageControlView pageControl;
	private DynamicGridView gridView;

	public boolean isDel = false;

	LinearLayout mFlingLayout;

	private void init() {
		pageControl = (PageControlView) findViewById(R.id.pageControl);
		relate = (LinearLayout) findViewById(R.id.relate);
		lst_views = (ScrollLayout) findViewById(R.id.views);
		lst_views.setHandler(handler);
		Configure.init(this);
		mFlingLayout = (LinearLayout) findViewById(R.id.fling_layout);
		// The side padding scales with Parameter.scaleX, e.g. 10 becomes 15 px at a scale of 1.5.
		mFlingLayout.setPadding((int)(10 * Parameter.scaleX), 0, (int)(10 * Parameter.scaleX), 0);
	    // A touch on the surrounding layout ends selection mode; returning false lets the touch
	    // carry on to the views beneath.
	    relate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionevent) {
				Log.i("nana", "long- -");
				isDel = false;
				handler.sendEmptyMessage(0);
				return false;
			}
		});
	}

	// 得到房间列表并重建分页
	public void initViews() {
		gridviews.clear();
		deviceAdapters.clear();
		lists.clear();
		// gridView is only set once a grid has been built, so old pages are removed only when this
		// is a rebuild.
		if (gridView != null) {
			lst_views.removeAllViews();
		}
		// 加载数据
		try {
			// A failed load is only logged; the room list is still read from DataManage below.
			DataManage.load();
		} catch (Exception e) {
			e.printStackTrace();
		}
		roomItems = DataManage.getAllRoomList();
		Log.i("aa", "11-roomItems.size() = " + roomItems.size());
		allocationPageData();
	}

	// 更新页码指示
	public void setCurPage(int page) {
		pageControl.generatePageControl(page);
	}

	private void allocationPageData() {
		// 将所有应用分配到第几页的多少数据。
		int allSize = roomItems.size();
		// 进一向上取整
		Configure.countPages = (int) Math.ceil((float) allSize / PAGE_SIZE);
		for (int i = 0; i < Configure.countPages; i++) {
			lists.add(new ArrayList<Room>());
			// Page i takes indices i*12 up to min((i+1)*12, allSize), exclusive; with 13 rooms
			// page 0 gets 0 to 11 and page 1 gets only 12.
			for (int j = i * PAGE_SIZE; j < ((i + 1) * PAGE_SIZE > allSize ? allSize
					: (i + 1) * PAGE_SIZE); j++) {
				lists.get(i).add(roomItems.get(j));
			}
		}
		for (int i = 0; i < Configure.countPages; i++) {
			lst_views.addView(addGridView(i));
		}
		// The indicator binds to Configure.curentPage, which keeps its value across rebuilds.
		pageControl.bindScrollViewGroup(lst_views, Configure.curentPage);
	}

	// 为第 i 页创建网格
	public LinearLayout addGridView(int i) {
		// The field ends up pointing at the last page's grid; initViews only checks it for null.
		gridView = new DynamicGridView(this, handler, false, false, true, false, false);
		RoomAdapter roomAdapter = new RoomAdapter(this, lists.get(i), i, 3);
		deviceAdapters.add(roomAdapter);
		gridView.setAdapter(roomAdapter);
		gridView.setNumColumns(3);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setStackFromBottom(false);
		gridView.setSelector(R.anim.grid_light);
		gridView.setOnItemClickListener(listener);
		gridView.setPositionListener(new DynamicGridView.G_PositionListener() {

			@Override
			public void clickPos(int pos) {
				// A position of -1 while in selection mode ends the mode.
				if (pos == -1 && isDel) {
					isDel = false;
					handler.sendEmptyMessage(0);
				}
			}
		});
		gridView.setPageListener(new DynamicGridView.G_PageListener() {
			@Override
			public void page(int cases, int page) {
				// Case 0 snaps the ScrollLayout to the page and moves the indicator, then clears
				// Configure.isChangingPage after 800 ms; cases 2 and 3 set and clear
				// Configure.isDelDark.
				switch (cases) {
				case 0:
					// scroll to next or previous page
					lst_views.snapToScreen(page);
					setCurPage(page);
					new Handler().postDelayed(new Runnable() {
						@Override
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
		gridView.setOnItemChangeListener(new DynamicGridView.G_ItemChangeListener() {

			@Override
			public void change(int from, int to, int count) {
				// from lies on the page count pages back and to lies on the current page; dragging
				// item 2 of page 0 to item 1 of page 1 gives count 1, fromPos 0*12+2 = 2 and toPos
				// 12+1 = 13.
				int fromPos = (Configure.curentPage - count) * PAGE_SIZE + from;
				int toPos = Configure.curentPage * PAGE_SIZE + to;

				// A drop past the last room is clamped to the last index.
				if (toPos >= roomItems.size()) {
					toPos = roomItems.size() - 1;
				}
				// With count above 0 the moved room takes the target's order and rooms fromPos+1
				// to toPos each drop by one: with orders 0 to 13, fromPos 2 and toPos 13, room 2
				// gets 13 and rooms 3 to 13 get 2 to 12.
				if (count > 0) {
					// 当换页之间 跨页
					roomItems.get(fromPos).order = roomItems.get(toPos).order;
					for (int i = fromPos + 1; i <= toPos; i++) {
						int index = roomItems.get(i).order - 1;
						roomItems.get(i).order = index;
					}
				} else {
					// Otherwise rooms toPos to fromPos-1 each rise by one: fromPos 5 and toPos 2
					// give room 5 order 2 and rooms 2, 3, 4 orders 3, 4, 5.
					roomItems.get(fromPos).order = roomItems.get(toPos).order;

					for (int i = fromPos - 1; i >= toPos; i--) {
						int index = roomItems.get(i).order + 1;
						roomItems.get(i).order = index;
					}
				}
				// The new orders are stored, then the pages are rebuilt from the reloaded list.
				for (int i = Math.min(fromPos, toPos); i <= Math.max(fromPos, toPos); i++) {
					DataManage.updateRoom(roomItems.get(i));
				}
				initViews();
			}
		});

		gridviews.add(gridView);
		linear = new LinearLayout(this);
		// Each grid sits in a centered wrapper that fills the width and is 1600 * Parameter.scaleY
		// pixels tall.
		linear.addView(gridviews.get(i), LinearLayout.LayoutParams.FILL_PARENT,
				(int) (1600 * Parameter.scaleY));
		linear.setGravity(Gravity.CENTER);
		return linear;
	}

	// 单击选择编辑
	public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			 // The position is relative to the page, so the adapter of Configure.curentPage
			 // resolves it; roomEdit is set on every click, and dispatchTouchEvent renames that
			 // room.
			 roomEdit = (Room) deviceAdapters.get(Configure.curentPage).getItem(position);
			// Only in selection mode is the tapped item highlighted, with the previous highlight
			// cleared.
			if (isDel) {
				if (currentEditView != null) {
					currentEditView.setBackgroundResource(R.drawable.transparent);
				}
				view.setBackgroundResource(R.drawable.greenlight);
				currentEditView = view;
				editRoom = roomEdit;
			}
		}
	};

	BroadcastReceiver roomUpdateReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the "del_room" type is handled; del_pos defaults to 0.
			String message_type = intent.getStringExtra("message_type");
			if ("del_room".equals(message_type)) {
				int delPos = intent.getIntExtra("del_pos", 0);
				
				// Rebuilding first reloads roomItems without the deleted room.
				initViews();
				try {
					Log.i("aa", "11-roomItems.size() = " + roomItems.size()
							+ ",Configure.curentPage = " + Configure.curentPage
							+ ",PAGE_SIZE = " + PAGE_SIZE + ",delPos = "
							+ delPos);
					// An empty list ends selection mode and stops here.
					if(roomItems.size() == 0){
						isDel = false;
						handler.sendEmptyMessage(DEL_CHANGE);
						return;
					}
					// Selects the room just before the deleted slot, e.g. page 1 and delPos 3 give
					// index 12 + 3 - 1 = 14; an out-of-range index only logs its exception.
					editRoom = roomItems.get(Configure.curentPage * PAGE_SIZE
							+ delPos -1);
					} catch (Exception e) {
					e.printStackTrace();
				}
				// Orders are renumbered 0 to n-1 so they stay contiguous after the deletion, each
				// room saved on its own.
				for(int i = 0; i < roomItems.size(); i++){
					try {
						roomItems.get(i).order = i;
						DataManage.updateRoom(roomItems.get(i));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				initViews();
				// A count that is a multiple of 12 up to 60 means the deletion emptied the last
				// page, so selection mode ends and the current page steps back one unless it is
				// page 0.
				if (roomItems.size() == 60 || roomItems.size() == 48
						|| roomItems.size() == 36 || roomItems.size() == 24
						|| roomItems.size() == 12) {//边界条件
					isDel = false;
					handler.sendEmptyMessage(DEL_CHANGE);
					// 换页代码
					setCurPage(Configure.curentPage);
					if (Configure.curentPage != 0) {
						Configure.curentPage -= 1;
					}

				}
			}
		}
	};

	/**
	 * The plain sendEmptyMessage(0) calls in this class also land in this case.
	 */
	public static final int DEL_CHANGE = 0;

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DEL_CHANGE:
				// Every adapter is notified so each page redraws for the new mode.
				int size = deviceAdapters.size();
				for (int i = 0; i < size; i++) {
					deviceAdapters.get(i).notifyDataSetChanged();
				}
				showTipView(isDel, true, true);
				if (isDel) {
					if (currentEditView != null) {
						currentEditView.setBackgroundResource(R.drawable.greenlight);
					}
					// 最后选择的view时要加背景色
					int pos = msg.getData().getInt("room_select_pos");
					// An empty message carries no "room_select_pos", so getInt yields 0 and the
					// first room of the current page is chosen.
					editRoom = roomItems.get(Configure.curentPage
							* PAGE_SIZE + pos);
					tip_right_bt.setVisibility(View.INVISIBLE);
				} else {
					if (currentEditView != null) {
						currentEditView.setBackgroundResource(R.drawable.transparent);
					}
				}
				break;
				
			case ADD_ROOM_UPDATE_UI:
				initViews();
                break;

			}
		}

	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			Log.i("aa", "11-dispatchTouchEvent");
			// On a press outside the focused EditText, non-empty rename text is stored on the room
			// whose guid matches roomEdit and saved, then the keyboard is hidden.
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				if (renameET.getText().length() > 0) {
					for (Room r : roomItems) {
						if (roomEdit.guid.equals(r.guid)) {
							r.name = renameET.getText().toString();
							DataManage.updateRoom(r);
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
			return super.dispatchTouchEvent(ev);
		}
		// Other actions go to the window's views first; the activity's default dispatch runs only
		// if they do not consume the event.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * True only when the focused view is an EditText and the press lies strictly outside its
	 * bounds in window coordinates; a press on its edge counts as outside.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void setTipView(Button tip_left_bt, Button tip_right_bt,
			TextView tip_tv) {
		// The left tip button opens the dialog for editRoom.
		tip_left_bt.setBackgroundResource(R.drawable.device_rename_sel);
		tip_left_bt.setText(R.string.btn_edit);
		tip_left_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDialog(editRoom);
			}
		});

	}

	@Override
	protected void setupTitleBar(TitleBar mTitleBar) {
		mTitleBar.hideRightBtnRemote(R.string.add_room);
		mTitleBar
				.setOnTitleClickListener(
						new TitleBar.OnTitleClickListener() {

							@Override
							public void onRightClick() {

								if (roomItems != null) {
									Log.i(TAG, "the room num is "
											+ roomItems.size());
								}

								// At 10 or more rooms a message dialog is shown and no room dialog
								// opens.
								if (roomItems != null
										&& roomItems.size() >= MAX_ROOM_NUM) {
									ShowTip.showMessageDialog(mContext,
											R.string.tip_10_room);
									return;
								}

								// A null room makes the dialog start a new room rather than edit
								// one.
								startDialog(null);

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

	@Override
	public void eventNotifyReceived(String uuid, long seq, String varName,
			String value) {

	}
	//启动编辑房间对话框
	private void startDialog(Room editroom) {
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		Add_room_Dialog dialog = new Add_room_Dialog(RoomManage.this, editroom,roomItems,handler);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog takes 85% of the display width, e.g. 918 px on a 1080 px display.
		lp.width = (int) (display.getWidth() * 0.85); // 宽度
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);
		dialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While in selection mode any key press only leaves the mode and is consumed.
		if (isDel) {
			isDel = false;
			handler.sendEmptyMessage(DEL_CHANGE);
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	static class ViewHolder {
		public TextView roomName;
		public LinearLayout roomRenameLayout;
		public LinearLayout roomDeleteLayout;
		public EditText roomEdit;
		public TextView roomRenameTv;
		public Button roomRenameBtn;
		public TextView roomDelTv;
		public Button roomDelBtn;

	}
}
