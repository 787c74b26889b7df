/*
 * Stand-in for com.videogo.openapi.bean.EZCameraInfo of the Ezviz video cloud SDK (com.videogo): a camera of the
 * account, as EZOpenSDK.getCameraList gives it. Only the members the app calls; status 1 is online, 0 offline.
 */
package com.videogo.openapi.bean;

public class EZCameraInfo {

	private final String cameraId;
	private final String cameraName;
	private final int status;

	public EZCameraInfo(String cameraId, String cameraName, int status) {
		this.cameraId = cameraId;
		this.cameraName = cameraName;
		this.status = status;
	}

	public String getCameraId() {
		return cameraId;
	}

	public String getCameraName() {
		return cameraName;
	}

	public int getStatus() {
		return status;
	}

}
