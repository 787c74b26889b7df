/*
 * Signals an HTTP server error answer; the message and status code are kept by HttpException.
 */
package velsato.android.base.exception;

/**
 * The server answered with a server error (500, 502, 503).
 */
public class HttpServerException extends HttpException {

	private static final long serialVersionUID = 1L;

	public HttpServerException(String msg, int statusCode) {
		super(msg, statusCode);
	}
}
