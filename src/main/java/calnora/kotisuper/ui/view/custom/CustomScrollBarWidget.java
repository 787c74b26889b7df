/*
 * Draws a sliding underline bar for a row of tabs and moves it with a Scroller when the page
 * changes. changePage is the single entry point: it moves the bar, forwards the page to an
 * optional ChangePage listener, publishes the page number to the shared watcher, and posts a
 * login-button update to an optional Handler. showWhichPage arms a static one-shot override that
 * the next changePage call uses in place of its argument.
 */
package calnora.kotisuper.ui.view.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;

import calnora.kotisuper.R;
import calnora.kotisuper.watcher.ConcreteWatched;
import calnora.kotisuper.watcher.Content;
import calnora.kotisuper.watcher.Watched;

public class CustomScrollBarWidget extends FrameLayout implements ChangePage {

	private String TAG = "CustomScrollBarWidget";

	private Scroller mScroller;

	private Context mContext;

	private int mPageCount;

	private int mWidth;
	
	/**
	 * 登入图标的UI更新
	 */
	public final static int REMOTE_LOGIN_BUTTON_UI = 0x009;
	
	/**
	 * 用来存放当前图片在哪一个
	 */
	private int whichPage = 0;
	
	/**
	 * 标识startAcitvity是否需要显示指定的页数
	 */
	private static boolean isChangePage = false;

	private Handler handler;

	/**
	 * 页面切换接口
	 */
	private ChangePage changePage;

	/**
	 * The bar width is the total width split evenly by page count, minus 10 px; a width of 600
	 * with 3 pages gives 200 px segments and a 190 px bar. A page count of zero throws
	 * ArithmeticException here.
	 */
	public CustomScrollBarWidget(Context context, int pageCount, int width) {
		super(context);
		mContext = context;
		mScroller = new Scroller(context);
		mPageCount = pageCount;

		final ImageView imageView = new ImageView(context);
		this.mWidth = width / mPageCount;
		final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				mWidth - 10, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.BOTTOM;
		layoutParams.bottomMargin = 2;
		layoutParams.leftMargin = 5;
		imageView.setBackgroundResource(R.drawable.set_title_select);
		addView(imageView, layoutParams);
	}

	/**
	 * Each frame applies the Scroller's next offset and asks for another frame until the scroll
	 * finishes.
	 */
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	private void setToScreen(int whichScreen) {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		scrollTo(mWidth * whichScreen, 0);
	}

	/**
	 * scroller 滑动的功能
	 * @param whichScreen
	 */
	public void snapToScreen(int whichScreen) {
		// The page is clamped to 0 to pageCount-1. The delta is negative for later pages, so page
		// 2 with 200 px segments from scrollX 0 gives a delta of -400 over 800 ms, and negative
		// scrollX shifts the bar image to the right.
		int which = Math.max(0, Math.min(whichScreen, mPageCount - 1));
		if (getScrollX() != (which * mWidth)) {
			final int delta = -which * mWidth - getScrollX();
			mScroller.startScroll(getScrollX(), 0, delta, 0,
					Math.abs(delta) * 2);
			invalidate();
		}
	}

	public void setChagePage(ChangePage change) {
		this.changePage = change;
	}
	
	/**
	 * 用于更新页面
	 * @param which 页面标志
	 */
	@Override
	public void changePage(int which) {
		// The override is static, so showWhichPage on any instance redirects the next changePage
		// on any instance, and it is cleared after one use.
		if(isChangePage){
			isChangePage = false;
			which = whichPage;
		}
		snapToScreen(which);
		if (changePage != null) {
			changePage.changePage(which);
		}
		
		/**
		 * @discription 当Home页对应的Adapter更新之后，让adapter去执行getView调用当前Observer的update方法
		 */
		sendPageNum(which);
		sendMsg(which);
	}
	
	/**
	 * @param pageNum 
	 * @discription  发送状态 
	 */
	private void sendPageNum(int pageNum) {
		// The page number reaches watchers through the ConcreteWatched singleton, independently of
		// the listener and the handler.
		Watched watched = ConcreteWatched.getInstance();
		Content mContent = new Content();
		mContent.setPageNum(pageNum);
		watched.notifyWatcher(mContent);
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * @discription ui更新
	 */
	private void sendMsg(int pageNum) {
		if (handler != null) {
			Message msg = new Message();
			msg.what = REMOTE_LOGIN_BUTTON_UI;
			if (pageNum == 1) {
				msg.arg1 = 0;
			}else {
				msg.arg1 = 1;
			}
			handler.sendMessage(msg);
		}

	}
	/**
	 * @param b
	 * @param which
	 * @discription 表示更新页面
	 */
	public void showWhichPage(boolean b, int which){
		isChangePage = b;
		whichPage = which;
	}
	

}
