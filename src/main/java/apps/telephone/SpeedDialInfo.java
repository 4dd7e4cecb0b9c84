/*
 * Holds one speed-dial entry (label, number, shortcut digit) and, statically, a table of nine
 * entries indexed by shortcut minus '1'. getInfos builds the table lazily: slot 0 starts as the
 * shared voice mail entry, and the other slots are filled from records stored in the SPEEDDIAL
 * preference. Adding, updating or deleting a non-voice-mail entry rewrites the whole preference
 * through updateStore, and those calls then send a copy of the changed event. Entries also act as
 * Dialable items with a drawn shortcut badge.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.contacts.Dialable;
import danger.internal.PhoneUtils;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.util.AsyncResult;
import danger.util.DEBUG;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Info for a speed dial entry
 */

class SpeedDialInfo extends Listener implements Resources, Dialable,
		Cloneable {

	static void setOnRestoredEvent(Event e) {
		sOnRestoredEvent = e;
	}

	static void setEventFavoritesChanged(Event e) {
		sChangedEvent = e;
	}

	/**
	 * Despite the name, returns whether any slot is empty.
	 */
	static final boolean getAvailableSlots() {
		getInfos(); // to make sure init is done
		for (int i = 0; i < sInfos.length; i++)
			if (sInfos[i] == null)
				return true;
		return false;
	}

	/* package */static final SpeedDialInfo[] getInfos() {
		// Each record goes to index shortcut minus '1', so shortcut '4' lands in slot 3. Reading
		// stops at the first record unserialize cannot parse.
		if (sInfos == null) {
			sInfos = new SpeedDialInfo[kMaxFavorites];
			sInfos[0] = getVoiceMailEntry();
			byte[] buf = Preferences.getByteValue("SPEEDDIAL");
			if (buf != null) {
				ObjectInputStream in = new ObjectInputStream(
						new ByteArrayInputStream(buf));
				SpeedDialInfo sd;
				while ((sd = unserialize(in)) != null)
					sInfos[sd.mShortcut - '1'] = sd;
			}
		}

		return sInfos;
	}

	/*
	 * package to make a copy of the speed dial array, cloning every entry
	 * except the voice mail one
	 */
	/* package */static SpeedDialInfo[] getInfosCopy() {
		// The voice mail entry is shared rather than cloned, so the identity check in
		// IsVoiceMailEntry still holds after the copy is passed back to restoreInfos. A clone that
		// fails leaves its slot null.
		getInfos();
		SpeedDialInfo[] sdis = new SpeedDialInfo[sInfos.length];
		for (int i = 0; i < sInfos.length; i++) {
			if (sInfos[i] == sVMEntry)
				sdis[i] = sVMEntry;
			else if (sInfos[i] != null) {
				try {
					sdis[i] = (SpeedDialInfo) sInfos[i].clone();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return sdis;
	}

	/* package */static void restoreInfos(SpeedDialInfo[] speedDialCopy) {
		// Persists the adopted array but sends no change event.
		sInfos = speedDialCopy;
		updateStore();
	}

	static final Vector getActiveInfos() {
		getInfos(); // to make sure init is done
		Vector v = new Vector();
		for (int i = 0; i < sInfos.length; i++)
			if (sInfos[i] != null)
				v.addElement(sInfos[i]);
		return v;
	}

	private static final void updateStore() {
		ByteArrayOutputStream bstream = new ByteArrayOutputStream();
		ObjectOutputStream ostream = new ObjectOutputStream(bstream);
		// Starts at 1, so the voice mail slot is never written. serialize also skips any entry
		// whose number is null.
		for (int i = 1; i < sInfos.length; i++)
			if (sInfos[i] != null)
				sInfos[i].serialize(ostream);
		// Hack!! if it is empty, write an illegal value
		if (bstream.size() == 0)
			try {
				// unserialize treats this -1 as an unknown version and returns null, so a later
				// load ends with an empty table.
				ostream.writeInt(-1);
			} catch (IOException e) {
			}

		Preferences.setByteValue("SPEEDDIAL", bstream.toByteArray());
	}

	static final SpeedDialInfo getVoiceMailEntry() {
		if (sVMEntry == null)
			sVMEntry = new SpeedDialInfo();
		return sVMEntry;
	}

	/**
	 * Expects getInfos to have loaded the table. Any entry already in the slot is deleted first,
	 * which persists the table and sends its own change event.
	 */
	static final SpeedDialInfo add(String name, String number, char shortCut) {
		SpeedDialInfo ret;

		int i = shortCut - '1';
		if (i < 0 || i > kMaxFavorites)
			return null;
		if (sInfos[i] != null)
			sInfos[i].delete();
		ret = sInfos[i] = new SpeedDialInfo(name, number, shortCut);
		store();
		if (sChangedEvent != null)
			new Event(sChangedEvent).sendToTarget();
		return ret;
	}

	static final SpeedDialInfo add(SpeedDialInfo sdi) {
		int i = sdi.mShortcut - '1';
		if (sInfos[i] != null)
			sInfos[i].delete();
		sInfos[i] = sdi;
		store();
		if (sChangedEvent != null)
			new Event(sChangedEvent).sendToTarget();
		return sdi;
	}

	/**
	 * Searches slots 1 to 8 only, skips calling-card entries and returns the first entry whose
	 * number PhoneUtils.comparePhoneNumbers considers equal.
	 */
	static final SpeedDialInfo findByNumber(String number) {
		if (number == null)
			return null;
		getInfos();

		for (int i = 1, c = sInfos.length; i < c; i++) {
			SpeedDialInfo sdi = sInfos[i];
			if (sdi != null) {
				if (sdi.mPhoneNumber != null) {
					if (!(sdi instanceof CallingCardInfo)
							&& PhoneUtils.comparePhoneNumbers(number,
									sdi.mPhoneNumber))
						return sdi;
				}
			}
		}
		return null;
	}
	
	/**
	 * Clears the cached table so getInfos reloads it from the preference, then notifies both
	 * listeners.
	 */
	static final void reloadFromFlash() {
		sInfos = null;
		getInfos();
		if(sChangedEvent != null)
			new Event(sChangedEvent).sendToTarget();
		if(sOnRestoredEvent != null)
			new Event(sOnRestoredEvent).sendToTarget();
	}

	private static final void dialShortcut(char c) {
		if (c >= '1' && c <= '9')
			dialEntry(c - '1');
	}

	static SpeedDialInfo getEntryForShortcut(char c) {
		if (c >= '1' && c <= '9') {
			return getEntry(c - '1');
		} else
			return null;
	}

	static boolean isShortcutCallingCard(char c) {
		if (c >= '1' && c <= '9') {
			SpeedDialInfo entry = getEntry(c - '1');
			if (entry instanceof CallingCardInfo)
				return true;
		}
		return false;
	}

	static SpeedDialInfo getEntry(int entryNumber) {
		SpeedDialInfo[] infos = getInfos();
		try {
			return infos[entryNumber];
		} catch (ArrayIndexOutOfBoundsException x) {
			DEBUG.p("ArrayIndexOutOfBoundsException ignored");
			x.printStackTrace();
			return null;
		}
	}

	/**
	 * The voice mail entry holds no number of its own, so it is dialed through initiateVMCall.
	 */
	private static final void dialEntry(int num) {
		SpeedDialInfo[] infos = getInfos();
		try {
			SpeedDialInfo es = infos[num];
			if (es == null)
				return;
			if (es.IsVoiceMailEntry())
				PhoneController.sMe.initiateVMCall();
			else
				PhoneController.sMe.initiateCall(es.getPhoneNumber());
		} catch (ArrayIndexOutOfBoundsException x) {
			DEBUG.p("ArrayIndexOutOfBoundsException ignored");
			x.printStackTrace();
		}
	}

	/**
	 * The bitmap array is loaded once and indexed by shortcut, so shortcut '1' maps to index 0.
	 */
	final Bitmap getIcon() {
		if (sSpeedBitmaps == null)
			sSpeedBitmaps = ResourceDatabase
					.getSysBitmapArray(-1252);
		return sSpeedBitmaps[mShortcut - '1'];
	}

	final boolean IsVoiceMailEntry() {
		return this == sVMEntry;
	}

	// Called for a change in a speed dial entry.
	// For the voice mail entry it sets the voice mail number instead.
	public final void update(String name, String number, char shortCut) {
		// For voice mail, a waiting alert is shown and passed as the event's user argument, so
		// receiveEvent can hide it when the phone interface reports back.
		if (this == sVMEntry) {
			AlertWindow a = Telephone
					.sMe
					.getResources()
					.getAlert(150, this /* Listener */);
			a.setBitmap(Bitmaps.get(-1434));
			a.show();
			Hardware.getPhoneInterface().setVoiceMailNumber(number,
					new Event(this, kEventVoiceMailNumberSaved, 0, 0, a));
		} else {
			if (mShortcut != shortCut) {
				// Must run before mShortcut changes, because privateDelete clears the slot of the
				// current shortcut and persists the table.
				privateDelete();
				sInfos[shortCut - '1'] = this;
				mShortcut = shortCut;
			}
			mFavoriteLabel = name;
			mPhoneNumber = number;
			store();
			if (sChangedEvent != null)
				new Event(sChangedEvent).sendToTarget();
		}
	}

	public final void delete() {
		privateDelete();
		if (sChangedEvent != null)
			new Event(sChangedEvent).sendToTarget();
	}

	public final void dial() {
		dialShortcut(mShortcut);
	}

	/**
	 * The voice mail number is read from the phone interface on each call.
	 */
	public final String getPhoneNumber() {
		if (IsVoiceMailEntry())
			return Hardware.getPhoneInterface().getVoiceMailboxNumber();
		return mPhoneNumber;
	}

	/**
	 * Writes version, shortcut as an int, label (null becomes "") and number. It returns false and
	 * writes nothing when there is no number.
	 */
	boolean serialize(ObjectOutputStream out) {
		if (mPhoneNumber == null)
			return false;
		try {
			out.writeInt(kFavoriteVersion);
			out.writeInt(mShortcut);
			out.writeString(mFavoriteLabel == null ? "" : mFavoriteLabel);
			out.writeString(mPhoneNumber);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Version 2 records carry three more strings and become CallingCardInfo. An unknown version or
	 * any read error yields null, which ends the loading loop in getInfos.
	 */
	private static final SpeedDialInfo unserialize(ObjectInputStream is) {
		SpeedDialInfo sdi = null;
		try {
			int version = is.readInt();
			if (version == kFavoriteVersion) {
				int shortcut = is.readInt();
				String label = is.readString();
				String phone = is.readString();
				sdi = new SpeedDialInfo(label, phone, (char) shortcut);
			} else if (version == kCallingCardInfoVersion) {
				int shortcut = is.readInt();
				String label = is.readString();
				String phone = is.readString();
				String lnpc = is.readString();
				String sca = is.readString();
				String icp = is.readString();
				sdi = new CallingCardInfo(label, phone, (char) shortcut, lnpc,
						sca, icp);
			}
		} catch (Exception e) {
		}
		return sdi;
	}

	public final boolean receiveEvent(Event e) {
		switch (e.type) {
		case kEventVoiceMailNumberSaved: {
			// The user argument is the waiting alert shown by update. A non-null error triggers a
			// second alert.
			AsyncResult result = (AsyncResult) e.argument;
			((AlertWindow) result.mUserArg).hide();
			if (result.mError != null) {
				Telephone.sMe.getResources().getAlert(
						151, this /* Listener */)
						.show();
			}
			return true;
		}
		}
		return super.receiveEvent(e);
	}

	public final int getPhoneCount() {
		return 1;
	}

	public final boolean match(String s) {
		// True for a single character equal to the shortcut, or when the upper-cased label starts
		// with s. For the label "Mom", the query "MO" matches but "mo" does not.
		return s.length() == 1 && mShortcut == s.charAt(0)
				|| mFavoriteLabel.toUpperCase().startsWith(s, 0);
	}

	public final String getDisplayNameFirst() {
		return mFavoriteLabel;
	}

	public final String getDisplayNameLast() {
		return mFavoriteLabel;
	}

	public final String[] getPhoneNumberAndLabel(int index) {
		// The index is ignored. The voice mail entry reports an empty number, and the label is
		// always empty.
		String[] a = new String[2];
		if (IsVoiceMailEntry())
			a[0] = "";
		else
			a[0] = mPhoneNumber;
		a[1] = "";
		if (a[0] == null)
			a[0] = "";
		return a;
	}

	private final void privateDelete() {
		// The voice mail entry can never be removed from the table.
		if (this == sVMEntry)
			return;
		try {
			sInfos[mShortcut - '1'] = null;
		} catch (RuntimeException e) {
			throw e;
		}
		updateStore();
	}

	private static final void store() {
		updateStore();
	}

	public final void drawHeading(Pen pen, int xo, int baseline) {
		Font f = Font.findBoldSystemFont();
		// Converts the baseline to a top edge, offset by 2 to mirror drawHeadingWithTop. With
		// ascent 10 and baseline 20, the top is 8 and the text baseline is 8 + 10 + 2 = 20.
		int yo = baseline - f.getAscent() - 2;
		drawHeadingWithTop(pen, xo, yo);
	}

	public final void drawHeadingWithTop(Pen pen, int xo, int yo) {
		pen.setColor(kColorSpeedDialShortcut);
		Font f = Font.findBoldSystemFont();
		int rightEdge = xo + getHeadingWidth();
		int bottomEdge = yo + getHeadingHeight();
		pen.fillRoundRect(xo, yo, rightEdge, bottomEdge, 3, 3);
		pen.setColor(0x00FFFFFF);
		pen.setFont(f);
		// Centers the digit across the badge. With xo 0, width 13 and char width 7, x is 1 + 6 / 2
		// = 4.
		pen.drawText(1 + (xo + rightEdge - f.charWidth(mShortcut)) / 2, yo
				+ f.getAscent() + 2, String.valueOf(mShortcut), 0, 1);
	}

	public static int getHeadingWidth() {
		return kSpeedDialShortcutWidth;
	}

	public static int getHeadingHeight() {
		Font f = Font.findBoldSystemFont();
		return f.getAscent() + f.getDescent() + 3;
	}

	// Voice mail ctor
	private SpeedDialInfo() {
		// The number stays null because getPhoneNumber reads the live voice mail number, and
		// shortcut '1' ties this entry to slot 0.
		mFavoriteLabel = Telephone.sMe.getVMAlphaTag();
		mPhoneNumber = null;
		mShortcut = '1';
	}

	private SpeedDialInfo(SpeedDialInfo src) {
		mFavoriteLabel = src.mFavoriteLabel;
		mPhoneNumber = src.mPhoneNumber;
		mShortcut = src.mShortcut;
	}

	protected SpeedDialInfo(String favoriteLabel, String favoritePhoneNumber,
			char shortcut) {
		mFavoriteLabel = favoriteLabel;
		mPhoneNumber = favoritePhoneNumber;
		mShortcut = shortcut;
	}

	private static final int kEventVoiceMailNumberSaved = 1;

	/**
	 * Stays null until getInfos runs. The index is the shortcut minus '1'.
	 */
	private static SpeedDialInfo[] sInfos = null;
	/**
	 * A single shared instance, compared by identity to recognize the voice mail entry.
	 */
	private static SpeedDialInfo sVMEntry = null;
	private static Event sOnRestoredEvent;
	private static Event sChangedEvent;

	private static Bitmap[] sSpeedBitmaps;

	/**
	 * Each serialized record starts with one of these two version tags.
	 */
	private static final int kFavoriteVersion = 1;

	static final int kCallingCardInfoVersion = 2;

	private static final int kMaxFavorites = 9;

	private static final int kColorSpeedDialShortcut = 0xff6600;

	private static final int kSpeedDialShortcutWidth = 13;

	String mFavoriteLabel;
	char mShortcut;
	String mPhoneNumber;

}
