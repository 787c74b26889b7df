/*
 * Acknowledgement body for running a local scene, returning the scene id and a result in a
 * fixed-order BODY fragment.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

public class EXEC_LOCAL_SCENE_ACK extends BODY {
	private String SCENEID;
	private String RESULT;

	public String getSCENEID() {
		return SCENEID;
	}

	public void setSCENEID(String sCENEID) {
		SCENEID = sCENEID;
	}

	public String getRESULT() {
		return RESULT;
	}

	public void setRESULT(String rESULT) {
		RESULT = rESULT;
	}

	public EXEC_LOCAL_SCENE_ACK(){
		INSTP="EXECLOCALSCENEACK";
	}

	/**
	 * SCENEID is written before RESULT, and either field left unset appears as the text null.
	 */
	public String toString() 
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
		buf.append("<INSTP>EXECLOCALSCENEACK</INSTP>");
		buf.append("<SCENEID>" + SCENEID + "</SCENEID>");
		buf.append("<RESULT>" + RESULT + "</RESULT>");
		buf.append("</BODY>");
		return buf.toString();
	}
	
	
}
