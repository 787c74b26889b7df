/*
 * A bottom-bar button that shows either an image or a text label from one inflated layout. Each
 * setter makes its own child visible and hides the other, so only one is shown after any setter;
 * reset hides both. setCustomView swaps the whole content for a caller's view.
 */
package calnora.kotisuper.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnora.kotisuper.R;

/**
 *
 *图片和文字的公共底部栏  
 */
public class ImageTextButton extends LinearLayout{
	
	private TextView text;
	private ImageView img;

	/**
	 * The inflated layout must contain views with ids text and img, because every setter uses
	 * these two fields without null checks.
	 */
	public ImageTextButton(Context context,AttributeSet attr){
		super(context,attr);
		View v = inflate(getContext(), R.layout.view_imagetextbutton, null);
		addView(v,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		text=(TextView)findViewById(R.id.text);
		img=(ImageView)findViewById(R.id.img);
		setGravity(Gravity.CENTER);
	}
	
	public void setBg(int bg){
		setBackgroundResource(bg);
	}
	
	public void setImage(int res){
		img.setImageResource(res);
		text.setVisibility(View.GONE);
		img.setVisibility(View.VISIBLE);
	}
	public void setText(int res){
		text.setText(res);
		img.setVisibility(View.GONE);
		text.setVisibility(View.VISIBLE);
	}
	public void setText(String res){
		text.setText(res);
		img.setVisibility(View.GONE);
		text.setVisibility(View.VISIBLE);
	}
	public void reset(){
		text.setText("");
		text.setVisibility(View.GONE);
		img.setImageResource(0);
		img.setVisibility(View.GONE);
	}
	
	public TextView getTextView(){
		return text;
	}
	
	public ImageView getImageView(){
		return img;
	}

	/**
	 * This also removes the inflated layout, so the text and img fields stay set but later changes
	 * to them no longer appear on screen.
	 */
	public void setCustomView(View view){
		removeAllViews();
		addView(view);
	}
}
