/*
 * Heartbeat body carrying a server IP. It can be written as a BODY XML fragment or rebuilt from
 * the child nodes of a parsed BODY element.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

import org.w3c.dom.NodeList;

public class HEARTBEAT extends BODY{
	private String SERVERIP;

	public String getSERVERIP() {
		return SERVERIP;
	}

	public void setSERVERIP(String sERVERIP) {
		SERVERIP = sERVERIP;
	}
	
	public HEARTBEAT(){
		INSTP="HEARTBEAT";
	}

	/**
	 * Writes INSTP as literal text, so an INSTP replaced by parse is not echoed back.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
		buf.append("<INSTP>HEARTBEAT</INSTP>");
		buf.append("<SERVERIP>" + SERVERIP + "</SERVERIP>");
		buf.append("</BODY>");
		return buf.toString();
	}

	/**
	 * Only INSTP and SERVERIP nodes are read; other nodes, including whitespace text, are ignored.
	 * A missing SERVERIP stays null.
	 */
	public static HEARTBEAT parse(NodeList values){
		HEARTBEAT body = new HEARTBEAT();

		for (int i=0;i<values.getLength(); i++) {

			String nodeName = values.item(i).getNodeName();
			if (nodeName.equals("INSTP")){
				body.setINSTP(values.item(i).getTextContent());
			} else if (nodeName.equals("SERVERIP")){
				body.setSERVERIP(values.item(i).getTextContent());
			}
		}
		return body;
	}
}
