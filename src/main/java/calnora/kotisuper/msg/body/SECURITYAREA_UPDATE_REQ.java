/*
 * Describes one security area of a room (its ID, sort order, floor, room name and room attributes)
 * and writes them after the INSTP code as a BODY XML fragment. Each field is a plain string set on
 * its own through its setter. Nothing is checked or converted before output.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

public class SECURITYAREA_UPDATE_REQ extends BODY {

	private String SECURITYID;// 布防防区ID
	private String ORDER;// 记录排序标识
	private String FLOORNAME;// 楼层
	private String ROOMNAME;// 房间名称
	private String PROPERTY;// 房间属性
	private String NATURE;// 房间防区的布防（联动）属性

	public String getSECURITYID() {
		return SECURITYID;
	}

	public void setSECURITYID(String sECURITYID) {
		SECURITYID = sECURITYID;
	}

	public String getORDER() {
		return ORDER;
	}

	public void setORDER(String oRDER) {
		ORDER = oRDER;
	}

	public String getFLOORNAME() {
		return FLOORNAME;
	}

	public void setFLOORNAME(String fLOORNAME) {
		FLOORNAME = fLOORNAME;
	}

	public String getROOMNAME() {
		return ROOMNAME;
	}

	public void setROOMNAME(String rOOMNAME) {
		ROOMNAME = rOOMNAME;
	}

	public String getPROPERTY() {
		return PROPERTY;
	}

	public void setPROPERTY(String pROPERTY) {
		PROPERTY = pROPERTY;
	}

	public String getNATURE() {
		return NATURE;
	}

	public void setNATURE(String nATURE) {
		NATURE = nATURE;
	}

	public SECURITYAREA_UPDATE_REQ() {
		INSTP = "SECURITYAREAUPDATEREQ";
	}

	@Override
	public String toString() {
		// Tags are written in a fixed order, INSTP first and NATURE last. Values go in exactly as
		// given, and any field left unset prints as the text null.
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
		buf.append("<INSTP>" + INSTP + "</INSTP>");
		buf.append("<SECURITYID>" + SECURITYID + "</SECURITYID>");
		buf.append("<ORDER>" + ORDER + "</ORDER>");
		buf.append("<FLOORNAME>" + FLOORNAME + "</FLOORNAME>");
		buf.append("<ROOMNAME>" + ROOMNAME + "</ROOMNAME>");
		buf.append("<PROPERTY>" + PROPERTY + "</PROPERTY>");
		buf.append("<NATURE>" + NATURE + "</NATURE>");
		buf.append("</BODY>");
		return buf.toString();
	}

}
