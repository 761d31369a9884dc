/*
 * Checked exception type with the usual message and cause constructors.
 */
package unnamed;

public class ApiException extends Exception {
	public ApiException() {
		super();
	}

	public ApiException(String message) {
		super(message);
	}

	public ApiException(String message, Throwable cause) {
		super(message, cause);
	}
}
