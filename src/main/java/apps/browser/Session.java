/*
 * Keeps one static flag recording whether a cache update has been sent; close resets it to false,
 * open only logs, and both log only when network verbose debugging is on.
 */
package apps.browser;

/**
 * Tracks per-session browser state.
 */

public class Session
{
    static boolean sCacheUpdateSent;

    static void _debug(String message) 
    { 
        BDEBUG.print(new StringBuffer("[session] ").append(message).toString()); 
    }
    
    static void open() 
    {
        if (BDEBUG.NETWORK_VERBOSE)
            _debug("open");
    }



    static void close()
    {
        if (BDEBUG.NETWORK_VERBOSE)
            _debug("close");

        sCacheUpdateSent = false;
    }


    static boolean isCacheUpdateSent()
    {
        return sCacheUpdateSent;
    }


    static void setCacheUpdateSent(boolean flag)
    {
        sCacheUpdateSent = flag;
    }
}
