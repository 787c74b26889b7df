/*
 * Shows, in a dialog that closes on an outside touch, the devices linked to a box. The constructor
 * stores the caller's list, inflates the layout and calls initView, which either shows a hint when
 * the list is empty or attaches DevAdapter to the ListView. DevAdapter reads that same list on
 * every getCount and getView, so the rows show whatever the list holds when they are drawn. Each
 * row's icon comes from the static getImgRes, which other code can also call.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import calnora.kotisuper.R;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.macro.Parameter;

/**
 * 和智居盒子关联的设备
 * 
 */
public class BoxLinkDevDialog extends BaseDialog {

	private Context mContext;
	private TextView devNoneTv;// 没有设置关联设备的提示
	private ListView linkedDevLv;// 关联的设备
	private DevAdapter devAdapter;
	private List<HiDevice> ownerLinkedDevList = new ArrayList<HiDevice>();

	public BoxLinkDevDialog(Context context, List<HiDevice> ownerLinkedDevList) {
		this(context, R.style.Theme_base_Transparent);
		// The layout must be set before initView runs, because initView looks up its views with
		// findViewById. The list must be stored before it too, and must be non-null, since
		// initView calls size() on it.
		setContentView(R.layout.box_link_dev_dialog);
		this.mContext = context;
		this.ownerLinkedDevList = ownerLinkedDevList;
		this.setCanceledOnTouchOutside(true);
		this.initView();
	}

	public BoxLinkDevDialog(Context context, int theme) {
		super(context, theme);
	}

	private void initView() {
		this.devNoneTv = (TextView) this.findViewById(R.id.box_link_dev_none_tip);
		this.linkedDevLv = (ListView) this.findViewById(R.id.box_link_dev_list);
		this.devAdapter = new DevAdapter();

		// The adapter is only attached when there is at least one device; with an empty list the
		// ListView has no adapter and is hidden.
		if (ownerLinkedDevList.size() > 0) {
			this.isShowDevNoneTv(View.GONE);
			this.linkedDevLv.setAdapter(devAdapter);
		} else {
			this.isShowDevNoneTv(View.VISIBLE);
		}
	}

	/**
	 * 该用户是否添加供有设备
	 * 
	 * @param visible
	 *            View.VISIBLE 显示 未设置设备提示，其他值 显示 关联的设备列表
	 */
	private void isShowDevNoneTv(int visible) {
		// Only View.VISIBLE is tested, so GONE, INVISIBLE or any other value shows the list and
		// hides the hint; the two views are always toggled together.
		if (visible == View.VISIBLE) {
			this.devNoneTv.setVisibility(View.VISIBLE);
			this.linkedDevLv.setVisibility(View.GONE);
		} else {
			this.devNoneTv.setVisibility(View.GONE);
			this.linkedDevLv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 根据设备的type返回相应的图片资源
	 * 
	 * @param linkedDevice
	 * @return 图片资源id，未知类型时为0
	 */
	public static int getImgRes(HiDevice linkedDevice) {
		// Stays 0 for any type not matched below, and also within types 4 and 11 for any sub_type
		// or device_id that is not matched, so callers get 0 instead of a drawable id.
		int res = 0;
		switch (linkedDevice.type) {
		case 1:// 普通灯和调光灯
			if (1 == linkedDevice.sub_type) {// 调光灯
				res = R.drawable.device_dimmable;
			} else { // 普通灯
				res = R.drawable.device_lamp;
			}
			break;
		case 2:// 窗帘
			res = R.drawable.device_curtain_close;
			break;
		case 3:// 插座
			res = R.drawable.device_cz;
			break;
		// The checks are separate ifs on sub_type, but each tests a distinct value, so at most one
		// of them assigns res.
		case 4:
			if (linkedDevice.sub_type == 4 || linkedDevice.sub_type == 7) {
				res = R.drawable.device_ac;
			}
			if (linkedDevice.sub_type == 1) {
				res = R.drawable.device_tv;
			}
			if (linkedDevice.sub_type == 2) {
				res = R.drawable.device_play;
			}
			if (linkedDevice.sub_type == 3) {
				res = R.drawable.device_gongf;
			}

			if (linkedDevice.sub_type == 5) {
				res = R.drawable.device_music;
			}
			
			if (linkedDevice.sub_type == 99) {
				res = R.drawable.device_qit1;
			}
			if (linkedDevice.sub_type == 6) {
				res = R.drawable.device_tyy1;
			}
			break;
		case 6:
			res = R.drawable.sensor; 
			break;
		case 7:
			res = R.drawable.device_outchannel; 
			break;
		case 11: 
			if (linkedDevice.device_id.startsWith("73")) {
				res = R.drawable.device_qit1;
			}
			break;
		default:
			break;
		}

		return res;
	}

	/**
	 * 和智居盒子相关的设备
	 * 
	 * 
	 */
	class DevAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ownerLinkedDevList.size();
		}

		@Override
		public Object getItem(int position) {
			return ownerLinkedDevList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HiDevice linkedDevice = ownerLinkedDevList.get(position);
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.box_linked_dev_item, null);
				viewHolder.linkedDevImg = (ImageView) convertView
						.findViewById(R.id.box_link_dev_img);
				viewHolder.linkedDevName = (TextView) convertView
						.findViewById(R.id.box_link_dev_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The icon is sized as a square from the stored window width, scaled from a 1024-wide
			// reference: for windowsW 1080, 1080*110/1024 = 118800/1024 = 116 pixels. Multiplying
			// before the integer division keeps the rounding loss under one pixel.
			LinearLayout.LayoutParams wrLp = new LinearLayout.LayoutParams(
					Parameter.windowsW * 110 / 1024, Parameter.windowsW * 110 / 1024);
			viewHolder.linkedDevImg.setLayoutParams(wrLp);

			// A null entry skips binding, so the row keeps whatever image and name its reused view
			// already showed.
			if (linkedDevice != null) {
				int res = getImgRes(linkedDevice);
				viewHolder.linkedDevImg.setImageResource(res);
				viewHolder.linkedDevName.setText(linkedDevice.name);
			}
			return convertView;
		}

	}

	class ViewHolder {
		ImageView linkedDevImg;
		TextView linkedDevName;
	}
}
