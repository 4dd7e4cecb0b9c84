/*
 * Lists each app in the chooser ring with its current hot key and lets the user assign or remove
 * one. init adds one item per app and records each app's hot key at that moment in a JumpInfo, so
 * revert can restore it. Selecting an item opens a ShortcutAssignWindow, and backspace asks the
 * parent window to remove the selected mapping. Drawing reads hot keys live from HotKeyManager, so
 * changes appear once the list is redrawn.
 */
package apps.launcher;

import danger.app.Bundle;
import danger.app.Event;
import danger.app.HotKeyManager;
import danger.app.Registrar;
import danger.audio.Meta;
import danger.ui.ListView;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;

import java.util.Vector;

final public class ShortcutListView extends ListView
									implements 	LauncherResources,
												LauncherResourceEvents
{
	private JumpShortcutsWindow mParentWindow;
	private ShortcutAssignWindow mAssignWindow;

	public final void init(JumpShortcutsWindow inParent)
	{
		mParentWindow = inParent;
		setComparator(ListView.LOCALE_SENSITIVE_COMPARATOR);
		Vector apps = Registrar.getChooserRingApps();
		
		int numApps = apps.size();
		
		for (int i = 0; i < numApps; i++)
		{
            JumpInfo ji = new JumpInfo();
            
            Bundle bundle = (Bundle)apps.elementAt(i);
            ji.app = bundle;
        
            // The key saved here is the baseline that revert restores.
            ji.origHotKey = HotKeyManager.hotKeyForApp(bundle);

            // Each item's event carries the JumpInfo as its argument, which the other methods cast
            // back to find the app.
            addItem(bundle.getDisplayName(), this, kCmd_SelectShortcut, 0, ji);
		}
		sort();
	}

	public final boolean	mappingIsSelected()
	{
		MenuItem item;
		
		item = getSelectedItem();
		
		if (item == null)
			return false;
		else
		{
			Bundle app = ((JumpInfo)item.getEvent().argument).app;
			
			if (HotKeyManager.hotKeyForApp(app) == 0)
				return false;
			else
				return true;
		}
	}

	/**
	 * Reassigns every app's original key; an original of 0 clears any key assigned since init.
	 */
	public final void revert()
	{
		int limit = itemCount();
		
		for (int i = 0; i < limit; i++)
		{
			MenuItem mi = getItem(i);
			JumpInfo ji = (JumpInfo)mi.getEvent().argument;
			Bundle app = ji.app;
			if (ji.origHotKey == 0)
			{
				HotKeyManager.assignHotKey(app, (char)0);
			}
			else
			{
				HotKeyManager.assignHotKey(app, ji.origHotKey);
			}
		}
		invalidate();
	}
	
	 public final void hideWindow()
	 {
		if (mAssignWindow != null)
			mAssignWindow.hide();
	 }
	
	public final void drawListItem(Pen p, MenuItem inItem, Rect inRect, boolean isSelected)
	{
		p.setColor(mStyle.getLabelColor(isEnabled(), isSelected));

		Event e = inItem.getEvent();
		JumpInfo ji = (JumpInfo)(e.argument);
		Bundle app = ji.app;

		char key = HotKeyManager.hotKeyForApp(app);
		
		if (key != 0)
		{
			int x = inRect.left + 3;
			int y = inRect.top + mFont.getAscent();
			
			// Draws the glyph, a plus sign and the key, moving x by each character's width plus 2
			// pixels of spacing; apps with no key get a placeholder string instead.
			x += p.drawChar(x, y, '\uf006');
			x += 2;
			x += p.drawChar(x, y, '+');
			x += 2;
			x += p.drawChar(x, y, key);
		}
		else
		{
			p.drawText(inRect.left + 4, inRect.top + mFont.getAscent(), Launcher.sMe.getString(58));
		}
		// The title starts at a fixed offset of 35 so the key column stays aligned.
		p.drawText(inRect.left + 35, inRect.top + mFont.getAscent(), inItem.getTitle());
	}

	public final boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
			case kCmd_SelectShortcut:
			{
				// Kept so that hideWindow can close the dialog later.
				mAssignWindow = ShortcutAssignWindow.create(mParentWindow, ((JumpInfo)e.argument).app);
				mAssignWindow.show();
				return true;
			}
		}
		return super.receiveEvent(e);
	}

	public final boolean eventKeyUp(char keyCode, Event event)
	{
		// Space is rejected with an audio cue rather than passed to the list.
		if (keyCode == ' ')
		{
			// Audio Cue
	        Meta.play(1879048194);
			return true;
		}
		else if ('\b' == keyCode)
		{
            removeSelectedMapping();
            return true;
		}
		return super.eventKeyUp(keyCode, event);
	}

	public final void removeSelectedMapping()
	{
		MenuItem item;
		
		item = getSelectedItem();
		
		if (item == null)
			return;
		else
		{
			Bundle app = ((JumpInfo)item.getEvent().argument).app;
			mParentWindow.removeMapping(app);
		}
	}
}
