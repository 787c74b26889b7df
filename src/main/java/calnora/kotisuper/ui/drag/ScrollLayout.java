/*
 * Lays out its pages side by side, each one view wide, and shows one of them by scrolling its own
 * content horizontally. Touches are taken from the children only once a mostly horizontal move
 * passes the touch slop. While a drag is on, the scroll follows the finger within the page range.
 * On release, snapToScreen picks the target page from the fling speed or from which page covers
 * the middle. snapToScreen animates through a Scroller stepped by a posted Runnable, and it writes
 * Configure.curentPage before telling the PageListener; onLayout and the fling logic read that
 * value back.
 */
package calnora.kotisuper.ui.drag;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: each child is one page as wide as this view, laid out side by side. A swipe
 * or fling moves to the next or previous page. The page shown is Configure.curentPage.
 */
public class ScrollLayout extends ViewGroup {

	private static final String TAG = "ScrollLayout";

	/** Fling speed (px/s) that turns the page even when less than half of it was dragged. */
	private static final int SNAP_VELOCITY = 600;

	public interface PageListener {
		void page(int page);
	}

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Distance in px a finger must move before a touch counts as a drag.
	 */
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/**
	 * The last x used for scrolling; each move scrolls by the change since this value.
	 */
	private float mLastX;
	/**
	 * Shared by onInterceptTouchEvent, onTouchEvent and onLayout, so a drag started in either
	 * touch method is continued by the other.
	 */
	private boolean mBeingDragged = false;
	private PageListener pageListener;
	private Handler handler;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Keeps the screen's handler; no message is sent to it. */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Every child is measured at exactly this view's width; the height is that of the tallest
		// child, limited by the height spec.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Page i spans x from i*width to (i+1)*width; with a width of 1080, page 2 covers 2160
			// to 3240.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// After pages were removed or added, show Configure.curentPage again.
		if (!mBeingDragged && mScroller.isFinished()) {
			scrollTo(clampPage(Configure.curentPage) * width, 0);
		}
	}

	private int clampPage(int page) {
		// With no children getChildCount()-1 is -1, so every page clamps to 0.
		return Math.max(0, Math.min(page, getChildCount() - 1));
	}

	/**
	 * Scrolls to the given page (clamped to the pages present). When the page changes,
	 * Configure.curentPage is set before the PageListener hears of it.
	 */
	public void snapToScreen(int whichScreen) {
		int page = clampPage(whichScreen);
		// The distance from the current scroll to the page start: scrolled to 1300 with a width of
		// 1080, page 1 gives dx = -220.
		int dx = page * getWidth() - getScrollX();
		if (dx != 0) {
			mScroller.startScroll(getScrollX(), 0, dx, 0);
			// Dropping any queued step keeps only one animation loop running when snaps follow
			// each other quickly.
			removeCallbacks(scrollStep);
			postOnAnimation(scrollStep);
		}
		// The page state and the listener change at once, not when the animation ends.
		if (page != Configure.curentPage) {
			Log.i(TAG, "snapToScreen page=" + page);
			Configure.curentPage = page;
			if (pageListener != null) {
				pageListener.page(page);
			}
		}
	}

	/** Snaps to the page that holds most of the screen. */
	private void snapToDestination() {
		int width = getWidth();
		if (width > 0) {
			// Adding half a width rounds to the nearest page: scrollX 1700 with a width of 1080
			// gives (1700+540)/1080 = 2. The width check avoids a division by zero before layout.
			snapToScreen((getScrollX() + width / 2) / width);
		}
	}

	/** One frame of the snap animation; runs on animation frames, not on draws. */
	private Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset returns false once the scroll is done, and that ends the loop.
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postOnAnimation(this);
			}
		}
	};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mLastX = x;
			// A touch during the snap animation takes the pager at once.
			mBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a mostly horizontal move past the slop is taken; vertical moves stay with the
			// child.
			if (!mBeingDragged && Math.abs(x - mDownX) > mTouchSlop
					&& Math.abs(x - mDownX) > Math.abs(y - mDownY)) {
				mBeingDragged = true;
				mLastX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent and sends the child a
		// cancel.
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// One tracker is used per gesture; endTouch recycles it on up or cancel.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A down during a snap stops the scroll where it is, so the drag continues from there.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mDownX = x;
			mLastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Without a drag, this point is reached only when no child took the down, and
			// interception is then skipped. The slop test is therefore made here, without the
			// direction test.
			if (!mBeingDragged && Math.abs(x - mDownX) > mTouchSlop) {
				mBeingDragged = true;
				mLastX = x;
			}
			if (mBeingDragged) {
				// The scroll stays between the first page and the last; maxX is 0 with one page or
				// none.
				int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
				// Moving the finger left lowers x and raises scrollX, which shows the next page.
				int newX = (int) (getScrollX() + mLastX - x);
				scrollTo(Math.max(0, Math.min(newX, maxX)), 0);
				mLastX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mBeingDragged) {
				mVelocityTracker.computeCurrentVelocity(1000);
				int velocityX = (int) mVelocityTracker.getXVelocity();
				// The fling target is counted from Configure.curentPage, not from the scroll
				// position, so a fast fling turns exactly one page.
				int page = Configure.curentPage;
				// A positive velocity is a fling to the right, back to the previous page. A speed
				// of 600 px/s or less falls through to the nearest page.
				if (velocityX > SNAP_VELOCITY && page > 0) {
					snapToScreen(page - 1);
				} else if (velocityX < -SNAP_VELOCITY && page < getChildCount() - 1) {
					snapToScreen(page + 1);
				} else {
					snapToDestination();
				}
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled drag still snaps, so the view never rests between pages.
			if (mBeingDragged) {
				snapToDestination();
			}
			endTouch();
			break;
		}
		// Always true, so this view keeps getting the gesture even when it began on empty space.
		return true;
	}

	private void endTouch() {
		mBeingDragged = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
