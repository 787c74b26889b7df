/*
 * Because it extends KOTITimeoutException, handlers of that type or of KOTIException also catch
 * it.
 */
package calnora.kotisuper.exception;

/**
 * No acknowledge arrived after all send attempts.
 */
public class KOTIAckTimeoutException extends KOTITimeoutException {

	private static final long serialVersionUID = 1L;

	public KOTIAckTimeoutException(String message) {
		super(message);
	}
}
