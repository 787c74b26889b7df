/*
 * Plain holder for one camera row: location, name, login, address, URL fields and order, all
 * public.
 */
package calnora.kotisuper.db;

/**
 * One row of camera.
 */
public class Camera
{
    public String  guid;

    public String  floor_guid;

    public String  room_guid;

    public String  name;

    public String  account;

    public String  passwd;

    public String  ip;

    public String  port;

    public int     type;

    public String  url_format;

    public String  url_main;

    public String  url_sub;

    public int     order;
}
