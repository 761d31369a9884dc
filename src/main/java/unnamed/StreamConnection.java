package unnamed;

/**
 * Joins Reader and Closeable into one type and declares nothing of its own.
 */
public interface StreamConnection extends Reader,Closeable
{
}
