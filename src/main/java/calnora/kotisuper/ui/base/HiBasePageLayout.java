package calnora.kotisuper.ui.base;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Root layout holding the status bar, content and right bar containers. MP and WC equal the
 * LayoutParams values -1 and -2.
 */
public class HiBasePageLayout extends RelativeLayout {
	private static final String TAG = "HiBasePageLayout";
	// Layout匹配父控件
	public static final int MP = -1;
	// Layout匹配内容
	public static final int WC = -2;

	/** Status Bar Layout **/
	public RelativeLayout mStatusbarLayout = null;
	/** Context Layout **/
	public RelativeLayout mContextLayout = null;
	/** Right Bar Layout **/
	public RelativeLayout mRightbarLayout = null;

	public HiBasePageLayout(Context context) {
		super(context);
		initHiBasePageLayout(context);
	}

	/**
	 * Creates the three empty containers; the page fills them and adds them itself.
	 */
	private void initHiBasePageLayout(Context context) {
		this.removeAllViews();
		mStatusbarLayout = new RelativeLayout(context);
		mStatusbarLayout.setId(generateViewId());
		mContextLayout = new RelativeLayout(context);
		mRightbarLayout = new RelativeLayout(context);
	}
}
