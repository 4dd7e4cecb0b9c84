/*
 * Keeps browser cookies in a persistent DataStore, with a hashtable that maps each root domain to
 * the UIDs of its records, and keeps them in step with a server through CookiesMessage requests.
 * init opens the store, rebuilds the index while dropping expired records, then sends a command-6
 * message and queues JavaScript-set cookies. Lookups go from root domain to UIDs and then to
 * current record indices by a linear scan. New cookies enter through addCookie, which evicts when
 * 100 records are stored, and removals go through removeCookiesRecord so the store and the index
 * stay aligned. Server replies reach handleServerCookieMessage, which dispatches them by command
 * code.
 */
package apps.browser;

import danger.app.DataStore;
import danger.app.Event;
import danger.app.Listener;
import danger.util.StringKeyValuePair;
import danger.util.StringUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

///////////////////////////////////////////////////////////////////////
class CookiesManager extends Listener
{
    /**
     * Singleton instance; the private constructor assigns it before init runs, and the static
     * client-function helpers use it directly, so they need the manager to exist first.
     */
    static CookiesManager sMe = null;

    private static final String DBNAME = "cookiesDB";

    /**
     * Record store; each record holds one serialized cookie, a flags word (0, COOKIE_SET_BY_JS,
     * possibly with WAITING_FOR_SERVER_RESPONSE) and a UID that stays with the cookie even when
     * records are reordered.
     */
    DataStore mCookiesDB;

    // The hashtable keeps root domains.
    // Each root domain entries into a vector of cookie IDs.
    Hashtable mCookiesTable;
    /**
     * Next UID to hand out; starts at 0 and is raised by rebuildCookiesTable past the highest
     * stored UID, e.g. stored UIDs 3 and 7 give 8.
     */
    int mCookieDBNextUID;

    /**
     * Record count at which addCookie calls makeRoomInCookieCache before inserting a new cookie.
     */
    final static int MAX_COOKIES_COUNT = 100;
    /**
     * Never handed out as a UID; getRecordIndexByUID also returns -1 for an unknown UID.
     */
    final static int kInvalidUID = -1;

    // Record flags:
    //   Bit 0x10: it was updated by javascript and needs to update server.
    //   Bit 0x20: it was on its way to server.

    final static int COOKIE_SET_BY_JS = 0x10;
    final static int WAITING_FOR_SERVER_RESPONSE = 0x20;

    /**
     * Order matters: the index must exist before sendJSCookieUpdates reads records, and passing
     * true resends JS cookies even if they were already marked as waiting.
     */
    void init()
    {
        mCookiesDB  = DataStore.createDataStore(DBNAME, false);
        rebuildCookiesTable();

        CookiesMessage cookiesMsg = new CookiesMessage();
        cookiesMsg.setCommand(6);
        sendMessageToServer(cookiesMsg, true);

        sendJSCookieUpdates(true);
    }

    /**
     * Replaces the index from scratch, so any earlier root-domain buckets are discarded.
     */
    void rebuildCookiesTable()
    {
        mCookiesTable = new Hashtable();
        int count = mCookiesDB.getRecordCount();

        // Seconds since the epoch, the same unit the stored timestamps and parsed expiry dates are
        // compared in.
        int now = (int)(System.currentTimeMillis()/1000);
        // Walks downward so removing record i cannot disturb records not yet visited.
        for (int i = count - 1; i >= 0; --i) {
            int uid = mCookiesDB.getRecordUID(i);
            byte[] data = mCookiesDB.getRecordData(i);

            // Remove all expired cookies.
            String expires = Cookie.getExpires(data);
            int expiresInt = Utils.parseDate(expires);
            // A cookie is kept only if its parsed expiry is nonzero and in the future; a parse
            // result of 0 counts as expired here and the record is deleted.
            if (expiresInt != 0 && expiresInt > now) {
                String domain = Cookie.getDomain(data);
                String rootDomain = Cookie.getRootDomain(domain);
                Vector idList = (Vector)mCookiesTable.get(rootDomain);
                if (idList == null) {
                    idList = new Vector(4);
                    mCookiesTable.put(rootDomain, idList);
                }
                idList.addElement(new Integer(uid));
                // Keeps the counter above every loaded UID; if the stored UID is -2 the counter
                // would become kInvalidUID, so it is bumped once more to 0.
                if (uid >= mCookieDBNextUID) {
                    mCookieDBNextUID = uid + 1;
                    if (mCookieDBNextUID == kInvalidUID)
                        ++mCookieDBNextUID;
                }
            } 
            else {
                mCookiesDB.removeRecord(i);
            }
        }
    }

    public static CookiesManager getTheCookiesManager()
    {
        if (sMe == null) {
            sMe = new CookiesManager();
        }
        return sMe;
    }

    private CookiesManager()
    {
        sMe = this;
        init();
    }

    /**
     * Handles only event type -26 and consumes it; every other event goes to the Listener base
     * class.
     */
    public boolean receiveEvent(Event event)
    {
        switch (event.type) {
        case -26:
            {
                // A non-null argument marks the first update after launch, which repeats the
                // command-6 request and resends all JS cookies, including those already waiting;
                // later updates send only unsent ones.
                boolean firstUpdateAfterLaunch = (event.argument != null);
                if (firstUpdateAfterLaunch) {
                    CookiesMessage cookiesMsg = new CookiesMessage();
                    cookiesMsg.setCommand(6);
                    sendMessageToServer(cookiesMsg, true);
                }
                sendJSCookieUpdates(firstUpdateAfterLaunch);
            }
            return true;
        default:
            return super.receiveEvent(event);
        }
    }

    /** Assigns sequential UIDs, skipping kInvalidUID. */
    int getNextUID()
    {
        // Post-increment hands out the current value; if that is -1, the following value is used
        // instead, e.g. counter -1 yields 0 and leaves the counter at 1.
        int retVal = mCookieDBNextUID++;
        if (retVal == kInvalidUID)
            retVal = mCookieDBNextUID++;
        return retVal;
    }

    /**
     * Cost grows with the record count, and it is called once per UID by every bucket walk below,
     * so those walks scan the store repeatedly.
     */
    int getRecordIndexByUID(int uid)
    {
        // Linear search over the records.
        int retVal = -1;
            
        int i;
        int count = mCookiesDB.getRecordCount();
        for (i = 0; i < count; ++i) {
            int ithUID = mCookiesDB.getRecordUID(i);
            if (uid == ithUID) {
                retVal = i;
                break;
            }
        }

        return retVal;
    }

    // Returns record index.
    int find(Cookie inCookie)
    {
        int retVal = -1;
        String rootDomain = Cookie.getRootDomain(inCookie.mDomain);
        Vector idList = (Vector)mCookiesTable.get(rootDomain);
        if (idList != null) {
            int i;
            int count = idList.size();
            // One scratch Cookie is reused for every record, so it is cleared before each
            // populate.
            Cookie cookie = new Cookie();
            for (i = 0; i < count; ++i) {
                Integer intObj = (Integer)idList.elementAt(i);
                int uid = intObj.intValue();
                int index = getRecordIndexByUID(uid);
                byte[] data = mCookiesDB.getRecordData(index);
                if (data != null) {
                    cookie.clear();
                    cookie.populate(data);
                    if (inCookie.compareDomainAndPathAndNameTo(cookie) == 0) {
                        return index;
                    }
                }
            }
        }
        return retVal;
    }

    // Insertion sort by last used (timestamp), with the oldest moved to index 0 first as a sentinel.
    void sortByLastUsed()
    {
        synchronized (mCookiesDB) {
            int uid = 0, i, j, t1;
            int count = mCookiesDB.getRecordCount();
            // First pass swaps any record older than record 0 into index 0, leaving the smallest
            // timestamp there; e.g. [5,3,9,1] becomes [1,5,9,3].
            for (i = 1; i < count; i++) {
                int t2;
                t1 = getCookieLastUsed(0).intValue();
                t2 = getCookieLastUsed(i).intValue();
                if (t1 > t2) {
                    mCookiesDB.swapRecords(0, i);
                }
            }
            // Insertion pass starting at 2; the minimum at index 0 stops the while loop before j-1
            // goes below 0, so [1,5,9,3] ends as [1,3,5,9].
            for (i = 2; i < count; i++) {
                j = i;
                t1 = getCookieLastUsed(i).intValue();
                byte[] recorddata = mCookiesDB.getRecordData(i);
                int f = mCookiesDB.getRecordFlags(i);
                uid = mCookiesDB.getRecordUID(i);
                // Strict comparison keeps records with equal timestamps in their current order.
                while (t1 < getCookieLastUsed(j-1).intValue()) {
                    mCookiesDB.setRecordData(j, mCookiesDB.getRecordData(j-1), false); 
                    mCookiesDB.setRecordFlags(j, mCookiesDB.getRecordFlags(j-1)); 
                    mCookiesDB.setRecordUID(j, mCookiesDB.getRecordUID(j-1)); 
                    j--;
                }
                mCookiesDB.setRecordData(j, recorddata, false);
                mCookiesDB.setRecordFlags(j, f);
                mCookiesDB.setRecordUID(j, uid);
            }
        }
    }

    /**
     * Boxes the record's stored last-used seconds for the sort's comparisons.
     */
    Integer getCookieLastUsed(int i)
    {
        byte[] data = mCookiesDB.getRecordData(i);
        return new Integer(Cookie.getLastUsed(data));
    }

    ///////////////////////////////////////////
    // - getCookiesLine
    //   If expired, remove it 
    //   Otherwise, update its "last used date" with now's.
    String getCookiesLine(String host, String path, boolean isSecure) 
    {
        // Only cookies in the host's root-domain bucket are considered; a host with no bucket
        // returns the empty string at once.
        String rootDomain = Cookie.getRootDomain(host);
        Vector idList = (Vector)mCookiesTable.get(rootDomain);
        if (idList == null)
            return "";
           
        StringBuffer strBuf = new StringBuffer();

        int i;
        int count = idList.size();
        Cookie cookie = new Cookie();

        // Walks the bucket downward because removeCookiesRecord deletes the UID from this same
        // Vector, which shifts only entries already visited.
        for (i = count - 1; i >= 0; --i) {
            Integer intObj = (Integer)idList.elementAt(i);
            int uid = intObj.intValue();
            int index = getRecordIndexByUID(uid);
            byte[] data = mCookiesDB.getRecordData(index);
            if (data != null) {
                cookie.clear();
                cookie.populate(data);
                if (cookie.expired()) {
                    removeCookiesRecord(index);
                }
                else if (!isSecure && cookie.isSecure()) {
                    continue;
                }
                else if (Cookie.domainTailMatch(cookie.mDomain, host) &&
                         Cookie.pathMatch(cookie.mPath, path)) 
                {
                    // Pairs are joined by ';' with no space, e.g. cookies a=1 and b=2 give
                    // "b=2;a=1", since the bucket is read from its end.
                    if (strBuf.length() > 0)
                        strBuf.append(';');
                    strBuf.append(cookie.mName);
                    strBuf.append('=');
                    strBuf.append(cookie.mValue);
                    // Update last used time stamp.
                    cookie.setTimestamp((int)(System.currentTimeMillis()/1000));
                    mCookiesDB.setRecordData(index, cookie.toBytes());
                }
            }
        }
        if (strBuf.length() > 0) {
            String str = strBuf.toString();
            if (BDEBUG.COOKIE_VERBOSE) {
                BDEBUG.print("[CookMgr.getCookiesLine] " + str);
            }
            return str;
        }
        return "";
    }

    ///////////////////////////////////////////
    // Parses a cookie line and adds it, or replaces the stored cookie
    // with the same domain, path and name.
    boolean addCookie(String cookiesLine, String host, String path, int type) 
    {
        if (StringUtils.isEmpty(cookiesLine)) 
            return false;

        Cookie cookie = new Cookie();
        try {
            cookie.set(cookiesLine,host,path);
        } catch (IllegalCookieException e) {
            return false;
        }
        addCookie(cookie, type);
        return true;
    }

    /**
     * The type argument becomes the record's whole flags word, so replacing an existing cookie
     * with type 0 clears both JS bits on it.
     */
    void addCookie(Cookie cookie, int type)
    {
        // Stamped before storing, so a new or replaced cookie counts as just used.
        cookie.setTimestamp((int)(System.currentTimeMillis()/1000));
        // Search by domain, path and name.
        int recordIndex = find(cookie);
        if (recordIndex < 0) {
            // Eviction happens only at exactly MAX_COOKIES_COUNT records, before the new one is
            // added.
            if (mCookiesDB.getRecordCount() == MAX_COOKIES_COUNT) {
                // Cookie cache is full, remove some old cookies to make room.
                makeRoomInCookieCache();
            }
            int uid = getNextUID();
            // Record index comes from addRecord itself, which is where the flags are written next.
            recordIndex = mCookiesDB.addRecord(cookie.toBytes(), 0,  uid);
            mCookiesDB.setRecordFlags(recordIndex, type);
            String rootDomain = Cookie.getRootDomain(cookie.mDomain);
            Vector idList = (Vector)mCookiesTable.get(rootDomain);

            if (BDEBUG.COOKIE_VERBOSE) {
                BDEBUG.print("[CookieMgr] add, domain=" + cookie.mDomain +
                             ", root_domain=" + rootDomain);
            }

            if (idList == null)
                idList = new Vector(4);
            idList.addElement(new Integer(uid));
            // Putting the bucket back is needed only when it was just created; for an existing
            // bucket it stores the same Vector again.
            mCookiesTable.put(rootDomain, idList);
        }
        else {
            mCookiesDB.setRecordData(recordIndex, cookie.toBytes());
            mCookiesDB.setRecordFlags(recordIndex, type);
            if (BDEBUG.COOKIE_VERBOSE) {
                BDEBUG.print("[CookieMgr] update, domain=" + cookie.mDomain);
            }
        }

        // A JS-set cookie is queued for the server at once; passing false skips records already
        // waiting for a reply.
        if (type == COOKIE_SET_BY_JS) {
            sendJSCookieUpdates(false);
        }
    }

    /**
     * Parses the line with an empty host and path and removes the record whose domain, path and
     * name match; empty lines return early and parse errors are ignored silently.
     */
    void removeCookie(String cookiesLine)
    {
        if (StringUtils.isEmpty(cookiesLine))
            return;

        if (BDEBUG.COOKIE_VERBOSE) {
            BDEBUG.print("[CookiesMgr.removeCookie] " + cookiesLine);
        }

        try {
            Cookie cookie = new Cookie();
            cookie.set(cookiesLine, "", "");
            int recordIndex = find(cookie);
            if (recordIndex >= 0) {
                removeCookiesRecord(recordIndex);
            }
            else if (BDEBUG.COOKIE_VERBOSE) {
                BDEBUG.print("[CookiesMgr.removeCookie] not found!");
            }
        } catch (IllegalCookieException e) {}
    }

    // Remove all cookies of a domain.
    void reconcileRemoveCookiesOfDomain(String domain) 
    {
        String rootDomain = Cookie.getRootDomain(domain);
        Vector idList = (Vector)mCookiesTable.get(rootDomain);
        if (idList == null)
            return;
           
        int i;
        int count = idList.size();
        // Downward walk, for the same reason as in getCookiesLine: removals shift only entries
        // already visited.
        for (i = count - 1; i >= 0; --i) {
            Integer intObj = (Integer)idList.elementAt(i);
            int uid = intObj.intValue();
            int index = getRecordIndexByUID(uid);
            byte[] data = mCookiesDB.getRecordData(index);
            String otherDomain = Cookie.getDomain(data);
            if (domain.equalsIgnoreCase(otherDomain)) {
                removeCookiesRecord(index);
            }
        }
    }

    //
    // Remove cached cookies that match the given domain/path, tell the server
    // and clear the matching cache entries. 
    // 
    void cacheRemoveCookiesOfDomainAndPath(String domain, String path)
    {
        int count = mCookiesDB.getRecordCount();
        boolean found = false;
        for (int i = count - 1; i >= 0; --i){
            byte[] data = mCookiesDB.getRecordData(i);
            Cookie cookie = new Cookie();
            cookie.populate(data);
            // Remove all cookies under this domain and path.
            if (Cookie.domainTailMatch(domain, cookie.mDomain) &&
                Cookie.pathMatch(path, cookie.mPath)) {
                removeCookiesRecord(i);
                found = true;
            }
        }
        if (!found)
            return;

        // Now update the caching server.
        Browser browser = Browser.getInstance();

        StringBuffer strBuf = new StringBuffer();
        // Builds "domain=<domain>" and appends ";path=<path>" only for a non-empty path.
        strBuf.append("domain");
        strBuf.append('=');
        strBuf.append(domain);
        if (!StringUtils.isEmpty(path)) {
            strBuf.append(';');
            strBuf.append("path");
            strBuf.append('=');
            strBuf.append(path);
        }

        CookiesMessage cookiesMsg = new CookiesMessage();
        // Command 2 with UID 0, sent without the persistent flag.
        cookiesMsg.setCommand(2);
        cookiesMsg.addCookieInfo(strBuf.toString(), 0);
        sendMessageToServer(cookiesMsg, false);

        // Clear matching cache entries.
        browser.getCache().removeCacheEntriesForDomainAndPath(domain, path);
    }
    
    /**
     * Two stages: purge expired records, then, only if the store is still full, evict everything
     * matching the least recently used cookie's domain and path.
     */
    protected void makeRoomInCookieCache()
    {
        // Remove expired cookies.
        int count = mCookiesDB.getRecordCount();
        int now = (int)(System.currentTimeMillis()/1000);
        for (int i = count - 1; i >= 0; --i) {
            // Cookies set by javascript are kept.
            int flags = mCookiesDB.getRecordFlags(i);
            // JS-set records are skipped at this stage whatever their expiry.
            if ((flags & COOKIE_SET_BY_JS) != 0) {
                continue;
            }
            byte[] data = mCookiesDB.getRecordData(i);
            String expires = Cookie.getExpires(data);
            int expiresInt = Utils.parseDate(expires);
            // Unlike rebuildCookiesTable, an expiry that parses to 0 is not treated as expired
            // here, so such records survive this stage.
            if (expiresInt != 0 && expiresInt <= now) {
                if (BDEBUG.COOKIE_VERBOSE) {
                    BDEBUG.print("[CookieMgr.makeRoomInCookieCache] remove expired, i=" + i);
                }
                removeCookiesRecord(i);
            }
        }
        // If still full, remove the cookies of the least recently used domain/path.
        if (mCookiesDB.getRecordCount() < MAX_COOKIES_COUNT)
            return;

        // After sorting, record 0 holds the oldest timestamp, and its domain and path select the
        // cookies to drop, which may include JS-set ones.
        sortByLastUsed();
        Cookie cookie = new Cookie();
        cookie.populate(mCookiesDB.getRecordData(0));
        cacheRemoveCookiesOfDomainAndPath(cookie.mDomain, cookie.mPath);
    }

    // This removes a specified cookie.
    protected void removeCookiesRecord(int i) 
    {
        // Domain and UID are read before removeRecord runs, since the bucket lookup and UID match
        // need the record still present.
        byte[] data = mCookiesDB.getRecordData(i);
        String domain = Cookie.getDomain(data);
        String rootDomain = Cookie.getRootDomain(domain);
        Vector idList = (Vector)mCookiesTable.get(rootDomain);

        if (BDEBUG.COOKIE_VERBOSE) {
            Cookie cookie = new Cookie(data);
            BDEBUG.print("DELETE COOKIE (" + i + ")" + 
                         " domain=" + cookie.mDomain +
                         ", path=" + cookie.mPath +
                         ", " + cookie.mName + '=' + cookie.mValue +
                         ", expire=" + cookie.mExpires + 
                         ", ts=" + cookie.mTimestamp +
                         (cookie.isSecure() ? "secure" : ""));
        }

        if (idList != null) {
            int uid = mCookiesDB.getRecordUID(i);
            int j;
            int count = idList.size();
            for (j = 0; j < count; ++j) {
                Integer intObj = (Integer)idList.elementAt(j);
                if (intObj.intValue() == uid) {
                    idList.removeElementAt(j);
                    break;
                }
            }
            // An emptied bucket is dropped, so every key in the table has at least one UID.
            if (idList.size() == 0) {
                mCookiesTable.remove(rootDomain);
            }
        }
        mCookiesDB.removeRecord(i);
    }

    // Clear all cookies; the server is notified unless localOnly is set.
    protected void clearCookies(boolean localOnly) 
    {
        // Store and index are emptied together under the store's lock, so they never disagree for
        // other holders of that lock.
        synchronized(mCookiesDB) {
            mCookiesDB.removeAllRecords();
            mCookiesTable.clear();
        }

        if (!localOnly) {
            CookiesMessage cookiesMsg = new CookiesMessage();
            // Command 1, sent as persistent, tells the server to clear its copy.
            cookiesMsg.setCommand(1);
            sendMessageToServer(cookiesMsg, true);
        }
    }

    /**
     * Each acknowledged UID loses both JS bits, so later sendJSCookieUpdates calls no longer
     * include it.
     */
    void handleJSUpdateResponse(CookiesMessage message)
    {
        int [] uids = message.getResponseUids();
        int i;

        for (i = 0; i < uids.length; ++i) {
            int uid = uids[i];
            int index = getRecordIndexByUID(uid);
            int flag = mCookiesDB.getRecordFlags(index);
            
            flag &= ~(COOKIE_SET_BY_JS | WAITING_FOR_SERVER_RESPONSE);
            mCookiesDB.setRecordFlags(index, flag);
        }
    }

    /**
     * Treats each message as the full set for its domains: the first cookie seen for a domain
     * wipes that domain's stored cookies, and every parsed cookie is then added as type 0.
     */
    void handleCookieUpdateForDomainMessage(CookiesMessage message)
    {
        // Set of domains already has been reconciled.
        Hashtable domainHashTable = new Hashtable();

        Vector cookiesList = message.getCookiesList();
        int i;
        int count = cookiesList.size();

        for (i = 0; i < count; ++i) {
            String cookiesLine = (String)cookiesList.elementAt(i);
            try {
                Cookie cookie = new Cookie();
                cookie.set(cookiesLine, "", "");
                String domain = cookie.mDomain;
                // Remembering reconciled domains keeps a later line for the same domain from
                // deleting cookies added earlier from this message, e.g. two lines for one domain
                // wipe it once and keep both.
                if (domainHashTable.get(domain) == null) {
                    domainHashTable.put(domain, domain);
                    reconcileRemoveCookiesOfDomain(domain);
                }
                addCookie(cookie, 0);
            } catch (IllegalCookieException e) {}
        }
    }

    /**
     * Adds or replaces each line as type 0; lines that fail to parse are dropped, since
     * addCookie's false return is ignored.
     */
    void handleCookieUpdateForDeltaMessage(CookiesMessage message)
    {
        Vector cookiesList  = message.getCookiesList();
        int i;
        int count = cookiesList.size();
        for (i = 0; i < count; ++i) {
            String cookiesLine = (String)cookiesList.elementAt(i);
            addCookie(cookiesLine, "", "", 0);
        }
    }

    /**
     * Removes each listed cookie by domain, path and name; unknown or malformed lines have no
     * effect.
     */
    void handleCookieDeleteMessage(CookiesMessage message) 
    {
        Vector cookiesList  = message.getCookiesList();
        int i;
        int count = cookiesList.size();
        for (i = 0; i < count; ++i) {
            String cookiesLine = (String)cookiesList.elementAt(i);
            removeCookie(cookiesLine);
        }
    }

    void handleServerCookieMessage(CookiesMessage message) 
    {
        // Command 7 only logs, 8 and 9 both clear JS flags, 10 to 12 change stored cookies, and
        // any other code is ignored.
        switch (message.getCommand()) {
        case 7:
            if (BDEBUG.COOKIE_INFO) {
                BDEBUG.print("[CookieMgr] handle clear-all-response");
            }
            break;
        case 8:
        case 9:
            if (BDEBUG.COOKIE_INFO) {
                BDEBUG.print("[CookieMgr] handle js-update-response");
            }
            handleJSUpdateResponse(message);
            break;
        case 10:
            if (BDEBUG.COOKIE_INFO) {
                BDEBUG.print("[CookieMgr] handle cookie-update-domain");
            }
            handleCookieUpdateForDomainMessage(message);
            break;
        case 11:
            if (BDEBUG.COOKIE_INFO) {
                BDEBUG.print("[CookieMgr] handle cookie-update-delta");
            }
            handleCookieUpdateForDeltaMessage(message);
            break;
        case 12:
            if (BDEBUG.COOKIE_INFO) {
                BDEBUG.print("[CookieMgr] handle cookie-delete");
            }
            handleCookieDeleteMessage(message);
            break;
        }
    }

    /**
     * With resend false, records already marked as waiting are skipped, so repeated calls do not
     * send the same cookie twice before the server replies.
     */
    void sendJSCookieUpdates(boolean resend)
    {
        CookiesMessage cookiesMsg = null;
        int i;
        int count = mCookiesDB.getRecordCount();

        for (i = 0; i < count; ++i) {
            int recordFlags = mCookiesDB.getRecordFlags(i);
            if ((recordFlags & COOKIE_SET_BY_JS) != 0) {
                if (!resend && (recordFlags & WAITING_FOR_SERVER_RESPONSE) != 0)
                    continue;
                byte[] recordData = mCookiesDB.getRecordData(i);
                int uid = mCookiesDB.getRecordUID(i);
                Cookie cookie = new Cookie();
                cookie.populate(recordData);
                String cookieLine = cookie.getCookiesLine();
                // The message is created lazily, so nothing is sent when no record qualifies.
                if (cookiesMsg == null) {
                    cookiesMsg = new CookiesMessage();
                    cookiesMsg.setCommand(4);
                }
                // Each line goes with its record UID, which handleJSUpdateResponse later uses to
                // clear the flags.
                cookiesMsg.addCookieInfo(cookieLine, uid);
                recordFlags |= WAITING_FOR_SERVER_RESPONSE;
                mCookiesDB.setRecordFlags(i, recordFlags);
            }
        }

        if (cookiesMsg != null) {
            sendMessageToServer(cookiesMsg,true);
        }
    }

    void sendMessageToServer(CookiesMessage cookiesMsg, boolean persistent)
    {
        // Base request flags are 8, and persistent requests add 0x10.
        int flags = 8;
        if (persistent)
            flags |= 0x10;
        RequestMessage reqMsg = new RequestMessage(null, cookiesMsg, flags);
        Browser.getInstance().getNetworkDispatcher().sendRequest(reqMsg);
    }

    /**
     * Same bucket walk as getCookiesLine, refreshing the timestamps of matching cookies and
     * deleting expired ones, but without building a header line or checking the secure flag.
     */
    void updateCookiesTimeStamp(String host, String path) 
    {
        String rootDomain = Cookie.getRootDomain(host);
        Vector idList = (Vector)mCookiesTable.get(rootDomain);
        if (idList == null)
            return;
           
        int count = idList.size();

        Cookie cookie = new Cookie();

        // Downward walk, so removals through removeCookiesRecord shift only bucket entries already
        // visited.
        for (int i = count - 1; i >= 0; --i) {
            Integer intObj = (Integer)idList.elementAt(i);
            int uid = intObj.intValue();
            int index = getRecordIndexByUID(uid);
            byte[] data = mCookiesDB.getRecordData(index);
            if (data != null) {
                cookie.clear();
                cookie.populate(data);
                if (cookie.expired()) {
                    removeCookiesRecord(index);
                }
                else if (Cookie.domainTailMatch(cookie.mDomain, host) &&
                         Cookie.pathMatch(cookie.mPath, path)) 
                {
                    // Update last used time stamp.
                    cookie.setTimestamp((int)(System.currentTimeMillis()/1000));
                    mCookiesDB.setRecordData(index, cookie.toBytes());
                }
            }
        }
    }

    // Client function
    static void executeClientFunction(Vector args)
    {
        // Does nothing unless client functions are enabled; a null argument list prints the usage
        // text.
        if (BDEBUG.ENABLE_CLIENT_FUNCTION) {
            if (args == null) {
                printClientFunctionHelp();
                return;
            }
            int i;
            int sz = args.size();
            for (i = 0; i < sz; ++i) {
                StringKeyValuePair pair = (StringKeyValuePair) args.elementAt(i);
                // "help" prints usage and stops, so later arguments are not processed.
                if (pair.getKey().equalsIgnoreCase("help")) {
                    printClientFunctionHelp();
                    break;
                }
                if (pair.getKey().equalsIgnoreCase("status")) {
                    sMe.dump();
                }
                else if (pair.getKey().equalsIgnoreCase("test")) {
                    cookieTest();
                }
                else if (pair.getKey().equalsIgnoreCase("flush")) {
                    Browser browser = Browser.getInstance();
                    sMe.clearCookies(false);
                    browser.showFlashAlert(browser.getString(96),
                                           browser.getString(43), 2000);
                }
                else if (pair.getKey().equals("flushlocal")) {
                    sMe.clearCookies(true);
                    sMe.dump();
                }
            }
        }
    }

    /**
     * Usage text for the client functions handled above.
     */
    static void printClientFunctionHelp()
    {
        if (BDEBUG.ENABLE_CLIENT_FUNCTION) {
            BDEBUG.print("Usage:");
            BDEBUG.print("   client:cookies?[args]");
            BDEBUG.print("Args:");
            BDEBUG.print("   [status]: print the cookie status.");
            BDEBUG.print("   [test]: run cookie test.");
            BDEBUG.print("   [flush]: flush cookies, notify server.");
            BDEBUG.print("   [flushlocal]: flush cookies, don't notify server.");
        }
    }

    /**
     * Prints each record with its index, followed by every root-domain key in the index.
     */
    void dump() 
    {
        if (BDEBUG.ENABLE_CLIENT_FUNCTION) {
            int count = mCookiesDB.getRecordCount();
            BDEBUG.print("Cookies DB:");
            int i;
            for (i = 0; i < count; ++i) {
                Cookie cookie = new Cookie(mCookiesDB.getRecordData(i));
                BDEBUG.print("  (" + i + ") " +
                             "domain=" + cookie.mDomain +
                             ", path=" + cookie.mPath +
                             ", " + cookie.mName + '=' + cookie.mValue + 
                             ", expire=" + cookie.mExpires +
                             ", ts=" + cookie.mTimestamp +
                             (cookie.isSecure() ? "secure" : ""));
            }
            BDEBUG.print(">> root domains kept in hash table:");
            String rootDomain;
            Enumeration keys = mCookiesTable.keys();
            while (keys.hasMoreElements()) {
                rootDomain = (String)keys.nextElement();
                BDEBUG.print("  " + rootDomain);
            }
        }
    }

    static void cookieTest()
    {
        // Local type grouping a cookie line, a host, a default path and an allow flag given to its
        // constructor.
        class CookieTest 
        {
            String mCookieLine;
            String mHost;
            String mPath;
            boolean mAllow;

            CookieTest(String cl, String host, String defaultPath, boolean allow)
            {
                mCookieLine = cl;
                mHost = host;
                mPath = defaultPath;
                mAllow = allow;
            }
        }
    }
}
