/*
 * Holds one key record: its identity, owner, tag, send and receive codes, name and display
 * settings. Each field has a column-name constant, and getContentValues copies all nine fields
 * into a map under those names. Nothing has a default value, so an instance made with the
 * no-argument constructor gives a map in which every value is null.
 */
package calnora.kotisuper.db;

import android.content.ContentValues;

public class ComKey {

	public static final String GUID = "guid";
	public static final String OWNER_GUID = "owner_guid";
	public static final String TAG = "tag";
	public static final String SEND_CODE = "send_code";
	public static final String RECV_CODE = "recv_code";
	public static final String NAME = "name";
	public static final String CODE_TYPE = "code_type";
	public static final String IS_SHOW_NAME = "is_show_name";
	public static final String BUTTON_INDEX = "button_index";
	
	public String guid;
	public String owner_guid;
	public String tag;
	public String send_code;
	public String recv_code;
	public String name;
	/**
	 * These are Integer, not int, so an unset code type, name flag or button index stays null
	 * instead of turning into 0; callers that unbox them must check for null first.
	 */
	public Integer code_type;
	public Integer is_show_name;
	public Integer button_index;
	
	public ComKey(){}
	
	public ComKey(String guid, String owner_guid, String tag,
			String send_code, String recv_code, String name, Integer code_type,
			Integer is_show_name, Integer button_index) {
		this.guid=guid;
		this.owner_guid=owner_guid;
		this.tag=tag;
		this.send_code=send_code;
		this.recv_code=recv_code;
		this.name=name;
		this.code_type=code_type;
		this.is_show_name=is_show_name;
		this.button_index=button_index;
	}

	/**
	 * Prints every field by name, which is useful in logs; null fields appear as the text "null"
	 * and do not throw.
	 */
	@Override
	public String toString() {
		return "ComKey [guid=" + guid + ", owner_guid=" + owner_guid + ", tag="
				+ tag + ", send_code=" + send_code + ", recv_code=" + recv_code
				+ ", name=" + name + ", code_type=" + code_type
				+ ", is_show_name=" + is_show_name + ", button_index="
				+ button_index + "]";
	}
	
	/**
	 * Does no null checks: every column is put even when its field is null, so the map always has
	 * all nine keys.
	 */
	public ContentValues getContentValues(){
		
		ContentValues values = new ContentValues();
		
		values.put(ComKey.GUID, guid);
		values.put(ComKey.OWNER_GUID, owner_guid);
		values.put(ComKey.TAG, tag);
		values.put(ComKey.SEND_CODE, send_code);
		values.put(ComKey.RECV_CODE, recv_code);
		values.put(ComKey.NAME, name);
		values.put(ComKey.CODE_TYPE, code_type);
		values.put(ComKey.IS_SHOW_NAME, is_show_name);
		values.put(ComKey.BUTTON_INDEX, button_index);
		
		return values;
		
	}
	
}
