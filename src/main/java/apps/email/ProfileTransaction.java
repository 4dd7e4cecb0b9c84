package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/**
* This class wraps a write or delete action on the account list,
* and writes out properly to the stream, no matter which data
* it needs to write out.<br>
* <br>
* It can also read a delta out of the stream.
*/
public class ProfileTransaction implements Storable, EmailCommands
{
	/**
	* This is the version number for this protocol.
	*/
    public static final int PROTOCOL_VERSION = 6;

// Node Command values.

    private static final int UPDATE_VERSION = 1;
    /**
     * Command codes are written as a leading short on the wire; each value must stay distinct and
     * match what readFromStream dispatches on.
     */
    private static final int ADD = 2;
    private static final int DELETE = 3;
    private static final int EDIT_FLAGS = 4;
    private static final int UPDATE_ALL = 5;
    private static final int GENERAL_FLAGS = 6;


// Version reported by the server; -1 until it has been received.

    private static int sNegotiatedVersion = -1;

    int mCommand;
    int mSlotNum;
    int mData; //contains Flags, etc.
    MailProfile mArgument;
    MailProfile[] mAll;
    String[] mServices, mServiceProtocols, mServiceServers, mServiceFromServers;
    int[] mServicePorts;

    /**
     * Writes the ADD command followed by the whole profile; mArgument must be non-null.
     */
    private final void WriteEdit(ObjectOutputStream outStream)
    throws IOException
    {
        outStream.writeShort((short)mCommand);
        mArgument.writeToStream(outStream);
    }

    private final void WriteDelete(ObjectOutputStream outStream)
    throws IOException
    {
        outStream.writeShort((short)mCommand);
        outStream.writeShort((short)mSlotNum);
    }

    /**
     * The slot and flags are taken from mArgument, not mSlotNum, and each is narrowed to a short.
     */
    private final void WriteEditFlags(ObjectOutputStream outStream)
    throws IOException
    {
        outStream.writeShort((short)mCommand);
        outStream.writeShort((short)mArgument.GetSlot());
        outStream.writeShort((short)mArgument.GetFlags());
    }

    /**
     * Sends the current default account slot and the general mail info from MailPrefs, not fields
     * of this transaction.
     */
    private final void WriteGeneralFlags(ObjectOutputStream outStream)
    throws IOException
    {
        GeneralMailInfo inInfo = MailPrefs.GetGeneralMailInfo();

        outStream.writeShort((short)mCommand);
        outStream.writeShort ((short)MailPrefs.GetDefaultAccountSlot ());
        inInfo.writeToStream (outStream);
    }

    private final void ReadEdit(ObjectInputStream inStream, int inVersion)
    throws IOException, ObjectFormatException
    {
        mArgument = new MailProfile();
        // The profile format version follows the transaction version: 8 below version 4, 9 from
        // version 4 on.
        mArgument.readFromStream (inStream, 8 + (inVersion >= 4 ? 1 : 0));
    }

    private final void ReadDelete(ObjectInputStream inStream, int inVersion)
    throws IOException, ObjectFormatException
    {
        mSlotNum = inStream.readShort();
    }

    private final void ReadEditFlags(ObjectInputStream inStream, int inVersion)
    throws IOException, ObjectFormatException
    {
        mSlotNum = inStream.readShort();
        mData = inStream.readShort();
    }

    /**
     * Order on the wire is general flags, profile count, profiles, then (from version 5) the
     * service list; it must match the sender exactly.
     */
    private final void ReadUpdateAll(ObjectInputStream inStream, int inVersion)
    throws IOException, ObjectFormatException
    {
        // This also applies the default slot and general info to MailPrefs as a side effect of
        // reading.
        ReadGeneralFlags(inStream, inVersion);

        // The count is a signed short; a negative value makes the array allocation throw.
        int count = inStream.readShort();
        mAll = new MailProfile[count];
        for( int i=0; i < count; i++ )
        {
            mAll[i] = new MailProfile();
            mAll[i].readFromStream (inStream, 8 + (inVersion >= 4 ? 1 : 0));
        }

        // version 5 and forward includes the service list
        if ( inVersion >= 5 ) {
            count = inStream.readShort();
            mServices = new String[count];
            mServiceProtocols = new String[count];
            mServiceServers = new String[count];
            mServicePorts = new int[count];
            mServiceFromServers = new String[count];
            for ( int i=0; i < count; i++ ) {
                // Each service entry is read as server, port, name, protocol, then From server
                // from version 6 on.
                mServiceServers[i] = inStream.readString();
                mServicePorts[i] = inStream.readShort();
                mServices[i] = inStream.readString();
                mServiceProtocols[i] = inStream.readString();
                // version 6 and forward also includes the From server
                if ( inVersion >= 6 )
                    mServiceFromServers[i] = inStream.readString();
                else
                    mServiceFromServers[i] = "";
            }
        } else {
            // Below version 5 the service arrays are left empty rather than null, so callers can
            // iterate without checks.
            mServices = new String[ 0 ];
            mServiceProtocols = new String[ 0 ];
            mServiceServers = new String[ 0 ];
            mServicePorts = new int[ 0 ];
            mServiceFromServers = new String[ 0 ];
        }
    }

    private final void ReadGeneralFlags (ObjectInputStream inStream, int inVersion)
    throws IOException, ObjectFormatException
    {
        GeneralMailInfo inInfo = new
        GeneralMailInfo ();

        // MailPrefs is updated while reading, before the rest of the message has been parsed.
        MailPrefs.SetDefaultAccountSlot (inStream.readShort (), false);
        // General info format version is 1 below version 4 and 2 from version 4 on.
        inInfo.readFromStream (inStream, 1 + (inVersion >= 4 ? 1 : 0));
        MailPrefs.SetGeneralMailInfo (inInfo, false);
    }

    /**
    * This method sends out an Init command over the transaction protocol.
    *
    * Constructs a transaction and sends it over the Email protocol.
    */
    static final void Init()
    {
        ProfileTransaction info = new ProfileTransaction();

        // Asks the server for its version; the reply sets sNegotiatedVersion.
        info.mCommand = UPDATE_VERSION;
        MailService.send (info);
    }

    /**
    * This method sends an Edit command over the transaction protocol.
    *
    * Constructs a transaction and sends it over the Email protocol.
    */
    static final void Edit(MailProfile inProfile, int inSlotNum)
    {
        ProfileTransaction info = new ProfileTransaction();

        info.mCommand = ADD;
        info.mSlotNum = inSlotNum;
        info.mArgument = inProfile;
        // Only ADD goes through the SIM error handling path; the other commands use plain send.
        MailService.sendAndHandleSimError (info, 2, null);
    }

    /**
    * This method sends a Delete command over the transaction protocol.
    *
    * Constructs a transaction and sends it over the Email protocol.
    */
    static final void Delete(int inSlotNum)
    {
        ProfileTransaction info = new ProfileTransaction();

        info.mCommand = DELETE;
        info.mSlotNum = inSlotNum;
        MailService.send (info);
    }

    /**
    * This method sends an EditFlags command over the transaction protocol.
    *
    * Constructs a transaction and sends it over the Email protocol.
    */
    static final void EditFlags (MailProfile inProfile)
    {
        ProfileTransaction info = new ProfileTransaction();

        info.mCommand = EDIT_FLAGS;
        info.mSlotNum = inProfile.GetSlot ();
        info.mArgument = inProfile;
        MailService.send (info);
    }

    /**
    * This method sends an EditGeneralFlags command over the transaction protocol.
    *
    * Constructs a transaction and sends it over the Email protocol.
    */
    static final void EditGeneralFlags ()
    {
        ProfileTransaction info = new ProfileTransaction();

        info.mCommand = GENERAL_FLAGS;
        MailService.send (info);
    }

    /**
    * This method sends an UpdateAll command over the transaction protocol.
    *
    * Constructs a transaction and sends it over the Email protocol.
    */
    static final void UpdateAll ()
    {
        ProfileTransaction info = new ProfileTransaction();

        info.mCommand = UPDATE_ALL;
        MailService.send (info);
    }


    /**
     * With PROTOCOL_VERSION 6 this yields class ID 9, so changing the protocol version also
     * changes the class ID.
     */
    public final int getClassID ()
    {
        return PROTOCOL_VERSION + 3;
    }

    /**
     * Falls back to 6, the same value as PROTOCOL_VERSION, until a version reply arrives.
     */
    public final int getClassVersion ()
    {
        // until the server has reported its version, use the default
        if ( sNegotiatedVersion == -1 )
            return 6;
        else
            return sNegotiatedVersion;
    }

    public final void writeToStream (ObjectOutputStream inStream)
    throws IOException
    {
        EmailUtils.Println (1, "Write: " + Name ());

        // An unknown command writes nothing at all, not even the command short.
        switch (mCommand)
        {
            case UPDATE_VERSION:
            inStream.writeShort ((short)mCommand);
            // The client always announces its own PROTOCOL_VERSION, not the negotiated one.
            inStream.writeShort ((short)PROTOCOL_VERSION);
            break;

            case ADD:
            WriteEdit (inStream);
            break;

            case DELETE:
            WriteDelete (inStream);
            break;

            case EDIT_FLAGS:
            WriteEditFlags (inStream);
            break;

            case UPDATE_ALL:
            inStream.writeShort ((short)mCommand);
            break;

            case GENERAL_FLAGS:
            WriteGeneralFlags (inStream);
            break;
        }

    }

    public final void readFromStream (ObjectInputStream inStream, int inVersion)
    throws IOException, ObjectFormatException
    {
        // An unknown command is logged as "unknown" and reads no further bytes.
        mCommand = inStream.readShort();

        EmailUtils.Println (1, "Read: " + Name ());
        switch (mCommand)
        {
            case UPDATE_VERSION:
            sNegotiatedVersion = inStream.readShort ();
            EmailUtils.Println (2, "version is " + sNegotiatedVersion);
            break;

            case ADD:
            ReadEdit (inStream, inVersion);
            break;

            case DELETE:
            ReadDelete (inStream, inVersion);
            break;

            case EDIT_FLAGS:
            ReadEditFlags (inStream, inVersion);
            break;

            case UPDATE_ALL:
            ReadUpdateAll (inStream, inVersion);
            break;

            case GENERAL_FLAGS:
            ReadGeneralFlags (inStream, inVersion);
            break;
        }
    }

    public final String Name() { return Name(mCommand); }

    /**
     * Used only for log output; the text is not part of the protocol.
     */
    public static final String Name(int inCmd)
    {
        String result = "unknown";

        switch(inCmd)
        {
            case UPDATE_VERSION: result = "Version Preference"; break;
            case ADD: result = "Edit Profile"; break;
            case DELETE: result = "Delete Profile"; break;
            case EDIT_FLAGS: result = "Edit Flags"; break;
            case UPDATE_ALL: result = "Update All"; break;
            case GENERAL_FLAGS: result = "Edit General Flags"; break;
        }

        return "ProfileTransaction: " + result;
    }

}
