/*
 * Draws a row of page-indicator dots, one ImageView per page whose view id is its page number,
 * with the current page shown as dot2 and the rest as dot1. Tapping a dot passes its id to the
 * ChangePage listener given to setChangePage; the dots are only re-highlighted when this widget's
 * own changePage is called.
 */
package calnora.kotisuper.ui.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import calnora.kotisuper.R;

public class TabWidget extends LinearLayout implements ChangePage  {
	private String TAG = "TabWidget";
	private int mCount;
	private Context mContext;
	private ChangePage mChangePage;
	
	public void setChangePage(ChangePage mChangePage) {
		this.mChangePage = mChangePage;
	}
	public TabWidget(Context context) {
		this(context,null);
	}
      public TabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

      /**
       * Dots are appended after any already present; page 0 is highlighted, and the row is hidden
       * when there is at most one page.
       */
      public void setPageCount(int pageCount){
    	  mCount = pageCount;
    	  for(int i=0;i<mCount;i++){
    		  addTab(i);
    	  }
    	  setCurrentPage(0);
    	  if(pageCount <= 1){
    		setVisibility(View.GONE);  
    	  }
      }
      
      private void addTab(int pagenumber){
    	  ImageView mImageView =  new ImageView(mContext);
    	  mImageView.setId(pagenumber);
    	  mImageView.setImageResource(R.drawable.dot1);
    	  mImageView.setScaleType(ImageView.ScaleType.CENTER);
    	  addView(mImageView, new LayoutParams(50,  LayoutParams.WRAP_CONTENT));
    	  setOnClickListener(mImageView);
      }
      
      private void setOnClickListener(View view){
    	  view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				int pageNumber = view.getId();
				if(mChangePage != null){
					mChangePage.changePage(pageNumber);
				}
			}
		});
      }
      
	@Override
	public void changePage(int pageNumber) {
		setCurrentPage(pageNumber);
	}

	/**
	 * A pageNumber outside the child range leaves every dot as dot1; each child is cast to
	 * ImageView.
	 */
	private void setCurrentPage(int pageNumber){
		int count = getChildCount();
		int id;
		for(int i=0;i<count;i++){
			if(i == pageNumber){
				id = R.drawable.dot2;
			}else{
				id = R.drawable.dot1;
			}
			ImageView imageView = (ImageView)getChildAt(i);
			imageView.setImageResource(id);
		}
	}
}
