/*
 * A checked KOTIException subtype with a message only, for frames that fail parsing.
 */
package calnora.kotisuper.exception;

/**
 * A received frame is not a valid message.
 */
public class KOTIMessageFormatException extends KOTIException {

	private static final long serialVersionUID = 1L;

	public KOTIMessageFormatException(String message) {
		super(message);
	}
}
