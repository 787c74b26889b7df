/*
 * Builds each menu row in code as a TextView of fixed height with the item's title and its left
 * and right icons. Rows are reused when the list passes back a TextView. The item list is kept as
 * given, not copied.
 */
package calnora.kotisuper.ui.adapter;

import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import calnora.kotisuper.ui.dialog.TitleMenuItem;
import calnora.kotisuper.utils.Utils;

/**
 * Rows of a title bar pop-up menu: one text row per item, with the item's icons beside it.
 */
public class MenuAdapter extends BaseAdapter {

	private Context mContext;
	private List<TitleMenuItem> mItems;

	public MenuAdapter(Context context, List<TitleMenuItem> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list never calls getItem or getView with it.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row;
		// A recycled row already has its layout and style, so only the text and icons are set
		// again below.
		if (convertView instanceof TextView) {
			row = (TextView) convertView;
		} else {
			row = new TextView(mContext);
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					Utils.dip2px(mContext, 44)));
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setTextColor(Color.WHITE);
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			row.setCompoundDrawablePadding(Utils.dip2px(mContext, 8));
			int pad = Utils.dip2px(mContext, 12);
			row.setPadding(pad, 0, pad, 0);
		}
		TitleMenuItem item = mItems.get(position);
		row.setText(item.getTitle());
		// Icons are set on every bind, because a recycled row may still carry the previous item's
		// icons. A null icon leaves that side empty.
		row.setCompoundDrawablesWithIntrinsicBounds(item.getLeftIcon(), null, item.getRightIcon(), null);
		return row;
	}
}
