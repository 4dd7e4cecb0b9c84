/*
 * Carries one uploaded file of a form control: file name, content type, charset and raw bytes, set
 * through the four-argument constructor or the setters.
 */
package apps.browser;

public class FormSubmitFile
{
	String mFilename;
	String mContentType;
	String mCharset;
	byte [] mContent;

	public FormSubmitFile()
	{
	}

	public FormSubmitFile(String name, String contentType, String charset, byte[] content)
	{
		mFilename		= name; 	
		mContentType	= contentType;
		mCharset		= charset; 
		mContent		= content;
	}

	public String getName()
	{
		return mFilename;
	}

	public void setName(String val)
	{
		mFilename = val;
	}

	public String getContentType()
	{
		return mContentType;
	}

	public void setContentType(String val)
	{
		mContentType = val;
	}

	public String getCharset()
	{
		return mCharset;
	}

	public void setCharset(String val)
	{
		mCharset = val;
	}
	
	public byte [] getContent()
	{
		// Returns the stored array itself, so changes by the caller affect what is later
		// serialized.
		return mContent;
	}

	public void setContent(byte[] content)
	{
		mContent = content;
	}
}
