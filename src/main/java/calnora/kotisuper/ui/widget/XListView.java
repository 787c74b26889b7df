/*
 * Adds a pull-down refresh header and a load-more footer to a ListView. onTouchEvent turns finger
 * moves into header height through updateHeaderHeight and, on release, either starts a refresh or
 * calls resetHeaderHeight. resetHeaderHeight starts the Scroller, and computeScroll then applies
 * its height frame by frame. The footer load starts from a tap or from onScrollStateChanged.
 * mPullRefreshing and mPullLoading allow one refresh and one load at a time, until the owner calls
 * stopRefresh or stopLoadMore.
 */
package calnora.kotisuper.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import calnora.kotisuper.R;

/**
 * ListView with a pull-down header (refresh) and a footer (load more). The footer loads on a tap
 * or, with auto load, when the list comes to rest at its end. The owner ends a load with
 * stopRefresh / stopLoadMore.
 * Header: R.layout.vw_header (header_arrow, header_progressbar, header_hint_text, header_hint_time).
 * Footer: R.layout.vw_footer (footer_progressbar, footer_hint_text).
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Length of the header slide, in milliseconds, as Scroller.startScroll takes it.
	 */
	private static final int SCROLL_DURATION = 400;
	/** Finger distance per pixel of header shown. */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * These only choose what the arrow, progress bar and hint show; whether a refresh runs is kept
	 * in mPullRefreshing.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	/**
	 * Raw Y of the previous touch event; -1 means no gesture is being tracked.
	 */
	private float mLastY = -1;
	/**
	 * Animates only the header height: its Y value is the visible height in pixels.
	 */
	private Scroller mScroller;
	private IXListViewListener mListener;

	/** Header container; its height is the part of the header that shows. */
	private LinearLayout mHeaderContainer;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Pixel threshold: a header showing more than this on release starts a refresh, and a running
	 * refresh keeps exactly this much in view.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	/**
	 * Set by the release that calls onRefresh and cleared by stopRefresh; while set, no second
	 * refresh can start.
	 */
	private boolean mPullRefreshing = false;

	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = true;
	private boolean mEnableAutoLoad = false;
	/**
	 * Set by startLoadMore; cleared by stopLoadMore or by turning the footer off.
	 */
	private boolean mPullLoading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		// Registers through super so the list itself receives the idle state that auto load waits
		// for.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		// the list measures a header of height 0 as unspecified, so the height is set on a container inside it
		LinearLayout headerView = new LinearLayout(context);
		mHeaderContainer = new LinearLayout(context);
		// With bottom gravity, a growing container reveals the content from its bottom edge first.
		mHeaderContainer.setGravity(Gravity.BOTTOM);
		headerView.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Inflated against the container but not attached, so the root layout's own height can be
		// read below.
		mHeaderContent = inflater.inflate(R.layout.vw_header, mHeaderContainer, false);
		mHeaderArrow = (ImageView) mHeaderContent.findViewById(R.id.header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderContent.findViewById(R.id.header_progressbar);
		mHeaderHint = (TextView) mHeaderContent.findViewById(R.id.header_hint_text);
		mHeaderTime = (TextView) mHeaderContent.findViewById(R.id.header_hint_time);
		// full height of the header (the layout's own height, else its content's), kept while only a part of it shows
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		// A height of 0 or below (MATCH_PARENT, WRAP_CONTENT or zero) is measured instead.
		if (mHeaderHeight <= 0) {
			mHeaderContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mHeaderHeight = mHeaderContent.getMeasuredHeight();
		}
		if (mHeaderHeight <= 0) {
			// Fallback of 60 dp, e.g. 120 px at density 2.
			mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
					getResources().getDisplayMetrics());
		}
		// The content keeps its full height while the container is shorter, so the container clips
		// it rather than squashing it.
		mHeaderContainer.addView(mHeaderContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
		setHeaderState(STATE_NORMAL);
		addHeaderView(headerView, null, false);

		LinearLayout footerView = new LinearLayout(context);
		mFooterContent = inflater.inflate(R.layout.vw_footer, footerView, false);
		mFooterProgress = (ProgressBar) mFooterContent.findViewById(R.id.footer_progressbar);
		mFooterHint = (TextView) mFooterContent.findViewById(R.id.footer_hint_text);
		footerView.addView(mFooterContent);
		// startLoadMore ignores the tap while a load runs or while loading is off.
		mFooterContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setFooterLoading(false);
		addFooterView(footerView, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * Whether pulling the top of the list down starts a refresh.
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE keeps the layout space; pulling stops because onTouchEvent checks
		// mEnablePullRefresh.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Whether the load-more footer shows.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			// Clears a running load, so a later stopLoadMore does nothing.
			mPullLoading = false;
		}
		setFooterLoading(mPullLoading);
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Whether the list loads more by itself when it comes to rest at its end.
	 */
	public void setAutoLoadEnable(boolean enable) {
		mEnableAutoLoad = enable;
	}

	/**
	 * Time of the last refresh, shown in the header.
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	/**
	 * Ends a refresh: the header goes back.
	 */
	public void stopRefresh() {
		// Does nothing when no refresh is running.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			// The flag is cleared first, so resetHeaderHeight slides the header to 0 rather than
			// to full height.
			resetHeaderHeight();
		}
	}

	/**
	 * Ends a load: the footer shows its hint again.
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterLoading(false);
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		// The flag is set even without a listener; the footer then stays in its loading look until
		// stopLoadMore.
		mPullLoading = true;
		setFooterLoading(true);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setFooterLoading(boolean loading) {
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(loading ? View.GONE : View.VISIBLE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private void setHeaderState(int state) {
		if (state == STATE_REFRESHING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			// the arrow points up once a release would refresh
			mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
			mHeaderHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	private int getVisibleHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setVisibleHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// The cast truncates toward zero: a move of 0.9 px changes nothing.
		setVisibleHeaderHeight((int) delta + getVisibleHeaderHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// Example: with a full height of 120, a visible height of 121 shows the ready state.
			// While a refresh runs the loading hint is left alone.
			setHeaderState(getVisibleHeaderHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
		}
	}

	/**
	 * Lets the header slide back: to its full height while refreshing, else out of sight.
	 */
	private void resetHeaderHeight() {
		int height = getVisibleHeaderHeight();
		if (height == 0) {
			return;
		}
		// While refreshing, a header at or below full height stays where it is; only an overshoot
		// slides back, e.g. 200 slides to 120, but 80 stays.
		if (mPullRefreshing && height <= mHeaderHeight) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderHeight : 0;
		// Starts at the current height and moves by finalHeight - height, e.g. from 200 to 0 gives
		// -200.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		// The redraw this asks for leads to computeScroll, which drives the animation.
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a prior ACTION_DOWN, the first event's Y becomes the start, so the first move
		// gives a delta of 0 and not a jump measured from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Only acts at the top of the list, and only if the header already shows or the finger
			// moves down. Example: a 90 px finger move grows the header by 50 px.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getVisibleHeaderHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		// Every other action, ACTION_UP and ACTION_CANCEL among them, ends the gesture.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing && getVisibleHeaderHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_REFRESHING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				// Runs on every release at the top: it slides to full height when refreshing,
				// otherwise to 0.
				resetHeaderHeight();
			}
			break;
		}
		// The list still receives every event, so its normal scrolling goes on alongside the
		// header.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// True while the slide runs; each frame sets the height and posts another redraw for the
		// next frame.
		if (mScroller.computeScrollOffset()) {
			setVisibleHeaderHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so with 10 items the count is 12 and the load
		// fires when position 11, the footer, is visible.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mEnableAutoLoad
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

}
