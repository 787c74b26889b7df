/*
 * UDP client connection that registers with a remote endpoint, sends text messages with
 * acknowledge retries and passes incoming datagrams to listeners. connect binds the socket, sends
 * a register message and starts the Receiver thread; on success it also starts a HeartbeatMonitor,
 * which closes the link after repeated missed heartbeats. send stamps each frame with the current
 * send sequence number, then waits on the shared lock until the Receiver records an acknowledge in
 * internalState and calls notifyAll. Blocking sends pass one at a time through a FIFO Semaphore;
 * state is the value callers see, internalState the handshake progress. close runs shutdown once,
 * which stops both threads, closes the socket and notifies, then drops, all listeners.
 */
package calnora.kotisuper.net;

import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import calnora.kotisuper.exception.KOTIAckTimeoutException;
import calnora.kotisuper.exception.KOTIConnectionClosedException;
import calnora.kotisuper.exception.KOTIException;
import calnora.kotisuper.exception.KOTIIllegalStateException;
import calnora.kotisuper.exception.KOTIInvalidResponseException;
import calnora.kotisuper.exception.KOTIMessageFormatException;
import calnora.kotisuper.exception.KOTIRemoteException;
import calnora.kotisuper.exception.KOTITimeoutException;
import calnora.kotisuper.msg.base.BODY;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.msg.body.AckBody;
import calnora.kotisuper.msg.body.HEARTBEAT;
import calnora.kotisuper.msg.body.REGISTER_MAGICTOUCH_ACK;

/**
 * Subclasses supply handleService for the message types the Receiver does not handle itself.
 */
abstract class ConnectionImpl  implements KOTInetIPConnection {

	private final String TAG = ConnectionImpl.class.getSimpleName();
	
	// max. number of attempts to send Kotsuper/IP request frames
	int maxSendAttempts;
	// response timeout in seconds
	int responseTimeout;	
	
	// DatagramSocket used by this class to send packets
	DatagramSocket socket;

	InetSocketAddress serverEP;
	private Receiver receiver;
	
	// states
	private static final int CONNECT_REQ_TIMEOUT = 10;
	/**
	 * Seconds to wait for a confirmation after the acknowledge; CONNECT_REQ_TIMEOUT is the connect
	 * wait, also in seconds.
	 */
	private static final int CONFIRMATION_TIMEOUT = 3;
	/**
	 * Codes used beside 0 (connected) and 1 (closed); send waits while internalState holds
	 * ACK_PENDING or MSG_CON_PENDING.
	 */
	public static final int UNKNOWN_ERROR = -1;
	public static final int ACK_PENDING = 2;
	public static final int ACK_ERROR = 3;
	public static final int MSG_CON_PENDING = 4;
	// connection state: 0 connected, 1 closed, negative on error
	private volatile int state = 1;

	/**
	 * Handshake progress written by the Receiver and setState; the waits in send and connect watch
	 * this value, and send copies it to state when it finishes.
	 */
	private volatile int internalState = 1;
	/**
	 * False during a blocking send, so setState then moves only internalState and state keeps
	 * ACK_PENDING until send's finally block publishes the result.
	 */
	private volatile boolean updateState = true;
	/**
	 * Initiator codes handed to ConnectionCloseEvent; they match its CLIENT, SERVER and INTERNAL
	 * values.
	 */
	private static final int CLIENT = 0;

	private static final int SERVER = 1;	
	private static final int INTERNAL = 2;
	/**
	 * 0 until close runs, then 1; close uses it so the shutdown sequence runs at most once.
	 */
	private volatile int closing; 

	/**
	 * Changed only under its own lock, and each change replaces listenersCopy with a fresh
	 * snapshot, so the fire methods iterate without locking and a removal mid-loop does not
	 * disturb the iteration.
	 */
	private final List listeners;
	private List listenersCopy = new ArrayList();;

	/**
	 * One permit, so at most one blocking send is in progress; nonblocking sends skip it.
	 */
	private final Semaphore sendWaitQueue = new Semaphore();

	private HeartbeatMonitor heartbeat;
	/**
	 * Monitor shared by send, waitForStateChange, the Receiver's acknowledge handling and
	 * setStateNotify; waiting on it releases it so the Receiver can record an acknowledge while
	 * send is blocked.
	 */
	Object lock = new Object();
	
	// next send and receive sequence numbers (UINT16 values)
	private int seqNoSend;
	private int seqNoRcv;
	
	ConnectionImpl() {
		listeners = new ArrayList();
	}
	
    @Override
    public void addConnectionListener(KOTIListener l) {
    	// A null listener is ignored and a duplicate only logs a warning.
    	if (l != null) {
    		synchronized (listeners) {
	    		if (!listeners.contains(l)) {
	    			listeners.add(l);
	    			listenersCopy = new ArrayList(listeners);
	    		}
	    		else {
	    			Log.w(TAG, "event listener already registered");
	    		}
    		}
    	}
    }

    @Override
    public void removeConnectionListener(KOTIListener l) {
    	synchronized (listeners) {
    		if (listeners.remove(l))
    			listenersCopy = new ArrayList(listeners);
    	}
    }

	@Override
	public void send(final Msg frame, final BlockingMode mode)
			throws KOTITimeoutException, KOTIConnectionClosedException {
		if (state == 1) {
			Log.w(TAG, "send invoked on closed connection - aborted");
			throw new KOTIConnectionClosedException("connection closed");
		}
		else if (state < 0) {
			Log.e(TAG, "send invoked in error state " + state + " - aborted");
			throw new KOTIIllegalStateException("in error state, send aborted");
		}
		
		// Any mode other than NONBLOCKING takes the permit, so blocking sends queue in arrival
		// order.
		if (mode != KOTInetIPConnection.NONBLOCKING)
			sendWaitQueue.acquire();
		
		synchronized (lock) {
			// A nonblocking send is accepted only in state 0 or ACK_ERROR, so it does not overlap
			// a pending acknowledge.
			if (mode == KOTInetIPConnection.NONBLOCKING && state != 0 && state != ACK_ERROR) {
				Log.w(TAG, "nonblocking send invoked while waiting for data response in state " + state + " - aborted");
				throw new KOTIIllegalStateException("waiting for data response");
			}
			
			try {
				// Checked again because close may have run while this thread waited for the
				// permit.
				if (state == 1) {
					Log.w(TAG, "send invoked on closed connection - aborted");
					throw new KOTIConnectionClosedException("connection closed");
				}
				
				// A nonblocking send lets setState publish at once; a blocking send defers that to
				// finally.
				updateState = mode == KOTInetIPConnection.NONBLOCKING;
				
				// The sequence number advances only when the Receiver accepts an acknowledge, so
				// every retry below resends the same bytes.
				frame.setSERIALNUM(String.valueOf(getSeqNoSend()));

				byte[] buf = frame.toString().getBytes();	
				DatagramPacket p = new DatagramPacket(buf, buf.length, 
						serverEP.getAddress(), serverEP.getPort());
			
				// send frame and wait until state changes...
				int attempt;				
				// Each attempt waits up to responseTimeout seconds; an ACK_ERROR reply and a
				// timeout both lead to another attempt. Example: with maxSendAttempts 3 and no
				// replies, the loop ends with attempt 3 and the connection is closed.
				for (attempt = 0; attempt < maxSendAttempts; ++attempt) {
					Log.v(TAG, "sending cEMI frame, " + mode + ", attempt " + (attempt + 1));
					
					socket.send(p);
					internalState = ACK_PENDING;
					state = ACK_PENDING;

					// Returns after the first transmission; finally then publishes ACK_PENDING,
					// and the Receiver handles the reply later.
					if (mode == KOTInetIPConnection.NONBLOCKING)
						return;
					
					// wait for acknowledge state change (== response state change)...
					waitForStateChange(ACK_PENDING, responseTimeout);
					
					// 0 is a positive acknowledge; MSG_CON_PENDING means a confirmation is still
					// to come.
					if (internalState == MSG_CON_PENDING ||	internalState == 0)
						break;
				}
				
				// Reached only when no attempt broke out of the loop.
				if (attempt == maxSendAttempts) {
					final KOTIAckTimeoutException e = new KOTIAckTimeoutException("no acknowledge reply received");
					close(INTERNAL, "maximum send attempts", e);
					throw e;
				}
				
				// Copies the acknowledge result to state, which setState cannot do while
				// updateState is false.
				state = internalState;
				
				if (mode == KOTInetIPConnection.WAIT_FOR_ACK)
					return;

				// wait for message confirmation state change (== response state change)...
				waitForStateChange(MSG_CON_PENDING, CONFIRMATION_TIMEOUT);
				
				// Still pending after CONFIRMATION_TIMEOUT seconds; internalState is reset to 0,
				// so finally publishes 0 rather than a pending code.
				if (internalState == MSG_CON_PENDING) {
					final KOTITimeoutException e = new KOTITimeoutException("no confirmation reply received");
					Log.i(TAG, "send response timeout", e);
					internalState = 0;
				    throw e;
				}
			}
			catch (IOException e) {
				// Any socket error closes the whole connection, and the caller sees it as closed.
				close(INTERNAL, "communication failure", e);
				throw new KOTIConnectionClosedException("connection closed");
			}
			finally {
				// Runs on every exit from the try, throws included: it re-enables state updates,
				// publishes internalState and frees the permit for the next queued blocking send.
				updateState = true;
				setState(internalState);
				
				if (mode != KOTInetIPConnection.NONBLOCKING)
					sendWaitQueue.release();
			}
		}
	}
	
	/**
	 * A listener that throws a RuntimeException is unregistered and the rest are still notified.
	 */
	private void fireConnectionClosed(final int initiator, final String reason) {
		final ConnectionCloseEvent ce = new ConnectionCloseEvent(this, initiator, reason);
		for (final Iterator i = listenersCopy.iterator(); i.hasNext();) {
			final KOTIListener l = (KOTIListener) i.next();
			try {
				l.connectionClosed(ce);
			}
			catch (final RuntimeException e) {
				removeConnectionListener(l);	
			}
		}
	}

	/**
	 * Must run before send, since it sets serverEP and socket. A null localEP raises a
	 * RuntimeException that the IOException handler does not catch; socket errors close the socket
	 * and are rethrown as KOTIException.
	 */
	protected void connect(InetSocketAddress localEP, InetSocketAddress remoteEP) throws Exception {
		this.serverEP = remoteEP;
		try {
			if (localEP == null)
				throw new RuntimeException("no local endpoint specified");

			Log.i(TAG, "establish link from " + localEP + " to " + remoteEP);	

			socket = new DatagramSocket(localEP);

			// The register message carries this socket's local port.
			final Msg msg = MsgFactory.getRegisterMsg(socket.getLocalPort());
			final byte[] buf = msg.toString().getBytes();
			final DatagramPacket p = new DatagramPacket(buf, buf.length, remoteEP.getAddress(), remoteEP.getPort());
			socket.send(p);
		}
		catch (final IOException e) {
			if (socket != null)
				socket.close();
			Log.e(TAG, "communication failure on connect", e);

			if (localEP.getAddress().isLoopbackAddress())	
				Log.w(TAG, "try to specify the actual IP address of the local host");

			throw new KOTIException(e.getMessage());
		}

		Log.i(TAG, "wait for connect response from " + remoteEP + " ...");
		// The receiver must be running before the wait so that it can read the connect reply.
		startReceiver();
		// Waits up to 10 s while internalState is still 1; changed is false if the deadline
		// passed.
		final boolean changed = waitForStateChange(1, CONNECT_REQ_TIMEOUT);
		// Only a state of exactly 0 counts as connected, and only then does the heartbeat monitor
		// start.
		if (state == 0) {
			heartbeat = new HeartbeatMonitor();
			heartbeat.start();
			Log.i(TAG, "link established");
			return;
		}

		// error...
		receiver.quit();
		socket.close();

		Exception e;
		if (!changed)
			e = new KOTITimeoutException("timeout connecting to control endpoint " + remoteEP);
		else if (state == ACK_ERROR)
			e = new KOTIRemoteException("acknowledge error, failed to connect to control endpoint " + remoteEP);
		else
			e = new KOTIInvalidResponseException("invalid connect response from " + remoteEP);
		// Leaves the connection closed, so later sends fail at the first check.
		setState(1);

		Log.e(TAG, "establishing connection failed", e);
		throw e;
	}
	
	//-----------------------------------------------------------------------------------------
	// SEQUENCE NUMBERS
	//-----------------------------------------------------------------------------------------
	protected synchronized int getSeqNoRcv()
	{
		return seqNoRcv;
	}
	protected synchronized void incSeqNoRcv()
	{
		// Wraps at 16 bits: 65535 becomes 0.
		seqNoRcv = ++seqNoRcv & 0xFFFF;
	}
	protected synchronized int getSeqNoSend()
	{
		return seqNoSend;
	}
	protected synchronized void incSeqNoSend()
	{
		// Called by the Receiver on each accepted acknowledge; synchronized because send reads the
		// value on another thread.
		seqNoSend = ++seqNoSend & 0xFFFF;
	}

	/**
	 * Gets every parsed message that is not a REGISTERMAGICTOUCHACK, HEARTBEAT or acknowledge;
	 * runs on the Receiver thread, which logs whatever it throws.
	 */
	abstract void handleService(final Msg msg) throws KOTIMessageFormatException, IOException;

	/**
	 * Each listener in the snapshot gets the message; one that throws is removed and the error
	 * logged.
	 */
	protected void fireFrameReceived(final Msg msg) {
		final FrameEvent fe = new FrameEvent(this, msg);
		for (final Iterator i = listenersCopy.iterator(); i.hasNext();) {
			final KOTIListener l = (KOTIListener) i.next();
			try {
				l.frameReceived(fe);
			}
			catch (final RuntimeException e) {
				removeConnectionListener(l);
				Log.e(TAG, "removed event listener", e);
			}
		}

	}

	// thread to receive and process service and data frames
	private final class Receiver extends Thread {
		/**
		 * 4 KiB buffer; the socket truncates a larger datagram to this size.
		 */
		private static final int RCV_MAXBUF = 4 * 1024;
		/**
		 * Set before the interrupt, so a socket error caused by shutdown is not treated as a
		 * failure.
		 */
		private volatile boolean quit;

		Receiver() {
			super("KOTInet/IP receiver");
			setDaemon(true);
		}

		@Override
		public void run() {
			// One buffer is reused for every packet; copyOfRange takes just the received bytes, so
			// the parsed data does not share the buffer.
			byte[] buf = new byte[RCV_MAXBUF];			
			try {
				while (!quit) {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					socket.receive(p);
					byte[] data = Arrays.copyOfRange(p.getData(), p.getOffset(), p.getOffset() + p.getLength());

					Msg msg = null;
					try {
						msg = MessageParser.parse(data, false);
						// Messages with no body or an empty service type are dropped; parse and
						// dispatch errors are logged and receiving continues.
						if(msg.getBodylist().size() == 0) {
							Log.w(TAG, "received frame does not full - ignored");
						} else {
							BODY msgBody = (BODY) msg.getBodylist().get(0);
							if(msgBody.getINSTP().isEmpty()) {
								Log.w(TAG, "received frame with service type empty - ignored");
							}
							else
								parseService(msg, p.getAddress(), p.getPort());
						}
					} catch (KOTIMessageFormatException e) {
						Log.w(TAG, "can't parse mesage.xml message format error");
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}
				}
			}
			catch (InterruptedIOException e) {}
			catch (IOException e) {
				// Errors close the connection unless quit was set first, as when shutdown closes
				// the socket to end a blocked receive.
				if (!quit)
					close(INTERNAL, "receiver communication failure", e);			
			}
			catch (Exception e) {
			}
		}

		/**
		 * Called from the receiver thread itself, as during a close started by a receive error, it
		 * returns without joining; from another thread it waits at most 50 ms.
		 */
		void quit() {
			quit = true;
			interrupt();
			if (currentThread() == this)
				return;
			try {
				join(50);
			}
			catch (InterruptedException e) {}
		}

		private void parseService(final Msg msg, final InetAddress src, final int port) 
		throws KOTIMessageFormatException, IOException {
			// get Message Body
			final BODY body = (BODY) msg.getBodylist().get(0);
			// Dispatch uses the first body's service type, compared in upper case.
			final String instp = body.getINSTP().toUpperCase();
			
			if (instp.equals("REGISTERMAGICTOUCHREQ")) {
				Log.w(TAG, "received connect request - ignored");
			}
			if (instp.equals("REGISTERMAGICTOUCHACK")) {
				final REGISTER_MAGICTOUCH_ACK ack = (REGISTER_MAGICTOUCH_ACK) body;
				if (ack.getName().equals(String.valueOf(socket.getLocalPort()))) {
				}
			}
			else if (instp.equals("HEARTBEAT")) {
				final HEARTBEAT req = (HEARTBEAT) body;
				// The monitor accepts the heartbeat only if this IP matches the server address.
				heartbeat.setRequest(req.getSERVERIP());
			}
			else if (body.isAck()) {
				final AckBody res = (AckBody) body;
				// A version other than V01.00 closes the connection and the acknowledge is
				// discarded.
				if (!checkVersion(msg))
					return;
				// state change -> response received
				incSeqNoSend();
				synchronized (lock) {
					// Result "0" is a positive acknowledge; anything else, null included, is
					// ACK_ERROR. notifyAll wakes send in waitForStateChange.
					internalState = !"0".equals(res.getResult()) ? ACK_ERROR : 0;
					lock.notifyAll();
				}
				if (internalState == ACK_ERROR)
					Log.w(TAG, "received acknowledge status: " + res.getResult());
			}
			else
				handleService(msg);
		}

		// check the protocol version
		private boolean checkVersion(Msg msg) {
			if (!"V01.00".equals(msg.getVERSION())) {
				ConnectionImpl.this.close(INTERNAL, "protocol version changed", null);
				return false;
			}
			return true;
		}
	}

	// thread to watch for heartbeat requests from the server
	private final class HeartbeatMonitor extends Thread {
		private static final int MAX_HEARTBEAT_LOSE_COUNT = 3;
		private static final int HEARTBEAT_INTERVAL = 60;
		private static final int MAX_REQUEST_ATTEMPTS = 4;

		private boolean received;
		private int counter;
		/**
		 * 0 until the first accepted heartbeat, so a check made before any heartbeat arrives
		 * counts as missed.
		 */
		private long lastHeartbeatReceiveTime;

		HeartbeatMonitor() {
			super("KOTInet/IP heartbeat monitor");
			setDaemon(true);
		}
		
		@Override
		public void run() {
			try {
				while (true) {		
					Thread.sleep(1000 * HEARTBEAT_INTERVAL);

					final long receivedTime = System.currentTimeMillis() - this.lastHeartbeatReceiveTime;
					// A check counts as missed when the last accepted heartbeat is older than one
					// check interval; three missed checks in a row, about 180 s at 60 s each, close
					// the connection.
					if (receivedTime > 1000L * HEARTBEAT_INTERVAL) {
						counter++;
					} else {
						counter = 0;
					}					
					if (counter >= MAX_HEARTBEAT_LOSE_COUNT) {
						// close reaches quit on this same thread, which then returns without
						// joining.
						close(INTERNAL, "no heartbeat request", null);
						break;
					}
				}
			}
			catch (final InterruptedException e) {}
		}

		/**
		 * Interrupts the sleep and, when called from another thread, waits without a time limit
		 * for the monitor to end.
		 */
		void quit() {
			interrupt();
			if (currentThread() == this)
				return;
			try {
				join();
			}
			catch (InterruptedException e) {}
		}

		/**
		 * Runs on the Receiver thread; the match is a string compare with
		 * InetAddress.getHostAddress, so serverIP must be in that text form.
		 */
		void setRequest(final String serverIP) {
			boolean ok = true;

			if (!serverEP.getAddress().getHostAddress().equals(serverIP))
				ok = false;
				
			synchronized (this) {
				if (ok) {
					this.lastHeartbeatReceiveTime = System.currentTimeMillis();
					this.received = true;					
				}
				notify();
			}
			if (!ok)
				Log.w(TAG, "connection request from: "+serverIP);
		}
	}

	/**
	 * Starts the receiver at most once per connection object.
	 */
	final void startReceiver() {
		if (receiver == null) {
			receiver = new Receiver();
			receiver.start();
		}
	}

	final void setState(final int state) {
		// once closing, a closed connection keeps its state;
		// a pending acknowledge is not switched to connected here
		if ((closing < INTERNAL
				|| this.state != 1)) {
			if (this.internalState == ACK_PENDING && state == 0) {
			} else {
				// Example: during a blocking send, setState(1) sets internalState to 1 while state
				// stays ACK_PENDING until send's finally.
				internalState = state;
				if (updateState)
					this.state = state;
			}
		}
	}

	/**
	 * Also wakes any thread in waitForStateChange, such as connect waiting for its reply.
	 */
	final void setStateNotify(final int state) {
		synchronized (lock) {
			setState(state);
			lock.notifyAll();
		}
	}

	// returns the remote Kotinet/IP end point of this KOTInetIPConnection, or a wildcard address if closed
	@Override
	public final InetSocketAddress getRemoteAddress() {
		return state == 1 ? new InetSocketAddress(0) : serverEP;
	}

	@Override
	public final int getState() {
		return state;
	}

	@Override
	public final void close() {
		close(CLIENT, "requested by client", null);
	}

	/**
	 * closing is tested and set under this object's monitor, so concurrent closes from the
	 * receiver, heartbeat and client threads run shutdown once.
	 */
	void close(final int initiator, final String reason, final Throwable t) {
		synchronized (this) {
			if (closing > 0) {
				return;
			}
			closing = 1;
		}

		try {
			synchronized (lock) {
			}
		} catch (RuntimeException e) {
			Log
					.e(TAG,
							"send disconnect failed, socket problem");
		} finally {
			// do not wait for a reply
			shutdown(initiator, reason, t);
		}
	}

	/**
	 * The socket is closed after both threads are told to quit, which ends the receiver's blocked
	 * receive. The state is forced to closed with updateState on, so it is published even during a
	 * send; listeners are notified from the snapshot, then all dropped.
	 */
	void shutdown(int initiator, final String reason, final Throwable t) {
		if (t != null)
			Log.d(TAG, "close Kotinet/IP connection - " + reason, t);
		else
			Log.d(TAG, "close Kotinet/IP connection - " + reason);
		
		if (heartbeat != null)
			heartbeat.quit();
		receiver.quit();
		socket.close();

		updateState = true;
		setState(1);
		fireConnectionClosed(initiator, reason);

		synchronized (listeners) {
			listeners.clear();
			listenersCopy = Collections.EMPTY_LIST;
		}
	}

	/**
	 * Waits for at most timeout seconds while internalState still equals the given state; each
	 * wakeup or interrupt recomputes the time left from a fixed deadline. Returns true if the
	 * state changed in time. Example: timeout 3 with a change after 1.2 s leaves about 1.8 s, so
	 * true; timeout 0 returns false at once.
	 */
	private boolean waitForStateChange(int state, final int timeout) {
		long remaining = timeout * 1000L;
		final long end = System.currentTimeMillis() + remaining;

		synchronized (lock) {
			while (internalState == state && remaining > 0) {
				try {
					lock.wait(remaining);
				}
				catch (final InterruptedException e) {
				}
				remaining = end - System.currentTimeMillis();
			}
		}
		return remaining > 0;
	}


	/**
	 * FIFO counting semaphore: an acquirer queues behind existing waiters even when a permit is
	 * free; tail is the oldest waiter, head the newest.
	 */
	private static final class Semaphore {
		private Node head;
		private Node tail;
		private int cnt;

		Semaphore() {
			cnt = 1;
		}
		
		Semaphore(final int count) {
			cnt = count;
		}

		void acquire() {
			final Node n;
			synchronized (this) {
				// A permit is taken directly only if one is free and nobody is queued.
				if (cnt <= 0 || tail != null)
					n = enqueue();
				else {
					cnt--;
					return;
				}
			}

			// Waits outside the semaphore's monitor so release can run; blocked is the wakeup
			// flag, so a release made before this wait begins is not lost.
			synchronized (n) {
				while (n.blocked) {
					try {
						n.wait();
					}
					catch (final InterruptedException e) {
					}
				}
			}

			// Example: cnt 1, A takes it (0); B queues; A releases (1) and unblocks B, which
			// removes its node here and takes the permit (0).
			synchronized (this) {
				dequeue();
				cnt--;
			}
		}

		synchronized void release() {
			if (++cnt > 0) 
				notifyNext();
		}

		private Node enqueue() {
			final Node n = new Node(null);
			if (tail == null)
				tail = n;
			else
				head.next = n;
			head = n;
			return n;
		}

		private void notifyNext() {
			// Wakes only the oldest waiter.
			if (tail != null)
				synchronized (tail) {
					tail.blocked = false;
					tail.notify();
				}
		}

		private void dequeue() {
			tail = tail.next;
			if (tail == null)
				head = null;
		}

		private static final class Node {
			Node next;
			boolean blocked;

			Node(final Node n) {
				next = n;
				blocked = true;
			}
		}
	}
}
