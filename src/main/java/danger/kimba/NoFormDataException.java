/*
 * A FormDataRestoreException subtype, with or without a message, that callers can catch apart from
 * its parent.
 */
package danger.kimba;

public class NoFormDataException extends FormDataRestoreException
{
    public NoFormDataException()
    {
        super();
    }
    
    public NoFormDataException(String s)
    {
        super(s);
    }
}
