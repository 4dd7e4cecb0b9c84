package danger.io.obex;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Reads the property lines of a vCard, vNote or vCalendar object (versions 2.1 and 3.0): folded
 * lines are joined, quoted-printable values decoded (in their CHARSET, else UTF-8), and the fields
 * of every nested object are kept in order. BEGIN and END lines are not fields.
 */
public class VEntityParser
{
	private final Vector mFields = new Vector();

	public VEntityParser(String text)
	{
		String[] lines = unfold(text);
		for (int i = 0; i < lines.length; i++)
		{
			VEntityField f = parseLine(lines[i]);
			// Leaving out BEGIN and END puts the fields of every nested object into one list, in
			// the order they came.
			if (f != null && !f.mName.equals("BEGIN") && !f.mName.equals("END"))
				mFields.addElement(f);
		}
	}

	/** The fields with that name (case ignored), in the order they came; empty if none. */
	public Vector getFields(String name)
	{
		Vector v = new Vector();
		for (int i = 0; i < mFields.size(); i++)
		{
			VEntityField f = (VEntityField) mFields.elementAt(i);
			if (f.mName.equalsIgnoreCase(name))
				v.addElement(f);
		}
		return v;
	}

	/** Undoes the escapes of a value: "\," "\;" "\\" and "\n" (a line break, '\r' on the device). */
	public static String unquoteString(String s)
	{
		if (s == null || s.indexOf('\\') < 0)
			return s;
		StringBuffer b = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// A lone trailing backslash is kept. Any other escaped char stands for itself, so "\;"
			// gives ';'.
			if (c == '\\' && i + 1 < s.length())
			{
				c = s.charAt(++i);
				if (c == 'n' || c == 'N')
					c = '\r';
			}
			b.append(c);
		}
		return b.toString();
	}

	/** Splits into logical lines: a line starting with a space or tab continues the one before, as
	 *  does the line after a quoted-printable line ending in '=' (a soft line break). */
	private static String[] unfold(String text)
	{
		Vector out = new Vector();
		// CRLF is replaced first so that it makes one break, not a break followed by an empty
		// line.
		String[] raw = text.replace("\r\n", "\n").replace('\r', '\n').split("\n");
		StringBuffer cur = null;
		boolean softBreak = false;
		for (int i = 0; i < raw.length; i++)
		{
			String line = raw[i];
			if (cur != null && softBreak)
				cur.append(line);
			else if (cur != null && line.length() > 0 && (line.charAt(0) == ' ' || line.charAt(0) == '\t'))
				cur.append(line.substring(1));
			else
			{
				if (cur != null)
					out.addElement(cur.toString());
				cur = new StringBuffer(line);
			}
			// A soft break needs three things: '=' as the last char, QUOTED-PRINTABLE somewhere in
			// the line so far, and a first colon before the end.
			// "NOTE;ENCODING=QUOTED-PRINTABLE:ab=" qualifies and loses its '='.
			String s = cur.toString();
			softBreak = s.endsWith("=") && s.toUpperCase().indexOf("QUOTED-PRINTABLE") >= 0
					&& s.indexOf(':') < s.length() - 1;
			if (softBreak)
				cur.setLength(cur.length() - 1);
		}
		if (cur != null)
			out.addElement(cur.toString());
		String[] lines = new String[out.size()];
		out.copyInto(lines);
		return lines;
	}

	/** "group.NAME;param;param=value:value"; null for a line without a colon. */
	private static VEntityField parseLine(String line)
	{
		int colon = -1;
		boolean quoted = false;
		// Only the first colon outside double quotes splits the line; colons in quoted parameters
		// or in the value stay where they are.
		for (int i = 0; i < line.length() && colon < 0; i++)
		{
			char c = line.charAt(i);
			if (c == '"')
				quoted = !quoted;
			else if (c == ':' && !quoted)
				colon = i;
		}
		if (colon < 0)
			return null;

		String[] head = line.substring(0, colon).split(";");
		String name = head[0].trim().toUpperCase();
		int dot = name.lastIndexOf('.');
		if (dot >= 0)
			name = name.substring(dot + 1);

		VEntityField f = new VEntityField(name);
		for (int i = 1; i < head.length; i++)
		{
			String p = head[i].trim();
			int eq = p.indexOf('=');
			// A bare QUOTED-PRINTABLE or BASE64 becomes an ENCODING, and any other bare parameter
			// a TYPE, so "TEL;HOME:" gives TYPE=HOME.
			String pname = (eq < 0) ? "TYPE" : p.substring(0, eq).trim().toUpperCase();
			String pvalue = (eq < 0) ? p : p.substring(eq + 1).trim();
			if (eq < 0 && (p.equalsIgnoreCase("QUOTED-PRINTABLE") || p.equalsIgnoreCase("BASE64")))
				pname = "ENCODING";
			// "TYPE=WORK,PREF" is two types.
			String[] values = pvalue.split(",");
			for (int k = 0; k < values.length; k++)
			{
				String v = values[k];
				if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\""))
					v = v.substring(1, v.length() - 1);
				f.addProperty(pname, v);
			}
		}

		String value = line.substring(colon + 1);
		String encoding = f.findProperty("ENCODING");
		if (encoding != null && encoding.equalsIgnoreCase("QUOTED-PRINTABLE"))
			value = decodeQuotedPrintable(value, f.findProperty("CHARSET"));
		f.mValue = value;
		return f;
	}

	private static String decodeQuotedPrintable(String s, String charset)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			int hi, lo;
			// '=' followed by two hex digits makes one byte ("=3D" gives 61). Any other char is
			// written as its low eight bits.
			if (c == '=' && i + 2 < s.length()
					&& (hi = Character.digit(s.charAt(i + 1), 16)) >= 0
					&& (lo = Character.digit(s.charAt(i + 2), 16)) >= 0)
			{
				out.write(hi * 16 + lo);
				i += 2;
			}
			else
				out.write(c);
		}
		try
		{
			// An unknown CHARSET falls back to the platform default.
			return out.toString((charset != null) ? charset : "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return out.toString();
		}
	}
}
