/*
 * Holds one koti_floor row and turns it into ContentValues for writing to the database. It
 * implements Serializable with a fixed serialVersionUID, and the column-name constants keep the
 * keys used in getContentValues in one place.
 */
package calnora.kotisuper.db;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * One row of koti_floor.
 */
public class Floor implements Serializable
{

    private static final long  serialVersionUID = 1L;

    /**
     * Brackets quote the name for SQLite because ORDER is an SQL keyword.
     */
    public static final String ORDER            = "[order]";

    public static final String GUID             = "guid";

    public static final String NAME             = "name";

    public static final String ICON             = "icon";

    public String              guid;

    public String              name;

    public String              icon;

    /**
     * Integer rather than int, so a Floor built with the no-argument constructor has a null order
     * until setOrder runs.
     */
    public Integer             order;

    public Floor()
    {

    }

    public Floor(String guid, String name, int order)
    {
        this.guid = guid;
        this.name = name;
        this.order = order;
    }

    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    /**
     * The keys use the column constants, so the order is stored under "[order]"; a null order or
     * icon is put as null.
     */
    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();
        values.put(Floor.GUID, guid);
        values.put(Floor.NAME, name);
        values.put(Floor.ICON, icon);
        values.put(Floor.ORDER, order);
        return values;
    }
}
