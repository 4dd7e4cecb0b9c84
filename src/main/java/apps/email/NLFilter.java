/*
 * Turns each carriage return and line feed into one space, then hands the result to the next
 * filter if there is one. For example, "a\r\nb" becomes "a  b", with two spaces.
 */
package apps.email;

import danger.util.TextInputFilter;

class NLFilter extends TextInputFilter
{
    public char processChar (char in)
    {
        char    out;
        if (in == '\r' || in == '\n')
            out = ' ';
        else
            out = in;
        if (mNext == null)
            return out;
        else
            return mNext.processChar (out);
    }


    public String processString (String in)
    {
        String  out = in.replace ('\r', ' ').replace ('\n', ' ');
        if (mNext == null)
            return out;
        else
            return mNext.processString (out);
    }
}
