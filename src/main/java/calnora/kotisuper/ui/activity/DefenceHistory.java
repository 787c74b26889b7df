/*
 * Shows the local-mode alarm history as a list that loads more rows when scrolled to the bottom.
 * When the remote login flag is set, creation sends a watcher page notice and requests records
 * from offset 0, and each load-more requests from offset mList.size(). Replies arrive in
 * historyAlarmReceived, which stores the batch in newLists and posts a message. The merge then
 * runs in handler: duplicates are dropped, mList is sorted newest first and the adapter is
 * refreshed. onDestroy sends a second page notice.
 */
package calnora.kotisuper.ui.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.macro.ShowTip;
import calnora.kotisuper.msg.body.HISTORY_ALARM_RESPONSE;
import calnora.kotisuper.net.DeviceStateUpdatedEvent;
import calnora.kotisuper.net.HistoryAlarmEvent;
import calnora.kotisuper.net.TCPControllSocket;
import calnora.kotisuper.ui.adapter.DefenceHistoryAdapter;
import calnora.kotisuper.ui.view.layout.TitleBar;
import calnora.kotisuper.ui.widget.XListView;
import calnora.kotisuper.watcher.ConcreteWatched;
import calnora.kotisuper.watcher.Content;
import calnora.kotisuper.watcher.Watched;

/**
 * 本地模式报警记录界面显示
 *
 */
public class DefenceHistory extends TemplateActivity {

    private static final String TAG = "DefenceHistory";
    private Context mContext;
    private XListView mAlarmContent;
    private DefenceHistoryAdapter defenceHistoryAdapter;

    //将网络返回的数据显示到mList
    private List<HISTORY_ALARM_RESPONSE> mList = new ArrayList<HISTORY_ALARM_RESPONSE>();
    //定义：每次刷新后获取到的数据:newLists
    private List<HISTORY_ALARM_RESPONSE> newLists = new ArrayList<>();

    //标记，判断 newLists里面是否有和 mList重复的数据
    private boolean temp = false;

    /**
     * The code historyAlarmReceived posts, and the only one handleMessage acts on.
     */
    private static final int UPDATE_HISTORY_CONTENT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.defence_history_activity);
        mContext = this;
        // Registers this activity for socket callbacks such as historyAlarmReceived, before the
        // first request is sent, so its reply can be delivered here.
        TCPControllSocket.getInstance().addConnectionListener(this);
        initView();
        if (Parameter.REMOTE_LOGIN_SUCCESS) {
            // Page notice 4 only goes out for non-remote connection types (see remoteOpera);
            // offset 0 asks for the first records.
            remoteOpera(4);
            TCPControllSocket.getInstance().sendAlarmHistoryReq(0);
        }
    }

    private void initView() {
        mAlarmContent = (XListView) findViewById(R.id.defence_history_context);
        mAlarmContent.setPullRefreshEnable(true);
        mAlarmContent.setPullLoadEnable(true);
        mAlarmContent.setAutoLoadEnable(true);
        mAlarmContent.setRefreshTime(getTime());
        mAlarmContent.setSelector(new ColorDrawable(0));
        mAlarmContent.setXListViewListener(listListener);
        // mList is handed to the adapter here and passed again through setList in updateUI after
        // every merge.
        defenceHistoryAdapter = new DefenceHistoryAdapter(mContext, mList);
        mAlarmContent.setAdapter(defenceHistoryAdapter);
    }


    //远程操作
    private void remoteOpera(int value) {
        // Nothing is sent when the connection type is REMOTE_CONNECTION; otherwise a Content
        // carrying only the page number goes to the shared ConcreteWatched's notifyWatcher.
        if (KotiSuperApllication.connectionType != Parameter.REMOTE_CONNECTION) {
            Watched watcheds = ConcreteWatched.getInstance();
            Content content = new Content();
            content.setPageNum(value);
            watcheds.notifyWatcher(content);
        }
    }

    XListView.IXListViewListener listListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            Log.i("aa", "11-history-onRefresh");
        }

        /**
         * lite 暂时不做刷新，还加载更多数据
         * 加载更多，当滑动 listView到底部的时候
         */
        @Override
        public void onLoadMore() {
            Log.i(TAG, "onLoadMore()");
            if (Parameter.REMOTE_LOGIN_SUCCESS) {
                // The offset is the count already shown, so with 20 rows the next request starts
                // at 20; rows that come back twice are filtered in setList.
                TCPControllSocket.getInstance().sendAlarmHistoryReq(mList.size());
            } else {
                // Without a remote login nothing is requested, so the load-more footer is stopped
                // at once and a dialog asks the user to log in.
                onLoad();
                ShowTip.showMessageDialog(mContext, R.string.login_platform_to_refresh);
            }
        }
    };

    /**
     * 加载完成：结束刷新
     */
    private void finishLoad() {
        // Reached when a reply holds no records; the toast is shown and the list's indicators are
        // stopped.
        Toast.makeText(mContext, mContext.getResources().getString(R.string.load_finish), Toast.LENGTH_SHORT).show();
        onLoad();
    }

    /**
     * 设置newLists的数据
     * 判断是否有重复的数据，然后添加到mList中
     *
     * @param lists
     */
    private void setList(List<HISTORY_ALARM_RESPONSE> lists) {
        Log.i("aa", "11-lists.size() =" + lists.size());
        for (HISTORY_ALARM_RESPONSE res : lists) {
            Log.i("aa", "11-res.getAREA() = " + res.getAREA());
            // temp is reset for each incoming record and becomes true when any existing row
            // matches it on alarm time, disarm time and description together.
            temp = false;
            if (mList != null && mList.size() > 0) {
                Log.i("aa", "11-temp11 = " + temp);
                // mList already holds rows added earlier in this same loop, so repeats inside one
                // batch are dropped too; existing [A] with batch [B, A, B] leaves [A, B].
                for (HISTORY_ALARM_RESPONSE existInfo : mList) {
                    if (existInfo.getALARMTIME().equals(res.getALARMTIME())
                            && existInfo.getDISALARMTIME().equals(res.getDISALARMTIME())
                            && existInfo.getDESCRIPTION().equals(res.getDESCRIPTION())) {
                        temp = true;
                    }
                }
            }
            Log.i("aa", "11-temp22 = " + temp);
            if (!temp) {
                mList.add(res);
            }
        }
        Log.i("aa", "11-mList.size() = " + mList.size());
    }

    /**
     * 将报警记录按照时间降序排列
     */
    private void updateUI() {
        // Comparing rhs to lhs reverses plain string order, so the larger ALARMTIME string comes
        // first: "10:05" sorts before "09:30". The order is by characters, not by parsed time.
        Collections.sort(mList, new Comparator<HISTORY_ALARM_RESPONSE>() {
            @Override
            public int compare(HISTORY_ALARM_RESPONSE lhs, HISTORY_ALARM_RESPONSE rhs) {
                String alarmTimeInfo1 = rhs.getALARMTIME();
                String alarmTimeInfo2 = lhs.getALARMTIME();
                return alarmTimeInfo1.compareTo(alarmTimeInfo2);
            }
        });
        defenceHistoryAdapter.setList(mList);
        defenceHistoryAdapter.notifyDataSetChanged();
        // Stops the refresh and load-more indicators and stamps the refresh time once the merged
        // rows are shown.
        onLoad();
    }

    /**
     * 重写TitleBar
     *
     * @param title_bar
     */
    @Override
    protected void setupTitleBar(TitleBar title_bar) {
        title_bar.setRightVisible(false);
        title_bar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                DefenceHistory.this.onBackPressed();
            }

            @Override
            public void onMoreBtClick() {

            }

            @Override
            public void onMiddleClick() {

            }

            @Override
            public void onRightClick() {

            }
        }, true, false, false);
    }

    @Override
    protected void setTipView(Button tip_left_bt, Button tip_right_bt, TextView tip_tv) {

    }

    private void onLoad() {
        mAlarmContent.stopRefresh();
        mAlarmContent.stopLoadMore();
        mAlarmContent.setRefreshTime(getTime());
    }

    private String getTime() {
        // Formats the current time as month-day hour:minute for the list's refresh-time label.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);
        return format.format(new Date());
    }

    @Override
    public void eventNotifyReceived(String uuid, long seq, String varName, String value) {

    }

    @Override
    public void deviceStateUpdated(DeviceStateUpdatedEvent e) {
        super.deviceStateUpdated(e);
    }

    /**
     * 历史记录返回后，更新mList
     *
     * @param e
     */
    @Override
    public void historyAlarmReceived(HistoryAlarmEvent e) {
        Log.i("aa", "11-historyAlarmReceived");
        // Only the reference is stored here and a message posted, so mList and the adapter change
        // inside handleMessage on the thread whose looper handler was built with.
        setNewLists(e.getAlarmList());
        handler.sendEmptyMessage(UPDATE_HISTORY_CONTENT);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_HISTORY_CONTENT) {
                int size = newLists.size();
                // An empty batch means nothing more to load: the toast is shown and mList is left
                // as it is.
                if (size == 0) {
                    finishLoad();
                } else {
                    //更新mList，重复数据，不再更新到mList中。
                    setList(newLists);
                    updateUI();
                }
            }
        }
    };

    private void setNewLists(List<HISTORY_ALARM_RESPONSE> newLists) {
        // Replaces, rather than appends to, the previous batch; each reply is merged once by
        // handler.
        this.newLists = newLists;
    }

    private List<HISTORY_ALARM_RESPONSE> getNewLists() {
        return newLists;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends page notice 3 on teardown, again only for non-remote connection types; unlike
        // onCreate it does not check the login flag.
        remoteOpera(3);
    }
}
