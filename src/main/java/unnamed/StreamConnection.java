package unnamed;

/**
 * Joins StreamSource and OutputStreamSource into one type and declares nothing of its own.
 */
public interface StreamConnection extends StreamSource,OutputStreamSource
{
}
