/*
 * Holds a generic acknowledgement body with one RESULT value. It writes that value as a BODY XML
 * fragment and can rebuild the body from the child nodes of a parsed BODY element.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

import org.w3c.dom.NodeList;

public class AckBody extends BODY {
  private String result;

  public String getResult() {
    return result;
  }

  public void setResult(String value) {
    result = value;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("<BODY>");
    buf.append("<INSTP>" + getINSTP() + "</INSTP>");
    buf.append("<RESULT>" + result + "</RESULT>");
    buf.append("</BODY>");
    return buf.toString();
  }

  /**
   * Child node names must match exactly, so whitespace text nodes and unknown tags are skipped. A
   * repeated tag overwrites the earlier value, and a missing tag leaves its field as it was.
   */
  public static AckBody parse(NodeList values){
    AckBody body = new AckBody();

    for (int i=0;i<values.getLength(); i++) {

      String nodeName = values.item(i).getNodeName();
      if (nodeName.equals("INSTP")){
        body.setINSTP(values.item(i).getTextContent());
      } else if (nodeName.equals("RESULT")){
        body.setResult(values.item(i).getTextContent());
      }
    }
    return body;
  }
}
