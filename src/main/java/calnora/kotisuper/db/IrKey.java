/*
 * Holds one learned infrared key: the owner's guid, a name, a tag, a button position and two
 * learned value strings, plus an export to ContentValues. key1 and key2 default to empty strings
 * and button_index to 0. Each constructor fills a different subset of fields.
 */
package calnora.kotisuper.db;

import android.content.ContentValues;

import java.io.Serializable;

public class IrKey implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public static final String GUID = "guid";// 全局ID
	public static final String OWNER_GUID = "owner_guid";// 拥有者ID
	public static final String NAME = "name";// 名称
	public static final String TAG = "tag";// 标签
	public static final String BUTTON_INDEX = "button_index";// 按钮序号
	public static final String KEY1 = "key1";// 学习值
	public static final String KEY2 = "key2";// 学习值
	public static final String IS_SHOW_NAME = "is_show_name";// 是否显示名称
	
	public String guid;
	public String owner_guid;
	public String name;
	public String tag;
	public Integer button_index = 0;
	public String key1 = "";
	public String key2 = "";
	/**
	 * Boxed, and only the six-argument constructor sets it; the other constructors leave it null,
	 * which getContentValues then writes as NULL.
	 */
	public Integer is_show_name ;
	
	/* key1 是否是第一次进行发送该命令 */
	public boolean isFristSendKey = true;

	public IrKey(String guid, String owner_guid, String tag,
			Integer button_index, String name,int is_show_name) {
		super();
		this.guid = guid;
		this.owner_guid = owner_guid;
		this.tag = tag;
		this.button_index = button_index;
		this.name = name;
		this.is_show_name = is_show_name;
	}
	public IrKey(String guid, String owner_guid,
			String name,Integer button_index) {
		super();
		this.guid = guid;
		this.owner_guid = owner_guid;
		this.button_index = button_index;
		this.name = name;
	}
	
	
	
	/**
	 * Carries only a key1 value and a name; guid and owner_guid stay null.
	 */
	public IrKey(String key1, String name) {
		super();
		this.key1 = key1;
		this.name = name;
	}
	public IrKey() {
	}

	@Override
	public String toString() {
		// Omits button_index and is_show_name.
		return "IrKey [guid=" + guid + ", owner_guid=" + owner_guid + ", tag="
				+ tag + ", key1=" + key1 + ", key2=" + key2 + ", name=" + name
				+ "]";
	}
	
	/**
	 * Writes eight columns; isFristSendKey is not persisted.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(GUID, guid);
		values.put(OWNER_GUID, owner_guid);
		values.put(NAME, name);
		values.put(TAG, tag);
		values.put(BUTTON_INDEX, button_index);
		values.put(KEY1, key1);
		values.put(KEY2, key2);
		values.put(IS_SHOW_NAME, is_show_name);
		return values;
	}
}
