/*
 * Turns XML text into a DOM document and looks up elements among a node's direct children only,
 * never deeper descendants. getSingleNode and getNodeValue both build on getNodeList, which
 * filters the children through matches. One rule therefore decides a tag match everywhere: a null
 * namespace compares the whole node name, and any other namespace compares the namespace URI and
 * the local name.
 */
package calnora.kotisuper.utils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM helpers for the message XML. Lookups look at direct child elements only.
 */
public class XmlUtil {

	/** Parses UTF-8 XML text into a document. */
	public Document parseFromString(String xml, boolean namespaceAware) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(namespaceAware);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// A byte stream lets the parser pick the encoding from any XML declaration, with UTF-8 as
		// its default, which matches these bytes.
		return builder.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	/** Text of the first direct child element with the tag; "" when there is none. */
	public String getNodeValue(Node parent, String namespace, String tag) {
		Node node = getSingleNode(parent, namespace, tag);
		if (node == null) {
			return "";
		}
		// getTextContent joins the text of all descendants, so nested markup is flattened into one
		// string.
		String text = node.getTextContent();
		return text == null ? "" : text;
	}

	/** All direct child elements with the tag, in document order. */
	public List<Node> getNodeList(Node parent, String namespace, String tag) {
		List<Node> result = new ArrayList<Node>();
		NodeList children = parent.getChildNodes();
		// Text, comment and whitespace nodes fail matches, so only elements are kept.
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (matches(child, namespace, tag)) {
				result.add(child);
			}
		}
		return result;
	}

	/** The first direct child element with the tag, or null. */
	public Node getSingleNode(Node parent, String namespace, String tag) {
		// When a tag repeats, the first one in document order wins.
		List<Node> nodes = getNodeList(parent, namespace, tag);
		return nodes.isEmpty() ? null : nodes.get(0);
	}

	/** The first child element, or null. */
	public Node getFirstNode(Node parent) {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				return child;
			}
		}
		return null;
	}

	private boolean matches(Node node, String namespace, String tag) {
		if (node.getNodeType() != Node.ELEMENT_NODE) {
			return false;
		}
		if (namespace == null) {
			// With no namespace the node name may carry a prefix, so an element written p:tag
			// matches only the tag "p:tag".
			return tag.equals(node.getNodeName());
		}
		return namespace.equals(node.getNamespaceURI()) && tag.equals(node.getLocalName());
	}
}
