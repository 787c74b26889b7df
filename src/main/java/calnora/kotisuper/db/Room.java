/*
 * Holds one room row: its guid, the floor it belongs to, name, icon and order, with column
 * constants for building a row and an isChecked flag kept only in memory. getContentValues writes
 * the five stored fields; isChecked is not written, so it is lost when a room is saved and
 * reloaded.
 */
package calnora.kotisuper.db;

import android.content.ContentValues;

public class Room
{

    /**
     * Only the opening of a create table statement for koti_room; the column list must be appended
     * before it is run.
     */
    static final String        DATABASE_CREATE    = "create table koti_room( ";

    /**
     * Bracketed because order is an SQL keyword; the brackets let SQLite read it as a column name.
     */
    public static final String ORDER              = "[order]";

    public static final String GUID               = "guid";

    public static final String FLOOR_GUID         = "floor_guid";

    public static final String NAME               = "name";

    public static final String ICON               = "icon";

    /**
     * A fixed floor guid, taken as is.
     */
    public static final String FLOOR_GUID_DEFAULT = "d7a82aea-b08e-43cf-b05f-e585acf6c097";

    public String              guid;                                  // 唯一标识

    public String              floor_guid;

    public String              name;

    public String              icon;

    public Integer             order;

    private boolean            isChecked;

    public Room()
    {

    }

    public String getIcon()
    {
        return icon;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public Room(String guid, String floor_guid, String name, String icon, Integer order)
    {
        super();
        this.guid = guid;
        this.floor_guid = floor_guid;
        this.name = name;
        this.icon = icon;
        this.order = order;
    }

    public boolean getIsChecked()
    {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked)
    {
        this.isChecked = isChecked;
    }

    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    public String getFloor_guid()
    {
        return floor_guid;
    }

    /**
     * Named setFloorGuid while the getter is getFloor_guid, so tools that pair accessors by name
     * will not match them.
     */
    public void setFloorGuid(String floor_guid)
    {
        this.floor_guid = floor_guid;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Integer getOrder()
    {
        return order;
    }

    public void setOrder(Integer order)
    {
        this.order = order;
    }

    /**
     * Writes guid, floor_guid, name, icon and order; a null field is stored as a null value.
     */
    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();
        values.put(Room.GUID, guid);
        values.put(Room.FLOOR_GUID, floor_guid);
        values.put(Room.NAME, name);
        values.put(Room.ICON, icon);
        values.put(Room.ORDER, order);
        return values;
    }
}
