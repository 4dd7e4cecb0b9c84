/*
 * Names the row and column indices of the contact data record layout, with a version number and
 * format string kept alongside it. Most list fields come as pairs of rows, a UID row followed by a
 * data row, for email, IM, URL, phone and street address. Rows run from 0 to 13, and kCount_Rows
 * gives their number.
 */
package apps.contacts;

public interface ContactRecordStructure
{
	static final int kVersion_DataRecordFormat = 3;
	static final String kStr_DataRecordFormat = "i*i*i*i*i*ii*";

	static final int kRow_BaseInts        	= 0;
	/**
	 * Base int columns are numbered from 1; index 0 in this row has no name here.
	 */
	static final int kCol_UID             	= 1;
	static final int kCol_CategoryID      	= 2;
	static final int kCol_Icon            	= 3;
	static final int kCol_BirthYear       	= 4;
	static final int kCol_BirthMonth			= 5;
	static final int kCol_BirthDate       	= 6;
	static final int kCol_DangerID 	  	= 7;
	static final int kCol_Flags						= 8;
	static final int kCol_CardLastMod			= 9;
	static final int kCol_ServiceLastMod	= 10;
	static final int kCol_DeviceLastMod		= 11;

	static final int kRow_BaseStrings = 1;
	static final int kCol_FirstName  = 0;
	static final int kCol_LastName   = 1;
	static final int kCol_MiddleName = 2;
	static final int kCol_NickName   = 3;
	static final int kCol_Company    = 4;
	static final int kCol_Title      = 5;
	static final int kCol_DangerName = 6;
	static final int kCol_DangerDomain = 7;
	static final int kCol_CallingCardNote = 8;
	static final int kCol_CallingCardTagLine = 9;
	static final int kCol_Note					= 10;
	static final int kCol_CustomIconData	= 11;
	
	
	static final int kRow_EmailUID = 2;
	static final int kCol_UIDSub   = 0;

	static final int kRow_Email           = 3;
	static final int kCol_Address         = 0;
	static final int kCol_Label           = 1;
	static final int kCount_EmailFields   = 2;

	static final int kRow_IMUID = 4;
	/**
	 * The IM, URL and phone rows declare only a field count, two each, and no column names of
	 * their own.
	 */
	static final int kRow_IM           = 5;
	static final int kCount_IMFields   = 2;

	static final int kRow_URLUID = 6;
	static final int kRow_URL           = 7;
	static final int kCount_URLFields   = 2;

	static final int kRow_PhoneUID     = 8;
	static final int kRow_Phone        = 9;
	static final int kCount_PhoneFields = 2;
	
	/**
	 * Holds the call and SMS ring tone ID and flags, the four values ContactPhoneRecord keeps for
	 * its two tones.
	 */
	static final int kRow_PhoneRingTone = 10;
	static final int kCol_RingToneID = 0;
	static final int kCol_RingToneFlags = 1;
	static final int kCol_SMSRingToneID =2;
	static final int kCol_SMSRingToneFlags = 3;
	static final int kCount_RingToneFields = 4;

	static final int kRow_AddressUID     = 11;
	static final int kRow_StreetAddress  = 12;
	/**
	 * Street address columns start at 2, after the address and label columns 0 and 1 named for the
	 * email row, giving six fields.
	 */
	static final int kCol_City           = 2;
	static final int kCol_State          = 3;
	static final int kCol_Country        = 4;
	static final int kCol_Zip            = 5;
	static final int kCount_AddressFields = 6;

	static final int kRow_DisplayStrings  = 13;
	static final int kColumn_FirstLastString = 0;
	static final int kColumn_LastFirstString = 1;
	
	static final int kCount_Rows          = 14;
}
