/*
 * Shows every scene icon from HiScene.ingResIds in a grid and hands the tapped position back to
 * the screen that opened it. Myadapter gives the grid one image per array entry, and a tap puts
 * that position under IMG_POS in the result Intent with RESULT_OK, then finishes. The caller must
 * therefore start this screen for a result and read IMG_POS as an index into the same array.
 */
package calnora.kotisuper.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.db.HiScene;
import calnora.kotisuper.ui.view.layout.TitleBar;

/**
 * 情景设置－选择图标
 */
public class Scene_add_two extends TemplateActivity {

	private static final String TAG = "Scene_add_two";
	/**
	 * Key for the chosen grid position in the result extras; Scene_edit_one reads it back through
	 * this same constant.
	 */
	public static final String IMG_POS = "img_pos";
	private GridView gv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_scene_two);
		init();
	}

	private void init() {
		gv_content = (GridView)findViewById(R.id.gv_content);
		gv_content.setAdapter(new Myadapter());
		gv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putInt(IMG_POS, position);
				intent.putExtras(b);
				// Only this path sets a result; leaving by back or the title bar sets none, so no
				// data Intent comes back.
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * Row holder kept in the item view's tag, so a recycled row skips findViewById.
	 */
	class Item {
		ImageView senseImg;

	}

	class Myadapter extends BaseAdapter {
		public static final String TAG = "Myadapter";

		public Myadapter() {
		}

		public int getCount() {
			// One grid cell per icon resource, so a tapped position is a valid index into
			// HiScene.ingResIds.
			return HiScene.ingResIds.length;
		}

		public Integer getItem(int position) {

			return HiScene.ingResIds[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Item item;
			// A null convertView means a fresh inflate; otherwise the holder stored in its tag is
			// reused and only the image is reset.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.sense_img_item, null);
				item = new Item();
				item.senseImg = (ImageView) convertView
						.findViewById(R.id.sense_img);
				convertView.setTag(item);
			} else {
				item = (Item) convertView.getTag();
			}
			item.senseImg.setImageResource(HiScene.ingResIds[position]);
			return convertView;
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
