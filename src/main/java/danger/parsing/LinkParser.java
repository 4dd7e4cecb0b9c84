package danger.parsing;

import danger.text.span.SpannableString;
import danger.text.span.Spanned;
import danger.text.span.URLSpan;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds links in message text and marks them with URLSpans. The kinds of link to mark are a bit
 * mask: 1 phone numbers (as "tel:"), 2 email addresses (as "mailto:"), 4 web addresses without a
 * scheme ("www.example.com", as "http://"), 8 "mailto:", "tel:", "sms:", "im:" and "aim:" URLs,
 * 16 web URLs with their scheme ("http://", "https://", "rtsp://").
 */
public class LinkParser
{
	private static final int kPhone = 1;
	private static final int kEmail = 2;
	private static final int kWWW = 4;
	private static final int kScheme = 8;
	private static final int kWeb = 16;

	/* tried in this order; a later kind never overlaps an earlier link */
	private static final int[] kKinds = { kWeb, kScheme, kEmail, kWWW, kPhone };
	/**
	 * Same order as kKinds, index for index: kWeb first, kPhone last; reordering one list without
	 * the other gives links the wrong kind.
	 */
	private static final Pattern[] kPatterns =
	{
		Pattern.compile("(?i)\\b(?:https?|rtsp)://[^\\s<>\"]+"),
		Pattern.compile("(?i)\\b(?:mailto|tel|sms|im|aim):[^\\s<>\"]+"),
		Pattern.compile("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(?:\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}"),
		Pattern.compile("(?i)\\bwww\\.[A-Za-z0-9\\-]+(?:\\.[A-Za-z0-9\\-]+)+[^\\s<>\"]*"),
		Pattern.compile("(?<![\\w@.])\\+?\\(?\\d[\\d\\-. ()]{5,}\\d(?![\\w@])"),
	};

	private String mText = "";
	/* per link: int[] { kind, start, end } and its target */
	private final Vector mLinks = new Vector();
	private final Vector mTargets = new Vector();

	public void parse(String text)
	{
		mText = (text != null) ? text : "";
		mLinks.removeAllElements();
		mTargets.removeAllElements();

		for (int k = 0; k < kKinds.length; k++)
		{
			Matcher m = kPatterns[k].matcher(mText);
			while (m.find())
			{
				int start = m.start();
				int end = trimEnd(m.end(), start);
				if (end <= start || overlaps(start, end))
					continue;
				String s = mText.substring(start, end);
				String target = target(kKinds[k], s);
				// Phone matches with too few digits get no target and leave no link.
				if (target == null)
					continue;
				// mLinks and mTargets stay index-aligned; getSpanned reads them by one index.
				mLinks.addElement(new int[] { kKinds[k], start, end });
				mTargets.addElement(target);
			}
		}
	}

	/** The text with a URLSpan on each link of the kinds in the mask, set in text order. */
	public Spanned getSpanned(int kinds)
	{
		SpannableString s = new SpannableString(mText);
		int from = 0;
		while (true)
		{
			// the next link at or after from
			int next = -1;
			for (int i = 0; i < mLinks.size(); i++)
			{
				int[] link = (int[]) mLinks.elementAt(i);
				// Links of kinds outside the mask are not marked, but their text still does not
				// become another link: overlap was settled in parse.
				if ((link[0] & kinds) != 0 && link[1] >= from
						&& (next < 0 || link[1] < ((int[]) mLinks.elementAt(next))[1]))
					next = i;
			}
			if (next < 0)
				break;
			int[] link = (int[]) mLinks.elementAt(next);
			s.setSpan(new URLSpan((String) mTargets.elementAt(next)), link[1], link[2], 1);
			from = link[2];
		}
		return s;
	}

	/** Sentence punctuation after a link is not part of it. */
	private int trimEnd(int end, int start)
	{
		// Stops at start, so a match of punctuation only ends empty and parse skips it.
		while (end > start && ".,;:!?)'\"".indexOf(mText.charAt(end - 1)) >= 0)
			end--;
		return end;
	}

	private boolean overlaps(int start, int end)
	{
		for (int i = 0; i < mLinks.size(); i++)
		{
			int[] link = (int[]) mLinks.elementAt(i);
			if (start < link[2] && link[1] < end)
				return true;
		}
		return false;
	}

	private static String target(int kind, String s)
	{
		switch (kind)
		{
			case kEmail:
				return "mailto:" + s;
			case kWWW:
				return "http://" + s;
			case kPhone:
				StringBuffer digits = new StringBuffer();
				// '+' counts only as the first character: "+1 (555) 010-0000" becomes
				// "tel:+15550100000".
				for (int i = 0; i < s.length(); i++)
					if (Character.isDigit(s.charAt(i)) || (i == 0 && s.charAt(i) == '+'))
						digits.append(s.charAt(i));
				// Fewer than seven digits is a number, not a phone number.
				return (digits.length() >= 7) ? "tel:" + digits : null;
			// kWeb and kScheme matches are their own targets, as typed.
			default:
				return s;
		}
	}
}
