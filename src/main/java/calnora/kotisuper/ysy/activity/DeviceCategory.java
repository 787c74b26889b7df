/*
 * Device type enum in which each constant carries a string resource id, returned by getTextResId.
 */
package calnora.kotisuper.ysy.activity;

import calnora.kotisuper.R;

/**
 * 设备类型
 * 
 */
public enum DeviceCategory {
	IP_CAMERA(R.string.add_device);
	
	private int textResId;
	
	private DeviceCategory(int textResId) {
		this.textResId = textResId;
	}

	public int getTextResId() {
		return textResId;
	}
}
