/*
 * Plain holder for one area row, with public fields that are read and written directly.
 */
package calnora.kotisuper.db;

/**
 * One row of area: a defence zone of the gateway. state is not stored; it holds the zone's
 * armed state "1" or disarmed "0" from the last gateway report.
 */
public class Area
{
    public String  guid;

    public String  owner_guid;

    public String  floor_guid;

    public String  floor_name;

    public String  room_guid;

    public String  room_name;

    public String  name;

    public String  area_id;

    public String  property;

    public String  nature;

    public String  nature_name;

    /**
     * order is an int, so an unset value reads 0.
     */
    public int     order;

    public String  state;
}
