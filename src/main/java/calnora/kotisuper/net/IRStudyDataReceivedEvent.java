/*
 * Event pairing a device id with a received IR code string; setters can replace both values after
 * the event is built.
 */
package calnora.kotisuper.net;

import java.util.EventObject;

public class IRStudyDataReceivedEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private String irCode;
	private String deviceId;

	public IRStudyDataReceivedEvent(final Object o, final String deviceId, final String irCode) {
		super(o);
		this.deviceId = deviceId;
		this.irCode = irCode;
	}

	public String getIrCode() {
		return irCode;
	}

	public void setIrCode(String irCode) {
		this.irCode = irCode;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String devId) {
		this.deviceId = devId;
	}

}
