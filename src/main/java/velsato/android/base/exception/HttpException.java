/*
 * Checked exception for a failed HTTP exchange, with constructors for each mix of message, cause
 * and status code. Those without a status code leave it at 0, so getStatusCode gives 0 when no
 * code was passed.
 */
package velsato.android.base.exception;

/**
 * Checked error of an HTTP exchange; carries the response status code when one is known.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	private int statusCode;

	public HttpException(Exception cause) {
		super(cause);
	}

	public HttpException(String msg, Exception cause, int statusCode) {
		super(msg, cause);
		this.statusCode = statusCode;
	}

	public HttpException(String msg, Exception cause) {
		super(msg, cause);
	}

	public HttpException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	public HttpException(String msg) {
		super(msg);
	}

	public int getStatusCode() {
		return statusCode;
	}
}
