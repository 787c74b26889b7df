/*
 * Holds one scene record, a table of sixteen icon names matched by position to sixteen
 * selected-state drawables, and an export to ContentValues for writing scenes. Only guid,
 * scene_id, icon, name and index are exported. type, file and state stay on the object.
 */
package calnora.kotisuper.db;

import android.content.ContentValues;

import java.io.Serializable;

import calnora.kotisuper.R;

public class HiScene implements Serializable,Comparable<HiScene> {
	private static final long serialVersionUID = 1L;
	
	public static final String GUID = "guid";// 全局ID
	public static final String SCENE_ID = "scene_id";// 场景ID
	public static final String ICON = "icon";// 图标
	public static final String TYPE = "type";// 场景类型
	public static final String FILE = "file";// 场景文件
	public static final String NAME = "name";// 名称
	public static final String INDEX = "[index]";// 排序

	/**
	 * Entry i of iconName pairs with entry i of ingResIds, so a stored icon name maps to a
	 * drawable through its position. For example, sense3 at position 2 pairs with sense3_sel. Both
	 * arrays must keep the same length and order.
	 */
	public static String[] iconName={"sense1","sense2","sense3","sense4","sense5","sense6","sense7","sense8",
		"sense9","sense10","sense11","sense12","sense13","sense14","sense15","sense16"};
	public static int[] ingResIds={R.drawable.sense1_sel,R.drawable.sense2_sel,
		R.drawable.sense3_sel,R.drawable.sense4_sel,R.drawable.sense5_sel,R.drawable.sense6_sel,
		R.drawable.sense7_sel,R.drawable.sense8_sel,R.drawable.sense9_sel,R.drawable.sense10_sel,
		R.drawable.sense11_sel,R.drawable.sense12_sel,R.drawable.sense13_sel,R.drawable.sense14_sel,
		R.drawable.sense15_sel,R.drawable.sense16_sel};

	
	public String guid;
	public String scene_id;
	public String icon;
	public String name;
	/**
	 * Defaults to 0; only the eight-argument constructor sets it.
	 */
	public Integer state = 0;//用于UI显示中间缓存
	public Integer type;//场景类型
	public String file;//场景文件
	public Integer index;

	public HiScene() {
		super();
	}

	/**
	 * Here name comes before icon, unlike the other constructors; type and file stay null.
	 */
	public HiScene(String guid, String scene_id, String name, String icon, Integer index) {
		super();
		this.guid = guid;
		this.scene_id = scene_id;
		this.icon = icon;
		this.name = name;
		this.index = index;
	}
	public HiScene(String guid, String scene_id, String icon, String name,Integer type,String file,Integer index) {
		super();
		this.guid = guid;
		this.scene_id = scene_id;
		this.icon = icon;
		this.name = name;
		this.type=type;
		this.file = file;
		this.index = index;
	}
	
	public HiScene( String guid,String scene_id,String icon, String name,Integer state,Integer type,String file,Integer index) {
		super();
		this.guid = guid;
		this.scene_id = scene_id;
		this.icon = icon;
		this.name = name;
		this.state=state;
		this.type = type;
		this.file = file;
		this.index = index;
	}

	/**
	 * type, file and state are not put, so a row written from this object does not carry them.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(GUID, guid);
		values.put(SCENE_ID, scene_id);
		values.put(ICON, icon);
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

	public String getScene_id() {
		return scene_id;
	}

	public void setScene_id(String scene_id) {
		this.scene_id = scene_id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


	public Integer getState() {
		return state;
	}


	public void setState(Integer state) {
		this.state = state;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}
	
	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	@Override
	public int compareTo(HiScene another) {
		// Always returns 0, so every scene compares as equal and a stable sort such as
		// Collections.sort keeps the list's existing order.
		return 0;
	}

	
}
