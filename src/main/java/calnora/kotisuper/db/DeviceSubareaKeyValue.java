/*
 * Holds one value entry that links a device, a subarea and a key, each named both by guid and by
 * id, along with two value strings and a code type. It has only a no-argument constructor and
 * plain getters and setters. String fields start null, while code_type starts at 0 because it is a
 * primitive int.
 */
package calnora.kotisuper.db;

public class DeviceSubareaKeyValue {
	
	public String guid;
	public String device_guid;
	public String device_id;
	public String subarea_guid;
	public String subarea_id;	
	/**
	 * code_type is a primitive int here, so an unset type cannot be told apart from type 0;
	 * passing a null Integer from ComKey or Com_Conf to setCode_type throws NullPointerException
	 * on unboxing.
	 */
	public int code_type;
	public String key_guid;
	public String key_id;
	/**
	 * key_value1 and key_value2 are free strings; the class does not check their format or require
	 * either one to be set.
	 */
	public String key_value1;
	public String key_value2;
	
	
	
	public DeviceSubareaKeyValue() {
		super();
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public String getDevice_guid() {
		return device_guid;
	}
	public void setDevice_guid(String device_guid) {
		this.device_guid = device_guid;
	}
	public String getDevice_id() {
		return device_id;
	}
	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	public String getSubarea_guid() {
		return subarea_guid;
	}
	public void setSubarea_guid(String subarea_guid) {
		this.subarea_guid = subarea_guid;
	}
	public String getSubarea_id() {
		return subarea_id;
	}
	public void setSubarea_id(String subarea_id) {
		this.subarea_id = subarea_id;
	}
	public int getCode_type() {
		return code_type;
	}
	public void setCode_type(int code_type) {
		this.code_type = code_type;
	}
	public String getKey_guid() {
		return key_guid;
	}
	public void setKey_guid(String key_guid) {
		this.key_guid = key_guid;
	}
	public String getKey_id() {
		return key_id;
	}
	public void setKey_id(String key_id) {
		this.key_id = key_id;
	}
	public String getKey_value1() {
		return key_value1;
	}
	public void setKey_value1(String key_value1) {
		this.key_value1 = key_value1;
	}
	public String getKey_value2() {
		return key_value2;
	}
	public void setKey_value2(String key_value2) {
		this.key_value2 = key_value2;
	}

	
	
}
