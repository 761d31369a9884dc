/*
 * Builds its parent from the loader's navigator and next screen, and keeps the loader as owner.
 */
package unnamed;

class LoadException extends SnackBar
{

    LoadException(ContentLoader loader, String s, Exception exception)
    {
        super(s, exception, loader.navigator, loader.nextScreen);
        owner = loader;
    }

    final ContentLoader owner;
}
