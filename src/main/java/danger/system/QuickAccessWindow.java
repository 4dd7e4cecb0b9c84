package danger.system;

import danger.app.Bundle;
import danger.app.Event;
import danger.app.Registrar;
import danger.ui.EventManager;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Screen;
import danger.ui.Window;

import java.util.Vector;

/**
 * A list of the apps to jump to, each with its small icon, opened from the system (left shoulder
 * button held). Up and down pick, select starts the app, back closes.
 */
public class QuickAccessWindow extends Window
{
	static final int kRowHeight = 18;
	static final int kWidth = 140;
	static QuickAccessWindow sWindow;

	Vector mBundles = new Vector();
	int mSelection;

	static synchronized void open()
	{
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
	 * Lists the bundles the user can see, sized to fit the screen.
	 */
	void fill()
	{
		mBundles.removeAllElements();
		Bundle[] bundles = Bundle.getList();
		for (int i = 0; i < bundles.length; i++)
		{
			if (!bundles[i].invisibleToUser() && bundles[i].getDisplayName() != null)
				mBundles.addElement(bundles[i]);
		}
		mSelection = 0;
		int height = Math.min(mBundles.size() * kRowHeight + 4, Screen.getHeight());
		setSize(kWidth, height);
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
		for (int i = first; i < mBundles.size() && i < first + visible; i++)
		{
			Bundle b = (Bundle)mBundles.elementAt(i);
			int y = 2 + (i - first) * kRowHeight;
			if (i == mSelection)
			{
				pen.setColor(0x000000);
				pen.fillRect(2, y, getWidth() - 2, y + kRowHeight);
				pen.setColor(0xFFFFFF);
			}
			else
				pen.setColor(0x000000);
			if (b.getSmallIcon() != null)
				pen.drawBitmap(4, y + 1, b.getSmallIcon());
			pen.drawText(24, y + 2 + font.getAscent(), b.getDisplayName());
		}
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
		case EventManager.kWidgetDown:
			if (mSelection < mBundles.size() - 1)
				mSelection++;
			invalidate();
			return true;
		case EventManager.kWidgetSelect:
			hide();
			if (mSelection < mBundles.size())
				Registrar.bringToForeground((Bundle)mBundles.elementAt(mSelection));
			return true;
		case EventManager.kWidgetBack:
			hide();
			return true;
		}
		return super.eventWidgetDown(widget, e);
	}
}
