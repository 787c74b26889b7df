/*
 * Second screen of the IR device wizard. It reads the device kind and its name resource from the
 * intent, chooses that kind's template pictures and shows them in a Gallery. On Next it passes
 * kind, name and selected template (position + 1) to Device_ir_add_three. It then finishes, so
 * Back from step three skips this screen.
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
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.view.layout.TitleBar;
import calnora.kotisuper.utils.Utils;

/**
 * Second step of adding an IR device: the user picks the key layout template of the chosen kind,
 * then Device_ir_add_three asks for the channel. The template is passed 1-based, as module_id.
 */
public class Device_ir_add_two extends TemplateActivity {
	private static final String TAG = "Device_ir_add_two";
	TextView tip_tv;
	Button next_bt;
	private Gallery gallery;
	/**
	 * Defaults to 1 when the extra is missing, which falls to the default branch below.
	 */
	int subtype;
	int subTypeNameResid;
	/**
	 * Starts at 0, so pressing Next without moving the Gallery sends template 1.
	 */
	int selectPos = 0;
	/** Template pictures in the order of the controllers' tempImgResIds (index = module_id - 1). */
	int[] imgResIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_ir_add_two);
		subtype = getIntent().getIntExtra(Device_ir_add_three.DEVICE_ADD_SUBTYPE, 1);
		subTypeNameResid = getIntent().getIntExtra(Device_ir_add_three.DEVICE_ADD_SUBTYPE_NAME, R.string.tv);
		// Kinds 2, 3, 4, 6 and 99 have their own pictures, and every other kind, including 1, gets
		// the three default ones. The array length is the number of templates offered; kind 3, for
		// example, offers two, so template is 1 or 2.
		switch (subtype) {
		case 2:
			imgResIds = new int[]{R.drawable.bf_temp_1, R.drawable.bf_temp_2, R.drawable.bf_temp_3};
			break;
		case 3:
			imgResIds = new int[]{R.drawable.gf_temp_1, R.drawable.gf_temp_2};
			break;
		case 4:
			imgResIds = new int[]{R.drawable.ac_temp_1, R.drawable.ac_temp_2};
			break;
		case 6:
			imgResIds = new int[]{R.drawable.tyy_temp_1, R.drawable.tyy_temp_2};
			break;
		case 99:
			imgResIds = new int[]{R.drawable.qit_temp_1, R.drawable.qit_temp_2};
			break;
		default:
			imgResIds = new int[]{R.drawable.tv_temp_1, R.drawable.tv_temp_2, R.drawable.tv_temp_3};
			break;
		}
		init();
	}

	private void init() {
		tip_tv = (TextView) findViewById(R.id.tip_tv);
		tip_tv.setText(R.string.adddevice_two_tip);
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setSpacing(Utils.dip2px(this, 10));
		gallery.setAdapter(new ImageAdapter());
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Also fires for the first selection, position 0, when the Gallery is laid out.
				selectPos = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		next_bt = (Button) findViewById(R.id.next_bt);
		next_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "subtype=" + subtype + " template=" + (selectPos + 1));
				Intent intent = new Intent(Device_ir_add_two.this, Device_ir_add_three.class);
				intent.putExtra(Device_ir_add_three.DEVICE_ADD_SUBTYPE_NAME, subTypeNameResid);
				intent.putExtra(Device_ir_add_three.DEVICE_ADD_SUBTYPE, subtype);
				// Converts to 1-based; for example, position 2 of three pictures becomes template
				// 3.
				intent.putExtra(Device_ir_add_three.DEVICE_ADD_TEMPLATE, selectPos + 1);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Feeds the Gallery from imgResIds, with one item per template; getItem returns the resource
	 * id as an Integer.
	 */
	class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return imgResIds.length;
		}

		@Override
		public Object getItem(int position) {
			return imgResIds[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Creates a new ImageView on every call and does not reuse convertView.
			ImageView imageView = new ImageView(Device_ir_add_two.this);
			imageView.setImageResource(imgResIds[position]);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Width is Parameter.windowsW less Utils.dip2px(this, 100); height fills the Gallery.
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Parameter.windowsW - Utils.dip2px(Device_ir_add_two.this, 100),
					Gallery.LayoutParams.MATCH_PARENT));
			return imageView;
		}
	}

	/**
	 * The template's event and tip hooks do nothing on this screen.
	 */
	@Override
	public void eventNotifyReceived(String wrAddress, long streamId, String eventName,
									String eventArgs) {
	}

	@Override
	protected void setTipView(Button btn_left, Button btn_right, TextView tipText) {
	}

	@Override
	protected void setupTitleBar(TitleBar mTitleBar) {
		mTitleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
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
				// Runs the listener's base behaviour before going back.
				super.onLeftClick();
				onBackPressed();
			}
		}, true, false, false);
	}
}
