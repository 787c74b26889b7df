/*
 * Backs a list of alarm history records: each row shows a 1-based number, the description, the
 * alarm time and the disarm time of one HISTORY_ALARM_RESPONSE, with text and row sizes taken from
 * Parameter. getCount, getItem and getView all read the list passed in, which is held by
 * reference. A row's delete button opens a confirmation dialog whose OK action removes that record
 * from the same list and redraws the view. setList swaps in a new list but does not redraw.
 */
package calnora.kotisuper.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import calnora.kotisuper.R;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.msg.body.HISTORY_ALARM_RESPONSE;
import calnora.kotisuper.utils.ScreenUtil;

public class DefenceHistoryAdapter extends BaseAdapter {
	private final static String TAG = "DefenceHistoryAdapter";

	/**
	 * @description 上下文对象
	 */
	private Context mContext;
	/**
	 * @description 数据源
	 */
	private List<HISTORY_ALARM_RESPONSE> mList;

	/**
	 * The list is kept by reference, not copied, so a delete made from the dialog also removes the
	 * record from the caller's list.
	 */
	public DefenceHistoryAdapter(Context context,
			List<HISTORY_ALARM_RESPONSE> list) {
		this.mContext = context;
		this.mList = list;
	}
	
	/**
	 * Only the reference is replaced and notifyDataSetChanged is not called, so the caller must
	 * refresh afterwards or the rows shown can disagree with getCount.
	 */
	public void setList(List<HISTORY_ALARM_RESPONSE> list) {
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
		// The id is just the row position, so ids shift down after a record above is deleted.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// position must be below mList.size(), or get throws before any view is built.
		HISTORY_ALARM_RESPONSE map = mList.get(position);

		// A fresh row is inflated every time; rows are not recycled
		DefenceHistoryItem defenceHistoryItem = new DefenceHistoryItem();
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.defence_history_listview_item, null);

		defenceHistoryItem.defenceHistoryNum = (TextView) convertView
				.findViewById(R.id.defence_history_number);
		defenceHistoryItem.defenceHistoryName = (TextView) convertView
				.findViewById(R.id.defence_history_name);
		defenceHistoryItem.defenceHistoryAlarmTime = (TextView) convertView
				.findViewById(R.id.defence_history_alarmtime);
		defenceHistoryItem.defenceHistoryDisAlarmTime = (TextView) convertView
				.findViewById(R.id.defence_history_disalarmtime);
		defenceHistoryItem.defenceHistoryDel = (Button) convertView
				.findViewById(R.id.defence_history__deleteBT);
		defenceHistoryItem.defenceHistoryLL = (LinearLayout) convertView
				.findViewById(R.id.defence_historyLL);

		// Sizes are in raw pixels, and the cast to int drops any fraction of the Parameter value.
		defenceHistoryItem.defenceHistoryNum
				.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) Parameter.TEXTSIZE_18SP);
		defenceHistoryItem.defenceHistoryName
				.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) Parameter.TEXTSIZE_18SP);
		defenceHistoryItem.defenceHistoryAlarmTime
				.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) Parameter.TEXTSIZE_18SP);
		defenceHistoryItem.defenceHistoryDisAlarmTime
				.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) Parameter.TEXTSIZE_18SP);
		defenceHistoryItem.defenceHistoryDel
				.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) Parameter.TEXTSIZE_18SP);
		// Row height scales with screen height, multiplied before the integer division: a 1440 px
		// screen gives 1440*186/1440 = 186 px, and a 720 px screen gives 93.
		LinearLayout.LayoutParams defenceHistoryLL_allparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Parameter.SCREEN_HEIGHT*186/1440);
		defenceHistoryItem.defenceHistoryLL
				.setLayoutParams(defenceHistoryLL_allparams);
		ScreenUtil.setViewSizeInScreen(defenceHistoryItem.defenceHistoryDel,
				130, 130, 20,3); // 130,130宽高比例


				// position is captured when the row is bound; after a delete, notifyDataSetChanged
				// rebuilds every row, so each button gets its new position.
				defenceHistoryItem.defenceHistoryDel
				.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.i(TAG, "position=="+position);

						// The prompt is a centred TextView passed as the dialog's custom title,
						// with no separate message.
						TextView tv = new TextView(mContext);
						tv.setText(R.string.defence_hitory_delete_dialog);
						tv.setGravity(Gravity.CENTER);
						LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
						tv.setLayoutParams(layoutParams);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) Parameter.TEXTSIZE_26SP);
						Dialog dialog = new AlertDialog.Builder(mContext)
								.setCustomTitle(tv)
								.setPositiveButton(R.string.dialog_ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// The record is removed from the shared list first,
												// and the adapter is then told to redraw, so
												// numbering restarts from 1 without a gap.
												mList.remove(position);
												DefenceHistoryAdapter.this.notifyDataSetChanged();
											}
										})
								.setNegativeButton(R.string.dialog_cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create();
						dialog.show();
					}
				});
		convertView.setTag(defenceHistoryItem);
		// Display numbers are 1-based: position 0 shows "1".
		defenceHistoryItem.defenceHistoryNum.setText((position + 1) + "");
		defenceHistoryItem.defenceHistoryName.setText(map.getDESCRIPTION());
		defenceHistoryItem.defenceHistoryAlarmTime.setText(map.getALARMTIME());
		defenceHistoryItem.defenceHistoryDisAlarmTime.setText(map.getDISALARMTIME());

		return convertView;
	}

	/**
	 * @description 记录每条item上的显示信息ID
	 */
	class DefenceHistoryItem {
		public TextView defenceHistoryNum;
		public TextView defenceHistoryName;
		public TextView defenceHistoryAlarmTime;
		public TextView defenceHistoryDisAlarmTime;
		public Button defenceHistoryDel;
		public LinearLayout defenceHistoryLL;
	}
}
