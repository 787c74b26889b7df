/*
 * Wraps an activity's content in two layers: mBehind holds the menu and mAbove holds the moved
 * content. How far the menu shows is just mAbove's translationX, which getOffset reads and
 * setOffset writes. Drags change that offset directly. slideTo animates it with a ValueAnimator to
 * 0 or to the menu width, sets mMenuShowing at the start, and calls the listeners when an opening
 * starts and when a slide finishes. onMeasure sizes the menu from behindOffset, onLayout restores
 * the offset after a size change, and dispatchDraw draws the fade and shadow over the children.
 * attachToActivity moves the views that already exist, so it must follow the activity's
 * setContentView.
 */
package calnora.kotisuper.ui.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * A side menu behind the activity's content. The content lies above the menu and is slid to the
 * right (by dragging it, or by showContent to close) so that the menu on the left shows; when
 * open, behindOffset pixels of the content stay visible at the right. A shadow is drawn at the
 * content's left edge and the menu is darkened by fadeDegree while it is mostly covered.
 */
public class SlidingMenu extends FrameLayout {
	private static final String TAG = "SlidingMenu";

	/** attachToActivity style: the menu slides under the activity's content view. */
	public static final int SLIDING_CONTENT = 1;

	/** setTouchModeAbove: a drag anywhere on the content moves it. */
	private static final int TOUCHMODE_FULLSCREEN = 1;
	/** Otherwise only a drag starting in this band at the left edge opens the menu (dp). */
	private static final int EDGE_WIDTH_DP = 24;
	/**
	 * Fling speed in dp per second that decides open or closed whatever the position; the
	 * constructor converts it to px.
	 */
	private static final int FLING_VELOCITY_DP = 400;
	/**
	 * Duration in ms of a slide across the full menu width; shorter slides take a proportional
	 * part.
	 */
	private static final int MAX_DURATION = 300;

	private FrameLayout mBehind;
	private FrameLayout mAbove;

	/**
	 * Any value other than TOUCHMODE_FULLSCREEN limits opening to the edge band.
	 */
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private float mFadeDegree;
	/**
	 * The target state, set when a slide starts, not when it ends.
	 */
	private boolean mMenuShowing = false;

	private ValueAnimator mAnimator;
	private final int mTouchSlop;
	private final int mEdgeWidth;
	private final int mFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private float mDownX, mDownY;
	/**
	 * The content offset at the down, or at the start of the drag; finger moves are added to it.
	 */
	private int mDownOffset;
	/**
	 * Whether this touch may start a drag at all; set in startTouch.
	 */
	private boolean mCanDrag;
	private boolean mDragging;
	/**
	 * True when the down landed on the visible strip of content while the menu was open.
	 */
	private boolean mDownOnContent;

	private OnOpenListener mOpenListener;
	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;

	/** Called when the menu starts to open. */
	public interface OnOpenListener {
		void onOpen();
	}

	/** Called when the menu is fully open. */
	public interface OnOpenedListener {
		void onOpened();
	}

	/** Called when the menu is fully closed. */
	public interface OnClosedListener {
		void onClosed();
	}

	public SlidingMenu(Activity activity) {
		super(activity);
		ViewConfiguration vc = ViewConfiguration.get(activity);
		mTouchSlop = vc.getScaledTouchSlop();
		float density = getResources().getDisplayMetrics().density;
		// At a density of 2.0 the edge band is 48 px and the fling threshold 800 px/s.
		mEdgeWidth = (int) (EDGE_WIDTH_DP * density);
		mFlingVelocity = (int) (FLING_VELOCITY_DP * density);

		mBehind = new FrameLayout(activity);
		// Hidden until the content moves; setOffset shows it only for a positive offset.
		mBehind.setVisibility(View.INVISIBLE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mAbove = new FrameLayout(activity);
		// Added second, so it is drawn above the menu.
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getContext().getDrawable(resId);
		invalidate();
	}

	/** Width of content left visible when the menu is open. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		// The layout request makes onMeasure size the menu to the new width.
		requestLayout();
	}

	/** How dark (0..1) the menu is while the content covers it. */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	/**
	 * Moves the activity's current content views into the sliding panel and puts this menu in
	 * their place.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		Log.i(TAG, "attachToActivity style " + slideStyle);
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		// Always taking child 0 keeps the moved views in their order.
		while (contentParent.getChildCount() > 0) {
			View child = contentParent.getChildAt(0);
			contentParent.removeViewAt(0);
			mAbove.addView(child);
		}
		// The panel needs the window's background so the menu does not show through the content.
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		Drawable background = a.getDrawable(0);
		a.recycle();
		if (background != null) {
			mAbove.setBackground(background);
		}
		// The menu takes the whole content area; slideStyle is only logged.
		contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Inflates the menu layout into the part behind the content. */
	public void setMenu(int layoutResId) {
		// Any earlier menu views are replaced.
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, true);
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	/** Slides the content back over the menu. */
	public void showContent() {
		slideTo(false);
	}

	private int getMenuWidth() {
		// A width of 1080 with behindOffset 200 gives an 880 px menu; the result is never
		// negative.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private int getOffset() {
		return (int) mAbove.getTranslationX();
	}

	private void setOffset(int offset) {
		mAbove.setTranslationX(offset);
		// An invisible menu neither draws nor takes touches while the content covers it.
		mBehind.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	/** Animates to the open or closed position and reports the change to the listeners. */
	private void slideTo(final boolean open) {
		// mMenuShowing changes before the animation, so isMenuShowing and the touch code see the
		// target at once.
		boolean changed = open != mMenuShowing;
		mMenuShowing = open;
		// A running slide is stopped; its cancel flag keeps it from calling slideFinished.
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		int from = getOffset();
		int to = open ? getMenuWidth() : 0;
		// Already in the requested state and position, so no listener is called.
		if (!changed && from == to) {
			return;
		}
		if (open && changed && mOpenListener != null) {
			mOpenListener.onOpen();
		}
		// The state changed but there is no distance to move, as with a drag released at the fully
		// open position; the slide finishes at once.
		if (from == to) {
			slideFinished(open);
			return;
		}
		int width = Math.max(1, getMenuWidth());
		mAnimator = ValueAnimator.ofInt(from, to);
		// The duration is proportional to the distance: with an 880 px menu, a 440 px slide takes
		// 300*440/880 = 150 ms, and never less than 1 ms.
		mAnimator.setDuration(Math.max(1, MAX_DURATION * Math.abs(to - from) / width));
		mAnimator.setInterpolator(new DecelerateInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			// Set on cancel, so the end callback that follows a cancel does nothing.
			private boolean canceled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!canceled) {
					mAnimator = null;
					slideFinished(open);
				}
			}
		});
		mAnimator.start();
	}

	private void slideFinished(boolean open) {
		// Sets the exact end offset; then only the opened or the closed listener runs.
		setOffset(open ? getMenuWidth() : 0);
		if (open) {
			if (mOpenedListener != null) {
				mOpenedListener.onOpened();
			}
		} else if (mClosedListener != null) {
			mClosedListener.onClosed();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The menu is as wide as the screen less the part of the content that stays visible.
		int menuWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - mBehindOffset);
		// Setting the layout width before super.onMeasure makes FrameLayout measure the menu at
		// this width.
		mBehind.getLayoutParams().width = menuWidth;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Keeps an open menu open when the size changes.
		if (mAnimator == null && !mDragging) {
			setOffset(mMenuShowing ? getMenuWidth() : 0);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int offset = getOffset();
		// Nothing extra is drawn while the menu is closed.
		if (offset <= 0) {
			return;
		}
		int menuWidth = getMenuWidth();
		if (mFadeDegree > 0 && menuWidth > 0) {
			// covered is the share of the menu still hidden: an offset of 220 out of 880 gives
			// 0.75, so with fadeDegree 0.8 the alpha is 0.8*255*0.75 = 153.
			float covered = 1f - Math.min(1f, (float) offset / menuWidth);
			int alpha = (int) (mFadeDegree * 255 * covered);
			if (alpha > 0) {
				canvas.save();
				// The dark fill is clipped to the exposed menu strip, to the left of the content.
				canvas.clipRect(0, 0, offset, getHeight());
				canvas.drawColor(Color.argb(alpha, 0, 0, 0));
				canvas.restore();
			}
		}
		if (mShadowDrawable != null && mShadowWidth > 0) {
			// The shadow lies just left of the content edge, over the menu.
			mShadowDrawable.setBounds(offset - mShadowWidth, 0, offset, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			// With the menu open a touch on the content belongs to the menu: a tap closes it.
			return mDownOnContent;
		case MotionEvent.ACTION_MOVE:
			// Takes the gesture from the children once checkStartDrag sees a drag.
			return checkStartDrag(ev);
		default:
			// Up and cancel stay with the children unless a drag is on.
			return mDragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			// Returning false when no drag is allowed and the content was not hit gives up the
			// rest of the gesture.
			return mCanDrag || mDownOnContent;
		case MotionEvent.ACTION_MOVE:
			if (mDragging || checkStartDrag(ev)) {
				// The offset follows the finger from mDownOffset and is clamped to the range from
				// 0 to the menu width.
				int offset = mDownOffset + (int) (ev.getX() - mDownX);
				setOffset(Math.max(0, Math.min(getMenuWidth(), offset)));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				boolean open;
				// A positive velocity is rightward and opens the menu. A slow release picks the
				// nearer state: an offset above half the menu width opens it.
				if (velocity > mFlingVelocity) {
					open = true;
				} else if (velocity < -mFlingVelocity) {
					open = false;
				} else {
					open = getOffset() > getMenuWidth() / 2;
				}
				// endTouch clears the drag state before the slide starts.
				endTouch();
				slideTo(open);
			} else {
				// Read before endTouch clears it; a tap on the visible content strip closes the
				// menu.
				boolean tapOnContent = mDownOnContent;
				endTouch();
				if (tapOnContent) {
					showContent();
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// Read before endTouch clears it; a cancelled drag settles to the nearer state.
			boolean wasDragging = mDragging;
			endTouch();
			if (wasDragging) {
				slideTo(getOffset() > getMenuWidth() / 2);
			}
			return true;
		default:
			return true;
		}
	}

	private void startTouch(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDownOffset = getOffset();
		mDragging = false;
		// The content's left edge is at mDownOffset, so an x at or to the right of it is on the
		// visible content: with offset 880, x 900 is on the content.
		mDownOnContent = mMenuShowing && mDownX >= mDownOffset;
		if (mMenuShowing) {
			mCanDrag = true;
		} else {
			// When the menu is closed, a drag may start anywhere in fullscreen mode; otherwise it
			// must start within mEdgeWidth of the left edge.
			mCanDrag = mTouchModeAbove == TOUCHMODE_FULLSCREEN || mDownX < mEdgeWidth;
		}
	}

	/** A drag starts once the finger has moved mostly sideways past the touch slop. */
	private boolean checkStartDrag(MotionEvent ev) {
		if (mDragging) {
			return true;
		}
		if (!mCanDrag) {
			return false;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// Closed, only a drag to the right counts; open, only a drag to the left.
		boolean towardsTarget = mMenuShowing ? dx < 0 : dx > 0;
		if (towardsTarget && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
			mDragging = true;
			// A drag can grab the content in the middle of a slide; the cancelled animator does
			// not finish.
			if (mAnimator != null) {
				mAnimator.cancel();
				mAnimator = null;
			}
			// Continue from where the content is now, without a jump of the slop.
			mDownX = ev.getX();
			mDownOffset = getOffset();
			// Keeps parents, such as a pager, from taking the gesture during the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return mDragging;
	}

	private void endTouch() {
		mDragging = false;
		// Clears the per-gesture state and recycles the tracker; onTouchEvent obtains a new one on
		// the next event.
		mDownOnContent = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
