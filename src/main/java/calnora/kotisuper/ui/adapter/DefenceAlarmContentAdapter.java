/*
 * Lists alarm entries, one per HiDevice, as a single text line. Each line is built from the device
 * name, its room's name, its sub_type label in brackets and a fixed alarm suffix. The room name
 * comes from a linear search of DataManage.getAllRoomList on every row bind. The checkbox in each
 * row is found but never set.
 */
package calnora.kotisuper.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.db.Room;

// 创建系统警告内容Adapter
public class DefenceAlarmContentAdapter extends BaseAdapter {
    private Context mContext;
    private List<HiDevice> mAlarmConList = new ArrayList<>();
    /**
     * Assigned the same list object as mAlarmConList in the constructor, so both fields refer to
     * one list.
     */
    private List<HiDevice> mSelectAlarmConList = new ArrayList<>();

    public DefenceAlarmContentAdapter(Context context ,List<HiDevice> alarmConList){
        this.mContext = context;
        this.mAlarmConList = alarmConList;
        this.mSelectAlarmConList = alarmConList;
    }

    /**
     * Joins the parts with string concatenation. A room that is not found, or a sub_type outside
     * 1..4, therefore shows up as the text "null".
     */
    private String getContext(HiDevice device){
        String str = device.name + getStr(R.string.semicolon)+getRoomName(device.room_guid)
                +getStr(R.string.brackets_left)
                +getDefenceProperty(device.sub_type)
                +getStr(R.string.brackets_right)
                +getStr(R.string.defence_alarm_text);
        return str;
    }

    /**
     * Maps sub_type 1..4 to its label. Any other value returns null.
     */
    public String getDefenceProperty(int pro){
        String proString;
        switch (pro){
            case 1: // 立即
                proString = mContext.getResources().getString(R.string.defence_liji);
                break;
            case 2: // 延时
                proString = mContext.getResources().getString(R.string.defence_delay);
                break;
            case 3: // 24小时
                proString = mContext.getResources().getString(R.string.defence_24hour);
                break;
            case 4: // 禁用
                proString = mContext.getResources().getString(R.string.defence_stop);
                break;
            default:
                proString = null;
        }
        return  proString;
    }
    /**
     * 根据roomGuid获取该房间的名字
     *
     * @param rGuid
     * @return 根据房间guid得到房间
     */
    public String getRoomName(String rGuid) {
        String room_name = null;
        List<Room> mRoomList = new ArrayList<Room>();
        mRoomList = DataManage.getAllRoomList();
        for (int i = 0; i < mRoomList.size(); i++) {
            if (rGuid.equals(mRoomList.get(i).guid)) {
                room_name = mRoomList.get(i).name;
                break;
            }
        }
        return room_name;
    }

    private String getStr(int ResId){
        String str = mContext.getResources().getString(ResId);
        return  str;
    }
    @Override
    public int getCount() {
        return mAlarmConList.size();
    }

    @Override
    public Object getItem(int i) {
        return  mAlarmConList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        HiDevice item = mAlarmConList.get(i);
        if (view == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.defence_alarm_content_item,null);
            holder.mSelectRB = (CheckBox) view.findViewById(R.id.defence_alarm_contect_rb);
            holder.mContextTV = (TextView) view.findViewById(R.id.defence_alarm_content_tv);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        if (item != null){
            // 根据每个对象创建显示的具体内容
            String propertyStr = getDefenceProperty(item.sub_type);
            // The row text is rebuilt on every bind, which also triggers a room lookup each time.
            String str = getContext(item);
            holder.mContextTV.setText(str);
        }
        return view;
    }
    class ViewHolder{
        CheckBox mSelectRB;
        TextView mContextTV;
    }
}
