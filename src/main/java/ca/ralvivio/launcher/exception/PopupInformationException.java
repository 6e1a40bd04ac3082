/*
 * Checked exception that only passes its message to Exception.
 */
package ca.ralvivio.launcher.exception;

public class PopupInformationException extends Exception {

	private static final long serialVersionUID = 1L;

	public PopupInformationException(String msg) {
		super(msg);
	}

}
