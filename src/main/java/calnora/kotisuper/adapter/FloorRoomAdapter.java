/*
 * Fills a drop-down style list from maps, showing each map's "name" value beside an icon. A flag
 * set at construction picks either the camera icon or the floor-room icon for every row. The first
 * row gets a different background drawable from the rest. Rows are inflated anew on each call and
 * are not recycled.
 */
package calnora.kotisuper.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import calnora.kotisuper.R;
import calnora.kotisuper.utils.ScreenUtil;

public class FloorRoomAdapter extends BaseAdapter {
    private final static String TAG = "FloorRoomAdapter";

    private Context mContext;
    private List<Map<String, String>> mList;
    private boolean isCamera = false;

    /**
     * This constructor leaves isCamera false, so every row shows the floor-room icon.
     */
    public FloorRoomAdapter(Context context, List<Map<String, String>> list) {
        Log.i(TAG, "-----------------------------------------");
        this.mContext = context;
        this.mList = list;

    }
    public FloorRoomAdapter(Context context, List<Map<String, String>> list,boolean isCamera) {
        Log.i(TAG, "-----------------------------------------");
        this.mContext = context;
        this.mList = list;
        this.isCamera =isCamera;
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
        Map<String, String> map = mList.get(position);
        // A new row is inflated on every call and convertView is ignored, so the tag set below is
        // never reused here.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.floor_room_listview_item, null);
        FloorRoomItem floorRoomItem = new FloorRoomItem();

        floorRoomItem.floorRoomLayout = (LinearLayout) convertView.findViewById(R.id.floor_room_layout);
        floorRoomItem.floorRoomIcon = (ImageView) convertView.findViewById(R.id.floor_room_icon);
        floorRoomItem.floorRoomName = (TextView) convertView.findViewById(R.id.floor_room_name);

        convertView.setTag(floorRoomItem);
        if(isCamera){
            floorRoomItem.floorRoomIcon.setImageResource(R.drawable.camera_icon) ;
        } else{
            floorRoomItem.floorRoomIcon.setImageResource(R.drawable.floor_room_icon) ;
        }

        ScreenUtil.setllViewSizeInScreen(floorRoomItem.floorRoomIcon, 74, 74);

        // Only position 0 gets the "one" background drawable; every later row gets the "other"
        // one.
        if (position == 0) {
            floorRoomItem.floorRoomLayout.setBackground(mContext.getResources().getDrawable(R.drawable.drop_down_item_one_sel));
        } else {
            floorRoomItem.floorRoomLayout.setBackground(mContext.getResources().getDrawable(R.drawable.drop_down_item_other_sel));
        }

        // The text comes from the map's "name" key; a map without that key passes null to setText.
        floorRoomItem.floorRoomName.setText(map.get("name"));

        return convertView;
    }

    class FloorRoomItem {
        LinearLayout floorRoomLayout;
        ImageView floorRoomIcon;
        TextView floorRoomName;
    }

}
