/*
 * Holds one alarm_record row as text fields plus an int order; it has setters only, so no method
 * here reads a value back once it is set.
 */
package calnora.kotisuper.db;

/**
 * One row of alarm_record.
 */
public class Alarm_Record
{
    private String guid;

    private String info;

    private String create_time;

    private String release_time;

    private String alarm_time;

    private int    order;

    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    public void setInfo(String info)
    {
        this.info = info;
    }

    public void setCreate_time(String create_time)
    {
        this.create_time = create_time;
    }

    public void setRelease_time(String release_time)
    {
        this.release_time = release_time;
    }

    public void setAlarm_time(String alarm_time)
    {
        this.alarm_time = alarm_time;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }
}
