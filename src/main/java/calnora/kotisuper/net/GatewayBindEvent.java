/*
 * An EventObject that carries its source and an int type fixed at construction; listeners branch
 * on getType.
 */
package calnora.kotisuper.net;

import java.util.EventObject;

/**
 * Tells listeners that the gateway bind information changed; the type says what changed
 * (1: the bind list was refreshed after login).
 */
public class GatewayBindEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int type;

	public GatewayBindEvent(Object source, int type) {
		super(source);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
