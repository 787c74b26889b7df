/*
 * Feeds every touch of the list to a GestureDetector with itself as listener and turns its
 * callbacks into calls on the DragSortListView. onDown records the row under the finger and
 * whether the handle was hit, startDrag lifts that row, and while dragging onTouch moves it, drops
 * it on ACTION_UP or cancels it. The flags dragging and flung tell the list whether the controller
 * owns the current touch.
 */
package calnora.kotisuper.ui.view.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handling of a DragSortListView: starts a drag from a row's drag handle (on touch down,
 * on a vertical drag or on a long press, by drag-init mode) and reports sideways flings on a row.
 * It also makes the image of the lifted row.
 */
public class DragSortController extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

	/** Drag-init modes. */
	private static final int ON_DOWN = 0;
	private static final int ON_DRAG = 1;
	private static final int ON_LONG_PRESS = 2;

	/** Remove mode that reports flings. */
	private static final int FLING_REMOVE = 1;

	private DragSortListView mDslv;
	private GestureDetector mDetector;
	private int dragHandleId = 0;
	private boolean removeEnabled = false;
	private boolean sortEnabled = true;
	private int dragInitMode = ON_DOWN;
	private int removeMode = FLING_REMOVE;

	private boolean dragging = false;
	private boolean flung = false;
	/**
	 * Adapter position under the last touch down, or INVALID_POSITION off the rows; both the drag
	 * start and the fling use it.
	 */
	private int downPos = DragSortListView.INVALID_POSITION;
	private boolean downOnHandle = false;

	public DragSortController(DragSortListView dslv) {
		mDslv = dslv;
		mDetector = new GestureDetector(dslv.getContext(), this);
	}

	public void setDragHandleId(int id) {
		dragHandleId = id;
	}

	public void setRemoveEnabled(boolean enabled) {
		removeEnabled = enabled;
	}

	public void setSortEnabled(boolean enabled) {
		sortEnabled = enabled;
	}

	public void setDragInitMode(int mode) {
		dragInitMode = mode;
	}

	public void setRemoveMode(int mode) {
		removeMode = mode;
	}

	/** Image of the lifted row, drawn by the list over its rows. */
	Bitmap onCreateFloatView(View row) {
		// ARGB_8888 keeps the row's transparency; a row with zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Returns true while it handles the touch itself (a drag, or the end of a fling). */
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (dragging) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// Y is inside the list, since the list passes its own events here.
				mDslv.dragTo((int) ev.getY());
				break;
			case MotionEvent.ACTION_UP:
				dragging = false;
				mDslv.drop();
				break;
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				mDslv.cancelDrag();
				break;
			}
			// The detector still sees these events so its gesture state stays in step.
			mDetector.onTouchEvent(ev);
			return true;
		}
		mDetector.onTouchEvent(ev);
		// With ON_DOWN a drag begun in onDown makes this true on the down event itself, so the
		// list cancels its rows at once.
		return dragging || flung;
	}

	private void startDrag(MotionEvent e) {
		// Only a down on the handle of a real row starts a drag, and the list may still refuse,
		// leaving dragging false.
		if (sortEnabled && mDslv.isDragEnabled() && downOnHandle) {
			dragging = mDslv.startDrag(downPos, (int) e.getY());
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Clearing the flag on each down ends the claim a previous fling left on the touch.
		flung = false;
		downPos = mDslv.pointToPosition((int) e.getX(), (int) e.getY());
		downOnHandle = downPos != DragSortListView.INVALID_POSITION && isOnHandle(e);
		if (dragInitMode == ON_DOWN) {
			startDrag(e);
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Only a mostly vertical move starts the drag, and only once per gesture, since dragging
		// is then true.
		if (dragInitMode == ON_DRAG && !dragging && Math.abs(distanceY) > Math.abs(distanceX)) {
			startDrag(e2);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (dragInitMode == ON_LONG_PRESS) {
			startDrag(e);
			if (dragging) {
				mDslv.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			}
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (removeEnabled && removeMode == FLING_REMOVE && downPos != DragSortListView.INVALID_POSITION
				&& Math.abs(velocityX) > Math.abs(velocityY)) {
			flung = true;
			// From here until the next down onTouch returns true, so the rows get no tap from this
			// touch.
			mDslv.fling(downPos, velocityX);
			return true;
		}
		return false;
	}

	/** Whether the touch is on the drag handle of its row (the whole row without a handle id). */
	private boolean isOnHandle(MotionEvent e) {
		if (dragHandleId == 0) {
			return true;
		}
		// downPos is an adapter position; the child index is its offset from the first visible
		// row.
		View row = mDslv.getChildAt(downPos - mDslv.getFirstVisiblePosition());
		View handle = row.findViewById(dragHandleId);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return false;
		}
		int[] location = new int[2];
		// Screen coordinates are compared with raw touch coordinates, so the list's own place on
		// screen does not matter.
		handle.getLocationOnScreen(location);
		float x = e.getRawX();
		float y = e.getRawY();
		return x >= location[0] && x < location[0] + handle.getWidth()
				&& y >= location[1] && y < location[1] + handle.getHeight();
	}
}
