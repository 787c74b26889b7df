/*
 * A checked KOTIException subtype with a message only, separating a refusal from timeouts and
 * closed links.
 */
package calnora.kotisuper.exception;

/**
 * The gateway refused the request (acknowledge error).
 */
public class KOTIRemoteException extends KOTIException {

	private static final long serialVersionUID = 1L;

	public KOTIRemoteException(String message) {
		super(message);
	}
}
