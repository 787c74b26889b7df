/*
 * Shows one list row per HiDevice: an icon chosen from the device's type or sub_type, its name,
 * and a second line with subarea and remarks when the device has a socket link and a subarea.
 * getView inflates a fresh row on every call and greys the selected row, whose position
 * setClickFlag records; the change appears only when rows are rebuilt.
 */
package calnora.kotisuper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import calnora.kotisuper.R;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.utils.ScreenUtil;

public class RightItemAdapter extends BaseAdapter {

	private List<HiDevice> mList;
	private Context mContext;
	/**
	 * Until setClickFlag is first called this stays false and row 0 counts as selected.
	 */
	private boolean HAS_CLICK_FLAG = false;//确定是否点击过选项
	private int CLICK_POSITION = 0;//确定那个位置被点击了
	

	
	//设置当前点击位置
	public void setClickFlag(int click_position) {
		// Only stores the choice; rows show it once they are rebuilt, e.g. after
		// notifyDataSetChanged.
		HAS_CLICK_FLAG = true;
		CLICK_POSITION = click_position;
	}
	
	public RightItemAdapter(Context context, List<HiDevice> list) {
		this.mContext = context;
		this.mList = list;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HiDevice device = mList.get(position);
		
		// convertView is never reused, so every row starts from the layout's own background and
		// old highlights can't linger.
		View view = LayoutInflater.from(mContext).inflate(R.layout.setting_list_item, null);
		SettingItem settingItem =  new SettingItem();
		settingItem.mSettingIcon = (ImageView) view.findViewById(R.id.settingItemIV);
		settingItem.mSettingName = (TextView) view.findViewById(R.id.settingItemTV);
		settingItem.mSettingName2 = (TextView) view.findViewById(R.id.settingItemTV2);
		view.setTag(settingItem);
		
		settingItem.mSettingName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_18SP);
		settingItem.mSettingName2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_18SP);
		
		ScreenUtil.setllViewSizeInScreen(settingItem.mSettingIcon, 96, 75);
		
		// First match wins: type 8 and 2 are tested before any sub_type, so a type 2 device with
		// sub_type 1 gets the curtain icon; a device matching nothing keeps the layout's default
		// image.
		if (mList.get(position).type == 8) {//温湿传
			settingItem.mSettingIcon.setImageResource(R.drawable.temperature_sensor);
		} else if (mList.get(position).type == 2) {//窗帘
			settingItem.mSettingIcon.setImageResource(R.drawable.curtain_right);
		} else if (mList.get(position).sub_type == 1) {//电视
			settingItem.mSettingIcon.setImageResource(R.drawable.entertainment_tv);
		} else if (device.sub_type == 6) {//投影仪
			settingItem.mSettingIcon.setImageResource(R.drawable.entertainment_tyy);
		} else if (device.sub_type == 5) {//背景音乐
			settingItem.mSettingIcon.setImageResource(R.drawable.entertainment_bjyy);
		} else if (device.sub_type == 2) {
			settingItem.mSettingIcon.setImageResource(R.drawable.entertainment_bf);
		} else if (device.sub_type == 3) {//功放
			settingItem.mSettingIcon.setImageResource(R.drawable.entertainment_gf);
		} else if (device.sub_type == 99) {//娱乐其它
			settingItem.mSettingIcon.setImageResource(R.drawable.entertainment_qit);
		} else if (device.sub_type == 4 || device.sub_type == 7) {//空调
			settingItem.mSettingIcon.setImageResource(R.drawable.temperature_ac_control);
		} else if (device.sub_type == 8) {
			settingItem.mSettingIcon.setImageResource(R.drawable.temperature_warm);
		}
		
		// Short-circuits left to right, so Integer.valueOf runs only when socket_link_id is
		// non-empty and non-null and subarea_id is positive; otherwise only the name shows.
		if ("".equals(device.socket_link_id) || null == device.socket_link_id || device.subarea_id <= 0 || Integer.valueOf(device.socket_link_id) <= 0) {
			settingItem.mSettingName.setText(device.name);
			settingItem.mSettingName2.setVisibility(View.GONE);
		} else {
			settingItem.mSettingName.setText(device.name);
			settingItem.mSettingName2.setVisibility(View.VISIBLE);
			if (!"".equals(device.area_remarks)) {
				settingItem.mSettingName2.setText(device.subarea_id + "+" + device.area_remarks);
			} else {
				settingItem.mSettingName2.setText(device.subarea_id + "");
			}
		}

		// Height scales with screen height: 1440 px gives 200, 720 gives 100, rounded down by
		// integer division.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Parameter.SCREEN_HEIGHT * 200 / 1440);
		view.setLayoutParams(lp);
		
		// Before any click both tests hit row 0; after setClickFlag(3) row 0 is cleared and row 3
		// greyed; after setClickFlag(0) row 0 is cleared, then greyed again by the next test.
		if (position == 0) {
			if (!HAS_CLICK_FLAG) {//一开始实现第一条为点击状态（灰色），若有点击其他选项，则第一条不保持!!!
				view.setBackgroundDrawable(new ColorDrawable(Color.argb(30, 192, 192, 192)));
			} else {
				view.setBackgroundDrawable(null);
			}
		}
		if (position == CLICK_POSITION) {//点击变色（灰色）
			view.setBackgroundDrawable(new ColorDrawable(Color.argb(30, 192, 192, 192)));
		}
		
		return view;
	}
	
	
	class SettingItem{
		
		ImageView mSettingIcon;
		TextView mSettingName;
		TextView mSettingName2;
	}

}
