/*
 * Holds one box's network and platform connection settings as public fields, and pairs each field
 * with a constant that holds its column name. getContentValues copies every field under its
 * matching constant into one map, ready to be written as a database row. Fields start as empty
 * strings or 0 instead of null, so a freshly built instance still gives a complete map. The
 * getters and setters only read and write the fields, and compareTo puts no order on instances.
 */
package calnora.kotisuper.db;

import android.content.ContentValues;

import java.io.Serializable;

public class BoxConfig implements Comparable<BoxConfig>,Serializable{
	/**
	 * Each constant's text is exactly the name of the field it labels (GUID is "guid" for guid,
	 * OWNER_GUID is "owner_guid" for owner_guid), and getContentValues pairs them one to one, so a
	 * new field needs both a constant and a put.
	 */
	public static final String GUID = "guid";
	public static final String BOXID = "boxId";
	public static final String BOXNAME = "boxName";
	public static final String OWNER_GUID = "owner_guid";
	public static final String ISDHCP = "isdhcp";
	public static final String IP = "ip";
	public static final String PORT = "port";
	public static final String GATEWAY = "gateway";
	public static final String MASK = "mask";
	public static final String SERVERIP = "serverip";
	public static final String SERVERPORT = "serverport";
	public static final String ISDNS = "isdns";
	public static final String DNSSERVER = "dnsserver";
	public static final String PLATFORMADDR = "platformaddr";
	public static final String PLATFORMPORT = "platformport";
	/**
	 * The defaults are "" and 0, so getContentValues never puts a null for a field that was never
	 * set; isdhcp and isdns are int flags rather than booleans, so any value is accepted.
	 */
	public String guid = "";
	public String boxId = "";
	public String boxName = "";
	public String owner_guid = "";
	public int isdhcp = 0;
	public String ip = "";
	public int port = 0;
	public String gateway = "";
	public String mask = "";
	public String serverip = "";
	public int serverport = 0;
	public int isdns = 0;
	public String dnsserver = "";
	public String platformaddr = "";
	public int platformport = 0;
	
	
	public int getPlatformport() {
		return platformport;
	}
	public String getGuid(){
		return guid;
	}
	public String getBoxName() {
		return boxName;
	}
	public String getBoxId() {
		return boxId;
	}
	public String getOwner_guid() {
		return owner_guid;
	}
	public int getIsdhcp() {
		return isdhcp;
	}
	public String getIp() {
		return ip;
	}
	public int getPort() {
		return port;
	}
	public String getGateway() {
		return gateway;
	}
	public String getMask() {
		return mask;
	}
	public String getServerip() {
		return serverip;
	}
	public int getServerport() {
		return serverport;
	}
	public int getIsdns() {
		return isdns;
	}
	public String getDnsserver() {
		return dnsserver;
	}
	public String getPlatformaddr() {
		return platformaddr;
	}
	public void setGuid(String value){
		guid = value;
	}
	public void setBoxName(String value){
		boxName = value;
	}
	public void setBoxId(String value){
		boxId = value;
	}
	public void setOwnerGuid(String value){
		owner_guid = value;
	}
	public void setIsdhcp(int value){
		isdhcp = value;
	}
	public void setIp(String value){
		ip = value;
	}
	public void setPort(int value){
		port = value;
	}
	public void setGateway(String value){
		gateway = value;
	}
	public void setMask(String stringExtra) {
		mask  = stringExtra;
	}
	public void setServerip(String stringExtra) {
		serverip = stringExtra;
	}
	public void setServerport(int parseInt) {
		serverport = parseInt;
	}
	public void setIsdns(int parseInt) {
		isdns = parseInt;
	}
	public void setDnsserver(String stringExtra) {
		dnsserver = stringExtra;
	}
	public void setPlatformaddr(String stringExtra) {
		platformaddr = stringExtra;
	}
	public void setPlatformport(int parseInt) {
		platformport = parseInt;
	}
	/**
	 * Returns 0 for every pair, so all instances compare as equal and a stable sort such as
	 * Collections.sort leaves a list in its current order.
	 */
	@Override
	public int compareTo(BoxConfig another) {
		return 0;
	}

	/**
	 * Builds a new map on each call with all fifteen columns; int fields go in as Integer values
	 * and String fields as String values, so later changes to the map do not touch this object.
	 */
	public ContentValues getContentValues(){
		
		ContentValues values = new ContentValues();
		
		values.put(BoxConfig.GUID, guid);
		values.put(BoxConfig.BOXID, boxId);
		values.put(BoxConfig.BOXNAME, boxName);
		values.put(BoxConfig.OWNER_GUID, owner_guid);
		values.put(BoxConfig.ISDHCP, isdhcp);
		values.put(BoxConfig.IP, ip);
		values.put(BoxConfig.PORT, port);
		values.put(BoxConfig.GATEWAY, gateway);
		values.put(BoxConfig.MASK, mask);
		values.put(BoxConfig.SERVERIP, serverip);
		values.put(BoxConfig.SERVERPORT, serverport);
		values.put(BoxConfig.ISDNS, isdns);
		values.put(BoxConfig.DNSSERVER, dnsserver);
		values.put(BoxConfig.PLATFORMADDR, platformaddr);
		values.put(BoxConfig.PLATFORMPORT, platformport);
		
		
		return values;
		
	}
	
	
}
