/*
 * Holds a code string with its code type and the owner and scene it belongs to, using plain
 * getters and setters with no other logic; every field starts null, including the Integer
 * code_type.
 */
package calnora.kotisuper.db;

public class Com_Control_Code {
	public String guid;
	public String owner_guid;
	public String code;
	public Integer code_type;
	/**
	 * scene_id and scene_guid are set on their own; nothing in the class keeps them in step with
	 * each other.
	 */
	public String scene_id;
	public String scene_guid;
	
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public String getOwner_guid() {
		return owner_guid;
	}
	public void setOwner_guid(String owner_guid) {
		this.owner_guid = owner_guid;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public Integer getCode_type() {
		return code_type;
	}
	public void setCode_type(Integer code_type) {
		this.code_type = code_type;
	}
	public String getScene_id() {
		return scene_id;
	}
	public void setScene_id(String scene_id) {
		this.scene_id = scene_id;
	}
	public String getScene_guid() {
		return scene_guid;
	}
	public void setScene_guid(String scene_guid) {
		this.scene_guid = scene_guid;
	}
	
	

}
