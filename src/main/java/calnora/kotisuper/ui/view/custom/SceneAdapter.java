/*
 * Feeds HiScene items to a draggable grid: getView builds or reuses a cell per scene, sizes its
 * icon from the screen height and shows a delete badge while the SceneControll activity is in
 * delete mode. Tapping the badge opens a DelDialog that deletes the scene through DataManage, and
 * the shared isShowDelDialog flag stops a second dialog from opening until the first is answered.
 * When a drag ends, exchange rewrites the index fields, stores them, re-sorts the list and hands
 * the moved item and its cell back to the activity.
 */
package calnora.kotisuper.ui.view.custom;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiScene;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.activity.SceneControll;
import calnora.kotisuper.ui.dialog.CustomDialog;
import calnora.kotisuper.ui.drag1.BaseDynamicGridAdapter;

public class SceneAdapter extends BaseDynamicGridAdapter<HiScene> {

	public static final String TAG = "SceneAdapter";
	private SceneControll mContext;
	/**
	 * Every cell view inflated so far, in inflation order; exchange looks a cell up here by grid
	 * position.
	 */
	private List<View> views;
	/**
	 * Set when a delete dialog opens and cleared when it is declined or a delete succeeds, so
	 * repeated badge taps open only one dialog.
	 */
	public boolean isShowDelDialog = false;
	
	public SceneAdapter(SceneControll context, List<HiScene> list, int page,
			int columncount) {
		super(context, list, columncount);
		this.mContext = context;
		views = new ArrayList<View>();
	}

	public List<View> getViews() {
		return views;
	}

	public List<HiScene> getList() {
		return mItems;
	}

	/**
	 * Replaces the backing list without refreshing the grid, so the caller must call
	 * notifyDataSetChanged.
	 */
	public void setList(ArrayList<HiScene> mItems) {
		this.mItems = mItems;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public HiScene getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HiScene scene = mItems.get(position);
		final DeviceItem sceneItem;
		// New cells keep a DeviceItem holder in their tag so reused cells skip the findViewById
		// lookups; only new cells are added to views.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.gridview_item, null);
			sceneItem = new DeviceItem();
			sceneItem.mDeviceIcon = (ImageView) convertView
					.findViewById(R.id.icon);
			sceneItem.mDeviceName = (TextView) convertView
					.findViewById(R.id.name);
			sceneItem.mDelIcon = (ImageView) convertView
					.findViewById(R.id.delicon);

			convertView.setTag(sceneItem);
			views.add(convertView);
		} else {
			sceneItem = (DeviceItem) convertView.getTag();
		}
		// icon size scaled from a 1024px reference height
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
				110 * Parameter.windowsH / 1024,
				110 * Parameter.windowsH / 1024);
		// With a windowsH of 2048 the icon is 220 by 220 px.
		sceneItem.mDeviceIcon.setLayoutParams(param);
		int res = getImgRes(scene);
		sceneItem.mDeviceIcon.setImageResource(res);

		sceneItem.mDelIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isShowDelDialog) {
					isShowDelDialog = true;
					DelDialog delDialog = new DelDialog(mContext, false, true,
							false, true, true, scene);
					delDialog.show();
				}

			}
		});

		sceneItem.mDeviceName.setText(scene.name);
		// Re-checked on every bind because a reused cell may still carry the previous visibility.
		if (mContext.isDel)
			sceneItem.mDelIcon.setVisibility(View.VISIBLE);
		else
			sceneItem.mDelIcon.setVisibility(View.GONE);

		return convertView;
	}

	/**
	 * Returns the ingResIds entry at the first position whose trimmed iconName equals the scene's
	 * trimmed icon, or 0 when nothing matches.
	 */
	private int getImgRes(HiScene scene) {
		int res = 0;
		int length = HiScene.iconName.length;
		for (int i = 0; i < length; i++) {
			String scenename = HiScene.iconName[i];
			if (scenename.trim().equals(scene.icon.trim())) {
				res = HiScene.ingResIds[i];
				break;
			}

		}
		return res;
	}

	@Override
	public void exchange(int startPosition, int endPosition) {
		Log.e("DragGrid", "exchange startPosition=" + startPosition
				+ " endPosition=" + endPosition);
		// shift the index values of the items between the two positions
		if (startPosition > endPosition) {
			// Moving backwards, e.g. start 3 to end 1: the item at 1 takes the index of the item
			// at 2, and the items at 2 and 3 each gain one.
			for (int i = endPosition; i <= startPosition; i++) {
				if (i == endPosition) {
					mItems.get(i).index = mItems.get(i + 1).index;
				} else {
					mItems.get(i).index = mItems.get(i).index + 1;
				}
			}
		} else {
			// Moving forwards, e.g. start 1 to end 3: the item at 3 takes the index of the item at
			// 2, and the items at 2 and 1 each lose one.
			for (int i = endPosition; i >= startPosition; i--) {

				if (i == endPosition) {
					mItems.get(i).index = mItems.get(i - 1).index;
				} else {
					mItems.get(i).index = mItems.get(i).index - 1;
				}
			}
		}

		// The new indexes are stored first; only then is the list re-sorted by HiScene's natural
		// order and the grid refreshed.
		DataManage.updateScenes(mItems, startPosition, endPosition);

		Collections.sort(mItems);
		notifyDataSetChanged();
		// Relies on views holding cells in position order so that the cell at endPosition belongs
		// to the item there.
		mContext.setEdit(mItems.get(endPosition), views.get(endPosition));

	}

	class DeviceItem {
		ImageView mDeviceIcon;
		TextView mDeviceName;
		ImageView mDelIcon;
	}

	class DelDialog extends CustomDialog {
		HiScene scene;

		public DelDialog(Context context, boolean isTitlell,
				boolean isMessageTv, boolean isContentEt, boolean isVerLineMsg,
				boolean isRightBt, HiScene scene) {
			super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg,
					isRightBt);
			mMessage.setText(context.getString(R.string.is_del_item)
					+ scene.name);
			mLefterBtn.setText(calnora.kotisuper.R.string.no);
			right_button.setText(calnora.kotisuper.R.string.yes);
			this.scene = scene;
		}

		@Override
		protected void performLeftBtn() {
			dismiss();

			isShowDelDialog = false;
		}

		@Override
		protected void performRightBtn() {
			// Unless delScene returns a positive result, the dialog stays open and the flag stays
			// set.
			long result = DataManage.delScene(scene, mContext);
			Log.i(TAG, "result==" + result);
			if (result > 0) {
				dismiss();

				isShowDelDialog = false;
			}

		}

	}

}
