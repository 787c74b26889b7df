/*
 * Lets the user pick one scene-switch device from all known devices. The constructor filters
 * DataManage's device list into mScenceConList, then initDialog builds a ListView over that
 * filtered list through MyListAdapter. A checkbox click on a row records that device in
 * mSelectDevice. OK dismisses and keeps that choice, while Cancel clears it first. Callers read
 * getSelectDevice() after the dialog closes, and null there means nothing was chosen or the dialog
 * was cancelled.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;

public class ListSceneSwitchDialog extends DeviceControlDialog {
    /**
     * Holds the devices shown in the list. It is initialized before the constructor body runs, so
     * the filter loop can add to it directly.
     */
    List<HiDevice> mScenceConList = new ArrayList<HiDevice>();
    List<HiDevice> mDeviceList;
    ListView list;
    MyListAdapter listAdapter;
    Button okBt,cancelBt;
    /**
     * The last device whose checkbox was turned on. It is null until a box is checked, after the
     * selected row is unchecked, and after Cancel.
     */
    HiDevice mSelectDevice;
    private Context mContext;
    /**
     * Neither refresh hook inherited from DeviceControlDialog does anything here; the list is
     * built once at construction and never reloaded.
     */
    @Override
    public void refreshDialog() {

    }

    @Override
    public void refreshDialog(String deviceid, int state) {

    }

    public ListSceneSwitchDialog(Context context) {
        this(context, R.style.Theme_base_Transparent);
    }

    public ListSceneSwitchDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        // If fetching the device list throws, mDeviceList stays null, the loop below is skipped
        // and the list shows no rows.
        try{
            mDeviceList = DataManage.getDeviceList();
        }catch(Exception e){
            e.printStackTrace();
        }

        if(mDeviceList != null && mDeviceList.size() > 0){
            for(HiDevice device : mDeviceList){
                // A device is kept only when both tests pass: its id starts with "73" and its type
                // is 11. A device with that id prefix but type 12 is left out.
                if(device.device_id.startsWith("73") && device.type == 11){//场景开关设备
                    mScenceConList.add(device);
                }
            }
        }
        // This call must come after the filter loop, because MyListAdapter reads the list size
        // once when it is created and sizes its checked-state list from it.
        initDialog();
    }

    private void initDialog() {
        setContentView(R.layout.dialog_listkey);
        list = (ListView) findViewById(R.id.list);
        listAdapter = new MyListAdapter();
        list.setAdapter(listAdapter);
        View nextLayout = findViewById(R.id.next_layout);
        // next_layout holds the OK and Cancel buttons, so it is made visible here.
        nextLayout.setVisibility(View.VISIBLE);
        okBt = (Button) findViewById(R.id.next_bt);
        cancelBt = (Button) findViewById(R.id.cancel);

        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectDevice = null;
                ListSceneSwitchDialog.this.dismiss();
            }
        });
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK only closes the dialog; the selection made with the checkboxes stays
                // available through getSelectDevice().
                ListSceneSwitchDialog.this.dismiss();
            }
        });
    }


    public HiDevice getSelectDevice(){
        return mSelectDevice;
    }
    static class ViewHolder {
        CheckBox selected;
        TextView name;
    }

    /**
     * Adapter over mScenceConList. It keeps one view per position in map instead of recycling
     * convertView, and it stores each row's checkbox state in mChecked so a redrawn row shows the
     * right state.
     */
    class MyListAdapter extends BaseAdapter{
        HashMap<Integer, View>  map = new HashMap<Integer, View>();
        /**
         * Evaluated once, when the adapter is built. mChecked gets exactly this many false
         * entries, so mChecked.get(position) is only in range while the filtered list keeps that
         * size.
         */
        int size = mScenceConList.size();
        List<Boolean> mChecked = new ArrayList<Boolean>();

        public MyListAdapter() {
            super();
            for(int i=0; i < size; i++){
               mChecked.add(false);
            }
        }

        @Override
        public int getCount() {
            return mScenceConList.size();
        }

        @Override
        public Object getItem(int position) {
            return mScenceConList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            final HiDevice device = mScenceConList.get(position);

            // The first request for a position inflates a new row and wires it up. Later requests
            // reuse the cached view, so each position has one view and one listener for the life
            // of the dialog.
            if(map.get(position) == null){
                LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view =  inflater.inflate(R.layout.checkbox_list_item, null);
                holder = new ViewHolder();
                holder.selected = (CheckBox) view.findViewById(R.id.list_select);
                holder.selected.setChecked(mChecked.get(position));
                holder.name = (TextView) view.findViewById(R.id.list_name);
                map.put(position, view);
                holder.selected.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        // Several boxes can be checked at once, but mSelectDevice follows only the
                        // most recent check. Unchecking a row clears mSelectDevice only when that
                        // row's device is the current selection.
                        mChecked.set(position, cb.isChecked());
                        if(cb.isChecked()){
                            mSelectDevice = device;
                        }else if(mSelectDevice == device){
                            mSelectDevice = null;
                        }
                    }
                });
                view.setTag(holder);
            }else{
                view = map.get(position);
                holder = (ViewHolder) view.getTag();
            }
            // Applied on every call so a cached row matches mChecked each time the list draws it
            // again.
            holder.selected.setChecked(mChecked.get(position));
            holder.name.setText(mScenceConList.get(position).name);
            return view;
        }
    }
}
