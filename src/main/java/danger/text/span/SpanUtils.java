package danger.text.span;

/**
 * Adding links and anchors to spannable text.
 */
public class SpanUtils
{
	/**
	 * Makes start..end a link to url.
	 */
	public static void addURL(Spannable text, int start, int end, String url)
	{
		// Flags 1: text typed at either edge of the link stays outside it.
		text.setSpan(new URLSpan(url), start, end, 1);
	}

	/**
	 * Names the position, so that a link to "#name" can find it.
	 */
	public static void addAnchor(Spannable text, int position, String name)
	{
		// An empty span. It survives edits because only spans that had text are dropped, and text
		// inserted at the position lands after it.
		text.setSpan(new Anchor(name), position, position, 1);
	}

	/**
	 * A named position in the text.
	 */
	public static final class Anchor
	{
		private String mName;

		Anchor(String name)
		{
			mName = name;
		}

		public String getName()
		{
			return mName;
		}
	}
}
