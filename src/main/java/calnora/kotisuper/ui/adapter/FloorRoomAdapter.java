/*
 * Builds one row per map in the list, showing only its "name" entry next to an icon. The icon is
 * sized through ScreenUtil, and the row height scales with screen height. getView inflates a new
 * view on every call and never reuses convertView, so the FloorRoomItem stored as the tag is never
 * read back here.
 */
package calnora.kotisuper.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import calnora.kotisuper.R;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.utils.ScreenUtil;

public class FloorRoomAdapter extends BaseAdapter{
    private static final String TAG = "FloorRoomAdapter";
    private Context mContext;
    private List<Map<String, String>> mList;
    /**
     * 构造
     *
     * @param context
     */
    public FloorRoomAdapter(Context context,List<Map<String, String>> list) {
        Log.i(TAG, "-----------------------------------------");
        mContext=context;
        mList=list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, String> map =mList.get(position);
        FloorRoomItem floorRoomItem;
        // A fresh layout is inflated even when a recycled convertView is passed in.
        convertView=LayoutInflater.from(mContext).inflate(R.layout.floor_room_listview_item, null);
        floorRoomItem=new FloorRoomItem();
        floorRoomItem.floorRoomIcon=(ImageView)convertView.findViewById(R.id.floor_room_icon);
        floorRoomItem.floorRoomName=(TextView)convertView.findViewById(R.id.floor_room_name);
        convertView.setTag(floorRoomItem);

        // Passes 74 by 74, written as 10 plus 64, to ScreenUtil for the icon size.
        ScreenUtil.setllViewSizeInScreen(floorRoomItem.floorRoomIcon, 10+64, 10+64);
        // A map without a "name" key gives null, which leaves the text empty.
        floorRoomItem.floorRoomName.setText(map.get("name"));
        // The row height is windowsH*160/2048. For example, windowsH 1024 gives 80 px.
        AbsListView.LayoutParams lp=new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (Parameter.windowsH*160)/2048);
        convertView.setLayoutParams(lp);
        return convertView;
    }

    class FloorRoomItem{
        ImageView floorRoomIcon;
        TextView floorRoomName;
    }
}
