/*
 * Plain holder for one security_area row: its zone, location names, security link and order.
 */
package calnora.kotisuper.db;

/**
 * One row of security_area.
 */
public class Security_Area
{
    public String  guid;

    public String  floor_guid;

    public String  floor_name;

    public String  room_guid;

    public String  room_name;

    public String  security_guid;

    public String  area_id;

    public String  name;

    public String  property;

    public String  nature;

    public int     order;
}
