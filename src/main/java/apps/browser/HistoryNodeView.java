/*
 * Draws one history entry as a focusable row and turns a click or Enter on it into a navigation
 * request for its window. Each row shows the browser's small icon, the title in bold if there is
 * one, and then the URL, each truncated to fit the text column beside the icon. The fonts, icon,
 * icon column width and line heights are static fields, filled in by the first row constructed and
 * shared by every later row. The constructor uses them to fix the row's height before it is laid
 * out.
 */
package apps.browser;

import danger.app.Event;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;
import danger.util.StringUtils;

class HistoryNodeView extends View
	implements Resources, BrowserStrings
{
	boolean HasTitle()
	{
		if (mNode.mTitle != null && !mNode.mTitle.equals(""))
		{
			return true;
		}
		else
		{
			return false;	
		}
	}
	
	String GetURL()
	{
		return mNode.mURL;
	}

	String GetAbbeviatedURL()
	{
		String url = mNode.mURL;
		if (url.startsWith("http://"))
			url = url.substring(7);
		return url;
	}
	
	/**
	 * Drawing starts at y = TOP_MARGIN, and text starts at x = mIconColWidth, just right of the
	 * icon. A title, when present, takes the first line and pushes the URL down by
	 * mTitleLineHeight, which matches the height the constructor reserved.
	 */
	public void paint(Pen inPen)
	{
		Rect	bnds = getBounds();
		
		int y = TOP_MARGIN;
		
		final int ascent = mFont.getAscent();
		
		int textColWidth = bnds.right - bnds.left - mIconColWidth;
		
		if (isFocused())
		{
			inPen.setColor(mStyle.getColor(30));
			
			inPen.fillRect(bnds.left, bnds.top, bnds.right, bnds.bottom);
		}

		inPen.setColor(mStyle.getLabelColor(true, isFocused()));

		// Draw the default icon.
		inPen.drawBitmap(LEFT_MARGIN, y, mIcon);

		
		if (HasTitle())
		{
			String	title = StringUtils.truncate(mNode.mTitle, textColWidth, mBoldFont, 2);
			inPen.setFont(mBoldFont);
			inPen.drawText(mIconColWidth, y+ascent, title);
			
			y += mTitleLineHeight;
		}

		String	url = StringUtils.truncate(GetAbbeviatedURL(), textColWidth, mFont, 2);
		inPen.setFont(mFont);
		inPen.drawText(mIconColWidth, y+ascent, url);
	}
	
	/**
	 * Sends an event of type 1 with the URL as its argument to the window.
	 * HistoryWindow.receiveEvent matches type 1 as kCmd_HistoryGotoURL and casts the argument back
	 * to a String.
	 */
	void HistoryGotoURL()
	{
		final int kAction_RunScript = 1;
		Event evt = new Event(getWindow(), kAction_RunScript, 0, 0, mNode.mURL);
		sendEventToWindow(evt);
	}

	/**
	 * Widget code -2 follows this row's URL; every other code goes to View's handler.
	 */
	public boolean eventWidgetUp(int inWhichWidget, Event inEvent)
	{
		boolean		handled = true;
		
		switch (inWhichWidget)
		{
			case -2:
				HistoryGotoURL();
				break;
			
			default:
				handled = super.eventWidgetUp(inWhichWidget, inEvent);
		}
		
		return handled;
	}

	/**
	 * Only carriage return navigates; other keys return false so they stay available to the rest
	 * of the window.
	 */
	public boolean eventKeyUp(char inChar, Event inEvent)
	{
		boolean		handled = true;
		
		switch (inChar)
		{
			case '\r':
				HistoryGotoURL();
				break;
				
			default:
				handled = false;
		}
		
		return handled;
	}
	
	public HistoryNodeView(HistoryNode node)
	{
		mNode = node;
		
		// The static setup runs only while the shared fields are still null, so only the first
		// instance pays for it. Icon column width = LEFT_MARGIN + icon width + GAP, so a 16-pixel
		// icon gives 2 + 16 + 2 = 20.
		if (mIcon == null)
		{
			mIcon = Browser.getInstance().sBrowserIconSmall;
			mIconColWidth = LEFT_MARGIN + mIcon.getWidth() + GAP;
		}
		
		if (mFont == null)
		{
			mFont = Font.findSystemFont();
			mBoldFont = Font.findBoldSystemFont();

			// A line's height is ascent plus descent plus one pixel of spacing.
			mTitleLineHeight = mBoldFont.getAscent() + mBoldFont.getDescent() + 1;
			mURLLineHeight = mFont.getAscent() + mFont.getDescent() + 1;
		}

		// The height is TOP_MARGIN plus a URL line, plus a title line when HasTitle(), and at
		// least icon height + TOP_MARGIN. With 12-pixel lines and a 16-pixel icon, a titled row is
		// 1 + 12 + 12 = 25, and an untitled row is 13, raised to 17.
		int height = 0;
		
		height += TOP_MARGIN;
		height += mURLLineHeight;
		
		if (HasTitle())
			height += mTitleLineHeight;
			
		
		if (height < mIcon.getHeight() + TOP_MARGIN) height = mIcon.getHeight() + TOP_MARGIN;
		
		setHeight(height);
		
		setAcceptFocus(true);
	}

	static final int LEFT_MARGIN = 2;	// gap on left of row cell
	static final int TOP_MARGIN = 1;	// gap on top of row cell
	static final int GAP = 2;			// various other gaps

	HistoryNode	mNode;
	
	static Font mFont;
	static Font mBoldFont;
	static Bitmap mIcon;
	static int mIconColWidth;

	static int mTitleLineHeight;
	static int mURLLineHeight;
}
