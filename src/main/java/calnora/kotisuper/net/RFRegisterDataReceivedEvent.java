/*
 * Mutable EventObject: the constructor passes the source to super, logs its creation and stores
 * both ids as given, without checks, so a null id is kept. The setters let listeners replace
 * either id after the event has been built.
 */
package calnora.kotisuper.net;

import android.util.Log;

import java.util.EventObject;

/**
 * Event carrying the device id and RF id of received register data.
 */
public class RFRegisterDataReceivedEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private String deviceId;
	private String rfId;

	public RFRegisterDataReceivedEvent(Object source, String deviceId,
                                       String rfID) {
		super(source);
		Log.i("UDPControllSocket", "init RFRegisterDataReceivedEvent");
		this.deviceId = deviceId;
		this.rfId = rfID;
	}

	public String getRfId() {
		return this.rfId;
	}

	public void setRfId(String rfId) {
		this.rfId = rfId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String DeviceID) {
		deviceId = DeviceID;

	}

}
