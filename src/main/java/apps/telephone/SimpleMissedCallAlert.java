package apps.telephone;

import danger.SystemStrings;
import danger.app.Event;
import danger.internal.Date;
import danger.system.Strings;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.Rect;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.util.format.DateFormat;

// ------------------------------------------------------------------------
//  •   SimpleMissedCallAlert
// ------------------------------------------------------------------------
/**
 * Simple Missed Call Alert
 * <p/>
 * Dialog showing a missed call message with the current date and time.
 */
final class SimpleMissedCallAlert extends DialogWindow implements Resources, SystemStrings {
    private static final int kPad = 2;

    private static final int kEvent_Button = 1;

    private final String mMessage;

    // ------------------------------------------------------------------------
    //  •   receiveEvent
    // ------------------------------------------------------------------------
    /**
     * Dismisses the alert when its button is pressed.
     *
     * @param e The event that got fired.
     */
    public final boolean receiveEvent(Event e) {
        switch (e.type) {
            case kEvent_Button:
                MissedCallAlert.dismissAlert();
                return true;
        }
        return super.receiveEvent(e);
    }

    // ------------------------------------------------------------------------
    //  •   getSleepScreenMessage
    // ------------------------------------------------------------------------
    /**
     * Returns the message for the sleep screen.
     *
     * @return The message.
     */
    public final String getSleepScreenMessage() {
        return mMessage;
    }

    // ------------------------------------------------------------------------
    //  •   Class Constructor
    // ------------------------------------------------------------------------
    /**
     * Simple Missed Call Alert constructor
     *
     * @param message The message that'll be shown.
     */
    SimpleMissedCallAlert(String message) {
        super(Telephone.sMe.getString(163), 1);
        Rect cr = getContentRect();
        setAutoSize(false);
        setSize(238, 114);

        // Setup icon.
        ImageView icon = new ImageView();
        icon.setSize(64, 64);
        icon.setTop(cr.top + kPad);
        icon.setLeft(cr.left + 8);
        icon.setImage(Telephone.sMe.getBitmap(12));
        addChild(icon);
        icon.show();

        // Setup message.
        int textLeft = icon.getRight() + 2;
        StaticTextBox tf = new StaticTextBox();
        tf.setFont(Font.findFont("BortBold12"));
        tf.setText(message);
        tf.setLeft(textLeft);
        Rect r = getContentRect();
        tf.setWidth(r.getWidth() - textLeft - kPad);
        tf.setHasBorder(false);
        tf.setAutoResize(true);
        tf.setTop(icon.getTop());
        addChild(tf);
        tf.show();

        // Setup date/time.
        Date nowDate = new Date();
        StringBuffer dateString = new StringBuffer();
        dateString.append(DateFormat.getShort4DigDate(nowDate));
        dateString.append(' ');
        dateString.append(DateFormat.getShortTime(nowDate));
        StaticText dateText = new StaticText(dateString.toString(), Font.findSystemFont());
        dateText.setStyleColor(6, mStyle.getFrameColor(true));

        dateText.setLeft(textLeft);
        Layout.positionBelow(dateText, tf, kPad);
        addChild(dateText);
        dateText.show();

        Button okButton = addBottomFrameButton(Strings.get(-9071), kEvent_Button, 0, null, '\u0002');
        setDefaultFrameButton(okButton);

        String messageBoxString = message + '\r' + DateFormat.getShort4DigDate(nowDate) + ' ' + DateFormat.getShortTime(nowDate);
        mMessage = messageBoxString;
    }

}//  •   final class SimpleMissedCallAlert
