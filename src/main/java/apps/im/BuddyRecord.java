/*
 * Holds one contact's state for the messaging app: normalized name, display name and nickname,
 * presence status and the status before it, device type, idle time, custom message, pending
 * message count, chat slot, group memberships, icon bytes and per-contact notification tones. The
 * setters for status, pending count and door status push each change out to the shared IM windows,
 * the open chat screen, the title bar icon and IMServices broadcasts. The IM reference is a static
 * field that every constructor overwrites, so all records share whichever app created the last
 * one. Icons are decoded lazily from stored bytes and cached through weak references, so they can
 * be rebuilt after collection. Static helpers map chat slots to shortcut keys and back, and alert
 * on a queued message given only a sender name.
 */
package apps.im;

import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.internal.Date;
import danger.messaging.IMServices;
import danger.text.Collator;
import danger.text.DangerCollator;
import danger.ui.Bitmap;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class BuddyRecord implements Comparable, IMResources, ResourceIDs
{
        private static IM mApp;
	static public final int kStatusOffline = -1;
        static public final int kStatusAvailable = 0;
        static public final int kStatusCustom = 99;
        static public final int kStatusIdle = 999;
        static public final int kTypeNormal = 0;
        static public final int kTypeMobile = 1;
        static public final int kTypeHiptop = 2;
        static public final int kNoDoor = 0;
        static public final int kDoorOpened = 1;
        static public final int kDoorClosed = 2;
        /**
         * Length in milliseconds (10 seconds) of the timer that NotifyLogon and NotifyLogoff start
         * after setting the door status.
         */
        static final private int kDoorDuration =(10 * 1000);
	/**
	 * Marquee previews keep only the first 20 characters of a longer message; shorter messages are
	 * shown whole.
	 */
	private static final int kMessagePreviewLength =(20);
	// When attempting to determine whether to attract user's attention.
	// with a new message from a buddy, the number of seconds of
	// inactivity in the chat window with that buddy where the
	// customer's attention likely lies elsewhere and we "should"
	// notify the user that something is there.  Above this time,
	// the notification is louder so that we catch the user's
	// attention.
	static private final int kMediumVolumeThreshold = 2*60;
	/**
	 * Applied in calcNotificationVolume as inVolume * scale / 100, so a default volume of 100
	 * becomes 70 in the medium band.
	 */
	static private final int kMediumVolumeScale = 70;

	// Below this time, the user is still actively working in the
	// chat window even though they might be scrolling the title bar
	// away so lower the volume on the notification.
	static private final int kLowVolumeThreshold = 30;
	static private final int kLowVolumeScale = 40;
// ----------------------------------------------------------------------
// sorting
// name sorting
private static DangerCollator sCollator = (DangerCollator)Collator.getInstance();

	/**
	 * Normalized form produced by NormalizeName, used for sorting, lookups and broadcasts;
	 * mDisplayName keeps the name as it was given.
	 */
	public String mName;
	public Timer mAutoChatTimer;
	public int mAutoChatIndex;
	private String mDisplayName;
	private String mNickname;
	private int mStatus;
	/**
	 * Value of mStatus before the most recent Status(int) call, read by StatusChanged and
	 * LastStatus.
	 */
	private int mLastStatus;
	private int mDeviceType;
	/**
	 * Zero means no idle time; otherwise getIdleTimeString subtracts it from the current
	 * getDangerTimeGMT value and treats the difference as seconds.
	 */
	private int mIdleTime;
	private String mCustomMessage;
	private String mLastCustomMessage;
	/**
	 * Running count of unread messages, added to by PendingMessages(int) and reset only by passing
	 * 0.
	 */
	private int mPendingMessages;
	/**
	 * Index into IM.mChats, or -1 when no chat window is bound to this contact.
	 */
	private int mChatSlot;
	private boolean mCustomNotification;
	private RingToneObject mLogonNotification;
	private RingToneObject mLogoffNotification;
	private RingToneObject mNewMessageNotification;
	private int mDoorStatus;
	private boolean mIsRoom;
	private boolean mIsBlocked;
	private Vector mGroups;
	/**
	 * Weak references let the decoded bitmaps be collected; getIcon and getIconSmall rebuild them
	 * from mIconBytes on demand.
	 */
	private WeakReference mIcon;
	private WeakReference mIconSmall;
	private byte[] mIconBytes;

public int compareTo(Object inObject2)
{
    // A non-BuddyRecord argument fails the cast with ClassCastException.
    return compareTo((BuddyRecord) inObject2);
}

public int compareTo(final BuddyRecord other)
{
    // Ordering uses the normalized name, so nicknames do not affect sort position.
    return sCollator.compare(mName, other.mName);
}

public boolean nameStartsWith(String prefix)
{
    // Unlike compareTo, prefix matching uses the nickname when one is set.
    return sCollator.startsWith(getFriendlyName(), prefix, Collator.PRIMARY | Collator.IDENTICAL);
}

final void IsChatRoom(boolean
in)
	{

	mIsRoom = in;
	}
final boolean IsChatRoom()
	{
	return mIsRoom;
	}
final void IsBlocked(boolean blocked)
	{
	mIsBlocked = blocked;
	}
final boolean IsBlocked()
	{
	return mIsBlocked;
	}
final int Status()
	{
	return mStatus;
	}
final void Status(int inStatus)
	{
		// The old value must be saved before overwriting so StatusChanged can report a difference.
		mLastStatus = mStatus;
		mStatus = inStatus;

		// Logon alerts fire only on a transition out of offline, and not while the initial buddy
		// list is loading.
		if ((mLastStatus == kStatusOffline) && (mStatus != kStatusOffline) && !IM.mInitialBuddyList)
		{
			NotifyLogon();
		}

		// Going offline resets the device type so icons fall back to the normal-device choices.
		if (mStatus == kStatusOffline)
			mDeviceType = kTypeNormal;

		// Any non-idle status clears the idle timestamp, which makes getIdleTimeString return
		// null.
		if (mStatus != kStatusIdle)
			mIdleTime = 0;

		if (!IM.mInitialBuddyList)
		{
			IM.mBrowseWindow.Update();		
			mApp.updatePreviewScreen();
		}
	
		// if we're in a convo with they, make sure
		// the housekeeping is taken care of.
		MessengerScreen chatScreen = Chat();
		if (chatScreen != null)
		{
			chatScreen.NewBuddyStatus();
		}
                // Broadcasts on every call, even when the status value did not change.
                broadcastStatus(inStatus);
	}

	// Whether the buddy's status (offline, available, custom, for instance)
	// has changed.  Note that we only report on the status itself, not any
	// other attributes of the buddy like idle time, custom message, etc.
	boolean StatusChanged(){ 
		boolean changed = false;
		if (mStatus != mLastStatus){ changed = true; }
		return changed;
	}

	int LastStatus(){ return mLastStatus;}
	
final int DeviceType()
	{
	return mDeviceType;
	}
final void DeviceType(int inDeviceType)
	{
	mDeviceType = inDeviceType;
	}
        
final int DoorStatus()
	{
	return mDoorStatus;
	}
/**
 * Besides storing the value, refreshes the bound chat's title bar so the door icon appears or
 * disappears there.
 */
final void DoorStatus(int inDoorStatus)
     	{
		mDoorStatus = inDoorStatus;

		MessengerScreen chatScreen = Chat();
		if (chatScreen != null)
		{
			chatScreen.SetTitleBarStatus();
		}
	}
        
/**
 * Precedence, checked in order: unread messages in a bound chat, then chat room (null), blocked,
 * door animation, custom status, then device type with idle. For example, an idle mobile contact
 * with no door and no pending messages gets index 5, while an available normal-device contact gets
 * null.
 */
final Bitmap GetStatusIcon()
	{
	Bitmap statusIcon = null;
	int status = Status();
	int doorStatus = DoorStatus();
	int deviceType = DeviceType();
        
	// This test comes before the room check, so a room with pending messages still gets an icon.
	if ((ChatSlot() != -1) && (PendingMessages() > 0))
		statusIcon = IM.mStatusIcons[1];
	else
		{
		if (mIsRoom)
			return null;
		if (IsBlocked())
			statusIcon = IM.mStatusIcons[2];
		else
			{
			if (doorStatus != kNoDoor)
				{
				if (doorStatus == kDoorOpened)
					statusIcon = IM.mDoorOpenedIcon;
				else
					statusIcon = IM.mDoorClosedIcon;
				}
			else
				{
				if (status == kStatusCustom)
					statusIcon = IM.mStatusIcons[0];
				else
					{
					if (deviceType == kTypeMobile)
						{
						if (status == kStatusIdle)
							statusIcon = IM.mStatusIcons[5];
						else
							statusIcon = IM.mStatusIcons[7];
						}
				        else
						{
						if (deviceType == kTypeHiptop)
							{
							if (status == kStatusIdle)
								statusIcon = IM.mStatusIcons[4];
							else
								statusIcon = IM.mStatusIcons[6];
							}
						else
							{
							if (status == kStatusIdle)
								statusIcon = IM.mStatusIcons[3];
							// no icon for normal available buddies!
							}
						}
					}
				}
			}
		}
	return statusIcon;
	}

/**
 * Contacts not found by FindBuddyRecord get index 7 unless they are rooms; blocked contacts get
 * null. For an unblocked contact the icon follows custom status first, then device type and idle,
 * so an available hiptop contact gets index 2 and an offline normal-device contact gets index 8.
 */
final Bitmap GetLargeStatusIcon()
    {
        Bitmap statusIcon = null;
        int status = Status();
        int deviceType = DeviceType();
			
        boolean nonBuddy = false;

        if (mApp.FindBuddyRecord(Name()) == null) {
            nonBuddy = true;
        }
        
        if (mIsRoom) {
            return null;
        }
        
        if (nonBuddy) {
            statusIcon = IM.mStatusIconsLarge[7];
        } else if (!IsBlocked()) {
		
            if (status == kStatusCustom) {
                statusIcon = IM.mStatusIconsLarge[1];
            } else if (deviceType == kTypeMobile){
                if (status == kStatusIdle) {
                    statusIcon = IM.mStatusIconsLarge[6];
                } else {
                    statusIcon = IM.mStatusIconsLarge[5];
                }
            } else if (deviceType == kTypeHiptop){
                if (status == kStatusIdle) {
                    statusIcon = IM.mStatusIconsLarge[3];
                } else {
                    statusIcon = IM.mStatusIconsLarge[2];
                }
            } else {
                if (status == kStatusIdle) {
                    statusIcon = IM.mStatusIconsLarge[4];
                } else {
                    if (status == kStatusOffline) {
                        statusIcon = IM.mStatusIconsLarge[8];
                    } else {
                        if (status == kStatusAvailable) {
                            statusIcon = IM.mStatusIconsLarge[0];
                        }
                    }
                }
            }

        }
        
        return statusIcon;
    }
                
/**
 * Contacts missing from the buddy list get string 3 regardless of status; a status outside the
 * four known codes yields null.
 */
final String GetStatusString()
    {
        String statusString = null;
        int status = Status();

        if (mApp.FindBuddyRecord(Name()) == null) {
            return IM.mStatusStrings[3];
        }
        
        switch (status) {
            
            case kStatusOffline:
                statusString = IM.mStatusStrings[4];
                break;
            case kStatusAvailable:
                statusString = IM.mStatusStrings[0];
                break;
            case kStatusCustom:
                statusString = IM.mStatusStrings[1];
                break;
            case kStatusIdle:
                statusString = IM.mStatusStrings[2];
                break;
        }
	return statusString;
	}
            
// ---- Changes to support nickname.


final String Name()
	{
	return mName;
	}

    static String NormalizeName(String inName) 
    {
        return IMServices.normalizeBuddyName(inName);
    }

final String DisplayName()
    {
        return mDisplayName;
    }
    
    /**
     * Falls back to the display name when the nickname is null or empty.
     */
    final String getFriendlyName()
    {
        if (!StringUtils.isEmpty(mNickname)) {
            return mNickname;
        }

        return mDisplayName;
    }

	/**
	 * A null alias stays null and an empty alias becomes null, so getNickname never returns an
	 * empty string.
	 */
	final void setNickname(String alias)
	{
		// setting an empty string really means clearing 
		// the nickname.
		if (alias != null && alias.length() == 0) {
			mNickname = null;
		} else {
			mNickname = alias;
		}
		
	}

	final String getNickname()
	{
			return mNickname;
	}
	
final int getIdleTime()
{
	return mIdleTime;
}
	
/**
 * Returns null when there is no idle time. Otherwise the elapsed minutes choose the format: 45
 * minutes uses resource 108 with "45", while 150 minutes uses resource 109 with hours "2" and
 * minutes "30".
 */
final String getIdleTimeString()
{
	String idleTimeString =null;
	String totalHours, totalMins;

	if (mIdleTime != 0) {
		Date now = new Date();
		int idle = now.getDangerTimeGMT() - mIdleTime;
		idle = idle/60;
		if (idle < 60) {
			totalMins  = String.valueOf(idle);			
			idleTimeString = StringFormat.fromRsrc(108,totalMins);
		} else {
			int tmp = idle/60;
			totalHours  = String.valueOf(tmp);			
			tmp = idle % 60;
			totalMins = String.valueOf(tmp);			
			idleTimeString = StringFormat.fromRsrc(109,totalHours,totalMins);
		}
	}
	return idleTimeString;
}
 
    /**
     * Clearing both cached bitmaps forces the next getIcon and getIconSmall calls to decode the
     * new bytes; a bound chat is told to redraw its icon.
     */
    final void setIcon(byte[] icon)
    {
        mIconBytes = icon;
        mIcon = mIconSmall = null;
        if (mChatSlot != -1) {
            Chat().updateBuddyIcon();
        }
    }

    final byte[] getIconBytes()
    {
        return this.mIconBytes;
    }

    /**
     * Returns the cached bitmap while it is still reachable; otherwise decodes mIconBytes again
     * and caches the result weakly.
     */
    final Bitmap getIcon()
    {
        Bitmap i;
        if (mIcon != null && (i = (Bitmap)this.mIcon.get()) != null) {
            return i;
        }

        if (mIconBytes == null) {
            return null;
        }

        i = makeIconFrom(mIconBytes);

        mIcon = new WeakReference(i);
        return i;
    }

    /**
     * Returns null if the data cannot be decoded. A successful result is always a 48x48 bitmap,
     * filled first and then given the decoded image through placeIcon.
     */
    static Bitmap makeIconFrom(byte[] data)
	{
	Bitmap icon;
	try {
	    icon = Bitmap.newFromEncodedData(data);
	} catch (java.io.IOException ioe) {
	    return null;
	}
	Bitmap opaque = new Bitmap(48, 48);
	
	Bitmap.convertToScreenColorSpace(opaque);
	
	Pen p = opaque.createPen();
	
	p.setColor(0x00ffffff);

	p.fillRect(0,0, 48, 48);
	placeIcon(opaque, icon,p);
	
	return opaque;
	}

    /**
     * Built by scaling the large icon down to 24x24 with the large icon's color space and
     * transparent color, so it may trigger a fresh decode through getIcon.
     */
    final Bitmap getIconSmall()
    {
        Bitmap i;
        if (mIconSmall != null && (i = (Bitmap)this.mIconSmall.get()) != null) {
            return i;
        }

        Bitmap large;
        if ((large = this.getIcon()) == null) {
            return null;
        }

	final int smallIconSize = 24;		
        i = new Bitmap(null, smallIconSize, smallIconSize, large.getColorSpace(), large.getTransparentColor());
        i.copyScaled(large);

        mIconSmall = new WeakReference(i);
        return i;
    }

    /**
     * Sources that fit are centered without scaling: a 32x32 source in a 48x48 destination is
     * drawn at (8,8). A source that is too large in either dimension, such as 64x40, is scaled to
     * fill the whole destination.
     */
    private static final void placeIcon(Bitmap inDestination, Bitmap inSource, Pen inPen)
    {
        int srcWidth = inSource.getWidth();
        int srcHeight = inSource.getHeight();
        int dstWidth = inDestination.getWidth();
        int dstHeight = inDestination.getHeight();
        
        if (srcWidth > dstWidth || srcHeight > dstHeight) {
            inDestination.copyScaled(inSource);
        }
        else {
            inPen.drawBitmap((dstWidth - srcWidth) / 2, (dstHeight - srcHeight) / 2, inSource);
        }    
    }
    
final int PendingMessages()
	{
	return mPendingMessages;
	}
        
/**
 * Zero resets the count and any other value is added, so passing 2 and then 3 leaves 5. The title
 * bar icon is hidden only when this contact has no pending messages and PendingWindow reports no
 * nodes.
 */
final void PendingMessages(int inNumMessages)
	{
	if (inNumMessages == 0)
		mPendingMessages = inNumMessages;
	else
		mPendingMessages += inNumMessages; // Add number of new messages as they occur
        
	PendingWindow.Update(this);
	
	if ((0 == mPendingMessages) && (0 == PendingWindow.BuddyNodes()))
		mApp.HideTitleBarIcon();
	else
		mApp.ShowTitleBarIcon();
        
	mApp.TouchWindows();
        
	mApp.updatePreviewScreen();
	}

final void CustomMessage(String inMessage)
	{
	// The previous message is kept so CustomMessageChanged can compare the two.
	mLastCustomMessage = mCustomMessage;
	mCustomMessage = inMessage;
	}
        
final String CustomMessage()
	{
	return mCustomMessage;
	}

// Whether the buddy's custom status message has been updated
boolean CustomMessageChanged()
{
	// Handles null on either side: both null gives false, and only one null gives true.
	if (mCustomMessage == null){
            boolean changed;
            if (mLastCustomMessage != null) {
                changed = true;
            }else{
                changed = false;
            }
            return changed;
	}
	else{
            return ! mCustomMessage.equals(mLastCustomMessage);
	}
}
                
/**
 * A slot of -1, or one past the end of IM.mChats, throws an index exception that is caught here,
 * so unbound contacts get null.
 */
final MessengerScreen Chat()
	{
	MessengerScreen chatScreen;
	try { 
		chatScreen = IM.mChats[mChatSlot];
		} 
	catch (java.lang.ArrayIndexOutOfBoundsException oobe) {
		chatScreen = null;
		}
	return chatScreen;
	}
        
final void ChatSlot(int inChatSlot)
	{
	mChatSlot = inChatSlot;
	}
        
final int ChatSlot()
	{
	return mChatSlot;
	}

/**
 * Slot 0 maps to '0', slots 1 to 9 map to the digits in reverse, slots 10 to 19 map to punctuation
 * keys, and every other slot maps to ':'.
 */
static final int ChatSlotToShortcut(int inChatSlot)
    	{
	int keyCode = 0;
        
	if (inChatSlot == 0)
		keyCode = 0x0030;
	else
        	{
		if (inChatSlot < 10)
			keyCode = 0x0030 + (10 - inChatSlot);
		else
			{
			switch(inChatSlot)
				{
				case 10:	keyCode = ')';		break;
				case 11:	keyCode = '(';		break;
				case 12:	keyCode = '*';		break;
				case 13:	keyCode = '&';		break;
				case 14:	keyCode = '^';		break;
				case 15:	keyCode = '%';		break;
				case 16:	keyCode = '$';		break;
				case 17:	keyCode = '#';		break;
				case 18:	keyCode = '\\';		break;
				case 19:	keyCode = '!';		break;
				default:	keyCode = ':';		break;
				}
			}
		}
	return keyCode;
	}


/**
 * Inverse of ChatSlotToShortcut; ':' and any unlisted key give -1, so slots of 20 or more do not
 * round-trip.
 */
static final int ShortcutToChatSlot(int inShortcut)
    	{
	int chatSlot = -1;
        
	if (inShortcut == 0x0030)
		chatSlot = 0;
	else
    		{
		if ((inShortcut >= 0x0031) && (inShortcut <= 0x0039))
			chatSlot = 10 - (inShortcut - 0x0030);
    		else
        		{
			switch(inShortcut)
				{
				case ')':	chatSlot = 10;		break;
				case '(':	chatSlot = 11;		break;
				case '*':	chatSlot = 12;		break;
				case '&':	chatSlot = 13;		break;
				case '^':	chatSlot = 14;		break;
				case '%':	chatSlot = 15;		break;
				case '$':	chatSlot = 16;		break;
				case '#':	chatSlot = 17;		break;
				case '\\':	chatSlot = 18;		break;
				case '!':	chatSlot = 19;		break;
				}
			}
       		}
	return chatSlot;
    	}
    
    
final BuddyGroup Group(int inGroupIndex)
	{
	// An index outside the vector's range throws rather than returning null.
	return (BuddyGroup) mGroups.elementAt(inGroupIndex);
	}

final int IndexOfGroup(BuddyGroup inGroup)
	{
	return danger.util.VectorUtils.eqIndexOf(mGroups, inGroup);
	}

final void AddGroup(BuddyGroup inGroup)
	{
	// Groups already found by eqIndexOf are skipped, so repeated calls add nothing.
	if (danger.util.VectorUtils.eqIndexOf(mGroups, inGroup) < 0)
		mGroups.addElement(inGroup);
	}

final boolean InGroup(BuddyGroup inGroup)
	{
        boolean inGroupResult = false;
        
	if (danger.util.VectorUtils.eqIndexOf(mGroups, inGroup) >= 0)
		inGroupResult = true;
        
	return inGroupResult;
	}

final void RemoveGroup(BuddyGroup inGroup)
	{
            danger.util.VectorUtils.eqRemoveElement(mGroups, inGroup);	
	}


final int NumGroups()
	{
	return mGroups.size();
	}

// ----------------------------------------------------------------------
// per buddy preferences

final void SetDefaultPrefs()
	{
	mCustomNotification = false;
	mLogonNotification = null;
	mLogoffNotification = null;
	mNewMessageNotification = null;
	}

final void SetLogonNotification(RingToneObject inNotify)
	{
	// A null argument is ignored, so these setters cannot clear a tone; SetDefaultPrefs does that.
	if (inNotify != null)
		mLogonNotification = inNotify;
	}

final RingToneObject GetLogonNotification()
	{
	return mLogonNotification;
	}

final void SetLogoffNotification(RingToneObject inNotify)
	{
	if (inNotify != null)
		mLogoffNotification = inNotify;
	}

final RingToneObject GetLogoffNotification()
	{
	return mLogoffNotification;
	}

final void SetNewMessageNotification(RingToneObject inNotify)
	{
	if (inNotify != null)
		mNewMessageNotification = inNotify;
	}

final RingToneObject GetNewMessageNotification()
	{
	return mNewMessageNotification;
	}

final boolean HasCustomNotification()
	{
	return mCustomNotification;
	}

/**
 * Device type and message are set before Status() because Status() refreshes windows and
 * broadcasts using them. mIdleTime is also assigned first, since Status() may then clear it or
 * reset the device type when offline.
 */
void SetBuddyStatus(final int inStatus, final int inDeviceType, final int inIdleTime, final String inAwayMessage)
	{
		DeviceType(inDeviceType);
		CustomMessage(inAwayMessage);
		mIdleTime = inIdleTime;
		Status(inStatus);
	}

final void SetCustomNotification(boolean inCustomNotification)
	{
	mCustomNotification = inCustomNotification;
	}

final boolean AfterLogonFlurry()
	{
	// Alerts are suppressed until IM.mLoggedOnTimer expires, which silences the burst of status
	// changes right after logging on.
	if (IM.mLoggedOnTimer.hasExpired())
		return true;
	else 
		return false;
	}

// ----------------------------------------------------------------------
// notifications

final void DoMarqueeAlert(String inMessage, Bitmap inBitmap, int inCycles, boolean showInQuickAccess)
	{
	mApp.DoMarqueeAlert(inMessage, inBitmap, inCycles, this, showInQuickAccess);
	}

/**
 * The global logon tone applies only when the alert-rings preference is 1, and a custom setting
 * replaces it even with null, which silences the sound. The door status and its timer are set
 * whether or not a sound plays.
 */
final void NotifyLogon()
	{
	if (!AfterLogonFlurry())
		return;

	RingToneObject ringTone = null;
	
	if (1 == IMPrefs.GetDoBuddyAlertRings())
		ringTone = IMPrefs.GetLogonNotification();
	
	if (mCustomNotification)
		ringTone = mLogonNotification;
	
	if ((ringTone != null) && ringTone.isValid())
		{
		Meta.play(ringTone, -1, 2);	// hand me a default volume
		DoMarqueeAlert(StringFormat.fromRsrc(241, getFriendlyName()),IM.mDoorOpenedIcon,1,false);
		}
	DoorStatus(BuddyRecord.kDoorOpened);
	new Timer(kDoorDuration, false, null, 3, this).start();
	}

/**
 * Chooses the tone, marquee and door state in the same way as NotifyLogon, using the logoff
 * settings.
 */
final void NotifyLogoff()
	{
	if (!AfterLogonFlurry())
		return;

	RingToneObject ringTone = null;

	if (1 == IMPrefs.GetDoBuddyAlertRings())
		ringTone = IMPrefs.GetLogoffNotification();

	if (mCustomNotification)
		ringTone = mLogoffNotification;

	if ((ringTone != null) && ringTone.isValid())
		{
		Meta.play(ringTone, -1, 2);	// hand me a default volume
		DoMarqueeAlert(StringFormat.fromRsrc(242, getFriendlyName()),IM.mDoorClosedIcon,1,false);
		}
	DoorStatus(BuddyRecord.kDoorClosed);
	new Timer(kDoorDuration, false, null, 3, this).start();
	}

final void NotifyNewMessage(final String message)
	{
	NotifyNewMessage(message, true); // true = notify DoMarqueeAlert (e.g balloons)
	}

/**
 * A tone is chosen unless current-chat sounds are skipped and no balloon is wanted. The sound
 * plays only if the silent-spam preference is 0 or the sender is in the buddy list, and its volume
 * is scaled by chat activity. The balloon and the sound both require a valid tone, but the title
 * bar update and the broadcast happen regardless.
 */
final void NotifyNewMessage(final String message, final boolean doBalloon)
	{
	RingToneObject ringTone = null;
	
	int messageLength = message.length();

	// A 35-character message is cut to its first 20 characters for the preview.
	if (messageLength > kMessagePreviewLength)
            messageLength = kMessagePreviewLength;

	// No sound is chosen when doBalloon is false and
	// mSkipCurrentChatSounds is set.
	if ( ! IM.mSkipCurrentChatSounds || doBalloon)
	{
            if (1 == IMPrefs.GetDoBuddyAlertRings())
                {
                    ringTone = IMPrefs.GetNewMessageNotification();
		}
            if (mCustomNotification)
                {
                    ringTone = mNewMessageNotification;
		}
            
	}
	if ( ringTone != null && ringTone.isValid() ){
            if ((0 == IMPrefs.GetSilentSpam())
                || (null != mApp.FindBuddyRecord(Name())))
                {
                    int soundVolume = Meta.getDefaultVolume(ringTone);
                    soundVolume = calcNotificationVolume(soundVolume);
                    Meta.play(ringTone, soundVolume, 2);
                }
                
            if ( doBalloon ){
                DoMarqueeAlert(StringFormat.fromRsrc(253, getFriendlyName(), message.substring(0, messageLength)), IM.mSmallAppIcon,1,true);
            }
	}
	
        // Shows the title bar icon only while the IM app is showing and this contact's chat is not
        // the active window.
        if (mApp.IMIsShowing() && (Chat() != mApp.ActiveChatWindow()))
		mApp.ShowTitleBarIcon();

	broadcastMessage(message);
	}

// Used to queue up the marquee alerts
static final void NotifyQueuedMessage(String inBuddyName, String inMessage)
    {
        int messageLength = inMessage.length();
        if (messageLength > kMessagePreviewLength)
            messageLength = kMessagePreviewLength;

        if (!IM.mSkipCurrentChatSounds)
        {
            if (1 == IMPrefs.GetDoBuddyAlertRings())
            {
                RingToneObject ringTone = IMPrefs.GetNewMessageNotification();
                if (ringTone.isValid() )
                {
                    if ((0 == IMPrefs.GetSilentSpam())
                        || (null != mApp.FindBuddyRecord(inBuddyName)))
                    {
                        
                        Meta.play(ringTone, -1, 2);
                    }

            MarqueeAlert marqueeAlert = new MarqueeAlert(StringFormat.fromRsrc(253, inBuddyName, inMessage.substring(0, messageLength)), IM.mSmallAppIcon,1);
            NotificationManager.marqueeAlertNotify(marqueeAlert);
                }
            }
        }
    }
// Calculate notification sound volume based on amount of user activity
// in the respective chat window.  Without a chat window, the volume
// is left unchanged.

int calcNotificationVolume(int inVolume){
	MessengerScreen chatScreen = Chat();
	if (chatScreen == null){
		return inVolume;
	} else{
		int secondsSinceLastMessage = chatScreen.secondsSinceLastMessage();
		if (secondsSinceLastMessage == 0){
			return inVolume;
		} else {
			if (secondsSinceLastMessage < kLowVolumeThreshold){
				return (inVolume * kLowVolumeScale/100);
			} else if (secondsSinceLastMessage <= kMediumVolumeThreshold){
				return (inVolume * kMediumVolumeScale/100);
			}else{
				return inVolume;
			}
		}
	}	

}

    void broadcastStatus(int inStatus)
    {
        // Offline removes the name from IMServices; custom status and every other status add it.
        // Each case broadcasts its own event code under the "aim" service.
        switch (inStatus) {
            case kStatusOffline:
                IMServices.removeBuddy(this.mName);
                IMServices.broadcastBuddyEvent("aim", this.mName, 1650751789);
                break;
            case kStatusCustom:
                IMServices.addBuddy(this.mName);
                IMServices.broadcastBuddyEvent("aim", this.mName, 1650751870);
                break;
            default:
                IMServices.addBuddy(this.mName);
                IMServices.broadcastBuddyEvent("aim", this.mName, 1650751787);
        }

        if (kStatusOffline == inStatus) {
            IMServices.removeBuddy(this.mName);
        }
        else {
            IMServices.addBuddy(this.mName);
        }
    }

    void broadcastMessage(String inMessage)
    {
        // Sends the full message text, not the 20-character preview.
        IMServices.broadcastBuddyEvent("aim", this.mName, 1650751853, new String[] { this.mName, inMessage });
    }

void PrintBuddyRecord()
{
}


private final void initFields()
	{
	mStatus 	    = kStatusOffline;
	mLastStatus	    = kStatusOffline;
	mDeviceType         = kTypeNormal;
	mIdleTime           = 0;
	mDoorStatus         = kNoDoor;
	mIsRoom		    = false;
	mIsBlocked          = false;
	mIcon	    = null;
	mIconSmall	    = null;
	mIconBytes	    = null;
	}
    
    /**
     * Creates a record with no nickname that is not added to the app's buddy hashtable.
     */
    BuddyRecord(IM inApp, BuddyGroup inGroup, String inName, int inStatus){
        this(inApp, inGroup, inName, null, inStatus, false);
    }
    
    BuddyRecord(IM inApp, BuddyGroup inGroup, 
                String inName,
                String inNickname,
                int inStatus, 
                boolean inAddToBuddyList)
        {
        // Field defaults are set first so the later assignments and PendingMessages call start
        // from known values.
        initFields();
        
        mApp = inApp;
        mGroups = new Vector();
        
        if (inGroup != null)
            {
            AddGroup(inGroup);
            }
        
        mDisplayName = inName;
	setNickname(inNickname);
	// The name must be normalized before the hashtable insert and chat lookup below, which key on
	// mName.
	mName = NormalizeName(inName);
	if (inAddToBuddyList){
            mApp.AddBuddyToHashtable(mName, mNickname, this);
	}
	// Assigned directly rather than through Status(int), so creating a record fires no logon
	// alert, window update or broadcast.
	mStatus = inStatus;
	mChatSlot = mApp.FindChatIndex(mName);
        if (mChatSlot != -1)
	{
		MessengerScreen chatScreen = mApp.GetChat(mChatSlot);
		if (chatScreen != null)
		{
			// Carries the pending count over from the chat's previous contact record, then rebinds
			// the chat screen to this record.
			PendingMessages(chatScreen.Buddy().PendingMessages());
			chatScreen.Buddy(this);
		}
	}
        
        SetDefaultPrefs();
        IMPrefs.RestoreBuddyPrefs(this);
}
}
