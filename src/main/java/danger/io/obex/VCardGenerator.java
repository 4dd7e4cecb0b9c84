package danger.io.obex;

/**
 * Writes a vCard 3.0. Each add call adds one property; toString gives the card. Labels become
 * TYPE parameters, and the preferred entry of a kind also gets TYPE=PREF.
 */
public class VCardGenerator
{
	private final StringBuffer mCard = new StringBuffer();

	/** Any part may be null. */
	public void addName(String prefix, String first, String middle, String last, String suffix)
	{
		// N takes family;given;additional;prefix;suffix. A null part gives an empty field, so each
		// part keeps its place.
		line("N", null, false, escape(last) + ';' + escape(first) + ';' + escape(middle) + ';'
			+ escape(prefix) + ';' + escape(suffix));
		StringBuffer full = new StringBuffer();
		// FN joins the non-empty parts in reading order with single spaces. For example, "Dr",
		// "X", null, "Y", null gives "Dr X Y".
		String[] parts = { prefix, first, middle, last, suffix };
		for (int i = 0; i < parts.length; i++)
		{
			if (parts[i] != null && parts[i].length() > 0)
			{
				if (full.length() > 0)
					full.append(' ');
				full.append(parts[i]);
			}
		}
		line("FN", null, false, escape(full.toString()));
	}

	public void addNickname(String nickname)
	{
		line("NICKNAME", null, false, escape(nickname));
	}

	/** Month from 1 (January), as Date and the card count it. */
	public void addBirthday(int month, int day, int year)
	{
		// The year is not padded. For example, (3, 7, 1980) gives "1980-03-07".
		line("BDAY", null, false, year + "-" + twoDigits(month) + "-" + twoDigits(day));
	}

	public void addOrganization(String organization)
	{
		line("ORG", null, false, escape(organization));
	}

	public void addTitle(String title)
	{
		line("TITLE", null, false, escape(title));
	}

	public void addPhoneNumber(String number, String label, boolean preferred)
	{
		line("TEL", label, preferred, escape(number));
	}

	public void addEmailAddress(String address, String label, boolean preferred)
	{
		line("EMAIL", label, preferred, escape(address));
	}

	/** The label names the service ("AIM" gives X-AIM). */
	public void addIMAccount(String account, String label)
	{
		StringBuffer service = new StringBuffer("X-");
		String s = (label != null) ? label.toUpperCase() : "";
		// Spaces, ':' and ';' are dropped because they cannot appear in a property name. For
		// example, "jabber id" gives X-JABBERID.
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) != ' ' && s.charAt(i) != ':' && s.charAt(i) != ';')
				service.append(s.charAt(i));
		// A length of 2 means only "X-" is left, from a null, empty or all-dropped label.
		if (service.length() == 2)
			service.append("IM");
		line(service.toString(), null, false, escape(account));
	}

	public void addURL(String url, String label, boolean preferred)
	{
		line("URL", label, preferred, escape(url));
	}

	/** Any part may be null. */
	public void addAddress(String poBox, String extended, String street, String city, String region,
		String postalCode, String country, String label, boolean preferred)
	{
		line("ADR", label, preferred, escape(poBox) + ';' + escape(extended) + ';' + escape(street) + ';'
			+ escape(city) + ';' + escape(region) + ';' + escape(postalCode) + ';' + escape(country));
	}

	public void addNote(String note)
	{
		line("NOTE", null, false, escape(note));
	}

	public String toString()
	{
		return "BEGIN:VCARD\r\nVERSION:3.0\r\n" + mCard + "END:VCARD\r\n";
	}

	private void line(String name, String label, boolean preferred, String value)
	{
		mCard.append(name);
		if (label != null && label.length() > 0)
		{
			mCard.append(";TYPE=");
			boolean quote = false;
			for (int i = 0; i < label.length(); i++)
				if (" ,;:".indexOf(label.charAt(i)) >= 0)
					quote = true;
			mCard.append(quote ? '"' + label + '"' : label);
		}
		if (preferred)
			mCard.append(";TYPE=PREF");
		// The value must already be escaped, and every line ends in CRLF.
		mCard.append(':').append(value).append("\r\n");
	}

	/** Escapes '\', ',', ';' and line breaks; null gives "". */
	private static String escape(String s)
	{
		if (s == null)
			return "";
		StringBuffer b = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '\\' || c == ',' || c == ';')
				b.append('\\').append(c);
			else if (c == '\r' || c == '\n')
			{
				b.append("\\n");
				// "\r\n" becomes a single \n rather than two.
				if (c == '\r' && i + 1 < s.length() && s.charAt(i + 1) == '\n')
					i++;
			}
			else
				b.append(c);
		}
		return b.toString();
	}

	private static String twoDigits(int n)
	{
		// This pads 1 .. 9, so 7 gives "07".
		return (n < 10) ? "0" + n : String.valueOf(n);
	}
}
