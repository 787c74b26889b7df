/*
 * Stand-in for org.cybergarage.upnp.ControlPoint of the in-house fork of CyberLink for Java (UPnP),
 * reduced to the gateway search the app uses: getSingleTongle(), addSearchResponseListener(),
 * start(), search(), stop().
 *
 * start() opens a UDP socket on a free port and starts a thread that receives the answers;
 * search() sends one SSDP M-SEARCH from that socket; stop() closes the socket, which ends the thread.
 * The M-SEARCH goes to the system property "kotisuper.ssdp.target" ("host:port"), by default the
 * SSDP multicast group 239.255.255.250:1900. It reads:
 *
 *   M-SEARCH * HTTP/1.1
 *   HOST: <target host>:<target port>
 *   MAN: "ssdp:discover"
 *   MX: 3
 *   ST: upnp:rootdevice
 *
 * A gateway answers with a unicast datagram to the sender's address and port, e.g.
 *
 *   HTTP/1.1 200 OK
 *   CACHE-CONTROL: max-age=1800
 *   ST: upnp:rootdevice
 *   USN: uuid:0000114012345678::upnp:rootdevice
 *   NAME: <gateway name, UTF-8>
 *   REMOTETAG: 00FF            (remote control on; "0000" off)
 *
 * Each "200" answer whose USN carries a uuid goes to every listener as an SSDPPacket (see there);
 * its remote address is the address the answer came from. The app reads the model code at chars
 * 4-6 of the uuid and the host RF id from char 8 on.
 */
package org.cybergarage.upnp;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;

public class ControlPoint {

	private static final String TAG = "ControlPoint";

	/** System property naming where the M-SEARCH goes, "host:port". */
	public static final String TARGET_PROPERTY = "kotisuper.ssdp.target";

	private static final String DEFAULT_TARGET = "239.255.255.250:1900";

	private static ControlPoint singleTongle;

	private final CopyOnWriteArrayList<SearchResponseListener> listeners = new CopyOnWriteArrayList<SearchResponseListener>();

	private DatagramSocket socket;

	public static synchronized ControlPoint getSingleTongle() {
		if (singleTongle == null) {
			singleTongle = new ControlPoint();
		}
		return singleTongle;
	}

	public void addSearchResponseListener(SearchResponseListener listener) {
		listeners.addIfAbsent(listener);
	}

	/**
	 * Opens the socket and starts the receive thread; does nothing while already started.
	 */
	public synchronized void start() {
		if (socket != null) {
			return;
		}
		try {
			final DatagramSocket s = new DatagramSocket();
			socket = s;
			Thread receiver = new Thread(new Runnable() {

				@Override
				public void run() {
					receive(s);
				}
			}, "SSDPSearchResponse");
			receiver.setDaemon(true);
			receiver.start();
			Log.i(TAG, "started on port " + s.getLocalPort());
		} catch (IOException e) {
			Log.i(TAG, "start failed: " + e);
		}
	}

	/**
	 * Sends one M-SEARCH from the socket opened by start().
	 */
	public void search() {
		DatagramSocket s;
		synchronized (this) {
			s = socket;
		}
		if (s == null) {
			Log.i(TAG, "search before start");
			return;
		}
		String target = System.getProperty(TARGET_PROPERTY, DEFAULT_TARGET).trim();
		int colon = target.lastIndexOf(':');
		String host = target.substring(0, colon);
		int port = Integer.parseInt(target.substring(colon + 1));
		String msg = "M-SEARCH * HTTP/1.1\r\n"
				+ "HOST: " + target + "\r\n"
				+ "MAN: \"ssdp:discover\"\r\n"
				+ "MX: 3\r\n"
				+ "ST: upnp:rootdevice\r\n"
				+ "\r\n";
		byte[] data = msg.getBytes(StandardCharsets.UTF_8);
		try {
			s.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
			Log.i(TAG, "M-SEARCH sent to " + target);
		} catch (IOException e) {
			Log.i(TAG, "M-SEARCH to " + target + " failed: " + e);
		}
	}

	/**
	 * Closes the socket, which ends the receive thread; does nothing when not started.
	 */
	public synchronized void stop() {
		if (socket != null) {
			socket.close();
			socket = null;
			Log.i(TAG, "stopped");
		}
	}

	private void receive(DatagramSocket s) {
		byte[] buf = new byte[4096];
		while (!s.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				s.receive(p);
			} catch (IOException e) {
				// closed by stop()
				break;
			}
			SSDPPacket packet = new SSDPPacket(p.getData(), p.getLength(), p.getAddress());
			// CyberLink hands every received search response to the listeners and lets listener
			// exceptions through. This stub drops answers that are not 200 or carry no uuid, and
			// catches RuntimeExceptions from listeners.
			if (!packet.isSearchResponse() || packet.getUuid() == null) {
				continue;
			}
			Log.i(TAG, "answer from " + packet.getRemoteAddress() + ", uuid " + packet.getUuid());
			for (SearchResponseListener listener : listeners) {
				try {
					listener.deviceSearchResponseReceived(packet);
				} catch (RuntimeException e) {
					// one failing listener must not end the search
					Log.i(TAG, "listener failed: " + e);
				}
			}
		}
	}

}
