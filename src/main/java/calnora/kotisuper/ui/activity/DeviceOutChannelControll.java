/*
 * Shows the devices bound to one device as a list. onCreate looks the device up by the id passed
 * in the launching Intent and titles the screen with its name. It then asks DataManage for that
 * device's bound devices and hands the list to MyListAdapter. The adapter reads the shared
 * bindDevs field for its count and rows, so bindDevs must be set before setAdapter runs. Each row
 * shows an icon chosen by the bound device's sub_type, followed by its name.
 */
package calnora.kotisuper.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.ui.view.layout.TitleBar;

public class DeviceOutChannelControll extends TemplateActivity{
	private static final String TAG="DeviceOutChannelControll";
	ListView bind_device_lis;
	HiDevice device;
	List<HiDevice> bindDevs;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.template_outchannel);
		// The id arrives under the "device_controll_deviceId" extra. Any exception in the lookup
		// or the title step is printed, and onCreate carries on to build the list.
		String deviceId = getIntent().getStringExtra("device_controll_deviceId");
		try {
			device = DataManage.getDevice(deviceId);
			
			mTitleBar.setTitle(device.name);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		// initViews must come after setContentView, because findViewById searches the layout set
		// there.
		initViews();
		
		bindDevs=DataManage.getBindDevs(device);
		
		bind_device_lis.setAdapter(new MyListAdapter());
	}
	
	private void initViews(){
		bind_device_lis=(ListView) findViewById(R.id.select_device_list);
	}
	
	@Override
	protected void setTipView(Button tip_left_bt, Button tip_right_bt,
			TextView tip_tv) {

	}

	@Override
	protected void setupTitleBar(TitleBar mTitleBar) {

	}

	@Override
	public void eventNotifyReceived(String callbackStr, long seqId,
			String treeId, String varKey) {
	
	}
	
	/**
	 * Rows map one to one onto bindDevs, so position serves as both the list index and the item
	 * id.
	 */
	class MyListAdapter extends BaseAdapter {
		public MyListAdapter(){
			super();
		}
		@Override
		public int getCount() {
			return bindDevs.size();
		}
		@Override
		public Object getItem(int position) {
			return bindDevs.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call without using convertView, so the two child
			// views are looked up again each time.
			View itemView=inflater.inflate(R.layout.item_outchannel, null);
			ImageView ot_bind_iv=(ImageView)itemView.findViewById(R.id.ot_bind_iv);			
			TextView ot_bind_tv=(TextView)itemView.findViewById(R.id.ot_bind_tv);
			HiDevice dev= bindDevs.get(position);
			// sub_type values 1, 2, 3, 4, 6 and 99 each set one icon background; any other value
			// keeps the background that item_outchannel gives.
			if (dev.sub_type == 1) {
				ot_bind_iv.setBackgroundResource(R.drawable.tv_bind);
			}
			if (dev.sub_type == 2) {
				ot_bind_iv.setBackgroundResource(R.drawable.bf_bind);
			}
			if (dev.sub_type == 3) {
				ot_bind_iv.setBackgroundResource(R.drawable.gf_bind);
			}
			if (dev.sub_type == 4) {
				ot_bind_iv.setBackgroundResource(R.drawable.ac_bind);
			}
			if (dev.sub_type == 6) {
				ot_bind_iv.setBackgroundResource(R.drawable.tyy_bind);
			}
			if (dev.sub_type == 99) {
				ot_bind_iv.setBackgroundResource(R.drawable.rt_bind);
			}
			ot_bind_tv.setText(dev.name);
			return itemView;
		}
	}
}
