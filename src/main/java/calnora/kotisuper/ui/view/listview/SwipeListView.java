/*
 * Records the raw screen Y of every touch down in dispatchTouchEvent, before the list or its rows
 * see it, and passes every event on unchanged.
 */
package calnora.kotisuper.ui.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView of the logic list that remembers where the last touch went down.
 */
public class SwipeListView extends ListView {

	/** Raw screen Y of the last ACTION_DOWN. */
	private int mFirstY;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Set on down only, so it holds through the moves and the up of the same touch.
			mFirstY = (int) ev.getRawY();
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Raw screen Y of the last touch down, to compare with a row's getLocationOnScreen.
	 */
	public int getmFirstY() {
		return mFirstY;
	}

}
