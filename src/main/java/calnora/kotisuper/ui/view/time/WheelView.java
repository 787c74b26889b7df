/*
 * Draws the value and its neighbours around the middle row, shifted by offset; dragging adds to
 * offset, and moveBy turns each whole row of movement into a value step, so value and offset
 * together give the exact position. A fling drives a Scroller whose positions computeScroll passes
 * to moveBy as deltas; once it stops and no finger is down, the wheel settles offset back to 0.
 * The listener hears every real value change, whether from setValue, setRange or turning.
 */
package calnora.kotisuper.ui.view.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import calnora.kotisuper.R;

/**
 * A small vertical picker of whole numbers (the wheels of the time picker). Drag or fling to
 * turn it; it settles on the value in the middle row.
 */
public class WheelView extends View {

	/** Rows shown, the middle one is the selected value. */
	private static final int VISIBLE_ITEMS = 5;

	/** Text size used until setTextSize is called, in pixels. */
	private static final int DEFAULT_TEXT_SIZE = 24;

	/**
	 * Milliseconds the settle animation takes.
	 */
	private static final int SNAP_DURATION = 200;

	public interface OnValueChangeListener {
		void onValueChanged(WheelView wheel, int value);
	}

	private int minValue = 0;
	private int maxValue = 0;
	/**
	 * Kept inside minValue to maxValue by setValue and moveBy.
	 */
	private int value = 0;
	private boolean cyclic;

	private int textSize = DEFAULT_TEXT_SIZE;
	private Paint valuePaint;
	private Paint itemPaint;

	/** Distance the rows are moved from their rest position, in pixels (positive = down). */
	private int offset;

	private Scroller scroller;
	/**
	 * Scroller Y already passed to moveBy, so each frame applies only the new part.
	 */
	private int lastScrollerY;
	private VelocityTracker velocityTracker;
	private float lastTouchY;
	private boolean touching;
	private int minFlingVelocity;
	private int maxFlingVelocity;

	private Drawable centerDrawable;

	private OnValueChangeListener listener;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		applyTextSize();
		setBackgroundResource(R.drawable.wheel_bg);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
	}

	/**
	 * Values from min to max inclusive; the current value is kept inside the new range.
	 */
	public void setRange(int min, int max) {
		minValue = min;
		maxValue = max;
		// E.g. a day wheel at 31 whose max becomes 30 moves to 30 and notifies the listener.
		if (value < min || value > max) {
			setValue(Math.max(min, Math.min(value, max)));
		}
		invalidate();
	}

	/**
	 * A cyclic wheel goes on from the last value to the first one.
	 */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setTextSize(int px) {
		textSize = px;
		applyTextSize();
		requestLayout();
		invalidate();
	}

	public void setValue(int newValue) {
		int v = Math.max(minValue, Math.min(newValue, maxValue));
		// Any partial turn is dropped, so the new value sits at rest.
		offset = 0;
		if (v != value) {
			value = v;
			if (listener != null) {
				listener.onValueChanged(this, value);
			}
		}
		invalidate();
	}

	public int getValue() {
		return value;
	}

	public void setOnValueChangeListener(OnValueChangeListener listener) {
		this.listener = listener;
	}

	private void applyTextSize() {
		valuePaint.setTextSize(textSize);
		// Side rows use 85 percent of the size.
		itemPaint.setTextSize(textSize * 0.85f);
	}

	private int getItemHeight() {
		// Row height is twice the text size: 5 rows at size 24 make the wheel 240 px tall plus
		// padding.
		return textSize * 2;
	}

	private String getText(int v) {
		// One digit gets a leading zero, as in 05.
		return v < 10 ? "0" + v : String.valueOf(v);
	}

	/**
	 * The value step rows away from the current one, or null outside a non-cyclic range.
	 */
	private Integer valueAt(int step) {
		int count = maxValue - minValue + 1;
		int v = value + step;
		if (cyclic) {
			// The double modulo handles negatives: range 0 to 59, value 0 and step -1 give ((-1 %
			// 60) + 60) % 60 = 59.
			v = minValue + (((v - minValue) % count) + count) % count;
		} else if (v < minValue || v > maxValue) {
			return null;
		}
		return v;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Sized for at least two digits even when the max is smaller.
		int textWidth = (int) valuePaint.measureText(getText(Math.max(99, maxValue)));
		int width = textWidth + textSize * 2 + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int centerY = getHeight() / 2;
		int centerX = getWidth() / 2;
		if (centerDrawable != null) {
			centerDrawable.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
			centerDrawable.draw(canvas);
		}
		// One extra row on each side, so a row sliding in from an edge is drawn too.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int step = -half; step <= half; step++) {
			Integer v = valueAt(step);
			if (v == null) {
				continue;
			}
			int rowCenter = centerY + step * itemHeight + offset;
			// The row within half a row of the middle gets the bold value paint.
			Paint paint = Math.abs(rowCenter - centerY) < itemHeight / 2 ? valuePaint : itemPaint;
			// Centres the text on the row, since ascent is negative.
			float baseline = rowCenter - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(getText(v), centerX, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps parents from taking the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			scroller.forceFinished(true);
			touching = true;
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only the whole pixels used are added to lastTouchY, so fractions carry into the next
			// move.
			int dy = (int) (event.getY() - lastTouchY);
			if (dy != 0) {
				moveBy(dy);
				lastTouchY += dy;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int vy = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(vy) > minFlingVelocity) {
				lastScrollerY = 0;
				// Starts from 0 with bounds too far to reach; computeScroll applies its Y deltas
				// through moveBy.
				scroller.fling(0, 0, 0, vy, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			} else {
				snap();
			}
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * Moves the rows by dy pixels, stepping the value each time a row passes the middle.
	 */
	private void moveBy(int dy) {
		int itemHeight = getItemHeight();
		int half = itemHeight / 2;
		int old = value;
		offset += dy;
		// E.g. row height 48: an offset of 30 passes the half of 24, so the value steps back one
		// and offset becomes -18.
		while (offset > half) {
			// A non-cyclic wheel stops half a row past its end and ends any fling.
			if (!cyclic && value == minValue) {
				offset = half;
				scroller.forceFinished(true);
				break;
			}
			value = valueAt(-1);
			offset -= itemHeight;
		}
		while (offset < -half) {
			if (!cyclic && value == maxValue) {
				offset = -half;
				scroller.forceFinished(true);
				break;
			}
			value = valueAt(1);
			offset += itemHeight;
		}
		// One notification per move with the final value, however many rows passed.
		if (value != old && listener != null) {
			listener.onValueChanged(this, value);
		}
		invalidate();
	}

	/**
	 * Brings the middle row back to rest.
	 */
	private void snap() {
		if (offset != 0) {
			lastScrollerY = 0;
			// Animates offset to 0 through the same computeScroll and moveBy path.
			scroller.startScroll(0, 0, 0, -offset, SNAP_DURATION);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			moveBy(y - lastScrollerY);
			lastScrollerY = y;
			postInvalidate();
		} else if (!touching && offset != 0) {
			snap();
			postInvalidate();
		}
	}

}
