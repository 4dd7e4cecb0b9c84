package apps.browser;

import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.util.StringUtils;

public class ErrorStatus
	implements Resources
{
    static final int	kScriptBlockRunIncomplete = -12;
    static final int	kPageTruncatedError = -11;
    static final int	kPageParsingError = -10;
    static final int	kPageEmptyError = -9;
    static final int	kMissingJavaScriptFiles = -8;
    static final int	kNoJavaScriptSupport = -7;
    static final int	kOutOfMemoryError = -6;
    static final int	kNoServiceError = -5;
    static final int	kDeviceAuthenticationError = -4;
    static final int	kConnectionTimedout = -3;
    static final int	kConnectionDropped = -2;
    static final int	kConnectionError = -1;
    static final int	kNoError = 0;

    static final int	STATUS_OK = 200;
    static final int	STATUS_NOT_MODIFIED = 304;
    static final int	STATUS_BAD_REQUEST = 400;
    static final int	STATUS_FORBIDDEN = 403;
    static final int	STATUS_NOT_FOUND = 404;
    static final int	STATUS_TIMEOUT = 504;
    static final int	STATUS_BAD = 415;
    static final int	STATUS_INTERNAL_ERROR = 500;

    static final int	STATUS_BAD_URL = 1000;
    static final int	STATUS_DNS_NOHOST = 1001;
    static final int	STATUS_DNS_FAILED = 1002;
    static final int	STATUS_UNSUPPORTED_CONTENT = 1003;
    static final int	STATUS_UNSUPPORTED_PROTOCOL = 1004;
    static final int	STATUS_TOO_MANY_REDIRECTS = 1005;
    static final int	STATUS_BAD_REDIRECT = 1006;
    static final int	STATUS_UNSUPPORTED_PROTOCOL_VERSION = 1009;
    static final int	STATUS_BAD_UID = 1010; 		// Authentication
    static final int	STATUS_EMPTY_PASSWORD = 1011;
    static final int	STATUS_AUTHENTICATION_FAILED = 1012;
    static final int	STATUS_TRANSCODER_ERROR = 1013;

    static final int	STATUS_FETCH_TOO_BIG = 1024;
    static final int	STATUS_HTML_FETCH_TOO_BIG = 1025;
    static final int	STATUS_MOZILLA_ERROR = 1026;
    static final int    STATUS_SQUID_ZERO_SIZE_OBJECT = 1027;
    static final int    STATUS_SQUID_CONNECT_FAIL = 1028;
    static final int    STATUS_SQUID_CANNOT_FORWARD = 1029;
    static final int    STATUS_SQUID_ERROR = 1030;
    static final int	STATUS_HTTP_FETCH_ERROR = 1031;

    static final int	STATUS_CONTENT_FILTERING_DENIED = 1032;
    static final int	STATUS_CONTENT_FILTERING_FAILED = 1033;


    int							mError;
    String						mErrorTitle;
    String						mErrorMsg;
    String						mSystemErrorMsg;
	boolean						mShow;
    
	//
	// Show/hide the error alert when it is reported.
    void setShowAlert(boolean flag)
    {
    	mShow = flag;
    }    
    
    boolean getShowAlert()
    {
    	return mShow;
    }
    
	//
	// True if there is an error
	//
	boolean hasError()
	{
		if (mError < 0)
			return true;
		else if (mError == 0 || mError == STATUS_OK || mError == STATUS_NOT_MODIFIED)
			return false;
		else
			return true;
	}

	//
	// Return the error code
	//
	int getErrorCode()
	{
		return mError;
	}
    
	//
	// Set the error code
	//
	void setErrorCode(int error)
	{
		mError = error;
	}

	//
	// Returns an error title.
	//
	private final String getErrorTitle()
	{
		if (mErrorTitle != null)
			return mErrorTitle;
        
		Browser b = Browser.getInstance();
		switch (mError)
		{
		case kMissingJavaScriptFiles:
			return b.getString(121);
		case kOutOfMemoryError:
			return null;
		case kConnectionError:
			return b.getString(116);
                
		case kNoServiceError:
			return null;
 
		case kConnectionTimedout:
			return b.getString(118);
        
		case kNoJavaScriptSupport:
			return b.getString(120);
        
		case kPageParsingError:
			return b.getString(122);
        
		case kPageTruncatedError:
			return b.getString(123);
        
		case kConnectionDropped:
			return b.getString(117);
        
		default:
			return b.getString(30);
		}
	}
    
	void setErrorTitle(String title)
	{
		mErrorTitle = title;
	}
    
	//
	// Returns an error message.
	//
	String getErrorMessage()
	{
		if (!StringUtils.isEmpty(mErrorMsg))
			return mErrorMsg;
        
		Browser b = Browser.getInstance();
		switch (mError)
		{
		case kMissingJavaScriptFiles:
			return b.getString(103);
        
		case kOutOfMemoryError:
			return null;
        
		case kConnectionError:
			return b.getString(32);
                
		case STATUS_TIMEOUT: 
			return b.getString(33);
            
		case kConnectionTimedout:
			return b.getString(33);
        
		case kNoJavaScriptSupport:
			return b.getString(75);
        
		case kPageParsingError:
			return b.getString(38);

		case kPageEmptyError:
			return b.getString(109);
        
		case kPageTruncatedError:
			return b.getString(39);
        
		case kConnectionDropped:
			return b.getString(113);
        
		default:
			return "";
		}
	}
    
	void setErrorMessage(String msg)
	{
		mErrorMsg = msg;
	}
    
	void setSystemErrorMessage(String msg)
	{
		mSystemErrorMsg = msg;
	}
    
	String getSystemErrorMessage()
	{
		return mSystemErrorMsg;
	}
    
	//
	// Shows the alert for this error, if alerts are enabled.
	//
	public void showErrorAlert()
	{
		if (!mShow)
			return;
        
		String errTitle = getErrorTitle();
		String errMsg = getErrorMessage();
        
		if (errMsg == null)
		{
			//
			// if we are out of memory, show the script alert dialog
			// instead of a new alert window
			//
			if (mError == kOutOfMemoryError)
			{
				ScriptAlert sa = (ScriptAlert)Browser.getInstance().
					getResources().getDialog(104);
                                
				sa.init();
				sa.show();
			}
			return;
		}
        
		showErrorAlert(errTitle, errMsg, Browser.getAppAlertIcon(), true);
	}
    
    
	public static void showErrorAlert(String errTitle, String errMsg,
									  Bitmap icon, boolean backButtonShortcut)
	{
		if (Tourist.isRunning())
			return;

		char shortcut = 0;
		AlertWindow alertWin;

		alertWin = new AlertWindow(errTitle, errMsg);
		alertWin.setListener(Browser.getInstance());

		if (icon != null)
			alertWin.setBitmap(icon);

		if (backButtonShortcut)
			shortcut = '\u0002';
		
		alertWin.addFrameButton(0, null, 4, 0, 0, null, shortcut);
		
		alertWin.show();
	}
    
	//
	// Create with a specific error code.
	//
	ErrorStatus(int error)
	{
		mShow = true;
		setErrorCode(error);
	}

	//
	// Create with a specific error code and message.
	//
	ErrorStatus(int error, String errMsg)
	{
		mShow = true;
		setErrorCode(error);
		mErrorMsg = errMsg;
	}
}
