/*
 * Popup menu that selects mSelection on entry and resets its value to -1 on exit. It draws its
 * closed state with the value blanked to -1 and restores it afterwards, so the closed menu shows
 * no selection.
 */
package apps.email;

import danger.ui.Pen;
import danger.ui.PopupMenu;

class CheatingPopupMenu extends PopupMenu
{
    int mSelection;

    protected void onEnter()
    {
        mValue = mSelection;
    }

    protected void onExit()
    {
        mValue = -1;
        super.onExit();
    }

    public void drawClosedMenu(Pen p)
    {
        int value = mValue;
        mValue = -1;
        super.drawClosedMenu(p);
        mValue = value;
    }

    private final void initFields()
    {
        mSelection = 0;
    }

    CheatingPopupMenu(String title)
    {
        super(title);
        initFields();
    }
}
