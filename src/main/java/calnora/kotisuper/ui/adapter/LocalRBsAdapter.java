/*
 * Binds a list of strings to rows that each show the text and a radio button whose checked state
 * comes from isCheckedList, a parallel list with one flag per string, all false at first. Callers
 * set flags and selectPosition, then refresh the list. setHaveClickLocalRBList(false) clears the
 * flag at selectPosition.
 */
package calnora.kotisuper.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import calnora.kotisuper.R;
import calnora.kotisuper.db.BoxConfig;

public class LocalRBsAdapter extends BaseAdapter {
	private Context mContext;
	public int selectPosition = 0;
	public boolean isClickLocalRBList = false;

	public BoxConfig selectBox;
	private List<String> allLocalRBs = new ArrayList<String>();
	public List<Boolean> isCheckedList = new ArrayList<Boolean>();

    public LocalRBsAdapter(Context context, List<String> rbs) {
        mContext = context;
        // The list is kept by reference, and isCheckedList is sized from it only here, so getView
        // assumes the two stay the same length.
        allLocalRBs = rbs;
        for (int i = 0, n = allLocalRBs.size(); i < n; i++) isCheckedList.add(false);
    }
    public void setHaveClickLocalRBList(boolean isHave) {
        isClickLocalRBList = isHave;
        // Turning the click mode off unchecks only the row at selectPosition; every other flag
        // keeps its value.
        if (!isClickLocalRBList) isCheckedList.set(selectPosition, false);
    }

	@Override
	public int getCount() {
		return allLocalRBs.size();
	}

	@Override
	public Object getItem(int position) {
		return allLocalRBs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
        	holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.choose_channel_item, null);
			holder.channelName = (TextView) convertView.findViewById(R.id.choose_channel_name);
			holder.channelRb = (RadioButton) convertView.findViewById(R.id.choose_channel_rb);
			// The radio button takes neither clicks nor focus, so touches reach the row's item
			// click and its state changes only through isCheckedList.
			holder.channelRb.setClickable(false);
			holder.channelRb.setFocusable(false);
			holder.channelRb.setFocusableInTouchMode(false);
			holder.channelName.setTextSize(18);
			convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
		holder.channelRb.setChecked(isCheckedList.get(position));
        holder.channelName.setText(allLocalRBs.get(position));
        return convertView;
	}
	
	class ViewHolder {
		public RadioButton channelRb;
		public TextView channelName;
	}
}
