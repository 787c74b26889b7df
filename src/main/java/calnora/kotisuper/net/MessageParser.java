/*
 * Turns received KOTI XML into a Msg holding HEAD fields and typed BODY objects, by two separate
 * routes. parse reads raw bytes with a DOM parser, copies HEAD children into the Msg, and for each
 * BODY calls the matching body class's own static parse, chosen by INSTP. parseFromString uses
 * XmlUtil for both the HEAD lookups and the BODY node list, then getBODY builds each body from
 * named child values. The two routes recognize different INSTP sets and treat unrecognized ones
 * differently: parse drops them unless they end in ACK, getBODY keeps them as a plain BODY.
 */
package calnora.kotisuper.net;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import calnora.kotisuper.exception.KOTIMessageFormatException;
import calnora.kotisuper.msg.base.BODY;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.body.AckBody;
import calnora.kotisuper.msg.body.DEVICE_CONTROL_ACK;
import calnora.kotisuper.msg.body.DEVICE_CONTROL_ERROR_REQ;
import calnora.kotisuper.msg.body.DEVICE_STATE_UPDATE_REQ;
import calnora.kotisuper.msg.body.EXEC_LOCAL_SCENE_ACK;
import calnora.kotisuper.msg.body.EXEC_LOCAL_SCENE_REPORT_REQ;
import calnora.kotisuper.msg.body.GATEWAY_NAME_SET_ACK;
import calnora.kotisuper.msg.body.GATEWAY_REMOTE_CONTROL_ACK;
import calnora.kotisuper.msg.body.HEARTBEAT;
import calnora.kotisuper.msg.body.HISTORY_ALARM_RESPONSE;
import calnora.kotisuper.msg.body.IR_STUDY_DATA_REQ;
import calnora.kotisuper.msg.body.IR_STUDY_END_ACK;
import calnora.kotisuper.msg.body.IR_STUDY_START_ACK;
import calnora.kotisuper.msg.body.REGISTER_DATA_REQ;
import calnora.kotisuper.msg.body.REGISTER_END_ACK;
import calnora.kotisuper.msg.body.REGISTER_MAGICTOUCH_ACK;
import calnora.kotisuper.msg.body.REGISTER_START_ACK;
import calnora.kotisuper.msg.body.SYNC_DATA_ACK;
import calnora.kotisuper.utils.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class MessageParser {
	/**
	 * useNamespace only sets the factory's namespace awareness; malformed XML makes builder.parse
	 * throw rather than return null, and that exception reaches the caller.
	 */
	public static Msg parse(byte data[], boolean useNamespace) throws Exception, KOTIMessageFormatException {
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		builderFactory.setNamespaceAware(useNamespace);
		DocumentBuilder builder=builderFactory.newDocumentBuilder();
		// never resolve external entities from received data
		builder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// An external DTD or entity reference therefore still parses, with its content
				// read as empty.
				return new InputSource(new StringReader(""));
			}
		});
		InputStream encryByteIs = new ByteArrayInputStream(data);
		
		Document doc = builder.parse(encryByteIs);
		Log.d("UDPControllSocket","11- builder.parse success");
		// A null document or root yields a null Msg rather than an exception, so callers must
		// check for null.
		if (doc == null) {
			return null;
		}

		Element message = doc.getDocumentElement();
		if (message == null) {
			return null;
		}

		// getElementsByTagName searches all descendants, so a HEAD nested anywhere under the root
		// is found; an empty list means no HEAD and is rejected.
		NodeList head = message.getElementsByTagName("HEAD");
		if (head == null) {
			return null;
		}
		if (head.getLength() == 0) {
			throw new KOTIMessageFormatException("Error Koti Message");
		}

		Msg msg = new Msg();

		// Only the first HEAD is read, and only its direct children; an empty element like <HEAD/>
		// has no children and is rejected below.
		Node headNode = head.item(0);
		NodeList headChilds = headNode.getChildNodes();
		if (headChilds.getLength() == 0) {
			throw new KOTIMessageFormatException("Error Koti Message,not valid HEAD Node");
		}
		
		// Whitespace between elements shows up as "#text" nodes, which match no name and are
		// skipped, as are any unknown children; names are compared case-sensitively.
		for (int i = 0; i < headChilds.getLength(); i++) {
			Node n = headChilds.item(i);
			String nodeName = n.getNodeName();
			Log.i("aa", "11-nodeName = " + nodeName);
			if (nodeName.equals("ID")) {
				msg.setID(n.getTextContent());
			} else if (nodeName.equals("ENCRYTION")) {
				msg.setENCRYTION(n.getTextContent());
			} else if (nodeName.equals("LOGINNAME")) {
				msg.setLOGINNAME(n.getTextContent());
			} else if (nodeName.equals("PASSWORD")) {
				msg.setPASSWORD(n.getTextContent());
			} else if (nodeName.equals("SERIALNUM")) {
				msg.setSERIALNUM(n.getTextContent());
			} else if (nodeName.equals("SERVICEID")) {
				msg.setSERVICEID(n.getTextContent());
			} else if (nodeName.equals("TIMESTAMP")) {
				msg.setTIMESTAMP(n.getTextContent());
			} else if (nodeName.equals("VERSION")) {
				msg.setVERSION(n.getTextContent());
			}		
		}		

		// Every BODY element, in document order, is considered; a BODY with no INSTP descendant
		// adds nothing to the Msg.
		NodeList bodys = message.getElementsByTagName("BODY");
		Log.i("aa", "11-bodys.getLength() = " + bodys.getLength());
		for (int i = 0; i < bodys.getLength(); i++) {
			Node bodyNode = bodys.item(i);
			// getElementsByTagName returns only Element nodes, so this cast holds.
			Element bodyElement = (Element) bodyNode;
			NodeList tmp = bodyElement.getElementsByTagName("INSTP");
			if (tmp.getLength() > 0) {
				// INSTP is matched case-sensitively here, unlike
				// KOTInetIPLocalConnection.handleService, which upper-cases it first.
				String nodeValue = tmp.item(0).getTextContent();
				NodeList childs = bodyNode.getChildNodes();
				
				BODY body;
				if (nodeValue.equals("DEVICESTATEUPDATEREQ")) {
					body = DEVICE_STATE_UPDATE_REQ.parse(childs);
					msg.add(body);
				} else if (nodeValue.equals("HEARTBEAT")) {
					body = HEARTBEAT.parse(childs);
					msg.add(body);
				} else if (nodeValue.equals("REGISTERDATAREQ")) {
					body = REGISTER_DATA_REQ.parse(childs);
					msg.add(body);
				} else if (nodeValue.equals("IRSTUDYDATAREQ")) {
					body = IR_STUDY_DATA_REQ.parse(childs);
					msg.add(body);
				} else if (nodeValue.equals("REGISTERMAGICTOUCHACK")) {
					REGISTER_MAGICTOUCH_ACK magictouch_ack = REGISTER_MAGICTOUCH_ACK.parse(childs);
					msg.add(magictouch_ack);
				} else {
					// Any other INSTP ending in ACK, for example "SYNCDATAACK", becomes a generic
					// AckBody, and the rest are dropped. An INSTP shorter than three characters
					// makes substring throw: a two-character value gives begin index -1.
					String typeStr = nodeValue.substring(nodeValue.length() - 3);
					if (typeStr.equals("ACK")) {
						body = AckBody.parse(childs);
						msg.add(body);
					}
				}
			}
		}
		return msg;
	}
	
	/**
	 * Unlike parse, a missing HEAD is tolerated and simply leaves the HEAD fields unset. Any
	 * failure is printed and rethrown as a plain Exception that does not carry the original cause.
	 */
	public static Msg parseFromString(String xmlString) throws Exception {
		Msg msg = new Msg();
		XmlUtil xmlUtil = new XmlUtil();
		try {
			Document doc = xmlUtil.parseFromString(xmlString, false);
			Element root = doc.getDocumentElement();
			NodeList nodeList1 = root.getElementsByTagName("HEAD");
			if (nodeList1.getLength() > 0) {
				Node head = nodeList1.item(0);
				msg.setID(xmlUtil.getNodeValue(head, null, "ID"));
				msg.setENCRYTION(xmlUtil.getNodeValue(head, null, "ENCRYTION"));
				msg.setLOGINNAME(xmlUtil.getNodeValue(head, null, "LOGINNAME"));
				msg.setPASSWORD(xmlUtil.getNodeValue(head, null, "PASSWORD"));
				msg.setSERIALNUM(xmlUtil.getNodeValue(head, null, "SERIALNUM"));
				msg.setSERVICEID(xmlUtil.getNodeValue(head, null, "SERVICEID"));
				msg.setTIMESTAMP(xmlUtil.getNodeValue(head, null, "TIMESTAMP"));
				msg.setVERSION(xmlUtil.getNodeValue(head, null, "VERSION"));
			}
			// The result replaces the Msg's body list through setBodylist instead of being added
			// body by body.
			List<Node> nodeList2 = xmlUtil.getNodeList(root, null, "BODY");
			List<BODY> list = getBODY(nodeList2);
			msg.setBodylist(list);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("parse message error.");
		}
		return msg;
	}
	
	/**
	 * Produces exactly one entry per input node: each known INSTP gets its typed class filled from
	 * named child values read by XmlUtil, and any other INSTP keeps the plain BODY carrying only
	 * INSTP, so the output list is as long as the input list.
	 */
	public static List<BODY> getBODY(List<Node> list) {
		XmlUtil xmlUtil = new XmlUtil();
		List<BODY> bodylist = new ArrayList<BODY>();
		for (Node node : list) {
			BODY body = new BODY();
			// This BODY serves to pick the branch and is only added itself in the fallback case;
			// the typed bodies below are separate objects created afresh.
			body.setINSTP(xmlUtil.getNodeValue(node, null, "INSTP"));
			String instp = body.getINSTP();
			Log.i("aa", "11-getBODY-instp = " + instp);
			if (instp.equals("HEARTBEAT")) {
				// HEARTBEAT reads no child values at all.
				HEARTBEAT ack = new HEARTBEAT();
				bodylist.add(ack);
			} else if (instp.equals("DEVICECONTROLACK")) {
				Log.i("aa", "11-DEVICECONTROLACK");
				DEVICE_CONTROL_ACK ack = new DEVICE_CONTROL_ACK();
				ack.setRESULT(xmlUtil.getNodeValue(node, null, "RESULT"));
				Log.i("aa", "11-DEVICECONTROLACK-ack.getRESULT() = " + ack.getRESULT());
				bodylist.add(ack);
			} else if (instp.equals("DEVICESTATEUPDATEREQ")) {
				DEVICE_STATE_UPDATE_REQ req = new DEVICE_STATE_UPDATE_REQ();
				req.setDEVICEID(xmlUtil.getNodeValue(node, null, "DEVICEID"));
				req.setTYPE(xmlUtil.getNodeValue(node, null, "TYPE"));
				req.setVALUE(xmlUtil.getNodeValue(node, null, "VALUE"));
				bodylist.add(req);
			} else if (instp.equals("DEVICECONTROLERRORREQ")) {
				DEVICE_CONTROL_ERROR_REQ req = new DEVICE_CONTROL_ERROR_REQ();
				req.setDEVICEID(xmlUtil.getNodeValue(node, null, "DEVICEID"));
				req.setRFID(xmlUtil.getNodeValue(node, null, "RFID"));
				req.setVALUE(xmlUtil.getNodeValue(node, null, "VALUE"));
				bodylist.add(req);
			} else if (instp.equals("EXECLOCALSCENEACK")) {
				EXEC_LOCAL_SCENE_ACK ack = new EXEC_LOCAL_SCENE_ACK();
				ack.setRESULT(xmlUtil.getNodeValue(node, null, "RESULT"));
				ack.setSCENEID(xmlUtil.getNodeValue(node, null, "SCENEID"));
				bodylist.add(ack);
			} else if (instp.equals("EXECLOCALSCENEREPORTREQ")) {
				EXEC_LOCAL_SCENE_REPORT_REQ req = new EXEC_LOCAL_SCENE_REPORT_REQ();
				req.setSCENEID(xmlUtil.getNodeValue(node, null, "SCENEID"));
				// STATE is filled from the VALUE element, not from an element named STATE.
				req.setSTATE(xmlUtil.getNodeValue(node, null, "VALUE"));
				bodylist.add(req);
			} else if (instp.equals("REGISTERMAGICTOUCHACK")) {
				REGISTER_MAGICTOUCH_ACK ack = new REGISTER_MAGICTOUCH_ACK();
				ack.setName(xmlUtil.getNodeValue(node, null, "NAME"));
				bodylist.add(ack);
			} else if (instp.equals("REGISTERSTARTACK")) {
				REGISTER_START_ACK ack = new REGISTER_START_ACK();
				ack.setRESULT(xmlUtil.getNodeValue(node, null, "RESULT"));
				bodylist.add(ack);
			} else if (instp.equals("REGISTERENDACK")) {
				REGISTER_END_ACK ack = new REGISTER_END_ACK();
				ack.setRESULT(xmlUtil.getNodeValue(node, null, "RESULT"));
				bodylist.add(ack);
			} else if (instp.equals("REGISTERDATAREQ")) {
				REGISTER_DATA_REQ ack = new REGISTER_DATA_REQ();
				ack.setDEVICEID(xmlUtil.getNodeValue(node, null, "DEVICEID"));
				ack.setRFID(xmlUtil.getNodeValue(node, null, "RFID"));
				bodylist.add(ack);
			} else if (instp.equals("IRSTUDYSTARTACK")) {
				IR_STUDY_START_ACK ack = new IR_STUDY_START_ACK();
				ack.setRESULT(xmlUtil.getNodeValue(node, null, "RESULT"));
				bodylist.add(ack);
			} else if (instp.equals("IRSTUDYENDACK")) {
				IR_STUDY_END_ACK ack = new IR_STUDY_END_ACK();
				ack.setRESULT(xmlUtil.getNodeValue(node, null, "RESULT"));
				bodylist.add(ack);
			} else if (instp.equals("IRSTUDYDATAREQ")) {
				IR_STUDY_DATA_REQ ack = new IR_STUDY_DATA_REQ();
				ack.setIRCODE(xmlUtil.getNodeValue(node, null, "IRCODE"));
				ack.setRFID(xmlUtil.getNodeValue(node, null, "RFID"));
				bodylist.add(ack);
			} else if (instp.equals("SYNCDATAACK")) {
				SYNC_DATA_ACK ack = new SYNC_DATA_ACK();
				ack.setRESULT(xmlUtil.getNodeValue(node, null, "RESULT"));
				Log.i("aa", "11-ack.getRESULT() = " + ack.getRESULT());
				bodylist.add(ack);
			} else if (instp.equals("GATEWAYNAMESETACK")) {
				GATEWAY_NAME_SET_ACK ack = new GATEWAY_NAME_SET_ACK();
				ack.setRESULT(xmlUtil.getNodeValue(node, null, "RESULT"));
				bodylist.add(ack);
			} else if (instp.equals("GATEWAYREMOTECONTROLACK")) {
				GATEWAY_REMOTE_CONTROL_ACK ack = new GATEWAY_REMOTE_CONTROL_ACK();
				ack.setRESULT(xmlUtil.getNodeValue(node, null, "RESULT"));
				bodylist.add(ack);
			} else if (instp.equals("HISTORYALARMRESPONSE")) {
				HISTORY_ALARM_RESPONSE res = new HISTORY_ALARM_RESPONSE();
				res.setALARMTIME(xmlUtil.getNodeValue(node, null, "ALARMTIME"));
				res.setAREA(xmlUtil.getNodeValue(node, null, "AREA"));
				res.setDESCRIPTION(xmlUtil.getNodeValue(node, null, "DESCRIPTION"));
				res.setDISALARMTIME(xmlUtil.getNodeValue(node, null, "DISALARMTIME"));
				bodylist.add(res);
			} else {
				bodylist.add(body);
			}
		}

		return bodylist;
	}
}
