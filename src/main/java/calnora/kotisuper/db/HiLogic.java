/*
 * Holds one logic record with its column-name keys and copies it into ContentValues for a database
 * write. type defaults to 0 and activation to 1. The display state is not part of the exported
 * row.
 */
package calnora.kotisuper.db;

import android.content.ContentValues;

public class HiLogic {
	private static final long serialVersionUID = 1L;
	
	public static final String GUID = "guid";// 全局ID
	public static final String LOGIC_ID = "logic_id";// 逻辑ID
	public static final String TYPE = "type";// 逻辑类型
	public static final String ACTIVATION = "activation";// 是否启用
	public static final String REMARKS = "remarks";// 备注
	public static final String NAME = "name";// 名称
	/**
	 * Bracketed because index is an SQL keyword.
	 */
	public static final String INDEX = "[index]";// 排序
	
	/**
	 * Display codes meant for the state field, which getContentValues does not write.
	 */
	public static int STATE_ON = 1;
	public static int STATE_OFF = 0;
	
	public String guid; //ID
	public String logic_id; //逻辑ID 
	public Integer type=0; //逻辑类型
	public Integer activation=1; //是否启用
	public String remarks; //备注
	public String name; //名称
	public Integer index; //排序值
	/**
	 * Boxed, and neither constructor sets it, so getState returns null until setState is called.
	 */
	public Integer state;//用于显示状态
 
	
	public HiLogic(){}
	
	
	/**
	 * Passing null for type or activation replaces the defaults 0 and 1 with null.
	 */
	public HiLogic(String guid, String logic_id, Integer type, Integer activation, String remarks, String name,
			Integer index) {
		super();
		this.guid = guid;
		this.logic_id = logic_id;
		this.type = type;
		this.activation = activation;
		this.remarks = remarks;
		this.name = name;
		this.index = index;
	}
	/**
	 * Writes seven columns: guid, logic_id, type, activation, remarks, name and index; state is
	 * left out.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(GUID, guid);
		values.put(LOGIC_ID, logic_id);
		values.put(TYPE, type);
		values.put(ACTIVATION, activation);
		values.put(REMARKS, remarks);
		values.put(NAME, name);
		values.put(INDEX, index);
		return values;
	}


	public String getGuid() {
		return guid;
	}


	public void setGuid(String guid) {
		this.guid = guid;
	}


	public String getLogic_id() {
		return logic_id;
	}


	public void setLogic_id(String logic_id) {
		this.logic_id = logic_id;
	}


	public Integer getType() {
		return type;
	}


	public void setType(Integer type) {
		this.type = type;
	}


	public Integer getActivation() {
		return activation;
	}


	public void setActivation(Integer activation) {
		this.activation = activation;
	}


	public String getRemarks() {
		return remarks;
	}


	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public Integer getIndex() {
		return index;
	}


	public void setIndex(Integer index) {
		this.index = index;
	}


	public Integer getState() {
		return state;
	}


	public void setState(Integer state) {
		this.state = state;
	}

}
