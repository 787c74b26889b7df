/*
 * Holds the current page in mCurScreen and shows it by scrolling this view to page index times
 * width, since onLayout places child i at x = i * width. Slides run on a Scroller whose frames
 * computeScroll applies until it finishes, while setToScreen jumps at once with scrollTo. Touches
 * are taken only when isNormal is set: onInterceptTouchEvent claims a mostly horizontal move, and
 * onTouchEvent drags the scroll position and on release picks a page by swipe speed or nearest
 * page. Every pick, even of the page already shown, reaches the listener.
 */
package calnora.kotisuper.ui.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager of the settings pages: each child is one page as wide as this view. A tab
 * (changePage) or setToScreen picks the page; in normal mode a finger swipe turns it too. Every
 * page change is passed on to the ChangePage set with setChangePage (the scroll bar).
 */
public class CustomFlingView extends ViewGroup implements ChangePage {

	/** Swipe speed in pixels per second that turns the page without crossing half of it. */
	private static final int SNAP_VELOCITY = 600;

	/**
	 * REST leaves the touch to the children; SCROLLING takes it for this view.
	 */
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mTouchState = TOUCH_STATE_REST;
	private float mLastMotionX;
	private float mLastMotionY;

	/**
	 * Page shown or being slid to; kept inside the child range by clampScreen and again in
	 * onLayout.
	 */
	private int mCurScreen = 0;

	/** Whether a finger swipe turns the page. */
	private boolean isNormal = false;

	/** Page change listener. */
	private ChangePage changePage;

	/** One-shot page that replaces the next changePage request (showWhichPage). */
	private boolean isChangePage = false;
	private int whichPage = 0;

	public CustomFlingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setChangePage(ChangePage change) {
		this.changePage = change;
	}

	/**
	 * @param normal true: a finger swipe turns the page; false: only tabs and setToScreen do
	 */
	public void setNormal(boolean normal) {
		this.isNormal = normal;
	}

	/**
	 * Stores a page that replaces the page of the next changePage call, once.
	 */
	public void showWhichPage(boolean b, int which) {
		isChangePage = b;
		whichPage = which;
	}

	/**
	 * Tab tap: slides to the page.
	 */
	@Override
	public void changePage(int which) {
		// The stored page applies once: the flag is cleared here, so only this call is redirected.
		if (isChangePage) {
			isChangePage = false;
			which = whichPage;
		}
		snapToScreen(which);
	}

	/**
	 * Shows the page at once, without sliding.
	 */
	public void setToScreen(int whichScreen) {
		int which = clampScreen(whichScreen);
		// A running slide is stopped so its next frame in computeScroll cannot move the view off
		// the jumped-to page.
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		mCurScreen = which;
		scrollTo(which * getWidth(), 0);
		notifyPage(which);
	}

	private void snapToScreen(int whichScreen) {
		int which = clampScreen(whichScreen);
		// Distance from the current scroll to the page's left edge; e.g. width 400, page 2 and
		// scroll 300 give delta 500.
		int delta = which * getWidth() - getScrollX();
		if (delta != 0) {
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			// Duration is twice the distance in milliseconds, so the 500 pixel slide above takes
			// 1000 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			invalidate();
		}
		// The page and the listener update at once, not when the slide ends, and also when delta
		// is 0.
		mCurScreen = which;
		notifyPage(which);
	}

	private void snapToDestination() {
		int width = getWidth();
		// Before layout the width is 0 and the division below would throw.
		if (width == 0) {
			return;
		}
		// Rounds to the nearest page: width 400 and scroll 650 give (650 + 200) / 400 = 2.
		snapToScreen((getScrollX() + width / 2) / width);
	}

	private int clampScreen(int whichScreen) {
		// With no children this gives max(0, -1) = 0.
		return Math.max(0, Math.min(whichScreen, getChildCount() - 1));
	}

	private void notifyPage(int which) {
		if (changePage != null) {
			changePage.changePage(which);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Every child is forced to this view's width; the height is the tallest child, within the
		// parent's limits.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, i * width + width, child.getMeasuredHeight());
		}
		// After a resize the page is kept in range and realigned to its new edge, unless a slide
		// is running.
		mCurScreen = clampScreen(mCurScreen);
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Requests another frame until the Scroller reports it has finished.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isNormal) {
			return false;
		}
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// A finger on a running slide takes the touch at once, so it can stop the slide.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(x - mLastMotionX);
			float dy = Math.abs(y - mLastMotionY);
			// a mostly horizontal move is a swipe of the pages
			if (dx > mTouchSlop && dx > dy) {
				mTouchState = TOUCH_STATE_SCROLLING;
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		// True makes the children get ACTION_CANCEL and sends the rest of the touch to
		// onTouchEvent.
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isNormal || getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta and scrolls toward later pages; the
			// scroll stays between page 0 and the last page.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			int maxScroll = (getChildCount() - 1) * getWidth();
			int target = Math.max(0, Math.min(getScrollX() + deltaX, maxScroll));
			scrollTo(target, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			// Positive X velocity is a swipe to the right, which goes back one page: 800 px/s from
			// page 2 goes to page 1, while 300 px/s snaps to the nearest page.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}

}
