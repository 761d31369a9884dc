/*
 * A checked exception type, created with or without a detail message.
 */
package unnamed;

public class FeedException extends Exception {

	public FeedException() {
		super();
	}

	public FeedException(String message) {
		super(message);
	}

}
