/*
 * Draws a row of page-indicator dots for a paged container, ten dots per group, with a left arrow
 * image when pages exist before the group and a right arrow image when pages exist after it.
 * bindScrollViewGroup reads the page count from the container's child count and then builds the
 * row. generatePageControl clears and rebuilds the row, so it can be called again on every page
 * change.
 */
package calnora.kotisuper.ui.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import calnora.kotisuper.R;

public class PageControlView extends LinearLayout{

	private Context context;
	
	private int count;
	
	public int getCount(){
		return count;
	}
	
	/**
	 * The count is read only here, so pages added to or removed from the container later are not
	 * reflected until this is called again.
	 */
	public void bindScrollViewGroup(ScrollLayout scrollViewGroup, int curpage) {
		this.count = scrollViewGroup.getChildCount();
		generatePageControl(curpage);
	}
	
	
	
	public PageControlView(Context context) {
		super(context);
		init(context);
	}
	
	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
	}
	/**
	 * Builds the page indicator dots for the given index, in groups of ten,
	 * with arrows when more pages lie before or after the group.
	 * 
	 * @param currentIndex
	 */
	public void generatePageControl(int currentIndex) {
		this.removeAllViews();
		int pageNum =  10;
		// The group start comes from the 1-based page number: index 14 gives page 15, and 15/10
		// gives group 1, start 10, so dots show pages 11 to 20. Page 10 hits the modulo branch and
		// gives 0, which keeps it in the first group instead of opening an empty second one.
		int pageNo = currentIndex + 1;
		int pageSum = count;

		if (pageSum <= 1)
			return;
		int currentNum = (pageNo % pageNum == 0) ? (pageNo / pageNum) - 1
				: pageNo / pageNum;
		currentNum *= pageNum;
		// An index of -1 gives page 0, which yields -10 here, so the start is clamped to the first
		// group.
		if (currentNum < 0) {
			currentNum = 0;
		}
		if (pageNo > pageNum) {
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(R.drawable.zuo);
				
			this.addView(imageView);
		}
		for (int i = 0; i < pageNum; i++) {
			if (currentNum + i + 1 > pageSum) {
				break;
			}
			if (pageSum < 2) {
				break;
			}
			ImageView imageView = new ImageView(context);
			if (currentNum + i + 1 == pageNo) {
				imageView.setImageResource(R.drawable.page_indicator_focused);
			} else {
				imageView.setImageResource(R.drawable.page_indicator);
			}
			
			imageView.setPadding(5, 0, 5, 0);
			this.addView(imageView);
		}
		// The right arrow appears only when pages remain beyond this group; with 20 pages and
		// start 10 it is left out.
		if (pageSum >currentNum  + pageNum) {
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(R.drawable.you);
			this.addView(imageView);
		}

	}
	
	
	
}
