/*
 * Holds a registration request that carries a name. toString writes INSTP then NAME inside BODY,
 * and a name never set prints as null.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;


public class REGISTER_MAGICTOUCH_REQ extends BODY {
	private String name;
	
	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}
	
	public REGISTER_MAGICTOUCH_REQ(){
		INSTP = "REGISTERMAGICTOUCHREQ";
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
			buf.append("<INSTP>"+INSTP+"</INSTP>");
			buf.append("<NAME>"+name+"</NAME>");
		buf.append("</BODY>");
		return buf.toString();
	}
	

}
