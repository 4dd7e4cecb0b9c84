/*
 * Hosts SecurityView as a module window and stores its choices. save writes the pending delay, the
 * key guard photo or view choice and the luggage tag, and revert restores the view's fields from
 * stored values. The static helpers keep the photo as flattened bitmap bytes and the chosen view
 * class name in preferences, and the view reads them back through the matching getters.
 * onDataStoreRestored rebuilds the view's picker and controls from those stored values.
 */
package apps.launcher;

import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.lock.SystemLockManager;
import danger.system.Preferences;
import danger.ui.Bitmap;
import danger.ui.IconPicker;
import danger.ui.Screen;

final public class SecurityWindow	extends ModuleWindow
									implements 	LauncherResources,
												ResourceIDs,
												LauncherResourceEvents
{
	private SecurityView mView;
	
	public static final ModuleWindow createAndShow()
	{
		SecurityWindow window = (SecurityWindow)Launcher.sMe.getResources().getScreen(50);
		window.show();
		return window;
	}
 
	public final void onDecoded()
	{
		// Links the child view back to this window so its alert and passcode window have a parent.
		mView = (SecurityView) this.getDescendantWithID(15);
		mView.setModuleWindow(this);
		addPrefsMenu(1);
	}
	
	final int 		getPrefsSubMenuItemID() { return 7; }
	
	public final boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
			case kEvent_Hide:
				hide();
				return true;
				
			// These events are passed to the view; it handles the text change and sends the others
			// on to its superclass.
			case kEvent_KeyGuardTextChanged:
			case kEvent_SIMChangePin:
				return mView.receiveEvent(e);
		}
		return super.receiveEvent(e);
	}
	/**
	 * The default icon clears both photo and view; the photo icon stores the photo only if it
	 * changed and otherwise leaves the stored data alone; any other icon stores the matching view
	 * class and clears the photo.
	 */
	final boolean	save()
	{
		SystemLockManager.setKeyGuardDelay(mView.mKeyGuardDelayValue);
		IconPicker picker = mView.getKeyGuardIconPicker();
		int index = picker.getValue();
		if (picker.getDefaultIconIndex() == index)
		{
			setKeyGuardPhoto(null);
			setKeyGuardViewClassName(null);
		}
		else if (picker.getPhotoIconIndex() == index)
		{
			if (picker.photoChanged())
			{
				setKeyGuardPhoto(mView.getKeyGuardPhoto());
				setKeyGuardViewClassName(null);
			}
		}
		else
		{
			setKeyGuardViewClassName(mView.getKeyGuardViewClassName(picker.getNormalIconIndex()));
			setKeyGuardPhoto(null);
		}
		SystemLockManager.updateSelectedKeyGuardView();
		String luggage = mView.mLuggageTag.getLuggageTagText();
		// A tag equal to the system default is stored as empty, so later reads fall back to the
		// default.
		if (luggage.equals(getDefaultLuggageTag()))
			Preferences.setStringValue("LTAG", "");
		else
			Preferences.setStringValue("LTAG", luggage);
			
		return true;
	}
	final boolean 	revert()
	{
		// Restores the pending delay, message text and luggage tag from stored values; if a lock
		// or unlock already took effect, it shows an alert and returns false.
		mView.mKeyGuardDelayValue = SystemLockManager.getKeyGuardDelay();
		mView.mKeyGuardMessageTextField.setText(mView.mOrigSleepText);
		String luggage = Preferences.getStringValue("LTAG");
		if ((luggage == null) || (luggage.equals("")))
			luggage = getDefaultLuggageTag(); 
		
		mView.mLuggageTag.setLuggageTagText( luggage );
		Preferences.setStringValue("UMSG", mView.mKeyGuardMessageTextField.toString());
		if (mView.mUnrevertableChanges)
		{
			Launcher.sMe.showAlert(204, this);
			return false;
		}
		return true;
	}
	static final String getDefaultLuggageTag()
	{
		return ResourceDatabase.getSysString( -9754 );
	}
	final void 		onDataStoreRestored()
	{
		mView.updateKeyGuardPicker();
		mView.updateControls();
		invalidate();
	}
	public static final void setKeyGuardPhoto (Bitmap photo)
	{
		if (photo != null)
		{
		
			// A photo not matching the screen size is scaled into a screen-sized copy before it is
			// stored.
			if ((photo.getWidth() != Screen.getWidth()) ||
				 (photo.getHeight() != Screen.getHeight()))
			{
				/*
				 * Scale it to the screen size.
				 */
				Bitmap tempImage = new Bitmap (Screen.getWidth(), Screen.getHeight());
				tempImage.copyScaled(photo);
				photo = tempImage;
			}
			/*
			 * Flatten and store the photo image.
			 */
			byte [] data = new byte [Bitmap.getFlattenedSize(photo)];
			Bitmap.flatten(photo, data, 0);
			Preferences.setByteValue("KGCI", data);
		}
		else
		{
			Preferences.remove("KGCI");
		}
	}
	public static final void setKeyGuardViewClassName(String className)
	{
		if (className != null)
		{
			Preferences.setStringValue("KGCW", className);
		}
		else
		{
			Preferences.remove("KGCW");
		}
	}
	public static final Bitmap getKeyGuardPhoto()
	{
		Bitmap photo 	= null;
		byte[] data 	= Preferences.getByteValue("KGCI");
		if (data != null)
		{
			/*
			 * Decoding the stored data may fail with exceptions or errors;
			 * treat any of them as no photo.
			 */
			try { photo = Bitmap.newFromFlattenedData(data, 0); }
			catch (Exception ex) { photo = null; }
			catch (Error err)    { photo = null; }
		}
		return photo;
	}
	public static final String getKeyGuardViewClassName()
	{
		return  Preferences.getStringValue("KGCW");
	}
}
