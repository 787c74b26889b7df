/*
 * Backs a single-choice list of BoxConfig rows. Each row shows the box name and a radio button.
 * The checked state comes from isCheckedList, which runs parallel to the item list. updateBoxList
 * moves the check mark and records selectPosition. getView then copies the item at selectPosition
 * into selectBox, so getSelectBox only reflects a selection after that row has been bound again.
 */
package calnora.kotisuper.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import calnora.kotisuper.R;
import calnora.kotisuper.db.BoxConfig;

public class BoxChannelAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Holds the caller's list by reference, not a copy. Positions in it must line up with
     * isCheckedList.
     */
    private List<BoxConfig> allBoxConfig = new ArrayList<>();
    /**
     * One flag per row, filled once in the constructor. getView indexes it by row position, so it
     * must stay at least as long as allBoxConfig.
     */
    public List<Boolean> isCheckedList = new ArrayList<>();
    public BoxConfig selectBox ;
    public boolean isHaveClickBoxList = false;
    /**
     * Starts at 0, so row 0 counts as selected before any click, even though its flag is still
     * false.
     */
    public int selectPosition = 0;

    public BoxChannelAdapter(Context context, List<BoxConfig> list){
        this.mContext = context;
        this.allBoxConfig = list;
        int size = allBoxConfig.size();
        // Every row starts unchecked. Row 0 only becomes checked through the first branch of
        // updateBoxList.
        for (int i = 0 ;i < size;i++){
            isCheckedList.add(false);
        }
    }

    /**
     * Moves the single check mark to position and redraws. For example, with selectPosition 0 and
     * position 3, flag 0 is cleared, flag 3 is set and selectPosition becomes 3. Clicking the
     * already-selected nonzero row changes nothing.
     */
    public void updateBoxList(int position){
        Log.i("aa","11-updateBoxList");
        isHaveClickBoxList = true;
        // 第一次和默认的时候都启用这种方法
        if (position == 0 && selectPosition == 0){
            isCheckedList.set(position,true);
            notifyDataSetChanged();
        }else {
            if (selectPosition != position){
                isCheckedList.set(selectPosition,false);
                isCheckedList.set(position,true);
                selectPosition = position;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Passing false clears the current row's flag but keeps selectPosition. No
     * notifyDataSetChanged call is made, so the radio button only updates on the next redraw.
     */
    public void setHaveClickBoxList(boolean isClickBoxList){
        this.isHaveClickBoxList = isClickBoxList;
        if (!isHaveClickBoxList){
            isCheckedList.set(selectPosition,false);
        }

    }

    /**
     * Returns whatever getView last stored. This is null until the row at selectPosition has been
     * drawn once.
     */
    public BoxConfig getSelectBox(){
        return  selectBox;
    }

    @Override
    public int getCount() {
        return allBoxConfig.size();
    }

    @Override
    public Object getItem(int position) {
        return allBoxConfig.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.choose_channel_item,null);
            holder.channelName = (TextView) convertView.findViewById(R.id.choose_channel_name);
            holder.channelRb = (RadioButton) convertView.findViewById(R.id.choose_channel_rb);
            // Takes the radio button out of the touch and focus chain so taps reach the list row.
            // The button then only mirrors isCheckedList.
            holder.channelRb.setClickable(false);
            holder.channelRb.setFocusable(false);
            holder.channelRb.setFocusableInTouchMode(false);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.channelName.setTextSize(18);
        holder.channelRb.setChecked((boolean) isCheckedList.get(position));
        BoxConfig item = allBoxConfig.get(position);
        // This is the only place selectBox is assigned. It depends on the selected row being
        // rendered.
        if (selectPosition == position){
            selectBox = item;
        }
        if (item != null){
            holder.channelName.setText(item.boxName);
        }
        return convertView;
    }

    class ViewHolder{
        public TextView channelName;
        public RadioButton channelRb;
    }
}
