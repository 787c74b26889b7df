/*
 * A checked error that carries only a message; it is caught as KOTIException like its siblings.
 */
package calnora.kotisuper.exception;

/**
 * The link is closed, or closed while sending.
 */
public class KOTIConnectionClosedException extends KOTIException {

	private static final long serialVersionUID = 1L;

	public KOTIConnectionClosedException(String message) {
		super(message);
	}
}
