package danger.internal;

import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Font;
import danger.util.StringUtils;

/**
 * A button for a link: an icon and the address, cut to fit the width given.
 */
public class URLButton extends Button
{
	public URLButton(Bitmap inIcon, String inURL, int inMaxWidth)
	{
		super(inIcon, inURL);
		mURL = inURL;
		setTitleJustification(0);
		if (getWidth() > inMaxWidth)
		{
			// The width left for the text is the max width less both paddings and, with an icon,
			// the icon's width plus 2.
			int room = inMaxWidth - getLeftPadding() - getRightPadding() - ((inIcon == null) ? 0 : inIcon.getWidth() + 2);
			setTitle(StringUtils.truncate(inURL, room, Font.findBoldSystemFont(), 2));
			// A cut title still leaves the button exactly the max width.
			setWidth(inMaxWidth);
		}
	}

	/**
	 * The whole address.
	 */
	public String getString()
	{
		return mURL;
	}

	private String		mURL;
}
