/*
 * Fire-and-forget UDP: each send opens an unbound socket, sends one packet and closes it, with no
 * reply or retry.
 */
package calnora.kotisuper.net;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Plain UDP sending.
 */
public class NetworkUtils {

	private static final String TAG = "NetworkUtils";

	/**
	 * Sends data as one UTF-8 datagram to ip:port from a fresh socket. Failures are logged.
	 */
	public static void send(String ip, int port, String data) {
		DatagramSocket socket = null;
		try {
			// Encoding, host lookup and send errors are all IOExceptions, so the one catch below
			// logs any of them.
			byte[] buf = data.getBytes("UTF-8");
			socket = new DatagramSocket();
			socket.send(new DatagramPacket(buf, buf.length, InetAddress.getByName(ip), port));
		} catch (IOException e) {
			Log.i(TAG, "send to " + ip + ":" + port + " failed: " + e);
		} finally {
			// socket is still null when encoding or socket creation failed, hence the check before
			// close.
			if (socket != null) {
				socket.close();
			}
		}
	}
}
