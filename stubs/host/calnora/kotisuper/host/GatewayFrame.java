/*
 * Part of the home-gateway stand-in (see GatewayStandIn): one LAN frame of the gateway's UDP protocol,
 * plain UTF-8 XML without any binary header:
 *
 *   <?xml version="1.0" encoding="UTF-8"?><PACKET><HEAD><TIMESTAMP>yyyy-MM-dd HH:mm:ss</TIMESTAMP>
 *   <SERVICEID>0001</SERVICEID><VERSION>V01.00</VERSION><ENCRYTION>0001</ENCRYTION><ID>uuid</ID>
 *   <SERIALNUM>8 hex</SERIALNUM><LOGINNAME>admin</LOGINNAME><PASSWORD>admin</PASSWORD></HEAD>
 *   <BODY><INSTP>type</INSTP><FIELD>value</FIELD>...</BODY>[<BODY>...</BODY>...]</PACKET>
 *
 * The app reads at most 4096 bytes a datagram, so split() spreads many bodies over several frames.
 */
package calnora.kotisuper.host;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class GatewayFrame {

	static final int MAX_DATAGRAM = 4096;

	final String id;
	final String serial;
	/** Each body's fields by tag name, INSTP included. */
	final List<Map<String, String>> bodies = new ArrayList<Map<String, String>>();

	private GatewayFrame(String id, String serial) {
		this.id = id;
		this.serial = serial;
	}

	/** INSTP of the first body, "" without one. */
	String instp() {
		if (bodies.isEmpty() || bodies.get(0).get("INSTP") == null) {
			return "";
		}
		return bodies.get(0).get("INSTP");
	}

	static GatewayFrame parse(byte[] data, int length) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(data, 0, length))
				.getDocumentElement();
		Map<String, String> head = new LinkedHashMap<String, String>();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if ("HEAD".equals(n.getNodeName())) {
				head = fields(n);
				break;
			}
		}
		GatewayFrame frame = new GatewayFrame(head.get("ID"), head.get("SERIALNUM"));
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if ("BODY".equals(n.getNodeName())) {
				frame.bodies.add(fields(n));
			}
		}
		return frame;
	}

	private static Map<String, String> fields(Node parent) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && !map.containsKey(n.getNodeName())) {
				map.put(n.getNodeName(), n.getTextContent());
			}
		}
		return map;
	}

	/** One body: INSTP, then tag/value pairs in the order given. */
	static String body(String instp, String... tagsAndValues) {
		StringBuilder buf = new StringBuilder("<BODY><INSTP>").append(instp).append("</INSTP>");
		for (int i = 0; i + 1 < tagsAndValues.length; i += 2) {
			String tag = tagsAndValues[i];
			buf.append('<').append(tag).append('>').append(escape(tagsAndValues[i + 1]))
					.append("</").append(tag).append('>');
		}
		return buf.append("</BODY>").toString();
	}

	/** The bodies in groups small enough that each group's frame fits into MAX_DATAGRAM bytes. */
	static List<List<String>> split(String id, List<String> bodies) {
		int room = MAX_DATAGRAM - build(id, "00000000", new ArrayList<String>()).length;
		List<List<String>> groups = new ArrayList<List<String>>();
		List<String> group = new ArrayList<String>();
		int used = 0;
		for (String body : bodies) {
			int length = utf8Length(body);
			if (!group.isEmpty() && used + length > room) {
				groups.add(group);
				group = new ArrayList<String>();
				used = 0;
			}
			group.add(body);
			used += length;
		}
		groups.add(group);
		return groups;
	}

	static byte[] build(String id, String serial, List<String> bodies) {
		StringBuilder buf = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><PACKET><HEAD><TIMESTAMP>")
				.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.append("</TIMESTAMP><SERVICEID>0001</SERVICEID><VERSION>V01.00</VERSION><ENCRYTION>0001</ENCRYTION><ID>")
				.append(escape(id)).append("</ID><SERIALNUM>").append(escape(serial))
				.append("</SERIALNUM><LOGINNAME>admin</LOGINNAME><PASSWORD>admin</PASSWORD></HEAD>");
		for (String body : bodies) {
			buf.append(body);
		}
		return buf.append("</PACKET>").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static int utf8Length(String s) {
		return s.getBytes(StandardCharsets.UTF_8).length;
	}

	static String escape(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
