/*
 * Converts a remote XML message into a RemoteMsg by first copying the head fields and then reading
 * the body in one of two ways chosen by cmdid. For cmdid 4, the first child of body is taken as a
 * single tv, and an optional instp is parsed from its value. Any other cmdid collects the tv
 * elements under body through getTV, which recurses into nested values. Any exception during
 * parsing is printed and rethrown as a generic "parse message error.", so callers see no cause.
 */
package calnora.kotisuper.net.remote;

import java.util.ArrayList;
import java.util.List;

import calnora.kotisuper.msgRemote.Instp;
import calnora.kotisuper.msgRemote.RemoteMsg;
import calnora.kotisuper.msgRemote.TV;
import calnora.kotisuper.utils.XmlUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RemoteMsgParser {
	public static RemoteMsg parseFromString(String xmlString) throws Exception
	{
		RemoteMsg remoteMsg = new RemoteMsg();
		XmlUtil xmlUtil = new XmlUtil();
		try
		{
			/////////////解析头信息/////////////////
			Element root = xmlUtil.parseFromString(xmlString, false).getDocumentElement();
			NodeList list = root.getElementsByTagName("head");
			// Without a head element, the fields keep RemoteMsg's initial values, and the cmdid
			// test below uses whatever cmdid that leaves.
			if (list.getLength() > 0)
			{
				Node head = list.item(0);
				// Integer.parseInt throws on a missing or non-numeric cmdid, keep or status, and
				// the catch below turns that into the generic parse error.
				remoteMsg.setCmdid(Integer.parseInt(xmlUtil.getNodeValue(head, null, "cmdid")));
				// Version is set through a class-level static call rather than on remoteMsg.
				RemoteMsg.setVersion(xmlUtil.getNodeValue(head, null, "version"));
				remoteMsg.setKeep(Integer.parseInt(xmlUtil.getNodeValue(head, null, "keep")));
				remoteMsg.setSinkid(xmlUtil.getNodeValue(head, null, "sinkid"));
				remoteMsg.setCurtime(xmlUtil.getNodeValue(head, null, "curtime"));
				remoteMsg.setStatus(Integer.parseInt(xmlUtil.getNodeValue(head, null, "status")));
			}
			
			/////////////解析消息体信息/////////////////
			if (remoteMsg.getCmdid() == 4)//透传消息
			{
				list = root.getElementsByTagName("body");
				if (list.getLength() > 0)
				{
					Node body = list.item(0);
					Node tv_node = xmlUtil.getFirstNode(body);
					TV tv = new TV();
					tv.setTag(Integer.parseInt(xmlUtil.getNodeValue(tv_node, null, "tag")));
					tv.setValue(xmlUtil.getNodeValue(tv_node, null, "value"));
					remoteMsg.addTV(tv);
					// The value node is fetched again as a Node, because the text taken above
					// cannot be searched for a nested instp element.
					Node tv_value = xmlUtil.getSingleNode(tv_node, null, "value");
					Instp instp = getInstp(tv_value);
					remoteMsg.setInstp(instp);
				}
			}
			else
			{
				list = root.getElementsByTagName("body");
				if (list.getLength() > 0)
				{
					Node body = list.item(0);
					List<Node> tvlist = xmlUtil.getNodeList(body, null, "tv");
					List<TV> temp = getTV(tvlist);
					remoteMsg.setBodylist(temp);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception("parse message error.");
		}
		
		return remoteMsg;
	}
	
	/**
	 * Builds one TV per tv node, choosing the type from the first child of its value. A text child
	 * gives type 0 with that text, an element child gives type 1 with nested tv children parsed
	 * recursively, and an empty value gives type 0 with "".
	 */
	public static List<TV> getTV(List<Node> list)
	{
		XmlUtil xmlUtil = new XmlUtil();
		List<TV> tvs = new ArrayList<TV>();
		for (Node node : list)
		{
			TV tv = new TV();
			tv.setTag(Integer.parseInt(xmlUtil.getNodeValue(node, null, "tag")));
			Node tv_value = xmlUtil.getSingleNode(node, null, "value");
			
			if (tv_value.getChildNodes().getLength() > 0)
			{
				if (tv_value.getFirstChild().getNodeType() == Node.TEXT_NODE)
				{
					tv.setType(0);
					tv.setValue(tv_value.getFirstChild().getNodeValue());
				}
				else
				{
					List<Node> tv_list = xmlUtil.getNodeList(tv_value, null, "tv");
					tv.setType(1);
					tv.setChild(getTV(tv_list));
				}
			}
			else
			{
				tv.setValue("");
				tv.setType(0);
			}
			tvs.add(tv);
		}
		return tvs;
	}
	
	/**
	 * Returns null unless pNode has an instp child. The name comes from that child's value, and
	 * only the first info element supplies the infolist TVs.
	 */
	public static Instp getInstp(Node pNode)
	{
		XmlUtil xmlUtil = new XmlUtil();
		Node temp = xmlUtil.getSingleNode(pNode, null, "instp");
		Instp instp =  null;
		if (temp == null)
		{
			return null;
		}
		else
		{
			instp = new Instp();
		}
		instp.setName(xmlUtil.getNodeValue(pNode, null, "instp"));
		List<Node> nodelist = xmlUtil.getNodeList(pNode, null, "info");
		if(nodelist.size()>0){
		List<Node> tv_node = xmlUtil.getNodeList(nodelist.get(0) , null, "tv");
		instp.setInfolist(getTV(tv_node));
		}
		return instp;
	}
}
