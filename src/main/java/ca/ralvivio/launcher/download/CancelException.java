/*
 * Unchecked exception that adds no fields or constructors of its own.
 */
package ca.ralvivio.launcher.download;

public class CancelException extends RuntimeException
{
	private static final long serialVersionUID = 1L;
}
