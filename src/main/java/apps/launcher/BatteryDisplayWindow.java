/*
 * Builds and runs the preference screen for battery level, display contrast, automatic backlight,
 * light meter and the screen-saver option that turns the LCD off. onDecoded finds the child
 * controls, loads them from Preferences, SysApp and Hardware, and saves each starting value in an
 * mOrig field. Each control event in receiveEvent applies its setting at once, so save has nothing
 * left to commit. revert writes the saved starting values back, and restoreDefaults writes fixed
 * defaults. While the window is shown, event -15 is registered and calls Update, which refreshes
 * the battery text and the contrast slider.
 */
package apps.launcher;

import danger.app.Application;
import danger.app.Event;
import danger.app.ResourceIDs;
import danger.lock.SystemLockManager;
import danger.system.BatteryMonitor;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.system.SysApp;
import danger.ui.CheckBox;
import danger.ui.PopupMenu;
import danger.ui.Slider;
import danger.ui.StaticText;
import danger.util.format.StringFormat;

public final class BatteryDisplayWindow extends ModuleWindow 
	implements LauncherResources, LauncherResourceEvents, PreferenceConstants, ResourceIDs
{
	/**
	 * Gets screen 244 from the launcher's resources, shows it and returns it to the caller as a
	 * ModuleWindow.
	 */
	public static final ModuleWindow createAndShow()
	{
	    ModuleWindow dw = (ModuleWindow) Launcher.sMe.getResources().getScreen(244);
		dw.show();
		return dw;
	}
	
	public final void onDecoded()
	{
		addPrefsMenu(kCmdAutoBacklightTime);
		
		mBatteryPercent = (StaticText) getDescendantWithID(2);
		mContrastSlider = (Slider) getDescendantWithID(5);
		mAutoBacklight  = (CheckBox) getDescendantWithID(4);
		mBacklightTime  = (PopupMenu) getDescendantWithID(7);

		mUseLightMeter  = (CheckBox) getDescendantWithID(8);
		// The light meter preference falls back to true when nothing is stored, and the hardware
		// is switched to match it right away.
		mOrigUseLightMeter = Preferences.getBooleanValue("LTMR", true);
		mUseLightMeter.setValue(mOrigUseLightMeter ? 1 : 0);
		Hardware.useLightMeter(mOrigUseLightMeter);
		
		mContrastSlider.setValue(Hardware.getContrastMax());
		mContrastSlider.setMinValue(Hardware.getContrastMin());	
		mContrastSlider.setMaxValue(Hardware.getContrastMax());
		mOrigContrast = Hardware.getContrast();
		
		mOrigAutoBacklight = SysApp.automaticBacklight();
		mAutoBacklight.setValue(mOrigAutoBacklight ? 1 : 0);

		// Passing true fills the delay popup with its items, so only this one call may pass true;
		// a second true call would add each item again.
		mOrigBacklightDelay = SysApp.getBacklightDelay();
		setBacklightDelayValue(mOrigBacklightDelay, true);
		
		mLCDOff = (CheckBox) getDescendantWithID(10);
		mOrigLCDOff = Preferences.getBooleanValue("SSLO",
												  Preferences.DEFAULT_SCREEN_SAVER_LCD_OFF_ENABLED);
		mLCDOff.setValue(mOrigLCDOff ? 1 : 0);
		
		// Update then puts the real contrast on the slider, clamped to the range set above.
		Update();
}
	
	final int getPrefsSubMenuItemID()
	{
		return 4;
	}
	
	public final boolean save()
	{
		return true;
	}
	

	public final boolean receiveEvent(Event e)
	{
		boolean result = false;
		switch (e.type)
		{
		// The window registers for this event type in onShow, so it only arrives while the window
		// is shown.
		case -15 :
			Update();
			result = true;
			break;
		case kCmdAutoBacklightTime :
			{
				boolean enable = false;
				if (mAutoBacklight.getValue() == 1) 
					enable = true;
				SysApp.automaticBacklight(enable);
				// e.data is the delay attached to the chosen popup item by setBacklightDelayValue,
				// for example 120 for the two-minute item.
				SysApp.setBacklightDelay(e.data);
				result = true;
			}
			break;
		// When the backlight is enabled, the delay comes from the popup's current item, so the two
		// controls stay in step.
		case kCmdAutoBacklightEnable :
			{
				boolean enable = false;
				if (mAutoBacklight.getValue() == 1) 
					enable = true;
				SysApp.automaticBacklight(enable);
				if (enable)
				{
					// get selected backlight delay from popup menu
					int BacklightDelay = mBacklightTime.getItem(mBacklightTime.getValue()).getEvent().data;
					SysApp.setBacklightDelay(BacklightDelay); // use selected delay
					SysApp.activateBacklight();
				}
				else
					SysApp.deactivateBacklight();
				result = true;
			}                             
			break;
		case kCmdUseLightMeter :
			{
				boolean useLightMeterPref = false;
				if (mUseLightMeter.getValue() == 1) useLightMeterPref = true;
				// The choice is stored under "LTMR" first and then applied to the hardware, so it
				// matches the value onDecoded reads back later.
				Preferences.setBooleanValue("LTMR", useLightMeterPref);
				boolean useLightMeter = false;
				if (mUseLightMeter.getValue() == 1) useLightMeter = true;
				Hardware.useLightMeter(useLightMeter);
				result = true;
			}
			break;
		case kEvent_Contrast :
			{
				// e.data carries the slider's new value, which is applied and stored under "CTRA"
				// so that revert and restoreDefaults use the same key.
				int contrast = e.data;
				Hardware.setContrast(contrast);
				Preferences.setIntValue("CTRA", contrast);
				result = true;
			}
			break;
		case kCmd_LCDOffEnable :
			{
				boolean enable = false;
				if (mLCDOff.getValue() == 1) 
					enable = true;
				Preferences.setBooleanValue("SSLO", enable);
				// Tells the lock manager to refresh its screen-saver view, so the new "SSLO" value
				// takes effect without a restart.
				SystemLockManager.updateSelectedScreenSaverView();
				result = true;
			}                             
			break;
		default :
			result = super.receiveEvent(e);
			break;
		}
		return result;
	}
	
	final void Update()
	{
		int batLevel = BatteryMonitor.getBatteryLevel();
		// The level is divided by 10, and a nonzero level never shows 0: level 5 gives 0, which is
		// raised to 1, and level 873 gives 87.
		int percent = batLevel / 10;
		if ((percent == 0) && (batLevel != 0))
			percent = 1;
		String str;
		// While charging, fixed text 235 is shown and the percentage is left out.
		if (BatteryMonitor.isBatteryCharging())
			str = Launcher.sMe.getString(235);
		else
			str = StringFormat.fromRsrc(236, String.valueOf(percent));
		mBatteryPercent.setText(str, 16);
		
		// update contrast slider
		int contrast = Hardware.getContrast();
		// clamp contrast to the slider's range
		if (contrast < Hardware.getContrastMin())
			contrast = Hardware.getContrastMin();
		else if (contrast > Hardware.getContrastMax())
			contrast = Hardware.getContrastMax();
		mContrastSlider.setValue(contrast);

		invalidate();
	}

	protected final void onShow()
	{
        Application.registerForEvent(this, -15);
	}

	protected final void onHide()
	{
        Application.unregisterForEvent(this, -15);
        mContrastSlider.exitPopup();
		super.onHide();
	}

	final void setAutoBacklightValue(boolean val)
	{
		mAutoBacklight.setValue(val ? 1 : 0);
	}
	
	/**
	 * Steps through 15, 30, 60, 120 and 300 and selects the last entry not greater than inValue.
	 * For example, 90 selects index 2 (60). A value under 15 leaves the selection unchanged.
	 */
	final void setBacklightDelayValue(int inValue, boolean updateMenuItems)
	{
		int[] aTimes = new int[] { 15, 30, 60, 60+60, 60+60+60+60+60 };
		for (int i = 0; i < aTimes.length; i++)
		{
			int value = aTimes[i];
			if (updateMenuItems) // build popup menu?
			{
				String desc;
				// Values under 60 use resource 238 with seconds. 60 gives minuteValue 1 and uses
				// the singular resource 239. 120 and 300 give 2 and 5 and use resource 240.
				if (value < 60)
					desc = StringFormat.fromRsrc(238, String.valueOf(value));
				else
				{
					int minuteValue = value/60;
					if (minuteValue == 1)
						desc = StringFormat.fromRsrc(239, String.valueOf(minuteValue));
					else
						desc = StringFormat.fromRsrc(240, String.valueOf(minuteValue));
				}
				// Each item fires kCmdAutoBacklightTime to this window, with the delay as its
				// data.
				mBacklightTime.addItem(desc, kCmdAutoBacklightTime, aTimes[i], null, this);
			}
			if (value <= inValue)
				mBacklightTime.setValue(i);
		}
	}
	
	/**
	 * Puts back the values captured in onDecoded, in both the controls and the stored settings.
	 */
	final boolean revert()
	{
		// contrast
		Hardware.setContrast(mOrigContrast);
		Preferences.setIntValue("CTRA", mOrigContrast);
		
		// auto backlight
		mAutoBacklight.setValue(mOrigAutoBacklight ? 1 : 0);
		// Passing false only moves the selection, reusing the items built in onDecoded.
		setBacklightDelayValue(mOrigBacklightDelay, false);

		SysApp.automaticBacklight(mOrigAutoBacklight);
		SysApp.setBacklightDelay(mOrigBacklightDelay);

		// light meter
		mUseLightMeter.setValue(mOrigUseLightMeter ? 1 : 0);
		Preferences.setBooleanValue("LTMR", mOrigUseLightMeter);

		// screen saver LCD off
		mLCDOff.setValue(mOrigLCDOff ? 1 : 0);
		Preferences.setBooleanValue("SSLO", mOrigLCDOff);

		return true;
	}
	
	final void askRestoreDefaults()
	{
		showRestoreDefaultsAlert(85);
	}

	final void restoreDefaults()
	{
		// contrast
		int contrast = Preferences.getDefaultContrast();
		Hardware.setContrast(contrast);
		Preferences.setIntValue("CTRA", contrast);
		
		// auto backlight
		setAutoBacklightValue(true);
		// 15 is the first entry, so index 0 is selected. false reuses the existing items.
		setBacklightDelayValue(15, false);
		SysApp.automaticBacklight(true);
		SysApp.setBacklightDelay(15);

		// light meter
		boolean defaultLightMeter = true;
		mUseLightMeter.setValue(defaultLightMeter ? 1 : 0);
		Hardware.useLightMeter(defaultLightMeter);
		Preferences.setBooleanValue("LTMR", defaultLightMeter);
		
		// lcd off on screen saver
		mLCDOff.setValue(Preferences.DEFAULT_SCREEN_SAVER_LCD_OFF_ENABLED ? 1 : 0);
		Preferences.setBooleanValue("SSLO", Preferences.DEFAULT_SCREEN_SAVER_LCD_OFF_ENABLED);
		
		Update();
	}
	
	/**
	 * Child controls looked up in onDecoded; every handler relies on them being set.
	 */
	private StaticText mBatteryPercent;
	private CheckBox mAutoBacklight;
	private PopupMenu mBacklightTime;
	private Slider mContrastSlider;
	private CheckBox mUseLightMeter;
	private CheckBox mLCDOff;

	/**
	 * Starting values captured in onDecoded and written back by revert.
	 */
	private int mOrigContrast;
	private boolean mOrigAutoBacklight;
	private int mOrigBacklightDelay;
	private boolean mOrigUseLightMeter;
	private boolean mOrigLCDOff;

	/**
	 * Event type carried by each backlight-delay popup item.
	 */
	private static final int kCmdAutoBacklightTime = 1;
}
