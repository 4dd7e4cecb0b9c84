/*
 * An IOException subtype, with or without a message, that callers can catch apart from other I/O
 * failures.
 */
package danger.kimba;

import java.io.IOException;

class MaxBytesParsedException extends IOException
{
    public MaxBytesParsedException() { super(); }
    public MaxBytesParsedException(String msg) { super(msg); }
}
