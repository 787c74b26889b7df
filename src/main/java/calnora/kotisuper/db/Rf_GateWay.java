/*
 * Holds one RF gateway record: its guid, the floor, room and owner it belongs to, a network number
 * and frequency point, its device id, an older CAN address, its channel count, an enable flag, a
 * connection state and an order. All numeric fields are boxed Integer, so each is null until set.
 * The getters and setters assign and return the public fields unchanged; the class has no column
 * constants or ContentValues builder, so any row mapping for it lies outside these lines.
 */
package calnora.kotisuper.db;

public class Rf_GateWay 
{
    public String guid;

    public String floor_guid;

    public String room_guid;

    public String owner_guid;

    public Integer   network_num;

    public Integer   freq_point;

    public String device_id;    // 设备id

    public Integer   can_addr;     //旧体系时的canid地址

    /**
     * A String even though it holds a channel count, so any numeric use needs parsing.
     */
    public String control_channel;//网关的通道数

    public Integer enable;//是否启用该网关

    public Integer state;//连接状态

    /**
     * Position of this gateway when sorted; there is no compareTo here, so sorting uses it from
     * outside.
     */
    public Integer order;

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

    public void setFloor_guid(String floor_guid)
    {
        this.floor_guid = floor_guid;
    }

    public String getRoom_guid()
    {
        return room_guid;
    }

    public void setRoom_guid(String room_guid)
    {
        this.room_guid = room_guid;
    }

    public String getOwner_guid()
    {
        return owner_guid;
    }

    public void setOwner_guid(String owner_guid)
    {
        this.owner_guid = owner_guid;
    }

    public Integer getNetwork_num()
    {
        return network_num;
    }

    public void setNetwork_num(Integer network_num)
    {
        this.network_num = network_num;
    }

    public Integer getFreq_point()
    {
        return freq_point;
    }
    public void setFreq_point(Integer freq_point)
    {
        this.freq_point = freq_point;
    }

    public Integer getCan_addr()
    {
        return can_addr;
    }

    public void setCan_addr(Integer can_addr)
    {
        this.can_addr = can_addr;
    }

    public String getDevice_id()
    {
        return device_id;
    }

    public void setDevice_id(String device_id)
    {
        this.device_id = device_id;
    }

    public String getControl_channel()
    {
        return control_channel;
    }

    public void setControl_channel(String control_channel)
    {
        this.control_channel = control_channel;
    }

    public Integer getEnable()
    {
        return enable;
    }

    public void setEnable(Integer enable)
    {
        this.enable = enable;
    }

    public Integer getState()
    {
        return state;
    }

    public void setState(Integer state)
    {
        this.state = state;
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
