/*
 * Shows one call's icon, name, number and number type as a focusable rounded entry, and reports
 * its index to the in-call screen when it is picked. onDecoded binds the four children from the
 * decoded layout, setItemInfo and setItemIndex fill them, paint draws a bubble whose fill and text
 * color follow focus, and a widget-up of -2 or an activate key sends the stored index.
 */
package apps.telephone;

import danger.app.Event;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.ImageView;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.StaticText;
import danger.util.StringUtils;

public final class InCallScreenCallInfoItem
    extends Container {
    
    /**
     * Must run before setItemInfo or paint, since both use these fields; the layout's child order
     * has to match the CHILD_INDEX constants or the casts fail.
     */
    public final void onDecoded() {
        this.mIcon      = (ImageView) getChildAt(CHILD_INDEX_ICON);
        this.mName      = (StaticText) getChildAt(CHILD_INDEX_NAME);
        this.mNumber    = (StaticText) getChildAt(CHILD_INDEX_NUMBER);
        this.mNumberType= (StaticText) getChildAt(CHILD_INDEX_NUMBER_TYPE);
    }
    
    public final boolean eventWidgetUp (int widget, Event e) {
        if (widget == -2) {
            select();
            return true;
        }
        return super.eventWidgetUp(widget, e);
    }
    
    public final boolean eventKeyUp (char resultChar, Event e) {
        if (StringUtils.isActivateChar(resultChar)) {
            select();
            return true;
        }
        return super.eventKeyUp(resultChar, e);
    }

    /**
     * The event goes to the in-call screen singleton with this entry's index as its argument, so
     * setItemIndex must be called first or the index stays at its default of 0.
     */
    private final void select() {
        sendEvent(new Event(InCallScreen.getInstance(),
                            30, this.mIndex));
    }

    public final void paint(Pen p) {
        Rect r = getBounds();
        // if focus, fill behind bubble
        if (isFocused()) {
            p.setColor(0);
            p.fillRoundRect(r, SELECTION_CORNER_ARC, SELECTION_CORNER_ARC);
            
            // Only name and number are recolored; the number-type text keeps its layout color in
            // both states.
            this.mName.setStyleColor(6, 16777215);
            this.mNumber.setStyleColor(6, 16777215);
        }
        else {
            p.setColor(BACKGROUND_COLOR);
            p.fillRoundRect(r, SELECTION_CORNER_ARC, SELECTION_CORNER_ARC);
            
            this.mName.setStyleColor(6, 0);
            this.mNumber.setStyleColor(6, 0);
        }
        super.paint(p);
    }
    
    final void setItemInfo(Bitmap icon, String name, String number, 
                             String numberType) {
        this.mIcon.setImage(icon);
        this.setItemText(this.mName, name);
        this.setItemText(this.mNumber, number);
        this.setItemText(this.mNumberType, numberType);
    }
    
    private final void setItemText (StaticText text, String str) {
        // Each string is cut to the child's current width in its own font, so the child must
        // already be sized when this runs.
        text.setText(StringUtils.truncate(str, text.getWidth(), 
                             text.getFont(), 2));
    }

    final void setItemIndex(int index)  { this.mIndex = index; }
    
    private int         mIndex;
    private ImageView   mIcon;
    private StaticText  mName;
    private StaticText  mNumber;
    private StaticText  mNumberType;
    
    // child positions in the decoded layout
    private static final int CHILD_INDEX_ICON = 0;
    private static final int CHILD_INDEX_NAME = 1;
    private static final int CHILD_INDEX_NUMBER = 2;
    private static final int CHILD_INDEX_NUMBER_TYPE = 3;
    
    private static final int SELECTION_CORNER_ARC = 3;
    private static final int BACKGROUND_COLOR = 0xD4F4FF;
}
