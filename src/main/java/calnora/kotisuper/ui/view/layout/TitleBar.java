/*
 * Builds a title bar from the title_bar layout: left, right and "more" ImageTextButtons around a
 * centre title area, with setters that forward text, images, backgrounds, visibility and custom
 * views to those parts. By default the left button finishes the hosting Activity.
 * setOnTitleClickListener replaces that with a single OnTitleClickListener that routes clicks by
 * view id to its left, middle, right and more callbacks. Visibility set by the listener setup and
 * by the visibility setters overlaps, so whichever runs last wins.
 */
package calnora.kotisuper.ui.view.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.view.ImageTextButton;

public class TitleBar extends LinearLayout{
	public ImageTextButton right_lay;
	private LinearLayout title_lay;
	private ImageTextButton left_lay;
	private TextView title_tv;
	private ImageView title_right_img;
	private ImageTextButton more_lay;
	private static final String TAG = "TitleBar";
	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	public TitleBar(Context context) {
		super(context);
		initViews();
	}

	public void setTitle(int resId) {
		title_tv.setText(resId);
	}
	
	public void setTitleLeftImg(int resId) {
		Log.i(TAG, "修改图标");
		/**
		 * drawableLeft:在text的左侧输出一个drawable
		 */
		Drawable drawableLeft=getResources().getDrawable(resId);
		/// 这一步必须要做,否则不会显示.
		drawableLeft.setBounds(0,0,drawableLeft.getMinimumWidth(),drawableLeft.getMinimumHeight());
		/*
		 * setCompoundDrawables（drawableLeft, drawableTop, drawableRight, drawableBottom）
		 * 设置图片出现的位置,1-->left, 2-->top, 3-->right, 4-->bottom;null表示没有图片
		 */
		title_tv.setCompoundDrawables(drawableLeft, null, null, null);
		
	}
	
	public void setTitleRightImgShow() {
		title_right_img.setVisibility(View.VISIBLE);
	}
	
	public void setTitle(String resId) {
		title_tv.setText(resId);
	}
	
	public void setLeftBg(int bgId) {
		left_lay.setBg(bgId);
	}
	public void setRigthBg(int bgId) {
		right_lay.setBg(bgId);
	}
	
	public void setLeftImage(int imgId) {
		left_lay.setImage(imgId);
	}
	public void setRigthImage(int imgId) {
		right_lay.setImage(imgId);
	}
	
	public void setLeftText(int textId) {
		left_lay.setText(textId);
	}
	public void setRigthText(int textId) {
		right_lay.setText(textId);
	}
	
	public void setMoreBtText(int textId){
		more_lay.setText(textId);
	}

	
	public void setLeftText(String textId) {
		left_lay.setText(textId);
	}
	public void setRigthText(String textId) {
		right_lay.setText(textId);
	}
	
	public TextView getLeftTextView() {
		return left_lay.getTextView();
	}
	
	public TextView getRightTextView() {
		return right_lay.getTextView();
	}
	
	public ImageView getLeftImgView() {
		return left_lay.getImageView();
	}
	
	public ImageView getRightImgView() {
		return right_lay.getImageView();
	}
	/**
	 * GONE frees the button's space, unlike setOnTitleClickListener, which keeps the space by
	 * using INVISIBLE.
	 */
	public void setLeftVisible(boolean visible) {
        left_lay.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setRightVisible(boolean visible) {
		right_lay.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setMoreBtVisible(boolean visible) {
		more_lay.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	/**
	 * 隐藏远程按钮
	 */
	public void hideRightBtnRemote(int mRightName){
		String name = getContext().getResources().getString(mRightName);
		if(KotiSuperApllication.connectionType == Parameter.REMOTE_CONNECTION){
			setRigthText("");
			right_lay.setEnabled(false);
			right_lay.setVisibility(View.GONE);
		}else{
			setRigthText(name);
			right_lay.setEnabled(true);
			right_lay.setVisibility(View.VISIBLE);
		}
	}
	
	public void setCustomLeftView(View v) {
		left_lay.setCustomView(v);
	}

	public void setCustomRightView(View v) {
		right_lay.setCustomView(v);
	}

	public void setCustomCenterView(View v) {
		title_lay.removeAllViews();
		title_lay.addView(v);
	}
	
	/**
	 * The same listener serves every enabled part and replaces the default finish action on the
	 * left button. A disabled side becomes INVISIBLE and keeps its space, while a disabled middle
	 * keeps whatever listener it already had.
	 */
	public void setOnTitleClickListener(OnTitleClickListener listener,
			boolean leftenable, boolean middlenable, boolean rightenable) {
		if (leftenable) {
			left_lay.setOnClickListener(listener);
			left_lay.setVisibility(View.VISIBLE);
		} else {
			left_lay.setVisibility(View.INVISIBLE);
		}

		if (middlenable)
			title_lay.setOnClickListener(listener);

		if (rightenable) {
			right_lay.setOnClickListener(listener);
			right_lay.setVisibility(View.VISIBLE);
		} else {
			right_lay.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Same as the four-argument form, with the more button handled by the same rule.
	 */
	public void setOnTitleClickListener(OnTitleClickListener listener,
			boolean leftenable, boolean middlenable, boolean rightenable ,boolean moreable) {
		if (leftenable) {
			left_lay.setOnClickListener(listener);
			left_lay.setVisibility(View.VISIBLE);
		} else {
			left_lay.setVisibility(View.INVISIBLE);
		}

		if (middlenable)
			title_lay.setOnClickListener(listener);

		if (rightenable) {
			right_lay.setOnClickListener(listener);
			right_lay.setVisibility(View.VISIBLE);
		} else {
			right_lay.setVisibility(View.INVISIBLE);
		}
		if(moreable) {
		    more_lay.setOnClickListener(listener);
		    more_lay.setVisibility(View.VISIBLE);
		}else{
            more_lay.setVisibility(View.INVISIBLE);
        }
	}

	/**
	 * Dispatches on the clicked view's id, so it routes only clicks from views with these four
	 * ids. onLeftClick does nothing unless overridden, while the other three callbacks must be
	 * implemented.
	 */
	public static abstract class OnTitleClickListener implements
			View.OnClickListener {
		public void onLeftClick() {
		};

		public abstract void onMiddleClick();

		public abstract void onRightClick();
		
		public abstract void onMoreBtClick();

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_lay:
				onLeftClick();
				break;
			case R.id.title_lay:
				onMiddleClick();
				break;
			case R.id.right_lay:
				onRightClick();
				break;
			case R.id.more_lay:
			    onMoreBtClick();
			    break;	
			default:
				break;
			}
		}
	}

	/**
	 * Inflates with the application context and adds the row to fill the bar. The default left
	 * click uses the bar's own context and finishes it only when that context is an Activity.
	 */
	private void initViews() {
		View row = inflate(getContext().getApplicationContext(), R.layout.title_bar,
				null);
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		left_lay = (ImageTextButton) row.findViewById(R.id.left_lay);
		right_lay = (ImageTextButton) row.findViewById(R.id.right_lay);
		more_lay = (ImageTextButton) row.findViewById(R.id.more_lay);
		title_lay = (LinearLayout) row.findViewById(R.id.title_lay);
		title_tv = (TextView) row.findViewById(R.id.title_tv);
		title_right_img = (ImageView) row.findViewById(R.id.title_right_img);
		left_lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Context context = getContext();
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});
		Log.i(TAG,"initViews");
	}
}
