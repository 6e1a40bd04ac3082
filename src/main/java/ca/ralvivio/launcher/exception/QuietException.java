package ca.ralvivio.launcher.exception;

/**
 * For application forcing the exit without showing an error message.
 */
public class QuietException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message goes only to the exception, since no error dialog follows.
	 */
	public QuietException(String msg) {
		super(msg);
	}

}
