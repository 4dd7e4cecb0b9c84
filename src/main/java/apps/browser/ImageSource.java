/*
 * Lets an already-decoded Bitmap act as page content by implementing ContentSource around it and
 * its URL. It draws the image at the origin and reports its width and height from the bitmap. It
 * has no window and supports no selection, search, events, scrolling, periodic pulses or features,
 * so every such call returns false. The stream and referrer are only stored and returned here; the
 * constructor sets neither, so both stay null until a setter runs.
 */
package apps.browser;

import danger.app.Event;
import danger.io.ProgressiveInputStream;
import danger.kimba.ContentSource;
import danger.kimba.KDrawContext;
import danger.kimba.KWindow;
import danger.ui.Bitmap;
import danger.ui.Pen;
import danger.ui.Rect;

//
//===========================================================================
// ImageSource
//===========================================================================
//

public class ImageSource
	implements ContentSource 
	{

	public
	void setContentStream(ProgressiveInputStream newStream)
	{
		mStream = newStream;
	}

	public
	ProgressiveInputStream getContentStream()
	{
		return mStream;
	}

	/**
	 * Tolerates a null image by drawing nothing, and returns 0 either way.
	 */
	public
	int draw(KDrawContext drawContext)
	{
		if (mImage != null)
			drawContext.getPen().drawBitmap(0,0, mImage);

		return 0;
	}
	
	/**
	 * Fills the whole bounds with one solid color rather than outlining it.
	 */
	public void drawDebugDecorations(Pen pen, Rect bounds)
	{
		pen.setColor(0xFF0000);
		pen.fillRect(bounds);
	}

	/**
	 * The URL doubles as the title.
	 */
	public
	String getTitle()
	{
		return mURL;
	}

	/**
	 * Returns the URL string for the image.
	 */

	public
	String getURL() {	return mURL;   }

	public
	String getReferrer() {	return mReferrer;   }
	
	/**
	 * Package-private, so only browser classes can set the referrer after construction.
	 */
	void setReferrer(String newURL) {	mReferrer = newURL; }

	public
	KWindow getWindow()
	{
		return null;
	}

	/**
	 * getWidth and getHeight require a non-null bitmap, unlike draw, which checks for one.
	 */
	public
	int getWidth()
	{
		return mImage.getWidth();
	}

	public
	int getHeight()
	{
		return mImage.getHeight();
	}

	//-----------------------------------------------------------------------
	// implementation of danger.kimba.ContentSource

	public
	boolean selectAll()
	{
		return false;
	}
	
	public
	boolean clearSelection()
	{
		return false;
	}

	public
	boolean findNext(String queryString,
					 boolean searchForward,
					 boolean ignoreCase,
					 boolean wholeWord,
					 boolean wrapAround)
	{
		return false;
	}

	public boolean handleEvent(Event e) 
	{ return false; }
	
	public
	boolean handleScrolled()
	{ return false; }
	
	public
	boolean eventPeriodicPulse(int time)
	{ return false; }

	public
	boolean featureEnabled( String feature )
	{ return false; }


	/**
	 * mStream is only stored and returned here and is never read from.
	 */
	ProgressiveInputStream   mStream;
	Bitmap					 mImage;	
	String					 mURL;
	String					 mReferrer;


	public ImageSource(Bitmap data, String url)
	{
		mImage = data;
		mURL = url;
	}
}
