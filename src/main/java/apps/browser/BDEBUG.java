/*
 * Holds the browser's global debug switches and a prefixed print helper. A numeric level from 0 to
 * 3 drives the VERBOSE, INFO and ERROR flags for each area. setDebugLevel stores the level and
 * recomputes those flags through updateDebugFlags. debugModule turns single module flags on or
 * off, either by numeric id or by a case-insensitive name that nameToID maps to an id. Other
 * classes read the flags directly before calling print, so a flag change takes effect at their
 * next check.
 */
package apps.browser;

import danger.util.DEBUG;

public class BDEBUG {

    final static String prefix = "kbrowser:";
    /**
     * Levels are ordered so a flag tied to level L is on whenever DEBUG_LEVEL >= L; at the default
     * LEVEL_INFO the INFO and ERROR flags are true and the VERBOSE flags are false.
     */
    final static int LEVEL_VERBOSE = 3;
    final static int LEVEL_INFO = 2;
    final static int LEVEL_ERROR = 1;
    final static int LEVEL_SILENCE = 0;

    /**
     * Module ids accepted by debugModule(int); nameToID maps a name to one of these, or to -1 for
     * an unknown name.
     */
    final static int DEBUG_CACHE_MODULE = 0;
    final static int DEBUG_COOKIE_MODULE = 1;
    final static int DEBUG_NETWORK_MODULE = 2;
    final static int DEBUG_PARSER_MODULE = 3;
    final static int DEBUG_PROGRESS_MODULE = 4;
    final static int DEBUG_BACKLIST = 5;
    final static int DEBUG_RESOURCE_FETCHER = 6;
    final static int DEBUG_PRINT_SCRIPT_SOURCE = 7;
    final static int DEBUG_REQUEST_PERF = 8;

    /**
     * The initializers below are evaluated against this value once, at class load; later level
     * changes must go through setDebugLevel or the derived flags keep their old values.
     */
    static int DEBUG_LEVEL = LEVEL_INFO;

    static boolean DEBUG_VERBOSE = (DEBUG_LEVEL >= LEVEL_VERBOSE);
    static boolean DEBUG_INFO = (DEBUG_LEVEL >= LEVEL_INFO);
    static boolean DEBUG_ERROR = (DEBUG_LEVEL >= LEVEL_ERROR);

    static boolean NETWORK_VERBOSE = (DEBUG_LEVEL >= LEVEL_VERBOSE);
    static boolean NETWORK_INFO = (DEBUG_LEVEL >= LEVEL_INFO);
    static boolean NETWORK_ERROR = (DEBUG_LEVEL >= LEVEL_ERROR);

    /**
     * CACHE_VERBOSE and COOKIE_VERBOSE start off at any level and are not recomputed by
     * updateDebugFlags; only debugModule changes them.
     */
    static boolean CACHE_VERBOSE = false;
    static boolean CACHE_INFO = (DEBUG_LEVEL >= LEVEL_INFO);
    static boolean CACHE_ERROR = (DEBUG_LEVEL >= LEVEL_ERROR);

    static boolean COOKIE_VERBOSE = false;
    static boolean COOKIE_INFO = (DEBUG_LEVEL >= LEVEL_INFO);
    static boolean COOKIE_ERROR = (DEBUG_LEVEL >= LEVEL_ERROR);

    static boolean ENABLE_CLIENT_FUNCTION = false;
    static boolean LOAD_DISK_FILE_ENABLED = false;


    static boolean BACKLIST = false;

    static boolean JS_ERROR_EMAIL_STACK_TRACE = false;

    /**
     * Final flags are fixed at compile time; of the non-final ones, only PARSER,
     * PRINT_SCRIPT_SOURCE, REQUEST_PERF, PROGRESS, RESOURCE_FETCHER and BACKLIST can be switched
     * through debugModule.
     */
    final static boolean COUNT_BYTES = false;
    final static boolean BITMAP_CACHE = false;
    final static boolean BOOKMARKS = false;
    final static boolean FIX_URL_TEST = false;
    final static boolean HISTORY = false;
    final static boolean JS_ALERT_ERROR = false;
    final static boolean JS_STRICT_TIMER_CLEAR = false;
    static boolean PARSER = false;
    final static boolean PARSER_PROFILE = false;
    static boolean PRINT_SCRIPT_SOURCE = false;
    static boolean REQUEST_PERF = false;
    static boolean PROGRESS = false;
    static boolean RESOURCE_FETCHER = false;
    final static boolean SOUND = true;
    final static boolean URLFINDER = false;
    final static boolean COOKIE_SORT = false;
    final static boolean COOKIE_TEST = false;

	static boolean LOW_MEM_TEST_PARSER = false;
	static boolean LOW_MEM_TEST_JAVASCRIPT = false;
	static boolean LOW_MEM_TEST_NETWORK_READER = false;
	static boolean LOW_MEM_TEST_NETWORK_WRITER = false;

	static boolean ISMON = false;
	static boolean ISMON_FULL = false;


    /**
     * Print the given notice to the debug console.
     *
     * @param x  the string to print as debugging info
     */
    public static void print(String x) {
      // Joins the prefix and the message into one string, e.g. "kbrowser:" followed by "BackList:
      // ADD ", and hands it to DEBUG.p.
      StringBuffer buf = new StringBuffer();
      buf.append(prefix);
      buf.append(x);
      DEBUG.p(buf.toString());
    }



    static void setDebugLevel(int level) {
        // Levels above verbose are clamped to 3; values below 0 are stored as given, which turns
        // every level-derived flag off, the same as LEVEL_SILENCE.
        if (level > LEVEL_VERBOSE)  level = LEVEL_VERBOSE;
        DEBUG_LEVEL = level;
        // Without this call the level-derived flags would keep the values computed from the
        // previous level.
        updateDebugFlags();
    }

    static int getDebugLevel() {
        return DEBUG_LEVEL;
    }

    /* recomputes the flags that depend on the debug level */
    private final static void updateDebugFlags() {
        // Each flag is true when the level is at least its threshold; e.g. level 2 gives VERBOSE
        // false, INFO true and ERROR true.
        DEBUG_VERBOSE = (DEBUG_LEVEL >= LEVEL_VERBOSE);
        DEBUG_INFO = (DEBUG_LEVEL >= LEVEL_INFO);
        DEBUG_ERROR = (DEBUG_LEVEL >= LEVEL_ERROR);

        // NETWORK_VERBOSE is recomputed from the level here, so a value set through debugModule
        // for the network module is replaced on the next setDebugLevel call; the cache and cookie
        // VERBOSE flags are left as they are.
        NETWORK_VERBOSE = (DEBUG_LEVEL >= LEVEL_VERBOSE);
        NETWORK_INFO = (DEBUG_LEVEL >= LEVEL_INFO);
        NETWORK_ERROR = (DEBUG_LEVEL >= LEVEL_ERROR);

        CACHE_INFO = (DEBUG_LEVEL >= LEVEL_INFO);
        CACHE_ERROR = (DEBUG_LEVEL >= LEVEL_ERROR);

        COOKIE_INFO = (DEBUG_LEVEL >= LEVEL_INFO);
        COOKIE_ERROR = (DEBUG_LEVEL >= LEVEL_ERROR);
    }

    static void debugModule(int moduleID, boolean flag) {

        // Only the flag for the given module changes; an unknown id, including the -1 from
        // nameToID, prints a notice and leaves every flag as it was.
        switch (moduleID) {
            case DEBUG_CACHE_MODULE:
                CACHE_VERBOSE = flag;
                break;
            case DEBUG_COOKIE_MODULE:
                COOKIE_VERBOSE = flag;
                break;
            case DEBUG_NETWORK_MODULE:
                NETWORK_VERBOSE = flag;
                break;
            case DEBUG_PARSER_MODULE:
                PARSER = flag;
                break;
            case DEBUG_PROGRESS_MODULE:
                PROGRESS = flag;
                break;
            case DEBUG_BACKLIST:
                BACKLIST = flag;
                break;
            case DEBUG_RESOURCE_FETCHER:
                RESOURCE_FETCHER = flag;
                break;
            case DEBUG_PRINT_SCRIPT_SOURCE:
                PRINT_SCRIPT_SOURCE = flag;
                break;
            case DEBUG_REQUEST_PERF:
                REQUEST_PERF = flag;
                break;

            default:
                BDEBUG.print("invalid debug module id");
                break;
        }
    }

    static void debugModule(String moduleName, boolean flag) {
        // An unrecognized name yields -1, which the switch then reports as an invalid id, so an
        // unknown name prints two notices.
        int moduleID = nameToID(moduleName);
        debugModule(moduleID, flag);
    }

    static int nameToID(String name) {

        // Names are compared without regard to case, so "CACHE" and "Cache" both map to the cache
        // module; a null name throws NullPointerException on this first comparison.
        if (name.equalsIgnoreCase("cache")) {
            return DEBUG_CACHE_MODULE;
        }

        if (name.equalsIgnoreCase("cookie")) {
            return DEBUG_COOKIE_MODULE;
        }

        if (name.equalsIgnoreCase("network")) {
            return DEBUG_NETWORK_MODULE;
        }

        if (name.equalsIgnoreCase("parser")) {
            return DEBUG_PARSER_MODULE;
        }

        if (name.equalsIgnoreCase("progress")) {
            return DEBUG_PROGRESS_MODULE;
        }

        if (name.equalsIgnoreCase("backlist")) {
            return DEBUG_BACKLIST;
        }

        if (name.equalsIgnoreCase("resfetcher")) {
            return DEBUG_RESOURCE_FETCHER;
        }

        if (name.equalsIgnoreCase("jsSrc")) {
            return DEBUG_PRINT_SCRIPT_SOURCE;
        }

        if (name.equalsIgnoreCase("reqperf")) {
            return DEBUG_REQUEST_PERF;
        }

        BDEBUG.print("invalid debug module name");

        return -1;
    }


}
