/*
 * Event carrying one connection status code. The codes group as 0 for no network, 10 to 19 for the
 * remote link, host online status and account binding, and 21 to 24 for the local link.
 */
package calnora.kotisuper.net;

import java.util.EventObject;

public class ConnectionStateEvent extends EventObject {
	
	private final int connectionState;
	
	/*
	 * Connection State Type
	 */
	public static final int NO_NETWORK = 0;
	
	//远端连接状态
	public static final int REMOTE_CONNECTION_LOGIN_FAILED = 11;
	public static final int REMOTE_CONNECTION_LOGIN_SUCCESS = 12;
	public static final int REMOTE_CONNECTION_OPENED = 13;
	public static final int REMOTE_DISCONNECTION = 14;
	public static final int REMOTE_HOST_IS_NOT_ONLINE = 15;
	public static final int REMOTE_HOST_IS_ONLINE = 16;
	public static final int REMOTE_CONNECTION_CLOSED = 17;
	
	// 账户未绑定主机
	public static final int REMOTE_CONNECTION_ACCOUNT_NULL = 10;
	// 账户绑定主机成功
	public static final int CURRENT_HOST_IS_BOUND = 18;
	// 当前主机与账户解绑
	public static final int CURRENT_HOST_IS_UNBOUND = 19;
	
	
	//本地连接状态
	public static final int LOCAL_CONNECTION_OPENED = 21;
	public static final int LOCAL_CONNECTING = 22;  
	public static final int LOCAL_DISCONNECTION = 23;
	public static final int LOCAL_CONNECTION_CLOSED = 24;

	public ConnectionStateEvent(Object source, int state) {
		super(source);
		connectionState = state;
	}

	/**
	 * Returns the code given to the constructor.
	 */
	public final int getConnectionMode() {
		return connectionState;
	}

}
