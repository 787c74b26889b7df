/*
 * Carries the same device command fields, defaults and column keys as the other command classes
 * here: device identity, channel, key tag, action and delay, linked to a parent through
 * owner_guid. Instances come from one of three constructors, getContentValues turns one into a row
 * for its table, and compareTo orders a list by index. It is Serializable, so a whole command can
 * be written and read with Java serialization.
 */
package calnora.kotisuper.db;

import android.content.ContentValues;

import java.io.Serializable;

public class LogicalCommand implements Serializable, Comparable<LogicalCommand>
{

    /**
     * Kept at 1; a change makes instances serialized under the old value unreadable.
     */
    private static final long serialVersionUID = 1L;

    public String             guid;                                            // uuid

    public String             owner_guid;                                      // uuid

    public String             device_guid;                                     // 设备uuid

    public String             device_name;                                     // 设备名称

    public String             device_id;                                       // 设备的编号，16进制字符串

    /**
     * Primitive, so it reads 0 unless a constructor sets it; no column constant exists for it and
     * the row does not include it.
     */
    public int                device_subtype;

    public Integer            device_type;                                     // 设备输入分类

    public String             control_channel;                                 // 控制通道数字字符串

    /**
     * key_tag and action start as "0" and delay as 1, so any constructor that skips them leaves
     * those values in place.
     */
    public String             key_tag                    = "0";                // 按键标识的字符串

    public String             action                     = "0";                // 控制动作数字字符串

    public String             action_name;                                     // 控制动作，对应设备控制表中设备控制项的名字

    public Integer            delay                      = 1;                  // 延时时间
    
    public Integer            index;

    public static final String GUID                     = "guid";

    public static final String OWNER_GUID               = "owner_guid";

    public static final String DEVICE_GUID              = "device_guid";

    public static final String DEVICE_NAME              = "device_name";

    public static final String DEVICE_ID                = "device_id";

    public static final String DEVICE_TYPE              = "device_type";

    public static final String CONTROL_CHANNEL          = "control_channel";

    public static final String KEY_TAG                  = "key_tag";

    public static final String ACTION                   = "action";

    public static final String ACTION_NAME              = "action_name";

    public static final String DELAY                    = "delay";

    /**
     * Bracketed so SQLite takes index as a column name, not a keyword.
     */
    public static final String INDEX                    = "[index]";

    /**
     * Fills guid and index along with the device and action fields; delay stays at 1.
     */
    public LogicalCommand(String guid, String owner_guid, String device_guid, String device_id, int device_type,
        int device_subtype, String device_name, String control_channel, String key_tag, String action,
        String action_name, Integer index)
    {
        super();
        this.guid = guid;
        this.owner_guid = owner_guid;
        this.device_guid = device_guid;
        this.device_id = device_id;
        this.device_type = device_type;
        this.device_subtype = device_subtype;
        this.device_name = device_name;
        this.control_channel = control_channel;
        this.index = index;
        this.key_tag = key_tag;
        this.action_name = action_name;
        this.action = action;
    }
    
    /**
     * Fills delay and the device and action fields, but guid and index remain null, so a command
     * built here cannot be sorted until index is assigned.
     */
    public LogicalCommand(String owner_guid, String device_guid, String device_id, int device_type,
        int device_subtype, String device_name, String control_channel, String key_tag, String action,
        String action_name, Integer delay)
    {
        super();
        this.owner_guid = owner_guid;
        this.device_guid = device_guid;
        this.device_id = device_id;
        this.device_type = device_type;
        this.device_subtype = device_subtype;
        this.device_name = device_name;
        this.control_channel = control_channel;
        this.key_tag = key_tag;
        this.action = action;
        this.action_name = action_name;
        this.delay = delay;
    }

    public LogicalCommand()
    {

    }

    /**
     * Writes twelve entries, one per column constant, with null fields stored as null values;
     * device_subtype has no entry.
     */
    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();
        values.put(GUID, guid);
        values.put(OWNER_GUID, owner_guid);
        values.put(DEVICE_GUID, device_guid);
        values.put(DEVICE_NAME, device_name);
        values.put(DEVICE_ID, device_id);
        values.put(DEVICE_TYPE, device_type);
        values.put(CONTROL_CHANNEL, control_channel);
        values.put(KEY_TAG, key_tag);
        values.put(ACTION, action);
        values.put(ACTION_NAME, action_name);
        values.put(DELAY, delay);
        values.put(INDEX, index);
        return values;
    }
    

    /**
     * Sorts ascending by index: index 7 against index 4 returns 3, placing this after another.
     * Unboxing a null index on either side throws NullPointerException.
     */
    @Override
    public int compareTo(LogicalCommand another)
    {
        return this.index - another.index;
    }

}
