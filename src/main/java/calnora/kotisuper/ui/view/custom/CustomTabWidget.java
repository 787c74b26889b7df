/*
 * A tab row whose children become page buttons once setChildOnClickListener runs; each click
 * forwards the child's index to the ChangePage listener.
 */
package calnora.kotisuper.ui.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class CustomTabWidget extends LinearLayout {

	private String TAG = "CustomTabWidget";

	/**
	 * 每一个Item的事件接口，ShowPage的时候，需要设置每一个Tab的事件才能让页面切换
	 */
	private ChangePage chagePage;

	public CustomTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTabWidget(Context context) {
		this(context, null);
	}

	public void setChagePage(ChangePage chagePage) {
		this.chagePage = chagePage;
	}

	/**
	 * Item的事件接口，切换页数
	 */
	public void setChildOnClickListener() {
		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = this.getChildAt(i);
			view.setId(i);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (chagePage != null) {
						chagePage.changePage(v.getId());
					}
				}
			});
		}
	}

	/**
	 * Does nothing until a listener has been set.
	 */
	public void showWhichPage(int which) {
		if (chagePage != null) {
			chagePage.changePage(which);
		}
	}

}
