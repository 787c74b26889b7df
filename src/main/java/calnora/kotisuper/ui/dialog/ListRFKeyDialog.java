/*
 * Offers a fixed menu of RF actions for a scene or logical command and stores the chosen entry's
 * key1 and name on that command before closing. The menu is not loaded from storage: each
 * constructor appends hard-coded IrKey entries, chosen by the command's device_type and
 * device_subtype, then builds the view. The click handler indexes irkeyList by row position and,
 * for subtype 7, also copies key1 into key_tag. Both constructors carry the same tables, so a
 * change to one menu has to be made in both.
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
import calnora.kotisuper.db.IrKey;
import calnora.kotisuper.db.LogicalCommand;
import calnora.kotisuper.db.SceneCommand;

public class ListRFKeyDialog extends DeviceControlDialog {

	ListView list;
	MyListAdapter listAdapter;

	/**
	 * Initialised at declaration, which runs before either constructor body, so the entries the
	 * constructors append land in this list. If no device check matches, it stays empty and the
	 * dialog shows no rows.
	 */
	ArrayList<IrKey> irkeyList = new ArrayList<IrKey>();

	private Context context;
	/**
	 * Only one of sc and lc is set, by whichever constructor ran; the other stays null.
	 */
	SceneCommand sc;
	LogicalCommand lc;

	/**
	 * The three checks are separate ifs, not else-if, so a command with device_type 1 and
	 * device_subtype 7 gets the five-entry list followed by the twenty-entry list, with rows
	 * numbered across both.
	 */
	public ListRFKeyDialog(Context mContext, SceneCommand sceneCommand) {
		super(mContext, R.style.Theme_base);
		context = mContext;
		sc = sceneCommand;
		// Three entries, at rows 0 to 2, labelled from dialog_curtain_open, stop and
		// dialog_curtain_close.
		if (sceneCommand.device_type == 2) {
			irkeyList.add(new IrKey("00FF", mContext.getString(R.string.dialog_curtain_open)));
			irkeyList.add(new IrKey("0080", mContext.getString(R.string.stop)));
			irkeyList.add(new IrKey("0000", mContext.getString(R.string.dialog_curtain_close)));
		}
		// Five entries, labelled from light_open through light_close.
		if (sceneCommand.device_type == 1) {
			irkeyList.add(new IrKey("00FF", mContext.getString(R.string.light_open)));
			irkeyList.add(new IrKey("0099", mContext.getString(R.string.light_huih)));
			irkeyList.add(new IrKey("0066", mContext.getString(R.string.light_half)));
			irkeyList.add(new IrKey("0033", mContext.getString(R.string.light_weig)));
			irkeyList.add(new IrKey("0000", mContext.getString(R.string.light_close)));
		}
		// Twenty entries in three groups: seven labelled from poweroff to ac_auto, then seven zhil
		// ones, then six zhir ones.
		if (sceneCommand.device_subtype == 7) {
			irkeyList.add(new IrKey("0008", mContext.getString(R.string.poweroff)));
			irkeyList.add(new IrKey("0000", mContext.getString(R.string.poweron)));
			irkeyList.add(new IrKey("0004", mContext.getString(R.string.accol)));
			irkeyList.add(new IrKey("0013", mContext.getString(R.string.achot)));
			irkeyList.add(new IrKey("000B", mContext.getString(R.string.ac_chus)));
			irkeyList.add(new IrKey("000C", mContext.getString(R.string.ac_qingf)));
			irkeyList.add(new IrKey("000D", mContext.getString(R.string.ac_auto)));

			irkeyList.add(new IrKey("0006", mContext.getString(R.string.zhil16)));
			irkeyList.add(new IrKey("0007", mContext.getString(R.string.zhil18)));
			irkeyList.add(new IrKey("0001", mContext.getString(R.string.zhil20)));
			irkeyList.add(new IrKey("0002", mContext.getString(R.string.zhil22)));
			irkeyList.add(new IrKey("0003", mContext.getString(R.string.zhil24)));
			irkeyList.add(new IrKey("0004", mContext.getString(R.string.zhil26)));
			irkeyList.add(new IrKey("0005", mContext.getString(R.string.zhil28)));

			irkeyList.add(new IrKey("0010", mContext.getString(R.string.zhir20)));
			irkeyList.add(new IrKey("0011", mContext.getString(R.string.zhir22)));
			irkeyList.add(new IrKey("0012", mContext.getString(R.string.zhir24)));
			irkeyList.add(new IrKey("0013", mContext.getString(R.string.zhir26)));
			irkeyList.add(new IrKey("0014", mContext.getString(R.string.zhir28)));
			irkeyList.add(new IrKey("0015", mContext.getString(R.string.zhir30)));
		}

		initDialog();
	}

	/**
	 * Mirrors the SceneCommand constructor, reading device_type and device_subtype from the
	 * logical command instead.
	 */
	public ListRFKeyDialog(Context mContext, LogicalCommand logicalCommand) {
		super(mContext, R.style.Theme_base);
		context = mContext;
		lc = logicalCommand;
		if (logicalCommand.device_type == 2) {
			irkeyList.add(new IrKey("00FF", mContext.getString(R.string.dialog_curtain_open)));
			irkeyList.add(new IrKey("0080", mContext.getString(R.string.stop)));
			irkeyList.add(new IrKey("0000", mContext.getString(R.string.dialog_curtain_close)));
		}
		if (logicalCommand.device_type == 1) {
			irkeyList.add(new IrKey("00FF", mContext.getString(R.string.light_open)));
			irkeyList.add(new IrKey("0099", mContext.getString(R.string.light_huih)));
			irkeyList.add(new IrKey("0066", mContext.getString(R.string.light_half)));
			irkeyList.add(new IrKey("0033", mContext.getString(R.string.light_weig)));
			irkeyList.add(new IrKey("0000", mContext.getString(R.string.light_close)));
		}
		if (logicalCommand.device_subtype == 7) {
			irkeyList.add(new IrKey("0008", mContext.getString(R.string.poweroff)));
			irkeyList.add(new IrKey("0000", mContext.getString(R.string.poweron)));
			irkeyList.add(new IrKey("0004", mContext.getString(R.string.accol)));
			irkeyList.add(new IrKey("0013", mContext.getString(R.string.achot)));
			irkeyList.add(new IrKey("000B", mContext.getString(R.string.ac_chus)));
			irkeyList.add(new IrKey("000C", mContext.getString(R.string.ac_qingf)));
			irkeyList.add(new IrKey("000D", mContext.getString(R.string.ac_auto)));

			irkeyList.add(new IrKey("0006", mContext.getString(R.string.zhil16)));
			irkeyList.add(new IrKey("0007", mContext.getString(R.string.zhil18)));
			irkeyList.add(new IrKey("0001", mContext.getString(R.string.zhil20)));
			irkeyList.add(new IrKey("0002", mContext.getString(R.string.zhil22)));
			irkeyList.add(new IrKey("0003", mContext.getString(R.string.zhil24)));
			irkeyList.add(new IrKey("0004", mContext.getString(R.string.zhil26)));
			irkeyList.add(new IrKey("0005", mContext.getString(R.string.zhil28)));

			irkeyList.add(new IrKey("0010", mContext.getString(R.string.zhir20)));
			irkeyList.add(new IrKey("0011", mContext.getString(R.string.zhir22)));
			irkeyList.add(new IrKey("0012", mContext.getString(R.string.zhir24)));
			irkeyList.add(new IrKey("0013", mContext.getString(R.string.zhir26)));
			irkeyList.add(new IrKey("0014", mContext.getString(R.string.zhir28)));
			irkeyList.add(new IrKey("0015", mContext.getString(R.string.zhir30)));
		}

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
				IrKey irkey = irkeyList.get(position);

				// Subtype 7 commands also get key_tag set to key1; for any other command key_tag
				// is left as it was. Example: a device_type 2 command clicking row 1 takes the
				// entry labelled from R.string.stop and sets only action and action_name.
				if (sc != null && sc.device_subtype == 7) {
					sc.action = irkey.key1;
					sc.action_name = irkey.name;
					sc.key_tag = irkey.key1;
				} else if (sc != null) {
					sc.action = irkey.key1;
					sc.action_name = irkey.name;
				}

				// Same rule for the logical command; since only one of sc and lc is non-null, only
				// one of these two blocks does anything.
				if (lc != null && lc.device_subtype == 7) {
					lc.action = irkey.key1;
					lc.action_name = irkey.name;
					lc.key_tag = irkey.key1;
				} else if (lc != null) {
					lc.action = irkey.key1;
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

			// Inflates a fresh row on each call without reusing convertView.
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
