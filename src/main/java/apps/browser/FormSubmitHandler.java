package apps.browser;

import danger.app.Event;
import danger.kimba.FormSubmitter;
import danger.kimba.KDHTMLElement;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

public class FormSubmitHandler implements FormSubmitter
{
	/**
	 * Builds the submission from the script side and hands it to the browser instance as an event.
	 */
	static final boolean FORM_SUBMIT_BY_URLREQUEST = false;

	static final char EQUAL_SIGN = '=';
    static final char QUESTION_MARK = '?';
	static final char AMPERCENT = '&';
	
	//
	// Constructor
	//
	public FormSubmitHandler(BrowserInstance browserInst)
	{
		mBrowserInstance = browserInst;
		mControls = new Vector();
	}

	//
	// Clear all data
	//
	public void clear()
	{
		mUrl = null;
		mMethod = 0;
		mEncoding = 0;
		mCharset = null;
		mControls = new Vector();
	}

	//
	// set/getMethod
	//
	public void setMethod(int method)
	{
		mMethod = method;
	}

	public int getMethod()
	{
		return mMethod;
	}

	//
	// set/getContentEncoding
	//
	public void setContentEncoding(int type)
	{
		mEncoding = type;
	}

	public int getContentEncoding()
	{
		return mEncoding;
	}

	//
	// set/getCharset
	//
	public void setCharset(String charset)
	{
		//
		// The charset is not checked against the supported charsets.
		//
		mCharset = charset;
	}
    
	public String getCharset()
	{
		return mCharset;
	}

	//
	// set/getUrl
	//
	public void setUrl(String url)
	{
		mUrl = url;
	}

	public String getUrl()
	{
		return mUrl;
	}

	//
	// getSubmission URL
	//
	protected String getSubmissionURL()
	{
		String retVal;

		//
		// Format a GET URL, that looks like
		// http://www.site.example/index.cgi?foo=bar&baz=blah
		//
		if (mEncoding == 0)
		{
			StringBuffer buf = new StringBuffer();
			int count = mControls.size();

			buf.append(mUrl);
			// The '?' is always appended, so a form with no controls still yields "url?".
			buf.append(QUESTION_MARK);
			
			for (int i = 0; i < count; i++)
			{
				FormSubmitControl control = (FormSubmitControl)mControls.elementAt(i);

				if (i > 0)
					buf.append(AMPERCENT);
                
				String name = control.getName();
				String value = control.getValue();

				try
				{
					//
					// encode name and value of the form
					//
					name = URLEncoder.encode(name, "iso-8859-1");
					// Names and values are escaped as ISO-8859-1 whatever mCharset holds. An
					// unsupported encoding leaves the raw text in place.
					value = URLEncoder.encode(value, "iso-8859-1");
				}
				catch (UnsupportedEncodingException e)
				{
				}
                
				buf.append(name);
				buf.append(EQUAL_SIGN);
				buf.append(value);
			}
			
			retVal = buf.toString();
		}
		else
		{
			retVal = mUrl;
		}
        
		return retVal;
	}
    
	//
	// Form Controls
	//
	Vector getControls()
	{
		return mControls;
	}

	//
	// addControl
	//
	public void addControl(String name, String value)
	{
		addControl(name, value, false);						  
	}

	public void addControl(String name, String value, boolean sensitive)
	{
		FormSubmitControl control = new FormSubmitControl();

		//
		// Treat a null value as empty.
		//

		if (value == null)
			value = "";

		control.setName(name);
		control.setValue(value);
		control.setHasSensitiveData(sensitive);
		mControls.addElement(control);
	}

	//
	// addFile
	//
	public void addFile(String controlName, String fileName, byte [] fileData, String contentType)
	{
		FormSubmitControl control = new FormSubmitControl();
		control.setName(controlName);
		control.addFile(fileName, contentType, null, fileData);
		mControls.addElement(control);
	}

	//
	// handle the submission of form instruction from scripting
	//
	public void submit()
	{
		// Submitting only posts an event; the browser instance performs the fetch later, and it
		// holds this handler.
		mBrowserInstance.sendEvent(new Event(mBrowserInstance, 32828, 0, 0, this));
	}

	//
	// handle the submission of incomplete form instruction from scripting
	//
	public void handleSubmissionForIncompleteForm(KDHTMLElement elem)
	{
		//
		// Pass the form element along with the event so the Browser
		// can inspect it.
		//		
		mBrowserInstance.sendEvent(new Event(mBrowserInstance, 32827, 0, 0, elem));
	}

	// 
	// Members
	//
	protected BrowserInstance mBrowserInstance;
	protected int mMethod;
	protected int mEncoding;
	protected String mUrl;
	protected String mCharset;
	protected Vector mControls;

}
