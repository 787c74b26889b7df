/*
 * Records that a touch-down has reached this layout without taking the gesture:
 * onInterceptTouchEvent always returns false, so children still get every event, while
 * interceptTouchEvent reports the flag until revert clears it.
 */
package calnora.kotisuper.ui.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 表示拖动事件处理
 */
public class CustomLayout extends LinearLayout implements InterceptTouchEvent {

	private String TAG = "CustomLayout";

	private Boolean intercept = false;

	public CustomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomLayout(Context context) {
		this(context, null);
	}

	@Override
	public boolean interceptTouchEvent() {
		return intercept;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			intercept = true;
			break;
		}
		return false;
	}

	@Override
	public void revert() {
		intercept = false;
		
	}

}
