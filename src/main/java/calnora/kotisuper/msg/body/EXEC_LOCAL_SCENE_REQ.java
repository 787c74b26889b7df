/*
 * Request body asking for a local scene to be run, holding a scene id and an action.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

public class EXEC_LOCAL_SCENE_REQ extends BODY {
	private String SCENEID;
	/**
	 * The field, its accessors and the XML tag all use the spelling SENCEACTION, so a receiver
	 * must match that exact tag name.
	 */
	private String SENCEACTION;
	public String getSCENEID() {
		return SCENEID;
	}
	public void setSCENEID(String sCENEID) {
		SCENEID = sCENEID;
	}
	public String getSENCEACTION() {
		return SENCEACTION;
	}
	public void setSENCEACTION(String sENCEACTION) {
		SENCEACTION = sENCEACTION;
	}
	public EXEC_LOCAL_SCENE_REQ(){
		INSTP="EXECLOCALSCENEREQ";
	}
	
	public String toString() 
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
		buf.append("<INSTP>EXECLOCALSCENEREQ</INSTP>");
		buf.append("<SCENEID>" + SCENEID + "</SCENEID>");
		buf.append("<SENCEACTION>" + SENCEACTION + "</SENCEACTION>");
		buf.append("</BODY>");
		return buf.toString();
	}
	
}
