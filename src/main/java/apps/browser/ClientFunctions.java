/*
 * Parses debugging commands written as URLs such as client:name?a=1&b and runs them against the
 * browser. ExecuteURL first calls parse, which stores the command name and a Vector of key/value
 * pairs in the two fields, and then dispatches on the name to a helper. Each helper reads those
 * fields instead of taking arguments, so each command depends on parse having run earlier in the
 * same call. Every entry point does nothing unless BDEBUG.ENABLE_CLIENT_FUNCTION is set. Each new
 * URL overwrites the parsed state.
 */
package apps.browser;

import danger.io.FileReader;
import danger.kimba.KDEBUG;
import danger.kimba.KDHTMLDocument;
import danger.kimba.KView;
import danger.util.StringKeyValuePair;
import danger.util.StringUtils;
import danger.util.URLHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

/**
 * ClientFunctions contains all the client functions.
 * They are invoked by a url like client:function?param1=x&param2=y
 */
class ClientFunctions
{
    /**
     * The text between the first colon and the first '?', or everything after the colon when there
     * is no '?'; it is null when the URL has no colon.
     */
    private String mFunctionName;
    /**
     * One StringKeyValuePair for each '&'-separated segment, kept in URL order. It is null rather
     * than empty when the URL has no '?', which is why every helper checks for null before calling
     * elementAt(0).
     */
    private Vector mAttributePairs;

    /**
     * The text is fixed and is not built from the dispatch in ExecuteURL, so a new command also
     * needs its own line here.
     */
    void printHelp()
    {
        if (BDEBUG.ENABLE_CLIENT_FUNCTION)
        {
            BDEBUG.print(" ");
            BDEBUG.print("client function: description");
            BDEBUG.print("----------------------------");
            BDEBUG.print("authdiag: run auth dialog test");
            BDEBUG.print("bytecounter: options are 'reset', 'stats'.");
            BDEBUG.print("cache: print cache status, type client:cache?help for more info");
            BDEBUG.print("clearpage: stops download, scripts, and clears page.");
            BDEBUG.print("cookies: print cookie status, type client:cookies?help for more info");
            BDEBUG.print("debug: sets BDEBUG flags, including debug levels and debug modules");
            BDEBUG.print("downloadspeed: change the simulator download speed, simulate slower gprs speed");
            BDEBUG.print("dumpdomtree: dump the kbc dom tree to console");
            BDEBUG.print("dumpkbc: dump the kbc to a file in simulator; specify file=xxx in the param");
            BDEBUG.print("dumpform: print out the forms in the kbc tree");
            BDEBUG.print("dumpfocus: print out the focus node info");
            BDEBUG.print("dumpbookmark: print out bookmark info");
            BDEBUG.print("dumppref: print out pref db info");
            BDEBUG.print("find: find text in document");
            BDEBUG.print("ismon: switch on connection monitoring, params [on | off | full]");
            BDEBUG.print("kbz: turn on/off compressed kbc format");
            BDEBUG.print("loadkbc/loadimg: load kbc(or image) from disk in the simulator");
            BDEBUG.print("load-old-bookmarks: load the old bookmarks stored in apps.kbrowser.Browser:bookmarks");
            BDEBUG.print("proto: set protocol version; specify version=5");
            BDEBUG.print("selall: select all");
            BDEBUG.print("certdiag: run ssl cert dialog test");
            BDEBUG.print("selnone: select none");
            BDEBUG.print("tourist: run tourist, type client:tourist?help for more info");
            BDEBUG.print("url-test: run all the url tests");
            BDEBUG.print("url-fix-test: run the url fixer test");
            BDEBUG.print("url-hash-test: run url hash test");
            BDEBUG.print("url-parse-test: run the url parser test");
            BDEBUG.print("url-cano-test: run the url canonicalization test");
            BDEBUG.print("oom-test: simulate out of memory test, params are");
            BDEBUG.print("          [clear | parser | kbz | js | netreader | netwriter]");
            BDEBUG.print("chunkhandlertest: run dropbox object chunking test");
        }
    }

    /**
     * Callers must pass a URL that contains a colon, because the comparisons below read
     * mFunctionName straight after parse. Most names are matched with equalsIgnoreCase, but find
     * and url-fix-test are matched by a case-sensitive prefix.
     */
    void ExecuteURL(String url)
    {
        if (BDEBUG.ENABLE_CLIENT_FUNCTION)
        {
            Browser browser = Browser.getInstance();
            BDEBUG.print ("EXECUTE " + url);
            // This must run before the dispatch, because every branch and helper reads the fields
            // that parse resets and fills.
            parse(url);            
    
            /*
             * execute the client function
             */
            if (mFunctionName.equalsIgnoreCase("bytecounter"))
            {
                byteCounterFunctions();
            }
            else if (mFunctionName.equalsIgnoreCase("cache"))
            {
                Cache.DoClientFunction(mAttributePairs);
            }
            else if (mFunctionName.equalsIgnoreCase("clearpage"))
            {
                int count = browser.getNumBrowserInstances();
                // Clears every browser instance, not only the current one.
                for (int i = 0; i < count; i++)
                {
                    BrowserInstance inst = browser.getBrowserInstance(i);
                    inst.clearPage();
                }
            }
            else if (mFunctionName.equalsIgnoreCase("cookies"))
            {
                CookiesManager.executeClientFunction(mAttributePairs);
            }
            else if (mFunctionName.equalsIgnoreCase("debug"))
            {
                debugModule();
            }
            else if (mFunctionName.equalsIgnoreCase("downloadspeed"))
            {
                tuneSimulatorDownloadSpeed();
            }
            else if (mFunctionName.equalsIgnoreCase("dumpbookmark"))
            {
                Bookmarks.sMe.DumpStats();
            }
            else if (mFunctionName.equalsIgnoreCase("dumppref"))
            {
                Pref.dump();
            }
            else if (mFunctionName.equalsIgnoreCase("dumpfocus"))
            {
                // no action
            }
            else if (mFunctionName.equalsIgnoreCase("dumpform"))
            {
                dumpForms();
            }
            else if (mFunctionName.equalsIgnoreCase("dumpkbc"))
            {
                dumpKBC();
            }
            else if (mFunctionName.equalsIgnoreCase("dumpdomtree"))
            {
                browser.getCurrentBrowserInstance().dumpKimbaTree();
            }
            else if (mFunctionName.equalsIgnoreCase("help"))
            {
                printHelp();
            }
            else if (mFunctionName.equalsIgnoreCase("ismon"))
            {
                changeIsMon();
            }
            else if (mFunctionName.startsWith("find"))
            {
                // Any name that starts with find reaches this method. Only the exact name find
                // clears the current selection inside find(), so other find-prefixed names
                // continue searching from the existing selection.
                find();
            }
            else if (mFunctionName.equalsIgnoreCase("kbz"))
            {
                compressKBC();
            }
            else if (mFunctionName.equalsIgnoreCase("loadkbc") || mFunctionName.equalsIgnoreCase("loadimg"))
            {
                // Both names share one method; loadKBC checks mFunctionName again to choose
                // between image and KBC loading.
                loadKBC();
            }
            else if (mFunctionName.equalsIgnoreCase("oom-test"))
            {
                runOutOfMemoryTest();
            }
            else if (mFunctionName.equalsIgnoreCase("selall"))
            {
                browser.getCurrentBrowserInstance().getBrowserWindow().GetView().selectAll();
            }
            else if (mFunctionName.equalsIgnoreCase("selnone"))
            {
                browser.getCurrentBrowserInstance().getBrowserWindow().GetView().clearSelection();
            }
            else if (mFunctionName.equalsIgnoreCase("screenshot"))
            {
                // Passes empty strings for the four text arguments and fixed boolean flags.
                BugReportDialog.doSubmitBug("", "", "", "", false, true);
            }
            else if (mFunctionName.equalsIgnoreCase("tourist"))
            {
                Tourist.runTourist(mAttributePairs);
            }
            else if (mFunctionName.equalsIgnoreCase("url-test"))
            {
                // Runs the fixer, hash and URLHelper tests in that order. Each of these is also
                // available on its own under the names below.
                BrowserInstance.fixURLTest();
                Utils.testHash(null);
                URLHelper.urlTest();
            }
            else if (mFunctionName.startsWith("url-fix-test"))
            {
                // This is a case-sensitive prefix match, so names such as url-fix-test2 also land
                // here.
                BrowserInstance.fixURLTest();
            }
            else if (mFunctionName.equalsIgnoreCase("url-hash-test"))
            {
                Utils.testHash(null);
            }
            else if (mFunctionName.equalsIgnoreCase("url-parse-test"))
            {
                URLHelper.parseURLTest();
            }
            else if (mFunctionName.equalsIgnoreCase("url-cano-test"))
            {
                URLHelper.canonicalizeURLTest();
            }
            else if (mFunctionName.equalsIgnoreCase("authdiag"))
            {
                /*
                 * testing only
                 */
                AuthenticationInformationRequestMessage authMsg = new AuthenticationInformationRequestMessage();
                // Builds a request with fixed test values and posts it to the current instance, so
                // the authentication dialog can be shown without a server.
                authMsg.SetHostname("www.authTest.com");
                authMsg.SetRealm("Login");
                authMsg.SetSequenceID((short) 100);
                browser.getCurrentBrowserInstance().sendEvent(32820, 0, 0, authMsg);
            }
            else if (mFunctionName.equalsIgnoreCase("certdiag"))
            {
                /*
                 * testing only
                 */
                CertificateApprovalRequestMessage certMsg = new CertificateApprovalRequestMessage();
                // Builds a certificate request with a fixed host, fingerprint and sequence ID and
                // posts it the same way, so the certificate dialog can be shown without a server.
                certMsg.SetHostname("www.certTest.com");
                certMsg.SetFingerprint("FINGERPRINT123");
                certMsg.SetSequenceID((short) 101);
                browser.getCurrentBrowserInstance().sendEvent(32821, 0, 0, certMsg);
            }
            else if (mFunctionName.equalsIgnoreCase("chunkhandlertest"))
            {
            }
            else if (mFunctionName.equalsIgnoreCase("proto"))
            {
                // The version is looked up by key, for example client:proto?version=5.
                // Short.parseShort runs outside the try, so only failures thrown by
                // setKimbaProtocolVersion are caught and printed.
                String versionString = getAttribute("version");
                if (versionString == null)
                    System.err.println("proto function needs a version argument");
                else
                {
                    short version = Short.parseShort(versionString);
                    try
                    {
                        ConnectionPoolWorker.setKimbaProtocolVersion(version);
                    }
                    catch (Exception e)
                    {
                        System.err.println(new StringBuffer().append("setKimbaProtocolVersion failed: ").append(e).toString());
                    }
                }
            }
        }
        else
            BDEBUG.print("client functions disabled");
    }
    
    /**
     * The format of the incoming url functionName?parm1=x&parm2=y
     */
    void parse(String url)
    {
        // Example: client:find?target=abc&dir=-1 is cut after the colon to find?target=abc&dir=-1.
        // The '?' at index 4 gives the name find and leaves target=abc&dir=-1. The loop then
        // yields target=abc and dir=-1.
        if (BDEBUG.ENABLE_CLIENT_FUNCTION)
        {
            String sub = null;
            // Both fields are cleared first, so a URL without a colon or without a '?' cannot
            // leave behind attributes from the previous command.
            mFunctionName = null;
            mAttributePairs = null;
            
            // Only the first colon matters. Whatever comes before it is ignored, so the scheme
            // text itself is never checked.
            int colon = url.indexOf(':');
            if (colon == -1)
                return;
                
            url = url.substring(colon + 1);
            int qMark = url.indexOf('?');
            if (qMark != -1)
            {
                mFunctionName = url.substring (0, qMark);
                url = url.substring (qMark + 1);
            }
            else
            {
                // With no '?' the method returns early and mAttributePairs stays null.
                mFunctionName = url;
                return;
            }
        
            /*
             * parse the attributes
             */
            int i = 0;
            // Each pass takes the text up to the next '&'. The final segment, which has no '&', is
            // added and ends the loop. A trailing '&' therefore adds one last empty segment: a&
            // yields a and then an empty string.
            while (i != -1)
            {
                i = url.indexOf('&');
                if (i != -1)
                {
                    sub = url.substring (0, i);
                    url = url.substring (i + 1);
                }
                else
                {
                    sub = url;
                }
                
                if (mAttributePairs == null)
                    mAttributePairs = new Vector();
                
                // Helpers such as byteCounterFunctions and compressKBC read a bare word like reset
                // or 1 from getKey(), so flag-style segments are read through the key.
                StringKeyValuePair pair = new StringKeyValuePair(sub);
                mAttributePairs.addElement(pair);
            }
        }
    }
    
    /**
     * Does a linear search in which the first pair whose key matches wins. The match is
     * case-sensitive, unlike most of the key checks in the other helpers. Returns null when there
     * are no attributes or the key is absent.
     */
    private final String getAttribute(String key)
    {
        if (mAttributePairs == null)
            return null;
        for (int i = 0, sz = mAttributePairs.size(); i < sz; i++)
        {
            StringKeyValuePair pair = (StringKeyValuePair) mAttributePairs.elementAt(i);
            if (pair.getKey().equals(key))
                return pair.getValue();
        }        
        return null;
    }
    
    void byteCounterFunctions()
    {
        if (BDEBUG.ENABLE_CLIENT_FUNCTION)
        {
            if (mAttributePairs != null)
            {
                // Only the first pair is examined. The keys stats, stats2 and stats3 map to
                // showStats levels 0, 1 and 2, and any other key is silently ignored.
                StringKeyValuePair pair = (StringKeyValuePair) mAttributePairs.elementAt(0);
                String key = pair.getKey();
                Browser browser = Browser.getInstance();
                ByteCounter byteCounter = browser.getCurrentBrowserInstance().getByteCounter();
                
                if (key.equalsIgnoreCase("reset"))
                {
                    byteCounter.reset();
                }
                else
                if (key.equalsIgnoreCase("stats"))
                {
                    byteCounter.showStats(0);
                }
                else
                if (key.equalsIgnoreCase("stats2"))
                {
                    byteCounter.showStats(1);
                }
                else
                if (key.equalsIgnoreCase("stats3"))
                {
                    byteCounter.showStats(2);
                }
            }
        }
    }
    
    void changeIsMon()
    {
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION)
            return;
            
        if (mAttributePairs != null)
        {
            // Every pair is applied in order, so the last valid one wins. For example,
            // ismon?on&full ends with ISMON and ISMON_FULL both true. Each mode sets both flags,
            // so a single mode fully defines the resulting state.
            Iterator iterator = mAttributePairs.iterator();
            while(iterator.hasNext())
            {
                StringKeyValuePair stringKeyValuePair = (StringKeyValuePair)iterator.next();
                String key = stringKeyValuePair.getKey();
                if (key.equalsIgnoreCase("on"))
                {
                    BDEBUG.print("setting ismon on");
                    BDEBUG.ISMON = true;
                    BDEBUG.ISMON_FULL = false;
                }
                else
                if (key.equalsIgnoreCase("off"))
                {
                    BDEBUG.print("setting ismon off");
                    BDEBUG.ISMON = false;
                    BDEBUG.ISMON_FULL = false;
                }
                else
                if (key.equalsIgnoreCase("full"))
                {
                    BDEBUG.print("setting ismon full");
                    BDEBUG.ISMON = true;
                    BDEBUG.ISMON_FULL = true;
                }
                else
                    BDEBUG.print(new StringBuffer().append("unknown ismon param: ").append(key).toString());
            }
        }
    }
    
    void dumpForms()
    {
        if (BDEBUG.ENABLE_CLIENT_FUNCTION)
        {
            Browser browser = Browser.getInstance();
            KView view = browser.getCurrentBrowserInstance().getBrowserWindow().GetView();

            KDHTMLDocument doc = view.getHTMLDocument();
            // The call does nothing when the current view has no HTML document.
            if (doc != null)
                doc.dumpForms();
        }
    }
    
    void debugModule()
    {
        if (BDEBUG.ENABLE_CLIENT_FUNCTION)
        {
            if (mAttributePairs != null)
            {
                // The first pair selects the action: module, level or help. An unknown first key
                // does nothing.
                StringKeyValuePair pair = (StringKeyValuePair) mAttributePairs.elementAt(0);
                String key = pair.getKey();
                String value = pair.getValue();
                                
                if (key.equalsIgnoreCase("module"))
                {
                    String moduleName = value;
                    // The on/off flag comes from the first character of the second pair's key. In
                    // client:debug?module=cache&1 the module name is cache and the key 1 turns it
                    // on. Without a second pair, no-flag is reported.
                    pair = mAttributePairs.size() > 1 ? (StringKeyValuePair) mAttributePairs.elementAt(1) : null;
                    if (pair != null)
                    {
                        boolean on = true;
                        key = pair.getKey();
                        switch (key.charAt(0))
                        {
                            case 't':
                            case 'T':
                            case '1':
                                on = true;
                                BDEBUG.debugModule(moduleName, on);
                                break;
                            case 'f':
                            case 'F':
                            case '0':
                                on = false;
                                BDEBUG.debugModule(moduleName, on);
                                break;
                            default:
                                BDEBUG.print(key + "is an invalid flag!");
                                break;
                        }
                    }
                    else
                        BDEBUG.print("no flag specified!");
                }
                else
                if (key.equalsIgnoreCase("level"))
                {
                    if (!StringUtils.isEmpty(value))
                    {
                        // The level starts at the current BDEBUG level. If parsing fails, that
                        // level is kept and still written to both BDEBUG and KDEBUG below. For
                        // example, level=abc prints an error and then copies BDEBUG's existing
                        // level into KDEBUG.
                        int level = BDEBUG.getDebugLevel();
                        try
                        {
                            level = Integer.parseInt(value);
                        }
                        catch (Exception ex)
                        {
                            BDEBUG.print(value + " is an invalid level value");
                        }
                                                                        
                        BDEBUG.setDebugLevel(level);                
                        KDEBUG.setDebugLevel(level);                
                    }
                    else
                    {
                        // An empty value only reports the two current levels and changes nothing.
                        BDEBUG.print("BDEBUG level = " + BDEBUG.getDebugLevel());
                        KDEBUG.print("KDEBUG level = " + KDEBUG.getDebugLevel());
                    }
                }
                else
                if (key.equalsIgnoreCase("help"))
                    printDebugUsage();
            }
            else
                printDebugUsage();
        }
    }

    /**
     * Not gated itself, because its only callers here run inside debugModule's enabled check.
     */
    void printDebugUsage()
    {
        BDEBUG.print("Usage:");
        BDEBUG.print("  level: sets the debug level (i.e. client:debug?level=3)");
        BDEBUG.print("  module: turns on/off a debug module (i.e. client:debug?module=cache&1)");
        BDEBUG.print("");
    }

    void tuneSimulatorDownloadSpeed()
    {
        if (BDEBUG.ENABLE_CLIENT_FUNCTION)
        {
            // The speed comes from the first pair's key, as in client:downloadspeed?2000. With no
            // parameters, 0 is passed through unchanged.
            int speed = 0;

            if (mAttributePairs != null)
            {
                StringKeyValuePair pair = (StringKeyValuePair) mAttributePairs.elementAt(0);
                speed = StringUtils.toInt(pair.getKey());
            }
            
            NetworkObjectInputStream.setSimulatorDownloadSpeed(speed);
        }
    }
    
    void compressKBC()
    {
        if (BDEBUG.ENABLE_CLIENT_FUNCTION)
        {
            // With no parameters, the call toggles COMPRESS_KBC.
            boolean on = true;
            if (mAttributePairs != null)
            {
                StringKeyValuePair pair = (StringKeyValuePair) mAttributePairs.elementAt(0);
                String key = pair.getKey();
                // A first character of t, T or 1 turns compression on, and f, F or 0 turns it off.
                // Any other character has no case here, so the setting is left unchanged.
                switch (key.charAt(0))
                {
                    case 't':
                    case 'T':
                    case '1':
                        on = true;
                        Browser.COMPRESS_KBC = on;
                        break;
                    case 'f':
                    case 'F':
                    case '0':
                        on = false;
                        Browser.COMPRESS_KBC = on;
                        break;
                }
            }
            else
                Browser.COMPRESS_KBC = !Browser.COMPRESS_KBC;
        }
    }
    
    void dumpKBC()
    {
        if (BDEBUG.ENABLE_CLIENT_FUNCTION)
        {
            String fileName = null;

            if (mAttributePairs != null)
            {
                // The name is taken only when the first pair's key is file. In every other case
                // dumpKBC receives null.
                StringKeyValuePair pair = (StringKeyValuePair) mAttributePairs.elementAt(0);
                String key = pair.getKey();
                if (key.equalsIgnoreCase("file"))
                    fileName = pair.getValue();
            }
                
            Browser browser = Browser.getInstance();
            browser.getCurrentBrowserInstance().dumpKBC(fileName);
        }
    }
    
    void loadKBC()
    {
        if (BDEBUG.ENABLE_CLIENT_FUNCTION)
        {
            String fileName = "";
            String urlName = null;
            // Files are always read from this relative directory. The first pair's key names the
            // file and the second pair's key names the URL to load it under.
            String path = "./kimba_tests";
            boolean loadImage = false;
            
            if (mFunctionName.equalsIgnoreCase("loadimg"))
                loadImage = true;
                
            if (mAttributePairs != null)
            {
                StringKeyValuePair pair = (StringKeyValuePair) mAttributePairs.elementAt(0);
                fileName = pair.getKey();

                // get url
                try
                {
                    // Vector.elementAt throws ArrayIndexOutOfBoundsException when there is only
                    // one pair. The catch below handles that, so both a missing and an empty
                    // second key fall back to using the file name as the URL.
                    pair = (StringKeyValuePair) mAttributePairs.elementAt(1);
                    urlName = pair.getKey();
                    if (StringUtils.isEmpty(urlName))
                        urlName = fileName;
                }
                catch (ArrayIndexOutOfBoundsException ex)
                {
                    urlName = fileName;
                }
            }
            else
            if (!loadImage)
                fileName = "test.kbc";

            InputStream inStream = FileReader.read(path, fileName);
            
            try
            {
                // The buffer is sized from available() and filled by a single read. If fewer bytes
                // arrive than were reported, the method returns without loading anything.
                int available = inStream.available();
                byte data[] = new byte[available];
                int size = inStream.read(data, 0, available);

                if (loadImage)
                    BDEBUG.print("Browser: load image=" + fileName + ", size = " + size);
                else
                    BDEBUG.print("Browser: load file=" + fileName + ", size = " + size);
                if (size != available)
                    return;
                    
                if (loadImage) 
                    Browser.getInstance().TestLoadImage(urlName, data);
                else
                    Browser.getInstance().TestLoadKBC(urlName, data); 
            }
            catch (IOException ex)
            {
                // An IOException ends the command with no output.
                return;
            }
        }
    }
    
    void find()
    {
        if (BDEBUG.ENABLE_CLIENT_FUNCTION)
        {
            Browser browser = Browser.getInstance();
            BrowserInstance browserInst = browser.getCurrentBrowserInstance();
            KView view = browserInst.getBrowserWindow().GetView();
            
            KDHTMLDocument doc = view.getHTMLDocument();
            if (doc == null)
                return;
    
            String target = null;
            boolean matchCase = false;
            boolean matchWord = false;
            boolean forward = true;
            // Recognised keys are target, dir, matchcase and matchword, in any order and matched
            // case-insensitively. If target is never given, it stays null when passed to findNext.
            if (mAttributePairs != null)
            {
                int numAttr = mAttributePairs.size();
                for (int i = 0; i < numAttr; i++)
                {
                    StringKeyValuePair pair = (StringKeyValuePair) mAttributePairs.elementAt(i);
                    String attrKey = pair.getKey();
                    if (attrKey.equalsIgnoreCase("target"))
                        target = pair.getValue();
                    else
                        if (attrKey.equalsIgnoreCase("dir"))
                        {
                            try
                            {
                                String attrVal = pair.getValue();
                                // A negative number searches backwards, so dir=-1 sets forward to
                                // false. A non-numeric value is ignored and the search stays
                                // forward.
                                int dir = Integer.parseInt(attrVal);
                                if (dir < 0)
                                    forward = false;
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                        else
                            if (attrKey.equalsIgnoreCase("matchcase"))
                            {
                                char firstChar;
                                String attrVal = pair.getValue();
                                // An empty value counts as true. Otherwise only a first character
                                // of 1, t or T enables case matching, so matchcase=false leaves it
                                // off.
                                if (StringUtils.isEmpty(attrVal))
                                    firstChar = 't';
                                else
                                    firstChar = attrVal.charAt(0);
        
                                switch (firstChar)
                                {
                                    case '1':
                                    case 't':
                                    case 'T':
                                        matchCase = true;
                                        break;
                                }
                            }
                            else
                                if (attrKey.equalsIgnoreCase("matchword"))
                                {
                                    char firstChar;
                                    String attrVal = pair.getValue();
                                    // Follows the same rule as matchcase: an empty value or a
                                    // first character of 1, t or T turns whole-word matching on.
                                    if (StringUtils.isEmpty(attrVal))
                                        firstChar = 't';
                                    else
                                        firstChar = attrVal.charAt(0);
        
                                    switch (firstChar)
                                    {
                                        case '1':
                                        case 't':
                                        case 'T':
                                            matchWord = true;
                                            break;
                                    }
                                }
                }
            }
    
            // Only the exact name find clears the selection, so the search starts afresh. Other
            // names starting with find keep the selection and continue from it.
            if (mFunctionName.equalsIgnoreCase("find"))
                doc.setCurrentSelection(null);
                
            boolean retval = view.findNext (target, forward, matchCase, matchWord, false);
            // When no match is found, the instance shows its finished alert for the direction that
            // was searched.
            if (retval == false)
                browserInst.showFindNextFinishedAlert(forward);
        }
    }
    
    void runOutOfMemoryTest()
    {
        if (BDEBUG.ENABLE_CLIENT_FUNCTION)
        {
            if (mAttributePairs != null)
            {
                // Only the first pair is read. The kbz and parser keys select KDEBUG low-memory
                // modes 1 and 2, and clear selects 0.
                StringKeyValuePair pair = (StringKeyValuePair) mAttributePairs.elementAt(0);
                String key = pair.getKey();
                if (key.equalsIgnoreCase("clear"))
                {
                    BDEBUG.print("clear OOM test flags");
                    KDEBUG.runLowMemTest(0);
                    // The three BDEBUG flags stay set across calls until clear resets them. For
                    // example, running js and then netreader leaves both tests active.
                    BDEBUG.LOW_MEM_TEST_JAVASCRIPT = false;
                    BDEBUG.LOW_MEM_TEST_NETWORK_READER = false;
                    BDEBUG.LOW_MEM_TEST_NETWORK_WRITER = false;
                }
                else
                if (key.equalsIgnoreCase("kbz"))
                {
                    BDEBUG.print("run kbz thread OOM test");
                    KDEBUG.runLowMemTest(1);
                }
                else
                if (key.equalsIgnoreCase("parser"))
                {
                    BDEBUG.print("run parser thread OOM test");
                    KDEBUG.runLowMemTest(2);
                }
                else
                if (key.equalsIgnoreCase("js"))
                {
                    BDEBUG.print("run js OOM test");
                    BDEBUG.LOW_MEM_TEST_JAVASCRIPT = true;
                }
                else
                if (key.equalsIgnoreCase("netreader"))
                {
                    BDEBUG.print("run network reader OOM test");
                    BDEBUG.LOW_MEM_TEST_NETWORK_READER = true;
                }
                else
                if (key.equalsIgnoreCase("netwriter"))
                {
                    BDEBUG.print("run network writer OOM test");
                    BDEBUG.LOW_MEM_TEST_NETWORK_WRITER = true;
                }
                else
                {
                    BDEBUG.print("invalid OOM test command");
                }
            }
        }
    }
}
