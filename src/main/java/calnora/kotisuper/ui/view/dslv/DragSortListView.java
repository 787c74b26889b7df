/*
 * Draws the lifted row as a translucent bitmap over the rows and moves it with the finger, while
 * the controller calls startDrag, dragTo, drop, cancelDrag and fling as the gesture goes. A
 * non-null floatBitmap marks a drag in progress; autoScroll reposts itself every 16 ms until
 * cancelDrag removes it. Once the touch listener returns true for a touch, the rows get one
 * ACTION_CANCEL and no more events until the next down.
 */
package calnora.kotisuper.ui.view.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to a new place and flung sideways. The touch listener (the
 * DragSortController) sees every touch before the rows do. A drag reports DragListener.drag(from,
 * to) once, on the drop; a fling reports RemoveListener.remove(which, velocityX). The list itself
 * moves and removes nothing: the listeners change the data.
 */
public class DragSortListView extends ListView {

	public interface DragListener {
		void drag(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which, double velocityX);
	}

	private DragSortController floatViewManager;
	private OnTouchListener touchListener;
	private DragListener dragListener;
	private RemoveListener removeListener;
	private boolean dragEnabled = true;
	/** The touch listener has taken the current touch from the rows. */
	private boolean touchTaken = false;

	private Bitmap floatBitmap;
	private Paint floatPaint = new Paint();
	/**
	 * Adapter position the drag began at, reported as from.
	 */
	private int floatFrom;
	private int floatLeft;
	private int floatTop;
	/**
	 * Finger distance below the lifted row's top, kept so the row does not jump to the finger.
	 */
	private int touchOffsetY;
	/**
	 * Last finger Y inside the list, read by autoScroll.
	 */
	private int lastY;

	/** While dragging, scrolls the list when the finger is near its top or bottom. */
	private Runnable autoScroll = new Runnable() {
		@Override
		public void run() {
			if (floatBitmap == null) {
				return;
			}
			// Zones are a sixth of the height: a 600 px list scrolls when the finger is under 100
			// or over 500, by 15 px each 16 ms.
			int zone = getHeight() / 6;
			int step = Math.max(1, getHeight() / 40);
			if (lastY < zone) {
				scrollListBy(-step);
			} else if (lastY > getHeight() - zone) {
				scrollListBy(step);
			}
			postDelayed(this, 16);
		}
	};

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Alpha 200 of 255 makes the lifted row slightly see-through.
		floatPaint.setAlpha(200);
	}

	public void setFloatViewManager(DragSortController manager) {
		this.floatViewManager = manager;
	}

	public void setDragEnabled(boolean enabled) {
		this.dragEnabled = enabled;
	}

	boolean isDragEnabled() {
		return dragEnabled;
	}

	public void setDragListener(DragListener l) {
		this.dragListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		this.removeListener = l;
	}

	/** The listener is fed from dispatchTouchEvent, ahead of the rows. */
	@Override
	public void setOnTouchListener(OnTouchListener l) {
		this.touchListener = l;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// A new touch gives the rows their events back.
			touchTaken = false;
		}
		if (touchListener != null && touchListener.onTouch(this, ev)) {
			if (!touchTaken) {
				// The rows and the list stop handling this touch.
				touchTaken = true;
				// A copy turned into ACTION_CANCEL lets the list and the touched row drop pressed
				// states and pending clicks; the copy is recycled afterwards.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		}
		// After the take-over, later events are swallowed even when the listener returns false.
		return touchTaken || super.dispatchTouchEvent(ev);
	}

	/** Lifts row position; y is the touch inside the list. */
	boolean startDrag(int position, int y) {
		// position is an adapter position; the row is null when it is off screen.
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null) {
			return false;
		}
		floatBitmap = floatViewManager.onCreateFloatView(row);
		floatFrom = position;
		floatLeft = row.getLeft();
		floatTop = row.getTop();
		touchOffsetY = y - row.getTop();
		lastY = y;
		// Keeps parents from intercepting the drag.
		getParent().requestDisallowInterceptTouchEvent(true);
		post(autoScroll);
		invalidate();
		return true;
	}

	void dragTo(int y) {
		lastY = y;
		floatTop = y - touchOffsetY;
		invalidate();
	}

	/** Drops the lifted row on the row under its middle and reports the move. */
	void drop() {
		// E.g. a 60 px row at floatTop 130 has middle 160; the first child whose bottom is below
		// 160 is the target, and past all rows the last visible one is.
		int middle = floatTop + floatBitmap.getHeight() / 2;
		int to = getLastVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			if (middle < getChildAt(i).getBottom()) {
				to = getFirstVisiblePosition() + i;
				break;
			}
		}
		to = Math.max(0, Math.min(to, getCount() - 1));
		int from = floatFrom;
		// The drag ends before the listener runs, so a data change in it sees no floating row and
		// no auto scroll.
		cancelDrag();
		if (dragListener != null) {
			dragListener.drag(from, to);
		}
	}

	void cancelDrag() {
		floatBitmap = null;
		removeCallbacks(autoScroll);
		invalidate();
	}

	void fling(int which, float velocityX) {
		if (removeListener != null) {
			removeListener.remove(which, velocityX);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (floatBitmap != null) {
			// Drawn after the children so the lifted row stays on top.
			canvas.drawBitmap(floatBitmap, floatLeft, floatTop, floatPaint);
		}
	}
}
