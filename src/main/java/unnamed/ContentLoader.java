package unnamed;

/**
 * What a LoadException reports to: the navigator and the screen shown after the failure.
 */
class ContentLoader {
	Navigator navigator;
	EventQueue nextScreen;
}
