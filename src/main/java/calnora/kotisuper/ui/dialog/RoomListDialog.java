/*
 * Shows rooms as a single-choice list and hands the chosen room's guid to the rest of the app
 * through the static Parameter.REGISER_DEVICE_SELECED_ROOM_GUID. The constructor finds the current
 * page's room first and then builds the list. The adapter keeps one checked flag per row, and both
 * row taps and radio-button taps rewrite those flags and redraw. OK copies the checked room's guid
 * into the shared field and calls the subclass's clickOKBtn before dismissing; Cancel overwrites
 * that field and dismisses.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import calnora.kotisuper.R;
import calnora.kotisuper.db.Room;
import calnora.kotisuper.macro.Parameter;

/**
 * 房间列表弹框
 */
public abstract class RoomListDialog extends BaseDialog implements View.OnClickListener {
    int[] mBtnIds = {R.id.room_dialog_ok, R.id.room_dialog_cancel};
    ListView allRoomList;
    MyAdapter adapter;
    //已被选房间下标
    private int selectedPosition = 0;
    //房间列表
    private List<Room> roomList = new ArrayList<Room>();
    //当前页面房间guid
    private String thisPageRoomGuid;
    Context mContext;

    public RoomListDialog(Context context, List<Room> roomList, String thisPageRoomGuid) {
        super(context, R.style.Theme_base_Transparent);
        this.roomList = roomList;
        this.thisPageRoomGuid = thisPageRoomGuid;
        this.mContext = context;
        // initSelectedRoom must run before initView, because the adapter created there reads
        // selectedPosition to decide which row starts checked.
        initSelectedRoom();
        initView();
    }

    //查询已选择的房间
    private void initSelectedRoom() {
        // A null or empty guid, or a guid that matches no room, leaves row 0 selected. Example:
        // with three rooms and the guid matching the third, selectedPosition becomes 2.
        if (thisPageRoomGuid != null && thisPageRoomGuid.length() > 0) {
            Room r = null;
            for (int i = 0; i < roomList.size(); i++) {
                r = roomList.get(i);
                if (r.guid.equals(thisPageRoomGuid)) {
                    selectedPosition = i;
                    break;
                }
            }
        } else {
            selectedPosition = 0;
        }
    }

    private void initView() {
        //加载布局
        this.setContentView(R.layout.room_list_dialog);
        for (int i = 0; i < mBtnIds.length; i++) {
            findViewById(mBtnIds[i]).setOnClickListener(this);
        }
        allRoomList = (ListView) findViewById(R.id.room_dialog_list);
        adapter = new MyAdapter();
        allRoomList.setAdapter(adapter);
        allRoomList.setOnItemClickListener(listItemListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The guid that clickOKBtn sees is taken from the checked flag, whether or not that
            // row has been drawn.
            case R.id.room_dialog_ok:
                // The flag list and roomList share indexes, so flag i stands for room i; if more
                // than one flag were true, the last such room would win.
                for (int i = 0; i < adapter.mChecked.size(); i++) {
                    Room checkedRoom = roomList.get(i);
                    if (adapter.mChecked.get(i) && checkedRoom != null) {
                        Parameter.REGISER_DEVICE_SELECED_ROOM_GUID = checkedRoom.guid;
                    }
                }
                // clickOKBtn runs only after the shared guid is written, so the subclass can read
                // the choice from Parameter.
                clickOKBtn();
                this.dismiss();
                break;
            case R.id.room_dialog_cancel:
                // Overwrites any guid that getView or an earlier OK stored while the dialog was
                // open.
                Parameter.REGISER_DEVICE_SELECED_ROOM_GUID = "";
                this.dismiss();
                break;
            default:
                break;
        }
    }

    protected abstract void clickOKBtn();

    AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the row that is already checked changes nothing, so a choice can be moved
            // but never cleared. Example: flags [false,false,true], tap row 0, flags become
            // [true,false,false].
            if (adapter.mChecked.get(position) == false) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (i == position) {
                        adapter.mChecked.set(position, true);
                    } else {
                        adapter.mChecked.set(i, false);
                    }
                }
            }
            // Redrawing makes the radio buttons follow the flags, and getView then publishes the
            // newly checked room's guid again.
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * 列表Adapter
     */
    class MyAdapter extends BaseAdapter {
        /**
         * Read when the adapter is constructed in initView, after the constructor has assigned
         * roomList; the flag list and the radio-button handler both loop up to this count.
         */
        int size = roomList.size();
        /**
         * One flag per room, parallel to roomList; the constructor sets only the flag at
         * selectedPosition to true.
         */
        List<Boolean> mChecked = new ArrayList<Boolean>();

        public MyAdapter() {
            //初始化状态
            for (int i = 0; i < size; i++) {
                if (i == selectedPosition) {
                    mChecked.add(true);
                } else {
                    mChecked.add(false);
                }
            }
        }

        @Override
        public int getCount() {
            return roomList.size();
        }

        @Override
        public Object getItem(int position) {
            return roomList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Room room = roomList.get(position);
            final ViewHolder holder;
            // Rows are recycled: a view is inflated only when none is offered, and its child views
            // are cached in a ViewHolder tag so later binds skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.room_list_item, null);
                holder.selectRB = (RadioButton) convertView.findViewById(R.id.room_list_item_rb);
                holder.roomNameTV = (TextView) convertView.findViewById(R.id.room_list_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (room != null) {
                holder.selectRB.setChecked(mChecked.get(position));
                holder.roomNameTV.setText(room.name);
                // Drawing the checked row publishes its guid to Parameter at once, so the shared
                // value follows the selection even before OK is pressed.
                if (mChecked.get(position) == true) {
                    Parameter.REGISER_DEVICE_SELECED_ROOM_GUID = room.guid;
                }

                // The listener is set again on every bind because a recycled radio button may have
                // served another position; it applies the same single-choice rule as
                // listItemListener.
                holder.selectRB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mChecked.get(position) == false) {
                            for (int i = 0; i < size; i++) {
                                if (i == position) {
                                    mChecked.set(position, true);
                                } else {
                                    mChecked.set(i, false);
                                }
                            }
                        }
                        notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }
    }

    class ViewHolder {
        RadioButton selectRB;
        TextView roomNameTV;
    }

}
