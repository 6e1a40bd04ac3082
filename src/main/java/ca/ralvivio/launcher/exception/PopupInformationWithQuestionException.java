/*
 * Checked exception that only passes its message string to Exception.
 */
package ca.ralvivio.launcher.exception;

public class PopupInformationWithQuestionException extends Exception {

	private static final long serialVersionUID = 1L;

	public PopupInformationWithQuestionException(String msg) {
		super(msg);
	}

}
