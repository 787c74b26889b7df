/*
 * Holds one link between a device and a subarea, with the floor and room given both by guid and by
 * name, plus a code type and remarks. It has only getters and setters and no logic, so keeping the
 * names in step with the guids is left to the caller.
 */
package calnora.kotisuper.db;

public class Device_Link_SubArea {
	
	public String guid;
	public String device_guid;
	/**
	 * subarea_id is an int here but a String in DeviceSubareaKeyValue, so copying between the two
	 * classes needs a conversion, and parsing a non-numeric string would throw
	 * NumberFormatException.
	 */
	public int subarea_id;
	public int code_type;
	public String floor_guid;
	public String floor_name;
	public String room_guid;
	public String room_name;
	/**
	 * Starts at 1 and has no getter or setter, so it can only be read or changed through the
	 * public field.
	 */
	public int onlyState=1;
	public String remarks;
	
	
	
	
	
	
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
	public int getSubarea_id() {
		return subarea_id;
	}
	public void setSubarea_id(int subarea_id) {
		this.subarea_id = subarea_id;
	}
	public int getCode_type() {
		return code_type;
	}
	public void setCode_type(int code_type) {
		this.code_type = code_type;
	}
	public String getFloor_guid() {
		return floor_guid;
	}
	public void setFloor_guid(String floor_guid) {
		this.floor_guid = floor_guid;
	}
	public String getFloor_name() {
		return floor_name;
	}
	public void setFloor_name(String floor_name) {
		this.floor_name = floor_name;
	}
	public String getRoom_guid() {
		return room_guid;
	}
	public void setRoom_guid(String room_guid) {
		this.room_guid = room_guid;
	}
	public String getRoom_name() {
		return room_name;
	}
	public void setRoom_name(String room_name) {
		this.room_name = room_name;
	}
	
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	
	
}
