/*
 * Holds one labeled postal address of a contact. It copies and compares the address field by
 * field, and writes it to or reads it from an object stream in one fixed order. It can also build
 * a lookup URL from the parts of the address that are not empty. Both constructors set every
 * string to empty before any copy, so a new record starts with no null fields.
 */
package apps.contacts;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.system.ServiceInfo;
import danger.system.Settings;
import danger.util.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

//-----------------------------------------------------------------------------

public class ContactAddressRecord extends LabelObject
{
	int				mUID;					// UID for this object in the store
	String			mStreet;
	String			mCity;
	String			mState;
	String			mZip;
	String			mCountry;

	//-----------------------------------------------------------------------------

	void Copy(ContactAddressRecord inRecord)
	{
		// Copies the UID, the label index and all five strings. The strings are shared, which is
		// harmless because Java strings are immutable.
		mUID=inRecord.mUID;
		mLabelIndex=inRecord.mLabelIndex;
		mStreet=inRecord.mStreet;
		mCity=inRecord.mCity;
		mState=inRecord.mState;
		mZip=inRecord.mZip;
		mCountry=inRecord.mCountry;
	}

	/**
	 * Ignores mUID, so two copies with different store UIDs still compare equal. A null string on
	 * either side makes compareTo throw NullPointerException.
	 */
	boolean Equals(ContactAddressRecord inRecord)
	{
		if(mLabelIndex!=inRecord.mLabelIndex)
		{
			return(false);
		}

		if(mStreet.compareTo(inRecord.mStreet)!=0)
		{
			return(false);
		}

		if(mCity.compareTo(inRecord.mCity)!=0)
		{
			return(false);
		}

		if(mState.compareTo(inRecord.mState)!=0)
		{
			return(false);
		}

		if(mZip.compareTo(inRecord.mZip)!=0)
		{
			return(false);
		}

		if(mCountry.compareTo(inRecord.mCountry)!=0)
		{
			return(false);
		}

		return(true);
	}

	/**
	 * Reads fields in the exact order WriteToStream writes them: UID, label, street, city, state,
	 * zip, country. inVersion is not consulted.
	 */
	public void ReadFromStream(ObjectInputStream s,int inVersion) throws IOException
	{
		mUID=s.readInt();
		SetLabel(s.readString());
		mStreet=s.readString();
		mCity=s.readString();
		mState=s.readString();
		mZip=s.readString();
		mCountry=s.readString();
	}

	public void WriteToStream(ObjectOutputStream s,int inVersion) throws IOException
	{
		s.writeInt(mUID);
		s.writeString(GetLabel());
		s.writeString(mStreet);
		s.writeString(mCity);
		s.writeString(mState);
		s.writeString(mZip);
		s.writeString(mCountry);
	}

	// Character encoding used for the lookup URL parameters.
	static final String CHAR_ENCODING_ISO8859_1 = "iso-8859-1";

	String BuildLookupURL()
	{
		String retVal = null;
		StringBuffer buffer = new StringBuffer();
		urlAppendParam(buffer, "locale", Settings.getLocale().toString());
		urlAppendParam(buffer, "street", mStreet);
		urlAppendParam(buffer, "city", mCity);
		urlAppendParam(buffer, "state", mState);
		urlAppendParam(buffer, "zip", mZip);
		urlAppendParam(buffer, "country", mCountry);

		if (buffer.length() > 0) {
			// Saves the query string, then reuses the buffer so the prefix can be put in front of
			// it.
			String tmp = buffer.toString();
			buffer.setLength(0);
			buffer.append("http://");
			buffer.append(ServiceInfo.getSearchRedirectURL());
			buffer.append("/address?");
			buffer.append(tmp);
			retVal = buffer.toString();
		}
		return retVal;
	}

	/**
	 * Append a named parameter after URL-encoding the value.  If the value is null or empty,
	 * then don't append a parameter.
	 */
	private final void urlAppendParam(StringBuffer buffer, String name, String value)
	{
		if (!StringUtils.isEmpty(value)) {
			try {
				// If the encoding is unsupported, the raw value is appended without encoding.
				value = URLEncoder.encode(value, CHAR_ENCODING_ISO8859_1);
			} catch (UnsupportedEncodingException uee) {
				// Ignore.  Continue with the non-encoded string...
			}
			// The '&' goes only between parameters, so the first one has no separator.
			if (buffer.length() > 0) {
				buffer.append('&');
			}
			buffer.append(name);
			buffer.append('=');
			buffer.append(value);
		}
	}

	private final void init()
	{
		this.mStreet = "";
		this.mCity = "";
		this.mState = "";
		this.mZip = "";
		this.mCountry = "";
}

	public ContactAddressRecord()
	{
		// Starts with an empty label string.
		super("");
		init();
	}

	public ContactAddressRecord(ContactAddressRecord inRecord)
	{
		super(inRecord.GetLabel());
		init();
		Copy(inRecord);
	}
}
