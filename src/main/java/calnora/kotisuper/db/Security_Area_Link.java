/*
 * Plain holder for one security-area link row: the link guid, the owning gateway guid, and the
 * area's guid, id, name and sort order, each reachable directly or through a getter and setter.
 * Unlike Scene_Control_Link it offers no ContentValues conversion or ordering.
 */
package calnora.kotisuper.db;

/** 安防关联表
 * 
 * */

public class Security_Area_Link {

	public String guid;//联动控制guid
	public String owner_guid;//主网关guid
	public String scurity_area_guid;//防区guid
	public String scurity_area_id;//防区id
	public String scurity_area_name;//防区名字
	/**
	 * Boxed Integer, so it stays null until set; unboxing a null value into int throws.
	 */
	public Integer order;

	public Security_Area_Link() {

	}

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

	public String getScurity_area_guid() {
		return scurity_area_guid;
	}

	public void setScurity_area_guid(String scurity_area_guid) {
		this.scurity_area_guid = scurity_area_guid;
	}

	public String getScurity_area_id() {
		return scurity_area_id;
	}

	public void setScurity_area_id(String scurity_area_id) {
		this.scurity_area_id = scurity_area_id;
	}

	public String getScurity_area_name() {
		return scurity_area_name;
	}

	public void setScurity_area_name(String scurity_area_name) {
		this.scurity_area_name = scurity_area_name;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}
	
	

}
