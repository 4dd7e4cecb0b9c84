package apps.email;

import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.SplashScreen;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

/**
 * Launcher splash of the mail app: the account's address, the unread count (or the restoring
 * notice while saved mail is read back) and the senders and subjects of the newest unread mail.
 */
class EmailSplashScreen extends SplashScreen implements EmailResources
{
	public static EmailSplashScreen create()
	{
		// The new instance is decoded from the splash resource; onDecoded then finds its fields.
		return (EmailSplashScreen)Email.GetInstance().getResources().getSplashScreen(-1008, new EmailSplashScreen());
	}

	public void onDecoded()
	{
		mNameField = (StaticTextBox)getDescendantWithID(ID_NAME_FIELD);
		mStatusText = (StaticTextBox)getDescendantWithID(ID_STATUS_TEXT);
		mMessagesView = getDescendantWithID(ID_MESSAGES_VIEW);
	}

	final void setRestoring(boolean inRestoring)
	{
		mRestoring = inRestoring;
	}

	public void paint(View inView, Pen inPen)
	{
		Email email = Email.GetInstance();
		BrowseWindow browser = Email.getBrowseWindow();
		// While restoring, or before the browse window exists, the count is 0 and no mail lines
		// are drawn.
		int unread = (mRestoring || browser == null) ? 0 : browser.NumUnread();
		String status;
		String label;

		if (mRestoring)
		{
			status = email.getString(ID_RESTORING_SAVED_MAIL);
			label = status;
		}
		else if (unread == 0)
		{
			status = email.getString(ID_NONE_UNREAD);
			label = email.getString(ID_NONE_UNREAD_SHORT);
		}
		else if (unread == 1)
		{
			status = email.getString(ID_ONE_UNREAD);
			label = email.getString(ID_ONE_UNREAD_SHORT);
		}
		else
		{
			status = StringFormat.withFormat(email.getString(ID_MANY_UNREAD), String.valueOf(unread));
			label = StringFormat.withFormat(email.getString(ID_MANY_UNREAD_SHORT), String.valueOf(unread));
		}
		if (mStatusText != null)
			mStatusText.setText(status);
		if (mNameField != null)
			mNameField.setText(accountName());
		// The chooser's folder label is updated on every paint, along with the splash.
		email.setChooserFolderLabel(label);

		// Painted first so the mail lines below are drawn over the splash.
		super.paint(inView, inPen);

		if (mMessagesView == null || mRestoring || unread == 0)
			return;

		// newest unread mail of the inbox, one line each, as many as the view holds
		Font font = Font.findSystemFont();
		// For example, ascent 10 and descent 3 give a 14 pixel line, so a 60 pixel view holds 4
		// lines.
		int lineHeight = font.getAscent() + font.getDescent() + 1;
		int lines = mMessagesView.getHeight() / lineHeight;
		int left = mMessagesView.getLeft();
		int y = mMessagesView.getTop() + font.getAscent();
		int width = mMessagesView.getWidth();
		MailFolder inbox = (MailFolder)email.GetFolderView().getFolder("Inbox");
		inPen.setFont(font);
		inPen.setColor(inView.getStyle().getTextColor(true, false));
		// Read mail is skipped and takes no line; the loop ends when the lines run out.
		for (int i = 0; inbox != null && i < inbox.size() && lines > 0; i++)
		{
			MailBody mail = inbox.GetMessage(i);
			if (!mail.IsUnread())
				continue;
			String line = mail.GetFrom() + ": " + mail.GetSubject();
			inPen.drawText(left, y, StringUtils.makeDisplayString(line, width, font));
			y += lineHeight;
			lines--;
		}
	}

	/**
	 * The default account's address, else the default account name.
	 */
	private static String accountName()
	{
		int slot = MailPrefs.GetDefaultAccountSlot();
		// A slot outside 0 to MaxProfiles - 1 falls back to the default name.
		MailProfile profile = (slot >= 0 && slot < MailPrefs.MaxProfiles()) ? MailPrefs.GetProfile(slot) : null;
		if (profile != null && !StringUtils.isEmpty(profile.GetFromAddress()))
			return profile.GetFromAddress();
		return Email.GetInstance().getString(ID_DEFAULT_NAME);
	}

	private boolean			mRestoring;
	private StaticTextBox	mNameField;
	private StaticTextBox	mStatusText;
	private View			mMessagesView;
}
