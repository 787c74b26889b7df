/*
 * Holds an acknowledgement that carries a name, built from DOM nodes by parse and written out by
 * toString.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

import org.w3c.dom.NodeList;


public class REGISTER_MAGICTOUCH_ACK extends BODY {

	private String name;
	
	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}
	
	public REGISTER_MAGICTOUCH_ACK(){
		INSTP = "REGISTERMAGICTOUCHACK";
	}
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
			// The tag text is written literally here, so an INSTP set by parse or setINSTP does
			// not change the output.
			buf.append("<INSTP>REGISTERMAGICTOUCHACK</INSTP>");
			buf.append("<NAME>"+name+"</NAME>");
		buf.append("</BODY>");
		return buf.toString();
	}

	
	/**
	 * Reads only nodes named INSTP or NAME. When a name repeats, the later node overrides the
	 * earlier one.
	 */
	public static REGISTER_MAGICTOUCH_ACK parse(NodeList values){
		REGISTER_MAGICTOUCH_ACK body = new REGISTER_MAGICTOUCH_ACK();

		for(int i=0;i<values.getLength();i++){
			String nodeName = values.item(i).getNodeName();
			if (nodeName.equals("INSTP")) {
				body.setINSTP(values.item(i).getNodeValue());
			}
			else if (nodeName.equals("NAME")) {
				body.setName(values.item(i).getTextContent());
			}
		}
		return body;
	}

}
