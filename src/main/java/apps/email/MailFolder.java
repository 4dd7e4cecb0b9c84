/*
 * Holds the MailBody messages of one mail folder on top of Folder, keeping a running byte total
 * and an unread count that is recomputed only when marked dirty. Messages arrive through
 * addItemNoDups, which rejects repeats using the sorted side list mSeen and touches DataManager,
 * or through insertItemSortedNoDups, which inserts in comparator order with an optional linear
 * duplicate scan. Folder's removal callbacks lower the total and mark the count dirty. Size
 * changes made through SetSize clamp at zero and ask the app's folder list to refresh. mSeen lives
 * until DoneRestoring drops it.
 */
package apps.email;

import danger.util.Collections;
import danger.util.Folder;

import java.util.Comparator;
import java.util.Vector;

public class MailFolder extends Folder
{
    /////////////////////////////////////////////////////////////////////
    // static vars
    /////////////////////////////////////////////////////////////////////
    private static MailComparatorByIndex sComparator = new MailComparatorByIndex();
    
    /////////////////////////////////////////////////////////////////////
    // member vars
    /////////////////////////////////////////////////////////////////////
    private int mNumUnread;
    /**
     * When true, mNumUnread is stale and NumUnread rescans the folder before answering; every add,
     * a removal of an unread message and InvalidateNumUnread set it.
     */
    private boolean mNumUnreadDirty;
    /**
     * Running byte total of the messages; kept up to date by SetSize on add and remove, or rebuilt
     * from scratch by CalcSize.
     */
    private int mSize;
    private int mIndex;        // sequence #
    private boolean mIsCustom;
    /**
     * Messages kept sorted by sComparator so addItemNoDups can binary-search for duplicates;
     * created lazily and released by DoneRestoring.
     */
    private Vector mSeen;
    private String mLocalizedTitle;
    /**
     * The title that mLocalizedTitle was computed from, compared by reference in
     * getLocalizedTitle.
     */
    private String mTitleAtLastLocalization;

    /////////////////////////////////////////////////////////////////////
    // accessors
    /////////////////////////////////////////////////////////////////////
    public final MailBody GetMessage(int inWhichMessage) { return (MailBody)getItem(inWhichMessage); }
    /**
     * The count is cached, so a folder of N messages is scanned only on the first call after
     * something marks it dirty.
     */
    public final int NumUnread() { if (mNumUnreadDirty) CalcNumUnread(); return mNumUnread; }
    private final void CalcNumUnread()
    {
        int i, n = size(), count = 0;
        MailBody mb;
        for (i = 0; i < n; i++)
        {
            // Every item is cast to MailBody, so the folder must hold only MailBody objects.
            mb = (MailBody)getItem(i);
            if (mb.IsUnread()) count++;
        }
        mNumUnread = count;
        // Clearing the flag here means later calls return the cached count until the next change.
        mNumUnreadDirty = false;
    }
    public final int Size() { return mSize; }
    
    /////////////////////////////////////////////////////////////////////
    // computes sum of sizes of all messages newer than numDays days
    /////////////////////////////////////////////////////////////////////
    public final int SizeForRecentDays(int numDays)
    {
        int i;
        int ni = size();
        MailBody mb;
        
        // An empty folder returns 0 without reading the clock.
        if (ni == 0) return 0;
        
        int now = EmailUtils.GetUnixTime();
        int then;
        // Cutoff in Unix seconds, for example numDays 7 gives now minus 604800; a message dated
        // exactly at the cutoff is still counted.
        int earliest_relevant = now - (numDays * 24 * 3600);
        int size = 0;
        for (i = 0; i < ni; i++)
        {
            mb = (MailBody)getItem(i);
            then = mb.GetDate();
            if (then >= earliest_relevant) size += mb.GetSize();
        }
        
        return size;
    }
    
    
    /////////////////////////////////////////////////////////////////////
    // binary search thru folder, when found duplicates print a message to the console.
    //  
    // Caution: this is O(logN) 
    /////////////////////////////////////////////////////////////////////
    public final void addItemNoDups(Object inMail)
    {
        MailBody mail = (MailBody)inMail;
        // The back-reference and current-folder title are set before the duplicate check, so even
        // a rejected duplicate ends up pointing at this folder.
        mail.mFolder = this;
        mail.SetCurrentFolder(getTitle());
        if (mSeen == null) mSeen = new Vector();
        // A negative result is taken as the bitwise complement of the insertion point, which
        // ~point below turns back into an index that keeps mSeen sorted.
        int point = Collections.binarySearch(mSeen, inMail, sComparator);
        if(point >= 0)
        {
            EmailUtils.Println(0, "duplicate " + getTitle() + ':' + mail.GetCurrentIndex());
            return;
        }
        // The message is recorded in mSeen before it is added, so a second add of an equal message
        // is reported as a duplicate and dropped.
        mSeen.insertElementAt(inMail, ~point);
        mNumUnreadDirty = true;
        SetSize(mSize + mail.GetSize());
        // Unlike insertItemSortedNoDups, this path also touches the message in DataManager.
        DataManager.TouchMail(mail);
        addItem(inMail);
    }
    
    /////////////////////////////////////////////////////////////////////
    // insert into sorted folder and bump size, but don't call touch.
    // duplicates are only checked when paranoid is set
    /////////////////////////////////////////////////////////////////////
    public final void insertItemSortedNoDups(Comparator inComparator, Object inMail, boolean paranoid)
    {
        MailBody mail = (MailBody)inMail;
        mail.mFolder = this;
        int id = mail.GetCurrentIndex();
        // Without paranoid, no duplicate check is done, and the message is never recorded in mSeen
        // either way.
        if (paranoid && IsDuplicate(id)) return;  // don't take dups
        mNumUnreadDirty = true;
        SetSize(mSize + mail.GetSize());
        // The size is raised before the insert, so the folder list refresh inside SetSize runs
        // before the item is present.
        insertItemSorted(inComparator, inMail);
    }
    
    /////////////////////////////////////////////////////////////////////
    // is there another message with the same index
    // caution: this is O(N) 
    /////////////////////////////////////////////////////////////////////
    private final boolean IsDuplicate(int inIndex)
    {
        int i, numItems = size();
        MailBody mail;
        for (i = 0; i < numItems; i++)
        {
            mail = (MailBody)getItem(i);
            // Matches on GetCurrentIndex only; the first equal index found ends the scan.
            if (inIndex == mail.GetCurrentIndex()) return true;
        }
        return false;
    }
    
    /////////////////////////////////////////////////////////////////////
    // get highest index in a folder
    /////////////////////////////////////////////////////////////////////
    public final int GetHighestIndex()
    {
        synchronized(this)
        {
        // Starting at 0 means an empty folder, or one whose indexes are all 0 or below, reports 0.
        int index = 0;
        int i, numItems = size();
        MailBody m;
        int temp;
        for (i = 0; i < numItems; i++)
        {
            m = GetMessage(i);
            temp = m.GetCurrentIndex();
            if (temp > index) index = temp;
        }
        return index;
        }
    }

    /////////////////////////////////////////////////////////////////////
    // is it a custom folder
    /////////////////////////////////////////////////////////////////////
    public final boolean IsCustomFolder() { return mIsCustom; }
    
    /////////////////////////////////////////////////////////////////////
    // mark as a custom folder
    /////////////////////////////////////////////////////////////////////
    public final void SetCustomFolder(boolean inIsCustom) { mIsCustom = inIsCustom; }
    
    /////////////////////////////////////////////////////////////////////
    // light refresh event
    /////////////////////////////////////////////////////////////////////
    public final void onRemoveAllItems()
    {
        mNumUnreadDirty = true;
        // Clearing everything resets the total to 0 and leaves the unread count to be recomputed.
        SetSize(0);
    }
    
    /////////////////////////////////////////////////////////////////////
    // light refresh event
    /////////////////////////////////////////////////////////////////////
    public final void onItemRemoved(Object item, int inItemNum)
    {
        MailBody mail = (MailBody)item;
        // Removing a read message leaves the unread count unchanged, so only unread removals force
        // a rescan.
        if (mail.IsUnread()) mNumUnreadDirty = true;
        // Subtracting the removed message's size keeps mSize in step with the remaining items;
        // SetSize clamps a negative result to 0.
        SetSize(mSize - mail.GetSize());
    }
    
    /////////////////////////////////////////////////////////////////////
    // set the folder size, clamping negative values to zero
    /////////////////////////////////////////////////////////////////////
    private final void SetSize(int inSize)
    {
        if (inSize < 0) inSize = 0;
        mSize = inSize; 
        // Every size change goes through here, so the app-wide folder list refreshes its size
        // display each time.
        Email.GetInstance().mFolders.RefreshSize();
    }
    
    /////////////////////////////////////////////////////////////////////
    // computes the sum of the sizes of all the messages
    /////////////////////////////////////////////////////////////////////
    public final void CalcSize()
    {
        // Writes mSize directly rather than through SetSize, so no folder list refresh or clamping
        // happens here.
        mSize = 0;
        Vector items = getItems();
        // Locks the item vector so the sum reads a consistent list while it walks it.
        synchronized(items)
        {
        int i;
        int numItems = items.size();
        MailBody m;
        for (i = 0; i < numItems; i++)
        {
            m = (MailBody)items.elementAt(i);
            mSize += m.GetSize();
        }
        }
    }
    
    /////////////////////////////////////////////////////////////////////
    // in case unread message is deleted, etc.
    /////////////////////////////////////////////////////////////////////
    public final void InvalidateNumUnread() { mNumUnreadDirty = true; }
    
    /////////////////////////////////////////////////////////////////////
    // sequence #
    /////////////////////////////////////////////////////////////////////
    public final void SetIndex(int inIndex) { mIndex = inIndex; }
    public final int GetIndex() { return mIndex; }
    
    /////////////////////////////////////////////////////////////////////
    // commit the folder flags whenever the open/closed state changes
    /////////////////////////////////////////////////////////////////////
    protected final void onSetOpen(boolean flag)
    {
        DataManager.TouchFolderFlags(this);
    }
    
    /////////////////////////////////////////////////////////////////////
    // call this after reading a large amount of mail into memory
    // this frees up the duplicate-check list
    /////////////////////////////////////////////////////////////////////
    public void DoneRestoring()
    {
        // After this, the next addItemNoDups starts a new empty list, so its duplicate check
        // covers only messages added from then on.
        mSeen = null;
    }

    /////////////////////////////////////////////////////////////////////
    // speed up folder name localization
    /////////////////////////////////////////////////////////////////////
    public String getLocalizedTitle() {
        String s = getTitle();
        // Reference comparison: the display name is recomputed only when getTitle returns a
        // different String object, for example after a rename.
        if (s != mTitleAtLastLocalization) {
            mLocalizedTitle = EmailUtils.GetFolderDisplayName(s);
            mTitleAtLastLocalization = s;
        }
        
        return mLocalizedTitle;
    }

    /////////////////////////////////////////////////////////////////////
    // INITIALIZATION
    /////////////////////////////////////////////////////////////////////
    private final void initFields()
	{
        mSeen = null;
        mLocalizedTitle = null;
        mTitleAtLastLocalization = null;
    }
    public MailFolder(String inTitle)
    {
        super(inTitle);
        // initFields clears the duplicate list and the localization cache before the counters are
        // set.
        initFields();
        
        mNumUnread = 0;
        // Starts dirty so the first NumUnread call counts the messages.
        mNumUnreadDirty = true;
        mSize = 0;
        // New folders are treated as custom until SetCustomFolder(false) is called.
        mIsCustom = true;
    }

}
