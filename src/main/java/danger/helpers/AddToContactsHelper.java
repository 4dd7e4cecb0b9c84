package danger.helpers;

import danger.app.Bundle;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.ui.Menu;
import danger.util.StringUtils;

/**
 * Adds what another app knows about someone (a name with an email address, a phone number or an IM
 * account) to Contacts as a new contact: a "new" request to the Contacts app's query service, which
 * then shows its list with the contact selected. With several entries the user first picks one
 * from a menu. The on-add event, if set, is sent once the contact is there.
 */
public class AddToContactsHelper extends Listener
{
	private static final int kEventPick = 1;
	private static final int kEventAdded = 2;

	private String[] mNames;
	private String[] mEmails;
	private String[] mPhones;
	private String[] mIMs;
	private String mIMService;
	private Event mOnAddEvent;

	/**
	 * The four arrays share one index per entry and each holds count slots; a setter with an index
	 * outside them throws.
	 */
	private AddToContactsHelper(int count)
	{
		mNames = new String[count];
		mEmails = new String[count];
		mPhones = new String[count];
		mIMs = new String[count];
	}

	/**
	 * All three factories build the same helper; only the fields set decide what is sent.
	 */
	public static AddToContactsHelper newEmailInterface(int count)
	{
		return new AddToContactsHelper(count);
	}

	public static AddToContactsHelper newPhoneInterface(int count)
	{
		return new AddToContactsHelper(count);
	}

	public static AddToContactsHelper newIMInterface(int count)
	{
		return new AddToContactsHelper(count);
	}

	public void setName(int index, String name)
	{
		mNames[index] = name;
	}

	public void setEmail(int index, String email)
	{
		mEmails[index] = email;
	}

	public void setPhone(int index, String phone)
	{
		mPhones[index] = phone;
	}

	public void setIM(int index, String im)
	{
		mIMs[index] = im;
	}

	/**
	 * The label of the IM accounts ("AIM").
	 */
	public void setIMService(String service)
	{
		mIMService = service;
	}

	public void setOnAddEvent(Event e)
	{
		mOnAddEvent = e;
	}

	/**
	 * Adds the one entry, or lets the user pick one of several.
	 */
	public void show()
	{
		// A single entry is added at once, with no menu.
		if (mNames.length == 1)
		{
			add(0);
			return;
		}

		Menu menu = new Menu("");
		for (int i = 0; i < mNames.length; i++)
			menu.addItem(describe(i), kEventPick, i, null, this);
		menu.centerOnScreen();
		menu.enterMenu(true);
	}

	/**
	 * "Name <address>", or whichever of the two is there.
	 */
	private final String describe(int i)
	{
		// Email goes before phone, phone before IM; empty strings count as missing.
		String what = firstOf(mEmails[i], firstOf(mPhones[i], mIMs[i]));
		if (StringUtils.isEmpty(mNames[i]))
			return (what != null) ? what : "";
		return (what != null) ? mNames[i] + " <" + what + ">" : mNames[i];
	}

	private static String firstOf(String a, String b)
	{
		return StringUtils.isEmpty(a) ? (StringUtils.isEmpty(b) ? null : b) : a;
	}

	/**
	 * Sends the entry to Contacts; the name's last word becomes the last name.
	 */
	private final void add(int i)
	{
		IPCMessage msg = new IPCMessage();
		msg.addItem("type", "new");

		String name = (mNames[i] != null) ? mNames[i].trim() : "";
		if (name.length() > 0)
		{
			// Splits at the last space: "A B C" gives first name "A B" and last name "C".
			int space = name.lastIndexOf(' ');
			if (space < 0)
			{
				msg.addItem("firstname", name);
			}
			else
			{
				msg.addItem("firstname", name.substring(0, space).trim());
				msg.addItem("lastname", name.substring(space + 1));
			}
		}
		if (!StringUtils.isEmpty(mEmails[i]))
			msg.addItem("email", new String[] { mEmails[i] });
		if (!StringUtils.isEmpty(mPhones[i]))
			msg.addItem("phone", new String[] { mPhones[i] });
		if (!StringUtils.isEmpty(mIMs[i]))
		{
			msg.addItem("im", new String[] { mIMs[i] });
			// The label goes only with an IM account.
			if (mIMService != null)
				msg.addItem("im-label", mIMService);
		}

		// The reply comes back here as kEventAdded.
		Registrar.sendMessage("Contacts", msg, new Event(this, kEventAdded));
	}

	public boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
			case kEventPick:
				add(e.data);
				return true;

			case kEventAdded:
				Registrar.bringToForeground(Bundle.findByClassName("apps.contacts.Contacts"));
				if (mOnAddEvent != null)
					new Event(mOnAddEvent).sendToTarget();
				return true;
		}
		return super.receiveEvent(e);
	}
}
