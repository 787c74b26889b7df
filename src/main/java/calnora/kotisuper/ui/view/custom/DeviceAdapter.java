/*
 * Grid adapter for device tiles with drag reordering and deletion. getView inflates tiles, sizes
 * them from the screen height, and shows delete badges while the activity is in delete mode.
 * exchange renumbers the devices' index fields after a drag, saves them, re-sorts, and reports the
 * moved device to the activity. A delete badge opens a confirmation dialog whose yes button
 * deletes the device through DataManage and announces the position with a data_update broadcast.
 */
package calnora.kotisuper.ui.view.custom;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.activity.DeviceControll;
import calnora.kotisuper.ui.dialog.CustomDialog;
import calnora.kotisuper.ui.drag1.BaseDynamicGridAdapter;

/**
 * 设备界面，Adapter
 */
public class DeviceAdapter extends BaseDynamicGridAdapter<HiDevice> {

    public static final String TAG = "DeviceAdapter";

    private DeviceControll mContext;

    /**
     * Guards against opening a second confirmation dialog; set on badge click and cleared when the
     * dialog is dismissed by either button.
     */
    public boolean isShowDelDialog = false;

    /**
     * Holds each newly inflated tile in creation order; reused tiles are not added again.
     */
    private List<View> views = new ArrayList<View>();

    public DeviceAdapter(DeviceControll context, List<HiDevice> list, int page,
            int colCount) {
        super(context, list, colCount);
        this.mContext = context;
    }

    public List<View> getViews() {
        return views;
    }

    public ArrayList<HiDevice> getList() {
        return mItems;
    }

    public void setList(ArrayList<HiDevice> list) {
        this.mItems = list;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public HiDevice getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Tiles are reused through the DeviceItem holder stored as the view's tag, so every field is
     * set again on each call.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HiDevice itemObj = mItems.get(position);
        DeviceItem deviceItem = null;
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.gridview_item, null);
            deviceItem = new DeviceItem();
            deviceItem.mDeviceIcon = (ImageView) convertView
                    .findViewById(R.id.icon);
            deviceItem.mDeviceName = (TextView) convertView
                    .findViewById(R.id.name);
            deviceItem.mDelIcon = (ImageView) convertView.findViewById(R.id.delicon);
            convertView.setTag(deviceItem);
            views.add(convertView);
        }
        else {
            deviceItem = (DeviceItem) convertView.getTag();
        }

        // The icon side scales with screen height: a windowsH of 1024 gives 110 px, 768 gives 82
        // px.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                Parameter.windowsH * 110 / 1024, Parameter.windowsH * 110 / 1024);
        deviceItem.mDeviceIcon.setLayoutParams(lp);
        int id = HiDevice.getImgRes(itemObj);
        deviceItem.mDeviceIcon.setImageResource(id);

        deviceItem.mDeviceName.setText(itemObj.name);

        // The listener captures this call's position, so the dialog deletes the item at that
        // position as of the last bind.
        deviceItem.mDelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isShowDelDialog) {
                    isShowDelDialog = true;
                    DelDialog customDialog = new DelDialog(mContext, false, true,
                            false, true, true, position);
                    customDialog.show();

                }
            }
        });

        if (mContext.isDel) {
            // 删除事件
            deviceItem.mDelIcon.setVisibility(View.VISIBLE);

        }
        else {
            deviceItem.mDelIcon.setVisibility(View.GONE);
        }
        // The cast applies before the division: a windowsH of 1024 gives 950.2, cast to 950,
        // divided by 5 to 190 px square cells.
        AbsListView.LayoutParams param1 = new AbsListView.LayoutParams(
                (int) (Parameter.windowsH - 73.8) / 5,
                (int) (Parameter.windowsH - 73.8) / 5);
        convertView.setLayoutParams(param1);
        return convertView;
    }

    @Override
    public void exchange(int startPosition, int endPosition) {
        Log.e("DragGrid", "exchange startPosition="+startPosition+" endPosition="+endPosition);
        // 更新界面
        if (startPosition > endPosition) {
            for (int i = endPosition; i <= startPosition; i++) {
                if (i == endPosition) {
                    mItems.get(i).index = mItems.get(i + 1).index;
                }
                else {
                    mItems.get(i).index = mItems.get(i).index + 1;
                }
            }
        }
        else {
            for (int i = endPosition; i >= startPosition; i--) {
                if (i == endPosition) {
                    mItems.get(i).index = mItems.get(i - 1).index;
                }
                else {
                    mItems.get(i).index = mItems.get(i).index - 1;
                }
            }
        }

        // 更新数据库
        DataManage.updateDevs(mItems, startPosition, endPosition);
        // Sorting after the database update puts the list in HiDevice's own order before the grid
        // is refreshed.
        Collections.sort(mItems);
        notifyDataSetChanged();
        // The activity receives the device at endPosition and the stored view at the same list
        // position.
        mContext.setEditDev(mItems.get(endPosition), views.get(endPosition));
    }

    class DeviceItem {

        public ImageView mDelIcon;

        public ImageView mDeviceIcon;

        public TextView mDeviceName;

    }

    /**
     * Confirmation dialog for one device; delpos is the list position captured when the badge was
     * clicked.
     */
    class DelDialog extends CustomDialog {
        int delpos;

        public DelDialog(Context context, boolean isTitlell,
                boolean isMessageTv, boolean isContentEt, boolean isVerLineMsg,
                boolean isRightBt, int delpos) {
            super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg,
                    isRightBt);
            this.mMessage.setText(context.getString(R.string.is_del_item)
                    + mItems.get(delpos).name);
            this.mLefterBtn.setText(R.string.no);
            this.right_button.setText(R.string.yes);
            this.delpos = delpos;
        }

        @Override
        protected void performLeftBtn() {
            dismiss();
            isShowDelDialog = false;
        }

        @Override
        protected void performRightBtn() {
            Log.i("DeviceAdapter","time1:"+System.currentTimeMillis());
            HiDevice dev = mItems.get(delpos);
            if (DataManage.delDevice(dev, mContext) > 0L) {
                dismiss();
                isShowDelDialog = false;
		
                if (dev.type == 7){
                    DataManage.changeChannel(dev);
                }
                Intent intent = new Intent("data_update");
                intent.putExtra("message_type", "del_dev");
                intent.putExtra("del_pos", delpos);
                mContext.sendBroadcast(intent);
                Log.i("DeviceAdapter","time2:"+System.currentTimeMillis());
            }
        }
    }

}
