package danger.text.span;

import danger.app.Event;
import danger.app.Listener;
import danger.ui.Menu;
import danger.util.URLHelper;

/**
 * A link: clicking it opens its URL in the application for the URL's scheme.
 */
public class URLSpan implements ClickableSpan
{
	public static final Class URL_SPAN_TYPE = URLSpan.class;

	private static final int kOpen = 1;

	private String mURL;

	public URLSpan(String url)
	{
		mURL = url;
	}

	public String getURL()
	{
		return mURL;
	}

	public boolean click(Spanned text)
	{
		// True once the URL is handed on; false only for a malformed URL.
		return open(mURL);
	}

	/**
	 * One item, the URL itself, that opens it.
	 */
	public Menu getContextMenu(Spanned text)
	{
		Menu menu = new Menu("");
		// Opener casts the event argument to String, so the URL must be the argument here.
		menu.addItem(mURL, kOpen, 0, mURL, new Opener());
		return menu;
	}

	private static boolean open(String url)
	{
		try {
			URLHelper.gotoURL(url);
			return true;
		} catch (java.net.MalformedURLException e) {
			return false;
		}
	}

	private static final class Opener extends Listener
	{
		public boolean receiveEvent(Event e)
		{
			// kOpen is the only item here; other events go to Listener.
			if (e.type == kOpen) {
				return open((String) e.argument);
			}
			return super.receiveEvent(e);
		}
	}
}
