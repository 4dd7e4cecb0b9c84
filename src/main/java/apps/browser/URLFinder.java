/*
 * Supplies URL suggestions to a ListSelectMenu as the user types. The first time a search needs
 * it, the code builds a cached master list from the last visited URL, the bookmarks outside
 * "Personal Search" and the history, with protocols trimmed. A key that extends the previous key
 * is matched only against the previous results; any other key scans the master list. The code then
 * adds a search item, quick-search items taken from "Personal Search" bookmarks, and an edit item
 * for the pending URL. reset drops the cache so the next search rebuilds it.
 */
package apps.browser;

import danger.system.Bitmaps;
import danger.text.DangerCollator;
import danger.ui.Bitmap;
import danger.ui.ListSelectMenu;
import danger.ui.MenuItem;
import danger.util.StringUtils;
import danger.util.TextFinder;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.util.Vector;

public class URLFinder implements TextFinder, BrowserStrings, Resources
{
    /**
     * Used by ContainsPatterns: a key that starts with one of these counts as a typed URL, so no
     * search items are offered.
     */
    static final String[] kPatterns = {
        "http://", "https://", "www."
    };
    
    static final String[] kPatterns2 = {
        "http://www.", "https://www.", "www."
    };
    
    /**
     * A key shorter than this clears the menu.
     */
    static final int kMinNumOfCharsToMatch = 2;

    private static final String LEFT_PAREN = " (";
    private static final char RIGHT_PAREN = ')';
    
    static final boolean DEBUG_PERF = false;
    
    public URLFinder()
    {
    }
    
    /**
     * Reset cached "who's who" (i.e. bookmarks + history) list.
     */
    void reset()
    {
        // set to null so we know to make the names up again
        mMasterSearchList = null;
        // A null key stops the next search from narrowing within the old results.
        mLastSearchKey = null;
    }
    
    /**
     * Replaces mMasterSearchList. Every entry goes through VectorUtils.insertUniqueSorted, and the
     * list is reused until reset.
     */
    void BuildMasterSearchList()
    {
        mMasterSearchList = new Vector();  
        Browser browser = Browser.getInstance();
        BrowserInstance bi = Browser.getInstance().getCurrentBrowserInstance();
        
        SearchURLEntry entry;
        String url;
        
        // 1. mostly-recently-visited URL
        String lastURL = bi.getLastURL();
        String curURL = bi.GetCurrentURL();
        if(lastURL!=null)
            if(curURL==null || curURL.indexOf(lastURL)==-1) // only put in it if it wasn't in the
            {                                               // current URL
                url = Utils.trimURLProtocol(lastURL);
                entry = new SearchURLEntry(url, url, false);
                VectorUtils.insertUniqueSorted(mMasterSearchList, entry);                
            }
        
        // 2. bookmarks
        try
        {
           // An exception while reading bookmarks is swallowed. Entries added before it stay in
           // the list and history is still added afterwards.
           Bookmarks bookmarks = Bookmarks.sMe;
           int numBookmarks = bookmarks.NumBookmarks();
           StringBuffer tmpBuf = new StringBuffer();
           
           // Don't import things under "Personal Search"
           int personalSearchFolder = 0;
           // Bookmarks in this folder are quick-search templates. They are left out here and
           // turned into items by addQuickSearchMenuItems.
           int folderIndex = bookmarks.FindFolder("Personal Search");
           if (folderIndex != -1)
           {
               personalSearchFolder = bookmarks.GetFolderID(folderIndex);
           }
           
           for (int i = 0 ; i < numBookmarks ; ++i)
           {
              Bookmark bookmark = bookmarks.GetBookmark(i);
              
              if (folderIndex != -1
                 && bookmark.getFolder() == personalSearchFolder)
              {
                  continue;
              }
              
              url = Utils.trimURLProtocol(bookmark.mURL);
              if (!StringUtils.isEmpty(url))     
              {
                  // Bookmark may have a separate display name from its URL.
                  // When this happens, show both:  "<title> <left paren> <URL> <right paren>"
                  // Ex:
                  // "Google (www.google.com)"
                  
                  String displayName;
                  // When the title is empty or equals the raw URL, the trimmed URL alone is shown.
                  if (StringUtils.isEmpty(bookmark.mTitle) || bookmark.mTitle.equals(bookmark.mURL))
                  {
                      displayName = url;
                  }
                  else
                  {
                      // One buffer is reused for the whole loop, so it is cleared before each
                      // bookmark.
                      tmpBuf.setLength(0);
                      tmpBuf.append(bookmark.mTitle);
                      tmpBuf.append(LEFT_PAREN);
                      tmpBuf.append(url);
                      tmpBuf.append(RIGHT_PAREN);
                      
                      displayName = tmpBuf.toString();
                  }

                  // The true flag marks the entry as a bookmark, and search gives it the bookmark
                  // icon.
                  entry = new SearchURLEntry(displayName, url, true);
                  VectorUtils.insertUniqueSorted(mMasterSearchList, entry);
              }
           }
        }
        catch (Exception ex)
        {
        }

        // 3. History
        History hist = browser.getHistory();
        HistoryNode node = hist.GetList();

        // Walks the history linked list through mNext. Nodes whose trimmed URL is null are
        // skipped.
        while(node != null)
        {
            url = Utils.trimURLProtocol(node.mURL);
            if(url != null)
            {
                entry = new SearchURLEntry(url, url, false);
                VectorUtils.insertUniqueSorted(mMasterSearchList, entry);
            }
                
            node = node.mNext;
        }
    }

    
    public void search(ListSelectMenu menu, String inKey)
    {
        Browser browser = Browser.getInstance();
        if(inKey.length() < kMinNumOfCharsToMatch)
        {
            menu.updateMenuContents((MenuItem[])null);
            return;
        }
        
        // - key is still only a prefix of a common URL pattern: no suggestions
        if(ContainedInPatterns(inKey))
        {
            menu.updateMenuContents((MenuItem[])null);
            return;
        }
        
        int stringCount, i;
        SearchURLEntry entry;
        MenuItem menuItem;
        Vector menuList = new Vector();
        Vector strList = new Vector();
        
        // - if (new input substring) extends (last input substring)
        //      then only compares in same set as previous search 
        //      (because more specific kinds will be relatively rare, and this'll make the search faster)
        // - else use the whole master list for search set
        if(mLastSearchKey != null && mLastSearchKey.length() < inKey.length() && inKey.startsWith(mLastSearchKey))
        {
            // a more specific kind of search, so compare names in the already found set
            stringCount = mLastSearchList.size();
            // Narrowing: a name that contains "goo" also contains "go", so the results for "go"
            // hold every match for "goo". An entry whose comparison throws is skipped.
            for(i=0; i<stringCount; i++)
            {
                entry = (SearchURLEntry) mLastSearchList.elementAt(i);
                try
                {
                   if(mCollator.contains(entry.mDisplayName, inKey, DangerCollator.PRIMARY))
                       strList.addElement(entry);
                }
                catch(Exception e)
                {
                }                
            }
        }
        else
        {
        // a different kind of search (probably)
            
            // build master list for different kinds of search
            if(mMasterSearchList == null)
                BuildMasterSearchList();
            
            // The master list is built here only if reset or the first search left it null.
            stringCount = mMasterSearchList.size();
            for(i=0; i<stringCount; i++)
            {
               entry = (SearchURLEntry) mMasterSearchList.elementAt(i);
               try
               {
                  if(mCollator.contains(entry.mDisplayName, inKey, DangerCollator.PRIMARY))
                      strList.addElement(entry);
               }
               catch(Exception e)
               {
               }
            }
        }

        // Each match becomes a menu item that carries its trimmed URL as user data.
        stringCount = strList.size();
        for(i=0; i<stringCount; i++)
        {
            entry = (SearchURLEntry)strList.elementAt(i);
            
            menuItem = new MenuItem(entry.mDisplayName);
            if (entry.mIsBookmarkUrl)
            {
                // Bookmark match: used a special icon for visual differentiation
                menuItem.setIcon(mBookmarkIcon);
            }
            menuItem.setUserData(entry.mUrl);
            
            menuList.addElement(menuItem);
        }
       
        // Saved for the next call. If this result is empty, any key that extends this one also
        // finds nothing until the key changes in another way.
        mLastSearchList = strList;
        mLastSearchKey = inKey;
        
        // Search items are offered only when the key does not start with a URL pattern. The
        // divider is added only when there are matches above it.
        if(!ContainsPatterns(inKey))
        {
            // *** possible "search" item ***
            String searchString = StringFormat.fromRsrc(23, inKey);
            String stuffInURL = "search:"+inKey;

            if(menuList.size() > 0)
              menuList.addElement(MenuItem.newDivider());
            menuItem = new MenuItem(searchString);
            menuItem.setIcon(BCONFIG.getSearchIcon());
            menuItem.setUserData(stuffInURL);
            menuList.addElement(menuItem);
            
            // Add specific search channel(s) for the input substring.
            addQuickSearchMenuItems(inKey, menuList);
        }
        
        // *** possible "edit" item ***
        if( (null != browser.getCurrentBrowserInstance().mPendingURL)
            && (-1 != browser.getCurrentBrowserInstance().mPendingURL.indexOf(inKey)) )
        {
            // The edit item appears when the pending URL contains the key. Unlike the collator
            // match above, this check uses plain indexOf.
            String editString = StringFormat.fromRsrc(24, browser.getCurrentBrowserInstance().mPendingURL);
            String stuffInURL = "edit:"+browser.getCurrentBrowserInstance().mPendingURL;

            menuItem = new MenuItem(editString);
            menuItem.setIcon(mPencilIcon);
            menuItem.setUserData(stuffInURL);

            menuList.addElement(menuItem);
        }
        
        // Replaces the menu's items with the list built above.
        menu.updateMenuContents(menuList);
    }
    
    /**
     * For each bookmark in "Personal Search", fills the key into its title and URL templates. A
     * bookmark is skipped when either result is empty.
     */
    void addQuickSearchMenuItems(String inKey, Vector menuList)
    {
        if (StringUtils.isEmpty(inKey))
            return;
        
        // There's nothing to do if there's no Personal Search folder.
        Bookmarks bookmarks = Bookmarks.sMe;
        int personalSearchFolderIndex = bookmarks.FindFolder("Personal Search");
        if (personalSearchFolderIndex == -1)
        {
            return;
        }

        int folderID = bookmarks.GetFolderID(personalSearchFolderIndex);
        int numBookmarks = bookmarks.NumBookmarks();
        Bookmark bookmark;

        for ( int i = 0 ; i < numBookmarks ; ++i)
        {
            bookmark = bookmarks.GetBookmark(i);
            if (bookmark.getFolder() == folderID)
            {
                String quickSearchTitle = bookmark.fillInQuickSearchTitle(inKey);
                if (StringUtils.isEmpty(quickSearchTitle))
                    continue;
                
                String quickSearchURL = bookmark.fillInQuickSearchURL(inKey);
                if (StringUtils.isEmpty(quickSearchURL))
                    continue;
                
                MenuItem menuItem = new MenuItem(quickSearchTitle);
                menuItem.setIcon(BCONFIG.getSearchIcon());
                menuItem.setUserData(quickSearchURL);

                menuList.addElement(menuItem );
            }
        }
    }
    
    
    /**
     * @return true if inKey is a prefix of any defined pattern
     */
    boolean ContainedInPatterns(String inKey)
    {
        boolean result = false;
        int stringCount = kPatterns2.length;
        for(int i=0; i<stringCount; i++)
        { 
            if(kPatterns2[i].startsWith(inKey))
            {
                result = true;
                break;
            }
        }
        return result;
    }
    
    
    /**
     * @return true if d starts with any defined pattern
     */
    boolean ContainsPatterns(String d)
    {
        boolean result = false;

        int stringCount = kPatterns.length;
        for(int i=0; i<stringCount; i++)
        {
        if(d.startsWith(kPatterns[i]))
            { result = true; break; }
        }
        return result;
    }

    
    Bitmap mPencilIcon = Bitmaps.get(-3040);
    Bitmap mBookmarkIcon;

    // elements are SearchURLEntry
    Vector mLastSearchList;
    Vector mMasterSearchList;
    String mLastSearchKey;
    /**
     * One collator is used for every containment test in search.
     */
    DangerCollator mCollator = (DangerCollator) DangerCollator.getInstance();
    
    {
        // This instance initializer runs before the constructor body, so the Browser singleton
        // must exist when a URLFinder is created.
        mBookmarkIcon = Browser.getInstance().getBitmap(67);
    }
}
