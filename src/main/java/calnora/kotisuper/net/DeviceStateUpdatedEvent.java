/*
 * Event describing a device state change, either as a whole message or as separate type, device id
 * and value strings; each constructor leaves the other form null, and setters can change any field
 * later.
 */
package calnora.kotisuper.net;

import java.util.EventObject;

import calnora.kotisuper.msg.base.Msg;

public class DeviceStateUpdatedEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private String type;
	private String deviceId;
	private String value;
	private Msg msg;

	public DeviceStateUpdatedEvent(Object source, Msg msg) {
		super(source);
		this.msg = msg;
	}
	
	public DeviceStateUpdatedEvent(Object source, String type, String deviceId,String value) {
		super(source);
		this.type = type;
		this.deviceId = deviceId;
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String xgwId) {
		this.deviceId = xgwId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String val) {
		this.value = val;
	}
	
	public Msg getMsg() {
		return msg;
	}

	public void setMsg(Msg msg) {
		this.msg = msg;
	}
}
