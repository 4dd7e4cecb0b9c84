package danger.ui;

import java.util.Vector;

/**
 * A window showing a list of menu items with one selected, scrolled so the selection stays in
 * sight. Subclasses say what choosing an item does.
 */
public class BaseMenuWindow extends Window
{
	static final int kMargin = 2;

	/** The items shown (hidden ones left out). */
	Vector mShown = new Vector();
	/**
	 * -1 while nothing is selected.
	 */
	int mSelected = -1;
	int mTopIndex;
	String mListTitle;

	static int itemHeight()
	{
		Font f = Style.getSystemStyle().getMenuFont(false);
		return f.getAscent() + f.getDescent() + 3;
	}

	/** Takes the shown items of items, sized to fit them (within the screen). */
	void setItems(Vector items, String title)
	{
		// Hidden items are left out, so mSelected and mTopIndex index mShown, not the full item
		// list.
		mShown.removeAllElements();
		for (int i = 0; i < items.size(); i++) {
			MenuItem item = (MenuItem) items.elementAt(i);
			if (!item.mHidden)
				mShown.addElement(item);
		}
		mListTitle = title;
		Font f = Style.getSystemStyle().getMenuFont(true);
		int w = (title != null) ? f.getWidth(title) : 0;
		for (int i = 0; i < mShown.size(); i++)
			w = Math.max(w, itemWidth(f, (MenuItem) mShown.elementAt(i)));
		int rows = mShown.size() + (title != null ? 1 : 0);
		// One row per item plus the title row, capped at the screen height less margins. For
		// example, 5 items and a title at 14 pixels a row give 84.
		int h = Math.min(rows * itemHeight(), Screen.getHeight() - 2 * kMargin - 2);
		// The 16 pixels cover the 8-pixel mark column and the 8-pixel gap that drawMenuItem keeps
		// before the shortcut.
		setSize(Math.min(w + 2 * kMargin + 16, Screen.getWidth() - 2 * kMargin - 2), h);
	}

	private static int itemWidth(Font f, MenuItem item)
	{
		int w = item.getFont(false).getWidth(item.mTitle == null ? "" : item.mTitle);
		if (item.mIcon != null)
			w += item.mIcon.getWidth() + 2;
		if (item.mShortcutLabel != null)
			w += f.getWidth(item.mShortcutLabel) + 6;
		else if (item.mShortcut != 0)
			w += f.charWidth(item.mShortcut) + 6;
		return w;
	}

	public MenuItem getSelectedItem()
	{
		return (mSelected >= 0 && mSelected < mShown.size()) ? (MenuItem) mShown.elementAt(mSelected) : null;
	}

	static boolean selectable(MenuItem item)
	{
		return !item.mDivider;
	}

	/** Moves the selection by one selectable item (down when forward); false at the end. */
	boolean moveSelection(boolean forward)
	{
		// Dividers are skipped, and the selection stays put when no selectable item lies that way.
		for (int i = mSelected + (forward ? 1 : -1); i >= 0 && i < mShown.size(); i += forward ? 1 : -1) {
			if (selectable((MenuItem) mShown.elementAt(i))) {
				select(i);
				return true;
			}
		}
		return false;
	}

	void select(int index)
	{
		mSelected = index;
		int rows = visibleRows();
		if (mSelected < mTopIndex)
			mTopIndex = mSelected;
		else if (mSelected >= mTopIndex + rows)
			mTopIndex = mSelected - rows + 1;
		invalidate();
	}

	private int visibleRows()
	{
		// The title row is taken off first; there is at least one row.
		return Math.max(1, (mHeight - (mListTitle != null ? itemHeight() : 0)) / itemHeight());
	}

	void paintFrame(Pen p)
	{
		p.setColor(mStyle.getFrameColor(true));
		// The frame lies one pixel outside the window on each side.
		p.drawRect(mLeft - 1, mTop - 1, mLeft + mWidth + 1, mTop + mHeight + 1);
	}

	public void paint(Pen p)
	{
		p.setColor(mStyle.getBackgroundColor(true, false));
		p.fillRect(0, 0, mWidth, mHeight);
		int h = itemHeight();
		int y = 0;
		if (mListTitle != null) {
			Font f = Style.getSystemStyle().getMenuFont(true);
			p.setFont(f);
			p.setColor(mStyle.getLabelColor(true, false));
			p.drawText(kMargin, y + 1 + f.getAscent(), mListTitle);
			p.drawLine(0, y + h - 1, mWidth, y + h - 1);
			y += h;
		}
		// Stops at the bottom edge; a partly visible last row is still drawn.
		for (int i = mTopIndex; i < mShown.size() && y < mHeight; i++, y += h) {
			MenuItem item = (MenuItem) mShown.elementAt(i);
			drawMenuItem(p, 0, y, mWidth, y + h, item, mWidth - kMargin, !item.mDisabled, i == mSelected);
		}
	}

	/**
	 * Draws one item in (left, top, right, bottom); gripPosX is where its shortcut or submenu
	 * mark ends on the right.
	 */
	protected void drawMenuItem(Pen p, int left, int top, int right, int bottom, MenuItem item, int gripPosX,
		boolean enabled, boolean selected)
	{
		if (item.mDivider) {
			p.setColor(mStyle.getFrameColor(false));
			int y = (top + bottom) / 2;
			p.drawLine(left + kMargin, y, right - kMargin, y);
			return;
		}
		if (selected) {
			p.setColor(mStyle.getBackgroundColor(true, true));
			p.fillRect(left, top, right, bottom);
		}
		Font f = item.getFont(selected);
		p.setFont(f);
		// The selected colour is used only for enabled items.
		p.setColor(mStyle.getLabelColor(enabled, selected && enabled));
		int base = top + 1 + f.getAscent();
		int x = left + kMargin;
		if (item.mMarked) {
			// The check mark is two strokes in the 8-pixel column before the title.
			p.drawLine(x, base - 3, x + 2, base - 1);
			p.drawLine(x + 2, base - 1, x + 5, base - 6);
		}
		x += 8;
		if (item.mIcon != null) {
			p.drawBitmap(x, top + (bottom - top - item.mIcon.getHeight()) / 2, item.mIcon);
			x += item.mIcon.getWidth() + 2;
		}
		String title = item.mTitle == null ? "" : item.mTitle;
		// Keeps an 8-pixel gap before the shortcut or arrow.
		int room = gripPosX - x - 8;
		if (f.getWidth(title) > room) {
			int n = f.getFitLtoR(title, 0, room - f.getWidth("..."));
			// Math.max keeps substring from getting a negative count when the room is narrower
			// than the dots.
			title = title.substring(0, Math.max(n, 0)) + "...";
		}
		p.drawText(x, base, title);
		if (item.mSubMenu != null) {
			Style.drawArrow(p, mStyle, gripPosX - 3, top + (bottom - top - 5) / 2, 3, 5, !enabled, 3);
		} else if (item.mShortcutLabel != null || item.mShortcut != 0) {
			String s = (item.mShortcutLabel != null) ? item.mShortcutLabel : String.valueOf(item.mShortcut);
			// -1 means the item has no shortcut colour of its own, and the label colour stays.
			if (item.mShortcutColor != -1)
				p.setColor(item.mShortcutColor);
			p.drawText(gripPosX - f.getWidth(s), base, s);
		}
	}
}
