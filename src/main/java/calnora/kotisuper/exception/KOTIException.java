/*
 * Common checked parent, so one catch of KOTIException covers every gateway link error except the
 * unchecked state error.
 */
package calnora.kotisuper.exception;

/**
 * Base of the checked errors of the gateway link.
 */
public class KOTIException extends Exception {

	private static final long serialVersionUID = 1L;

	public KOTIException(String message) {
		super(message);
	}
}
