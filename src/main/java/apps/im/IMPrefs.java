/*
 * Keeps the IM application's preferences in three settings databases: a global one, one keyed by
 * account name holding each account's logon info, and one holding each account's send-to list.
 * Init must run first: it opens the databases, then either builds default ring tones and empty
 * lists or loads them from the store and migrates old data. Most global values are int flags that
 * fall back to a default when their key is missing and are written only when they differ from what
 * a read returns. Per-account entries use keys made by prefixing the screen name the logon window
 * reports, so they follow whichever account that window names. Static fields cache the ring tones,
 * send-to list, buddy prefs list and last away message for the current account.
 */
package apps.im;

import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.audio.RingToneObject;
import danger.mime.Base64;
import danger.ui.Bitmap;
import danger.ui.ImageCodec;
import danger.util.StringUtils;

import java.util.Iterator;

public class IMPrefs implements IMResources {

  /**
   * Global settings store. Besides the fixed keys below, it holds per-account entries keyed by
   * screen name plus a suffix, and buddy group folder states keyed by screen name plus group
   * title.
   */
  static SettingsDB mSettings = null;
  
  private static IM mApp = null;
  /**
   * Keys are user names and values are IMLogonInfo records; GetUserNames lists its keys, and
   * RemoveUserName deletes from it.
   */
  private static SettingsDB mAccounts = null;
  /**
   * Holds each account's send-to list under screen name plus kStr_SendToListKey; GetSendToList
   * moves older copies here from mSettings.
   */
  private static SettingsDB mSendTos = null;
  private static RingToneObject mLogonNotification = null;
  private static RingToneObject mLogoffNotification = null;
  private static RingToneObject mNewMessageNotification = null;
  /**
   * Cached send-to list for the current account; getObject calls load into this object, so it must
   * be non-null before any getter runs.
   */
  private static IMUsernameList mSendToList = null;
  /**
   * Cached buddy prefs for the current account; the buddy prefs methods change it in memory and
   * then write the whole list back.
   */
  private static IMBuddyPrefsList mBuddyPrefsList = null;
  /**
   * Cached copy only; it is filled by InitAccountPrefsFromStore or SetLastAwayMessage and is null
   * until one of them or ResetAccountPrefs runs.
   */
  private static String mLastAwayMessage = null;

  // settings DB key strings
  static final int kSettingsVersion = 3;
  
  /**
   * Keys are wrapped in dollar signs. Per-account keys append one of these suffixes to a screen
   * name, while global keys use them bare.
   */
  static final String kStr_LogonKey = "$logon$";
  static final String kStr_LogoffKey = "$logoff$";
  static final String kStr_NewMessageKey = "$newmessage$";
  static final String kStr_UserListKey = "$userlist$";
  static final String kStr_SendToListKey = "$sendtolist$";
  static final String kStr_BuddyPrefsListKey = "$buddyprefslist$";
  static final String kStr_DoAcceptMessageKey = "$doacceptmessage$";
  static final String kStr_DoBuddyAlertRingsKey = "$dobuddyalertrings$";
  static final String kStr_LastScreenNameKey = "$lastscreenname$";
  static final String kStr_LastPasswordKey = "$lastpassword$";
  static final String kStr_LastAwayMessageKey = "$lastawaymessage$";
  static final String kStr_DoSmileysKey = "$dosmileys$";
  static final String kStr_DoTimestampsKey = "$dotimestamps$";
  static final String kStr_DoIdleTimeoutKey = "$doidletimeout$";
  static final String kStr_IdleTimeoutKey = "$idletimeout$";
  static final String kStr_NewAccountURLKey = "$newaccounturl$";
  static final String kStr_ForgotPasswordURLKey = "$forgotpasswordurl$";
  static final String kStr_PrivacyPolicyURLKey = "$privacypolicyurl$";
  static final String kStr_SettingsVersionKey = "$settingsversion$";
  static final String kStr_TimestampsMaxKey = "$timestampsmax$";
  static final String kStr_TimestampsMinKey = "$timestampsmin$";
  static final String kStr_SilentSpamKey = "$silentspam$";
  static final String kStr_DisableCancelKey = "$disablecancel$";
  static final String kStr_ShowIdleTimesKey = "$showidletimes$";
  static final String kStr_ShowAwayMessagesKey = "$showawaymessages$";
  static final String kStr_ShowBuddyIconsKey = "$showbuddyicons$";
  static final String kStr_UseExtraSmileysKey = "$useextrasmileys$";
  static final String kStr_AllowManualConfigKey = "$allowmanualconfig$";
  static final String kStr_ChatHistoryMaxKey = "$chathistorymax$";
  static final String kStr_AutoReconnectKey = "$autoreconnect$";
  static final String kStr_HasBuddyIconKey = "$hasbuddyicon$";
  static final String kStr_BuddyIconKey = "$buddyicon$";
  static final String kStr_EncryptPasswordsKey = "$encryptpasswords$";

  
  /**
   * Bit flags that are ORed together into the show-buddy-icons setting and passed as a mask to
   * IM.showBuddyIcons.
   */
  public static final int SHOW_LARGE_ICON				= 1;
  public static final int SHOW_ICON_IN_CONVERSATION		= 2;
  public static final int SHOW_ICON_IN_BROWSER			= 4;
  
  // default values for prefs
  static final int kDefaultSettingsVersion = 1;
  static final int kDefaultDoAcceptMessage = 1;
  static final int kDefaultDoBuddyAlertRings = 1;
  static final int kDefaultSavePasswordFlag = 0;
  static final int kDefaultDoTimestamps = 1;
  static final int kDefaultTimestampsMin = 2;
  static final int kDefaultTimestampsMax = 10;
  static final int kDefaultDoSmileys = 1;
  static final int kDefaultSilentSpam = 0;
  static final int kDefaultDisableCancel = 0;
  static final int kDefaultDoIdleTimeout = 0;
  static final int kDefaultIdleTimeout = 10;
  static final int kDefaultShowIdleTimes = 1;
  static final int kDefaultShowAwayMessages = 1;
  /**
   * Evaluates to 2 | 4 = 6, so icons show in conversations and the browser while the large-icon
   * bit is off.
   */
  static final int kDefaultShowBuddyIcons = (SHOW_ICON_IN_CONVERSATION | SHOW_ICON_IN_BROWSER);
  static final int kDefaultUseExtraSmileys = 1;
  static final int kDefaultAllowManualConfig = 0;
  /**
   * 10 * 1024 = 10240.
   */
  static final int kDefaultChatHistoryMax = (10*1024);
  static final int kDefaultAutoReconnect = 1;
  static final int kDefaultHasBuddyIcon = 0;
  static final int kDefaultEncryptPasswords = 0;
  static final String kDefaultNewAccountURL = "http://www.aim.com/sidekick/register.adp";
  static final String kDefaultForgotPasswordURL = "http://www.aol.com";
  static final String kDefaultPrivacyPolicyURL = "http://www.aol.com";

  // other preference settings

  static final int kMaxSendToListEntries = 10;
  
  // 1.0 sound resource IDs
  
  static final int k1_0SoundDooropen = 1001;
  /**
   * Together with k1_0SoundDooropen, these are the stored ring tone IDs that
   * RingToneNeedsConversion detects. ConvertRingTone turns 1001, 1002 and 1003 into 1, 2 and 3
   * before setting bit 0x10000.
   */
  static final int k1_0SoundDoorslam = 1002;
  static final int k1_0SoundImrcv = 1003;

  
  /**
   * Opens the databases and fills the cached preferences, returning true only when "im_settings"
   * did not exist before this call. The existence check runs before any SettingsDB is constructed
   * here, so the result reflects the state before startup rather than after.
   */
  static boolean Init(IM inApp)
  {
    mApp = inApp;
    boolean useDefaults = false;
    
    // initialize settings databases
    if (SettingsDB.findDB("im_settings") == false) useDefaults = true;	// does prefs DB already exist?

    mSettings = new SettingsDB("im_settings", true);
    mAccounts = new SettingsDB("im_accounts", true);
    mSendTos = new SettingsDB("im_sendtos", false);

    // OK, init the prefs from the settings records
    if (useDefaults)
    {
      InitPrefsWithDefaults();
    }
    else
    {
      InitPrefsFromStore();
    }

    return useDefaults;
  }

  
  /**
   * Sets the three global ring tones in memory to IDs 65537, 65538 and 65539, which are the values
   * ConvertRingTone produces for 1, 2 and 3, and creates empty send-to and buddy prefs lists.
   * Nothing is written to the store here.
   */
  static void InitPrefsWithDefaults()
  {
    mLogonNotification = new RingToneObject();
    mLogonNotification.setID(65537);
    mLogoffNotification = new RingToneObject();
    mLogoffNotification.setID(65538);
    mNewMessageNotification = new RingToneObject();
    mNewMessageNotification.setID(65539);
    mSendToList = new IMUsernameList(kMaxSendToListEntries);
    mBuddyPrefsList = new IMBuddyPrefsList();
  }

  
  /**
   * Loads the global ring tones, falling back to defaults, then drops the obsolete user list key,
   * creates empty account lists and runs data conversion when the stored version differs from
   * kSettingsVersion.
   */
  static void InitPrefsFromStore()
  {
    // get logon/logoff/new message ring tones and other prefs
    // if they've never been set, set them to the default values
    
    mLogonNotification = GetLogonNotification();
    mLogoffNotification = GetLogoffNotification();
    mNewMessageNotification = GetNewMessageNotification();

    // A getter returns null only when its key could not be read and the cache was still null,
    // which is the case at startup. If any of the three is missing, all three are replaced by the
    // defaults.
    if (mLogonNotification == null || mLogoffNotification == null || mNewMessageNotification == null)
    {
      InitPrefsWithDefaults();
    }

    // delete obsolete user list from settings database
    mSettings.remove(kStr_UserListKey);

    // get other prefs
    mSendToList = new IMUsernameList(kMaxSendToListEntries);
    mBuddyPrefsList = new IMBuddyPrefsList();

	// convert data if needed
	int curVers = GetSettingsVersion();
	// A missing version key reads as 1, so older data goes through ConvertSettingsData(1, 3). A
	// stored 2 calls it too, but it handles only 1 to 3, so for 2 only the version number gets
	// rewritten to 3.
	if (curVers != kSettingsVersion)
	{
		ConvertSettingsData(curVers, kSettingsVersion);
		SetSettingsVersion(kSettingsVersion);
	}
  }


  // accessors for ringtone objects

  static void SetLogonNotification(RingToneObject inNotify)
  {
    // Updates the cache and persists the object under kStr_LogonKey in the same step, so later
    // reads from either source agree.
    mLogonNotification = inNotify;
    mSettings.setObject(kStr_LogonKey, inNotify);
  }

  
  /**
   * Starts from a new object carrying the default ID, lets getObject fill it from the store, and
   * caches it on success. On SettingsDBException it returns the current cache, which is null
   * before any initialization.
   */
  static RingToneObject GetLogonNotification()
  {
    RingToneObject currentSetting = new RingToneObject();
	currentSetting.setID(65537);
    
    try
      {
	mSettings.getObject(kStr_LogonKey, currentSetting);
	mLogonNotification = currentSetting;
      }
    catch (SettingsDBException ex)
      {
	return mLogonNotification;
      }

    return currentSetting;
  }

  
  /**
   * Same pattern as SetLogonNotification, using kStr_LogoffKey.
   */
  static void SetLogoffNotification(RingToneObject inNotify)
  {
    mLogoffNotification = inNotify;
    mSettings.setObject(kStr_LogoffKey, inNotify);
  }

  
  /**
   * Same pattern as GetLogonNotification, with default ID 65538 and kStr_LogoffKey.
   */
  static RingToneObject GetLogoffNotification()
  {
    RingToneObject currentSetting = new RingToneObject();
	currentSetting.setID(65538);
    
    try
    {
      mSettings.getObject(kStr_LogoffKey, currentSetting);
      mLogoffNotification = currentSetting;
    }
    catch (SettingsDBException ex)
    {
      return mLogoffNotification;
    }

    return currentSetting;
  }

  
  /**
   * Same pattern as SetLogonNotification, using kStr_NewMessageKey.
   */
  static void SetNewMessageNotification(RingToneObject inNotify)
  {
    mNewMessageNotification = inNotify;
    mSettings.setObject(kStr_NewMessageKey, inNotify);
  }

  
  /**
   * Same pattern as GetLogonNotification, with default ID 65539 and kStr_NewMessageKey.
   */
  static RingToneObject GetNewMessageNotification()
  {
    RingToneObject currentSetting = new RingToneObject();
	currentSetting.setID(65539);
    
    try
      {
	mSettings.getObject(kStr_NewMessageKey, currentSetting);
	mNewMessageNotification = currentSetting;
      }
    catch (SettingsDBException ex)
      {
		return mNewMessageNotification;
      }
    
    return currentSetting;
  }
  

  // Accessors for buddy prefs list
  //

  static IMBuddyPrefsList GetBuddyPrefsList()
  {
    // The key is the current screen name plus kStr_BuddyPrefsListKey; for example, "bob" gives
    // "bob$buddyprefslist$".
    String name = IM.mLogonWindow.GetScreenName();

    try
    {
      // Loads into the existing cached list object; on a read failure the cache is replaced with
      // an empty list instead.
      mSettings.getObject(name + kStr_BuddyPrefsListKey, mBuddyPrefsList);
    }
    catch (SettingsDBException e)
    {
      mBuddyPrefsList = new IMBuddyPrefsList();
    }

    return mBuddyPrefsList;
  }

  /**
   * Writes the whole cached list under the current account's key; callers change the cache first.
   */
  static void SaveBuddyPrefsList()
  {
    String name = IM.mLogonWindow.GetScreenName();
    mSettings.setObject(name + kStr_BuddyPrefsListKey, mBuddyPrefsList);
  }

  static void SaveBuddyPrefs(BuddyRecord inBuddy)
  {
    String name = IM.mLogonWindow.GetScreenName();

    // The buddy's settings go into the cached list first, and then the full list is persisted.
    mBuddyPrefsList.SaveBuddyPrefs(inBuddy);
    mSettings.setObject(name + kStr_BuddyPrefsListKey, mBuddyPrefsList);
  }

  /**
   * Reads only from the in-memory list and does not touch the store.
   */
  static void RestoreBuddyPrefs(BuddyRecord inBuddy)
  {
    mBuddyPrefsList.RestoreBuddyPrefs(inBuddy);
  }

  static void DeleteBuddyPrefs(BuddyRecord inBuddy)
  {
    String name = IM.mLogonWindow.GetScreenName();

    mBuddyPrefsList.RemoveBuddyPrefs(inBuddy);
    mSettings.setObject(name + kStr_BuddyPrefsListKey, mBuddyPrefsList);
  }

  static void GCBuddyPrefs()
  {
    String name = IM.mLogonWindow.GetScreenName();

    // Rewrites the stored list only when GCBuddyPrefs reports that it changed something.
    if (mBuddyPrefsList.GCBuddyPrefs())
      mSettings.setObject(name + kStr_BuddyPrefsListKey, mBuddyPrefsList);
  }
	
  /**
   * Only flags a buddy that has a custom notification as one to keep, and writes nothing; a later
   * save of the list persists the flag.
   */
  static void MarkPrefsForSave(String inBuddyName)
  {
    BuddyPrefs prefs = mBuddyPrefsList.FindBuddyPrefs(inBuddyName);

    if (prefs != null)
    {
      if (prefs.hasCustomNotification > 0)
        prefs.save = true;
    }
  }

  // Accessors for user name list
  
  static void SetUserName(String userName)
  {
    // Empty names are ignored. An existing account record is left untouched, so only new names get
    // a blank IMLogonInfo.
    if (userName.length() == 0)	return;
    
    if (GetLogonInfo(userName) == null)		// if account doesn't already exist
      mAccounts.setObject(userName, new IMLogonInfo());		// create account info
  }
  
  /**
   * Returns null for an empty name or when no readable record exists; otherwise it returns a new
   * object filled from mAccounts.
   */
  static IMLogonInfo GetLogonInfo(String userName)
  {
    IMLogonInfo logonInfo = new IMLogonInfo();
    
    if (userName.length() == 0)
      return null;

    try
    {
      mAccounts.getObject(userName, logonInfo);
    }
    catch (SettingsDBException e)
    {
      logonInfo = null;
    }
    
    return logonInfo;
  }
  
  static void SetPassword(String userName, String password)
  {
    IMLogonInfo logonInfo;
    
    if (userName.length() == 0) return;
    
    // Works as read-modify-write, so fields other than mPassword, such as mLastLogon, keep their
    // stored values.
    if ((logonInfo = GetLogonInfo(userName)) == null)
      logonInfo = new IMLogonInfo();
      
    logonInfo.mPassword = password;
    System.err.println("IM: Saving password for " + userName);
    mAccounts.setObject(userName, logonInfo);
  }
 
  /**
   * When no record exists, the password field of a freshly constructed IMLogonInfo is returned, so
   * an unknown or empty name gives that default rather than a null result from this method.
   */
  static String GetPassword(String userName)
  {
    IMLogonInfo logonInfo;
    
    if ((logonInfo = GetLogonInfo(userName)) == null)
      logonInfo = new IMLogonInfo();
        
    if (StringUtils.isEmpty(logonInfo.mPassword))
      System.err.println("IM: Password for " + userName + "is empty!");
    
    return logonInfo.mPassword;
  }
  
  static void SetLastLogon(String userName, int lastLogon)
  {
    IMLogonInfo logonInfo;

    if (userName.length() == 0)
      return;					// require a user name

    // Read-modify-write, as in SetPassword, so that only mLastLogon changes.
    if ((logonInfo = GetLogonInfo(userName)) == null)
      logonInfo = new IMLogonInfo();

    logonInfo.mLastLogon = lastLogon;
    mAccounts.setObject(userName, logonInfo);	// always update last logon time
  }

  static String[] GetUserNames()
  {
    int i;
    int length;
    String[] userNames;

    // Names come back in the store's index order, 0 through getNumEntries() - 1; with no accounts
    // the array is empty.
    length = mAccounts.getNumEntries();
    userNames = new String[length];

    if (length == 0)
      return userNames;

    for (i = 0; i < length; ++i)
    {
      userNames[i] = mAccounts.getKey(i);
    }

    return userNames;
  }

  
  static void RemoveUserName(String userName)
  {
    // The last screen name is read before the removal so that it can be compared with the account
    // being deleted.
    String lastUserName = GetLastScreenName();
    
    mAccounts.remove(userName);
    DeleteAccountPrefs(userName);
    // The name match ignores case, so removing "Bob" also clears a stored last name "bob". The
    // last name and password are also cleared when no last name is stored.
    if (lastUserName == null || lastUserName.equalsIgnoreCase(userName))
    {
      SetLastScreenName("");
      SetLastPassword("");
    }
  }
  
  // Accessors for Send To list
  
  static IMUsernameList GetSendToList()
  {
    // The send-to database is checked first. A list found only in mSettings is copied to mSendTos
    // and removed from mSettings, so it is moved at most once. If neither store has the key, the
    // cached list is returned unchanged.
    String name = IM.mLogonWindow.GetScreenName();
    String key = name + kStr_SendToListKey;
    
    try
      {
	if (mSendTos.find(key) >= 0)
	  mSendTos.getObject(key, mSendToList);
	else if (mSettings.find(key) >= 0)
	  {
	    // move old screen name to send-to DB
	    mSettings.getObject(key, mSendToList);
	    mSendTos.setObject(key, mSendToList);
	    mSettings.remove(key);	// remove old screen name from prefs DB
	  }
      } catch (SettingsDBException e) {
	mSendToList = new IMUsernameList(kMaxSendToListEntries);
      }
    
    return mSendToList;
  }

  
  /**
   * Reads only from mSendTos, without the move from mSettings that GetSendToList performs, and
   * copies the names into a new array in list order.
   */
  static String[] GetSendToUserNames()
  {
    String name = IM.mLogonWindow.GetScreenName();
    int i;
    int length;
    String[] userNames;
    
    
    try {
      mSendTos.getObject(name + kStr_SendToListKey, mSendToList);
    } catch (SettingsDBException e) {
      mSendToList = new IMUsernameList(kMaxSendToListEntries);
    }
    length = mSendToList.GetSize();
    userNames = new String[length];
    
    
    for (i = 0; i < length; ++i) {
      userNames[i] = mSendToList.GetUser(i);
    }
    
    return userNames;
  }

  
  static void SetSendToUserName(final String userName)
  {
    String name = IM.mLogonWindow.GetScreenName();
    
    // Going through GetSendToList first runs the move from mSettings and loads the account's list
    // before the name is added and the list saved.
    mSendToList = GetSendToList();
    mSendToList.AddUser(userName);
    mSendTos.setObject(name + kStr_SendToListKey, mSendToList);
  }
 
  // accessor for accept message flag

  static void SetDoAcceptMessage(int doAcceptMessage)
  {
    // The comparison is made against the stored value or its default, so setting the default on a
    // fresh store, for example 1 here, writes no key at all.
    if (GetDoAcceptMessage() != doAcceptMessage)
      {
	mSettings.setIntValue(kStr_DoAcceptMessageKey, doAcceptMessage);
      }
  }
  
  /**
   * A missing or unreadable key yields kDefaultDoAcceptMessage (1) rather than an error.
   */
  static int GetDoAcceptMessage()
  {
    int currentSetting;

    try
      {
	currentSetting = mSettings.getIntValue(kStr_DoAcceptMessageKey);
      }
    catch (SettingsDBException e)
      {
	currentSetting = kDefaultDoAcceptMessage;
      }

    return currentSetting;
  }

 
  // accessor for buddy alerts sound flag

  static void SetDoBuddyAlertRings(int doBuddyAlertRings)
  {
    // As with the accept-message flag, a write happens only on change.
    if (GetDoBuddyAlertRings() != doBuddyAlertRings)
      {
	mSettings.setIntValue(kStr_DoBuddyAlertRingsKey, doBuddyAlertRings);
      }
  }
  
  /**
   * Falls back to kDefaultDoBuddyAlertRings (1).
   */
  static int GetDoBuddyAlertRings()
  {
    int currentSetting;

    try
      {
	currentSetting = mSettings.getIntValue(kStr_DoBuddyAlertRingsKey);
      }
    catch (SettingsDBException e)
      {
	currentSetting = kDefaultDoBuddyAlertRings;
      }

    return currentSetting;
  }

 
  // Accessors for LastScreenName
  
  static void SetLastScreenName(String lastScreenName)
  {
    // A null from the store counts as different, so the first call always writes.
    String current = GetLastScreenName();
    
    if (current == null || !current.equals(lastScreenName))
      mSettings.setStringValue(kStr_LastScreenNameKey, lastScreenName);
  }

  
  static String GetLastScreenName()
  {
    // Whatever the store returns for a missing key comes back unchanged; callers here treat it as
    // possibly null.
    return mSettings.getStringValue(kStr_LastScreenNameKey);
  }
  
  
  // Accessors for LastPassword
  
  static void SetLastPassword(String lastPassword)
  {
    // The comparison uses the decrypted current value, and reading it also converts any plain-text
    // copy found in the store.
    String current = GetLastPassword();
    
    if (current == null || !current.equals(lastPassword))
    {
      // The password is stored as bytes encrypted by Crypto, and GetLastPassword decrypts the same
      // bytes.
      mSettings.setBytes(kStr_LastPasswordKey, Crypto.encryptString(lastPassword));
    }
  }
  
  
  // Returns the last saved password. A password found stored as plain text
  // is re-stored in encrypted form.
  static String GetLastPassword()
  {
    String lastPassword;
    
    try {
      lastPassword = Crypto.decryptString(mSettings.getBytes(kStr_LastPasswordKey));
    } catch (Exception ex) {
      lastPassword = mSettings.getStringValue(kStr_LastPasswordKey);
      if (!StringUtils.isEmpty(lastPassword)) {
	try {
	  // The key is removed first so that it then holds only the byte form. If re-storing fails,
	  // the error is only logged and the plain-text value is still returned.
	  mSettings.remove(kStr_LastPasswordKey);
	  mSettings.setBytes(kStr_LastPasswordKey, Crypto.encryptString(lastPassword));
	} catch (Exception newex) {
	  System.err.println("Exception setting LastPassword: " + newex.getMessage());
	}
      }
    }
    return lastPassword;
  }

  
  static void SetLastAwayMessage(String awayMessage)
  {
    String name = IM.mLogonWindow.GetScreenName();
     
    mLastAwayMessage = awayMessage;
    
    // Stored per account under the screen name plus kStr_LastAwayMessageKey, and cached for
    // GetLastAwayMessage.
    mSettings.setStringValue(name + kStr_LastAwayMessageKey, awayMessage);
  }

  
  static String GetLastAwayMessage()
  {
    // Returns the cache only; the store is read just in InitAccountPrefsFromStore.
    return mLastAwayMessage;
  }


  // Accessors for buddy group contracted/expanded state
  
  static void SaveFolderState(BuddyGroup inBuddyGroup)
  {
    // name of buddy group setting is just screen name and group name
    String folderName = IM.mLogonWindow.GetScreenName() + inBuddyGroup.getTitle();
    boolean folderState = inBuddyGroup.isOpen();
    
    // The state is stored as an int: 1 for open and 0 for closed. With no separator, "bob" and
    // group "Friends" give the key "bobFriends".
    mSettings.setIntValue(folderName, folderState ? 1 : 0);
  }
  
  
  static void RestoreFolderState(BuddyGroup inBuddyGroup)
  {
    String folderName = IM.mLogonWindow.GetScreenName() + inBuddyGroup.getTitle();
    
    // The group's current state is the fallback when no stored value exists.
    int folderState = inBuddyGroup.isOpen() ? 1 : 0;
    
    try {
      folderState = mSettings.getIntValue(folderName);
    } catch (SettingsDBException ex) {
      // A missing key is created from the current state, so setOpen below leaves the group as it
      // is and later reads find a value.
      SaveFolderState(inBuddyGroup);
    }
    
    // Any positive stored value counts as open.
    inBuddyGroup.setOpen((folderState > 0) ? true : false);
  }
  
  
  static void InitAccountPrefsFromStore()
  {
    // Needs the logon window to report the account's screen name; it loads the send-to list (with
    // its move), the buddy prefs and the away message, turning a null message into "".
    String name = IM.mLogonWindow.GetScreenName();
    
    mSendToList = GetSendToList();
    mBuddyPrefsList = GetBuddyPrefsList();
    mLastAwayMessage = mSettings.getStringValue(name + kStr_LastAwayMessageKey);
    if (mLastAwayMessage == null) mLastAwayMessage = "";
  }
  
  
  static void ResetAccountPrefs()
  {
    // Resets only the in-memory account caches; stored per-account data is kept.
    mSendToList = new IMUsernameList(kMaxSendToListEntries);
    mBuddyPrefsList = new IMBuddyPrefsList();
    mLastAwayMessage = "";
    
  }
  
  // delete account preferences
  static void DeleteAccountPrefs(String inAccountName)
  {
    // Removes the buddy prefs, send-to list and away message entries for the named account from
    // their respective stores.
    mSettings.remove(inAccountName + kStr_BuddyPrefsListKey);
    mSendTos.remove(inAccountName + kStr_SendToListKey);
    mSettings.remove(inAccountName + kStr_LastAwayMessageKey);
  }
  

  // delete buddy group folder state
  
  static void DeleteFolderState(BuddyGroup inBuddyGroup)
  {
    // Uses the same screen name plus title key as SaveFolderState.
    String folderName = IM.mLogonWindow.GetScreenName() + inBuddyGroup.getTitle();
    
    mSettings.remove(folderName);
  }
  

  // rename folder state
  
  static void RenameFolderState(BuddyGroup inBuddyGroup, String inNewName)
  {
    // first, get old folder state, then delete it
    String folderName = IM.mLogonWindow.GetScreenName() + inBuddyGroup.getTitle();
    // If the old key is missing, the failure is logged and 0 (closed) is written under the new
    // name; for example, renaming an unsaved group to "Work" stores 0 at screen name + "Work".
    int folderState = 0;
    
    try {
      folderState = mSettings.getIntValue(folderName);
      mSettings.remove(folderName);
    } catch (SettingsDBException ex) {
      System.err.println("RenameFolderState: folder state does not exist.");
    }
    
    // next, create new name->state mapping
    mSettings.setIntValue(IM.mLogonWindow.GetScreenName() + inNewName, folderState);
  }
  
  // accessor for display smiley icons
  
  static void SetDoSmileys(int doSmileys)
  {
    // Writes only when the value differs from the stored value or from kDefaultDoSmileys (1).
    if (GetDoSmileys() != doSmileys)
      {
	mSettings.setIntValue(kStr_DoSmileysKey, doSmileys);
      }
  }
  
  static int GetDoSmileys()
  {
    int currentSetting;
    
    try
      {
	currentSetting = mSettings.getIntValue(kStr_DoSmileysKey);
      }
    catch (SettingsDBException e)
      {
	currentSetting = kDefaultDoSmileys;
      }
    
    return currentSetting;
  }

  
  // accessor for display timestamps
  
  static void SetDoTimestamps(int doTimestamps)
  {
    // Writes only on change; the default is on (1).
    if (GetDoTimestamps() != doTimestamps)
      {
	mSettings.setIntValue(kStr_DoTimestampsKey, doTimestamps);
      }
  }
  
  static int GetDoTimestamps()
  {
    int currentSetting;
    
    try
      {
	currentSetting = mSettings.getIntValue(kStr_DoTimestampsKey);
      }
    catch (SettingsDBException e)
      {
	currentSetting = kDefaultDoTimestamps;
      }
    
    return currentSetting;
  }  

  
  // accessor for min timestamp interval
  
  static void SetTimestampsMin(int timestampsMin)
  {
    // Default minimum is kDefaultTimestampsMin (2).
    if (GetTimestampsMin() != timestampsMin)
      {
	mSettings.setIntValue(kStr_TimestampsMinKey, timestampsMin);
      }
  }
  
  static int GetTimestampsMin()
  {
    int currentSetting;
    
    try
      {
	currentSetting = mSettings.getIntValue(kStr_TimestampsMinKey);
      }
    catch (SettingsDBException e)
      {
	currentSetting = kDefaultTimestampsMin;
      }
    
    return currentSetting;
  }

  
  // accessor for max timestamp interval
  
  static void SetTimestampsMax(int timestampsMax)
  {
    // Default maximum is kDefaultTimestampsMax (10).
    if (GetTimestampsMax() != timestampsMax)
      {
	mSettings.setIntValue(kStr_TimestampsMaxKey, timestampsMax);
      }
  }
  
  static int GetTimestampsMax()
  {
    int currentSetting;
    
    try
      {
	currentSetting = mSettings.getIntValue(kStr_TimestampsMaxKey);
      }
    catch (SettingsDBException e)
      {
	currentSetting = kDefaultTimestampsMax;
      }
    
    return currentSetting;
  }
  
  
  // accessor for silent spam handling
  
  static void SetSilentSpam(int silentSpam)
  {
    // Writes only on change; the default is off (0).
    if (GetSilentSpam() != silentSpam)
      {
	mSettings.setIntValue(kStr_SilentSpamKey, silentSpam);
      }
  }
  
  static int GetSilentSpam()
  {
    int currentSetting;
    
    try
      {
	currentSetting = mSettings.getIntValue(kStr_SilentSpamKey);
      }
    catch (SettingsDBException e)
      {
	currentSetting = kDefaultSilentSpam;
      }
    
    return currentSetting;
  }
  
  
  // accessor for disable cancel button on IM screen
  
  static void SetDisableCancel(int disableCancel)
  {
    // Writes only on change; the default is off (0).
    if (GetDisableCancel() != disableCancel)
      {
	mSettings.setIntValue(kStr_DisableCancelKey, disableCancel);
      }
  }
  
  static int GetDisableCancel()
  {
    int currentSetting;
    
    try
      {
	currentSetting = mSettings.getIntValue(kStr_DisableCancelKey);
      }
    catch (SettingsDBException e)
      {
	currentSetting = kDefaultDisableCancel;
      }
    
    return currentSetting;
  }
  
  
  // accessor for automatically go Inactive after certain amount of user inactivity
  
  static void SetDoIdleTimeout(int doIdleTimeout)
  {
    // On change, the new setting is also pushed to the app as "idle-timeout". When enabled, it
    // sends the stored timeout times 60, so the default 10 gives "600"; when disabled, it sends
    // "0".
    if (GetDoIdleTimeout() != doIdleTimeout)
      {
	mSettings.setIntValue(kStr_DoIdleTimeoutKey, doIdleTimeout);
	mApp.IMP_Configure("idle-timeout", (doIdleTimeout > 0 ? String.valueOf(GetIdleTimeout() * 60) : "0"));
      }
  }
  
  static int GetDoIdleTimeout()
  {
    int currentSetting;
    
    try
      {
	currentSetting = mSettings.getIntValue(kStr_DoIdleTimeoutKey);
      }
    catch (SettingsDBException e)
      {
	currentSetting = kDefaultDoIdleTimeout;
      }
    
    return currentSetting;
  }
  
  
  // accessor for user inactivity time for going Inactive
  
  static void SetIdleTimeout(int idleTimeout)
  {
    // Pushes the new value times 60 when idle timeout is enabled and "0" when it is not; nothing
    // is pushed if the value is unchanged.
    if (GetIdleTimeout() != idleTimeout)
      {
	mSettings.setIntValue(kStr_IdleTimeoutKey, idleTimeout);
	mApp.IMP_Configure("idle-timeout", (GetDoIdleTimeout() > 0 ? String.valueOf(idleTimeout * 60) : "0"));
      }
  }
  
  static int GetIdleTimeout()
  {
    int currentSetting;
    
    try
      {
	currentSetting = mSettings.getIntValue(kStr_IdleTimeoutKey);
      }
    catch (SettingsDBException e)
      {
	currentSetting = kDefaultIdleTimeout;
      }
    
    return currentSetting;
  }
  
  
  static void SetShowIdleTimes(int showIdleTimes)
  {
    // Writes only on change; the default is on (1).
    if (GetShowIdleTimes() != showIdleTimes)
      {
	mSettings.setIntValue(kStr_ShowIdleTimesKey, showIdleTimes);
      }
  }
  
  static int GetShowIdleTimes()
  {
    int currentSetting;
    
    try
      {
	currentSetting = mSettings.getIntValue(kStr_ShowIdleTimesKey);
      }
    catch (SettingsDBException e)
      {
	currentSetting = kDefaultShowIdleTimes;
      }
    
    return currentSetting;
  }
  
  
  static void SetShowAwayMessages(int showAwayMessages)
  {
    // On change, IM is told to show away messages when the value is positive.
    if (GetShowAwayMessages() != showAwayMessages)
    {
      mSettings.setIntValue(kStr_ShowAwayMessagesKey, showAwayMessages);
      IM.showAwayMessages(showAwayMessages > 0 ? true : false);
    }
  }
  
  static int GetShowAwayMessages()
  {
    int currentSetting;
    
    try
      {
	currentSetting = mSettings.getIntValue(kStr_ShowAwayMessagesKey);
      }
    catch (SettingsDBException e)
      {
	currentSetting = kDefaultShowAwayMessages;
      }
    
    return currentSetting;
  }
  
  
  static void SetShowBuddyIcons(int showBuddyIcons)
  {
    // The whole bit mask is passed to IM, for example 6 for conversation and browser icons.
    if (GetShowBuddyIcons() != showBuddyIcons)
    {
      mSettings.setIntValue(kStr_ShowBuddyIconsKey, showBuddyIcons);
      IM.showBuddyIcons(showBuddyIcons);
    }
  }
  
  static int GetShowBuddyIcons()
  {
    int currentSetting;
    
    try
    {
      currentSetting = mSettings.getIntValue(kStr_ShowBuddyIconsKey);
    }
    catch (SettingsDBException e)
    {
      currentSetting = kDefaultShowBuddyIcons;
    }
    
    return currentSetting;
  }
  
  
  // accessor for display extra sets of smiley icons 
  
  static void SetUseExtraSmileys(int useExtraSmileys)
  {
    // Writes only on change; the default is on (1).
    if (GetUseExtraSmileys() != useExtraSmileys)
    {
      mSettings.setIntValue(kStr_UseExtraSmileysKey, useExtraSmileys);
    }
  }
  
  static int GetUseExtraSmileys()
  {
    int currentSetting;
    
    try
    {
      currentSetting = mSettings.getIntValue(kStr_UseExtraSmileysKey);
    }
    catch (SettingsDBException e)
    {
      currentSetting = kDefaultUseExtraSmileys;
    }
    
    return currentSetting;
  }
  
  
  // accessor for allow manual configuration
  
  static void SetAllowManualConfig(int allowManualConfig)
  {
    // Writes only on change; the default is off (0).
    if (GetAllowManualConfig() != allowManualConfig)
    {
      mSettings.setIntValue(kStr_AllowManualConfigKey, allowManualConfig);
    }
  }
  
  static int GetAllowManualConfig()
  {
    int currentSetting;
    
    try
    {
      currentSetting = mSettings.getIntValue(kStr_AllowManualConfigKey);
    }
    catch (SettingsDBException e)
    {
      currentSetting = kDefaultAllowManualConfig;
    }
    
    return currentSetting;
  }
  
  
  // accessor for new account URL
  
  static void SetNewAccountURL(String newAccountURL)
  {
    // Writes unconditionally. Because the getter treats an empty string as missing, setting ""
    // brings back the default.
    mSettings.setStringValue(kStr_NewAccountURLKey, newAccountURL);
  }
  
  static String GetNewAccountURL()
  {
    String currentSetting;
    
    currentSetting = mSettings.getStringValue(kStr_NewAccountURLKey);
    // Null and empty values both fall back to kDefaultNewAccountURL.
    if (currentSetting == null || currentSetting.length() == 0)
    {
      currentSetting = kDefaultNewAccountURL;
    }
    
    return currentSetting;
  }
  
  
  // accessor for forgot password URL
  
  static void SetForgotPasswordURL(String forgotPasswordURL)
  {
    mSettings.setStringValue(kStr_ForgotPasswordURLKey, forgotPasswordURL);
  }
  
  static String GetForgotPasswordURL()
  {
    String currentSetting;
    
    currentSetting = mSettings.getStringValue(kStr_ForgotPasswordURLKey);
    // Null and empty values both fall back to kDefaultForgotPasswordURL.
    if (currentSetting == null || currentSetting.length() == 0)
    {
      currentSetting = kDefaultForgotPasswordURL;
    }
    
    return currentSetting;
  }
  
  
  // accessor for privacy policy URL
  
  static void SetPrivacyPolicyURL(String privacyPolicyURL)
  {
    mSettings.setStringValue(kStr_PrivacyPolicyURLKey, privacyPolicyURL);
  }
  
  static String GetPrivacyPolicyURL()
  {
    String currentSetting;
    
    currentSetting = mSettings.getStringValue(kStr_PrivacyPolicyURLKey);
    // Null and empty values both fall back to kDefaultPrivacyPolicyURL.
    if (currentSetting == null || currentSetting.length() == 0)
    {
      currentSetting = kDefaultPrivacyPolicyURL;
    }
    
    return currentSetting;
  }
  
  
  // accessor for chat history
  
  static void SetChatHistoryMax(int chatHistoryMax)
  {
    // Writes only on change; the default is 10240.
    if (GetChatHistoryMax() != chatHistoryMax)
      {
	mSettings.setIntValue(kStr_ChatHistoryMaxKey, chatHistoryMax);
      }
  }
  
  static int GetChatHistoryMax()
  {
    int currentSetting;
    
    try
      {
	currentSetting = mSettings.getIntValue(kStr_ChatHistoryMaxKey);
      }
    catch (SettingsDBException e)
      {
	currentSetting = kDefaultChatHistoryMax;
      }
    
    return currentSetting;
  }
  
  
  // accessor for settings version

  static void SetSettingsVersion(int version)
  {
    // InitPrefsFromStore calls this after conversion, so the store records kSettingsVersion.
    if (GetSettingsVersion() != version)
      {
	mSettings.setIntValue(kStr_SettingsVersionKey, version);
      }
  }
  

  // accessor for automatic reconnect

  static void SetReconnectAutomatically(int reconnectAutomatically)
  {
    // Writes only on change; the default is on (1).
    if (GetReconnectAutomatically() != reconnectAutomatically)
      {
	mSettings.setIntValue(kStr_AutoReconnectKey, reconnectAutomatically);
      }
  }

  static int GetReconnectAutomatically()
  {
    int currentSetting;

    try
      {
	currentSetting = mSettings.getIntValue(kStr_AutoReconnectKey);
      }
    catch (SettingsDBException e)
      {
	currentSetting = kDefaultAutoReconnect;
      }

    return currentSetting;
  }


  // accessor for has-buddy-icon flag
  
  static void SetHasBuddyIcon(int hasBuddyIcon)
  {
    // This is a per-account flag, and the comparison reads the same account's key.
    String name = IM.mLogonWindow.GetScreenName();
    
    if (GetHasBuddyIcon() != hasBuddyIcon)
      mSettings.setIntValue(name + kStr_HasBuddyIconKey, hasBuddyIcon);
  }
  
  static int GetHasBuddyIcon()
  {
    int currentSetting;
    String name = IM.mLogonWindow.GetScreenName();
       
    try
      {
		currentSetting = mSettings.getIntValue(name + kStr_HasBuddyIconKey);
      }
    catch (SettingsDBException e)
      {
		currentSetting = kDefaultHasBuddyIcon;
      }
    
    return currentSetting;
  }
  
  
  // accessor for buddy icon image
  
  static void SetBuddyIcon(Bitmap buddyIcon)
  {
    String name = IM.mLogonWindow.GetScreenName();
    
    if (buddyIcon != null)
      {			// set buddy icon to specified image
		// The buffer is sized by getFlattenedSize so that flatten at offset 0 fills it exactly.
		// The bytes are stored under the account's icon key.
		byte[] packedIcon = new byte[Bitmap.getFlattenedSize(buddyIcon)];
		Bitmap.flatten(buddyIcon, packedIcon, 0);	// pack the icon
		mSettings.setBytes(name + kStr_BuddyIconKey, packedIcon);
      }
    else
      {			// set icon to null
		// A null icon removes the stored entry, so GetBuddyIcon returns null afterwards; the app
		// is told to update in both cases.
		mSettings.remove(name + kStr_BuddyIconKey);
      }
    
    mApp.updateBuddyIcon();
  }
  
  static Bitmap GetBuddyIcon()
  {
    Bitmap currentSetting;
    byte[] byteSetting;
    String name = IM.mLogonWindow.GetScreenName();
    
    try
      {
		byteSetting = mSettings.getBytes(name + kStr_BuddyIconKey);
      }
    catch (SettingsDBException e)
      {
		byteSetting = null;
      }
    
    // Returns null when no bytes are stored or when decoding throws any Exception or Error, so
    // unreadable data produces no icon rather than an exception.
    if (byteSetting != null)
      {
	try
	  {
	    currentSetting = Bitmap.newFromFlattenedData(byteSetting, 0);
	  }
	catch (Exception ex)
	  {
	    currentSetting = null;
	  }
	catch (Error err)
	  {
	    currentSetting = null;
	  }
      }
    else currentSetting = null;
    
    return currentSetting;
  }
  
  static byte[] GetIconAsJPEG(Bitmap icon)
  {
	byte[] data = null;
	 
	// A null icon gives null, and GetIconBase64 turns that into an empty string.
	if (icon != null)
	  {
	    // convert the bitmap into JPEG data
		data = convertToJPEG(icon);
	  }
	
	return data;
  }
	  
  static String GetIconBase64(Bitmap icon)
  {
	String base64Data = "";
	byte[] data = GetIconAsJPEG(icon);
	
	// Only non-null JPEG data is encoded; otherwise the result stays "".
	if (data != null)
	  {
		// base-64 encode it
		base64Data = Base64.encode(data);		
	  }
	
	return base64Data;
  }
	
  static void setEncryptPasswords(int encryptPasswords)
  {
	// Writes only on change; the default is off (0).
	if (getEncryptPasswords() != encryptPasswords)
	  {
		mSettings.setIntValue(kStr_EncryptPasswordsKey, encryptPasswords);
	  }
  }
	
  static int getEncryptPasswords()
  {
    int currentSetting;
    
    try
      {
		currentSetting = mSettings.getIntValue(kStr_EncryptPasswordsKey);
      }
    catch (SettingsDBException e)
      {
		currentSetting = kDefaultEncryptPasswords;
      }
    
    return currentSetting;
  }
	
	
  static int GetSettingsVersion()
  {
    int currentSetting;
    
    try
      {
		// A missing key reads as kDefaultSettingsVersion (1), which makes InitPrefsFromStore run
		// the 1 to 3 conversion.
		currentSetting = mSettings.getIntValue(kStr_SettingsVersionKey);
      }
    catch (SettingsDBException e)
      {
	currentSetting = kDefaultSettingsVersion;
      }
    
    return currentSetting;
  }


  /* conversion routines */

  static void ConvertSettingsData(int fromVersion, int toVersion)
  {
    // Handles only the 1 to 3 case. Each global ring tone is re-read and, if it has an old ID,
    // converted in place and saved, and every account's buddy ring tones are then converted as
    // well.
    if (fromVersion == 1 && toVersion == 3)
    {
      RingToneObject ringTone;
      
      // convert old-style ring tone IDs to new ones
      
      ringTone = GetLogonNotification();
      if (RingToneNeedsConversion(ringTone))
      {
	SetLogonNotification(ConvertRingTone(ringTone));
      }
      
      ringTone = GetLogoffNotification();
      if (RingToneNeedsConversion(ringTone))
      {
	SetLogoffNotification(ConvertRingTone(ringTone));
      }
      
      ringTone = GetNewMessageNotification();
      if (RingToneNeedsConversion(ringTone))
      {
	SetNewMessageNotification(ConvertRingTone(ringTone));
      }
      
      // do the same for custom ring tones
      
      ConvertCustomBuddyRingTones();
	  
	  // re-get buddy prefs list if already logged on
	  
	  if (mApp.LoggedOn())
		mBuddyPrefsList = GetBuddyPrefsList();
	  
    }
  }
  
  static void ConvertCustomBuddyRingTones()
  {
    // Covers each account name in mAccounts, converting the buddy prefs list stored for each one.
    String[] userNames = GetUserNames();
    int i;
    
    for (i = 0; i < userNames.length; ++i)
        ConvertRingTonesForUsername(userNames[i]);
  }
          
      
  static void ConvertRingTonesForUsername(String username)
  {
    boolean changed = false;
    // Loads into a fresh list, leaving the cached mBuddyPrefsList untouched until
    // ConvertSettingsData reloads it.
    IMBuddyPrefsList prefsList = new IMBuddyPrefsList();
    
    try {
      mSettings.getObject(username + kStr_BuddyPrefsListKey, prefsList);
      
      Iterator i = prefsList.mEntries.values().iterator();
      
      while (i.hasNext())
      {
        BuddyPrefs prefs = (BuddyPrefs)i.next();
    	
        if (RingToneNeedsConversion(prefs.logonNotification))
        {
          changed = true;
          prefs.logonNotification = ConvertRingTone(prefs.logonNotification);
        }

        if (RingToneNeedsConversion(prefs.logoffNotification))
        {
          changed = true;
          prefs.logoffNotification = ConvertRingTone(prefs.logoffNotification);
        }

        if (RingToneNeedsConversion(prefs.newMessageNotification))
        {
          changed = true;
          prefs.newMessageNotification = ConvertRingTone(prefs.newMessageNotification);
        }
      }
    } catch (SettingsDBException e) {
	   // A missing or unreadable list is logged and skipped; since changed is still false, nothing
	   // is written for that account.
	   System.err.println("IM: ConvertRingTonesForUsername caught exception: " + e.getMessage());
    }
        
    // The list is rewritten only if at least one ring tone was changed.
    if (changed)
      mSettings.setObject(username + kStr_BuddyPrefsListKey, prefsList);
  }

  static boolean RingToneNeedsConversion(RingToneObject ringTone)
  {
    // Returns true for IDs 1, 2, 3, 1001, 1002 and 1003, and false for null. Converted IDs such as
    // 65537 match none of these, so running the conversion again changes nothing.
    return ((ringTone != null) && 
      ((ringTone.mID == 1) || (ringTone.mID == 2) || (ringTone.mID == 3) ||
       (ringTone.mID == k1_0SoundDooropen) ||
       (ringTone.mID == k1_0SoundDoorslam) ||
       (ringTone.mID == k1_0SoundImrcv)));
  }
  
  static RingToneObject ConvertRingTone(RingToneObject ringTone)
  {
    // Mutates and returns the same object and needs a non-null argument. For example, 1002 becomes
    // 2, then 2 | 0x10000 = 65538, which equals the default logoff ID.
    if (ringTone.mID == k1_0SoundDooropen) ringTone.mID = 1;
    if (ringTone.mID == k1_0SoundDoorslam) ringTone.mID = 2;
    if (ringTone.mID == k1_0SoundImrcv) ringTone.mID = 3;
    ringTone.mID |= 0x10000;
    
    return ringTone;
  }  
  
  /* utility routines */
  
  static byte[] convertToJPEG(Bitmap in)
  {
    // The scratch buffer holds width × height + 1000 bytes; a 40 × 40 icon, for example, gets
    // 2600.
    byte[] tmp = new byte[in.getWidth()*in.getHeight() + 1000];
    int len = ImageCodec.encodeJPEG(in, tmp, 75);
    // Only the len bytes that encodeJPEG reports as written are copied, so the spare buffer space
    // is not returned.
    byte[] out = new byte[len];
    System.arraycopy(tmp, 0, out, 0, len);      
    return out;
  }
}
