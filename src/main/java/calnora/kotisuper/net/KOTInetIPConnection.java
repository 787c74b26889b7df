package calnora.kotisuper.net;

import java.net.InetSocketAddress;

import calnora.kotisuper.exception.KOTIConnectionClosedException;
import calnora.kotisuper.exception.KOTITimeoutException;
import calnora.kotisuper.msg.base.Msg;

/**
 * Contract for one KOTInet/IP link. getState reports OK or CLOSED, and listeners are registered
 * per connection.
 */
public interface KOTInetIPConnection {
	public static final String KOTINETIP_VERSION_10 = "V01.00";
	public static final int LOCAL_IP_PORT = 6866;
	public static final int REMOTE_IP_PORT= 6877;
	
	/** blocking mode: no blocking or waiting after send of frame. */
	public static final BlockingMode NONBLOCKING = new BlockingMode("nonblocking");
	/** blocking mode: wait for acknowledgement after a send of a frame. */
	public static final BlockingMode WAIT_FOR_ACK = new BlockingMode("wait for ack");
	
	public static final int OK = 0;
	public static final int CLOSED = 1;
	
	String getName();
	int getState();
	/**
	 * The mode chooses between returning right after the frame is sent and waiting for its
	 * acknowledgement. A wait can end in a timeout or a closed-connection exception.
	 */
	void send(Msg msg, BlockingMode mode) throws KOTITimeoutException,KOTIConnectionClosedException;
	InetSocketAddress getRemoteAddress();
	
	void addConnectionListener(KOTIListener listener);
	void removeConnectionListener(KOTIListener listener);
		
	void close();	
}
