/*
 * Collects a bug report from a dialog form and hands it to the Email component as an IPC message.
 * After the layout is decoded, onDecoded binds the form widgets by numeric ID, and show prefills
 * the URL from the current browser page. A handled event then triggers submitBug, which reads the
 * widgets and passes plain values to the static doSubmitBug. doSubmitBug builds the text body, can
 * dump cache state to the debug log, and attaches a compressed syslog tail and, if asked, a JPEG
 * screenshot before sending. Failures while gathering version info or attachments are absorbed so
 * the report is still sent.
 */
package apps.browser;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.Timer;
import danger.system.Log;
import danger.system.Settings;
import danger.ui.Bitmap;
import danger.ui.CheckBox;
import danger.ui.DialogWindow;
import danger.ui.EditText;
import danger.ui.ImageCodec;
import danger.ui.PopupMenu;
import danger.ui.Screen;
import danger.util.StringUtils;

public
class BugReportDialog extends DialogWindow implements Resources
{
	/**
	 * These widgets stay null until onDecoded binds them, so clear, show and submitBug need
	 * onDecoded to have run first.
	 */
	EditText  	mTitleField;
	EditText  	mURLField;
	EditText  	mDescriptionField;
	PopupMenu 	mCategoryMenu;
	CheckBox  	mScreenShotCheckbox;
	CheckBox  	mVerboseCheckbox;

	public
	BugReportDialog()
	{
		super(true);
	}

	public void
	onDecoded()
	{
		mTitleField			= (EditText)getDescendantWithID(3);
		mURLField			= (EditText)getDescendantWithID(1);
		mDescriptionField	= (EditText)getDescendantWithID(6);
		mCategoryMenu		= (PopupMenu)getDescendantWithID(8);
		mScreenShotCheckbox = (CheckBox)getDescendantWithID(9);
		mVerboseCheckbox	= (CheckBox)getDescendantWithID(10);
	}

	void clear()
	{
		mTitleField.clear();
		mURLField.clear();
		mDescriptionField.clear();
		// Index 0 selects the first category, and a value of 0 leaves both checkboxes unchecked.
		mCategoryMenu.setValue(0);
		mScreenShotCheckbox.setValue(0);
		mVerboseCheckbox.setValue(0);
	}
	
	public boolean
	receiveEvent(Event ev)
	{
		switch(ev.type){
			case 32784:
				// schedule a delayed event back to this dialog
				{Timer t = new Timer(300, false, this, null);
				 t.start();
				}
				// Returning true marks the event handled, so DialogWindow's own handling is
				// skipped.
				return true;
				
			case -26:
				submitBug();
				return true;
			default:
				return super.receiveEvent(ev);
		}
	}

	public void
	show()
	{
		super.show();

		// guess the url?
		String currentURL = Browser.getInstance().getCurrentBrowserInstance().GetCurrentURL();
		if(StringUtils.isEmpty(currentURL) == false){
			mURLField.setText(currentURL);
			// Selecting the whole prefilled URL lets the user type over it; an empty current URL
			// leaves the field as it was.
			mURLField.selectAll();
		}
	}
	
	void
	submitBug()
	{
		String			bugTitle		= mTitleField.toString();
		String			bugURL			= mURLField.toString();
		String			bugDescription	= mDescriptionField.toString();
		String			bugCategory		= mCategoryMenu.getItem(mCategoryMenu.getValue() ).getTitle();
		// A checkbox counts as checked only when its value is exactly 1.
		boolean			bugVerbose		= (mVerboseCheckbox.getValue() == 1) ? true : false;
		boolean			bugScreenShot	= (mScreenShotCheckbox.getValue() == 1) ? true : false;

		doSubmitBug(bugTitle, bugURL, bugDescription, bugCategory, bugVerbose, bugScreenShot);
	}

	/**
	 * It is static and takes plain values, so a report can be sent without a dialog instance.
	 */
	static
	void
	doSubmitBug(String inTitle, String inURL, String inDescription, String inCategory, boolean inVerbose, boolean inScreenShot)
	{
		StringBuffer	emailBody	= new StringBuffer();
	
		// Verbose mode writes cache status and entries to the debug log, not into the email body.
		if(inVerbose){
			BDEBUG.print("Browser Bug Report");
			BDEBUG.print("------------------");
			BDEBUG.print("");

			Cache theCache = Cache.getTheCache();
			theCache.PrintStatus();
			theCache.PrintDBInfo();
			theCache.PrintList(0);

			BDEBUG.print("");
		}

		// Sending email...
		emailBody.append("Title: " + inTitle);
		emailBody.append("\nURL: " + inURL);
		emailBody.append("\nCategory: " + inCategory);
		emailBody.append("\nDescription: " + inDescription);

		try{
			emailBody.append("\n\n");
			emailBody.append("OS: " + Registrar.findComponentVersionByName("OS").getVersionString(true));	
			emailBody.append("\nService: " + String.valueOf(Settings.getBrowserProxyMachine()) );
		}
		catch(Throwable t){
			emailBody.append("<Error getting system version information>\n");
		}
			
		IPCMessage	bugMsg = new IPCMessage();
		bugMsg.addItem("action", "send");
		bugMsg.addItem("subject", "Browser Bug: " + inTitle);
		String tostr[] = {"browser_bugs@reports.example"};
		bugMsg.addItem("to", tostr);
		bugMsg.addItem("body", emailBody.toString());


		// The name and type arrays are indexed by attachment number: slot 0 describes attachment0
		// and slot 1 describes attachment1.
		String [] attachmentName = new String [3];
		String [] attachmentType = new String [3];

		/* ======================================================
		 * 
		 * syslog.txt.gz
		 *
		 */
		byte[] syslog = new byte[16*1024];
		try{
			// tailCompressed fills at most 16 KB and returns the count used, and the copy trims
			// the buffer to that length; any failure drops attachment0 and leaves slot 0 null.
			int	len = (new Log(0)).tailCompressed(syslog, syslog.length);
			BDEBUG.print("[BugReport] syslog.len = " + String.valueOf(len) );
			byte [] temp = new byte[len];
			System.arraycopy(syslog, 0, temp, 0, len);
			syslog = temp;
			attachmentName[0] = "syslog.txt.gz";
			attachmentType[0] = "application/x-gzip";
			bugMsg.addItem("attachment0", syslog);
		}
		catch(Throwable t){
		}

		/* ======================================================
		 * 
		 * screenshot.jpg
		 *
		 */
		if(inScreenShot){
			try{
				byte[] screenShotJPEG = getScreenShotJPEG();
			
				attachmentName[1] = "screenshot.jpg";
				attachmentType[1] = "image/jpeg";

				bugMsg.addItem("attachment_name", attachmentName);
				bugMsg.addItem("attachment_type", attachmentType);
				bugMsg.addItem("attachment1", screenShotJPEG);
			}
			catch(Throwable t){
			}
		}
		
		// send the mail off
		Registrar.sendMessage ("Email", bugMsg, null);
	}

	private final static
	byte[] getScreenShotJPEG()
	{
		byte[]	jpegData;			// data for attachment
		
		Bitmap screenBitmap = Screen.getScreenBitmap();
		jpegData = convertToJPEG(screenBitmap);
		return jpegData;
	}

	static
	byte[] convertToJPEG(Bitmap bitmap)
	{
		// The buffer holds one byte per pixel plus 1000, so 320 by 240 gives 77,800 bytes;
		// encodeJPEG at quality 75 returns the length written, and the result is trimmed to it.
		byte[]	tmp = new byte[bitmap.getWidth() * bitmap.getHeight() + 1000];
		int		len;
		byte	out[];
		
		len = ImageCodec.encodeJPEG(bitmap, tmp, 75);
		out = new byte[len];
		BDEBUG.print("[BugReport] screenshot jpeg len = " + String.valueOf(len) );
		System.arraycopy(tmp, 0, out, 0, len);
		return out;
	}

	
}
