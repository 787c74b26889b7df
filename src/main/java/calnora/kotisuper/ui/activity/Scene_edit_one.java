/*
 * Edits an existing scene passed in as a HiScene: its name, its icon, which control devices it
 * commands, and an optional linked scene controller. initData loads the filtered device list and
 * the scene's stored commands, pre-checks matching devices and shows the current icon. The icon
 * picker and the controller-link screen report back through onActivityResult. On the next button,
 * onClick checks the name, drops commands for unchecked devices, appends a default off command for
 * each newly checked device with new index values, and passes the command list, scene and linked
 * controller to Scene_edit_three.
 */
package calnora.kotisuper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.db.HiScene;
import calnora.kotisuper.db.IrKey;
import calnora.kotisuper.db.SceneCommand;
import calnora.kotisuper.macro.IntentExtraName;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.view.layout.TitleBar;
import calnora.kotisuper.utils.Utils;

import velsato.android.base.util.NullUtils;

/**
 * 情景设置－选择控制设备
 */
public class Scene_edit_one extends TemplateActivity implements View.OnClickListener {

	private static final String TAG = "Scene_add_one";

	ImageView sense_img;
	EditText scene_name_et;
	Button next_bt;
	ListView device_list;
	MyListAdapter listAdapter;
	/**
	 * Static, so every instance shares it; it indexes HiScene.ingResIds for display and
	 * HiScene.iconName when the scene is saved, so both arrays are read at the same position.
	 */
	public static int img_pos = 0;
	ImageView scene_switch_img;
	List<HiDevice> mDeviceList;
	/**
	 * Commands already stored for the scene; onClick edits this list in place and then passes it
	 * on.
	 */
	ArrayList<SceneCommand> scList;
	HiScene editScene;
	public  static final String SCENECOMMAND_LIST ="scenecommand_list";
	public static final String EDIT_SCENE = "edit_scene";
	private Context mContext;
	LinearLayout mLinkLayout;
	
	/**
	 * Linked controller, or null when none; it picks the link icon and is forwarded both to
	 * SceneControllerLink and to Scene_edit_three.
	 */
	HiDevice sceneConLinkDev = null;

	private boolean isInsertLinkCon = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_scene_one);
		mContext = this;
		// The scene to edit arrives under the "sensor_device" key, and initData dereferences it at
		// once, so the caller must supply it.
		editScene = (HiScene) getIntent().getSerializableExtra(
				"sensor_device");
		sceneConLinkDev = (HiDevice)getIntent().getSerializableExtra(IntentExtraName.SELECT_SCENE_CONTROL_LINK);
		// init must run first, because initData writes into the views and the ListView that init
		// looks up.
		init();
		initData();
	}



	private void initData() {
		scene_name_et.setText(editScene.name);
		try {
			// Places the cursor after the name; if that throws, the catch retries one position
			// earlier.
			scene_name_et.setSelection(editScene.name.length());
		} catch (Exception e) {
			scene_name_et.setSelection(editScene.name.length() -1);
			Log.i(TAG, "e.toString() = " + e.toString());
		}

		// 设备类型过滤
		int[] filter = { 6, 7, 8, 9, 11 };
		// 组装成设备列表
		mDeviceList = DataManage.getControlDeviceList(filter);

		// Devices with an id starting "00" and sub_type 3 or 4 are gathered first and removed
		// afterwards, because removing from mDeviceList inside its own for-each loop would throw
		// ConcurrentModificationException.
		if (mDeviceList.size() > 0) {
			List<HiDevice> delDeviceList = new ArrayList<HiDevice>();
			for (HiDevice device : mDeviceList) {
				if (device.device_id.startsWith("00")
						&& (device.sub_type.intValue() == 3 || device.sub_type.intValue() == 4)) {
					delDeviceList.add(device);
				}
			}

			if (delDeviceList.size() > 0) {
				for (HiDevice delDevice : delDeviceList) {
					mDeviceList.remove(delDevice);
				}
			}
		}

		scList = DataManage.getScList(editScene.guid);

		listAdapter = new MyListAdapter();
		// The constructor has already put one false per device into mChecked, so initSelected has
		// to follow it and come before the adapter is attached.
		listAdapter.initSelected(scList); // 初始化chebox show
		device_list.setAdapter(listAdapter);
		// An icon name not found in HiScene.iconName falls back to position 0.
		img_pos = getPosByIconNane(editScene.icon);
		sense_img.setImageResource(HiScene.ingResIds[img_pos]);

		changeSceneLinkIcon();
	}


	private void changeSceneLinkIcon() {
		 // 需要根据数据变更图标样式
		if (sceneConLinkDev == null) {
			// No linked controller shows the off image; any linked device shows the on image.
			scene_switch_img.setImageResource(R.drawable.scene_controller_link_off_sel);
		} else {
			scene_switch_img.setImageResource(R.drawable.scene_controller_link_on_sel);
		}
	}



	private int getPosByIconNane(String icon) {
		int size = HiScene.iconName.length;
		for (int i = 0; i < size; i++) {
			// Linear scan; the first equal name wins.
			if (icon.equals(HiScene.iconName[i])) {
				return i;
			}
		}
		return 0;
	}

	protected void onResume() {
		super.onResume();
	};

	private void init() {
		mLinkLayout = (LinearLayout)findViewById(R.id.scene_link_layout);
		
		sense_img = (ImageView) findViewById(R.id.sense_img);
		scene_switch_img = (ImageView) findViewById(R.id.sense_switch_img);
		scene_name_et = (EditText) findViewById(R.id.scene_name_et);
		device_list = (ListView) findViewById(R.id.lv_content);
		next_bt = (Button) findViewById(R.id.next_bt);
		sense_img.setOnClickListener(this);
		next_bt.setOnClickListener(this);
		scene_switch_img.setOnClickListener(this);

		// The controller-link row is shown only when Parameter.curAlmighty.scene_controller is
		// true.
		if (Parameter.curAlmighty.scene_controller) {
			mLinkLayout.setVisibility(View.VISIBLE);
		} else {
			mLinkLayout.setVisibility(View.GONE);
		}
		
		device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Flips the stored flag and redraws; getView then copies mChecked into the row's
				// CheckBox.
				boolean isChecked = listAdapter.mChecked.get(position);
				if (isChecked) {
					listAdapter.mChecked.set(position, false);
				} else {
					listAdapter.mChecked.set(position, true);
				}
				listAdapter.notifyDataSetChanged();
			}
		});
		// Caps the whole name at 32 bytes in GBK. The would-be text is rebuilt from dest with the
		// typed range replaced, and while it is too long the last character of the insertion is
		// dropped. For example, 30 bytes already present plus two Chinese characters of 2 bytes
		// each makes 34, so one character is cut and 32 bytes pass.
		InputFilter inputFilter = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				CharSequence returnValue;
				try {
					boolean isOver;
					do {
						SpannableStringBuilder sp = new SpannableStringBuilder(
								dest);
						sp.replace(dstart, dend, source.subSequence(start, end));
						// 指定文字列のサイズを計算
						if (sp.toString().getBytes("GBK").length > 32) {
							// NG
							isOver = true;
						}

						else {
							isOver = false;
						}
						returnValue = source;
						if (isOver) {
							end--;
							source = source.subSequence(start, end);
						}
					}

					while (isOver);
				} catch (UnsupportedEncodingException e) {
					// If GBK is not available, the literal text "Exception" is inserted instead of
					// the typed text.
					returnValue = "Exception";
				}
				return returnValue;
			}

		};
		scene_name_et.setFilters(new InputFilter[] { inputFilter });
		scene_name_et.addTextChangedListener(new TextWatcher() {

			// Re-filters the whole text after every change. The setText call fires this method
			// again, but that second pass finds the text already filtered and stops.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String enterStr = scene_name_et.getText().toString();
				String str = stringFilter(enterStr.toString());
				if (!enterStr.equals(str)) {
					scene_name_et.setText(str);
					scene_name_et.setSelection(str.length());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Keeps only ASCII letters, digits, whitespace, underscore and CJK characters in
	 * U+4E00..U+9FA5. A leading space is then cut and the text moves on to the position from
	 * Utils.findNextIsNotNull, and -1 from it yields an empty string. A trailing space is cut the
	 * same way with Utils.findPreIsNotNull.
	 */
	public String stringFilter(String str) throws PatternSyntaxException {
		// 清除掉所有特殊字符
		String regEx = "[^a-zA-Z0-9\\s_\u4E00-\u9FA5]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		String s = m.replaceAll("");
		if (s.length() != 0) {
			if (" ".equals(s.substring(0, 1))) {
				s = s.substring(1, s.length());
				int positon = Utils.findNextIsNotNull(s);
				if (positon != -1) {
					s = s.substring(positon, s.length());
				} else {
					return "";
				}
			}
			if (" ".equals(s.substring(s.length() - 1, s.length()))) {
				s = s.substring(0, s.length() - 1);
				int positon = Utils.findPreIsNotNull(s);
				if (positon != -1) {
					s = s.substring(0, positon + 1);
				}
			}

		}
		return s;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data Intent is ignored, including the super call. Request 1 comes from the icon
		// grid of Scene_add_two, and request 2 from SceneControllerLink.
		if (data != null) {
			if(requestCode == 1) {
				img_pos = data.getExtras().getInt(Scene_add_two.IMG_POS);
				sense_img.setImageResource(HiScene.ingResIds[img_pos]);
			} else if (requestCode == 2) {
				sceneConLinkDev = (HiDevice)data.getSerializableExtra(IntentExtraName.SELECT_SCENE_CONTROL_LINK);
				changeSceneLinkIcon();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	class MyListAdapter extends BaseAdapter {

		/**
		 * Caches one inflated row per position and ignores convertView, so each row View is kept
		 * as long as the adapter.
		 */
		HashMap<Integer, View> map = new HashMap<Integer, View>();

		/**
		 * Checked flag per device, read and written by the same position as mDeviceList from
		 * onItemClick, the row CheckBox and onClick.
		 */
		List<Boolean> mChecked = new ArrayList<Boolean>();

		public MyListAdapter() {
			int devSize = mDeviceList.size();
			for (int i = 0; i < devSize; i++) {
				mChecked.add(false);
			}

		}

		/**
		 * For each device whose guid matches some command's device_guid, inserts true at that
		 * device's index and stops scanning commands for it.
		 */
		public void initSelected(ArrayList<SceneCommand> scList) {
			int devSize = mDeviceList.size();
			int scListSize = scList.size();
			Log.i(TAG, "devSize=" + devSize);
			Log.i(TAG, "scListSize=" + scListSize);
			for (int i = 0; i < devSize; i++) {
				for (int j = 0; j < scListSize; j++) {
					if (mDeviceList.get(i).guid.equals(scList.get(j).device_guid)) {
						mChecked.add(i, true);
						break;
					}
				}
			}
		}

		/**
		 * Counts the true entries; onClick moves on only when this is non-zero.
		 */
		int getCheckedSize() {
			int s = 0;
			int size = mChecked.size();
			for (int i = 0; i < size; i++) {
				if (mChecked.get(i) == true) {
					s++;
				}
			}
			return s;
		}

		public int getCount() {
			return mDeviceList.size();
		}

		public Object getItem(int position) {

			return mDeviceList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int p, View convertView, ViewGroup parent) {
			final int position = p;
			View v;
			final ViewHolder holder;

			if (map.get(position) == null) {
				LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.checkbox_list_item, null);
				holder = new ViewHolder();
				holder.selected = (CheckBox) v.findViewById(R.id.list_select);
				holder.selected.setChecked(mChecked.get(position));
				holder.name = (TextView) v.findViewById(R.id.list_name);

				map.put(position, v);
				// A tap on the box itself does not reach onItemClick, so this listener writes the
				// new state into mChecked; position is captured final for this row.
				holder.selected.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						mChecked.set(position, cb.isChecked());
						for (int i = 0; i < mChecked.size(); i++) {
							Log.i(TAG, "mChecked" + mChecked.get(i));
						}
					}
				});
				
				v.setTag(holder);
			} else {
				v = map.get(position);
				holder = (ViewHolder) v.getTag();
			}
			// Re-applied on every bind, so the cached row follows changes made through
			// onItemClick.
			holder.selected.setChecked(mChecked.get(position));
			holder.name.setText(mDeviceList.get(position).name);

			return v;
		}
	}

	static class ViewHolder {
		CheckBox selected;
		TextView name;
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_bt:

			String scene_name = scene_name_et.getText().toString();
			// An empty name only sets a hint. A changed name already used by a scene clears the
			// field. Keeping the original name skips the duplicate check.
			if (NullUtils.isEmpty(scene_name)) {
				scene_name_et.setHint(R.string.not_null);
				return;
			} else if (!scene_name.equals(editScene.name)) {
				if (DataManage.isSameSenseName(scene_name)) {
					scene_name_et.setText("");
					scene_name_et.setHint(R.string.duplicate_name);
					return;
				}
			}
			editScene.name = scene_name;
			editScene.icon = HiScene.iconName[img_pos];

			int size = listAdapter.mChecked.size();

			ArrayList<HiDevice> mSelectDeviceList = new ArrayList<HiDevice>();
			Log.i(TAG, "listAdapter.mChecked.size()=" + listAdapter.mChecked.size());
			Log.i(TAG, "mDeviceList.size=" + mDeviceList.size());

			// Selected devices are collected by walking mDeviceList with the same index into
			// mChecked.
			for (int i = 0; i < mDeviceList.size(); i++) {
				if (listAdapter.mChecked.get(i) == true) {
					mSelectDeviceList.add(mDeviceList.get(i));
				}
			}

			// 去除场景命令中多余的设备,并且去除掉已选择设备中相同的部分
			ArrayList<SceneCommand> delScs = new ArrayList<SceneCommand>();

			int scListSize = scList.size();
			Log.i(TAG, "scList.size()-1=" + scList.size());
			// Marks commands whose device is not among the selected ones. When nothing is
			// selected, the loop breaks on its first pass, so no command is removed.
			for (int i = 0; i < scListSize; i++) {
				int posInDevList = -1;
				int devSize = mSelectDeviceList.size();
				for (int j = 0; j < devSize; j++) {
					posInDevList = -1;
					if (scList.get(i).device_guid.equals(mSelectDeviceList
							.get(j).guid)) {
						Log.i(TAG, "j=" + j);
						posInDevList = j;
						break;
					}
				}
				if (devSize == 0) {
					break;
				}
				if (posInDevList < 0) {
					delScs.add(scList.get(i));
				}
			}
			Log.i(TAG, "scList.size()0=" + scList.size());
			int size1 = delScs.size();

			Log.i(TAG, "delScs.size()=" + delScs.size());
			for (int i = 0; i < size1; i++) {
				scList.remove(delScs.get(i));
			}
			Log.i(TAG, "scList.size()1=" + scList.size());

			// Lists candidate indices 0..99 and removes each value that a remaining command uses;
			// cur keeps the slot of the last removal, and the value now at that slot becomes the
			// base ss. With no commands left, cur stays 0 and ss is 0, so the first new command
			// gets index 1.
			int cur = 0;
			ArrayList<Integer> temp2 = new ArrayList<Integer>();
			for (int i = 0; i < 100; i++) {
				temp2.add(i);
			}
			for (int i = 0; i < temp2.size(); i++) {
				for (int j = 0; j < scList.size(); j++) {
					if (temp2.get(i) == scList.get(j).index) {
						temp2.remove(i);
						cur = i;
						break;
					}
				}

			}
			Log.i(TAG, "cur==" + cur);

			// 获取剩余的可用最小index
			int ss = temp2.get(cur);
			Log.i(TAG, "ss=" + ss);

			// 去除设备列表中相同的部分
			for (int m = mSelectDeviceList.size() - 1; m >= 0; m--) {
				for (int n = 0; n < scList.size(); n++) {
					if (mSelectDeviceList.get(m).guid
							.equals(scList.get(n).device_guid)) {
						mSelectDeviceList.remove(mSelectDeviceList.get(m));
						Log.i(TAG, "m=" + m);
						Log.i(TAG, "n=" + n);
						break;
					}
				}
			}

			int mSelectDeviceListsize = mSelectDeviceList.size();
			// ss is incremented before each use, so the new commands get ss+1, ss+2 and so on, in
			// list order.
			for (int i = 0; i < mSelectDeviceListsize; i++) {
				ss++;
				String tag = "0";
				String method_name = "0";
				String name = "";
				HiDevice device = mSelectDeviceList.get(i);
				// Default off action: a type 4 device other than sub_type 7 uses the stored IR key
				// found by the poweroff label, or only that label with tag "0". Types 0 to 3 get
				// method "0000" with a disarm or off label, and sub_type 7 then sets method and
				// tag to "0008". Other types keep "0" and an empty name.
				if (device.type.intValue() == 4
						&& device.sub_type.intValue() != 7) {
					IrKey irkey = DataManage.getKeyByButton_index2(device.guid,
							mContext.getString(R.string.poweroff));
					if (irkey != null) {
						tag = irkey.tag;
						name = irkey.name;
					} else {
						name = getString(R.string.poweroff);
					}
				} else {
					if (device.type.intValue() == 0) {
						method_name = "0000";
						name = getString(R.string.disarming);
					}
					if (device.type.intValue() == 1) {
						method_name = "0000";
						name = getString(R.string.off);
					}
					if (device.type.intValue() == 3) {
						method_name = "0000";
						name = getString(R.string.off);
					}
					if (device.type.intValue() == 2) {
						method_name = "0000";
						name = getString(R.string.off);
					}
					if (device.sub_type.intValue() == 7) {
						method_name = "0008";
						name = getString(R.string.off);
						tag = "0008";
					}
				}
		
				scList.add(new SceneCommand(Utils.getUUID(), editScene.guid, device.guid,
						device.device_id, device.type.intValue(), device.sub_type.intValue(),
						device.name, device.control_channel, tag, method_name,
						name, Integer.valueOf(ss)));
			}

			size1 = scList.size();

			// The limit of 50 counts the whole list after the new commands have been appended.
			if (size1 > 50) {
				Toast.makeText(mContext, R.string.tip_50_irkey,Toast.LENGTH_SHORT).show();
				return;
			}

			
			if (size1 == 0) {
				Toast.makeText(getApplicationContext(), mContext.getString(R.string.select_device), Toast.LENGTH_SHORT).show();
				return;
			}

	
			if (listAdapter.getCheckedSize() != 0) {

				Log.i(TAG, "scList.size()3=" + scList.size());

				// This screen finishes after starting Scene_edit_three, so back from there does
				// not return here.
				Intent it = new Intent(this, Scene_edit_three.class);  
				it.putExtra(SCENECOMMAND_LIST, scList);
				it.putExtra(EDIT_SCENE, editScene);
				it.putExtra(IntentExtraName.SELECT_SCENE_CONTROLLER, sceneConLinkDev);
				startActivity(it);
				finish();
			}
			break;
		case R.id.sense_img:
			Intent it = new Intent(this, Scene_add_two.class);
			// Request code 1 selects the icon branch of onActivityResult.
			startActivityForResult(it, 1);
			break;
	
		case R.id.sense_switch_img:
			Intent inte= new Intent(this, SceneControllerLink.class);
			// Passes the current link so the picker gets the present choice; request code 2
			// selects the link branch of onActivityResult.
			inte.putExtra(IntentExtraName.SELECT_SCENE_CONTROL_LINK, this.sceneConLinkDev);
			startActivityForResult(inte,2);
			break;
		}
	}

	@Override
	protected void setupTitleBar(TitleBar titleBar) {
		titleBar.setOnTitleClickListener(
				new TitleBar.OnTitleClickListener() {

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
						// The left title button behaves like the back key before the default
						// handling runs.
						onBackPressed();
						super.onLeftClick();
					}
				}

				, true, false, false);
	}

	@Override
	protected void setTipView(Button leftBt, Button rightBt, TextView tv) {

	}

	@Override
	public void eventNotifyReceived(String seq_uuid, long timestamp, String eventString, String eventValue) {
		
	}

}
