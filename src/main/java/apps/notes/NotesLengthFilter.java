package apps.notes;

import danger.audio.Meta;
import danger.util.TextInputFilter;

// Tracks the length of the input text, and doesn't let it pass the specified limit

class NotesLengthFilter extends TextInputFilter {
    int mCharLimit;

    /**
     * Blocks every character once the text reaches the limit; otherwise passes it down the chain
     * and beeps if something rejects it.
     */
    public char processChar (char inChar)
    {
        if (mText.length () >= mCharLimit)
            return 0;

        char result = (mNext != null)? mNext.processChar (inChar) : inChar;

		if (result == 0)
            // play the error sound
            Meta.play (1879048202);

        return result;
    }

    public String processString (String s)
    {
        // Pasted text is cut to the space left; for example, with a limit of 8000, 7990 used and a
        // 20-character paste, 10 characters pass.
        int avail = mCharLimit - mText.length ();
        if (avail <= 0)
        {
            // play the error sound
            Meta.play (1879048202);
            return "";
        }

        if (avail >= s.length ())
            return (mNext != null)? mNext.processString (s) : s;
        else
            return (mNext != null)? mNext.processString (s.substring (0, avail)) : s.substring (0, avail);
    }
}
