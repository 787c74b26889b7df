/*
 * A checked KOTIException subtype built from a message only, so callers can tell a bad connect
 * reply apart.
 */
package calnora.kotisuper.exception;

/**
 * The gateway answered a connect with an unexpected response.
 */
public class KOTIInvalidResponseException extends KOTIException {

	private static final long serialVersionUID = 1L;

	public KOTIInvalidResponseException(String message) {
		super(message);
	}
}
