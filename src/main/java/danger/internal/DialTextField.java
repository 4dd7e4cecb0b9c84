package danger.internal;

import danger.app.Event;
import danger.contacts.Contact;
import danger.contacts.ContactSearchResult;
import danger.contacts.ContactsManager;
import danger.ui.Font;
import danger.ui.ListSelectMenu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.TypeAheadTextField;
import danger.util.TextFinder;

import java.util.Vector;

/**
 * A field for one recipient number (or name). Typing a name offers the numbers of the phone
 * book's contacts whose name starts with it; the highlighted one is taken on a wheel press or
 * when the entry is finished. When asked to, an empty field shows a comma hint telling that
 * more recipients can follow.
 */
public class DialTextField extends TypeAheadTextField
{
	public DialTextField()
	{
		this(new NumberFinder());
	}

	private DialTextField(NumberFinder inFinder)
	{
		super(inFinder);
		// The finder exists before the field, so its back reference is set after super; its menu
		// items send to that field.
		inFinder.mField = this;
	}

	/**
	 * Whether the text holds something that can be dialled.
	 */
	public boolean hasDialableSelection()
	{
		return PhoneUtils.filterStringForDial(toString()).length() > 0;
	}

	/**
	 * Takes the entry as finished: the highlighted number of the open list is taken, else a
	 * dialable number is shown formatted.
	 */
	public void triggerMenuSelection()
	{
		// Takes the highlighted list entry before the text is looked at.
		mMenu.select();
		String s = toString();
		// Formatted only when filtering keeps every character: "2065550100" becomes "(206)
		// 555-0100", while "206-555-0100" stays as typed.
		if (s.length() > 0 && PhoneUtils.filterStringForDial(s).length() == s.length())
			setText(PhoneNumberFormatter.formatPhoneNumber(s));
	}

	/** A number chosen from the list replaces the name typed. */
	public boolean receiveEvent(Event e)
	{
		if (e.type == kNumberChosen)
		{
			setText((String) e.argument);
			return true;
		}
		return super.receiveEvent(e);
	}

	public void setShowCommaHint(boolean inShow)
	{
		mShowCommaHint = inShow;
		invalidate();
	}

	public void paint(Pen p)
	{
		super.paint(p);
		if (mShowCommaHint && isFocused() && length() > 0)
		{
			Font f = getFont();
			int x = getLeftBorder() + f.getWidth(toString()) + 3;
			p.setColor(mStyle.getLightTextColor(false));
			p.drawText(x, getTopBorder() + f.getAscent(), ",");
		}
	}

	/**
	 * Finds in the phone book as the dial screen does (first, last and nick name, company) and
	 * lists each number of each contact found; a lone number starts highlighted.
	 */
	private static final class NumberFinder implements TextFinder
	{
		public void search(ListSelectMenu menu, String inKey)
		{
			Vector items = new Vector();
			ContactsManager manager = ContactsManager.getInstance();
			// Without a contacts manager the list is emptied.
			Vector found = (manager != null) ? manager.findMatchesInPhoneBook(inKey, kNameFields) : new Vector();
			for (int i = 0; i < found.size(); i++)
			{
				Contact c = ((ContactSearchResult) found.elementAt(i)).mContact;
				String name = c.getFormattedName(1);
				// A contact with no numbers adds no item.
				for (int j = 0; j < c.getPhoneCount(); j++)
				{
					// Element 0 of the number-and-label pair is the number.
					String number = c.getPhoneNumberAndLabel(j)[0];
					// The number rides in the item's argument and returns to the field as
					// kNumberChosen.
					items.addElement(new MenuItem(name + ": " + number, kNumberChosen, 0, number, mField));
				}
			}
			menu.makeResultInclusive(items.size() == 1);
			menu.updateMenuContents(items);
		}

		DialTextField		mField;
	}

	private static final int	kNameFields = 30720;
	private static final int	kNumberChosen = 1;

	private boolean		mShowCommaHint;
}
