/*
 * Holds one condition checked by a scene or linkage: the device it reads, a judge_type, the
 * comparison operator in judge, the value to compare against, an operation, remarks and a position
 * index, tied to a parent through owner_guid. It offers three constructors that fill progressively
 * more fields, plain getters and setters, and getContentValues to produce a table row keyed by the
 * column constants. It is Serializable, so a whole judge can be written and read with Java
 * serialization.
 */
package calnora.kotisuper.db;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * 情景界面要进行判断的内容，多个继电器，多个开关等
 * 
 * 
 */
public class LogicalJudge implements Serializable
{

    /**
     * Kept at 1 so serialized judges stay readable across compatible changes.
     */
    private static final long serialVersionUID = 1L;

    public String             guid;

    public String             owner_guid;

    public Integer             judge_type;

    /**
     * judge starts as "=" and operation as "0"; each stays unless a constructor or setter replaces
     * it.
     */
    public String             judge                      = "=";

    public String             judge_value;

    public String             operation                  = "0";

    public String              device_id;

    public String              remarks;

    public Integer             index;

    public static final String GUID                       = "guid";

    public static final String OWNER_GUID                 = "owner_guid";

    public static final String JUDGE_TYPE                 = "judge_type";

    public static final String JUDGE                      = "judge";

    public static final String JUDGE_VALUE                = "judge_value";

    public static final String OPERATION                  = "operation";

    public static final String DEVICE_ID                  = "device_id";

    public static final String REMARKS                    = "remarks";

    /**
     * Bracketed so SQLite reads index as a column name and not the INDEX keyword.
     */
    public static final String INDEX                      = "[index]";
    
    public LogicalJudge()
    {

    }
    
    /**
     * Takes no judge argument, so judge stays "=", operation stays "0" and remarks stays null.
     */
    public LogicalJudge(String guid, String owner_guid, Integer judge_type, String judge_value,
        String device_id, Integer index)
    {
        super();
        this.guid = guid;
        this.owner_guid = owner_guid;
        this.judge_type = judge_type;
        this.judge_value = judge_value;
        this.device_id = device_id;
        this.index = index;
    }

    /**
     * Adds the judge operator; operation and remarks still keep their defaults of "0" and null.
     */
    public LogicalJudge(String guid, String owner_guid, Integer judge_type, String judge, String judge_value,
        String device_id, Integer index)
    {
        super();
        this.guid = guid;
        this.owner_guid = owner_guid;
        this.judge_type = judge_type;
        this.judge = judge;
        this.judge_value = judge_value;
        this.device_id = device_id;
        this.index = index;
    }

    /**
     * Sets all nine fields, replacing both defaults.
     */
    public LogicalJudge(String guid, String owner_guid, Integer judge_type, String judge, String judge_value,
        String operation, String device_id, String remarks, Integer index)
    {
        super();
        this.guid = guid;
        this.owner_guid = owner_guid;
        this.judge_type = judge_type;
        this.judge = judge;
        this.judge_value = judge_value;
        this.operation = operation;
        this.device_id = device_id;
        this.remarks = remarks;
        this.index = index;
    }
    
    /**
     * Writes all nine fields under their column constants; null fields are stored as null values,
     * so the row has the same keys in every case.
     */
    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();
        values.put(GUID, guid);
        values.put(OWNER_GUID, owner_guid);
        values.put(JUDGE_TYPE, judge_type);
        values.put(JUDGE, judge);
        values.put(JUDGE_VALUE, judge_value);
        values.put(OPERATION, operation);
        values.put(DEVICE_ID, device_id);
        values.put(REMARKS, remarks);
        values.put(INDEX, index);
        return values;
    }
    

    /**
     * These accessors only read or assign the public fields, with no checks or conversion.
     */
    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    public String getOwner_guid()
    {
        return owner_guid;
    }

    public void setOwner_guid(String owner_guid)
    {
        this.owner_guid = owner_guid;
    }

    public Integer getJudge_type()
    {
        return judge_type;
    }

    public void setJudge_type(Integer judge_type)
    {
        this.judge_type = judge_type;
    }

    public String getJudge()
    {
        return judge;
    }

    public void setJudge(String judge)
    {
        this.judge = judge;
    }

    public String getJudge_value()
    {
        return judge_value;
    }

    public void setJudge_value(String judge_value)
    {
        this.judge_value = judge_value;
    }

    public String getOperation()
    {
        return operation;
    }

    public void setOperation(String operation)
    {
        this.operation = operation;
    }

    public String getDevice_id()
    {
        return device_id;
    }

    public void setDevice_id(String device_id)
    {
        this.device_id = device_id;
    }

    public String getRemarks()
    {
        return remarks;
    }

    public void setRemarks(String remarks)
    {
        this.remarks = remarks;
    }

    public Integer getIndex()
    {
        return index;
    }

    public void setIndex(Integer index)
    {
        this.index = index;
    }

}
