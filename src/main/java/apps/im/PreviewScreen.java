/*
 * Paints the app's preview: the splash screen with either a logo or a short name, the number of
 * buddies online, one row per open chat, a banner when logged off or with no chats, and the user's
 * name at the bottom right. Each of these steps may overwrite chooserFolderLabel, and the last
 * value set is passed to the app as its chooser label. The constructor loads the splash screen and
 * binds its three views, and Paint uses them.
 */
package apps.im;

import danger.app.AppResources;
import danger.app.ResourceIDs;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.SplashScreen;
import danger.ui.StaticText;
import danger.ui.View;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

public class PreviewScreen implements AppResources, ResourceIDs, IMResources
{
	private static IM mApp;

	/**
	 * More than this many open chats switches to the narrow layout: short name in place of the
	 * logo, left margin 32, rows starting higher.
	 */
	static final int kNarrowLogoThreshold = 8;

	static final int kNarrowLogoMarginLeft = 32;
	static final int kWideLogoMarginLeft = 6;
	static final int kBannerPosHigh = 5;
	static final int kBannerPosLow = 22;
	static final int kBannerMarginLeft = 7;
	static final int kOnlineBuddiesHigh = 5;
	static final int kOnlineBuddiesLow = 30;
	static final int kMarginSmall = 1;
	static final int kMarginMedium = 2;
	static final int kMarginLarge = 3;
	
	private SplashScreen mSplashScreen;
	private ImageView mSplashImage;
	private ImageView mTitleImage;
	private StaticText mShortName;

	public void Paint(View inView, Pen inPen)
	{
		boolean			loggedOn = mApp.LoggedOn();
		Bitmap			bannerBitmap = mApp.getBitmap(270);
		Rect			r = inView.getBounds();
		Font			offlineFont = Font.findItalicOutlineSystemFont();
		Font			boldOutlineFont = Font.findBoldOutlineSystemFont();
		int				numChats = mApp.NumChats();
		int				bannerBitmapHeight = bannerBitmap.getHeight();
		int				boldOutlineFontAscent = boldOutlineFont.getAscent();
		int				viewWidth = inView.getWidth(), viewHeight = inView.getHeight();
		String			chooserFolderLabel = "";
		int				statusIconWidth = mApp.StatusIconMaxWidth();
		int				lineHeight = boldOutlineFontAscent + kMarginSmall;
		// Shortcut column width: the glyph's width plus 1.
		int				shortcutBitmapWidth = boldOutlineFont.getWidth("\uf007") + kMarginSmall;
									// Show the short name instead of the title logo when many chats are open
		if (!loggedOn && numChats == 0)
		{
			mShortName.setVisible(false);
			mTitleImage.setVisible(true);
		}
		else if (numChats <= kNarrowLogoThreshold)
		{
			mShortName.setVisible(false);
			mTitleImage.setVisible(true);
		}
		else
		{
			mShortName.setVisible(true);
			mTitleImage.setVisible(false);
		}
		
		// The splash image is dimmed to alpha 165 once two or more chats are open.
		mSplashImage.setAlpha(((numChats < 2) ? 255 : 165));

		mSplashScreen.paint(inView, inPen);

		// draw the online buddy count
		if (numChats <= kNarrowLogoThreshold)
		{
			r.left = kWideLogoMarginLeft;
			if (loggedOn)
				r.bottom = kOnlineBuddiesLow;
			else
				r.bottom = kBannerPosLow + bannerBitmapHeight + boldOutlineFontAscent + kMarginSmall;
		}
		else
		{
			r.left = kNarrowLogoMarginLeft;
			if (loggedOn)
				r.bottom = kOnlineBuddiesHigh + lineHeight;
			else
				r.bottom = kOnlineBuddiesHigh + bannerBitmapHeight + boldOutlineFontAscent + kMarginMedium;
		}

		r.right -= kMarginMedium;
		// r now spans one line of text above its baseline.
		r.top = r.bottom - boldOutlineFontAscent;

		//-- Draw other logged on names
		
		int						x, y;
		BuddyRecord				buddy;
		Bitmap					statusIcon;
		MessengerScreen			chat;
		int						i, totalNumUnread = 0;
		// Name column: row width less the status column, the shortcut column and the width of one
		// digit.
		int						buddyNameWidth = r.right - r.left - statusIconWidth - shortcutBitmapWidth - boldOutlineFont.charWidth('0');
		Font					buddyNameFont;

		inPen.setColor(inView.getStyle().getColor(49));
		inPen.setTextOutlineColor(inView.getStyle().getColor(50));
		inPen.setFont(boldOutlineFont);

		if (loggedOn)
		{												// Show the number of buddies online
			int numBuddiesOnline = mApp.NumBuddiesOnline();
			
			x = r.left;
			y = r.bottom;
			
			if (numBuddiesOnline == 0)
				chooserFolderLabel = mApp.getString(272);
			else
			{
				if (numBuddiesOnline == 1)
					chooserFolderLabel = StringFormat.fromRsrc(254, String.valueOf(numBuddiesOnline));
				else
					chooserFolderLabel = StringFormat.fromRsrc(255, String.valueOf(numBuddiesOnline));
			}
			// The count is drawn right-aligned, and only when fewer than 10 chats are open; with
			// no chats it drops below the banner, and the chat rows then move down one line plus
			// 3.
			if (numChats < 10)
			{
				x = viewWidth - boldOutlineFont.getWidth(chooserFolderLabel);
											// Vertical length of logo
				if (numChats == 0)			// Only adjust height if this is the bottom row
					y += bannerBitmapHeight;

				y += kMarginMedium;

				inPen.drawText(x, y, chooserFolderLabel);
	
				r.translate(0, lineHeight + (kMarginLarge));
			}
		}

		// Checks all 10 chat slots; empty slots are skipped without moving down a row.
		for (i = 0; i < 10; i += 1)
		{
			chat = IM.mChats[i];

			if (chat != null)
			{
				buddy = chat.Buddy();
				totalNumUnread += buddy.PendingMessages();

				statusIcon = buddy.GetStatusIcon();
				if (statusIcon != null)
				{
					// Right-aligns the icon in the status column and sits it on the row's
					// baseline.
					x = r.left + statusIconWidth - statusIcon.getWidth();
					y = r.bottom - statusIcon.getHeight();
					inPen.drawBitmap(x, y, statusIcon);
				}

				// Italic for a buddy with status -1 who is still found among the app's buddy
				// records.
				if (buddy.Status() == -1 && mApp.FindBuddyRecord(buddy.Name()) != null)
					buddyNameFont = offlineFont;
				else
					buddyNameFont = boldOutlineFont;

				inPen.setColor(inView.getStyle().getColor(49));
				inPen.setTextOutlineColor(inView.getStyle().getColor(50));
				String truncatedName = StringUtils.truncate(buddy.getFriendlyName(), buddyNameWidth, buddyNameFont, 2);
				inPen.setFont(buddyNameFont);
				inPen.drawText(r.left + statusIconWidth, r.bottom - kMarginSmall, truncatedName);
				
				inPen.setColor(inView.getStyle().getColor(70));
				x = r.left + statusIconWidth + buddyNameWidth;
				inPen.drawText(x, r.bottom - kMarginSmall, "\uf007");
				
				x += shortcutBitmapWidth;
				inPen.setFont(boldOutlineFont);
				// The slot's shortcut key is drawn after the shortcut glyph.
				inPen.drawText(x, r.bottom - kMarginSmall, String.valueOf((char) BuddyRecord.ChatSlotToShortcut(chat.Buddy().ChatSlot())));
			
				r.translate(0, lineHeight);
			}
		}

		// set the chooser folder label.
		// if messages pending, display that.
		if (totalNumUnread > 0)
			chooserFolderLabel = StringFormat.fromRsrc(131, String.valueOf(totalNumUnread));

		//-- Draw disconnect (or back online) notice
		inPen.setFont(boldOutlineFont);

		// Banner and notice: drawn high only when logged off with more than 8 chats, and the
		// bitmap starts 7 pixels left of the text.
		if (!loggedOn || numChats == 0)
		{
			if (!loggedOn && (numChats > kNarrowLogoThreshold))
				y = kBannerPosHigh;
			else
				y = kBannerPosLow;

			if (!loggedOn)
				chooserFolderLabel = mApp.getString(260);
			else
				chooserFolderLabel = mApp.getString(269);

			int textWidth = boldOutlineFont.getWidth(chooserFolderLabel);

			x = viewWidth - textWidth - kBannerMarginLeft;
				
			inPen.drawBitmap(x, y, bannerBitmap);

			x = viewWidth - textWidth;
			y += boldOutlineFontAscent;

			inPen.drawText(x, y, chooserFolderLabel);
		}

		// Draw <my name> in the bottom right corner.
		String	myname;

		inPen.setFont(boldOutlineFont);

		buddyNameWidth = viewWidth;

		if (loggedOn)
			if (IM.mImAwayStatusWindow == null)
				myname = mApp.getString(249);
			else
				myname = mApp.getString(251);
		else
			myname = mApp.getString(250);

		// Room for the name: view width less the format string's width, plus back the width of "^0
		// ".
		buddyNameWidth -= (boldOutlineFont.getWidth(myname) - boldOutlineFont.getWidth("^0 "));

		if (IM.mMyName == null)
			myname = "";
		else
			myname = StringFormat.withFormat(myname, StringUtils.truncate(IM.mMyName, buddyNameWidth, boldOutlineFont, 2));
		
		// Right-aligned, with the baseline raised by the font's descent.
		r.left = viewWidth - boldOutlineFont.getAdvance(myname);
		r.bottom = viewHeight - boldOutlineFont.getDescent();

		// Not drawn when logged off with 10 or more chats.
		if (loggedOn || (numChats < 10))
		{
			inPen.drawText(r.left, r.bottom, myname);
		}
		
		// update the title string
		mApp.setChooserFolderLabel(chooserFolderLabel);
	}

	/**
	 * Sets the shared static mApp and binds splash views 1 to 3; Paint relies on all of these.
	 */
	public PreviewScreen(final IM inApp)
	{
		mApp = inApp;
		mSplashScreen = mApp.getResources().getSplashScreen(-1008);

		mSplashImage = (ImageView) mSplashScreen.getDescendantWithID(1);
		mTitleImage = (ImageView) mSplashScreen.getDescendantWithID(2);
		mShortName = (StaticText) mSplashScreen.getDescendantWithID(3);
   }
}
