package danger.internal.ring;

import danger.app.Bundle;
import danger.app.Event;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.EventManager;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.RecordingPen;

/**
 * A ring of items (a Model): down the left the selected item's large icon with its neighbours'
 * small icons above and below, the ring going round; beside it the selected item's preview, or
 * for a folder the titles of what it holds, and the item's title. The wheel and the arrows move
 * the selection; the wheel click activates the item (a folder opens in the ring, any other item
 * goes to the activate event); BACK closes the open folder. While reordering, the selected item
 * moves with the selection, the click keeps the new place (reorder end event) and BACK puts it
 * back. Each event set is sent as a copy whose argument is the item concerned.
 */
public class RingView extends Container
{
	/**
	 * Pixel layout: a 48-wide icon column, a 32 px large icon, 16 px small icons and a 4 px gap.
	 */
	private static final int kColumnWidth = 48;
	private static final int kLargeIcon = 32;
	private static final int kSmallIcon = 16;
	private static final int kGap = 4;

	private Model mModel = new Model();
	private FolderItem mActiveFolder;
	private Item mDefaultItem;
	private Theme mTheme;

	private Event mActivateEvent;
	private Event mSelectionChangedEvent;
	private Event mActiveFolderChangedEvent;
	private Event mReorderEndEvent;

	private boolean mReordering;
	private Item mReorderItem;
	private int mReorderOrigin;
	private ReorderInstructions mInstructions;

	private RecordingPen.Record mPreviewRecord;
	private Bitmap mPreview;

	public RingView()
	{
		setAcceptFocus(true);
		mTheme = ThemeManager.getActiveTheme();
		// Registering lets ThemeManager.setActiveTheme reach this ring.
		ThemeManager.addRing(this);
	}

	// ------------------------------------------------------------------ theme

	public Theme getTheme()
	{
		return mTheme;
	}

	public void setTheme(Theme theme)
	{
		// Null means the built-in theme.
		mTheme = (theme != null) ? theme : ThemeManager.getDefaultTheme();
		onThemeChanged();
	}

	/**
	 * Every item takes the new theme's art.
	 */
	protected void onThemeChanged()
	{
		// Recurses into folders so nested items take the new art too.
		themeChanged(mModel);
		invalidate();
	}

	private static void themeChanged(Model m)
	{
		for (int i = 0; i < m.getNumItems(); i++)
		{
			Item item = m.getItem(i);
			item.onThemeChanged();
			if (item.isFolder())
				themeChanged(((FolderItem) item).getModel());
		}
	}

	// ------------------------------------------------------------------ model and selection

	public Model getModel()
	{
		return mModel;
	}

	public void setModel(Model model)
	{
		// The reorder is ended first so its item and origin are never applied to the new model.
		if (mReordering)
			endReorder();
		mModel = model;
		// The folder is closed directly, so no active-folder event is sent here.
		mActiveFolder = null;
		// Points every item, folders included, at this ring so getTheme follows it.
		attach(model);
		onModelChanged();
	}

	private final void attach(Model m)
	{
		for (int i = 0; i < m.getNumItems(); i++)
		{
			Item item = m.getItem(i);
			item.mRing = this;
			if (item.isFolder())
				attach(((FolderItem) item).getModel());
		}
	}

	/**
	 * A new model is in place.
	 */
	protected void onModelChanged()
	{
		invalidate();
	}

	/**
	 * The items shown: the open folder's, else the ring's.
	 */
	private final Model current()
	{
		return (mActiveFolder != null) ? mActiveFolder.getModel() : mModel;
	}

	public Item getSelectedItem()
	{
		return current().getSelectedItem();
	}

	public boolean folderIsActive()
	{
		return mActiveFolder != null;
	}

	public FolderItem getActiveFolder()
	{
		return mActiveFolder;
	}

	/**
	 * Selects the item, opening the folder that holds it if it is in one.
	 */
	public void setSelectedItem(Item item, boolean animate)
	{
		// Only the ring's own items and those one folder deep are searched. An item found nowhere
		// leaves the selection as it was, but the event is still sent.
		int i = mModel.indexOf(item);
		if (i >= 0)
		{
			// The folder is closed first so the index applies to the ring itself.
			setActiveFolder(null);
			mModel.select(i);
		}
		else
		{
			for (int f = 0; f < mModel.getNumItems(); f++)
			{
				Item folder = mModel.getItem(f);
				int j = folder.isFolder() ? ((FolderItem) folder).getModel().indexOf(item) : -1;
				if (j >= 0)
				{
					// The folder is selected in the ring too, so after BACK the folder itself is
					// selected.
					mModel.select(f);
					((FolderItem) folder).getModel().select(j);
					setActiveFolder((FolderItem) folder);
					break;
				}
			}
		}
		selectionChanged();
	}

	public void setDefaultItem(Item item)
	{
		mDefaultItem = item;
	}

	public void selectDefaultItem()
	{
		selectDefaultItem(true);
	}

	/**
	 * Back to the default item (or the ring's first), with any folder closed.
	 */
	public void selectDefaultItem(boolean animate)
	{
		if (mDefaultItem != null)
		{
			setSelectedItem(mDefaultItem, animate);
		}
		else
		{
			setActiveFolder(null);
			// On an empty model, select(0) leaves the index at 0.
			mModel.select(0);
			selectionChanged();
		}
	}

	/**
	 * Nothing in the ring animates on the simulator, so there is nothing to stop.
	 */
	public void cancelAnimation()
	{
	}

	/**
	 * An app drew a new preview; it shows at the next paint.
	 */
	public void onSplashScreenChanged(Bundle bundle)
	{
		invalidate();
	}

	private final void setActiveFolder(FolderItem folder)
	{
		// Setting the same folder again sends no event and does not repaint.
		if (folder == mActiveFolder)
			return;
		mActiveFolder = folder;
		send(mActiveFolderChangedEvent, folder);
		invalidate();
	}

	private final void selectionChanged()
	{
		send(mSelectionChangedEvent, getSelectedItem());
		invalidate();
	}

	private final void step(int delta)
	{
		Model m = current();
		if (m.isEmpty())
			return;
		// While reordering, the item moves with the selection instead of the selection moving
		// alone.
		if (mReordering)
			m.moveSelected(delta);
		else
			m.select(m.getSelectedIndex() + delta);
		selectionChanged();
	}

	/**
	 * A folder opens (or, when it promotes its single item, that item is activated); any other
	 * item goes to the activate event.
	 */
	private final void activate()
	{
		Item item = getSelectedItem();
		if (item == null)
			return;
		if (item.isFolder())
		{
			FolderItem folder = (FolderItem) item;
			// A promoting folder never opens; the activate event gets its single item.
			if (!folder.promotesSingleItem())
			{
				setActiveFolder(folder);
				selectionChanged();
				return;
			}
			item = folder.getItem(0);
		}
		send(mActivateEvent, item);
	}

	private static void send(Event e, Object argument)
	{
		if (e == null)
			return;
		// A copy leaves the template's argument untouched, so the template can be sent again.
		Event copy = new Event(e);
		copy.argument = argument;
		copy.sendToTarget();
	}

	public void setActivateEvent(Event e)
	{
		mActivateEvent = e;
	}

	public void setSelectionChangedEvent(Event e)
	{
		mSelectionChangedEvent = e;
	}

	public void setActiveFolderChangedEvent(Event e)
	{
		mActiveFolderChangedEvent = e;
	}

	public void setReorderEndEvent(Event e)
	{
		mReorderEndEvent = e;
	}

	// ------------------------------------------------------------------ reorder

	public boolean reorderIsActive()
	{
		return mReordering;
	}

	/**
	 * The selected item starts moving with the selection.
	 */
	public void reorderStart()
	{
		Item item = getSelectedItem();
		if (item == null || mReordering)
			return;
		mReordering = true;
		mReorderItem = item;
		// This index is in the current model (the open folder or the ring); reorderCancel restores
		// the item there.
		mReorderOrigin = current().getSelectedIndex();

		if (mInstructions == null)
		{
			mInstructions = getReorderInstructions();
			if (mInstructions != null)
				addChild(mInstructions);
		}
		if (mInstructions != null)
		{
			// The panel covers the area right of the icon column, where the preview would be
			// drawn.
			mInstructions.setPosition(kColumnWidth, 0);
			mInstructions.setSize(getWidth() - kColumnWidth, getHeight());
			mInstructions.show();
		}
		invalidate();
	}

	/**
	 * Puts a moving item back where it was; false when no reorder was going on.
	 */
	public boolean reorderCancel()
	{
		if (!mReordering)
			return false;
		// Removes the item from wherever it moved and reinserts it at its origin, selected.
		current().moveTo(mReorderItem, mReorderOrigin);
		endReorder();
		selectionChanged();
		return true;
	}

	private final void endReorder()
	{
		mReordering = false;
		if (mInstructions != null)
			mInstructions.hide();
		invalidate();
	}

	/**
	 * The panel shown while reordering; none here.
	 */
	protected ReorderInstructions getReorderInstructions()
	{
		return null;
	}

	// ------------------------------------------------------------------ keys

	public boolean eventWidgetDown(int widget, Event e)
	{
		switch (widget)
		{
			// A wheel event steps forward here; the wheel case in eventWidgetUp steps back.
			case EventManager.kWidgetWheel:
			case EventManager.kWidgetDown:
			case EventManager.kWidgetRight:
				step(1);
				return true;

			case EventManager.kWidgetUp:
			case EventManager.kWidgetLeft:
				step(-1);
				return true;

			// The press is consumed; the action happens on release.
			case EventManager.kWidgetSelect:
				return true;
		}
		return super.eventWidgetDown(widget, e);
	}

	public boolean eventWidgetUp(int widget, Event e)
	{
		switch (widget)
		{
			case EventManager.kWidgetWheel:
				step(-1);
				return true;

			case EventManager.kWidgetSelect:
				if (mReordering)
				{
					// The event goes out after endReorder, so reorderIsActive is already false for
					// the receiver.
					Item item = mReorderItem;
					endReorder();
					send(mReorderEndEvent, item);
				}
				else
				{
					activate();
				}
				return true;

			case EventManager.kWidgetBack:
				// BACK first cancels a reorder, then closes a folder; otherwise it goes to the
				// container.
				if (reorderCancel())
					return true;
				if (mActiveFolder != null)
				{
					setActiveFolder(null);
					selectionChanged();
					return true;
				}
				break;
		}
		return super.eventWidgetUp(widget, e);
	}

	// ------------------------------------------------------------------ drawing

	public void paint(Pen p)
	{
		int w = getWidth();
		int h = getHeight();
		clear(p);

		Model m = current();
		int n = m.getNumItems();
		if (n > 0)
		{
			int center = kColumnWidth / 2;
			int cy = h / 2;
			// Up to two neighbours on each side, fewer for small rings so no item is drawn twice.
			// With n = 2 there are 0 before and 1 after; with n = 4, 1 before and 2 after.
			int before = Math.min(2, (n - 1) / 2);
			int after = Math.min(2, n - 1 - before);
			int sel = m.getSelectedIndex();

			for (int d = -before; d <= after; d++)
			{
				// Wraps around the ring, the same way Model.select does.
				Item item = m.getItem(((sel + d) % n + n) % n);
				if (d == 0)
				{
					drawIcon(p, item, item.getLargeIcon(), item.getLargeRingBitmap(), center, cy, kLargeIcon);
				}
				else
				{
					// The distance from the centre: 28 px for the first neighbour (16 + 4 + 8) and
					// 48 px for the second.
					int offset = kLargeIcon / 2 + kGap + kSmallIcon / 2 + (Math.abs(d) - 1) * (kSmallIcon + kGap);
					drawIcon(p, item, item.getSmallIcon(), item.getSmallRingBitmap(), center,
						cy + ((d > 0) ? offset : -offset), kSmallIcon);
				}
			}

			// No preview while reordering; the panel takes its place.
			if (!mReordering)
				drawPreview(p, m.getSelectedItem(), kColumnWidth, 0, w - kColumnWidth, h);
		}

		// Children, such as the reorder panel, are drawn last, over the ring.
		paintChildren(p);
	}

	/**
	 * The icon centred at (cx, cy) over its ring bitmap; without an icon, a box with the title's
	 * first letter.
	 */
	private final void drawIcon(Pen p, Item item, Bitmap icon, Bitmap ring, int cx, int cy, int size)
	{
		// The ring bitmap goes under the icon, centred on the same point.
		if (ring != null)
			p.drawBitmap(cx - ring.getWidth() / 2, cy - ring.getHeight() / 2, ring);
		if (icon != null)
		{
			p.drawBitmap(cx - icon.getWidth() / 2, cy - icon.getHeight() / 2, icon);
			return;
		}
		p.setColor(mStyle.getLabelColor(true, false));
		p.drawRoundRect(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2, 4, 4);
		CharSequence title = item.getPreviewTitle();
		if (title != null && title.length() > 0)
		{
			Font f = (size == kLargeIcon) ? Font.findBoldSystemFont() : Font.findSystemFont();
			String s = title.subSequence(0, 1).toString();
			p.setFont(f);
			// The baseline is set so the letter sits vertically centred on cy.
			p.drawText(cx - f.getWidth(s) / 2, cy + (f.getAscent() - f.getDescent()) / 2, s);
		}
	}

	/**
	 * The item's preview scaled into the area (a folder lists its items), its title below.
	 */
	private final void drawPreview(Pen p, Item item, int left, int top, int width, int height)
	{
		Font bold = Font.findBoldSystemFont();
		// Height of the bold title strip at the bottom of the area.
		int titleHeight = bold.getAscent() + bold.getDescent() + 2;
		int areaHeight = height - titleHeight;
		p.setColor(mStyle.getLabelColor(true, false));

		if (item.isFolder())
		{
			FolderItem folder = (FolderItem) item;
			Font f = Font.findSystemFont();
			int lineHeight = f.getAscent() + f.getDescent() + 1;
			p.setFont(f);
			int y = top + kGap + f.getAscent();
			// Stops once the next baseline would fall below the list area.
			for (int i = 0; i < folder.getNumItems() && y < top + areaHeight; i++)
			{
				CharSequence t = folder.getItem(i).getPreviewTitle();
				if (t != null)
					p.drawText(left + kGap, y, t.toString());
				y += lineHeight;
			}
		}
		else
		{
			Bitmap preview = scaledPreview(item.getPreviewRecord(mStyle), width - 2 * kGap, areaHeight - kGap);
			if (preview != null)
			{
				p.drawBitmap(left + (width - preview.getWidth()) / 2, top + kGap, preview);
				// A frame one pixel outside the preview.
				p.drawRect(left + (width - preview.getWidth()) / 2 - 1, top + kGap - 1,
					left + (width + preview.getWidth()) / 2 + 1, top + kGap + preview.getHeight() + 1);
			}
		}

		CharSequence title = item.getPreviewTitle();
		if (title != null)
		{
			String s = title.toString();
			p.setFont(bold);
			// The baseline sits the descent plus 1 above the bottom.
			p.drawText(left + (width - bold.getWidth(s)) / 2, top + height - 1 - bold.getDescent(), s);
		}
	}

	/**
	 * The record's picture scaled to fit, kept until another record is shown.
	 */
	private final Bitmap scaledPreview(RecordingPen.Record record, int width, int height)
	{
		// A missing record or an area with no room gives no preview.
		if (record == null || width <= 0 || height <= 0)
			return null;
		// The cache is keyed by the record object. The same object reuses the scaled bitmap;
		// another object rebuilds it.
		if (record != mPreviewRecord)
		{
			Bitmap full = record.getBitmap();
			int w = width;
			// Fit the width first, then the height. For example, 160x120 into 100x60 gives h = 75,
			// which is too tall, so the result is 80x60.
			int h = full.getHeight() * width / full.getWidth();
			if (h > height)
			{
				h = height;
				w = full.getWidth() * height / full.getHeight();
			}
			mPreview = new Bitmap(w, h);
			mPreview.copyScaled(full);
			mPreviewRecord = record;
		}
		return mPreview;
	}
}
