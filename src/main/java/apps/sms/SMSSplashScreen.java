package apps.sms;

import danger.system.Settings;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.SplashScreen;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

/**
 * Launcher splash of text messaging: the user's name, the number of unread messages and the
 * senders and texts of the newest unread messages in the inbox.
 */
final class SMSSplashScreen extends SplashScreen
    implements SMSResources
{
    private StaticTextBox mNameField;
    private StaticTextBox mStatusText;
    private View mMessagesView;

    static final SMSSplashScreen create()
    {
        return (SMSSplashScreen) SMS.getInstance().getResources().getSplashScreen(-1008, new SMSSplashScreen());
    }

    public final void onDecoded()
    {
        mNameField = (StaticTextBox) getDescendantWithID(ID_NAME_FIELD);
        mStatusText = (StaticTextBox) getDescendantWithID(ID_STATUS_TEXT);
        mMessagesView = getDescendantWithID(ID_MESSAGES_VIEW);
    }

    public final void paint(View inView, Pen inPen)
    {
        SMS app = SMS.getInstance();
        SMSMessageFolder inbox = SMSFolderManager.instance().getInboxFolder();
        int unread = 0;
        for (int i = 0; i < inbox.size(); i++)
            if (((SMSMessageContainer) inbox.getItem(i)).isFlagSet(kUnread))
                unread++;

        String status = (unread == 0) ? app.getString(kStr_NoUnreadMessages)
                                      : StringFormat.withFormat(app.getString(kStr_Unread), String.valueOf(unread));
        if (mStatusText != null)
            mStatusText.setText(status);
        if (mNameField != null)
            mNameField.setText(Settings.getUserName());
        app.setChooserFolderLabel(status);

        super.paint(inView, inPen);

        if (mMessagesView == null || unread == 0)
            return;

        // newest unread messages, one line each, as many as the view holds
        Font font = Font.findSystemFont();
        int lineHeight = font.getAscent() + font.getDescent() + 1;
        int lines = mMessagesView.getHeight() / lineHeight;
        int y = mMessagesView.getTop() + font.getAscent();
        inPen.setFont(font);
        inPen.setColor(inView.getStyle().getTextColor(true, false));
        for (int i = 0; i < inbox.size() && lines > 0; i++) {
            SMSMessageContainer message = (SMSMessageContainer) inbox.getItem(i);
            if (!message.isFlagSet(kUnread))
                continue;
            SMSMessageDisplayProperties props = message.getDisplayProperties();
            String line = props.getName() + ": " + props.getTruncatedBody();
            inPen.drawText(mMessagesView.getLeft(), y,
                           StringUtils.makeDisplayString(line, mMessagesView.getWidth(), font));
            y += lineHeight;
            lines--;
        }
    }
}
