/*
 * Lets the user pick the control channel for a device received in the intent, then saves it
 * through DataManage. The channel can be an out channel (another device's id), one of the local IR
 * channels, or an extension box channel. All three selectors write the same currentChannel field.
 * Picking in one group clears the marks of the others through mCheckedPos and the adapters' flags.
 * onCreate runs init before initData, because initData uses the views and radio buttons that init
 * binds.
 */
package calnora.kotisuper.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import calnora.kotisuper.Almighty.AlmightyType;
import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.db.BoxConfig;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.ui.adapter.BoxChannelAdapter;
import calnora.kotisuper.ui.adapter.LocalRBsAdapter;
import calnora.kotisuper.ui.view.layout.TitleBar;

import velsato.android.base.util.NullUtils;

public class Choose_channel extends TemplateActivity {

	public static final String TAG = "Choose_channel";
	Button next_bt;
	RadioButton[] localRbs;
	ListView outChannelLv,localChannelLv;
	LinearLayout boxLayout,relateLayout;
	/**
	 * Adapter for the out-channel list. It reads outChannels and mCheckedPos from this activity.
	 */
	MyListAdapter listAdapter;
	List<HiDevice> outChannels;
	List<BoxConfig> boxChannels;
	BoxChannelAdapter boxChannelAdapter;
	ListView boxChannelLv;
	/**
	 * Set from the "device" intent extra. The Next button writes the chosen channel into it before
	 * saving.
	 */
	HiDevice device;//当前从添加设备界面传来的设备
	String currentChannel;//当前选中的通道号，可能是出通道或是本地通道，扩展箱的通道号
	public static final String DEVICE_ADD_IMG = "device_add_img";
	public static final String DEVICE_ADD_SUBTYPE_NAME = "device_add_subtype_name";
	public static final String DEVICE_ADD_SUBTYPE = "device_add_subtype";
	LocalRBsAdapter localRBsAdapter;
	RadioGroup rg_local;
	/**
	 * Maps each local channel to a value from DataManage.getUsedChannel. A value of 0 marks the
	 * channel as free, so its radio button is shown.
	 */
	HashMap<String, Integer> localControl_channelMap;
	private List<String> allLocalRBs = new ArrayList<>();
    AdapterView.OnItemClickListener localRBsListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                long arg3) {
        }
    };
    AdapterView.OnItemClickListener boxListListener=new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(android.widget.AdapterView<?> parent,
                View view, int position, long id) {
            // Reads the adapter's selectBox before updateBoxList is called with the clicked
            // position.
            currentChannel = boxChannelAdapter.selectBox.boxId;
            boxChannelAdapter.updateBoxList(position);
        };
    };
    /**
     * Index of the checked out-channel row, or -1 when no row is checked. getView compares each
     * position against it.
     */
    private int mCheckedPos=-1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device_two);
        device = (HiDevice) getIntent().getSerializableExtra("device");
        Log.i(TAG, "device.name==" + device.name);
        // Starts with the device's saved channel, so that selection is pre-marked and the Next
        // button works without a new pick.
        currentChannel = device.control_channel;
        Log.i(TAG, "Choose_channel=" + currentChannel);
        init();
        initData();
    }
    private void initData() {
        outChannels = DataManage.getOutChannel();
        boxChannels=DataManage.getBoxconfigList();
        listAdapter = new MyListAdapter();

        // 扩展箱布局在两种情况下都隐藏
        if (boxChannels!= null && boxChannels.size() > 0) {
            boxLayout.setVisibility(View.GONE);
            relateLayout.setWeightSum(2);
            boxChannelAdapter= new BoxChannelAdapter(mContext, boxChannels);
            boxChannelLv.setAdapter(boxChannelAdapter);
            boxChannelLv.setOnItemClickListener(boxListListener);
        } else {
            boxLayout.setVisibility(View.GONE);
            relateLayout.setWeightSum(2);
        }

        // The loop has no break, so if several out channels share the device's channel id, the
        // last match wins.
        int size = outChannels.size();
        for (int i = 0; i < size; i++) {
            if (outChannels.get(i).device_id.equals(currentChannel)) {
                mCheckedPos=i;
            }
        }
        localControl_channelMap = DataManage.getUsedChannel();
        // Unboxes the map value, so the map must hold an entry for each local channel checked
        // here.
        localRbs[0].setVisibility(localControl_channelMap.get(HiDevice.LOCAL_CHANNELS[0]) == 0 ? View.VISIBLE : View.GONE);
        localRbs[1].setVisibility(localControl_channelMap.get(HiDevice.LOCAL_CHANNELS[1])==0?View.VISIBLE:View.GONE);
        localRbs[2].setVisibility(localControl_channelMap.get(HiDevice.LOCAL_CHANNELS[2])==0?View.VISIBLE:View.GONE);
        // On SGW2000 only the first three local buttons can show. The third gets a different
        // label.
        if (AlmightyType.isSGW2000()) {
            localRbs[2].setText(R.string.local_ir_channel3_send);
            localRbs[3].setVisibility(View.GONE);
            localRbs[4].setVisibility(View.GONE);
            localRbs[5].setVisibility(View.GONE);
        }else {
            localRbs[3].setVisibility(localControl_channelMap.get(HiDevice.LOCAL_CHANNELS[3])==0?View.VISIBLE:View.GONE);
            localRbs[4].setVisibility(localControl_channelMap.get(HiDevice.LOCAL_CHANNELS[4])==0?View.VISIBLE:View.GONE);
            localRbs[5].setVisibility(localControl_channelMap.get(HiDevice.LOCAL_CHANNELS[5])==0?View.VISIBLE:View.GONE);
        }
        int count=HiDevice.LOCAL_CHANNELS.length;
		// Collects "IR" plus the index for every free channel. When the device's current channel
		// is found, its button is checked and forced visible even if the channel is in use. The
		// break then stops the scan, so later channels are not added to allLocalRBs.
		for (int i=0; i<count; i++) {
			if (localControl_channelMap.get(HiDevice.LOCAL_CHANNELS[i]) == 0) {
				allLocalRBs.add("IR" + i);
			}
		    	if(HiDevice.LOCAL_CHANNELS[i].equals(currentChannel)){
    				localRbs[i].setChecked(true);
    				localRbs[i].setVisibility(View.VISIBLE);
    				break;
		    	}
		}
		if(allLocalRBs.size()>0){
			localRBsAdapter = new LocalRBsAdapter(mContext, allLocalRBs);
			localChannelLv.setAdapter(localRBsAdapter);
			localChannelLv.setOnItemClickListener(localRBsListener);
		}
        outChannelLv.setAdapter(listAdapter);
        outChannelLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // 出通道绑定的设备少于10个才可选择
                if (DataManage.getBindDevsSize(outChannels.get(position)) < 10) {
                    // clearCheck fires the RadioGroup listener, which resets mCheckedPos to -1.
                    // That is why mCheckedPos is assigned after it; the listener's default case
                    // leaves currentChannel alone.
                    rg_local.clearCheck();
                    mCheckedPos = position;
                    currentChannel = outChannels.get(position).device_id;
                    listAdapter.notifyDataSetChanged();

                }

            }
        });

    }
	private void init() {
		next_bt=(Button) findViewById(R.id.next_bt);
		next_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing is saved until some channel is chosen. Otherwise a toast asks for a
				// selection and the screen stays open.
				if(NullUtils.isNotEmpty(currentChannel)){
					device.control_channel = currentChannel;
					Log.i("aa", "11-device.control_channel = "+device.control_channel);
					DataManage.updateDevice(device, Choose_channel.this);
					finish();
				}else {
				showToast(R.string.select_channel_tip);
				}
			}
		});
		// Index i of localRbs must match HiDevice.LOCAL_CHANNELS[i]. initData and the
		// checked-change listener both rely on that order.
		localRbs = new RadioButton[6];
		RadioButton rb = (RadioButton)findViewById(R.id.rb1);
		localRbs[0] = rb;
	 rb = (RadioButton)findViewById(R.id.rb2);
		localRbs[1] = rb;
		rb = (RadioButton)findViewById(R.id.rb3);
		localRbs[2] = rb;
		rb = (RadioButton)findViewById(R.id.rb4);
		localRbs[3] = rb;
		rb = (RadioButton)findViewById(R.id.rb5);
		localRbs[4] = rb;
		rb = (RadioButton)findViewById(R.id.rb6);
		localRbs[5] = rb;
		localChannelLv=(ListView)findViewById(R.id.local_channel_lv);
		outChannelLv = (ListView) findViewById(R.id.outchannel_lv);
		boxChannelLv = (ListView) findViewById(R.id.box_channel_lv);
		boxLayout = (LinearLayout) findViewById(R.id.box_layout);
		relateLayout = (LinearLayout) findViewById(R.id.relate);
		rg_local=(RadioGroup) findViewById(R.id.rg_local);
        rg_local.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A local pick deselects any out-channel row. The list is only refreshed when
                // getView has actually drawn a checked row, as recorded by isHaveChecked.
                mCheckedPos=-1;
               if(listAdapter.isHaveChecked()){
                   listAdapter.notifyDataSetChanged();
                   listAdapter.setHaveChecked(false);
               }
               // boxChannelAdapter exists only when box configs were found in initData, hence the
               // null check.
               if(boxChannelAdapter!= null && boxChannelAdapter.isHaveClickBoxList){
                   boxChannelAdapter.setHaveClickBoxList(false);
                   boxChannelAdapter.notifyDataSetChanged();
               }
                // Maps the checked button id to the local channel at the same index. A checkedId
                // of -1 from clearCheck falls to default and keeps currentChannel.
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
                default:
                    break;
                }
            }
        });
	}
	/**
	 * onResume, onStop and onDestroy only log and defer to the base class.
	 */
	@Override
	protected void onResume() {
		Log.i(TAG, "onResume\u65b9\u6cd5");
		super.onResume();
	}
	@Override
	protected void onStop() {
		Log.i(TAG, "onStop\u65b9\u6cd5");
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy\u65b9\u6cd5");
		super.onDestroy();
	}
	@Override
	protected void setTipView(Button tip_left_bt, Button tip_right_bt,
			TextView tip_tv) {

	}
	@Override
	protected void setupTitleBar(TitleBar titleBar) {

		// Only the left title button is handled. It goes back like the system back key.
		titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
			
			@Override
			public void onRightClick() {
				
			}
			
			@Override
			public void onMoreBtClick() {
			}
			
			@Override
			public void onLeftClick() {
				onBackPressed();
				super.onLeftClick();
			}
			
			@Override
			public void onMiddleClick() {
				
			}
		},true, false, false);
	}

	@Override
	public void eventNotifyReceived(String devId, long seq, String varName,
			String varValue) {

	}
	class MyListAdapter extends BaseAdapter{
        /**
         * Set by getView when it draws the checked row. The RadioGroup listener reads it to skip a
         * needless refresh and then resets it.
         */
        private boolean isHaveChecked = false;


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
        public Object getItem(int arg0) {
            return outChannels.get(arg0);
        }
        @Override
        public long getItemId(int arg0) {
            // Uses the position as the id, since out channels carry no numeric id here.
            return arg0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            // Inflates a new row on every call without reusing convertView. Each row's checked
            // state therefore comes only from mCheckedPos. Example: with mCheckedPos 2, only row 2
            // is drawn checked.
            LayoutInflater  inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v= inflater.inflate(R.layout.add_device_two_item, null);
            RadioButton name_rb=(RadioButton) v.findViewById(R.id.out_channel_rb);
            HiDevice device=outChannels.get(position);
            if(mCheckedPos==position){
                isHaveChecked=true;
                name_rb.setChecked(true);
            }else{
                name_rb.setChecked(false);
            }
            // Rows whose out channel already has 10 or more bound devices are shown disabled. The
            // click listener applies the same limit.
            if (DataManage.getBindDevsSize(device) >= 10) {
                name_rb.setEnabled(false);
            }
            name_rb.setText(device.name);
            return v;
        }

    }
}
