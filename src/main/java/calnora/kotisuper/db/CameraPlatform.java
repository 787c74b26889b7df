/*
 * Holds one camera_platform row in private fields with setters only, so this class offers no way
 * to read a value back once it is set.
 */
package calnora.kotisuper.db;

/**
 * One row of camera_platform: an account on a video platform.
 */
public class CameraPlatform
{
    private String guid;

    private String platform_type;

    private String platform_name;

    private String account;

    /**
     * Kept as plain text like the other fields; nothing here transforms it.
     */
    private String passwd;

    private String phone;

    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    public void setPlatform_type(String platform_type)
    {
        this.platform_type = platform_type;
    }

    public void setPlatform_name(String platform_name)
    {
        this.platform_name = platform_name;
    }

    public void setAccount(String account)
    {
        this.account = account;
    }

    public void setPasswd(String passwd)
    {
        this.passwd = passwd;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }
}
