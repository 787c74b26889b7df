/*
 * Holds one phone entry linked to a parent record through owner_guid: the number, when it is in
 * effect, two Integer settings for voice and text prompts, and its position. Unlike the command
 * classes it has no ContentValues builder or column constants, and its getters and setters only
 * pass the public fields through.
 */
package calnora.kotisuper.db;

public class Phone 
{
    public String guid;

    public String owner_guid;

    public String number; //电话号码

    public String available_time; //有效时间     

    /**
     * Boxed Integer, so it is null until set, as are message and order.
     */
    public Integer   speach; //电话语音提示
    
    public Integer   message; //短信提示

    public Integer   order; //在表中的序号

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
    public String getNumber()
    {
        return number;
    }
    public void setNumber(String number)
    {
        this.number = number;
    }
    public String getAvailable_time()
    {
        return available_time;
    }
    public void setAvailable_time(String available_time)
    {
        this.available_time = available_time;
    }
    public Integer getSpeach()
    {
        return speach;
    }
    public void setSpeach(Integer speach)
    {
        this.speach = speach;
    }
    public Integer getMessage()
    {
        return message;
    }
    public void setMessage(Integer message)
    {
        this.message = message;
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
