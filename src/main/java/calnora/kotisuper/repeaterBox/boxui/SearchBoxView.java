/*
 * Vertical layout that places an inflated header above its ListView child and turns a downward
 * drag at the list's top into a pull-to-search gesture. onTouch moves the header by changing its
 * negative top margin and switches between the pull and release states. On release, SearchingTask
 * slides the header fully into view, sets the searching state and calls the registered listener on
 * its worker thread. HideHeaderTask slides the header back out of view, and the listener's owner
 * ends a search through finishSearching. The status fields are read and written both by touch
 * handling and by the tasks.
 */
package calnora.kotisuper.repeaterBox.boxui;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calnora.kotisuper.R;

/**
 * 搜索中转盒
 */
public class SearchBoxView extends LinearLayout implements View.OnTouchListener
{
    /**
     * 下拉状态
     */
    private static final int STATUS_PULL_TO_SEARCH = 0;

    /**
     * 释放立即搜索状态
     */
    private static final int STATUS_RELEASE_TO_SEARCH = 1;

    /**
     * 正在搜索中状态
     */
    private static final int STATUS_SEARCHING = 2;

    /**
     * 搜索完成状态
     */
    private static final int STATUS_SEARCH_FINISHED = 3;

    /**
     * 下拉头部回滚的速度
     */
    private static final int SCROLL_SPEED = -20;

    /**
     * 一分钟的毫秒值
     */
    private static final long ONE_MINUTE = 60 * 1000;

    /**
     * 一小时的毫秒值
     */
    private static final long ONE_HOUR = 60 * ONE_MINUTE;

    /**
     * 一天的毫秒值
     */
    private static final long ONE_DAY = 24 * ONE_HOUR;

    /**
     * 一月的毫秒值
     */
    private static final long ONE_MONTH = 30 * ONE_DAY;

    /**
     * 一年的毫秒值
     */
    private static final long ONE_YEAR = 12 * ONE_MONTH;

    /**
     * 上次搜索时间的键值
     */
    private static final String SEARCH_AT = "search_at";

    /**
     * 下拉搜索的回调接口
     */
    private PullToSearchListener mListener;

    /**
     * 下拉头的View
     */
    private RelativeLayout mHeaderLayout;

    /**
     * 需要去下拉刷新的ListView
     */
    private ListView listview;

    /**
     * 刷新时显示的进度条
     */
    private ProgressBar mProgressBar;

    /**
     * 指示下拉刷新的文字描述
     */
    private TextView mDescriptionTV;

    /**
     * 下拉头的布局参数
     */
    private MarginLayoutParams headerLayoutParams;

    /**
     * 上次更新时间的毫秒值
     */
    private long lastUpdateTime;

    /**
     * 下拉头隐藏时的高度
     */
    private int hideHeaderHeight;

    /**
     * 当前处理什么状态，可选值有STATUS_PULL_TO_SEARCH, STATUS_RELEASE_TO_SEARCH,
     * STATUS_SEARCHING 和 STATUS_SEARCH_FINISHED
     */
    private int currentStatus = STATUS_SEARCH_FINISHED;

    /**
     * 记录上一次的状态是什么，避免进行重复操作
     */
    private int lastStatus = currentStatus;

    /**
     * 手指按下时的屏幕纵坐标
     */
    private float yDown;

    /**
     * 在被判定为滚动之前用户手指可以移动的最大值。
     */
    private int touchSlop;

    /**
     * 是否已加载过一次layout，这里onLayout中的初始化只需加载一次
     */
    private boolean loadOnce;

    /**
     * 当前是否可以下拉，只有ListView滚动到头的时候才允许下拉
     */
    private boolean ableToPull;

    /**
     * 下拉搜索的布局。
     */
    public SearchBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The header is added here; the list itself comes from the layout and is picked up later
        // in onLayout.
        initView(context);
    }

    public SearchBoxView(Context context) {
        this(context, null);
    }

    /**
     * 初始化控件
     */
    private void initView(Context context) {
        // Index 0 in addView places the header above the ListView, which becomes child 1.
        mHeaderLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.search_box_listview_header, null);
        mDescriptionTV = (TextView) mHeaderLayout
                .findViewById(R.id.description);
        mProgressBar = (ProgressBar) mHeaderLayout
                .findViewById(R.id.progress_bar);
        // Downward moves shorter than this system distance are left to the list.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOrientation(VERTICAL);
        addView(mHeaderLayout, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs once, on the first layout that changed, because only then has the header been
        // measured. A 120 px header gives hideHeaderHeight -120, and a top margin of -120 places
        // the header just above the visible area.
        if (changed && !loadOnce) {
            hideHeaderHeight = -mHeaderLayout.getHeight();
            headerLayoutParams = (MarginLayoutParams) mHeaderLayout
                    .getLayoutParams();
            headerLayoutParams.topMargin = hideHeaderHeight;
            // The ListView must be the first child declared in the layout, which is now at index 1
            // after the header; anything else there fails the cast.
            listview = (ListView) getChildAt(1);
            listview.setOnTouchListener(this);
            loadOnce = true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Must run first so ableToPull reflects the list's scroll position for this event.
        setIsAbleToPull(event);
        if (ableToPull) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    yDown = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float yMove = event.getRawY();
                    // Distance is measured from yDown, which setIsAbleToPull resets when the list
                    // first reaches the top, so a drag begun mid-list counts only from that point.
                    int distance = (int) (yMove - yDown);
                    // 如果手指是上滑状态，并且下拉头是完全隐藏的，就屏蔽下拉事件
                    if (distance <= 0
                            && headerLayoutParams.topMargin <= hideHeaderHeight) {
                        return false;
                    }
                    if (distance < touchSlop) {
                        return false;
                    }
                    // While a search runs, the header stays where it is.
                    if (currentStatus != STATUS_SEARCHING) {
                        // The state is chosen from the margin left by the previous move, before
                        // this move updates it; once the header's top edge has passed the layout's
                        // top, lifting the finger starts a search.
                        if (headerLayoutParams.topMargin > 0) {
                            currentStatus = STATUS_RELEASE_TO_SEARCH;
                        } else {
                            currentStatus = STATUS_PULL_TO_SEARCH;
                        }
                        // 通过偏移下拉头的topMargin值，来实现下拉效果
                        headerLayoutParams.topMargin = (distance / 2)
                                + hideHeaderHeight;
                        // The header moves half as far as the finger. With hideHeaderHeight -120,
                        // a 300 px drag gives a margin of 30, so the next move event reports the
                        // release state.
                        mHeaderLayout.setLayoutParams(headerLayoutParams);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                default:
                    // ACTION_UP and every other action, including cancel, end the gesture: the
                    // release state starts a search, and a short pull just hides the header again.
                    if (currentStatus == STATUS_RELEASE_TO_SEARCH) {
                        new SearchingTask().execute();
                    } else if (currentStatus == STATUS_PULL_TO_SEARCH) {
                        new HideHeaderTask().execute();
                    }
                    break;
            }
            // Still true right after ACTION_UP, because the tasks change the state later, so the
            // lifting event is consumed as well.
            if (currentStatus == STATUS_PULL_TO_SEARCH
                    || currentStatus == STATUS_RELEASE_TO_SEARCH) {
                updateHeaderView();
                // 当前正处于下拉或释放状态，要让ListView失去焦点，否则被点击的那一项会一直处于选中状态
                listview.setPressed(false);
                listview.setFocusable(false);
                listview.setFocusableInTouchMode(false);
                // Recording the state here lets updateHeaderView skip redrawing text that has not
                // changed.
                lastStatus = currentStatus;
                // 当前正处于下拉或释放状态，通过返回true屏蔽掉ListView的滚动事件
                return true;
            }
        }
        // Returning false lets the ListView handle the event and scroll normally.
        return false;
    }

    /**
     * 给下拉搜索控件注册一个监听器。
     *
     * @param listener 监听器的实现。
     */
    public void setOnSearchListener(PullToSearchListener listener) {
        // The listener is called from SearchingTask's worker thread, not from the UI thread.
        mListener = listener;
    }

    /**
     * 根据当前ListView的滚动状态来设定 {@link #ableToPull}
     * 的值，每次都需要在onTouch中第一个执行，这样可以判断出当前应该是滚动ListView，还是应该进行下拉。
     */
    private void setIsAbleToPull(MotionEvent event) {
        // When the list has no rows there is no first child, and pulling is always allowed.
        View firstChild = listview.getChildAt(0);
        if (firstChild != null) {
            int firstVisiblePos = listview.getFirstVisiblePosition();
            // The list counts as at the top only when row 0 is visible and flush with the top
            // edge.
            if (firstVisiblePos == 0 && firstChild.getTop() == 0) {
                // On the event that first finds the list at the top, yDown moves here so the pull
                // distance starts from zero.
                if (!ableToPull) {
                    yDown = event.getRawY();
                }
                // 如果首个元素的上边缘，距离父布局值为0，就说明ListView滚动到了最顶部，此时应该允许下拉刷新
                ableToPull = true;
            } else {
                // When the list has scrolled away from the top, any partly shown header snaps back
                // to hidden.
                if (headerLayoutParams.topMargin != hideHeaderHeight) {
                    headerLayoutParams.topMargin = hideHeaderHeight;
                    mHeaderLayout.setLayoutParams(headerLayoutParams);
                }
                ableToPull = false;
            }
        } else {
            ableToPull = true;
        }
    }
    
    /**
     * 更新下拉头中的信息
     */
    private void updateHeaderView() {
        // Only a change since lastStatus updates the text. STATUS_SEARCH_FINISHED has no branch,
        // so the header keeps its last text while it hides.
        if (lastStatus != currentStatus) {
            if (currentStatus == STATUS_PULL_TO_SEARCH) {
                mDescriptionTV.setText(R.string.pull_to_search);
                mProgressBar.setVisibility(View.GONE);
            }
            if (currentStatus == STATUS_RELEASE_TO_SEARCH) {
                mDescriptionTV.setText(R.string.release_to_search);
                mProgressBar.setVisibility(View.GONE);
            }
            if (currentStatus == STATUS_SEARCHING) {
                mDescriptionTV.setText(R.string.searching_box);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 正在搜索的任务，在此任务中会回调PullToSearchListener的onSearchBox方法。
     */
    class SearchingTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // Starts from the current margin and steps 20 px toward 0 every 10 ms, publishing each
            // step. From 55 it publishes 35 and 15; then -5 is clamped to 0 and the loop ends
            // without publishing it.
            int topMargin = headerLayoutParams.topMargin;
            while (true) {
                topMargin = topMargin + SCROLL_SPEED;
                if (topMargin <= 0) {
                    topMargin = 0;
                    break;
                }
                publishProgress(topMargin);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The state becomes searching and the final margin 0 is published explicitly. That
            // update also makes updateHeaderView show the searching text and the progress bar.
            currentStatus = STATUS_SEARCHING;
            publishProgress(0);
            if (mListener != null) {
                // Runs on this worker thread, so the task ends only when onSearchBox returns.
                mListener.onSearchBox();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... topMargin) {
            // onProgressUpdate runs on the UI thread, so the header's layout params are changed
            // there.
            headerLayoutParams.topMargin = topMargin[0];
            mHeaderLayout.setLayoutParams(headerLayoutParams);
            updateHeaderView();
        }

    }

    /**
     * 隐藏下拉头的任务，当未进行下拉搜索或下拉搜索完成后，此任务将会使下拉头重新隐藏。
     */
    class HideHeaderTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // Same stepping as SearchingTask, but down to hideHeaderHeight. For example, from 0
            // with a 120 px header it publishes -20 through -100, then clamps to -120 and returns
            // that value.
            int topMargin = headerLayoutParams.topMargin;
            while (true) {
                topMargin = topMargin + SCROLL_SPEED;
                if (topMargin <= hideHeaderHeight) {
                    topMargin = hideHeaderHeight;
                    break;
                }
                publishProgress(topMargin);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return topMargin;
        }

        @Override
        protected void onProgressUpdate(Integer... topMargin) {
            headerLayoutParams.topMargin = topMargin[0];
            mHeaderLayout.setLayoutParams(headerLayoutParams);
        }

        @Override
        protected void onPostExecute(Integer topMargin) {
            // The clamped final margin is applied here on the UI thread, since the loop never
            // publishes it, and only then is the state marked finished.
            headerLayoutParams.topMargin = topMargin;
            mHeaderLayout.setLayoutParams(headerLayoutParams);
            currentStatus = STATUS_SEARCH_FINISHED;
        }
    }

    /**
     * 搜索结束，隐藏下拉头
     */
    public void finishSearching() {
        // The search is marked finished before the hide animation starts, so touch handling no
        // longer treats the header as searching.
        currentStatus = STATUS_SEARCH_FINISHED;
        new HideHeaderTask().execute();
    }

    /**
     * 下拉搜索的回调接口
     */
    public interface PullToSearchListener {

        /**
         * 下拉搜索时会回调此方法，应该搜索中转盒
         */
        void onSearchBox();

    }
}
