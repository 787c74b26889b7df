/*
 * Plain holder for one security row with public fields.
 */
package calnora.kotisuper.db;

/**
 * One row of security.
 */
public class Security
{
    public String  guid;

    public String  name;

    public String  value;

    public int     order;
}
