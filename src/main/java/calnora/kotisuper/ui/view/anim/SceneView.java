/*
 * Abstract base for animated views: each message sent to its Handler is passed to the subclass's
 * onHandleMessage, and the subclass sizes its scene through init(width, height). The two constants
 * are shared frame delays for subclasses.
 */
package calnora.kotisuper.ui.view.anim;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public abstract class SceneView extends View{
	
	public static final int  UPDATE_FRAME_DELAY=25;
	
	public static final int UPDATE_FRAME_PILLAR_DELAY = 20;

	
	/**
	 * The Handler is created while the view is constructed, so it is bound to the looper of the
	 * constructing thread.
	 */
	Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {        	
        	onHandleMessage(msg);
        }

    };

	protected Context mContext;
	

	public SceneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
	}

	public SceneView(Context context) {
		super(context);
		mContext=context;
	}
	
	/**
	 * Default does nothing; subclasses override it to begin their animation.
	 */
	public void startOnAnimation(){};

	public abstract void init(int width, int height);
	
	public abstract void onHandleMessage(Message msg);


}
