/*
 * Loads and stores the email app's preferences in two SettingsDB stores: app-local values (sort,
 * display flags, new-mail ringtone) and shared values (general mail flags, default account slot,
 * up to four account profiles). Init must run first; it opens both stores and either writes
 * defaults or reads stored values, rewriting any missing key with its default. Each setter updates
 * the static copy, persists it, and for shared values can also send the change to the service
 * through ProfileTransaction. Other code reads everything through static getters.
 */
package apps.email;

import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.audio.RingToneObject;
import danger.system.Settings;
import danger.util.StringUtils;

public class MailPrefs implements EmailCommands
{
    /////////////////////////////////////////////////////////////////////
    // static vars
    /////////////////////////////////////////////////////////////////////
    private static SettingsDB mPrefsStore;
    private static SettingsDB mSharedInfoStore;
    private static int mSortType; 
    private static int mSortOrder;
    private static RingToneObject mNewMailNotification;
    private static boolean mShowSizes;
    private static boolean mCrunchSubject;
    private static MailProfile[] mProfiles;
    private static GeneralMailInfo mMailInfo;
    private static int mDefaultAccountSlot;
    /**
     * Store names; existence of each is tested in Init to choose between defaults and stored
     * values.
     */
    public static final String  STR_MAIL_PREF_DB_NAME = "email_settings4";
    private static final String STR_SHARED_INFO_DBNAME = "email_sharedinfo2";
    
    private static final String STR_SORT_ORDER_KEY = "sortorder";
    private static final String STR_SORT_TYPE_KEY = "sorttype";
    private static final String STR_NEW_MAIL_KEY = "notify_new";
    private static final String STR_SHOW_SIZES = "showsizes";
    private static final String STR_CRUNCH_SUBJECT = "crunchsubject";
    private static final String STR_BALANCE_LINES = "balancelines";  // leftover defunct value
    private static final String STR_PROFILE = "profile";
    private static final String STR_GENERAL_FLAGS = "general";
    private static final String STR_DEFAULT_ACCOUNT = "defaultaccount";
    /**
     * Fixed size of mProfiles; slots 0 to 3, each kept under the key "profile" plus the slot
     * number.
     */
    private static final int MAX_PROFILES = 4;
    
    ////////////////////////////////////////////////////////////////////////
    // Initialize this piece. Returns true if the PrefStore had to be created.
    ////////////////////////////////////////////////////////////////////////
    static boolean Init() 
    { 
        boolean useDefaultPrefs = false;
        boolean useDefaultProfiles = false;

        // Each store's existence is tested before it is opened, and that result decides defaults
        // versus stored values for that store separately.
        if (!SettingsDB.findDB(STR_MAIL_PREF_DB_NAME)) useDefaultPrefs = true;
        mPrefsStore = new SettingsDB(STR_MAIL_PREF_DB_NAME, true);
        if (!SettingsDB.findDB(STR_SHARED_INFO_DBNAME)) useDefaultProfiles = true;
        mSharedInfoStore = new SettingsDB(STR_SHARED_INFO_DBNAME, false);

        // Prefs and profiles are initialized independently, so a missing shared store resets
        // profiles even when the local prefs exist.
        if (useDefaultPrefs) InitPrefsWithDefaults();
        else InitPrefsFromStore();
        if (useDefaultProfiles) InitProfilesWithDefaults();
        else InitProfilesFromStore();

        return useDefaultPrefs;
    }

    static void InitPrefsWithDefaults() 
    {  
        mSortType = 0;
        mSortOrder = 0;
        mNewMailNotification = new RingToneObject(1879048408);
        mDefaultAccountSlot = 0;
        
        // mMailInfo must exist before SetSaveCopy, which writes into it and into mSharedInfoStore;
        // passing false keeps this start-up default from being sent to the service.
        mMailInfo = new GeneralMailInfo();
        mMailInfo.AutoPurgeDays(7);
        SetSaveCopy(true, false);

        mPrefsStore.setIntValue(STR_SORT_ORDER_KEY, 0, true);
        mPrefsStore.setIntValue(STR_SORT_TYPE_KEY, 0, true);
        // Show-sizes and crunch-subject are stored as 0, matching the false values their static
        // fields already hold.
        mPrefsStore.setIntValue(STR_SHOW_SIZES, 0, true);
        mPrefsStore.setIntValue(STR_CRUNCH_SUBJECT, 0, true);
        mPrefsStore.setObject(STR_NEW_MAIL_KEY, mNewMailNotification, true);
        
        mSharedInfoStore.setObject(STR_GENERAL_FLAGS, mMailInfo, true);
        mSharedInfoStore.setIntValue(STR_DEFAULT_ACCOUNT, mDefaultAccountSlot, true);
    }

    static void InitProfilesWithDefaults()
    {
        String user = Settings.getUserName();
        
        // A fresh array leaves slots 1 to 3 empty; only slot 0 gets a valid profile with the
        // device user's login.
        mProfiles = new MailProfile[MAX_PROFILES];
        mProfiles[0] = new MailProfile();
        mProfiles[0].SetSlot(0);
        mProfiles[0].SetValid(true);
        mProfiles[0].SetLogin(user);
        mSharedInfoStore.setObject(STR_PROFILE + "0", mProfiles[0], true);
    }

    static void InitPrefsFromStore() 
    { 
        // Each value below is read in its own try block, so one missing key falls back to its
        // default and is written back without affecting the others.
        mMailInfo = new GeneralMailInfo();
        try 
        {
            mSortType = mPrefsStore.getIntValue(STR_SORT_TYPE_KEY);
        } catch ( SettingsDBException e ) {
            mSortType = 0;
            mPrefsStore.setIntValue(STR_SORT_TYPE_KEY, mSortType);
        }
        try 
        {
            mSortOrder = mPrefsStore.getIntValue(STR_SORT_ORDER_KEY);
        } catch ( SettingsDBException e ) {
            mSortOrder = 0;
            mPrefsStore.setIntValue(STR_SORT_ORDER_KEY, mSortOrder);
        }
        try 
        {
            mShowSizes = false;
            // Booleans are stored as ints, and only the value 1 counts as true.
            if (mPrefsStore.getIntValue(STR_SHOW_SIZES) == 1) mShowSizes = true;
        } catch ( SettingsDBException e ) {
            mShowSizes = false;
            mPrefsStore.setIntValue(STR_SHOW_SIZES, 0);
        }
        try 
        {
            mCrunchSubject = false;
            if (mPrefsStore.getIntValue(STR_CRUNCH_SUBJECT) == 1) mCrunchSubject = true;
        } catch ( SettingsDBException e ) {
            mCrunchSubject = false;
            mPrefsStore.setIntValue(STR_CRUNCH_SUBJECT, 0);
        }
        try 
        {
            mDefaultAccountSlot = mSharedInfoStore.getIntValue(STR_DEFAULT_ACCOUNT);
        } catch ( SettingsDBException e ) {
            mDefaultAccountSlot = 0;
            mSharedInfoStore.setIntValue(STR_DEFAULT_ACCOUNT, 0);
        }
        
        try 
        {
            mSharedInfoStore.getObject(STR_GENERAL_FLAGS, mMailInfo);
        } catch ( SettingsDBException e ) {
            mMailInfo = new GeneralMailInfo();
            mSharedInfoStore.setObject(STR_GENERAL_FLAGS, mMailInfo);
        }

        // Runs after the sort type and order are loaded so folder contents are re-sorted with the
        // stored settings.
        Email.GetInstance().ResortFolderItems(); 

        // getObject fills this object in place, so when the key is absent the default ringtone
        // stays and is then saved.
        mNewMailNotification = new RingToneObject(1879048408);
        try 
        {
            mPrefsStore.getObject(STR_NEW_MAIL_KEY, mNewMailNotification);
        } catch ( SettingsDBException e ) {
            mPrefsStore.setObject(STR_NEW_MAIL_KEY, mNewMailNotification);
        }
    }

    static void InitProfilesFromStore()
    {
        mProfiles = new MailProfile[MAX_PROFILES];
        for (int i=0; i < MAX_PROFILES; i++)
        {
            // Only slots whose key exists are allocated; the rest stay null.
            if (mSharedInfoStore.find(STR_PROFILE + i) != -1)
            {
                mProfiles[i] = new MailProfile();
                try
                {
                    // If the read fails, the slot keeps an empty MailProfile rather than null, so
                    // it still counts in NumProfiles.
                    mSharedInfoStore.getObject(STR_PROFILE + i, mProfiles[i]);
                }
                catch (SettingsDBException e)
                {
                    EmailUtils.Println(1, "MailPrefs - InitFromStore could not find profile " + i);
                }
            }
        }
        // InitProfilesWithDefaults replaces the whole array, so when slot 0 is missing or has an
        // empty login, any profiles loaded into slots 1 to 3 are discarded as well.
        if (mProfiles[0] == null || StringUtils.isEmpty(mProfiles[0].GetLogin())) InitProfilesWithDefaults();
    }
    
    static void ShowSizes(boolean inShowSizes)
    { 
        mShowSizes = inShowSizes; 
        mPrefsStore.setIntValue(STR_SHOW_SIZES, ((mShowSizes) ? 1 : 0));
        // Refreshes the browse window subtitle immediately so the change shows without a reload.
        Email.GetInstance().mBrowseWindow.SetSubtitle();
    }
    
    static boolean ShowSizes() { return mShowSizes; }
    static void setCrunchSubject(boolean b)
    {
        mCrunchSubject = b;
        mPrefsStore.setIntValue(STR_CRUNCH_SUBJECT, ((mCrunchSubject) ? 1 : 0));
    }
    static boolean getCrunchSubject() { return mCrunchSubject; }
    static void SetSortOrder(int inOrder) { mSortOrder = inOrder; mPrefsStore.setIntValue(STR_SORT_ORDER_KEY, inOrder);}
    static int GetSortOrder() { return mSortOrder; }
    static void SetSortType(int inType) { mSortType = inType; mPrefsStore.setIntValue(STR_SORT_TYPE_KEY, inType);}
    static int GetSortType() { return mSortType; }  
    // shared settings
    static final GeneralMailInfo GetGeneralMailInfo() { return mMailInfo; }
    static final void SetGeneralMailInfo(GeneralMailInfo inInfo, boolean inTellService)
    { 
        mMailInfo = inInfo; 
        mSharedInfoStore.setObject(STR_GENERAL_FLAGS, mMailInfo); 
        // The two branches are exclusive: when the service is told, the local windows are not
        // refreshed here.
        if (inTellService) ProfileTransaction.EditGeneralFlags();
        else
        {
            Email.GetInstance().GetPrefsWindow().Refresh();
            Email.GetInstance().GetAttachmentLimits().Refresh();
            Email.GetInstance().GetMessageManagement().Refresh();
        }
    }
    static final int GetDefaultAccountSlot() 
    { 
        // Falls back to slot 0 when the stored slot is empty, without changing the stored value.
        if (mProfiles[mDefaultAccountSlot] == null) return 0;
        return mDefaultAccountSlot; 
    }
    static final void SetDefaultAccountSlot(int inSlot, boolean inTellService) 
    { 
        // Setting the same slot again does nothing, so it neither writes to the store nor notifies
        // the service.
        if (inSlot == mDefaultAccountSlot) return;
        mDefaultAccountSlot = inSlot; 
        mSharedInfoStore.setIntValue(STR_DEFAULT_ACCOUNT, mDefaultAccountSlot);
        if (inTellService) ProfileTransaction.EditGeneralFlags();
    }
    
    // ringtones for new mail
    static void SetNewMailNotification(RingToneObject inNotify) 
    { 
        mNewMailNotification = inNotify; 
        mPrefsStore.setObject(STR_NEW_MAIL_KEY, inNotify);
    }
    
    // ringtones for new mail
    static RingToneObject GetNewMailNotification() { return mNewMailNotification; }  
    
    // when a folder name changes, we have to edit all the profiles referencing that folder
    static final void ProcessFolderNameChange(String inOldName, String inNewName)
    {
        int i;
        MailProfile p;
        synchronized(mProfiles)
        {
        // Walks every slot, skipping empty ones; names match ignoring case, and each matching
        // profile is rewritten and sent to the service.
        int maxProfiles = MaxProfiles();
        for (i = 0; i < maxProfiles; i++)
        {
            p = GetProfile(i);
            if (p != null && inOldName.equalsIgnoreCase(p.GetFolder()))
            {
                p.SetFolder(inNewName);
                SetProfile(p, i, true);
            }
        }
        }
    }
        
    // profiles for acount management
    static void SetProfile(MailProfile inProfile, int inIndex, boolean inTellService)
    { 
        // The array slot is updated before persisting, so GetProfile sees the change at once.
        mProfiles[inIndex] = inProfile;
        if (inProfile == null)
        {
            if (inTellService) ProfileTransaction.Delete(inIndex);
            mSharedInfoStore.remove(STR_PROFILE + inIndex);
            // Deleting the default account moves the default back to slot 0.
            if (inIndex == mDefaultAccountSlot) SetDefaultAccountSlot(0, inTellService);
        }
        else
        {
            // The slot number is stamped on the profile so it matches the key it is stored under.
            inProfile.SetSlot(inIndex);
            if (inTellService)
            {
                ProfileTransaction.Edit(inProfile, inIndex);
                // The profile is marked as verifying only when the edit is sent to the service,
                // and it is persisted afterwards.
                inProfile.SetVerifying();
            }
            mSharedInfoStore.setObject(STR_PROFILE + inIndex, inProfile);
        }
    }
    
    static MailProfile GetProfile(int inIndex) { return mProfiles[inIndex]; }
    
    static final int NumProfiles()
    {
        int i;
        int count = 0;
        for (i = 0; i < MAX_PROFILES; i++)
        {
            // Counts occupied slots; slots need not be contiguous, so the count is not the highest
            // used index.
            if (mProfiles[i] != null) count++;
        }
        
        return count;
    }
    
    static final int MaxProfiles() {  return MAX_PROFILES; }
    
    
    // general mail flags
    public static final boolean GetAutoPurge() { return mMailInfo.AutoPurge(); }
    
    static final void SetAutoPurge(boolean inPurge, boolean inTellService)
    {
        // The general flags object is shared, so this mutates it in place, persists the whole
        // object, and optionally notifies the service; SetAutoEmptyTrash and SetSaveCopy follow
        // the same pattern.
        mMailInfo.AutoPurge(inPurge);
        mSharedInfoStore.setObject(STR_GENERAL_FLAGS, mMailInfo); 
        if (inTellService) ProfileTransaction.EditGeneralFlags();
    }
    
    public static final int GetAutoPurgeDays() { return mMailInfo.GetAutoPurgeDays(); }
    
    public static final boolean GetAutoEmptyTrash() { return mMailInfo.AutoEmptyTrash(); }

    static final void SetAutoEmptyTrash(boolean inEmpty, boolean inTellService)
    {
        mMailInfo.AutoEmptyTrash(inEmpty);
        mSharedInfoStore.setObject(STR_GENERAL_FLAGS, mMailInfo); 
        if (inTellService) ProfileTransaction.EditGeneralFlags();
    }
    
    public static final boolean GetSaveCopy() { return mMailInfo.SaveCopies(); }
    
    static final void SetSaveCopy(boolean inSave, boolean inTellService)
    {
        mMailInfo.SaveCopies(inSave);
        mSharedInfoStore.setObject(STR_GENERAL_FLAGS, mMailInfo); 
        if (inTellService) ProfileTransaction.EditGeneralFlags();
    }
}
