package danger.text.span;

import java.util.Vector;

/**
 * Turns simple HTML into spanned text. Tags: b strong i em u s strike tt code big small sup sub
 * font (color="#rrggbb") a (href) center, br and p for line breaks; other tags are dropped.
 * Entities: &amp; &lt; &gt; &quot; &apos; &nbsp; and &#n; / &#xh;.
 */
public class HTML
{
	public static Spanned fromHTML(String html)
	{
		StringBuffer text = new StringBuffer();
		// Open tags, each as { name, start offset, span }.
		Vector open = new Vector();
		// Closed tags, as the same arrays with the end offset at index 3.
		Vector spans = new Vector();
		int n = html.length();
		for (int i = 0; i < n; ) {
			char c = html.charAt(i);
			if (c == '<') {
				int close = html.indexOf('>', i);
				// A '<' with no '>' takes the rest of the input as a tag.
				if (close < 0) {
					close = n;
				}
				tag(html.substring(i + 1, close).trim(), text, open, spans);
				i = close + 1;
			} else if (c == '&') {
				int semi = html.indexOf(';', i);
				// Only names of up to seven characters between '&' and ';' are tried, so "&amp;"
				// decodes and a stray '&' stays as text.
				String decoded = (semi > i && semi - i <= 8) ? entity(html.substring(i + 1, semi)) : null;
				if (decoded != null) {
					text.append(decoded);
					i = semi + 1;
				} else {
					text.append(c);
					i++;
				}
			} else {
				text.append(c);
				i++;
			}
		}
		SpannableString s = new SpannableString(text.toString());
		for (int k = 0; k < spans.size(); k++) {
			Object[] r = (Object[]) spans.elementAt(k);
			int start = ((Integer) r[1]).intValue();
			int end = ((Integer) r[3]).intValue();
			// Empty spans are dropped; tags that are never closed never reach this list.
			if (end > start) {
				s.setSpan(r[2], start, end, ((Integer) r[4]).intValue());
			}
		}
		return new SpannedString(s);
	}

	private static void tag(String tag, StringBuffer text, Vector open, Vector spans)
	{
		boolean closing = tag.startsWith("/");
		if (closing) {
			tag = tag.substring(1).trim();
		}
		int sp = 0;
		// The name ends at whitespace or '/', so "br/" and "br /" both read as br.
		while (sp < tag.length() && !Character.isWhitespace(tag.charAt(sp)) && tag.charAt(sp) != '/') {
			sp++;
		}
		String name = tag.substring(0, sp).toLowerCase();
		if (name.equals("br")) {
			text.append('\n');
			return;
		}
		if (name.equals("p")) {
			// A p adds at most one break, and none at the very start.
			if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
				text.append('\n');
			}
			return;
		}
		if (closing) {
			// A closing tag ends the latest open tag of that name; one with no match is ignored.
			for (int k = open.size() - 1; k >= 0; k--) {
				Object[] r = (Object[]) open.elementAt(k);
				if (r[0].equals(name)) {
					open.removeElementAt(k);
					r[3] = Integer.valueOf(text.length());
					spans.addElement(r);
					break;
				}
			}
			return;
		}
		Object span = null;
		int flags = 11;
		if (name.equals("b") || name.equals("strong")) {
			span = new StyleSpan.Standard(2);
		} else if (name.equals("i") || name.equals("em")) {
			span = new StyleSpan.Standard(4);
		} else if (name.equals("u")) {
			span = new StyleSpan.Standard(1);
		} else if (name.equals("s") || name.equals("strike")) {
			span = new StyleSpan.Standard(512);
		} else if (name.equals("tt") || name.equals("code")) {
			span = new StyleSpan.Standard(256);
		} else if (name.equals("big")) {
			span = new FontSpan.Standard(null, 12);
		} else if (name.equals("small")) {
			span = new FontSpan.Standard(null, 7);
		} else if (name.equals("sup")) {
			span = new BaselineShiftSpan.Superscript();
		} else if (name.equals("sub")) {
			span = new BaselineShiftSpan.Subscript();
		} else if (name.equals("center")) {
			span = new AlignmentSpan.Standard(1);
			flags = 12;
		} else if (name.equals("font")) {
			String color = attribute(tag, "color");
			if (color != null && color.startsWith("#")) {
				try {
					// If the colour does not parse, no span is made and the text keeps the pen's
					// colour.
					span = new ColorSpan.Standard(Integer.parseInt(color.substring(1), 16), true, 0, false);
				} catch (NumberFormatException e) {
					span = null;
				}
			}
		} else if (name.equals("a")) {
			String href = attribute(tag, "href");
			if (href != null) {
				span = new URLSpan(href);
				flags = 1;
			}
		}
		if (span != null) {
			open.addElement(new Object[] { name, Integer.valueOf(text.length()), span, null, Integer.valueOf(flags) });
		}
	}

	/**
	 * The value of name="value" (or 'value', or a bare value) in the tag, or null.
	 */
	private static String attribute(String tag, String name)
	{
		String lower = tag.toLowerCase();
		int i = lower.indexOf(name + "=");
		// A match must start a word, so color= is not found inside bgcolor=.
		while (i > 0 && !Character.isWhitespace(lower.charAt(i - 1))) {
			i = lower.indexOf(name + "=", i + 1);
		}
		if (i < 0) {
			return null;
		}
		i += name.length() + 1;
		if (i >= tag.length()) {
			return "";
		}
		char q = tag.charAt(i);
		if (q == '"' || q == '\'') {
			int end = tag.indexOf(q, i + 1);
			return tag.substring(i + 1, (end < 0) ? tag.length() : end);
		}
		int end = i;
		while (end < tag.length() && !Character.isWhitespace(tag.charAt(end))) {
			end++;
		}
		return tag.substring(i, end);
	}

	private static String entity(String name)
	{
		if (name.startsWith("#")) {
			try {
				int code = (name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X'))
					? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
				return String.valueOf((char) code);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		String[] names = { "amp", "lt", "gt", "quot", "apos", "nbsp" };
		String[] values = { "&", "<", ">", "\"", "'", "\u00a0" };
		for (int k = 0; k < names.length; k++) {
			if (names[k].equals(name)) {
				return values[k];
			}
		}
		return null;
	}
}
