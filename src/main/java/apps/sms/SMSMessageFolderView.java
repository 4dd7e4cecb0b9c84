package apps.sms;

import danger.app.Event;
import danger.ui.Bitmap;
import danger.ui.FolderView;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.Folder;
import danger.util.StringUtils;

/**
 * The message folders of the browser screen (the view with id 1 of its resource), each open
 * folder followed by its messages: sender, text and date. Selecting a message reads it (a draft
 * opens for editing); the delete key discards the selected message or empties the selected
 * folder, after asking.
 */
public final class SMSMessageFolderView extends FolderView
    implements SMSCommands, SMSResources
{
    private static final int kIndent = 4;
    private static final int kIconWidth = 12;

    public SMSMessageFolderView()
    {
        setHasScrollbar(true);
    }

    public final void selectItem(Object item)
    {
        SMS app = SMS.getInstance();
        // Only a draft passes the message in the event. The read command carries no data.
        if (item instanceof SMSMessageContainer && ((SMSMessageContainer) item).isInDraftsFolder())
            app.sendEvent(new Event(app, kCmd_EditDraft, 0, 0, item));
        else
            app.sendEvent(new Event(app, kCmd_ReadMessage, 0, 0, null));
    }

    /**
     * Backspace: a message in the trash is discarded for good, elsewhere it goes to the trash;
     * the trash folder is emptied, another folder's messages go to the trash (both confirmed).
     */
    public final boolean eventKeyUp(char key, Event e)
    {
        // Every key but backspace goes to the folder view's own handling.
        if (key != '\b')
            return super.eventKeyUp(key, e);

        SMS app = SMS.getInstance();
        SMSFolderManager manager = SMSFolderManager.instance();
        Object item = getSelection();
        if (item instanceof SMSMessageContainer) {
            SMSMessageContainer message = (SMSMessageContainer) item;
            int what = message.isInTrash() ? kCmd_ConfirmDiscardMessage : kCmd_MoveMessageToTrash;
            app.sendEvent(new Event(app, what, 0, 0, message));
            return true;
        }
        // An empty folder is left alone, and the key is reported as not handled.
        if (item instanceof SMSMessageFolder && ((Folder) item).size() > 0) {
            int what = (item == manager.getTrashFolder()) ? kCmd_ConfirmDiscardFolderContents
                                                           : kCmd_ConfirmMoveFolderContentsToTrash;
            app.sendEvent(new Event(app, what, 0, 0, item));
            return true;
        }
        return false;
    }

    /**
     * A selection move also updates the browser's preview of the message.
     */
    public final boolean eventWidgetDown(int which, Event e)
    {
        // The selection is compared before and after, so the preview is updated only when the
        // selection actually moved.
        Object before = getSelection();
        boolean handled = super.eventWidgetDown(which, e);
        if (before != getSelection())
            sendEventToWindow(new Event(kCmd_UpdateMessagePreview));
        return handled;
    }

    public final CharSequence getItemTitle(Object item)
    {
        return ((SMSMessageContainer) item).getDisplayProperties().getName();
    }

    public final void drawItemLine(Pen p, Object item, Rect r, boolean selected)
    {
        SMSMessageContainer message = (SMSMessageContainer) item;
        SMSMessageDisplayProperties props = message.getDisplayProperties();
        int x = r.left + kIndent;

        Bitmap icon = statusIcon(message);
        if (icon != null)
            p.drawBitmap(x, r.top + (r.getHeight() - icon.getHeight()) / 2, icon);
        // The icon column is kept even without an icon, so names line up.
        x += kIconWidth;

        // Unread messages are drawn bold. The date always uses the plain font, so its width is
        // measured with it.
        Font font = message.isFlagSet(kUnread) ? mFontBold : mFontPlain;
        String date = props.getDate();
        int dateWidth = mFontPlain.getWidth(date);
        // The name gets two fifths of the space between the icon and the date. For example, 200 px
        // with a 50 px date gives (200 - 50) * 2 / 5 = 60.
        int nameWidth = (r.right - x - dateWidth) * 2 / 5;

        p.setFont(font);
        String name = StringUtils.truncate(props.getName(), nameWidth, font, 2);
        p.drawText(x, r.top + mAscent, name);
        // The text starts 4 px after the name as drawn, never further than nameWidth.
        x += Math.min(font.getWidth(name), nameWidth) + 4;

        // The text fills up to 4 px before the date.
        String text = StringUtils.truncate(props.getTruncatedBody(), r.right - x - dateWidth - 4, font, 2);
        p.drawText(x, r.top + mAscent, text);

        p.setFont(mFontPlain);
        // The date is right-aligned, 1 px in from the row's edge.
        p.drawText(r.right - dateWidth - 1, r.top + mAscent, date);
    }

    /**
     * Draft, replied, forwarded, a contact card, or stored on the SIM.
     */
    private static Bitmap statusIcon(SMSMessageContainer message)
    {
        SMS app = SMS.getInstance();
        // The first match wins, in this order: draft, replied, forwarded, contact card, SIM.
        if (message.isFlagSet(kDraft))
            return app.getBitmap(kRsrc_PencilIcon);
        if (message.isFlagSet(kReplied))
            return app.getBitmap(kRsrc_ReplyIcon);
        if (message.isFlagSet(kForwarded))
            return app.getBitmap(kRsrc_ForwardIcon);
        if (message.getUserDataType() == 6)
            return app.getBitmap(kRsrc_VCardIcon);
        if (message.isStoredOnSim())
            return app.getBitmap(kRsrc_SimIcon);
        return null;
    }
}
