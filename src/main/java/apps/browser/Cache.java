/*
 * Keeps an in-memory, size-bounded cache of CacheEntry objects and mirrors each entry's bytes into
 * a DataStore record so the cache survives restarts. Entries live in a circular doubly linked list
 * around the sentinel mList, with the most recent entry right after the sentinel. Adds go to the
 * front and trimming removes from the back. Each removal unlinks the entry, deletes its DataStore
 * record, adjusts the size and count, and may tell the network side through the dispatcher.
 * getTheCache builds the single instance, which finds or creates the store and rebuilds the list
 * from it; the mutating methods lock on that instance.
 */
package apps.browser;

import danger.app.DataStore;
import danger.io.ProgressiveInputStream;
import danger.io.Storable;
import danger.system.Hardware;
import danger.util.StringKeyValuePair;

import java.io.IOException;
import java.util.Vector;

public class Cache implements Resources {

  private static final boolean VERIFY_DELETE_ENTRY = false;
  /**
   * Gates the server notices sent from RemoveEntry and clearAll; when false, neither method sends
   * a message whatever its argument says.
   */
  private static final boolean SEND_CACHE_CHANGES = true;
  
  // cache types
  static final int TYPE_ALL = 0;
  /**
   * The type values are distinct bits; clear and PrintList each act on exactly one of them, and
   * any other value, TYPE_ALL included, means every entry.
   */
  static final int TYPE_KBC = 1;
  static final int TYPE_IMAGE = 2;
  static final int TYPE_JS = 4;
	
  // cache DB (saved to disk)
  static final String kDBName = "cache";
  /**
   * Holds one record per persisted entry; the record's UID is stored in the entry through
   * setCacheDBUid so RemoveEntry can delete it later.
   */
  private DataStore mCacheDB;
  /**
   * Next UID to hand out; RestoreCache raises it above every UID it finds in the store.
   */
  private int mCacheDBNextUID;
	
  // UID
  static final int kInvalidUID = -1;

  // default size
  private static final int kMaxSize = 800 * 1024;

  /**
   * The single instance, assigned in the constructor and used by the static debug commands.
   */
  private static Cache sMe;

  // cache list. Head is the most recent entry.
  CacheEntry mList;

  // size
  private int mSize;
  /**
   * Sum of getEntrySize over the linked entries: Add increases it, RemoveEntry decreases it and
   * clearAll sets it to zero.
   */
  private int mCurrentSize;
  
  // number of entries
  private int mNumEntries;
  
  // whether or not to skip script entries when trimming the cache
  private boolean mLockScriptEntries;

  /**
   * Rebuilds the list from the stored records in index order, pushing each to the front, so the
   * last record ends up as the most recent entry. When a bad record is removed, the records after
   * it shift down one index, so i and count are both decremented to avoid skipping the one that
   * moves into slot i.
   */
  void RestoreCache()
  {
    if (BDEBUG.CACHE_VERBOSE)
      BDEBUG.print("Cache.RestoreCache: count= " + mCacheDB.getRecordCount());
    int count = mCacheDB.getRecordCount();
    for (int i=0; i<count; i++) {
      byte[] data = mCacheDB.getRecordData(i);
      int flags = mCacheDB.getRecordFlags(i);
      int uid = mCacheDB.getRecordUID(i);
      boolean bad = false;
      if (BDEBUG.CACHE_VERBOSE)
        BDEBUG.print("  [" + i + "] uid=" + uid + ", flags=" + flags + ", len=" + data.length);
      if (data != null && data.length > 0) {
        CacheEntry entry = new CacheEntry();
        try {
          entry.restore(data,uid,flags);
          // Not written back to the store, because the record already exists; the size limit is
          // not enforced during the restore.
          Add(entry,false,false);
        } catch (IOException ex) {
          bad = true;
        }
        // Stored UIDs 3 and 7 leave the counter at 8. A stored UID of -2 would make the counter
        // equal kInvalidUID, so it is bumped to 0.
        if (uid >= mCacheDBNextUID) {
          mCacheDBNextUID = uid + 1;
          if (mCacheDBNextUID == kInvalidUID)
            ++mCacheDBNextUID;
        }
      }
      else
        bad = true;
      if (bad) {
        if (BDEBUG.CACHE_INFO)
          BDEBUG.print("  [" + i + "] is BAD");
        mCacheDB.removeRecord(i);
        --i;
        --count;
      }
    }
  }
 
  /**
   * Uses a post-increment and never returns kInvalidUID: with the counter at -1 it returns 0 and
   * leaves the counter at 1.
   */
  int GetNextUID()
  {
    int retVal = mCacheDBNextUID++;
    if (retVal == kInvalidUID)
      retVal = mCacheDBNextUID++;
    return retVal;
  }
  
  /**
   * Clamps the request to kMaxSize (819200) and trims at once, so shrinking the limit evicts
   * entries right away.
   */
  void SetSize(int newSize)
  {
    synchronized (this)
    {
      // never exceed kMaxSize
      if (newSize < kMaxSize)
        mSize = newSize;
      else
        mSize = kMaxSize;
      ensureSizeLimit(mSize);
    }
  }
  
  int getCacheEntryCount()
  {
    return mNumEntries;
  }

  // make sure the current size doesn't exceed the desired size
  void ensureSizeLimit(int limit)
  {
    synchronized (this)
    {
      if (mCurrentSize <= limit)
        return;
      
      // Walks from the tail, the least recent entry, toward the head. If only locked script
      // entries remain, the loop stops at the sentinel while the size is still over the limit.
      CacheEntry entry = mList.mPrev;
      while (mCurrentSize > limit && entry != mList) {
        // locked script entries are left in place
        if (mLockScriptEntries && entry.isJavascript()) {
          if (BDEBUG.CACHE_VERBOSE)
            BDEBUG.print("[cache] ensure size, skip script entry " + entry.getURL());
        } else
          RemoveEntry(entry,true/*sendCacheUpdate*/);
        // This still works after RemoveEntry, because removal rewires the neighbours but leaves
        // the removed entry's own mPrev in place.
        entry = entry.mPrev;
      }
    }
  }

  private final void Add(CacheEntry inEntry)
  {
    Add(inEntry,true,true);
  }


  /**
   * Links the entry in after the sentinel, counts its size, trims to mSize, and then stores the
   * stream bytes under a fresh UID. An entry whose stream or bytes are null gets no record and
   * keeps the UID it already had.
   */
  private final void Add(CacheEntry inEntry, boolean ensureLimit, boolean addToDB)
  {
    synchronized (this)
    {
      inEntry.mNext = mList.mNext;
      inEntry.mPrev = mList;
      mList.mNext.mPrev = inEntry;
      mList.mNext = inEntry;
      mCurrentSize += inEntry.getEntrySize();
      mNumEntries++;
      if (ensureLimit)
        ensureSizeLimit(mSize);
      if (addToDB) {
        ProgressiveInputStream pis = inEntry.getStream();
        if (pis != null) {
          byte[] data = pis.getBytes();
          if (data != null) {
            int uid = GetNextUID();
            mCacheDB.addRecord(data,0,uid);
            inEntry.setCacheDBUid(uid);
          }
        }
      }
    }
  }

  /**
   * Replaces an existing entry for the same URL without telling the server, then adds the new one
   * with trimming and a store write, and returns true in every case. An expired duplicate is not
   * returned by the lookup, so it stays in the list until it is evicted.
   */
  public boolean AddEntry(CacheEntry inEntry)
  {
    synchronized (this)
    {
      CacheEntry duplicate = FindDuplicate(inEntry);
      if (duplicate != null)
        RemoveEntry(duplicate,false/*sendCacheUpdate*/);

      Add(inEntry);
    }
    return true;
  }
  
  /**
   * Unlinks the entry and relinks it right after the sentinel, so it becomes the last candidate
   * for eviction; the size and count do not change.
   */
  void MoveToFront(CacheEntry inEntry)
  {
    synchronized (this)
    {
      CacheEntry entry = inEntry;
      if (entry != mList) {
        entry.mPrev.mNext = entry.mNext;
        entry.mNext.mPrev = entry.mPrev;
        entry.mNext = mList.mNext;
        entry.mPrev = mList;
        mList.mNext.mPrev = entry;
        mList.mNext = entry;
      }
    }
  }
  
  CacheEntry FindDuplicate(CacheEntry inEntry)
  {
    CacheEntry entry;
    // Subresources are matched only against other subresources, and without stripping the anchor.
    if (inEntry.isSubresource())
      entry = lookupSubResource(inEntry.getURL(),false);
    else
      entry = Lookup(inEntry.getURL(),false);
    return entry;
  }
    
  public CacheEntry Lookup(String inName) throws IOException
  {
    return Lookup(inName,false);
  }

  /**
   * Strips the anchor, so "a.html#top" is looked up as "a.html", then compares hashes only; two
   * URLs with the same hash therefore match. The first match from the head wins, and if that entry
   * has expired the result is null rather than a search for an older match.
   */
  public CacheEntry Lookup(String inName, boolean ignoreExpiration)
  {
    if (inName == null)
      return null;
  
    // strip off the anchor
    int idx = inName.indexOf('#');
    if (idx != -1)
      inName = inName.substring(0,idx);
  
    // compute the hash for the url.
    int urlHash = Utils.getHash(inName);
    
    synchronized (this)
    {
      CacheEntry entry = mList.mNext;
      while (entry != mList) {
        int h = entry.getURLHash();
        if (urlHash == h)
          break;
        entry = entry.mNext;
      }
      if (entry == mList)
        entry = null;
      if (BDEBUG.CACHE_VERBOSE && entry != null)
        BDEBUG.print("Cache.Lookup: found "+inName);
      if (!ignoreExpiration && entry != null) {
        if (entry.hasExpired()) {
          if (BDEBUG.CACHE_VERBOSE)
            BDEBUG.print("Cache.Lookup: expired!");
          return null;
        }
      }
      return entry;
    }
  }
  
  public CacheEntry lookupSubResource(String inName)
  {
    return lookupSubResource(inName,false);
  }
  
  /**
   * Works like Lookup, but keeps the '#' part of the name and skips entries that are not
   * subresources.
   */
  public CacheEntry lookupSubResource(String inName, boolean ignoreExpiration)
  {
    if (inName == null)
      return null;

    // compute the hash for the url.
    int urlHash = Utils.getHash(inName);
    
    synchronized (this)
    {
      CacheEntry entry = mList.mNext;
      while (entry != mList) {
        if (entry.isSubresource()) {
          int h = entry.getURLHash();
          if (urlHash == h)
            break;
        }
        entry = entry.mNext;
      }
      if (entry == mList)
        entry = null;
      if (BDEBUG.CACHE_VERBOSE && entry != null)
        BDEBUG.print("Cache.lookupSubr: found "+inName);
      if (!ignoreExpiration && entry != null) {
        if (entry.hasExpired()) {
          if (BDEBUG.CACHE_VERBOSE)
            BDEBUG.print("Cache.lookupSubr: expired!");
          return null;
        }
      }
      return entry;
    }
  }

  /**
   * Returns false only for the sentinel; any other entry is taken to be linked in and is unlinked
   * without a membership check. The removed entry keeps its own mNext and mPrev, which the loops
   * in ensureSizeLimit, clear and removeCacheEntriesForDomainAndPath rely on.
   */
  boolean RemoveEntry(CacheEntry inEntry, boolean sendCacheUpdate)
  {
    synchronized (this)
    {
      CacheEntry entry = inEntry;
      
      if (entry != mList) {
        entry.mPrev.mNext = entry.mNext;
        entry.mNext.mPrev = entry.mPrev;
        if (BDEBUG.CACHE_VERBOSE)
          BDEBUG.print("Cache: remove "+entry.mURL);
        
        // remove from db
        int uid = entry.getCacheDBUid();
        // Entries that never got a store record carry kInvalidUID, so there is nothing to delete
        // for them.
        if (uid != kInvalidUID)
          mCacheDB.removeRecordByUID(uid);

        // update cache state.
        mCurrentSize -= entry.getEntrySize();
        mNumEntries--;
        if (SEND_CACHE_CHANGES && sendCacheUpdate)
          updateServerCacheStatus(entry,false/*add*/);
        return true;
      }
      return false;
    }
  }
  
  /**
   * Removes entries of data type 1 whose URL's domain tail-matches the given domain and whose path
   * matches the given path, using the Cookie matching rules, and notifies the server for each one.
   */
  void removeCacheEntriesForDomainAndPath(String domain, String path)
  {
    if (BDEBUG.CACHE_VERBOSE)
      BDEBUG.print("Cache: remove entries for domain/path");
    synchronized (this) {
      CacheEntry entry = mList.mNext;
      while (entry != mList) {
        if (entry.getDataType() == 1) {
          String urlStr = entry.getURL();
          String[] parts = Utils.getDomainAndPathForUrl(urlStr);
          String dom = parts[0];
          String pth = parts[1];
          if (Cookie.domainTailMatch(domain,dom) && 
              Cookie.pathMatch(path,pth)) {
            // The cursor moves on before the removal, and the entry behind it is removed, so the
            // walk carries on from the next entry.
            entry = entry.mNext;
            RemoveEntry(entry.mPrev,true/*sendCacheUpdate*/);
            continue;
          }
        }
        entry = entry.mNext;
      }
    }
  }

  /**
   * Removes every entry of one type without notifying the server; any other type value clears
   * everything, also without a notice.
   */
  void clear(int inType)
  {
    CacheEntry entry = mList.mNext;
    if (inType == TYPE_KBC || inType == TYPE_IMAGE || inType == TYPE_JS) {
      while (entry != mList) {
        boolean doRemove = false;
        switch (inType) {
          case TYPE_KBC:
            if (entry.isKbc())
              doRemove = true;
            break;
          case TYPE_IMAGE:
            if (entry.isImage())
              doRemove = true;
            break;
          case TYPE_JS:
            if (entry.isJavascript())
              doRemove = true;
            break;
          default:
            doRemove = true;
            break;
        }
        if (doRemove)
          RemoveEntry(entry,false/*sendCacheUpdate*/);
        // The removed entry still points at its old successor, so the walk goes on.
        entry = entry.mNext;
      }
    } else {
      clearAll(false/*notifyServer*/);
    }
  }
  
  void SetDBRecordFlagsByUid(int uid, int flags)
  {
    mCacheDB.setRecordFlagsByUID(uid,flags);
  }
    
  /**
   * While the flag is set, ensureSizeLimit leaves JavaScript entries in place.
   */
  void lockScriptEntries(boolean flag)
  {
    synchronized (this) {
      if (BDEBUG.DEBUG_VERBOSE)
        BDEBUG.print("[cache] lockScriptEntries = " + flag);
      mLockScriptEntries = flag;
    }
  }
  
  /**
   * Aims for half the current size: 80K in use gives 40K, which is under 50K, so everything is
   * cleared with a server notice; 200K in use is trimmed to 100K. It returns the size left over,
   * and an OutOfMemoryError raised while trimming is logged rather than thrown.
   */
  int handleLowMemory()
  {
    try {
      // clear all if cache is not very large
      int desiredSize = mCurrentSize/2;
      if (desiredSize < (50 * 1024))
        desiredSize = 0;
      if (desiredSize == 0) {
        clearAll(true/*notifyServer*/);
      }
      else {
        ensureSizeLimit(desiredSize);
      }
    } catch (OutOfMemoryError ex) {
      BDEBUG.print("[Cache.handleLowMemory] caught " + ex);
      ex.printStackTrace();
    }
    return mCurrentSize;
  }

  /**
   * Matches by identity, not by URL, so an equal but different entry object is not found.
   */
  boolean hasCacheEntry(CacheEntry inEntry)
  {
    boolean retVal = false;
    synchronized (this) {
      CacheEntry entry = mList.mNext;
      while (entry != mList) {
        if (entry == inEntry) {
          retVal = true;
          break;
        }
        entry = entry.mNext;
      }
    }
    return retVal;
  }
  
  /**
   * Relinks the sentinel to itself and drops every store record, but leaves the detached entries'
   * own links untouched. The server gets one update message instead of a delete for each entry.
   */
  void clearAll(boolean notifyServer)
  {
    synchronized (this)
    {
      mList.mNext = mList;
      mList.mPrev = mList;
      mCacheDB.removeAllRecords();
      mCurrentSize = 0;
      mNumEntries = 0;
      // message the server to remove all its cache entries
      if (SEND_CACHE_CHANGES && notifyServer) {
        CacheUpdateMessage msg = new CacheUpdateMessage(this);
        int flags = 8;
        RequestMessage reqMsg = new RequestMessage(null,msg,flags);
        Browser.getInstance().getNetworkDispatcher().sendRequest(reqMsg);
      }
    }
  }
  
  /**
   * Wraps the entry in an add or delete message and sends it with the same request flags that
   * clearAll uses; in this class it is only called with add false.
   */
  void updateServerCacheStatus(CacheEntry entry, boolean add)
  {
    // tell the server about the added or removed entry
    Storable msg;
    if (add) {
      CacheAddMessage addMsg = new CacheAddMessage(entry);
      msg = addMsg;
    } else {
      CacheDeleteMessage delMsg = new CacheDeleteMessage(entry);
      msg = delMsg;
    }
    int flags = 8;
    RequestMessage reqMsg = new RequestMessage(null,msg,flags);
    Browser.getInstance().getNetworkDispatcher().sendRequest(reqMsg);
  }

  void PrintStatus() 
  {
    if (BDEBUG.CACHE_INFO)
    {
      BDEBUG.print("");
      BDEBUG.print("now = " + Hardware.getDate());
      BDEBUG.print("");
      BDEBUG.print("cache status");
      BDEBUG.print("--------------------");
      BDEBUG.print("size = " + mSize);
      BDEBUG.print("used = " + mCurrentSize);
      // For example, 409600 bytes used of 819200 prints 50.
      BDEBUG.print("% full = " + ((mCurrentSize * 100)/mSize));
      BDEBUG.print("count = " + mNumEntries);
      BDEBUG.print(" ");
    }
  }
  
  void PrintDBInfo()
  {
    if (BDEBUG.CACHE_INFO)
    {
      int count = mCacheDB.getRecordCount();
      BDEBUG.print("Cache DB");
      BDEBUG.print("--------");
      for (int i=0; i<count; i++) {
        byte[] data = mCacheDB.getRecordData(i);
        int uid = mCacheDB.getRecordUID(i);
        if (data != null)
          BDEBUG.print(""+i+": size = "+data.length+", uid = "+uid);
        else
          BDEBUG.print(""+i+": NULL, uid = "+uid);
      }
      BDEBUG.print("");
    }
  }
  
  /**
   * Lists the entries from most to least recent, filtered like clear. An entry whose store lookup
   * throws prints nothing but still uses up a number.
   */
  void PrintList(int inType)
  {
    if (BDEBUG.CACHE_INFO)
    {
      CacheEntry entry = mList.mNext;
      int i = 1;
      BDEBUG.print("Cache entries(type="+inType+")");
      BDEBUG.print("--------------------------");
      while (entry != mList)
      {
        boolean showIt = true;
        switch (inType) {
          case TYPE_KBC:
            if (!entry.isKbc())
              showIt = false;
            break;
          case TYPE_IMAGE:
            if (!entry.isImage())
              showIt = false;
            break;
          case TYPE_JS:
            if (!entry.isJavascript())
              showIt = false;
            break;
          default:
            break;
        }
        if (showIt) {
          try {
            int idx = mCacheDB.getRecordIndexByUID(entry.mUID);
            int dbFlags = mCacheDB.getRecordFlags(idx);
            BDEBUG.print("["+i+"]: ");
            BDEBUG.print("    size = " + entry.getEntrySize());
            BDEBUG.print("    url = " + entry.getURL());
            BDEBUG.print("    uid = " + entry.mUID);
            BDEBUG.print("    flags = " + entry.mFlags + 
              ", dbFlags = " + dbFlags);
            BDEBUG.print("    expires = " + entry.getExpiration());
            if (entry.hasExpired())
              BDEBUG.print("    (EXPIRED)");
          } catch (Exception ex) {
          }
          ++i;
        }
        entry = entry.mNext;
      }
      BDEBUG.print(" ");
    }
  }

  /**
   * A null list prints the help. Otherwise each key runs in order, "help" stops the processing,
   * and unknown keys are ignored. It works through sMe, so getTheCache must have run first.
   */
  static void DoClientFunction(Vector params)
  {
    if (BDEBUG.ENABLE_CLIENT_FUNCTION)
    {
      // print usage first
      if (params == null) {
        printClientFunctionHelp();
        return;
      }

      int sz = params.size();
      for (int i=0; i<sz; ++i) {
        StringKeyValuePair p = (StringKeyValuePair)params.elementAt(i);
        if (p.getKey().equals("help")) {
          printClientFunctionHelp();
          return;
        } else if (p.getKey().equals("status")) {
          sMe.PrintStatus();
          CacheResourceLoader.printStatus();
        } else if (p.getKey().equals("all")) {
          sMe.PrintList(sMe.TYPE_ALL);
        } else if (p.getKey().equals("kbc")) {
          sMe.PrintList(sMe.TYPE_KBC);
        } else if (p.getKey().equals("image")) {
          sMe.PrintList(sMe.TYPE_IMAGE);
        } else if (p.getKey().equals("js")) {
          sMe.PrintList(sMe.TYPE_JS);
        } else if (p.getKey().equals("db")) {
          sMe.PrintDBInfo();
        } else if (p.getKey().equals("flush")) {
          sMe.clearAll(false/*notifyServer*/);
        } else if (p.getKey().equals("flush_kbc")) {
          sMe.clear(sMe.TYPE_KBC);
        } else if (p.getKey().equals("flush_img")) {
          sMe.clear(sMe.TYPE_IMAGE);
        } else if (p.getKey().equals("flush_js")) {
          sMe.clear(sMe.TYPE_JS);
        }
      }
    }
  }

  static void printClientFunctionHelp()
  {
    if (BDEBUG.ENABLE_CLIENT_FUNCTION) {
      BDEBUG.print("Cache usage:");
      BDEBUG.print("   client:cache?[args]");
      BDEBUG.print("Args:");
      BDEBUG.print("   [status]: print the top-level cache status.");
      BDEBUG.print("   [all]: print the status for all cache entries.");
      BDEBUG.print("   [kbc]: print the status for kbc entries.");
      BDEBUG.print("   [image]: print the status for image entries.");
      BDEBUG.print("   [js]: print the status for js entries.");
      BDEBUG.print("   [flush] : flush the cache.");
      BDEBUG.print("   [flush_kbc] : flush the kbc documents in the cache.");
      BDEBUG.print("   [flush_img] : flush the images in the cache.");
      BDEBUG.print("   [flush_js] : flush the js documents in the cache.");
    }
  }

  /**
   * sMe is set before anything else, and the sentinel is made to point to itself. SetSize runs
   * before the store exists, which is harmless because the empty cache returns before trimming. If
   * the restore throws, a fresh store is created, but any entries restored before the failure stay
   * in the list.
   */
  private Cache(int inSize)
  {
    sMe = this;
    mList = new CacheEntry();
    mList.mNext = mList;
    SetSize(inSize);
    
    // find or create the DB
    mCacheDB = DataStore.findDataStore(kDBName);
    if (mCacheDB == null) {
      if (BDEBUG.CACHE_VERBOSE)
        BDEBUG.print("create cacheDB");
      mCacheDB = DataStore.createDataStore(kDBName,false);
    } else {
      // restore the cache from the db
      try {
        RestoreCache();
      } catch (Exception ex) {
        if (BDEBUG.CACHE_ERROR)
          BDEBUG.print("RestoreCache: caught "+ex);
        // fall back to a fresh DB
        mCacheDB = DataStore.createDataStore(kDBName,false);
      }
    }
  }
  
  /**
   * Builds the instance on first use with the largest allowed size.
   */
  public static Cache getTheCache()
  {
    if (sMe == null)
      sMe = new Cache(kMaxSize);
    return sMe;
  }
  
}
