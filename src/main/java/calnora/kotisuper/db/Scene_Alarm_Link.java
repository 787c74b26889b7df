/*
 * Links an alarm to a scene by holding the scene's guid and id together with an order. The getters
 * and setters only read and assign the public fields.
 */
package calnora.kotisuper.db;

public class Scene_Alarm_Link {

    public String  guid;
    /**
     * 对应的情景guid
     */
    public String  scene_guid;
    /**
     * 对应的情景id
     */
    public String  scene_id;
    /**
     * 排序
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
    public String getScene_guid()
    {
        return scene_guid;
    }
    public void setScene_guid(String scene_guid)
    {
        this.scene_guid = scene_guid;
    }
    public String getScene_id()
    {
        return scene_id;
    }
    public void setScene_id(String scene_id)
    {
        this.scene_id = scene_id;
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
