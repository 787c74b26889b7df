/*
 * Shows a multi-choice list of controllable devices and, when Next is pressed, collects the ticked
 * ones into mSelectDeviceList, which callers read through getmSelectDeviceList. The constructor
 * fetches devices from DataManage by a set of type codes, drops some entries, then builds the
 * view. The adapter keeps one Boolean per row in mChecked; the checkbox listeners update it, and
 * the Next handler reads it index by index against mDeviceList. Row position in mDeviceList is the
 * shared key between display, tick state and result, so the list must not change once the adapter
 * has been created.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.util.Log;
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
import calnora.kotisuper.macro.Parameter;

public class ListDevDialog extends DeviceControlDialog {

	Button nextBt, cancelBt;
	ListView list;
	MyListAdapter listAdapter;

	private Context context;
	List<HiDevice> mDeviceList;
	/**
	 * Stays null until Next is pressed; Cancel does not touch it.
	 */
	ArrayList<HiDevice> mSelectDeviceList;

	public ArrayList<HiDevice> getmSelectDeviceList() {
		return mSelectDeviceList;
	}

	public static int mCheckedPos;

	public ListDevDialog(Context mContext) {
		super(mContext, R.style.Theme_base);
		context = mContext;
		// With defence_function on, type code 0 is left out of the query; otherwise it is queried
		// alongside 6, 7, 8, 9 and 11.
		if (Parameter.curAlmighty.defence_function) {
			mDeviceList = DataManage.getControlDeviceList(new int[] {
					6, 7, 8, 9, 11 });
		} else {
			mDeviceList = DataManage.getControlDeviceList(new int[] {
					0, 6, 7, 8, 9, 11 });
		}

		if (mDeviceList.size() > 0) {
			// Matches are gathered first and removed after the loop, because removing from a list
			// while a for-each iterates it can throw ConcurrentModificationException.
			List<HiDevice> delDeviceList = new ArrayList<HiDevice>();
			for (HiDevice device : mDeviceList) {
				Log.i("aa", "11-device.sub_type = " + device.sub_type);
				// A device is dropped only when both conditions hold: its id begins with "00" and
				// its sub_type is 3 or 4; e.g. id "00A1" with sub_type 5 stays in the list.
				if (device.device_id.startsWith("00")
						&& (device.sub_type == 3 || device.sub_type == 4)) {
					delDeviceList.add(device);
				}
			}
			if (delDeviceList.size() > 0) {
				for (HiDevice delDevice : delDeviceList) {
					mDeviceList.remove(delDevice);
				}
			}
		}

		initDialog();
	}

	public void initDialog() {

		setContentView(R.layout.dialog_listkey);

		list = (ListView) findViewById(R.id.list);
		listAdapter = new MyListAdapter();

		list.setAdapter(listAdapter);

		findViewById(R.id.next_layout).setVisibility(View.VISIBLE);
		nextBt = (Button) findViewById(R.id.next_bt);
		cancelBt = (Button) findViewById(R.id.cancel);

		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		nextBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Walks mChecked by index and takes the device at the same index, so the result
				// keeps list order; e.g. ticks on rows 0 and 2 of three give [device0, device2]. A
				// fresh list is built on each press.
				final int size = listAdapter.mChecked.size();
				mSelectDeviceList = new ArrayList<HiDevice>();

				for (int i = 0; i < size; i++) {
					if (listAdapter.mChecked.get(i)) {
						mSelectDeviceList.add(mDeviceList.get(i));
					}
				}

				dismiss();
			}
		});
	}

	@Override
	public void refreshDialog() {

	}

	@Override
	public void refreshDialog(String deviceid, int state) {

	}

	class MyListAdapter extends BaseAdapter {

		/**
		 * Caches one inflated row per position and never uses convertView, so each row keeps its
		 * own CheckBox and the listener bound to that position for the dialog's lifetime.
		 */
		HashMap<Integer, View> map = new HashMap<Integer, View>();

		/**
		 * Both fields are set once when the adapter is built, so mChecked holds exactly one false
		 * entry per device present at that moment.
		 */
		int size = mDeviceList.size();
		List<Boolean> mChecked = new ArrayList<Boolean>();

		public MyListAdapter() {

			for (int i = 0; i < size; i++) {
				mChecked.add(false);
			}
		}

		@Override
		public int getCount() {
			return mDeviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDeviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int p, View convertView, ViewGroup parent) {

			View view;
			ViewHolder holder;
			final int position = p;
			if (map.get(position) == null) {
				view = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.checkbox_list_item, null);
				holder = new ViewHolder();
				holder.selected = (CheckBox) view
						.findViewById(R.id.list_select);
				holder.selected.setChecked(mChecked.get(position));
				holder.name = (TextView) view.findViewById(R.id.list_name);
				map.put(position, view);

				holder.selected.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						// position 通过在上一步的final修饰达到效果
						mChecked.set(position, cb.isChecked());
					}
				});

				view.setTag(holder);
			} else {
				view = map.get(position);
				holder = (ViewHolder) view.getTag();
			}

			// Reapplied on every call so that a cached row, when shown again, reflects the stored
			// tick state.
			holder.selected.setChecked(mChecked.get(position));
			holder.name.setText(mDeviceList.get(position).name);

			return view;
		}

	}

	static class ViewHolder {
		CheckBox selected;
		TextView name;
	}

}
