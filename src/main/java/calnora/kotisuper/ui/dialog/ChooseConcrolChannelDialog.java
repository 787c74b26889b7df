/*
 * Lets the user pick one control channel from a list whose first row is the direct-control channel
 * and whose other rows are the given BoxConfig entries. ChannelAdapter keeps one checked flag per
 * row and moves the check when a radio button is tapped. The chosen row index is kept in
 * selectPosition and, once that row is bound, its BoxConfig in selectBox. Subclasses implement
 * clickOkBtn, which runs after OK dismisses the dialog and can read those two public fields.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import calnora.kotisuper.R;
import calnora.kotisuper.db.BoxConfig;
import calnora.kotisuper.macro.Parameter;

/**
 * 选择控制的主机通道
 * 
 * 
 */
public abstract class ChooseConcrolChannelDialog extends BaseDialog implements
		android.view.View.OnClickListener {

	private Context mContext;
	// 选择主机通道列表控件
	private ListView mChannelLv;

	// 可选择的通道
	List<BoxConfig> allBoxConfig = new ArrayList<BoxConfig>();
	private int[] mBtnIds = { R.id.choose_channel_cancel_btn,
			R.id.choose_channel_ok_btn };
	// 选择主机通道列表的adapter
	private ChannelAdapter channelAdapter;
	// 用户选择的主机通道的选项
	public int selectPosition = 0;
	public BoxConfig selectBox = null;

	public ChooseConcrolChannelDialog(Context context, List<BoxConfig> allBoxConfig) {
		this(context, R.style.Theme_base_Transparent);
		setContentView(R.layout.choose_control_channel_dialog);
		setCanceledOnTouchOutside(true);
		this.mContext = context;
		this.allBoxConfig = allBoxConfig;
		this.initViews();
	}

	public ChooseConcrolChannelDialog(Context context, int theme) {
		super(context, theme);
	}

	private void initViews() {
		for (int id : mBtnIds) {
			this.findViewById(id).setOnClickListener(this);
		}
		this.channelAdapter = new ChannelAdapter();
		this.mChannelLv = (ListView) findViewById(R.id.choose_channel_lv);
		this.mChannelLv.setAdapter(channelAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_channel_cancel_btn:
			this.dismiss();
			break;
		// Dismissing first means clickOkBtn runs after dismiss(); the cancel button and a touch
		// outside close the dialog without calling it.
		case R.id.choose_channel_ok_btn:
			this.dismiss();
			clickOkBtn();
			break;
		}
	}

	public abstract void clickOkBtn();

	/**
	 * 主机通道列表的adapter，第0项为直接控制通道
	 * 
	 * 
	 */
	class ChannelAdapter extends BaseAdapter {

		public List<Boolean> isCheckedList = new ArrayList<Boolean>();

		public ChannelAdapter() {
			// There is one flag per row, sized from the list as it is when the adapter is built.
			// With two boxes the flags are [true, false, false], so the direct-control row starts
			// checked, matching selectPosition 0.
			int count = allBoxConfig.size() + 1;
			for (int i = 0; i < count; i++) {
				if (i == 0) {
					this.isCheckedList.add(true);
				} else {
					this.isCheckedList.add(false);
				}
			}
		}

		public int getCount() {
			return allBoxConfig.size() + 1;
		}

		public Object getItem(int position) {
			// Row 0 has no BoxConfig, so it returns null; row n returns allBoxConfig entry n - 1.
			if (position == 0) {
				return null;
			} else {
				int pos = position - 1;
				return allBoxConfig.get(pos);
			}

		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.choose_channel_item, null);
				viewHolder.channelName = (TextView) convertView
						.findViewById(R.id.choose_channel_name);
				viewHolder.channelRb = (RadioButton) convertView
						.findViewById(R.id.choose_channel_rb);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.channelRb.setChecked(isCheckedList.get(position));
			if (position == 0) {// “直接控制”通道
				// The direct-control row shows the current server's name, or the app name when no
				// server is set.
				if (Parameter.curServer == null) {
					viewHolder.channelName.setText(R.string.app_name);
				} else {
					viewHolder.channelName.setText(Parameter.curServer.name);
				}
			} else {
				int pos = position - 1;

				BoxConfig boxConfig = allBoxConfig.get(pos);
				// selectBox is assigned only here, when the row at selectPosition is bound;
				// choosing row 0 leaves it holding whatever it held before.
				if (selectPosition == position) {
					selectBox = boxConfig;
				}

				if (boxConfig != null) {
					viewHolder.channelName.setText(boxConfig.boxName);
				}
			}
			// A new listener is set on every bind so that it captures this row's position. The
			// RadioButtons are not grouped, so single choice is kept by clearing the old flag,
			// setting the new one and redrawing. Tapping the row that is already selected changes
			// nothing.
			viewHolder.channelRb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectPosition != position) {
						isCheckedList.set(selectPosition, false);
						isCheckedList.set(position, true);
						selectPosition = position;
						ChannelAdapter.this.notifyDataSetChanged();
					}
				}
			});

			return convertView;
		}

	}

	class ViewHolder {
		private TextView channelName;
		public RadioButton channelRb;
	}
}
