/*
 * A GridView page that turns a long press into edit mode plus a drag. enterEditMode updates the
 * host activity chosen by the constructor flags and messages its handler, and startDrag puts a
 * bitmap copy of the item into a separate window. While that window exists, onTouchEvent moves it
 * through dragTo. dragTo asks the G_PageListener to turn the page near the screen edges and sets
 * Configure.isChangingPage. On release, drop picks the target by comparing Configure.curentPage
 * with the page the drag began on. The lastX/lastY and lastRawX/lastRawY fields are refreshed on
 * every touch event and read by all these steps.
 */
package calnora.kotisuper.ui.drag1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import calnora.kotisuper.R;
import calnora.kotisuper.repeaterBox.boxui.RepeaterManageActivity;
import calnora.kotisuper.ui.activity.DefenceControll;
import calnora.kotisuper.ui.activity.DeviceControll;
import calnora.kotisuper.ui.activity.LogicalControll2;
import calnora.kotisuper.ui.activity.RoomManage;
import calnora.kotisuper.ui.activity.SceneControll;
import calnora.kotisuper.ui.drag.Configure;
import calnora.kotisuper.ui.drag.ScrollLayout;

/**
 * One page of a paged grid screen. A long press puts the screen in edit mode (isDel,
 * currentEditView, what 0 with "<kind>_select_pos" to its handler) and lifts the item; the item
 * follows the finger, turns the page at a screen edge and is moved where it is dropped. A tap
 * reports its position (-1 on empty space) to the G_PositionListener.
 */
public class DynamicGridView extends GridView {

	private static final String TAG = "DynamicGridView";

	/** what of the edit-mode message, the screens' DEL_CHANGE. */
	private static final int DEL_CHANGE = 0;

	public interface G_PositionListener {
		void clickPos(int position);
	}

	/** cases 0: turn to page; 2 and 3: delete-zone highlight on and off. */
	public interface G_PageListener {
		void page(int cases, int page);
	}

	/** A drop on another page: from on the source page, to on the current page, count = pages moved. */
	public interface G_ItemChangeListener {
		void change(int from, int to, int count);
	}

	private Context mContext;
	private Handler mHandler;
	private boolean isDevice;
	private boolean isLogic;
	private boolean isRoom;
	private boolean isRepeater;
	private boolean isDefence;

	private G_PositionListener positionListener;
	private G_PageListener pageListener;
	private G_ItemChangeListener itemChangeListener;

	private WindowManager windowManager;
	private ImageView floatView;
	private WindowManager.LayoutParams floatParams;
	/**
	 * Adapter position of the lifted item on dragPage.
	 */
	private int dragPos;
	/**
	 * Configure.curentPage when the drag began; drop compares it with the current page.
	 */
	private int dragPage;
	/**
	 * The finger's point inside the lifted item, so the float keeps that same point under the
	 * finger.
	 */
	private int offsetX;
	private int offsetY;
	/** Screen position of the grid when the drag began; the page dropped on sits there too. */
	private int[] dragOrigin = new int[2];
	/**
	 * Coordinates of the latest touch event, local to this grid; the long press reads the ones
	 * from the last event before it fired.
	 */
	private int lastX;
	private int lastY;
	/**
	 * Screen coordinates of the latest event; the float window and the edge test use these.
	 */
	private int lastRawX;
	private int lastRawY;

	/**
	 * The flag set to true names the screen: device, logic, room, repeater or defence; all false
	 * is the scene screen.
	 */
	public DynamicGridView(Context context, Handler handler, boolean isDevice, boolean isLogic,
			boolean isRoom, boolean isRepeater, boolean isDefence) {
		super(context);
		this.mContext = context;
		this.mHandler = handler;
		this.isDevice = isDevice;
		this.isLogic = isLogic;
		this.isRoom = isRoom;
		this.isRepeater = isRepeater;
		this.isDefence = isDefence;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// A long press both enters edit mode and starts the drag; returning true consumes it.
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				enterEditMode(view, position);
				startDrag(view, position);
				return true;
			}
		});
	}

	public void setPositionListener(G_PositionListener positionListener) {
		this.positionListener = positionListener;
	}

	public void setPageListener(G_PageListener pageListener) {
		this.pageListener = pageListener;
	}

	public void setOnItemChangeListener(G_ItemChangeListener itemChangeListener) {
		this.itemChangeListener = itemChangeListener;
	}

	/**
	 * Sets the screen's isDel and currentEditView and tells its handler which item was chosen.
	 */
	private void enterEditMode(View view, int position) {
		View oldView;
		String key;
		// Each branch casts the context to its screen's activity, so the context must be that
		// activity or the cast throws ClassCastException.
		if (isDevice) {
			DeviceControll host = (DeviceControll) mContext;
			oldView = host.currentEditView;
			host.isDel = true;
			host.currentEditView = view;
			key = "device_select_pos";
		} else if (isLogic) {
			LogicalControll2 host = (LogicalControll2) mContext;
			oldView = host.currentEditView;
			host.isDel = true;
			host.currentEditView = view;
			key = "logic_select_pos";
		} else if (isRoom) {
			RoomManage host = (RoomManage) mContext;
			oldView = host.currentEditView;
			host.isDel = true;
			host.currentEditView = view;
			key = "room_select_pos";
		} else if (isRepeater) {
			RepeaterManageActivity host = (RepeaterManageActivity) mContext;
			oldView = host.currentEditView;
			host.isDel = true;
			host.currentEditView = view;
			key = "repeater_select_pos";
		} else if (isDefence) {
			DefenceControll host = (DefenceControll) mContext;
			oldView = host.currentEditView;
			host.isDel = true;
			host.currentEditView = view;
			key = "defence_select_pos";
		} else {
			SceneControll host = (SceneControll) mContext;
			oldView = host.currentEditView;
			host.isDel = true;
			host.currentEditView = view;
			key = "sense_select_pos";
		}
		// The handler marks the new view; the one chosen before loses its mark here.
		if (oldView != null && oldView != view) {
			oldView.setBackgroundResource(R.drawable.transparent);
		}
		// The handler gets the position under the screen's own key; for example, position 4 on the
		// room screen arrives as room_select_pos = 4.
		Message msg = mHandler.obtainMessage(DEL_CHANGE);
		Bundle data = new Bundle();
		data.putInt(key, position);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	/** Lifts a copy of the item into a window of its own, which stays visible while pages turn. */
	private void startDrag(View view, int position) {
		dragPos = position;
		dragPage = Configure.curentPage;
		// lastX/lastY are grid coordinates and getLeft/getTop give the item's place in the grid,
		// so the offsets are the finger's point inside the item: a finger at 130 with the item's
		// left at 100 gives offsetX 30.
		offsetX = lastX - view.getLeft();
		offsetY = lastY - view.getTop();
		getLocationOnScreen(dragOrigin);
		// The item is drawn once into a bitmap, so the float shows this snapshot, not the live
		// view.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		floatView = new ImageView(mContext);
		floatView.setImageBitmap(bitmap);
		floatParams = new WindowManager.LayoutParams();
		floatParams.gravity = Gravity.TOP | Gravity.LEFT;
		floatParams.width = bitmap.getWidth();
		floatParams.height = bitmap.getHeight();
		// NOT_TOUCHABLE lets the touches keep reaching this grid, and NO_LIMITS lets the float be
		// placed past the screen edges.
		floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		floatParams.format = PixelFormat.TRANSLUCENT;
		floatParams.alpha = 0.8f;
		// The raw position minus the in-item offset places the item's corner so the finger stays
		// on the same point.
		floatParams.x = lastRawX - offsetX;
		floatParams.y = lastRawY - offsetY;
		windowManager.addView(floatView, floatParams);
		// The pager must not take the rest of this touch.
		getParent().requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Saved before anything else, because startDrag, dragTo and drop read these fields.
		lastX = (int) ev.getX();
		lastY = (int) ev.getY();
		lastRawX = (int) ev.getRawX();
		lastRawY = (int) ev.getRawY();
		// A live float window marks a drag, and every event of the drag is consumed here.
		if (floatView != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				dragTo();
				break;
			case MotionEvent.ACTION_UP:
				// drop uses the release point. endDrag then removes the float, both after a drop
				// and on a cancel, where nothing moves.
				drop();
				endDrag(ev);
				break;
			case MotionEvent.ACTION_CANCEL:
				endDrag(ev);
				break;
			}
			return true;
		}
		// Without a drag the list handles the event. On release, the tapped position goes to the
		// G_PositionListener, so that listener has to be set before the first tap.
		boolean handled = super.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			positionListener.clickPos(pointToPosition(lastX, lastY));
		}
		return handled;
	}

	/** Moves the lifted item; near the left or right screen edge it asks for the next page. */
	private void dragTo() {
		// The float follows every move, even while a page change is settling; only the page test
		// is skipped then.
		floatParams.x = lastRawX - offsetX;
		floatParams.y = lastRawY - offsetY;
		windowManager.updateViewLayout(floatView, floatParams);
		if (Configure.isChangingPage) {
			return;
		}
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// The edge band is a tenth of the screen width: at 1080 px, an x below 108 or above 972
		// turns the page.
		int edge = screenWidth / 10;
		int page = Configure.curentPage;
		// Only one page is asked for at a time; the next turn waits until Configure.isChangingPage
		// is false again.
		if (lastRawX < edge && page > 0) {
			page--;
		} else if (lastRawX > screenWidth - edge && page < Configure.countPages - 1) {
			page++;
		}
		if (page != Configure.curentPage) {
			Log.i(TAG, "drag to page " + page);
			Configure.isChangingPage = true;
			// pageListener has to be set before a drag reaches an edge.
			pageListener.page(0, page);
		}
	}

	/**
	 * On the same page the adapter's list is moved and exchange is called; on another page the
	 * G_ItemChangeListener gets the move.
	 */
	private void drop() {
		// The number of pages moved since the drag began, negative for a drop to the left: a drag
		// begun on page 2 and dropped on page 0 gives -2.
		int count = Configure.curentPage - dragPage;
		DynamicGridView target = count == 0 ? this : gridOnPage(Configure.curentPage);
		// Converts the release point to grid coordinates with the origin saved at drag start; the
		// same origin holds for the target page.
		int to = target.cellAt(lastRawX - dragOrigin[0], lastRawY - dragOrigin[1]);
		Log.i(TAG, "drop from=" + dragPos + " to=" + to + " count=" + count);
		if (count != 0) {
			itemChangeListener.change(dragPos, to, count);
		} else if (to != dragPos) {
			BaseDynamicGridAdapter<?> adapter = (BaseDynamicGridAdapter<?>) getAdapter();
			// The list is moved before exchange is called, as exchange expects; no
			// notifyDataSetChanged is called here.
			moveItem(adapter, dragPos, to);
			adapter.exchange(dragPos, to);
		}
	}

	private static <T> void moveItem(BaseDynamicGridAdapter<T> adapter, int from, int to) {
		// Removing and then inserting shifts the items in between: moving 1 to 4 in [a,b,c,d,e]
		// gives [a,c,d,e,b].
		adapter.mItems.add(to, adapter.mItems.remove(from));
	}

	/** Removes the lifted item and ends the list's own handling of this touch. */
	private void endDrag(MotionEvent ev) {
		removeFloatView();
		// A copy of the event turned into ACTION_CANCEL makes GridView reset its own touch state,
		// such as the pressed item; the copy is recycled afterwards.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	private void removeFloatView() {
		if (floatView != null) {
			windowManager.removeView(floatView);
			floatView = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes the float if the grid leaves the window during a drag, so the separate window
		// does not stay on screen.
		removeFloatView();
		super.onDetachedFromWindow();
	}

	/** The item under a point of this grid, or the nearest item when the point is not on one. */
	private int cellAt(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			// When the point is on no item, the cell is worked out from the first visible child's
			// place and size plus the spacing.
			View first = getChildAt(0);
			int columns = getNumColumns();
			// For example, items 200 wide with spacing 20 and the first left at 10: x 650 gives
			// (650-10)/220 = 2.
			int column = (x - first.getLeft()) / (first.getWidth() + getHorizontalSpacing());
			int row = (y - first.getTop()) / (first.getHeight() + getVerticalSpacing());
			// The column is clamped to the grid, the row to 0 or more and the result to the last
			// item, so a drop past the end lands on the last item.
			column = Math.max(0, Math.min(column, columns - 1));
			row = Math.max(0, row);
			position = Math.min(getFirstVisiblePosition() + row * columns + column, getCount() - 1);
		}
		return position;
	}

	/** The grid of another page of the ScrollLayout that holds this one. */
	private DynamicGridView gridOnPage(int page) {
		ViewParent parent = getParent();
		// Walks up from this grid to the enclosing ScrollLayout; its child at the given page is
		// then searched for a grid.
		while (!(parent instanceof ScrollLayout)) {
			parent = parent.getParent();
		}
		return findGrid(((ScrollLayout) parent).getChildAt(page));
	}

	private static DynamicGridView findGrid(View view) {
		// Depth-first search: returns the first grid found, or null when the subtree has none.
		if (view instanceof DynamicGridView) {
			return (DynamicGridView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				DynamicGridView grid = findGrid(group.getChildAt(i));
				if (grid != null) {
					return grid;
				}
			}
		}
		return null;
	}
}
