/*
 * Signals an HTTP 401 answer; the message and status code are kept by HttpException.
 */
package velsato.android.base.exception;

/**
 * The server answered 401 (not authorised).
 */
public class HttpAuthException extends HttpException {

	private static final long serialVersionUID = 1L;

	public HttpAuthException(String msg, int statusCode) {
		super(msg, statusCode);
	}
}
