package apps.launcher;

import danger.app.Bundle;
import danger.app.Event;
import danger.app.HotKeyManager;
import danger.audio.Meta;
import danger.system.KeyboardManager;
import danger.ui.StaticText;
import danger.ui.View;

/**
 * Dialog that captures a key for an app's jump shortcut and asks before taking a key that another
 * app holds.
 */
final public class ShortcutAssignWindow	extends ModuleDialog
	implements	LauncherResources,
				LauncherResourceEvents
{
    private JumpShortcutsWindow mParentWindow;
    private Bundle mApp;

	public static final ShortcutAssignWindow create(JumpShortcutsWindow inParent, Bundle inApp)
	{
		ShortcutAssignWindow d;
		
		d = (ShortcutAssignWindow) Launcher.sMe.getResources().getDialog(56);
		
		d.init(inParent, inApp);
		
		return d;
	}
	
	public final void init(JumpShortcutsWindow inParent, Bundle inApp)
    {
    	setModuleWindow(inParent);
    	setListener(this);
    	mParentWindow = inParent;
    	
    	mApp = inApp;
    	StaticText text = (StaticText)getDescendantWithID(2);
    	text.setText(inApp.getDisplayName());

    	// Hide the unmap button if no shortcut assigned now

    	char ch = HotKeyManager.hotKeyForApp(inApp);
    	// An app with no shortcut has nothing to unmap, so the unmap control is removed.
    	if (ch == 0)
    	{
        	View view = getDescendantWithID(1);

        	removeChild(view);
    	}
	}
	
	// Center the dialog on the screen.
    protected final	void	positionDialog()
    {
    	centerOnScreen();

    }

	public final boolean	receiveEvent(Event e)
	{
		switch (e.type)
		{
		// Sent by the collision alert on confirmation: the key (data) is taken from the old app
		// (argument) before being given to this one.
		case kEvent_SetHotKey:
						
			// Get the app that currently owns this shortcut
			Bundle app = (Bundle)e.argument;
			
			// Remove the hotkey
			HotKeyManager.assignHotKey(app, (char)0);
			
			// Set our new shortcut
			HotKeyManager.assignHotKey(mApp, (char)e.data);
						
			hide();
			return true;
		}
		
		return super.receiveEvent(e);
	}

	public final boolean	eventRawKeyUp(int rawKey, Event event)
	{
		// When modifier 32 is held on key up, the raw key is translated into a character and
		// assigned.
		if (event.modifierIsActive(32))
		{
			// Translate the rawKey to an actual modifier+key combination
			char shortcutKey = (char)KeyboardManager.translateKey(event.what,
					6, event.modifiers);
			assignHotKey(shortcutKey);
		}
		return super.eventRawKeyUp(rawKey, event);
	}

	public final boolean	eventWidgetDown(int inWhichWidget, Event event)
	{
		switch (inWhichWidget)
		{
		case -9:
			// The jump button press and release are marked so the parent window ignores the
			// release meant for this dialog.
			mParentWindow.setIgnoreJumpUp(true);
			return true;
		}
		
		return super.eventWidgetDown(inWhichWidget, event);
	}
	
	public final boolean	eventWidgetUp(int inWhichWidget, Event event)
	{
		switch (inWhichWidget)
		{
		case -18:
			assignHotKey('\uf023');
			return true;

		case -17:
			assignHotKey('\uf022');
			return true;
			
		case -9:
			mParentWindow.setIgnoreJumpUp(false);
			return true;

		case -3:
			hide();
			return true;
		}

		return super.eventWidgetUp(inWhichWidget, event);
	}

	public final boolean	eventKeyDown(char inKey, Event event)
	{
		return super.eventKeyDown(inKey, event);
	}
	public final boolean	eventKeyUp(char inKey, Event event)
	{
		// Non-positive characters are not handled here and fall through to the caller.
		if (inKey < 1 )
            return false;
		
        // Backspace unmaps only when a shortcut exists; otherwise it falls through to validation.
        if (('\b' == inKey) && (HotKeyManager.hotKeyForApp(mApp) != 0))
        {
            //delete (unmap) existing shortcut.
            mParentWindow.removeMapping(mApp);
            hide();
            return true;
        }

        if ('\r' == inKey)
		{
            super.eventKeyUp(inKey, event);
            return true;
		}

		char key = (char)event.data;
		
		if ((inKey != ' ') && (HotKeyManager.validateHotKey(key) != 0))
		{
			// Make sure our proposed hot key doesn't contain multiple modifiers
			if (event.modifiers != 0 && (event.modifiers & ~1) != 0)
				 return true;
			
			assignHotKey(inKey);
			return true;
		}
		else
		{
			// Space and keys that fail validation play an audio cue and are consumed.
			Meta.play(1879048194);
			return true;
		}
	}

	public final boolean	blocksChooser() { return true; }
	
    // prompts user and/or establishes the hot key
	private final void assignHotKey(char key)
    {
		//test for shortcut key collision
		Bundle oldApp = HotKeyManager.appForHotKey(key);
        
		// The same app reassigning its own key needs no confirmation.
		if ((oldApp != null) && (!oldApp.equals(mApp)))
        {
			// make dialog to confirm
            ModuleAlert alert = (ModuleAlert)Launcher.sMe.getAlert(198, mParentWindow,
            		this);
            alert.setBlocksChooser(true);
            alert.setEventForControlWithID(1, new Event(kEvent_SetHotKey, 0, key, oldApp));
            
            //Allow the alert to handle the jumpbutton-up event
            mParentWindow.setIgnoreJumpUp(false);
            
            alert.show();
            
            // don't dismiss until confirmed
        }
        else //No problem, so assign the shortcut and hide the dialog
        {
        	HotKeyManager.assignHotKey(mApp, key);
        	hide();
        }
    }
}
