/*
 * Exception for failures while building or reading responses. Each constructor forwards its
 * arguments unchanged to the matching HttpException constructor.
 */
package velsato.android.base.exception;

public class HttpResponseException extends HttpException {

	private static final long serialVersionUID = 927387375827039465L;

	public HttpResponseException(Exception cause) {
		super(cause);
	}

	public HttpResponseException(String msg, Exception cause, int statusCode) {
		super(msg, cause, statusCode);
	}

	public HttpResponseException(String msg, Exception cause) {
		super(msg, cause);
	}

	public HttpResponseException(String msg, int statusCode) {
		super(msg, statusCode);
	}

	public HttpResponseException(String msg) {
		super(msg);
	}

}
