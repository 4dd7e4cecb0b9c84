package apps.browser;

import danger.kimba.FormDataList;
import danger.kimba.KDHTMLDocument;
import danger.kimba.KView;

/**
 * One history entry: the page address and title plus the view state (scroll, focus, form data)
 * used to restore the page on return.
 */
class BackURL {

    String mTitle;
    String mURL;
    String mReferrer;
    FormDataList mFormData;

    int mScrollPosition;
    int mFocusIndex;

    /**
     * Link to the next older entry in BackList.
     */
    BackURL mNext;

    String GetURL() {
        return (mURL);
    }


    /**
     * Sets the uRL attribute of the BackURL object
     *
     * @param pURL  The new uRL value
     */
    void SetURL(String pURL) {
        mURL = pURL;
    }

    String getReferrer() {
        return mReferrer;
    }

    void setReferrer(String pReferrer) {
        mReferrer = pReferrer;
    }


    /**
     * Gets the title attribute of the BackURL object
     *
     * @return   The title value
     */
    String GetTitle() {
        return (mTitle);
    }


    /**
     * Sets the title attribute of the BackURL object
     *
     * @param pTitle  The new title value
     */
    void SetTitle(String pTitle) {
        mTitle = pTitle;
    }


    /**
     * Gets the scrollPosition attribute of the BackURL object
     *
     * @return   The scrollPosition value
     */
    int GetScrollPosition() {
        return (mScrollPosition);
    }


    /**
     * Sets the scrollPosition attribute of the BackURL object
     *
     * @param pScrollPosition  The new scrollPosition value
     */
    void SetScrollPosition(int pScrollPosition) {
        mScrollPosition = pScrollPosition;
    }


    /**
     * Gets the focusIndex attribute of the BackURL object
     *
     * @return   The focusIndex value
     */
    int GetFocusIndex(){
        return(mFocusIndex);
    }


    /**
     * Sets the focusIndex attribute of the BackURL object
     *
     * @param pIndex  The new focusIndex value
     */
    void SetFocusIndex(int pIndex){
        mFocusIndex = pIndex;
    }


    /**
     * Gets the formData attribute of the BackURL object
     *
     * @return   The formData value
     */
    FormDataList GetFormData(){
        return(mFormData);
    }

    /**
     * Takes a snapshot of the view before leaving the page. Form data is only replaced when the
     * document yields at least one field, so an empty save keeps earlier data.
     */
    void savePageData( KView view)
    {
        // save the scroll position, focus and any form data
        SetScrollPosition( view.getDocYOffset() );

        SetFocusIndex( view.getCurrentFocusIndex() );

        KDHTMLDocument doc = view.getHTMLDocument();

        if( doc != null )
        {
            FormDataList fdl = new FormDataList();

            doc.saveFormData( fdl );
            if( fdl.getCount() > 0)
                mFormData = fdl;
        }
    }

    /**
     * Constructor for the BackURL object
     *
     * @param pURL       the page URL
     * @param pReferrer  the referring URL
     * @param pTitle     the page title
     */
    public BackURL( String pURL, String pReferrer, String pTitle)
    {
        // Scroll position and focus index start at 0 until savePageData is called.
        mTitle = pTitle;
        mURL = pURL;
        mReferrer = pReferrer;
    }
}
