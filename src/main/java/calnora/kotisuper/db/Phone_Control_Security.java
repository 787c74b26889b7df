/*
 * Holds one entry linking a control, by control_id and control_name, to a security record through
 * security_guid, with an order for its position. The getters and setters read and assign the
 * public fields with no checks, and the Integer fields are null until set.
 */
package calnora.kotisuper.db;

public class Phone_Control_Security {

    public String  guid;
   
    public Integer control_id;

    public String  control_name;

    public String  security_guid;

    public Integer order;

    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    public Integer getControl_id()
    {
        return control_id;
    }

    public void setControl_id(Integer control_id)
    {
        this.control_id = control_id;
    }

    public String getControl_name()
    {
        return control_name;
    }

    public void setControl_name(String control_name)
    {
        this.control_name = control_name;
    }

    public String getSecurity_guid()
    {
        return security_guid;
    }

    public void setSecurity_guid(String security_guid)
    {
        this.security_guid = security_guid;
    }

    public Integer getOrder()
    {
        return order;
    }

    public void setOrder(Integer order)
    {
        this.order = order;
    }
    
}
