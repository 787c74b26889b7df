/*
 * Holds one row of the scene_control_link table, tying a scene (by guid and id) to a device (by
 * guid and id) and the state that device takes. The fields are public and are also wrapped by
 * getters and setters. getContentValues turns the fields into a ContentValues keyed by the
 * column-name constants, ready for a database insert or update.
 */
package calnora.kotisuper.db;

import android.content.ContentValues;

import java.io.Serializable;

/** 情景控制表
 * 
 * */

public class Scene_Control_Link implements Comparable<Scene_Control_Link>,Serializable {
	
	public String guid;//联动控制guid
	/**
	 * No getter or setter exists for this field, so it is filled only by the full constructor or
	 * by direct field access, yet getContentValues still writes it.
	 */
	public String system_guid;
	public String scene_guid;//情景guid
	public String scene_id;//情景id
	public String device_guid;//设备guid
	public String device_id;//设备ID
	public String state;//联动设备状态
	

	//Column name
	public static final String GUID = "guid";
	/**
	 * These keys must match the column names in CreateFormData.SCENE_LINK_DATABASE_CREATE;
	 * renaming one side alone makes inserts fail on an unknown column.
	 */
	public static final String SYSTEM_GUID = "system_guid";
	public static final String SCENE_GUID = "scene_guid";
	public static final String SCENE_ID = "scene_id";
	public static final String DEVICE_GUID = "device_guid";
	public static final String DEVICE_ID = "device_id";
	public static final String STATE = "state";
	
	/**
	 * Leaves every field null until set; such an object still converts, but see getContentValues
	 * for what null guid means.
	 */
	public Scene_Control_Link(){
		
	}
	
	public Scene_Control_Link(String guid,String system_guid,String scene_guid,String scene_id,String device_guid,String device_id,String state){
		this.guid = guid;
		this.system_guid = system_guid;
		this.scene_guid = scene_guid;
		this.scene_id = scene_id;
		this.device_guid = device_guid;
		this.device_id = device_id;
		this.state = state;
	}
	
	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
	
	public String getScene_guid() {
		return scene_guid;
	}

	public void setScene_guid(String scene_guid) {
		this.scene_guid = scene_guid;
	}

	public String getScene_id() {
		return scene_id;
	}

	public void setScene_id(String scene_id) {
		this.scene_id = scene_id;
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

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Get ContentValues used with Database operate
	 * 
	 * @return this link's ContentValues
	 */
	public ContentValues getContentValues() {
		// A null field is stored as SQL NULL; because the table declares guid not null, a link
		// with a null guid cannot be inserted, while the other columns accept NULL.
		ContentValues values = new ContentValues();

		values.put(GUID, this.guid);
		values.put(SYSTEM_GUID, this.system_guid);
		values.put(SCENE_GUID, this.scene_guid);
		values.put(SCENE_ID, this.scene_id);
		values.put(DEVICE_ID, this.device_id);
		values.put(DEVICE_GUID, this.device_guid);
		values.put(STATE, this.state);
		
		return values;
	}

	@Override
	public int compareTo(Scene_Control_Link another) {
		return 0;
	}
	
}
