/*
 * Holds one port configuration in public fields: owner, port number and name, baud rate, parity,
 * data and stop bits, send delay, code type, type and index. It has only getters and setters that
 * read and write those fields with no checks or conversion. Unlike BoxConfig and ComKey, it has no
 * column-name constants and no ContentValues conversion.
 */
package calnora.kotisuper.db;

public class Com_Conf {
	
	public String guid;
	public String owner_guid;
	/**
	 * All numeric fields are Integer and start null, so assigning a getter's result to an int,
	 * such as int rate = getBaud_rate(), throws NullPointerException if the setter was never
	 * called.
	 */
	public Integer com_port;
	public String com_name;
	public Integer baud_rate;
	public Integer parity_bit;
	public Integer data_bit;
	public Integer stop_bit;
	public Integer send_delay;
	public Integer code_type;
	public Integer type;
	public Integer index;
	
	
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public String getOwner_guid() {
		return owner_guid;
	}
	public void setOwner_guid(String owner_guid) {
		this.owner_guid = owner_guid;
	}
	public Integer getCom_port() {
		return com_port;
	}
	public void setCom_port(Integer com_port) {
		this.com_port = com_port;
	}
	public String getCom_name() {
		return com_name;
	}
	public void setCom_name(String com_name) {
		this.com_name = com_name;
	}
	public Integer getBaud_rate() {
		return baud_rate;
	}
	public void setBaud_rate(Integer baud_rate) {
		this.baud_rate = baud_rate;
	}
	public Integer getParity_bit() {
		return parity_bit;
	}
	public void setParity_bit(Integer parity_bit) {
		this.parity_bit = parity_bit;
	}
	public Integer getData_bit() {
		return data_bit;
	}
	public void setData_bit(Integer data_bit) {
		this.data_bit = data_bit;
	}
	public Integer getStop_bit() {
		return stop_bit;
	}
	public void setStop_bit(Integer stop_bit) {
		this.stop_bit = stop_bit;
	}
	public Integer getSend_delay() {
		return send_delay;
	}
	public void setSend_delay(Integer send_delay) {
		this.send_delay = send_delay;
	}
	public Integer getCode_type() {
		return code_type;
	}
	public void setCode_type(Integer code_type) {
		this.code_type = code_type;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Integer getIndex() {
		return index;
	}
	public void setIndex(Integer index) {
		this.index = index;
	}
	
	
	
	

}
