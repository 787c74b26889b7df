/*
 * Shows a settings list where each row comes from a map holding an icon drawable id under "icon"
 * and a string resource id under "name". Rows are inflated fresh in getView, and the selected row,
 * recorded by setClickFlag, gets a faint grey background, with row 0 selected until the first
 * click.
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
import java.util.Map;

import calnora.kotisuper.R;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.utils.ScreenUtil;

public class SettingItemAdapter extends BaseAdapter {

	private List<Map<String, Integer>> mList;
	private Context mContext;
	private boolean HAS_CLICK_FLAG = false;//确定是否点击过选项
	private int CLICK_POSITION = 0;//确定那个位置被点击了
	

	
	//设置当前点击位置
	public void setClickFlag(int click_position) {
		// Stores the choice only; rows change when next rebuilt, e.g. after notifyDataSetChanged.
		HAS_CLICK_FLAG = true;
		CLICK_POSITION = click_position;
	}
	
	public SettingItemAdapter(Context context, List<Map<String, Integer>> list) {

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

		Map<String, Integer> map = mList.get(position);
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.setting_list_item, null);
		SettingItem settingItem =  new SettingItem();
		settingItem.mSettingIcon = (ImageView) view.findViewById(R.id.settingItemIV);
		settingItem.mSettingName = (TextView) view.findViewById(R.id.settingItemTV);
		settingItem.mSettingName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_18SP);
		view.setTag(settingItem);
		
		ScreenUtil.setllViewSizeInScreen(settingItem.mSettingIcon, 96, 75);
		// Each map needs both keys; a missing one returns null, which fails when unboxed to int.
		settingItem.mSettingIcon.setImageResource(map.get("icon"));
		settingItem.mSettingName.setText(map.get("name"));
		
		// Height: SCREEN_HEIGHT 1440 gives 160 px, 720 gives 80.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Parameter.SCREEN_HEIGHT * 160 / 1440);
		view.setLayoutParams(lp);
		
		if (position == 0) {
			if (!HAS_CLICK_FLAG) {//一开始实现第一条为点击状态（灰色），若有点击其他选项，则第一条不保持!!!
				// Alpha 30 of 255 is about 12% opacity, a faint grey.
				view.setBackgroundDrawable(new ColorDrawable(Color.argb(30, 192, 192, 192)));
			} else {
				view.setBackgroundDrawable(null);
			}
		}
		// With CLICK_POSITION 0 this re-greys row 0 after the branch above cleared it.
		if (position == CLICK_POSITION) {//点击变色（灰色）
			view.setBackgroundDrawable(new ColorDrawable(Color.argb(30, 192, 192, 192)));
		}

		
		return view;
	}
	
	
	class SettingItem{
		
		ImageView mSettingIcon;
		TextView mSettingName;
	}

}
