/*
 * Checked exception that carries only a detail message describing a failed task result.
 */
package velsato.android.base.exception;

public class TaskResultException extends Exception {

	private static final long serialVersionUID = 6252160557595001718L;
	
	public TaskResultException(String detailMessage) {
		super(detailMessage);
	}

}
