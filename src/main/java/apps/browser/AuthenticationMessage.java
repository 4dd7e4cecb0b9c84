package apps.browser;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.system.Authentication;
import danger.system.Hardware;
import danger.system.NetworkStatus;

import java.io.IOException;

/** Class representing the authentication message the device
 * sends to the server.
 *
 */
public class AuthenticationMessage
	implements Storable
{
	/** Overall version number of this message */
	private int VERSION;
	
	public final static short NETWORK_PROTOCOL_VERSION = 4;
	
	/**
	 * Set by initDefaults but never serialized.
	 */
	private int mKimbaProtocolVersion;
	
	/** User id number */
	private int mUserID;

	/** Password */
	private String mPassword;
	
	/** User's preferred locale */
	private String mLocale;
	
	/** Gateway address */
	private int mGatewayAddr;
	
	/** Gateway port */
	private int mGatewayPort;
	
	/** Local ipAddress */
	private int mIPAddr;	
	
	public void setVersion ( int version )
	{
		VERSION = version;
	}
	
	public void setKimbaProtocolVersion ( int kimbaProtocolVersion )
	{
		mKimbaProtocolVersion = kimbaProtocolVersion;
	}

	/** UserID */
	
	public long getUserID()
	{
		// The int is widened to long; the stored ID stays 32-bit.
		return mUserID;
	}
	public void setUserID ( int userID )
	{
		mUserID = userID;
	}
	
	/** Password */
	
	public String getPassword()
	{
		return mPassword;
	}
	public void setPassword ( String password )
	{
		mPassword = password;
	}
	
	/** Locale */
	
	public String getLocale()
	{
		return mLocale;
	}
	public void setLocale ( String locale )
	{
		mLocale = locale;
	}
	
	/** Gateway Address (proxy) */
	
	public void setGatewayAddr ( String ipAddr )
	{
		mGatewayAddr = convertIPAddrToInt( ipAddr );
	}
	
	public int getGatewayAddr()
	{
		return mGatewayAddr;
	}
	
	/** Gateway port */
	
	public void setGatewayPort ( int port )
	{
		mGatewayPort = port;
	}
	
	public int getGatewayPort()
	{
		return mGatewayPort;
	}
	
	/** Utility for conversion of IP addresses.
	 */
	int convertIPAddrToInt ( String ipAddr )
	{
		int start = 0;
		int retVal = 0;
		
		try
		{
			for (int shift=24; shift >= 0; shift-=8)
			{
				int period = ipAddr.indexOf('.', start);
				String part;
				if (period != -1)
					part = ipAddr.substring(start, period);
				else
					part = ipAddr.substring(start);
			
				int partInt = Integer.parseInt(part);
			
				// Negative parts are not rejected; values above 255 or non-numeric parts make the
				// whole result 0.
				if (partInt > 255)
					throw new NumberFormatException();

				// For octets of 128 and up in the first position, the result is a negative int.
				retVal += (partInt << shift);
	
				// When no period is left, period is -1 and start becomes 0, so fewer than four
				// parts reparse from the start.
				start = period+1;
			}
		
			return retVal;
		} catch (NumberFormatException ex)
		{
		}
		
		return 0;
	}
	
	// *********************** Storable *****************************
	
	public void writeToStream(ObjectOutputStream out) throws IOException
	{
		NetworkStatus netstat = NetworkStatus.instance();
		if ( netstat != null )
		{
			// The local address is sampled at serialization time, so each write reflects the
			// current network state.
			mIPAddr = convertIPAddrToInt( netstat.getIPAddress() );
		} else
		{
			mIPAddr = 0;
		}
		
		// The layout depends on VERSION and must match the version the server expects; any other
		// value writes nothing.
		if (VERSION == 3)
		{
			out.writeShort( NETWORK_PROTOCOL_VERSION ); // protocol revision #
			out.writeInt( mUserID ); // user id
			out.writeString( mPassword ); // password
			out.writeString( mLocale ); // token for locale
			// Keeps the v3 slot where the gateway address goes in v4.
			out.writeString( null ); // unused
			out.writeInt( mGatewayPort ); // gateway port number
		} else if (VERSION == 4) {
			out.writeShort( NETWORK_PROTOCOL_VERSION ); // protocol revision #
			out.writeInt( mUserID ); // user id
			out.writeString( mPassword ); // password
			out.writeString( mLocale ); // token for locale
			out.writeInt( mGatewayAddr ); // gateway IP address
			out.writeInt( mGatewayPort ); // gateway port number
			out.writeInt( mIPAddr ); // IP address
			
			String iccid = Authentication.getICCID();
			out.writeString( iccid );
			
			String imsi = Authentication.getIMSI(); // IMSI
			String msisdn = Hardware.getPhoneInterface().getPrimaryPhoneNumber(); // MSISDN
			
			if ( msisdn != null && msisdn.length() > 0 )
				imsi = imsi + "|" + msisdn;
				
			out.writeString( imsi );						
			
			String imei = Hardware.getDeviceID();
			out.writeString( imei ); // IMEI
		} else if (VERSION == 5) {
			// v5 drops the leading protocol revision short.
			out.writeInt( mUserID ); // user id
			out.writeString( mPassword ); // password
			out.writeString( mLocale ); // token for locale
			out.writeInt( mGatewayAddr ); // gateway IP address
			out.writeInt( mGatewayPort ); // gateway port number
			out.writeInt( mIPAddr ); // IP address
			
			String iccid = Authentication.getICCID();
			out.writeString( iccid ); // ICCID
			
			String imsi = Authentication.getIMSI(); // IMSI
			out.writeString( imsi ); // IMSI

			String msisdn = Hardware.getPhoneInterface().getPrimaryPhoneNumber(); 
			out.writeString( msisdn ); // MSISDN
			
			String imei = Hardware.getDeviceID();
			out.writeString( imei ); // IMEI
		}
	}		

	public void readFromStream(ObjectInputStream in, int version) throws IOException
	{
	}		
	
	public int getClassID()
	{
		return 4;
	}		
	
	public int getClassVersion()
	{
		// The stream version reported equals the layout chosen in writeToStream.
		return VERSION;
	}		

	
	/** Others methods */
	
	public String toString()
	{
		// Returns empty unless verbose debugging is on, since the output includes device
		// identifiers.
		if (!BDEBUG.DEBUG_VERBOSE) return "";
		
		StringBuffer buf = new StringBuffer();
		buf.append( "AuthMsg [" );
		buf.append( getClassVersion() );
		if (VERSION < 5)
		{
			buf.append( ", protocolVersion=" );
			buf.append( NETWORK_PROTOCOL_VERSION );
		}
		buf.append( ", uid=" );
		buf.append( mUserID );
		buf.append( ", locale=" );
		buf.append( mLocale );

		if (VERSION == 3)
		{
			buf.append( ", gateway=" );
			buf.append( ", port="); buf.append( mGatewayPort );
		} else if (VERSION >= 4)
		{
			buf.append( ", gateway=" );
			buf.append( mGatewayAddr );
			buf.append( ", port=" ); buf.append( mGatewayPort );
			buf.append( ", ipAddr=" ); buf.append( mIPAddr );						
			buf.append( ", ICCID=" ); buf.append( Authentication.getICCID() );
			buf.append( ", IMSI=" ); buf.append( Authentication.getIMSI() );
			buf.append( ", IMEI=" ); buf.append( Hardware.getDeviceID() );
		}
		buf.append( ']' );
		return buf.toString();
	}

	
	private final void initDefaults()
	{
		// Defaults to the v4 layout unless setVersion is called.
		VERSION = 4;
		mKimbaProtocolVersion = 4;
	}
	
	public AuthenticationMessage ( )
	{
		initDefaults();
	}
	
}
