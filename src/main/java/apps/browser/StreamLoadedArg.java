package apps.browser;

/**
 * Wrapper object for info known about streams that are finished loading.
 */
public class StreamLoadedArg
{
    String mRequestURL;
    CacheEntry mCacheEntry;

    /**
     * Both values are stored as given, with inBaseURL kept as mRequestURL.
     */
    public StreamLoadedArg(String inBaseURL, CacheEntry inEntry)
    {
        mRequestURL = inBaseURL;
        mCacheEntry = inEntry;
    }

}
