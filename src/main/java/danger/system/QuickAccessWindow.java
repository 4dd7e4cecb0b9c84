package danger.system;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Registrar;
import danger.ui.Bitmap;
import danger.ui.EventManager;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Screen;
import danger.ui.Window;

import java.util.Vector;

/**
 * Opened from the system (left shoulder button held): the apps' quick access items (a new
 * message, a chat ...), then the apps to jump to, each with its icon. Up and down pick; select
 * brings the item's app to the front and hands it the item (onQuickAccessItemSelected), or starts
 * the app; back closes. The wheel picks too.
 */
public class QuickAccessWindow extends Window
{
	static final int kRowHeight = 18;
	static final int kWidth = 140;
	static QuickAccessWindow sWindow;

	/** Rows: an item { Application, Bitmap, CharSequence, Object }, or a Bundle. */
	Vector mRows = new Vector();
	int mSelection;

	static synchronized void open()
	{
		// One window, reused. Each opening refills the rows and puts the selection back at the
		// top.
		if (sWindow == null)
			sWindow = new QuickAccessWindow();
		sWindow.fill();
		sWindow.show();
	}

	public static synchronized void close()
	{
		if (sWindow != null)
			sWindow.hide();
	}

	/**
	 * Lists the apps' items and the apps the chooser offers, sized to fit the screen.
	 */
	void fill()
	{
		// Quick access items come first, then the chooser's apps in chooser order, appended to the
		// same vector.
		mRows = Application.getQuickAccessItems();
		Vector bundles = Registrar.getChooserRingApps();
		for (int i = 0; i < bundles.size(); i++)
		{
			Bundle b = (Bundle)bundles.elementAt(i);
			// Bundles hidden from the user or without a display name are left out.
			if (!b.invisibleToUser() && b.getDisplayName() != null)
				mRows.addElement(b);
		}
		mSelection = 0;
		// 4 px covers the border above and below. The height is capped at the screen's, e.g. 5
		// rows give 94.
		int height = Math.min(mRows.size() * kRowHeight + 4, Screen.getHeight());
		setSize(kWidth, height);
		// Centred on the screen.
		setPosition((Screen.getWidth() - kWidth) / 2, (Screen.getHeight() - height) / 2);
		invalidate();
	}

	public void paint(Pen pen)
	{
		pen.setColor(0xFFFFFF);
		pen.fillRect(0, 0, getWidth(), getHeight());
		pen.setColor(0x000000);
		pen.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		Font font = Font.findSystemFont();
		pen.setFont(font);
		// Rows scroll so the selection stays in view.
		int visible = (getHeight() - 4) / kRowHeight;
		int first = Math.max(0, mSelection - visible + 1);
		for (int i = first; i < mRows.size() && i < first + visible; i++)
		{
			Object row = mRows.elementAt(i);
			Bitmap icon;
			CharSequence text;
			if (row instanceof Bundle)
			{
				icon = ((Bundle)row).getSmallIcon();
				text = ((Bundle)row).getDisplayName();
			}
			else
			{
				icon = (Bitmap)((Object[])row)[1];
				text = (CharSequence)((Object[])row)[2];
			}
			// The 2 px offset clears the top border.
			int y = 2 + (i - first) * kRowHeight;
			if (i == mSelection)
			{
				pen.setColor(0x000000);
				pen.fillRect(2, y, getWidth() - 2, y + kRowHeight);
				pen.setColor(0xFFFFFF);
			}
			else
				pen.setColor(0x000000);
			if (icon != null)
				pen.drawBitmap(4, y + 1, icon);
			if (text != null)
				pen.drawText(24, y + 2 + font.getAscent(), text.toString());
		}
	}

	/**
	 * Starts the bundle's app, or brings the item's app to the front and hands it the item on its
	 * own thread.
	 */
	static void select(Object row)
	{
		if (row instanceof Bundle)
		{
			Registrar.bringToForeground((Bundle)row);
			return;
		}
		// Item rows are { Application, Bitmap, CharSequence, Object }; the app is at 0 and the
		// item's data at 3.
		final Application app = (Application)((Object[])row)[0];
		final Object data = ((Object[])row)[3];
		Registrar.bringToForeground(app.getBundle());
		// The listener runs on the app's dispatcher, so onQuickAccessItemSelected runs on the
		// app's own thread rather than the caller's.
		new Listener(app.getDispatcher())
		{
			public boolean receiveEvent(Event e)
			{
				app.onQuickAccessItemSelected(data);
				return true;
			}
		}.sendEvent(0);
	}

	public boolean eventWidgetDown(int widget, Event e)
	{
		switch (widget)
		{
		case EventManager.kWidgetUp:
			if (mSelection > 0)
				mSelection--;
			invalidate();
			return true;
		// Wheel down moves the selection down; wheel up comes in as eventWidgetUp and moves it up.
		case EventManager.kWidgetDown:
		case EventManager.kWidgetWheel:
			if (mSelection < mRows.size() - 1)
				mSelection++;
			invalidate();
			return true;
		case EventManager.kWidgetSelect:
			return true;	// acts on release, so the release does not reach the window below
		case EventManager.kWidgetBack:
			hide();
			return true;
		}
		return super.eventWidgetDown(widget, e);
	}

	/** The wheel turned up, or select released. */
	public boolean eventWidgetUp(int widget, Event e)
	{
		if (widget == EventManager.kWidgetSelect)
		{
			hide();
			// An empty list has nothing to select.
			if (mSelection < mRows.size())
				select(mRows.elementAt(mSelection));
			return true;
		}
		if (widget != EventManager.kWidgetWheel)
			return super.eventWidgetUp(widget, e);
		if (mSelection > 0)
			mSelection--;
		invalidate();
		return true;
	}
}
