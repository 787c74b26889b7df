/*
 * Button that draws its text field in white over the normal drawing, with size and position scaled
 * from a 2048-pixel-wide reference. onDraw recomputes the text size as 28 times SCREEN_WIDTH/2048
 * and centres the text horizontally within the scaled width. Example: SCREEN_WIDTH 1024 gives
 * PROPORTION 0.5 and TEXTSIZE 14.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import calnora.kotisuper.macro.Parameter;

/**
 * 自定义按钮
 */
public class DefineButton extends Button{
	// 按钮文本
	private String text;
	
	/**
	 * Computed once when the button is created from the current Parameter values. Example:
	 * SCREEN_WIDTH 1024 gives 1024*195/2048 = 97 by integer division.
	 */
	private int WIDTH = Parameter.SCREEN_WIDTH*195/2048;//原本按钮的宽
	private int HEIGHT = Parameter.SCREEN_HEIGHT*94/1440;//原本按钮的高
	private int TEXTSIZE;
	private int mTextLeftX;
	private float PROPORTION = Parameter.SCREEN_WIDTH/2048f;//屏幕宽度缩放比例
	private static final String TAG = "DefineButton";

	public DefineButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DefineButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DefineButton(Context context) {
		super(context);
		
		Log.i(TAG, "text=="+text);
	}
	
	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//set font size of button
		TEXTSIZE = (int) (28*PROPORTION);
		Paint paint = new Paint();
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);//按钮字体颜色
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int fontHeight = (int)Math.ceil(fontMetrics.bottom - fontMetrics.top);
        int sFontMetricsOffsetY =   (fontHeight-TEXTSIZE) >>1;
        
        if(text != null && WIDTH != 0){
        	int textWidth = (int)paint.measureText(text);
        	// Half of the free space left after the text in the scaled width. Example: WIDTH 97,
        	// PROPORTION 0.5 and a text 40 wide give (48-40)>>1 = 4.
        	mTextLeftX = (int) (WIDTH*PROPORTION-textWidth);
        	mTextLeftX = mTextLeftX  >> 1;
        }
        //draw text
        if(text != null && text != ""){
        	// + binds tighter than >>, so the baseline is (scaled height + TEXTSIZE)/2 minus the
        	// font offset. Example: a scaled height of 23 and TEXTSIZE 14 give 18 before the
        	// offset.
        	canvas.drawText(text, mTextLeftX ,  (((int) (HEIGHT * PROPORTION))+TEXTSIZE>>1)-sFontMetricsOffsetY , paint);
        }
	}

}
