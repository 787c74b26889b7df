/*
 * Holds one linkage record: its guid, name, logic_id, a type, whether it is active, remarks and a
 * position index. getContentValues turns it into a table row keyed by the column constants, and
 * compareTo lets a list of records be sorted by index.
 */
package calnora.kotisuper.db;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * 智能联动表
 * 
 * 
 */
public class Logical implements Serializable, Comparable<Logical>
{

    private static final long serialVersionUID = 1L;
    /*  设备状态关  */
    
    public static int         STATE_OFF             = 0;
    /*  设备状态开  */
    public static int         STATE_ON              = 1;
    /*  Guid是个唯一标识  */
    public String             guid;
    /*  联动名称  */
    public String             name;

    /**
     * No constructor sets type, so it stays 0 unless a caller changes it.
     */
    public String             logic_id;                                                         // 联动的编号

    public Integer            type                  = 0;

    /*  联动指令是否生效  */
    public Integer            activation            = 1;

    public String             remarks;                                                          // 备注

    public Integer            index;

    public static final String GUID                     = "guid";

    public static final String NAME                     = "name";

    public static final String LOGIC_ID                 = "logic_id";

    public static final String TYPE                     = "type";

    public static final String ACTIVATION               = "activation";

    public static final String REMARKS                  = "remarks";

    /**
     * The brackets make SQLite treat index as a column name instead of the keyword.
     */
    public static final String INDEX                    = "[index]";

    public Logical()
    {

    }

    public Logical(String guid, String name, Integer index)
    {
        super();
        this.guid = guid;
        this.name = name;
        this.index = index;
    }

    public Logical(String guid, String name, String logic_id, String remarks, Integer index, Integer activation)
    {
        super();
        this.guid = guid;
        this.name = name;
        this.logic_id = logic_id;
        this.activation = activation;
        this.remarks = remarks;
        this.index = index;
    }

    /**
     * Every field is written, including the defaults for type and activation when they were not
     * changed.
     */
    public ContentValues getContentValues()
    {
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

    /**
     * Ascending by index; a null index on either record throws NullPointerException on unboxing.
     */
    @Override
    public int compareTo(Logical another)
    {
        return this.index - another.index;
    }
}
