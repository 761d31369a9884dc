package unnamed;

/**
 * Plain subclass that passes the message and cause to BaseException.
 */
public class AppException extends BaseException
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
