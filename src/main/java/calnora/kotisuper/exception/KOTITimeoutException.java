/*
 * A checked KOTIException subtype built from a message; KOTIAckTimeoutException narrows it to
 * unacknowledged sends.
 */
package calnora.kotisuper.exception;

/**
 * No reply arrived in time.
 */
public class KOTITimeoutException extends KOTIException {

	private static final long serialVersionUID = 1L;

	public KOTITimeoutException(String message) {
		super(message);
	}
}
