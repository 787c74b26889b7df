/*
 * Animates seventy shrinking, drifting dot images over a house image. A Handler ticks about every
 * 50 ms and redraws the view only while isStartAnimation is true; each redraw also moves every dot
 * one step. The tick loop is stopped on detach and restarted on attach, so it does not run while
 * the view is off the window.
 */
package calnora.kotisuper.ui.view.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import calnora.kotisuper.R;

public class HomeView extends View{

	private String TAG="HomeView2";
	
	private Context mContext;
	
	private Bitmap dotBitmap;
	private Bitmap homeBitmap;
	
	int dotWidth;
	int dotHalfWidth;
	
	private Dot[] dots;
	
	/**
	 * Number of dots created once in init; the array is never resized.
	 */
	private static int COUNT=70;
	
	private boolean isStartAnimation;
	
	public HomeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public HomeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HomeView(Context context) {
		this(context, null);
	}
	
	public void startAnimation(){
		isStartAnimation=true;
	}
	
	public void stopAnimation(){
		isStartAnimation=false;
	}
	
	
	/**
	 * Called from the constructor, so both bitmaps are decoded and every dot gets a random start
	 * before the first draw.
	 */
	private void init(){
		dotBitmap=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dot3);
		homeBitmap=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.fangzihr);
		
		dotWidth=dotBitmap.getWidth();
		dotHalfWidth=dotWidth/2;
		
		dots=new Dot[COUNT];
		
		for(int i=0; i<COUNT; i++){
			dots[i]=new Dot(0,0,0);
			dots[i].initPositionRandom();
		}
		
		// SLEEP_TIME and mHandler are field initializers, so they are already set when the
		// constructor calls init. The tick loop starts here, stops when the view is detached
		// and starts again when it is attached.
		mHandler.sendEmptyMessageDelayed(0, SLEEP_TIME);
		
		startAnimation();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Pending ticks are cleared first so attaching never leaves two tick chains running at
		// once.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, SLEEP_TIME);
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeMessages(0);
		super.onDetachedFromWindow();
	}

	/**
	 * Drawing a dot also advances it, so the animation speed follows the redraw rate rather than
	 * elapsed time.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(homeBitmap, 0, 0, null);
		for(int i=0; i<dots.length; i++){
			dots[i].draw(canvas);
		}
	}
	
	private int SLEEP_TIME = 50;
    int  num =0;
    /**
     * The handler reschedules itself on every tick even when the animation is stopped, so
     * startAnimation takes effect on the next tick without posting anything.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, SLEEP_TIME);
            if(isStartAnimation){
                invalidate();
            }
        }
    };
    
	
	/**
	 * Returns an integer from min to max inclusive: min 1 and max 3 give 1 plus a value below 3,
	 * truncated to 1, 2 or 3.
	 */
	public int getRandom2Speed(int min, int max){
		return (int)(min + Math.random() * (max + 1 - min));
	}
	
	/**
	 * Returns a float from min up to but not including max.
	 */
	public float getRandom(float min, float max){
		return (float)(min + Math.random() * (max - min));
	}

	class Dot{
		float centerX;
		float centerY;
		float size;
		float vx;
		float vy;
		
		float accelerationX=0.08f;
		float accelerationY=0.04f;
		boolean visibility=true;    //消失为false
		float incrementSize=0.3f;
		
		Rect  rect;
		
		/**
		 * The constructor builds the rect from the given values; init passes zeros and then
		 * randomizes, so the rect stays empty until the first change call.
		 */
		public Dot(int centerX, int centerY, int size){
			rect=new Rect(centerX-size,centerY-size,centerX+size,centerY+size);
			this.centerX=centerX;
			this.centerY=centerY;
			this.size=size;
		}
		
		/**
		 * A respawn resets velocity to zero and picks a new center inside a fixed pixel box, a
		 * random radius from 35 to 40, and a shrink rate from 0.25 to 0.6 per frame.
		 */
		public void initPositionRandom(){
			centerX=getRandom(150,450);
			centerY=getRandom(100,350);			
			
			vx=0.0f;
			vy=0.0f;
						
			accelerationX=getRandom(-0.15f, 0.15f);
			accelerationY=getRandom(-0.15f, 0.15f);
			
			size=getRandom(35,40);
			incrementSize=getRandom(0.25f, 0.60f);
		}
		
		public void draw(Canvas canvas){
			canvas.drawBitmap(dotBitmap, null, rect, null);
			change();
		}
		
		/**
		 * Velocity grows by the acceleration each frame, so a dot speeds up as it shrinks. With
		 * radius 38 and a shrink of 0.5 the radius reaches 0 after 76 frames and goes negative on
		 * frame 77, which triggers a respawn before the rect is rebuilt from the new center and
		 * size.
		 */
		private void change(){
			size -= incrementSize;
			vx += accelerationX;
			vy += accelerationY;
			if (size < 0.0f){
				initPositionRandom();
			}
			centerX += vx;
			centerY += vy;
			rect.left=(int)(centerX - size);
			rect.top=(int)(centerY - size);
			rect.right=(int)(centerX + size);
			rect.bottom=(int)(centerY + size);
		}
		
		public void setSpeed(int vx, int vy){
			this.vx=vx;
			this.vy=vy;
		}	
		
	}
}
