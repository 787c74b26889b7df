/*
 * Stand-in for org.cybergarage.upnp.ssdp.SSDPPacket of the in-house fork of CyberLink for Java
 * (UPnP): one answer to an M-SEARCH, parsed from its headers. Only the members the app calls
 * (plus the constructor the ControlPoint stand-in uses).
 *
 * Headers read (names case-insensitive, text UTF-8), see ControlPoint for the whole answer:
 *   USN: uuid:<uuid>[::<search target>]  -> getUuid() (the part between "uuid:" and "::")
 *   NAME: <gateway name>                 -> getName()
 *   REMOTETAG: <"00FF" or "0000">        -> getRemoteControlTag()
 * getRemoteAddress() is the IP address the answer came from.
 */
package org.cybergarage.upnp.ssdp;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SSDPPacket {

	private final String remoteAddress;

	private final String statusLine;

	/** Header values by upper-case header name. */
	private final Map<String, String> headers = new HashMap<String, String>();

	public SSDPPacket(byte[] data, int length, InetAddress from) {
		remoteAddress = from.getHostAddress();
		String text = new String(data, 0, length, StandardCharsets.UTF_8);
		String[] lines = text.split("\r?\n");
		statusLine = lines.length > 0 ? lines[0].trim() : "";
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			if (colon <= 0) {
				continue;
			}
			String name = lines[i].substring(0, colon).trim().toUpperCase(Locale.US);
			headers.put(name, lines[i].substring(colon + 1).trim());
		}
	}

	/**
	 * True for an "HTTP/1.1 200 OK" answer.
	 */
	public boolean isSearchResponse() {
		String[] parts = statusLine.split(" ");
		return parts.length >= 2 && parts[0].startsWith("HTTP/") && "200".equals(parts[1]);
	}

	public String getUuid() {
		String usn = headers.get("USN");
		if (usn == null) {
			return null;
		}
		if (usn.regionMatches(true, 0, "uuid:", 0, 5)) {
			usn = usn.substring(5);
		}
		int end = usn.indexOf("::");
		if (end >= 0) {
			usn = usn.substring(0, end);
		}
		usn = usn.trim();
		return usn.length() > 0 ? usn : null;
	}

	public String getName() {
		return headers.get("NAME");
	}

	public String getRemoteAddress() {
		return remoteAddress;
	}

	public String getRemoteControlTag() {
		return headers.get("REMOTETAG");
	}

}
