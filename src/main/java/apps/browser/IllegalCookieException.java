package apps.browser;

/**
 * Thrown when a script attempts to set a cookie
 * that fails a security check.
 */
public
class IllegalCookieException extends RuntimeException
{
    /**
     * Base constructor, allowing an exception message string to be specified.
     *
     * @param msg the string containing the exception message to be thrown
     */
    public IllegalCookieException(String msg)
    {
        super(msg);
    }

    public IllegalCookieException() { super(); }
}
