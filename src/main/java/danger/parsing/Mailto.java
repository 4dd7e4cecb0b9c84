package danger.parsing;

import danger.helpers.AddToContactsHelper;
import danger.net.URL;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads "mailto:" URLs (RFC 2368): "mailto:a@b.com,Name <c@d.com>?cc=e@f.com&subject=Hi&body=...".
 */
public class Mailto
{
	/**
	 * "to", "cc" and "bcc" map to String[][] of { name, address } pairs ("" when a recipient has no
	 * name), "subject" and "body" to Strings; keys that the URL does not give are absent.
	 */
	public static Hashtable parse(String url)
	{
		Hashtable h = new Hashtable();
		String s = url.trim();
		// The scheme is optional and matched ignoring case; without it the whole string is read as
		// mailto text.
		if (s.regionMatches(true, 0, "mailto:", 0, 7))
			s = s.substring(7);

		int q = s.indexOf('?');
		String query = (q < 0) ? "" : s.substring(q + 1);
		Vector to = new Vector();
		// Unescaped before splitting, so "%2C" separates two recipients.
		addRecipients(to, URL.unescape((q < 0) ? s : s.substring(0, q)));

		Vector cc = new Vector();
		Vector bcc = new Vector();
		// Split before unescaping, so an escaped '&' stays inside its value; an empty query gives
		// one empty pair, skipped below.
		String[] pairs = query.split("&");
		for (int i = 0; i < pairs.length; i++)
		{
			int eq = pairs[i].indexOf('=');
			// A pair without '=' is ignored.
			if (eq < 0)
				continue;
			// Keys ignore case. A repeated subject or body keeps the last value; to, cc and bcc
			// add up, and "to" adds to the address part's list.
			String key = pairs[i].substring(0, eq).toLowerCase();
			String value = URL.unescape(pairs[i].substring(eq + 1));
			if (key.equals("to"))
				addRecipients(to, value);
			else if (key.equals("cc"))
				addRecipients(cc, value);
			else if (key.equals("bcc"))
				addRecipients(bcc, value);
			else if (key.equals("subject") || key.equals("body"))
				h.put(key, value);
		}
		putRecipients(h, "to", to);
		putRecipients(h, "cc", cc);
		putRecipients(h, "bcc", bcc);
		return h;
	}

	/** A helper that offers to add the URL's recipients to Contacts. */
	public static AddToContactsHelper addToContactsFrom(String url)
	{
		String[][] to = (String[][]) parse(url).get("to");
		int n = (to != null) ? to.length : 0;
		// The helper always has at least one slot; with no recipient that slot gets an empty name
		// and email.
		AddToContactsHelper helper = AddToContactsHelper.newEmailInterface(Math.max(n, 1));
		if (n == 0)
		{
			helper.setName(0, "");
			helper.setEmail(0, "");
		}
		for (int i = 0; i < n; i++)
		{
			helper.setName(i, to[i][0]);
			helper.setEmail(i, to[i][1]);
		}
		return helper;
	}

	private static void putRecipients(Hashtable h, String key, Vector v)
	{
		// Empty lists are left out, so an absent key means no recipient.
		if (v.size() == 0)
			return;
		String[][] r = new String[v.size()][];
		v.copyInto(r);
		h.put(key, r);
	}

	/** Adds each comma-separated "address" or "Name <address>" (commas in quotes or <> kept). */
	private static void addRecipients(Vector out, String list)
	{
		int start = 0;
		boolean quoted = false;
		boolean angle = false;
		// Runs one past the end on a virtual ',' so the last recipient is added without a step
		// after the loop.
		for (int i = 0; i <= list.length(); i++)
		{
			char c = (i < list.length()) ? list.charAt(i) : ',';
			// Quotes toggle and angle brackets do not nest; a ',' inside "Doe, Jane" or <...> does
			// not split.
			if (c == '"')
				quoted = !quoted;
			else if (c == '<')
				angle = true;
			else if (c == '>')
				angle = false;
			else if (c == ',' && !quoted && !angle)
			{
				String one = list.substring(start, Math.min(i, list.length())).trim();
				start = i + 1;
				if (one.length() == 0)
					continue;
				int lt = one.indexOf('<');
				int gt = one.lastIndexOf('>');
				String name = "";
				String address = one;
				// Without a '<' before a later '>' the whole item is the address and the name is
				// "". One pair of outer quotes is taken off: "\"Doe, J\" <j@x>" gives { "Doe, J",
				// "j@x" }.
				if (lt >= 0 && gt > lt)
				{
					address = one.substring(lt + 1, gt).trim();
					name = one.substring(0, lt).trim();
					if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\""))
						name = name.substring(1, name.length() - 1);
				}
				out.addElement(new String[] { name, address });
			}
		}
	}
}
