package unnamed;

/**
 * A failure raised while loading, given the navigator and the screen that was to follow.
 */
class SnackBar extends Exception {

	SnackBar(String message, Exception cause, Navigator navigator, EventQueue nextScreen) {
		super(message, cause);
	}
}
