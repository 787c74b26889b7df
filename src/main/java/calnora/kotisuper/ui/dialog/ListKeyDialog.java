/*
 * Lists the IR keys stored for one device and writes the picked key into the scene or logical
 * command passed in, then closes. Each constructor records which kind of command it serves, loads
 * the keys by that command's device_guid and builds the view. The click handler reads irkeyList by
 * row position, so the list and the adapter share that order. Nothing is returned: the choice is
 * visible only on the command object after the dialog is dismissed.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.IrKey;
import calnora.kotisuper.db.LogicalCommand;
import calnora.kotisuper.db.SceneCommand;

public class ListKeyDialog extends DeviceControlDialog {

	ListView list;
	MyListAdapter listAdapter;

	ArrayList<IrKey> irkeyList;

	private Context context;
	/**
	 * Exactly one of sc and lc is set, depending on which constructor ran; the other stays null
	 * and is skipped on click.
	 */
	SceneCommand sc;
	LogicalCommand lc;

	public ListKeyDialog(Context mContext, SceneCommand sceneCommand) {
		super(mContext, R.style.Theme_base);
		context = mContext;
		sc = sceneCommand;
		irkeyList = DataManage.getKeyByDev(sceneCommand.device_guid);
		initDialog();
	}

	public ListKeyDialog(Context mContext, LogicalCommand logicalCommand) {
		super(mContext, R.style.Theme_base);
		context = mContext;
		lc = logicalCommand;
		irkeyList = DataManage.getKeyByDev(logicalCommand.device_guid);
		initDialog();
	}

	public void initDialog() {

		setContentView(R.layout.dialog_listkey);

		list = (ListView) findViewById(R.id.list);
		listAdapter = new MyListAdapter();

		list.setAdapter(listAdapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only key_tag and action_name change; the command's other fields keep their
				// values.
				IrKey irkey = irkeyList.get(position);

				if (sc != null) {
					sc.key_tag = irkey.tag;
					sc.action_name = irkey.name;
				}

				if (lc != null) {
					lc.key_tag = irkey.tag;
					lc.action_name = irkey.name;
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

		public MyListAdapter() {
		}

		@Override
		public int getCount() {
			return irkeyList.size();
		}

		@Override
		public Object getItem(int position) {
			return irkeyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int p, View convertView, ViewGroup parent) {

			View view;

			// A new row is inflated on every call and convertView is ignored.
			view = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.key_item, null);
			TextView name = (TextView) view.findViewById(R.id.list_name);
			IrKey irkey = irkeyList.get(p);
			name.setText(irkey.name);

			return view;
		}

	}
}
