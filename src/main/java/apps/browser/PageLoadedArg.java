/*
 * Carries a content source and the requested URL set at construction, plus an error status set
 * later through setError; clear drops all three references.
 */
package apps.browser;

import danger.kimba.ContentSource;

class PageLoadedArg
{
        ContentSource mContentSource;
        String mRequestURL;
        ErrorStatus mErrors;

        void setError(ErrorStatus err)
        {
            mErrors = err;
        }

        ErrorStatus getError()
        {
            return mErrors;
        }

        void clear()
        {
            mContentSource = null;
            mRequestURL = null;
            mErrors = null;
        }

        PageLoadedArg(ContentSource contentSrc, String requestURL)
        {
            mContentSource = contentSrc;
            mRequestURL = requestURL;
        }
}
