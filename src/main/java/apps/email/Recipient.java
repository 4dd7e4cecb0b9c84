/*
 * Keeps a recipient's name and address, both starting empty, and a display string rebuilt by each
 * setter. Setters turn null into an empty string.
 */
package apps.email;

import danger.util.StringUtils;

public class Recipient
{
	private String	mName;
	private String	mAddress;
	private String 	mDisplayString;
	
	/**
	 * Copies all three fields as they are, without rebuilding the display string.
	 */
	public final void Clone( Recipient inAddress )
	{
		mName = inAddress.mName;
		mAddress = inAddress.mAddress;
		mDisplayString = inAddress.mDisplayString;
	}
		
	/**
	 * Returns null until SetName or SetAddress has run, since the constructor does not build the
	 * display string.
	 */
	public final String ToString()
	{
		return mDisplayString;
	}

	/**
	 * An empty name gives just the address; otherwise name N and address A give "N <A>".
	 */
	private final void BuildDisplayString()
	{
		if( StringUtils.isEmpty( mName ) )
		{
			mDisplayString = GetAddress();
		} else
		{
			mDisplayString = mName;
			mDisplayString += " <";
			mDisplayString += GetAddress();
			mDisplayString += '>';
		}
	}
	
	public final String GetName()
	{
		return mName;
	}

	public final void SetName( String inName )
	{
		if( inName == null )
			mName = "";
		else
			mName = inName;
	    BuildDisplayString();
	}

	public final String GetAddress()
	{
		return mAddress;
	}

	public final void SetAddress( String inAddress )
	{
		if( inAddress == null )
			mAddress = "";
		else
			mAddress = inAddress;
		BuildDisplayString();
	}

	private final void initFields() {
		mName = "";
		mAddress = "";
	}

	public Recipient() {
		initFields();
	}
}
