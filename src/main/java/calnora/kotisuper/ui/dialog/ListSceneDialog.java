/*
 * Lets the user pick one scene from a list with radio-style rows and exposes the choice through
 * getSelectScene after the dialog closes. The static mCheckedPos carries the last picked position
 * across dialog instances, so a new dialog starts with that scene preselected. Row clicks move
 * mCheckedPos and selectScene together and redraw the list. Next keeps the selection, while Cancel
 * and the back key clear it to null.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import calnora.kotisuper.R;
import calnora.kotisuper.db.HiScene;

public class ListSceneDialog extends DeviceControlDialog {
	private static final String TAG = "ListSceneDialog";
	Button nextBt, cancelBt;
	ListView list;
	MyListAdapter listAdapter;

	private Context context;
	List<HiScene> sceneList;

	public HiScene getSelectScene() {
		return selectScene;
	}

	/**
	 * Starts as the scene at mCheckedPos, so pressing Next without touching the list returns the
	 * remembered scene.
	 */
	HiScene selectScene;

	public static int mCheckedPos;

	/**
	 * sceneList must hold at least one scene: with an empty list the fallback sets 0 and get(0)
	 * throws IndexOutOfBoundsException.
	 */
	public ListSceneDialog(Context mContext, List<HiScene> sceneList) {
		super(mContext, R.style.Theme_base);
		this.context = mContext;
		this.sceneList = sceneList;
		// A carried-over position past a shorter list falls back to the first scene.
		if (mCheckedPos >= sceneList.size())
			mCheckedPos = 0;
		selectScene = sceneList.get(mCheckedPos);
		Log.i(TAG, "mCheckedPos==" + mCheckedPos);
		initDialog();
	}

	public void initDialog() {

		setContentView(R.layout.dialog_listkey);

		list = (ListView) findViewById(R.id.list);
		listAdapter = new MyListAdapter();

		list.setAdapter(listAdapter);

		findViewById(R.id.next_layout).setVisibility(View.VISIBLE);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mCheckedPos = position;
				selectScene = sceneList.get(mCheckedPos);
				// The redraw is needed because getView picks rb_select or rb_noselect from
				// mCheckedPos; without it the previously marked row would stay marked.
				listAdapter.notifyDataSetChanged();
			}

		});

		findViewById(R.id.next_layout).setVisibility(View.VISIBLE);
		nextBt = (Button) findViewById(R.id.next_bt);
		cancelBt = (Button) findViewById(R.id.cancel);

		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectScene = null;
				dismiss();
			}
		});

		nextBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// selectScene is cleared before dismissing, so the back key acts as a cancel; the event
		// still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			selectScene = null;
			dismiss();
		}
		return super.onKeyDown(keyCode, event);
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
			return sceneList.size();
		}

		@Override
		public Object getItem(int position) {
			return sceneList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int p, View convertView, ViewGroup parent) {

			View view;
			final int position = p;

			view = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.radiobutton_checked_list, null);
			ImageView selectImg = (ImageView) view
					.findViewById(R.id.list_select);
			TextView name = (TextView) view.findViewById(R.id.list_name);
			HiScene scene = sceneList.get(p);
			// Exactly one row, the one at mCheckedPos, gets rb_select; e.g. mCheckedPos 2 marks
			// the third row.
			selectImg
					.setBackgroundResource(mCheckedPos == position ? R.drawable.rb_select
							: R.drawable.rb_noselect);
			name.setText(scene.name);

			return view;
		}

	}

}
