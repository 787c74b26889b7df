/*
 * Signals an HTTP 403 answer; the message and status code are kept by HttpException.
 */
package velsato.android.base.exception;

/**
 * The server answered 403 (access refused).
 */
public class HttpRefusedException extends HttpException {

	private static final long serialVersionUID = 1L;

	public HttpRefusedException(String msg, int statusCode) {
		super(msg, statusCode);
	}
}
