/*
 * Pairs a URL string with an integer depth in one value holder.
 */
package apps.browser;

class TourSite
{
    String mURL;
    int mDepth;
    
    public TourSite(String inURL, int inDepth)
    {
        mURL = inURL;
        mDepth = inDepth;
    }
}
