/*
 * Dialog that collects repeater boxes reported by a search callback, shows them in a checkable
 * list and hands the chosen ones to a subclass. Search results arrive through searchResult and are
 * posted to mUpdateHandler. They are de-duplicated by boxId and appended to allRepeaterBoxList
 * with a matching flag in checkBoxList. The two lists stay index-aligned, and the adapter, the
 * select-all toggle and the OK path all rely on that. OK needs a current server and at least one
 * ticked box; it then fills selectedBoxList and boxMsgList, dismisses the dialog and calls the
 * abstract saveBox.
 */
package calnora.kotisuper.repeaterBox.boxui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import calnora.kotisuper.R;
import calnora.kotisuper.db.BoxConfig;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.macro.ShowTip;
import calnora.kotisuper.repeaterBox.BoxCallBack;
import calnora.kotisuper.repeaterBox.BoxManageCallBack;
import calnora.kotisuper.repeaterBox.boxmsg.BoxInstp;
import calnora.kotisuper.repeaterBox.boxmsg.BoxMsg;
import calnora.kotisuper.ui.dialog.BaseDialog;

public abstract class AddRepeaterBoxDialog extends BaseDialog implements
        View.OnClickListener, BoxCallBack
{
    private static final String TAG = "AddRepeaterBoxDialog";
    private Context mContext;
    private Handler handler;
    private BoxAdapter mBoxAdapter;
    private ListView mConListView;
    private SearchBoxView mSearchView;
    private TextView mSelectAll;

    /**
     * IDs of the cancel and OK buttons, both routed to onClick.
     */
    private int[] mBtnIds = {R.id.addRepeaterCalBtn,
            R.id.addRepeaterOKBtn};

    /**
     * Current select-all state; boxes found later are added ticked or unticked to match it.
     */
    private boolean isSelectAll = false;

    /**
     * One flag per entry of allRepeaterBoxList at the same index; getView and getSelectedBox read
     * it by position, so every append or clear must keep both lists the same length.
     */
    private List<Boolean> checkBoxList = new ArrayList<Boolean>();
    public ArrayList<BoxConfig> selectedBoxList = new ArrayList<>();
    public ArrayList<BoxMsg> boxMsgList = new ArrayList<>();

    SearchBoxView.PullToSearchListener pullToSearchListener = new SearchBoxView.PullToSearchListener()
    {
        @Override
        public void onSearchBox()
        {
            try
            {
                Thread.sleep(3000);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            mSearchView.finishSearching();
        }
    };

    public AddRepeaterBoxDialog(Context context, int theme)
    {
        super(context, theme);
    }

    public AddRepeaterBoxDialog(Context context)
    {
        // The layout must be set before initViews because initViews looks views up by ID.
        // Registering with BoxManageCallBack is what routes search results into searchResult.
        this(context, R.style.Theme_base_Transparent);
        setContentView(R.layout.add_repeater_box_dialog);
        setCanceledOnTouchOutside(false);
        mContext = context;
        initViews();
        BoxManageCallBack.getInstance().setBoxCallBack(this);
    }

    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    private void initViews() {
        for (int i = 0; i < mBtnIds.length; i++)
        {
            findViewById(mBtnIds[i]).setOnClickListener(this);
        }
        mSelectAll = (TextView) findViewById(R.id.repeater_box_select_all);
        mSearchView = (SearchBoxView) findViewById(R.id.repeater_box_search_box_view);
        mConListView = (ListView) findViewById(R.id.repeater_box_list);
        mSearchView.setOnSearchListener(pullToSearchListener);
        // The adapter is created while allRepeaterBoxList is still empty, so its constructor
        // leaves checkBoxList empty too.
        mBoxAdapter = new BoxAdapter();
        mConListView.setAdapter(mBoxAdapter);

        mSelectAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Flips every existing flag at once and recolours the label to show the mode. For
                // example, with three boxes and one ticked, the first press ticks all three and
                // the next press clears all three.
                if (isSelectAll)
                {
                    isSelectAll = false;
                    for (int i = 0; i < allRepeaterBoxList.size(); i++)
                    {
                        checkBoxList.set(i, false);
                    }
                    mSelectAll.setTextColor(mContext.getResources().getColor(R.color.gray));
                } else
                {
                    isSelectAll = true;
                    for (int i = 0; i < allRepeaterBoxList.size(); i++)
                    {
                        checkBoxList.set(i, true);
                    }
                    mSelectAll.setTextColor(mContext.getResources().getColor(R.color.defence_btn_ok_btn));
                }
                mBoxAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addRepeaterCalBtn:
                dismiss();
                break;
            case R.id.addRepeaterOKBtn:
                clickOkBtn();
                break;
            default:
                break;
        }
    }

    /**
     * 点击确定按钮
     */
    private void clickOkBtn()
    {
        // Checked first: without a current server a message is shown and nothing is selected or
        // saved.
        if (Parameter.curServer == null)
        {
            // 没有网关
            ShowTip.showMessageDialog(mContext, R.string.add_dev_frist_2);
            return;
        }
        // An empty result list returns silently, with no message.
        if (allRepeaterBoxList.size() == 0)
        {
            return;
        }
        getSelectedBox();
        if (selectedBoxList.size() == 0)
        {
            ShowTip.showMessageDialog(mContext, R.string.unselect_box);
        } else
        {
            // The dialog is dismissed before saveBox runs. The subclass implementing saveBox can
            // read the public selectedBoxList and boxMsgList.
            dismiss();
            saveBox();
        }
    }

    /**
     * Rebuilds selectedBoxList from the ticked positions and appends, for each one, a request
     * addressed to that box to boxMsgList. For example, flags [true, false, true] select entries 0
     * and 2.
     */
    private void getSelectedBox()
    {
        selectedBoxList.clear();
        for (int i = 0; i < allRepeaterBoxList.size(); i++)
        {
            if (checkBoxList.get(i))
            {
                BoxConfig boxConfig = allRepeaterBoxList.get(i);
                selectedBoxList.add(boxConfig);
                boxMsgList.add(setBoxMsg(boxConfig.boxId));
            }
        }
    }



    /**
     * Builds a request with instruction type GATEWAY_CFG_GET and the given box ID as its device
     * ID.
     */
    private BoxMsg setBoxMsg(String boxId)
    {
        BoxMsg msg = new BoxMsg();
        msg.setINSTP(BoxInstp.GATEWAY_CFG_GET);
        msg.setDEVICEID(boxId);
        return msg;
    }


    private void insertData()
    {
        Log.i("aa", "11-selectedBoxList.size() = " + selectedBoxList.size());
        if (selectedBoxList.size() > 0)
        {
            long result = DataManage.insertRepeaterBox(selectedBoxList);
            Log.i("aa", "11-addRepeaterOKBtn-result = " + result);
            if (result>0)
            {
                handler.sendEmptyMessage(1);
            }
            dismiss();
        } else
        {
            Toast.makeText(mContext, R.string.select_box_tip,
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * 保存选中的中继盒
     */
    public abstract void saveBox();

    /**
     * Caches a row's views in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder
    {
        TextView boxname;
        TextView boxid;
        CheckBox checkbox;
    }

    /**
     * Boxes found so far, in arrival order, with no two sharing a boxId.
     */
    ArrayList<BoxConfig> allRepeaterBoxList = new ArrayList<>();
    class BoxAdapter extends BaseAdapter
    {
        public BoxAdapter()
        {
            setCheckBoxList();
        }

        /**
         * Resets to one false flag per box currently listed.
         */
        public void setCheckBoxList()
        {
            checkBoxList.clear();
            for (int i = 0; i < allRepeaterBoxList.size(); i++)
            {
                checkBoxList.add(false);
            }
        }

        @Override
        public int getCount()
        {
            return allRepeaterBoxList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return allRepeaterBoxList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final BoxConfig boxConfig = allRepeaterBoxList.get(position);
            final ViewHolder holder;
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.add_repeater_item, null);
                holder.boxname = (TextView) convertView.findViewById(R.id.add_repeater_box_name);
                holder.boxid = (TextView) convertView.findViewById(R.id.add_repeater_box_id);
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.add_repeater_checkbox);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            if (boxConfig != null)
            {
                Log.i("aa", "11-position = " + position + ",boxConfig.boxName = " + boxConfig.boxName);
                holder.boxname.setText(boxConfig.boxName);
                holder.boxid.setText("UID:" + boxConfig.boxId);
                // The old listener is detached first because a recycled row still carries the
                // listener bound to its previous position. Without this, setChecked would write
                // this row's state into another row's flag.
                holder.checkbox.setOnCheckedChangeListener(null);
                holder.checkbox.setChecked(checkBoxList.get(position));
                holder.checkbox
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                        {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                            {
                                // Records the new state by position so it survives row recycling
                                // and is read later by getSelectedBox.
                                checkBoxList.set(position, isChecked);
                                holder.checkbox.setChecked(isChecked);
                            }
                        });
            }
            return convertView;
        }
    }

    private static final int UPDATE_BOX_LIST = 0;
    @Override
    public void searchResult(BoxConfig boxConfig)
    {
        // Null results are dropped; others are posted to mUpdateHandler so the list and the
        // adapter are changed on that handler's thread rather than the caller's.
        if (boxConfig != null)
        {
            Log.i(TAG, "get the result of box searched , the box msg : " + boxConfig.boxId);
            Message msg = new Message();
            msg.what = UPDATE_BOX_LIST;
            msg.obj = boxConfig;
            mUpdateHandler.sendMessage(msg);
        }
    }

    @Override
    public void getBoxNetworkMsg(BoxConfig boxConfig)
    {

    }

    /**
     * Bound to the looper of the thread that builds the dialog; only UPDATE_BOX_LIST is handled.
     */
    Handler mUpdateHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case UPDATE_BOX_LIST:
                    BoxConfig boxConfig = (BoxConfig)msg.obj;
                    updateBoxList(boxConfig);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 更新盒子列表
     */
    private void updateBoxList(BoxConfig boxConfig)
    {
        // Adds the box only if no listed box has the same boxId. For example, with A and B listed,
        // a second B is dropped and C is appended. The new box's boxId must not be null, since
        // equals is called on it.
        boolean isExist = false;
        int listSize = allRepeaterBoxList.size();
        if (listSize == 0)
        {
            notify(boxConfig);
        }
        else if (listSize > 0)
        {
            for (int i = 0; i < listSize; i++)
            {
                BoxConfig bc = allRepeaterBoxList.get(i);
                if (boxConfig.boxId.equals(bc.boxId))
                {
                    isExist = true;
                }
            }
            if (!isExist)
            {
                notify(boxConfig);
            }
        }
    }

    /**
     * listview更新
     */
    private void notify(BoxConfig boxConfig)
    {
        Log.i(TAG, "更新盒子列表");
        // The box and a flag equal to the select-all state are appended together so the two lists
        // stay aligned, then the list view is refreshed.
        allRepeaterBoxList.add(boxConfig);
        checkBoxList.add(isSelectAll);
        mBoxAdapter.notifyDataSetChanged();
    }
}
