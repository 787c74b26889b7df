/*
 * Shows all logic rules in a SwipeListView and, when there is no connection or only a local one,
 * lets the title bar add new rules. onCreate only sets the layout and posts a Runnable 50 ms
 * later, which loads the data, builds LogicalAdapter and registers for "data_update" broadcasts;
 * mLogicalList and mCalendarAdapter stay null until it runs. LogicalAdapter.edit_pos is a static
 * shared with the adapter, where -1 means no row is in edit mode, and this activity resets it on
 * load, on add, and when a tap closes editing.
 */
package calnora.kotisuper.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.Logical;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.view.layout.TitleBar;
import calnora.kotisuper.ui.view.listview.SwipeListView;
import calnora.kotisuper.utils.Utils;

public class LogicalControll extends TemplateActivity implements AdapterView.OnItemClickListener, LogicalAdapter.OnEditListener {

    private String TAG = "CalendarControll";
    private SwipeListView mNameListView;
    private LogicalAdapter mCalendarAdapter;
    private Handler myHandler;
    private List<Logical> mLogicalList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_layout);
        myHandler = new Handler() {
        };
        myHandler.postDelayed(runnable, 50);
    }

    /**
     * The receiver is registered here, so it only hears broadcasts after this delayed run.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            initView();
            registerReceiver(mUpdateReceiver, new IntentFilter(
                    "data_update"));
        }

    };

    /**
     * Returns milliseconds in steps of 500: 4500 for more than 20 rules, 2000 for 11 to 20, and
     * otherwise 500. mLogicalList must already be loaded.
     */
    private int getTime() {
        int tt = 500 * 1;
        if (mLogicalList.size() > 20) {
            tt = 500 * 9;
        } else if (mLogicalList.size() > 10 && mLogicalList.size() <= 20) {
            tt = 500 * 4;
        }
        return tt;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Parameter.curServer == null) {
            mTitleBar.setTitle(R.string.app_name);
        } else {
            mTitleBar.setTitle(Parameter.curServer.name);
        }
    }

    private void initView() {
        mNameListView = (SwipeListView) findViewById(R.id.listview_name);
        // Loading and adapter setup share one try block, so any exception leaves the list without
        // an adapter and is only printed.
        try {
            DataManage.load();
            mLogicalList = DataManage.getLogicalList();
            mCalendarAdapter = new LogicalAdapter(this, mLogicalList);
            LogicalAdapter.edit_pos = -1;
            mCalendarAdapter.setOnEditListener(this);
            mNameListView.setAdapter(mCalendarAdapter);
            mNameListView.setOnItemClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Estimates the scroll offset in pixels from the first visible child, assuming all rows share
     * its height. With first visible position 3, rows of 100 px and a child top of -40, it returns
     * 340. It returns 0 when no child is laid out.
     */
    public int getScrollY() {
        View c = mNameListView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = mNameListView.getFirstVisiblePosition();
        int top = c.getTop();
        return -top + firstVisiblePosition * c.getHeight();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUpdateReceiver != null)
            unregisterReceiver(mUpdateReceiver);
    }

    /**
     * 获取更新广播
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) { // 广播处理

            String id = intent.getStringExtra("id");
            Log.i(TAG, "id==" + id);
            // A reload happens only for ids starting with "50", the prefix used for new logic ids,
            // or for the id "ffffffff".
            if (id.startsWith("50") || id.equals("ffffffff")) {
                // Before reloading, sublist flushing is turned off and the adapter's name editor,
                // if there is one, stops being focusable.
                mCalendarAdapter.SUBLIST_FLUSH = false;
                if (mCalendarAdapter.name_et != null) {
                    mCalendarAdapter.name_et.setFocusable(false);
                }
                mLogicalList = DataManage.getLogicalList();
                mCalendarAdapter.setmLogicals(mLogicalList);
                mCalendarAdapter.notifyDataSetChanged();

            }
        }

    };

    @Override
    protected void setTipView(Button tip_left_bt, Button tip_right_bt,
                              TextView tip_tv) {

    }

    @Override
    protected void setupTitleBar(TitleBar mLayoutTitleBar) {
        // The add button and its handler exist only for NO_CONNECTION or LOCAL_CONNECTION. Any
        // other connection type hides the right area.
        if (KotiSuperApllication.connectionType == Parameter.NO_CONNECTION
                || KotiSuperApllication.connectionType == Parameter.LOCAL_CONNECTION) {
            mLayoutTitleBar.setRigthText(R.string.add_logic);
            mLayoutTitleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {

                @Override
                public void onLeftClick() {
                    onBackPressed();
                }

                @Override
                public void onMiddleClick() {
                }

                @Override
                public void onRightClick() {
                    // The list is capped at 32 rules. A new rule gets the next unused id with
                    // prefix "50", an unused name, and position count+1.
                    if (mLogicalList.size() >= 32) {
                        showToast(R.string.tip_32_logical);
                    } else {
                        int logic_num = mLogicalList.size();
                        String logicId = DataManage.getNoUseId("50");
                        String name = getNoUseName(getString(R.string.new_logic));
                        Logical logic = new Logical(Utils.getUUID(),
                                name, logicId, "", logic_num + 1, 1);
                        DataManage.insertLogic(logic, LogicalControll.this);
                        // Edit mode is cleared and the list jumps to logic_num, which is the count
                        // before inserting and so the new rule's position.
                        mCalendarAdapter.setmLogicals(mLogicalList);
                        LogicalAdapter.edit_pos = -1;
                        mCalendarAdapter.notifyDataSetChanged();
                        mNameListView.setSelection(logic_num);
                    }
                }

                @Override
                public void onMoreBtClick() {

                }
            }, true, false, true);
        } else {
            mLayoutTitleBar.right_lay.setVisibility(View.GONE);
        }
    }

    /**
     * Returns name+i for the smallest i from 1 to size that no existing rule uses, or
     * name+(size+1) when all are taken. With rules "L1" and "L3" it returns "L2".
     */
    private String getNoUseName(String name) {
        boolean isHave = false;

        int size = mLogicalList.size();
        String tempName = "";
        int index = 1;
        for (int i = 1; i <= size; i++) {
            tempName = name + i;
            index = i;
            for (int j = 1; j <= size; j++) {
                if (!tempName.equals(mLogicalList.get(j - 1).name)) {
                    isHave = false;
                } else {
                    isHave = true;
                    break;
                }
            }
            if (!isHave) {
                return name + index;
            }
        }

        return name + (size + 1);
    }

    @Override
    public void editPos(int pos, boolean isedit) {
        // Scrolls the list to pos. The isedit flag is not read.
        mNameListView.setSelection(pos);

    }

    @Override
    public void editPos() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Log.i(TAG, "onItemClick..............." + LogicalAdapter.edit_pos);
        // Taps change nothing while no row is in edit mode.
        if (LogicalAdapter.edit_pos != -1) {
            if (LogicalAdapter.edit_pos != position) {
                mNameListView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            } else {
                int location[] = new int[2];
                view.getLocationOnScreen(location);
                // On a tap on the edited row, edit mode ends and the list redraws if getmFirstY()
                // minus the row's screen top is at most 55 dp (converted by Utils.dip2px).
                // Otherwise children get focus first, so the row's own views can take it.
                if (mNameListView.getmFirstY() - location[1] <= Utils.dip2px(
                        LogicalControll.this, 55)) {
                    mNameListView
                            .setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                    LogicalAdapter.edit_pos = -1;
                    mCalendarAdapter.notifyDataSetChanged();
                } else {
                    mNameListView
                            .setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }
            }
        }

    }

}
