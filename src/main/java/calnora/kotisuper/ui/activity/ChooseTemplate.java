/*
 * Lets the user pick a template for a device from a Gallery of images and saves the choice as the
 * device's 1-based module_id. The device and the activity class to open next arrive as intent
 * extras. The gallery starts at module_id - 1, and each selection updates selectPos. Confirming
 * saves the device through DataManage and opens the target class with the device and its id; going
 * back opens the same target without saving. Both paths finish this activity.
 */
package calnora.kotisuper.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.view.layout.TitleBar;
import calnora.kotisuper.utils.Utils;

/**
 * 选择模板类
 * 
 */
public class ChooseTemplate extends TemplateActivity {
	
	int selectPos = 0;
	Button next_bt;
	private Gallery gallery;
	HiDevice device;
	/**
	 * Read from the "targetclass" extra and used by both the confirm path and the back path.
	 */
	Class targetClass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_template);
		device = (HiDevice)getIntent().getSerializableExtra("device");
		targetClass = (Class) getIntent().getSerializableExtra("targetclass");
		// module_id is 1-based and gallery positions are 0-based, so module_id 3 selects position
		// 2. The result must fall within the adapter's count.
		selectPos = device.module_id - 1;
		init();
	}

	private void init() {
		//下一步按钮初始化
		next_bt = (Button) findViewById(R.id.next_bt);
		next_bt.setText(R.string.ok);
		next_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turns the 0-based position back into a 1-based id, so position 2 is stored as 3.
				device.module_id = selectPos + 1;
				DataManage.updateDevice(device, ChooseTemplate.this);
				Intent it = new Intent(ChooseTemplate.this, targetClass);
				it.putExtra("device_controll_deviceId", device.device_id);
				Bundle bundle = new Bundle();
				bundle.putSerializable("device", device);
				it.putExtras(bundle);
				Log.i("ChooseTemplate", "device.module_id=" + device.module_id);
				startActivity(it);
				// Finishing keeps this screen out of the back stack, so Back from the target does
				// not return here.
				finish();
			}
		});
		gallery = (Gallery) findViewById(R.id.gallery);
		ImageAdapter adapter = new ImageAdapter();
		gallery.setSpacing(Utils.dip2px(this, 10));
		gallery.setAdapter(adapter);
		gallery.setSelection(selectPos);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectPos = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	class ImageAdapter extends BaseAdapter {
		public ImageAdapter() {
		}

		/**
		 * 可以理解为从0到getCount()的图片位置，最后会根据这个position取出其对应的View
		 */
		@Override
		public int getCount() {
			// The item count follows tempImgResIds, so valid module_id values run from 1 to its
			// length.
			return tempImgResIds.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new ImageView on every call. The 10 dp padding on each side is added to the
			// gallery's 10 dp spacing between items.
			ImageView imageView = new ImageView(ChooseTemplate.this);
			imageView.setImageResource(tempImgResIds[position]);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setPadding(Utils.dip2px(ChooseTemplate.this, 10), 0, Utils.dip2px(ChooseTemplate.this, 10), 0);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Parameter.windowsW - Utils.dip2px(ChooseTemplate.this, 100), Parameter.windowsH));
			return imageView;
		}
	}

	@Override
	public void eventNotifyReceived(String uuid, long seq, String varName,
			String value) {
	}
	@Override
	protected void setTipView(Button tip_left_bt, Button tip_right_bt,
			TextView tip_tv) {
	}

	@Override
	protected void setupTitleBar(TitleBar mTitleBar2) {
		mTitleBar2.setRigthText(R.string.ok);
		mTitleBar2.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
			@Override
			public void onRightClick() {
			}
			@Override
			public void onMoreBtClick() {
			}
			@Override
			public void onLeftClick() {
				// The title's left button goes through onBackPressed, so it also discards the
				// selection.
				onBackPressed();
			}
			@Override
			public void onMiddleClick() {
			}
		}, true, false, false);
	}
	@Override
	public void onBackPressed() {
		// Opens the target with the device unchanged, because module_id is updated only when the
		// choice is confirmed.
		finish();
		Intent it = new Intent(this, targetClass);
		it.putExtra("device_controll_deviceId", device.device_id);
		Bundle bundle = new Bundle();
		bundle.putSerializable("device", device);
		it.putExtras(bundle);
		startActivity(it);
		super.onBackPressed();
	};
}
