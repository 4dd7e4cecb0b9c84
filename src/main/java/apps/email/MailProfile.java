/*
 * Holds one mail account's settings (server, port, protocol, login, password, sender and reply-to
 * identity, signature, folder, copy address) plus a bit mask of options, and reads and writes them
 * through the Storable stream interface. Slot 0 is handled specially: its login comes from the
 * settings user name, its display string appends the default mail domain, and assigning slot 0
 * marks the profile valid. The display helpers ask MailPrefs whether another profile shares the
 * same from address. ProfileTransaction's class version sets the stream version, and that version
 * decides whether copy address and protocol are stored.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.system.ServiceInfo;
import danger.system.Settings;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.io.IOException;

public class MailProfile
	implements Storable, EmailResources, EmailStrings
{
	/**
	 * Assigning slot 0 also sets VALID. Any other slot leaves the flags alone, so a profile moved
	 * off slot 0 keeps its earlier VALID bit.
	 */
	public final void SetSlot( int inSlot )			{ mSlot = inSlot;
													  if (inSlot == 0) {SetValid( true );} }
	public final int GetSlot()						{ return mSlot; }
	public final void SetServer( String inServer )	{ mServer = inServer; }
	public final String GetServer()					{ return mServer; }
	public final void SetPort( int inPort )			{ mPort = inPort; }
	public final int GetPort()						{ return mPort; }
	public final void SetProtocol( String protocol ) { mProtocol = protocol; }
	public final String GetProtocol()				{ return mProtocol; }
	public final void SetLogin( String inLogin )	{ mLogin = inLogin; }
	/**
	 * For slot 0 the stored mLogin is ignored and the settings user name is returned instead, with
	 * "" in its place when StringUtils.isEmpty reports it empty. Every other slot returns mLogin
	 * unchanged.
	 */
	public final String GetLogin()
    {
        if ( mSlot == 0 ) {
            // Only return user name for default account
            String userName = Settings.getUserName();
            if ( StringUtils.isEmpty( userName ) ) {
                return "";
            }
            return userName;
        }

        return mLogin;
    }
	public final void SetPassword( String inPassword )	{ mPassword = inPassword; }
	public final String GetPassword()				{ return mPassword; }
	public final void SetFromName( String inName )	{ mFromName = inName; }
	public final String GetFromName()				{ return mFromName; }
	public final void SetFromAddress( String inAddress )	{ mFromAddress = inAddress; }
	public final String GetFromAddress()			{ return mFromAddress; }
	public final void SetReplyToName( String inReplyToName )	{ mReplyToName = inReplyToName; }
	public final String GetReplyToName()			{ return mReplyToName; }
	public final void SetReplyToAddress( String inReplyToAddress )	{ mReplyToAddress = inReplyToAddress; }
	public final String GetReplyToAddress()			{ return mReplyToAddress; }
	public final void SetSignature( String inSignature )	{ mSignature = inSignature; }
	public final String GetSignature()				{ return mSignature; }
	public final String GetFolder()					{ return mFolder; }
	public final void SetFolder( String inFolder )	{ mFolder = inFolder; }
	
	/**
	 * Each option below is one bit of mFlags. The getters test that bit, and the setters set or
	 * clear only that bit, leaving the rest untouched.
	 */
	public final boolean GetSendCopies()
		{ return ((mFlags & SEND_COPIES) != 0); }
	public final void SetSendCopies( boolean inSendCopies )
	{
		if (inSendCopies)
			{mFlags |= SEND_COPIES;}
		else
			{mFlags &= ~SEND_COPIES;}
	}
	
	public final boolean GetBlind()
		{ return ((mFlags & BLIND) != 0); }
	public final void SetBlind( boolean inBlind )
	{
		if (inBlind)
			{mFlags |= BLIND;}
		else
			{mFlags &= ~BLIND;}
	}
	
	public final String GetCopyAddress()
	{
		return mCopyAddress;
	}
	
	// if no copy address is defined, defaults to the "from" address then
	// to the display string
	public final String DefaultingGetCopyAddress()
	{
		if (!StringUtils.isEmpty( mCopyAddress ))
			{return mCopyAddress;}
		if (!StringUtils.isEmpty( mFromAddress ))
			{return mFromAddress;}
		// For slot 0 with an empty login, this last fallback is resource text from
		// GetDisplayString rather than an address.
		return GetDisplayString();
	}
	
	public final void SetCopyAddress( String address )
	{
		mCopyAddress = address;
	}
	
	public final String GetDisplayString( )
	{
		return GetDisplayString( false );
	}
	/**
	 * Slot 0 with an empty login gives resource string 47. Otherwise it gives the login, plus "@"
	 * and the default mail domain when that domain is non-empty: login "user" with domain "d"
	 * gives "user@d". Other slots give mFromAddress when mLogin is empty. If the flag is true and
	 * mLogin already holds '@', mLogin is returned as is. Otherwise the result is mLogin + "@" +
	 * mServer, so login "a@b" with server "s" and the flag false gives "a@b@s".
	 */
	public final String GetDisplayString( boolean noServerIfAtInLogin )
	{
		if (mSlot == 0)
			{String domain = "@" + ServiceInfo.getDefaultMailDomain();
			 if (StringUtils.isEmpty( GetLogin() ))
				{return Email.GetInstance().getString( 47 );}
			 else
				{if (domain.length() == 1) // no default mail domain
					{return GetLogin();}
				 else
				 	{return GetLogin() + domain;}
				}
			}
		else
		{if (StringUtils.isEmpty( mLogin ))
			{return mFromAddress;}
		 if (noServerIfAtInLogin &&
			 (mLogin.indexOf( '@' ) >= 0))
			{return mLogin;}
		 return mLogin + '@' + mServer;
		}
	}
	
	public final boolean IsSuspended( )
		{ return ((mFlags & SUSPENDED) != 0); }
	public final void SetSuspended( boolean inInactive )
	{
		if (inInactive)
			{mFlags |= SUSPENDED;}
		else
			{mFlags &= ~SUSPENDED;}
	}
	
	public final boolean RemoveRetrievedMail( )
		{ return ((mFlags & REMOVE_MAIL) != 0); }
	public final void SetRemoveRetrievedMail( boolean inRemoveMail )
	{
		if (inRemoveMail)
			{mFlags |= REMOVE_MAIL;}
		else
			{mFlags &= ~REMOVE_MAIL;}
	}
	
	public final boolean IsVerifying( )
		{ return ((mFlags & VERIFYING) != 0); }
	/**
	 * This only sets the bit. VERIFYING is cleared only by SetFlags or readFromStream replacing
	 * the whole mask.
	 */
	public final void SetVerifying()
		{mFlags |= VERIFYING;}
	
	public final boolean IsValid( )
		{ return ((mFlags & VALID) != 0); }
	public final void SetValid( boolean inValid )
	{
		if (inValid)
			{mFlags |= VALID;}
		else
			{mFlags &= ~VALID;}
	}
	
	public final int GetFlags( ) { return mFlags; }

	/**
	 * Replaces the whole mask at once. When inTellService is true, ProfileTransaction.EditFlags
	 * receives this profile after the new mask is in place.
	 */
	public final void SetFlags( int inFlags, boolean inTellService )
	{
		mFlags = inFlags;
		if (inTellService)
		{	ProfileTransaction.EditFlags( this );
		}
	}

	/**
	 * The field order here must match readFromStream exactly. Slot and flags are cast to short, so
	 * only their low 16 bits are kept; slot -1 and every flag bit defined below fit in that range.
	 */
	public final void writeToStream( ObjectOutputStream s )
		throws IOException
	{	
        int vers = getClassVersion();
        s.writeShort( (short) mSlot );
		s.writeShort( (short) mFlags );
		s.writeString( mServer );
		s.writeInt( mPort );
		// Writes GetLogin(), not mLogin, so slot 0 stores the settings user name instead of its
		// own login field.
		s.writeString( GetLogin() );
		s.writeString( StringUtils.obscure(mPassword) );  //  store obscured
		s.writeString( mFolder );
		s.writeString( mFromName );
		s.writeString( mFromAddress );
		s.writeString( mReplyToName );
		s.writeString( mReplyToAddress );
		s.writeString( mSignature );
        // Copy address and protocol are appended only when getClassVersion gives 9, and
        // readFromStream mirrors this with its inVers >= 9 check.
        if ( vers >= 9 ) {
            s.writeString( mCopyAddress );
            s.writeString( mProtocol );
        }
	}
	
	/**
	 * Versions below 2 read nothing and leave every field as it was. Versions 2 to 8 leave
	 * mCopyAddress and mProtocol at their current values.
	 */
	public final void readFromStream( ObjectInputStream s, int inVers )
		throws IOException, ObjectFormatException
	{	if (inVers >= 2)
		{mSlot = (int) s.readShort();
		 mFlags = (int) s.readShort();
		 mServer = s.readString();
		 mPort = s.readInt();
		 mLogin = s.readString();
		 mPassword = StringUtils.obscure(s.readString());  //  unobscure when read
		 mFolder = s.readString();
		 mFromName = s.readString();
		 mFromAddress = s.readString();
		 mReplyToName = s.readString();
		 mReplyToAddress = s.readString();
		 mSignature = s.readString();
         if ( inVers >= 9 ) {
             mCopyAddress = s.readString();
             mProtocol = s.readString();
         }
		}
	}

	public final int getClassID()
	{	return 39;	};
	
	/**
	 * Builds a throwaway ProfileTransaction only to read its class version: 4 or above gives 9,
	 * anything lower gives 8. Every writeToStream call repeats this check.
	 */
	public final int getClassVersion()
	{	
        ProfileTransaction testTransaction = new ProfileTransaction();
        if ( testTransaction.getClassVersion() >= 4 ) return 9;
        return 8 ;
    };
	
	/**
	 * Copies every field, mFolder and mCopyAddress included, into a fresh profile. The strings are
	 * shared references, and Java strings cannot change.
	 */
	public final MailProfile Clone()
	{	MailProfile returnValue = new MailProfile();
		returnValue.mSlot = mSlot;
        returnValue.mFlags = mFlags;
        returnValue.mServer = mServer;
        returnValue.mPort = mPort;
        returnValue.mProtocol = mProtocol;
        returnValue.mLogin = mLogin;
        returnValue.mPassword = mPassword;
        returnValue.mFromName = mFromName;
        returnValue.mFromAddress = mFromAddress;
        returnValue.mReplyToName = mReplyToName;
        returnValue.mReplyToAddress = mReplyToAddress;
        returnValue.mSignature = mSignature;
        returnValue.mFolder = mFolder;
        returnValue.mCopyAddress = mCopyAddress;
        return returnValue;
	}

	// Gets a string that's either the address the messages should appear to have come
	// from or just the profile if no special address is defined
	public final String GetAddressDisplayString( )
	{
		if (StringUtils.isEmpty( mFromAddress ))
			{return GetDisplayString();}
		else
			{if (IsUniqueFromAddress())
				{return mFromAddress;}
			 else
				{if (mSlot == 0)
					{return StringFormat.fromRsrc( 104, mFromAddress );}
				 else
					{return StringFormat.fromRsrc( 105, mFromAddress, mServer );}
				}
			}
	}
	
	// Gets a bool indicating the from address for this profile is not
	// used for any other account.
	private final boolean IsUniqueFromAddress()
	{   int cMax = MailPrefs.MaxProfiles();
		// Checks slots 0 to MaxProfiles()-1 in MailPrefs, skipping empty slots and any profile
		// with this profile's slot, so a profile never matches itself. Case is ignored, so
		// addresses differing only in letter case count as the same.
		for (int i = 0; i < cMax; ++i)
		{	MailProfile item = MailPrefs.GetProfile( i );
			if (item == null) continue;
			if ((item.GetSlot() != mSlot) &&
				item.GetFromAddress().equalsIgnoreCase( mFromAddress ))
			{	return false;  // matches a different address
		}	}
		return true;  // must be uniquely-mapped from-address
	}

	/**
	 * Resets every field except mFolder: slot -1, port 110, and all strings set to "", so a
	 * freshly built profile hands out no null strings.
	 */
	private final void initDefaults()
	{
		mSlot = -1;  // -1 is invalid
		mFlags = 0;
		mServer = "";  // fill all strings with some empty string to start off
		mPort = 110;
		mProtocol = "";
		mLogin = "";
		mPassword = "";
		mFromName = "";
		mFromAddress = "";
		mReplyToName = "";
		mReplyToAddress = "";
		mSignature = "";
		mCopyAddress = "";
	}

	/**
	 * mFolder is set here rather than in initDefaults, so every new profile starts at "Inbox".
	 */
	public MailProfile()
	{
		initDefaults();
		mFolder = "Inbox";
	}

	private static final int				SUSPENDED = 0x000001;
	private static final int				REMOVE_MAIL = 0x000002;  // remove retrieved email from server
	private static final int				VALID = 0x000004;
	private static final int				SAVE_COPY = 0x000008;
	private static final int				VERIFYING = 0x000010;
	private static final int				SEND_COPIES = 0x000020;
	private static final int				BLIND = 0x000040;
	/**
	 * mSlot identifies the profile and stays -1 until assigned. Slot 0 gets the special login and
	 * display handling above.
	 */
	private int								mSlot;
	private int								mFlags;
	private String							mServer;
	private int								mPort;
	private String							mProtocol;
	private String							mLogin;
	private String							mPassword;
	private String							mFromName;
	private String							mFromAddress;
	private String							mReplyToName;
	private String							mReplyToAddress;
	private String							mSignature;
	private String							mFolder;
	private String							mCopyAddress;
};
