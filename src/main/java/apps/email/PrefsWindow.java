/*
 * Settings window for one mail-preferences section, holding a PrefsView that is rebuilt each time
 * the window is shown. On save it writes the edited mail info back only when it differs from the
 * stored info. For the general section it also saves a changed notification tone.
 */
package apps.email;

import danger.app.AppResources;
import danger.audio.RingToneObject;

public class PrefsWindow extends SettingsWindow implements
		EmailCommands, AppResources {
	public static final int GENERAL = 1;
	public static final int ATTACHMENT_LIMITS = 2;
	public static final int MESSAGE_MANAGEMENT = 3;

	PrefsView mView;
	int mSection;

	/***************************************************************
	 * Saves the settings shown in this window.
	 **************************************************************/
	protected void SaveSettings() {
		// Saved only if FlattenUI's result differs from the stored info.
		GeneralMailInfo inInfo = mView.FlattenUI();
		if (!inInfo.Equals(MailPrefs.GetGeneralMailInfo()))
			MailPrefs.SetGeneralMailInfo(inInfo, true);

		if (mSection == GENERAL) {
			if (!mView.mTone.equals(mView.mNotify.getRingTone())) {
				RingToneObject ringTone = mView.mNotify.getRingTone();
				MailPrefs.SetNewMailNotification(ringTone);
				// Updating mTone makes later saves compare against the newly stored tone.
				mView.mTone.setID(ringTone.getID());
				mView.mTone.setFilterFlags(ringTone.getFilterFlags());
			}
		}
	}

	public void show() {
		Refresh();
		super.show();
	}

	public void Refresh() {
		synchronized (mView) {
			// Removing the old controls before Init stops repeated shows from stacking duplicates,
			// and Init reloads values from MailPrefs.
			mView.removeAllChildren();
			mView.Init(mSection);
			mView.invalidate();
		}
	}

	/**
	 * Creates a new PrefsWindow object.
	 */
	public PrefsWindow(int section) {
		mSection = section;

		// Maps the section to a settings submenu item: 2 gives 3, 3 gives 4, and 1 or any unknown
		// value gives 1.
		switch (mSection) {
		case GENERAL:
		default:
			m_settingsSubMenuItemID = 1;
			break;
		case ATTACHMENT_LIMITS:
			m_settingsSubMenuItemID = 3;
			break;
		case MESSAGE_MANAGEMENT:
			m_settingsSubMenuItemID = 4;
			break;
		}

		setTitle(Email.GetInstance().getString(164));
		setIcon(Email.GetInstance().getBitmap(-1005));

		setBackgroundColor(mStyle
				.getColor(28));

		mView = new PrefsView();
		mView.setPosition(0, 0);
		mView.setActualSize(getWidth(), getHeight());
		addChild(mView);
		mView.Init(section);
		mView.show();
		setFocusedChild(mView);

		buildActionMenu(68, 0x01);
	}
}
