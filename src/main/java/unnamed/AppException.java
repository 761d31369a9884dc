package unnamed;

/**
 * Plain subclass that passes the message and cause to Exception.
 */
public class AppException extends Exception
{

    public AppException()
    {
    }

    public AppException(String s)
    {
        super(s);
    }

    public AppException(String s, Throwable throwable)
    {
        super(s, throwable);
    }
}
