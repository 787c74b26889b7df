/*
 * Builds list rows for Security_Area entries using the same row layout as the area adapter. The
 * arm and disarm buttons skip the connection, registration and password checks. Each button sets
 * the row's icon right away. It then sends a control message addressed by the entry's order, with
 * a fixed second argument of "00000040". The value sent comes from an all-ones or all-zeros
 * 16-character string. The icon shows only the last click, because the entry's stored state is
 * never read.
 */
package calnora.kotisuper.adapter;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.db.Security_Area;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.utils.ScreenUtil;
import calnora.kotisuper.utils.Utils;

public class DefenceAdapterForSecurityArea extends BaseAdapter {
	private  List<Security_Area> mList;
	private Context mContext;
	private   static final String TAG = "DefenceAdapter";
	public DefenceAdapterForSecurityArea(Context context, List<Security_Area> list) {
		mContext = context;
        mList = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Security_Area security_area = mList.get(position);
		final DefenceItem defenceItem = new DefenceItem();
		View view = LayoutInflater.from(mContext).inflate(R.layout.subdefence_listview_item, null);
	    
		defenceItem.itemLL = (LinearLayout) view.findViewById(R.id.defence_listview_item_ll);
		defenceItem.defenceState = (ImageView) view.findViewById(R.id.defencelv_state);
		defenceItem.defenceName = (TextView) view.findViewById(R.id.defencelv_name);
		defenceItem.defenceArmBT = (Button) view.findViewById(R.id.defencelv_armBT);
		defenceItem.defenceDisArmBT = (Button) view.findViewById(R.id.defencelv_disarmBT);
		//屏幕适配
		defenceItem.defenceName.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) Parameter.TEXTSIZE_18SP);
		defenceItem.defenceArmBT.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) Parameter.TEXTSIZE_18SP);
		defenceItem.defenceDisArmBT.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) Parameter.TEXTSIZE_18SP);

        ScreenUtil.setViewSizeInScreen(defenceItem.defenceState,130,130,20,1);
		ScreenUtil.setViewSizeInScreen(defenceItem.defenceArmBT,195,94,20,3);
		ScreenUtil.setViewSizeInScreen(defenceItem.defenceDisArmBT,195,94,20,3);
		int SCREEN_HETGHT = Parameter.SCREEN_HEIGHT;
		// Rows here use 180/1440 of the screen height, not 186. For example, a 1440-pixel screen
		// gives 180 px.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SCREEN_HETGHT * 180 / 1440) ;
		defenceItem.itemLL.setLayoutParams(lp);
		defenceItem.itemLL.setBackgroundResource(R.drawable.lamplv_bg);

		String nature = getDefenceNature(security_area.nature);
		//24小时防区和旁路防区不能布防/撤防
		if (!"00000004".equals(security_area.nature) && !"00000003".equals(security_area.nature)) {
		//布防按钮
		defenceItem.defenceArmBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "\ufffd\ufffd\ufffd\ufffdposition==" + position);
				// The icon is switched before sending and is not rolled back if the message fails.
				defenceItem.defenceState.setImageResource(R.drawable.defence_arm_state);
				// The value converted here is the same on every click, arming all sixteen bits
				// together. It is left-padded to at least 4 characters.
				String value = Utils.BToH("1111111111111111");
				if (value.length() < 4) {
					StringBuffer buff = new StringBuffer(value);
					for (int i = 0; i < 4 - value.length(); i++)
						buff.insert(0, "0");
					value = buff.toString();
				}
				Log.i(TAG, "value==" + value);
				// The order number is turned into text without zero-padding, unlike the
				// 8-character deviceId the area adapter builds.
				Msg msg = MsgFactory.getControllDefenceMsg(String.valueOf(security_area.order), "00000040", value);
				KotiSuperApllication.sendMsg(msg);
			}
		});
		//撤防按钮
		defenceItem.defenceDisArmBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//操作撤防按钮
				Log.i(TAG, "\ufffd\ufffd\ufffd\ufffdposition==" + position);
				// The disarm path mirrors the arm path with all zeros and the disarmed icon.
				defenceItem.defenceState.setImageResource(R.drawable.defence_disarm_state);
				String value = Utils.BToH("0000000000000000");
				if (value.length() < 4) {
					StringBuffer buff = new StringBuffer(value);
					for (int i = 0; i < 4 - value.length(); i++)
						buff.insert(0, "0");
					value = buff.toString();
				}
				Log.i(TAG, "value==" + value);
				Msg msg = MsgFactory.getControllDefenceMsg(String.valueOf(security_area.order), "00000040", value);
				KotiSuperApllication.sendMsg(msg);
			}
		});
		}

		// The holder is stored as the tag, but getView never reads a recycled view's tag.
		view.setTag(defenceItem);
		defenceItem.defenceName.setText(security_area.floor_name + security_area.room_name + security_area.property + nature);
		return view;
	}
	//获取防区类型
	private String getDefenceNature(String nature) {
		String str = "";
		if ("00000001".equals(nature)) {
			str = mContext.getString(R.string.defence_liji);
		} else if ("00000002".equals(nature)) {
			str = mContext.getString(R.string.defence_delay);
		} else if ("00000003".equals(nature)) {
			str = mContext.getString(R.string.defence_stop);
		} else if ("00000004".equals(nature)) {
			str = mContext.getString(R.string.defence_24hour);
		} else if ("00000005".equals(nature)) {
			str = mContext.getString(R.string.defence_liandongliji);
		} else if ("00000006".equals(nature)) {
			str = mContext.getString(R.string.defence_liandong);
		}
		return str;
	}

	/**
	 * A non-static inner class, so each holder keeps a reference to its adapter.
	 */
	class DefenceItem {
		LinearLayout itemLL;
		ImageView defenceState;
		TextView defenceName;
		Button defenceArmBT;
		Button defenceDisArmBT;
	}
}
