/*
 * Serializes a form submission as a Storable with class ID 3 and version 3, extending the fetch
 * fields with method, encoding type, charset and the list of controls. Each control is written as
 * its name followed either by its text value or, for file controls, by a marker string, a file
 * count and each file's metadata and bytes. toString prints the same data but masks sensitive
 * values and shows only the first file's length for file controls.
 */
package apps.browser;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;
import java.util.Vector;

public class FormSubmitMessage extends FetchMessage
    implements Storable
{
	/**
	 * Written after a control's name in place of its value to mark that file entries follow.
	 */
	static final String FORM_SUBMIT_FILE_INDICATOR = "X-Danger-Form-Submit-File-Control";
	
	public FormSubmitMessage()
    {
		mControls = new Vector();
    }

	public void setMethod(byte method)
	{
		mMethod = method;
	}

	public void setEncType(byte encType)
	{
		mEncType = encType;
	}

	public String getCharset()
	{
		return mCharset;
    }
	
	public void setCharset(String val)
	{
		mCharset = val;
    }
	
	public void addControl(FormSubmitControl control)
	{
		if (control == null)
			return;
		
		mControls.addElement(control);
	}

	/**
	 * Replaces the list with the caller's vector rather than appending, so earlier addControl
	 * calls are discarded and the vector is shared with the caller.
	 */
	public void addControls(Vector controls)
	{
		mControls = controls;
	}
	
    //
    // Write methods for objects messages
    //
    public void writeToStream(ObjectOutputStream out)
	throws IOException
    {
		out.writeString(mURL);
		out.writeString(mReferer);

		// With version 3 this check always passes, so the charset field sits between referer and
		// flags in every message, as in FetchRequestMessage.
		if (getClassVersion() >= 3)
			out.writeString(mUserForcedCharset);			

		out.writeShort(mFlags);
		out.writeShort(mSequenceID);

		out.writeByte(mMethod);
		out.writeByte(mEncType);

		out.writeString(mCharset);

		int numControls = mControls.size();

		// Counts are written as shorts; the cast keeps only the low 16 bits of the size.
		out.writeShort((short)numControls);

		for (int i = 0; i < numControls; i++)
		{
			FormSubmitControl formControl = (FormSubmitControl)(mControls.elementAt(i));
			String controlName = formControl.getName();

			out.writeString(controlName);

			if (formControl.isFile())
			{
				Vector files = formControl.getFiles();
				int numFiles = files.size();

				//
				// Format of this is: File Control Indicator (a character string we write out), file
				// count of this control, then for each file its name, content type, charset,
				// Content Length (as an int) followed by Content Bytes
				//
				out.writeString(FORM_SUBMIT_FILE_INDICATOR);

				out.writeShort((short)numFiles);

				for (int j = 0; j < numFiles; j++)
				{
					FormSubmitFile file = (FormSubmitFile)(files.elementAt(j));
					byte[] fileContent = file.getContent();
					// A null content array is written as length 0 with no bytes following, so a
					// reader sees an empty file.
					int len = 0;
					
					if (fileContent != null)
						len = fileContent.length;

					int contentLen = len;

					out.writeString(file.getName());
					out.writeString(file.getContentType());
					out.writeString(file.getCharset());
					out.writeInt(contentLen);

					if (contentLen > 0)
						out.writeBytes(fileContent);
				}
			}
			else
				out.writeString(formControl.getValue());
		}
    }

    //
    // Read method for object messages
    //
    public void readFromStream(ObjectInputStream in, int version)
	throws IOException
    {
    }

    public int getClassID()
    {
	return 3;
    }

    public int getClassVersion()
    {
	return 3;
    }

    public String toString()
    {
	StringBuffer strBuf = new StringBuffer();

	strBuf.append('[');

	// FetchMesage Info ------
	strBuf.append(mURL);

	strBuf.append(", referer=");	
	strBuf.append(mReferer);

	strBuf.append(", user_charset=");
	strBuf.append(mUserForcedCharset);
	
	strBuf.append(", flag=");
	strBuf.append(mFlags);

	strBuf.append(", seqID=");
	strBuf.append(mSequenceID);

	// Form Specific Data ---------
	strBuf.append(", method=");
	strBuf.append(mMethod);

	strBuf.append(", enctype=");
	strBuf.append(mEncType);

	strBuf.append(", charset=");
	strBuf.append(mCharset);
	strBuf.append(", ");
	
	int numControls = mControls.size();
	
	for (int i = 0; i < numControls; i++)
	{
		FormSubmitControl control = (FormSubmitControl)(mControls.elementAt(i));

		strBuf.append(control.getName());
		strBuf.append('=');
		
		if (control.isFile())
		{
			Vector files = control.getFiles();
			// Only the first file's byte count is shown, and file bytes are never printed.
			int fileLength = 0;

			if (files.size() > 0)
			{
				FormSubmitFile file = (FormSubmitFile)(files.elementAt(0));
				byte[] fileContent = file.getContent();

				int len = 0;
				
				if (fileContent != null)
					len = fileContent.length;

				fileLength = len;
			}
			
			strBuf.append("{len=" + fileLength + '}');
		}
		else
		{
			// Sensitive values print as [hidden] so the text form does not expose them.
			if (control.getHasSensitiveData())
				strBuf.append("[hidden]");
			else
				strBuf.append(control.getValue());
		}

		if (i < (numControls - 1))
			strBuf.append(", ");
	}

	strBuf.append(']');

	return strBuf.toString();
    }

	//
	// DATA MEMBERS
	//
	private byte mMethod;
	private byte mEncType;
	private String mCharset;
	private Vector mControls; 
}
