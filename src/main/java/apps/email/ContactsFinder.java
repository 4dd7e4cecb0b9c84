/*
 * Sends "startswith" searches over name, email and company to the Contacts service through
 * Registrar, then fills a ListSelectMenu with one entry per contact email address. Each new search
 * cancels the pending request and keeps the new token; progress and completion events with any
 * other token are passed to the superclass. With an AddressField attached, it also drives that
 * field's progress window and show timer. Each entry carries a Recipient and reports selection to
 * mListener, and an optional comma hint is appended as disabled, wrapped lines.
 */
package apps.email;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.contacts.Contact;
import danger.contacts.ContactSearchResult;
import danger.ui.Font;
import danger.ui.ListSelectMenu;
import danger.ui.MenuItem;
import danger.util.LineBreaker;
import danger.util.StringUtils;
import danger.util.TextFinder;

import java.util.Vector;

class ContactsFinder extends Listener
    implements TextFinder, EmailResources
{
    public final void search(ListSelectMenu menu, String inKey)
    {
        // An empty key sends no query: it empties the menu and cancels any pending request.
        if (inKey.length() > 0)
        {
            String[] queryFields = { "name", "email", "company" };

            IPCMessage message = new IPCMessage();
            message.addItem("type", "startswith");
            message.addItem("queryfields", queryFields);
            message.addItem("query", inKey);
            message.addItem("usecontacts", "true");

            // Cancelling first ensures only the newest query can fill the menu.
            if (mLastToken != 0) Registrar.cancelMessage(mLastToken);
            mMenu = menu;
            mLastToken = Registrar.sendMessage("Contacts",
                                               message,
                                               new Event(this, CMD_QUERY_COMPLETE),
                                               this,
                                               new Event(this, CMD_QUERY_PROGRESS));
            // The window is hidden with its progress reset to -1, and the field's show timer is
            // restarted with a 1000 delay.
            if (mAddressField != null)
            {
                mAddressField.mProgressWindow.hide();
                mAddressField.mProgressWindow.setProgress(-1);
                mAddressField.mProgressWindow.layout();
                mAddressField.mShowProgressTimer.resetDelay(1000);
            }
        }
        else
        {
            menu.updateMenuContents(new MenuItem[0]);
            if (mLastToken != 0)
            {
                Registrar.cancelMessage(mLastToken);
                mLastToken = 0;
            }
            if (mAddressField != null)
            {
                mAddressField.mProgressWindow.hide();
                mAddressField.mShowProgressTimer.stop();
            }
        }
    }

    public final boolean receiveEvent(Event e)
    {
        if (e.type == CMD_QUERY_PROGRESS && e.data == mLastToken)
        {
            if (mAddressField != null)
            {
                // The progress value is scaled down by 1000 in integer division: 45000 becomes 45.
                mAddressField.mProgressWindow.setProgress(e.what/1000);
            }
        }
        else if (e.type == CMD_QUERY_COMPLETE && e.data == mLastToken)
        {
            if (mAddressField != null)
            {
                mAddressField.mProgressWindow.hide();
                mAddressField.mShowProgressTimer.stop();
            }

            // The reply message carries the matches under "results"; when it has none, the menu is
            // left as it was.
            IPCMessage message = (IPCMessage)e.argument;
            ContactSearchResult[] result = message.findContactSearchResult("results");

            if (result != null)
            {
                StringBuffer entry = new StringBuffer();
                Vector items = new Vector(result.length);
                for (int i=0; i<result.length; i++)
                {
                    ContactSearchResult r = result[i];
                    Contact c = r.mContact;

                    String name = c.getFormattedName(1);
                    int count = c.getEmailCount();

                    for (int j=0; j<count; j++)
                    {
                        Recipient address = new Recipient();
                        String email = c.getEmailAddress(j);
                        String entrystr;
                        String addr;

                        entry.setLength(0);
                        if (!StringUtils.isEmpty(name))
                        {
                            entry.append(name);
                            entry.append(" <");
                            entry.append(email);
                            entry.append('>');

                            entrystr = entry.toString();
                            name = entrystr.substring(0, name.length());
                            addr = entrystr.substring(entrystr.length() - email.length() - 1,
                                                      entrystr.length() - 1);
                        }
                        else
                        {
                            entrystr = email;
                            name = "";
                            addr = email;
                        }

                        address.SetName(name);
                        address.SetAddress(addr);
                        items.addElement(new MenuItem(entrystr, 1, 0, address, mListener));
                    }
                }
                // Whether the result is inclusive is decided on the address count before any hint
                // lines are added, so it is true only for exactly one address.
                mMenu.makeResultInclusive(items.size() == 1);
                // The hint needs mAddressField to be set whenever mShowCommaHint is true, because
                // its width, less 12, sets the wrap width.
                if (items.size() > 0 && mShowCommaHint)
                {
                    MenuItem mi = new MenuItem();
                    mi.makeDivider();
                    items.addElement(mi);

                    String comma = Email.GetInstance().getString(77);

                    int wid_avail = mAddressField.getWidth() - 12;

                    int len = comma.length();
                    LineBreaker lb=  new LineBreaker(comma,Font.findSystemFont(), wid_avail);
                    // Each wrapped line of string 77 becomes a separate disabled menu item after
                    // the divider.
                    for (int x=0; x<len;)
                    {
                        int y=lb.nextLineBreak(x);
                        String s = comma.substring(x,y);
                        mi = new MenuItem(s);
                        mi.disable();
                        items.addElement(mi);
                        x = lb.nextLineBreak(x);
                    }
                }

                mMenu.updateMenuContents(items);
            }
            // Cleared even when there were no results, so later events carrying the old token are
            // ignored.
            mMenu = null;
            mLastToken = 0;

            return true;
        }
        else
        {
            return super.receiveEvent(e);

        }
        return true;
    }

    private static final int CMD_QUERY_COMPLETE = 1;
    private static final int CMD_QUERY_PROGRESS = 2;

    // implementation details
    private ListSelectMenu mMenu;
    /**
     * Zero means no request is pending.
     */
    int mLastToken;
    /**
     * Receives the menu items the user picks, each carrying a Recipient.
     */
    Listener mListener;
    boolean mShowCommaHint;
    AddressField mAddressField;
    private final void initFields()
    {
        mLastToken = 0;
        mShowCommaHint = false;
        mAddressField = null;
    }
    ContactsFinder()
    {
        initFields();
    }
}
