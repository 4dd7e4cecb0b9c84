/*
 * Unchecked exception, with an optional message, for failures restoring form data.
 */
package danger.kimba;

public class FormDataRestoreException extends RuntimeException {
	public FormDataRestoreException() {}

	public FormDataRestoreException(String message) {
		super(message);
	}
}
