/*
 * Holds one configure row; the fields are public and also have setters, so callers may use either.
 */
package calnora.kotisuper.db;

/**
 * One row of configure as read by HiDatabase.getConfigureList (not the paging holder
 * ui.drag.Configure).
 */
public class Configure
{
    public int    id;

    public int    module;

    public String param_name;

    public String param_type;

    /**
     * param_len and module are ints, while the value itself stays text in param_value whatever
     * param_type says.
     */
    public int    param_len;

    public String param_value;

    public String param_remarks;

    public void setId(int id)
    {
        this.id = id;
    }

    public void setModule(int module)
    {
        this.module = module;
    }

    public void setParam_name(String param_name)
    {
        this.param_name = param_name;
    }

    public void setParam_type(String param_type)
    {
        this.param_type = param_type;
    }

    public void setParam_len(int param_len)
    {
        this.param_len = param_len;
    }

    public void setParam_value(String param_value)
    {
        this.param_value = param_value;
    }

    public void setParam_remarks(String param_remarks)
    {
        this.param_remarks = param_remarks;
    }
}
