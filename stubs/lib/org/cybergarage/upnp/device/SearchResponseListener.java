/*
 * Stand-in for org.cybergarage.upnp.device.SearchResponseListener of the in-house fork of
 * CyberLink for Java (UPnP). Only the member the app calls.
 */
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.ssdp.SSDPPacket;

public interface SearchResponseListener {

	/**
	 * Called on the control point's receive thread for each answer to an M-SEARCH.
	 */
	public void deviceSearchResponseReceived(SSDPPacket ssdpPacket);

}
