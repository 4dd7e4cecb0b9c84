/*
 * Holds one form field for submission: a name with either a text value or a list of attached
 * files, plus a flag marking the value as sensitive.
 */
package apps.browser;

import java.util.Vector;

public class FormSubmitControl
{
	//
	// constructor
	//
	FormSubmitControl()
	{
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		mName = name;
	}

	public String getValue()
	{
		return mValue;
	}

	public void setValue(String val)
	{
		mValue = val;
	}

	public void addFile(String name, String contentType, String charset, byte[] data)
	{
		// The file list is created lazily on the first file, so getFiles returns null for plain
		// text controls.
		if (mFiles == null)
			mFiles = new Vector();

		FormSubmitFile file = new FormSubmitFile(name, contentType, charset, data);
		mFiles.addElement(file);
	}
    
	public Vector getFiles()
	{
		return mFiles;
	}

	public boolean isFile()
	{
		boolean result = false;
		
		if (mFiles != null && mFiles.size() > 0)
			result = true;

		return result;
		
	}

	public void setHasSensitiveData(boolean flag)
	{
		mSensitiveData = flag;
	}

	public boolean getHasSensitiveData()
	{
		return mSensitiveData;
	}

	private String mName;
	private String mValue;
	private Vector mFiles;
	private boolean mSensitiveData;
}
