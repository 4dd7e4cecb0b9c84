/*
 * A Dialable that reports one phone entry with empty name parts; getPhoneNumberAndLabel ignores
 * its index and returns one shared two-element array of empty strings.
 */
package apps.telephone;

import danger.contacts.Dialable;

final class SwitchEntryMarker implements Dialable
{

/*[------------------------------------------------------------------------]*\
      Dialable methods
\*[------------------------------------------------------------------------]*/

    public final int getPhoneCount()
    {
        return 1;
    }

    public final String getDisplayNameFirst()
    {
        return "";
    }

    public final String getDisplayNameLast()
    {
        return "";
    }

    public final String[] getPhoneNumberAndLabel(int index)
    {
        return sTwoEmpties;
    }

/*[------------------------------------------------------------------------]*\
      Private static
\*[------------------------------------------------------------------------]*/

    private static final String[] sTwoEmpties = new String[] { "", "" };

}
