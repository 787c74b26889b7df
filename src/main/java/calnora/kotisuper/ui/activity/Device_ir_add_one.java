/*
 * First step of adding an IR device: a grid shows six device types, and tapping one starts
 * Device_ir_add_two with that type's name string id and numeric subtype, then closes this screen.
 * strResIds, ingResIds and subtypes are parallel arrays read by grid position. onCreate fills them
 * before init attaches the adapter and the click listener that read them.
 */
package calnora.kotisuper.ui.activity;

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
import calnora.kotisuper.ui.view.layout.TitleBar;

public class Device_ir_add_one extends TemplateActivity {
    private static final String TAG = "Device_ir_add_one";
    TextView tip_tv;
    private GridView gv_content;
    int[] strResIds;
    int[] ingResIds;
    int[] subtypes;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_scene_two);

        strResIds = new int[]{R.string.tv, R.string.dev_play, R.string.gongf, R.string.ac,
                R.string.touyj, R.string.qit};
        ingResIds = new int[]{R.drawable.device_tv_sel, R.drawable.device_play_sel,
                R.drawable.device_gongf_sel, R.drawable.device_ac_sel, R.drawable.device_touyj_sel,
                R.drawable.device_qit_sel};
        // Subtype codes sent on to the next step, matched by position. For example, the fifth tile
        // (position 4, R.string.touyj) sends 6, which Device_ir_add_three maps to the
        // DeviceTyyControll key tables, and the last tile sends 99.
        subtypes = new int[]{1, 2, 3, 4, 6, 99};
        init();
    }
    private void init() {
        tip_tv = (TextView) findViewById(R.id.tip_tv);
        tip_tv.setText(R.string.adddevice_one_tip);
        gv_content = (GridView) findViewById(R.id.gv_content);
        gv_content.setAdapter(new Myadapter());

        gv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Device_ir_add_one.this, Device_ir_add_two.class);
                // These extra keys are the same strings Device_ir_add_three reads as
                // DEVICE_ADD_SUBTYPE_NAME and DEVICE_ADD_SUBTYPE.
                intent.putExtra("device_add_subtype_name", strResIds[position]);
                intent.putExtra("device_add_subtype", subtypes[position]);
                startActivity(intent);
                // Because this screen finishes here, pressing Back on the next screen does not
                // return to this grid.
                finish();



            }
        });
    }
    class Myadapter extends BaseAdapter {
        public final static String TAG = "Myadapter";
        @Override
        public int getCount() {
            // The grid size comes from the image array, so strResIds and subtypes need at least as
            // many entries; getView and the click handler index them by the same position.
            return ingResIds.length;
        }

        @Override
        public Integer getItem(int position) {

            // Returns the tile's drawable id, not its subtype code.
            return ingResIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Item item = null;
            // Recycled cells keep their Item holder in the view tag, so findViewById runs only
            // when a cell is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.device_img_item, null);
                item = new Item();
                item.img = (ImageView) convertView.findViewById(R.id.img);
                item.textView = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(item);
            } else {
                item = (Item) convertView.getTag();
            }
            item.img.setImageResource(ingResIds[position]);
            item.textView.setText(strResIds[position]);
            return convertView;
        }

    }
    class Item {
        ImageView img;
        TextView textView;
    }

    @Override
    public void eventNotifyReceived(String wrAddress, long streamId,
                                    String eventName, String eventArgs) {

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
                // The left title bar button acts as Back.
                onBackPressed();
                super.onLeftClick();
            }
        }, true, false, false);
    }
}
