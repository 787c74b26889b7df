/*
 * Extends RuntimeException, not KOTIException, so callers need not declare it and catches of
 * KOTIException miss it.
 */
package calnora.kotisuper.exception;

/**
 * Send attempted in a state that does not allow it; unchecked.
 */
public class KOTIIllegalStateException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public KOTIIllegalStateException(String message) {
		super(message);
	}
}
