/*
 * Last step of adding an IR device: the user picks one channel, either a local IR channel from a
 * radio group or an outside channel from a list, and Next stores a new device on it. onCreate
 * reads subtype, name string id and key template from the intent. init wires the Next button and
 * the radio group, and initData hides used local channels and fills the list. currentChannel,
 * mCheckedPos and the adapter's isHaveChecked flag keep the selection single across both controls.
 * On a successful insert it sends a data_update broadcast and closes.
 */
package calnora.kotisuper.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import calnora.kotisuper.Almighty.AlmightyType;
import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.view.layout.TitleBar;
import calnora.kotisuper.utils.Utils;

import velsato.android.base.util.NullUtils;

public class Device_ir_add_three extends TemplateActivity {
    public static final String DEVICE_ADD_SUBTYPE_NAME = "device_add_subtype_name";
    public static final String DEVICE_ADD_SUBTYPE = "device_add_subtype";
    /**
     * 空调按键模板
     */
    public static final String DEVICE_ADD_TEMPLATE = "device_add_template";
    public static final String DEVICE_ADD_IMG = "device_add_img";


    RadioGroup rg_local;
    String currentChannel;
    Button next_bt;
    int subtype;
    int subTypeNameResid;
    int template;
    List<HiDevice> outChannels;
    ListView outChannelLv;
    MyListAdapter listAdapter;
    HashMap<String, Integer> localControl_channelMap;
    RadioButton[] localRbs;
    private int mCheckedPos = -1;// 单选框选中位置
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device_two);
        // Missing extras fall back to subtype 1, R.string.tv as the name and template 0.
        subtype = getIntent().getIntExtra(DEVICE_ADD_SUBTYPE, 1);
        subTypeNameResid = getIntent().getIntExtra(DEVICE_ADD_SUBTYPE_NAME, R.string.tv);
        template = getIntent().getIntExtra(DEVICE_ADD_TEMPLATE, 0);
        init();
        initData();
    }
    private void initData() {
        // A local channel's radio button stays visible only when the map from getUsedChannel holds
        // 0 for it; any other count hides it, so that channel cannot be picked.
        localControl_channelMap = DataManage.getUsedChannel();
        localRbs[0].setVisibility(localControl_channelMap.get(HiDevice.LOCAL_CHANNELS[0]) == 0
                ?View.VISIBLE:View.GONE);
        localRbs[1].setVisibility(localControl_channelMap.get(HiDevice.LOCAL_CHANNELS[1]) == 0
                ?View.VISIBLE:View.GONE);
        localRbs[2].setVisibility(localControl_channelMap.get(HiDevice.LOCAL_CHANNELS[2]) == 0
                ?View.VISIBLE:View.GONE);

        // When AlmightyType.isSGW2000() is true, only the first three local channels can be
        // offered and the third gets a different label. Otherwise the last three are checked
        // against the map like the first three.
        if(AlmightyType.isSGW2000()){
            localRbs[2].setText(R.string.local_ir_channel3_send);
            localRbs[3].setVisibility(View.GONE);
            localRbs[4].setVisibility(View.GONE);
            localRbs[5].setVisibility(View.GONE);
        }else{
            localRbs[3].setVisibility(localControl_channelMap.get(HiDevice.LOCAL_CHANNELS[3]) == 0
                    ?View.VISIBLE:View.GONE);
            localRbs[4].setVisibility(localControl_channelMap.get(HiDevice.LOCAL_CHANNELS[4]) == 0
                    ?View.VISIBLE:View.GONE);
            localRbs[5].setVisibility(localControl_channelMap.get(HiDevice.LOCAL_CHANNELS[5]) == 0
                    ?View.VISIBLE:View.GONE);
        }

        outChannels = DataManage.getOutChannel();
        listAdapter = new MyListAdapter();
        outChannelLv.setAdapter(listAdapter);

        outChannelLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row shown as not selectable (10 or more bound devices) is ignored.
                if (DataManage.getBindDevsSize(outChannels.get(position)) >= 10) {
                    return;
                }
                // clearCheck must come before mCheckedPos is set. Clearing a checked radio fires
                // the group listener, which resets mCheckedPos to -1. That listener has no case
                // for -1, so currentChannel is left for the next line to set.
                rg_local.clearCheck();
                mCheckedPos = position;
                currentChannel = outChannels.get(position).device_id;
                // Redraws the rows so that only the row at mCheckedPos is shown checked.
                listAdapter.notifyDataSetChanged();
            }
        });
    }
    private void init() {
        next_bt = (Button) findViewById(R.id.next_bt);
        next_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is stored until a channel is chosen; if NullUtils.isNotEmpty rejects
                // currentChannel, the select_channel_tip toast is shown instead.
                if (NullUtils.isNotEmpty(currentChannel)) {
                    // The new device gets an index one above the current maximum (a maximum of 7
                    // gives 8) and a name that DataManage.getName builds from the subtype's
                    // string.
                    int maxIndex = DataManage.getMaxIndex();
                    String name = DataManage.getName(getString(subTypeNameResid));
                    int[] canRenames = null;
                    int[] nameResIds = null;
                    // Picks the key name table and its parallel flags by subtype: 1
                    // DeviceTvControll, 2 DeviceBfControll, 3 DeviceGfControll, 4
                    // DeviceAcControll, 6 DeviceTyyControll, 99 DeviceQitControll. Any other
                    // subtype leaves both arrays null.
                    if (subtype == 1) {
                        nameResIds = DeviceTvControll.nameResIds;
                        canRenames = DeviceTvControll.canRenames;
                    }
                    if (subtype == 4) {
                        nameResIds = DeviceAcControll.nameResIds;
                        canRenames = DeviceAcControll.canRenames;
                    }
                    if (subtype == 3) {
                        nameResIds = DeviceGfControll.nameResIds;
                        canRenames = DeviceGfControll.canRenames;
                    }
                    if (subtype == 6) {
                        nameResIds = DeviceTyyControll.nameResIds;
                        canRenames = DeviceTyyControll.canRenames;
                    }
                    if (subtype == 2) {
                        canRenames = DeviceBfControll.canRenames;
                        nameResIds = DeviceBfControll.nameResIds;
                    }
                    if (subtype == 99) {
                        canRenames = DeviceQitControll.canRenames;
                        nameResIds = DeviceQitControll.nameResIds;
                    }

                    String devid = DataManage.getNoUseId("85");
                    String roomGuid = Parameter.REGISER_DEVICE_SELECED_ROOM_GUID;
                    // 如果是空调需要传递按键模板参数
                    boolean result = false;
                    // Subtype 4 goes through insertIrAcDevice, which also receives
                    // DeviceAcControll.oneBtKeys; every other subtype uses insertIrDevice. Both
                    // get a HiDevice built the same way from the chosen channel, subtype, index
                    // and template.
                    if (subtype == 4) {
                        result = DataManage.insertIrAcDevice(new HiDevice(Utils.getUUID(), roomGuid,
                                devid, name, currentChannel, subtype, 4, 1, maxIndex + 1, template),
                                Device_ir_add_three.this, nameResIds, canRenames,
                                DeviceAcControll.oneBtKeys);
                    } else {
                        result = DataManage.insertIrDevice(new HiDevice(Utils.getUUID(), roomGuid, devid,
                                name, currentChannel, subtype, 4, 1, maxIndex + 1, template),
                                Device_ir_add_three.this, nameResIds, canRenames);
                    }
                    if (result) {
                        // A successful insert is announced by a data_update broadcast with
                        // message_type reg_dev, then the screen closes. A failed insert shows
                        // insert_dev_faild and keeps the screen open, so the user can try again.
                        Intent it = new Intent("data_update");
                        it.putExtra("message_type", "reg_dev");
                        sendBroadcast(it);
                        finish();
                    } else {
                        showToast(R.string.insert_dev_faild);
                    }
                } else {
                    showToast(R.string.select_channel_tip);
                }
            }
        });
        // Six radio buttons in the order of HiDevice.LOCAL_CHANNELS: localRbs[i], with id rb(i+1),
        // stands for LOCAL_CHANNELS[i], which initData and the group listener both rely on.
        localRbs = new RadioButton[6];
        localRbs[0] = (RadioButton) findViewById(R.id.rb1);
        localRbs[1] = (RadioButton) findViewById(R.id.rb2);
        localRbs[2] = (RadioButton) findViewById(R.id.rb3);
        localRbs[3] = (RadioButton) findViewById(R.id.rb4);
        localRbs[4] = (RadioButton) findViewById(R.id.rb5);
        localRbs[5] = (RadioButton) findViewById(R.id.rb6);
        outChannelLv = (ListView) findViewById(R.id.outchannel_lv);
        rg_local = (RadioGroup) findViewById(R.id.rg_local);
        rg_local.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Choosing a local channel drops any list selection: mCheckedPos becomes -1, and
                // if a row was drawn checked, the list is redrawn unchecked and the flag is
                // cleared. When the group is cleared instead, checkedId is -1, no case matches and
                // currentChannel keeps its value.
                mCheckedPos = -1;
                if (listAdapter.isHaveChecked()) {
                    listAdapter.notifyDataSetChanged();
                    listAdapter.setHaveChecked(false);
                }
                switch (checkedId) {
                    case R.id.rb1:
                        currentChannel = HiDevice.LOCAL_CHANNELS[0];
                        break;
                    case R.id.rb2:
                        currentChannel = HiDevice.LOCAL_CHANNELS[1];
                        break;
                    case R.id.rb3:
                        currentChannel = HiDevice.LOCAL_CHANNELS[2];
                        break;
                    case R.id.rb4:
                        currentChannel = HiDevice.LOCAL_CHANNELS[3];
                        break;
                    case R.id.rb5:
                        currentChannel = HiDevice.LOCAL_CHANNELS[4];
                        break;
                    case R.id.rb6:
                        currentChannel = HiDevice.LOCAL_CHANNELS[5];
                        break;
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class MyListAdapter extends BaseAdapter {
        private boolean isHaveChecked = false;

        /**
         * Records whether getView has drawn a checked row since the flag was last cleared, so the
         * radio group listener redraws the list only when a row is actually shown checked.
         */
        public boolean isHaveChecked() {
            return isHaveChecked;
        }

        public void setHaveChecked(boolean isHaveChecked) {
            this.isHaveChecked = isHaveChecked;
        }

        @Override
        public int getCount() {
            return outChannels.size();
        }

        @Override
        public Object getItem(int position) {
            return outChannels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each row is inflated anew and convertView is ignored, so every row's checked and
            // enabled state starts from the layout defaults before being set below.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.add_device_two_item, null);
            RadioButton name_rb = (RadioButton) convertView.findViewById(R.id.out_channel_rb);
            HiDevice outChannel = outChannels.get(position);
            // Rows for outside channels with 10 or more bound devices are drawn disabled; the item
            // click handler refuses them using the same limit.
            if(DataManage.getBindDevsSize(outChannel) >= 10){
                name_rb.setEnabled(false);
            }
            if(mCheckedPos == position) {
                isHaveChecked = true;
                name_rb.setChecked(true);
            }
            else {
                name_rb.setChecked(false);
            }

            name_rb.setText(outChannel.name);
            return convertView;
        }
    }
    @Override
    public void eventNotifyReceived(String wrAddress, long streamId, String eventName,
                                    String eventArgs) {
    }

    @Override
    protected void setTipView(Button btn_left, Button btn_right, TextView tipText) {
    }
    @Override
    protected void setupTitleBar(TitleBar mTitleBar) {
        mTitleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {

            @Override
            public void onRightClick() {
            }

            @Override
            public void onMoreBtClick() {

            }

            @Override
            public void onMiddleClick() {

            }

            @Override
            public void onLeftClick() {
                // The left title bar button acts as Back.
                super.onLeftClick();
                onBackPressed();
            }
        }, true, false, false);
    }

}
