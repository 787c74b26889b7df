/*
 * Side list of sensors that shows each one's PM2.5 value, level text and level background.
 * onActivityCreated loads DataManage.getSensorDev into SampleAdapter under a header row, and
 * setSensorList later reloads and sorts that data. Taps go to the hosting activity, which must
 * implement Callbacks: the header reports no selection and each other row reports its device.
 * getLevelByPm25 maps a value to a level from 1 to 6, which indexes the parallel drawable and
 * string arrays.
 */
package calnora.kotisuper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;

public class SensorListFragment extends ListFragment {
	private static final String TAG = "SensorListFragment";
	/**
	 * Static, so every instance shares this guard. setSensorList returns at once while it is true
	 * and clears it only after a full reload.
	 */
	private static boolean temp;
	public static interface Callbacks {
		public void onItemSelected(HiDevice hiDevice);
		public void onNoItemSelected();
	}
	 LayoutInflater inflater;
	 ListView listView;
	 View headerView;
	 SampleAdapter adapter;
	 ArrayList<HiDevice> sensorList;
	 Callbacks mCallbacks;
	 
	/**
	 * Index level - 1 of this array and of levelStrResIds belongs to the same level, so both
	 * arrays must keep six entries in level order.
	 */
	private int[] pmIndexbgs = { R.drawable.pm_you_color,
			R.drawable.pm_lang_color, R.drawable.pm_qingd_color,
			R.drawable.pm_zhongd_color, R.drawable.pm_weight_color,
			R.drawable.pm_yanz_color };
	  int[] levelStrResIds = {R.string.pm_you,
			R.string.pm_lang, R.string.pm_qingd,
			R.string.pm_zhongd, R.string.pm_weight,
			R.string.pm_yanz };
	public SensorListFragment() {
	}
	/**
	 * Uses adapter, so it must only be called after onActivityCreated. It replaces sensorList,
	 * which onListItemClick reads, so the reported device matches the row the adapter shows.
	 */
	public void setSensorList() {
		Log.i(TAG, "setSensorList");
		// 防止程序一直不停的运行，一直更新
		if(temp) {
			return;
		}
		temp = true;
		adapter.clear();
		sensorList = DataManage.getSensorDev();
		if(null != sensorList) {
			Log.i(TAG, "the size of sensorList is " + sensorList.size());
		} else {
			Log.i(TAG, "the sensorList is null");
		}
		//对传感器的数据排序
		if(null != sensorList && sensorList.size() != 0) {
			// Sorts in place by HiDevice's own ordering, so the adapter and sensorList share one
			// order.
			Collections.sort(sensorList);
		}
		adapter.addAll(sensorList);
		Log.i(TAG, "notify the slidingMenu data change");
		adapter.notifyDataSetChanged();
		temp = false;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(TAG, "onAttach");
		// A host that does not implement Callbacks fails here with a ClassCastException.
		mCallbacks = (Callbacks) activity; 
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		this.inflater = inflater;
		return inflater.inflate(R.layout.sensor_list, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");
		
		sensorList = DataManage.getSensorDev();
		// The header takes list position 0, so onListItemClick subtracts one from each row
		// position.
		listView = getListView();
		headerView = inflater.inflate(R.layout.sensor_list_herder, null);
		//设置在listview的头部
		listView.addHeaderView(headerView);
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallbacks.onNoItemSelected();
			}
		});

		adapter = new SampleAdapter(getActivity());

		adapter.addAll(sensorList);
		setListAdapter(adapter);
	}
	public class SampleAdapter extends ArrayAdapter<HiDevice> {
		public SampleAdapter(Context context) {
			super(context, 0);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A reused convertView is filled again; only a null one is inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.sensor_list_item, null);
			}
			Log.i(TAG, "update the slidingMenu");
			LinearLayout sensor_level_ll = (LinearLayout) convertView
					.findViewById(R.id.sensor_level_ll);
			TextView sensor_name = (TextView) convertView
					.findViewById(R.id.sensor_name);
			TextView pm_level_tv = (TextView) convertView
					.findViewById(R.id.pm_level_tv);
			TextView pm_val_tv = (TextView) convertView
					.findViewById(R.id.pm_val_tv);
			Log.i(TAG, "the position is " + position);
			Log.i(TAG, "getItem(position).name" +getItem(position).name + ",getItem(position).pm25Val = " + getItem(position).pm25Val);
			// level is always between 1 and 6, so level - 1 is a valid index into both arrays.
			int level = getLevelByPm25(getItem(position).pm25Val);
			pm_val_tv.setText(getItem(position).pm25Val+"");
			sensor_name.setText(getItem(position).name);
			pm_level_tv.setText(getString(levelStrResIds[level - 1]));
			sensor_level_ll
					.setBackgroundResource(pmIndexbgs[level - 1]);
			return convertView;
		}
	}
	/**
	 * Each range excludes its lower bound and includes its upper bound: 35 gives 1, 35.5 gives 2,
	 * 80 gives 3 and 300 gives 6. Zero, negative values and NaN match no range and keep the
	 * default of 1.
	 */
	protected int getLevelByPm25(float pm2Val) {
		int level = 1;
		if (0 < pm2Val && pm2Val <= 35) {
			level = 1;
		}

		if (35 < pm2Val && pm2Val <= 75) {
			level = 2;
		}

		if (75 < pm2Val && pm2Val <= 115) {
			level = 3;
		}

		if (115 < pm2Val && pm2Val <= 150) {
			level = 4;
		}

		if (150 < pm2Val && pm2Val <= 250) {
			level = 5;
		}

		if (250 < pm2Val) {
			level = 6;
		}
		return level;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Log.i(TAG, "position==" + position);
		// position counts the header row, so row 1 maps to sensorList index 0.
		mCallbacks.onItemSelected(sensorList.get(position - 1));
	}
}
