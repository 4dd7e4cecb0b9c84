/*
 * Carries one mail protocol command as a short code plus an argument object or int, and serializes
 * it in both directions. The static helpers build outgoing transactions by setting mCommand and
 * either mArgument or mData, then pass them to MailService.send. writeToStream writes the code and
 * then an argument encoding chosen by that code. readFromStream reads the code, picks a NetObject
 * subclass for it and lets that object read its own body; an unknown code dumps the rest of the
 * stream and leaves mCommand at 0. Name turns codes and a few other object kinds into log text.
 */
package apps.email;

import danger.io.ConnectionStatus;
import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class MailTransaction implements Storable, EmailCommands
{
	/**
	 * Fixed class ID reported through the Storable interface.
	 */
	public int		getClassID() { return 4; }
	
	public void		writeToStream(ObjectOutputStream out)
		throws IOException
	{
		// The command code always goes first, so the reader can choose the argument type before
		// reading anything else.
		out.writeShort(mCommand);
		// Code 20 is left out here because its case below logs a fuller line with the first spec's
		// folder and index.
		if (mCommand != 20)
			EmailUtils.Println(1, "Write: " + Name(mCommand));
		switch (mCommand)
		{
			case 20:
			{
				// specs[0] is read for the log line, so an empty array would throw here after the
				// code has already been written.
				MailSpec[] specs = (MailSpec[])mArgument;
				EmailUtils.Println(1, "Write: " + Name(mCommand) + " " + specs[0].mFolder + ":" + specs[0].mIndex);
				MailSpec.WriteArrayToStream(out, (MailSpec[])mArgument);
				break;
			}

			case 21:
				MailSpec.WriteArrayToStream(out, (MailSpec[])mArgument);
				break;

			case 1:
			case 2:
			case 3:
				((FolderRec)mArgument).WriteToStream(out);
				break;
				
			case 4:
				((DeleteMessagesRec)mArgument).WriteToStream(out);
				break;
				
			case 5:
				((MoveMessagesRec)mArgument).WriteToStream(out);
				break;
				
			case 6:
				((RenameFolderRec)mArgument).WriteToStream(out);
				break;
				
			// 17 carries a single temp id held in mData rather than in mArgument.
			case 17:
				out.writeInt(mData);
				break;
				
			case 27:
			{
				// The count comes from mData cut to a short and the values come from the int
				// array, which must hold at least count entries; RetireTempIDs(new int[]{5, 9}, 2)
				// writes short 27, short 2, int 5, int 9.
				short count = (short)mData;
				int[] args = (int[])mArgument;
				out.writeShort(count);
				for(int i = 0; i < count; ++i)
					out.writeInt(args[i]);
				break;
			}
				
			case 23:
				((MailBody)mArgument).WriteToStream(out, getClassVersion());
				break;

			case 26:
				((RequestFullHeader)mArgument).WriteToStream(out);
				break;
				
			case 18:
				((RequestMessagePart)mArgument).WriteToStream(out);
				break;
				
			case 25:
				((MessageList)mArgument).WriteToStream(out);
				break;
				
			case 7:
				((MailFlagsRec)mArgument).WriteToStream(out);
				break;
				
			case 9:
				((MailMultiFlagsRec)mArgument).WriteToStream(out);
				break;
				
			// Codes with no argument, such as 22 and 24, write only the code.
			default:
				break;
		}
	}
	
	public void		readFromStream(ObjectInputStream in, int streamVersion)
		throws IOException, ObjectFormatException
	{
		NetObject arg = null;
		// mVersion is taken from the stream, so getClassVersion afterwards reports the stream's
		// version instead of the local default.
		mCommand = in.readShort();
		mVersion = streamVersion;
		EmailUtils.Println(1, "Read: " + Name(mCommand));
		// The codes handled here differ from the written ones: 8, 28, 33 and 64 to 71 have no case
		// in writeToStream, and 18 is read as a MessagePart although writing 18 sends a
		// RequestMessagePart.
		switch (mCommand)
		{
			case 1:
			case 2:
			case 3:
				arg = new FolderRec();
				break;
				
			case 4:
				arg = new DeleteMessagesRec();
				break;
				
			case 5:
				arg = new MoveMessagesRec();
				break;
				
			case 6:
				arg = new RenameFolderRec();
				break;
				
			case 18:
				arg = new MessagePart();
				break;
				
			case 7:
				arg = new MailFlagsRec();
				break;

			case 8:
				arg = new QuotaRec();
				break;
				
			case 71:
				arg = new TempIDList();
				break;
				
			case 66:
				arg = new Message();
				break;
				
			// 24 and 64 carry no body, so arg stays null and mArgument keeps its previous value.
			case 24:
			case 64:
				break;
				
			case 65:
				arg = new FullHeader();
				break;
				
			case 67:
				arg = new MessageHeader();
				break;
				
			case 33:
				arg = new NewMailRec();
				break;
				
			case 70:
				arg = new SentMessageResponse();
				break;
				
			case 68:
				arg = new MoveMessagesRec();
				break;
				
			case 69:
				arg = new MailResponse();
				break;
				
			case 28:
				arg = new ProtocolNegotiation();
				break;
				
			// Without a known type the body length cannot be found, so the rest of the stream is
			// consumed and mCommand is set to 0, letting callers recognize the failed read.
			default:
				EmailUtils.Println(0, "MailTransaction - unknown command: " + mCommand);
				DumpBadObject(in, streamVersion);
				mCommand = 0;
				return;
		}
		
		if (arg != null)
		{
			arg.ReadFromStream(in, streamVersion);
			mArgument = arg;
		}
	}
	
	/**
	 * Resolves the version lazily: the constructor's -1 means unset, and the first call fixes it
	 * to Email.sProtocolVersion for the rest of this object's life.
	 */
	public		int		getClassVersion()
	{
		if (mVersion < 0)
			mVersion = Email.sProtocolVersion;
		return mVersion;
	}

	/**
	 * Sends command 22 with no argument.
	 */
	public		static final void	RequestTempIDList()
	{
		MailTransaction mt = new MailTransaction();
		mt.mCommand = 22;
		MailService.send(mt);	
	}
	
	public		static final void	RetireTempID(int inIndex)
	{
		MailTransaction mt = new MailTransaction();
		mt.mCommand = 17;
		mt.mData = inIndex;
		MailService.send(mt);	
	}
	
	/**
	 * inCount is stored in mData and written as a short, so only counts in the short range go out
	 * intact.
	 */
	public		static final void	RetireTempIDs(int[] inArguments, int inCount)
	{
		MailTransaction mt = new MailTransaction();
		mt.mCommand = 27;
		mt.mArgument = inArguments;
		mt.mData = inCount;
		MailService.send(mt);	
	}
	
	/**
	 * Sends a newly built MessageList, serialized by case 25 of writeToStream.
	 */
	public		static final void	SendMessageList()
	{
		MailTransaction mt = new MailTransaction();
		mt.mCommand = 25;
		mt.mArgument = new MessageList();
		MailService.send(mt);	
	}
	
	// Prints the rest of the stream until it can no longer be read
	private	final void	DumpBadObject(ObjectInputStream serialStream, int version)
	{
		int c;
		EmailUtils.Println(0, "+----- Start of Dump -----+");
		try
		{
			for (;;)
			{
				// Each byte is masked to 0-255 and printed as a char; the loop ends only when
				// readByte throws, and the catch swallows that exception.
				c = serialStream.readByte() & 0xFF;
				EmailUtils.Print(0, (char)c);
			}
		}
		catch (Exception e)
		{
		}
		EmailUtils.Println(0, " ");
		EmailUtils.Println(0, "+----- End of Dump -----+");
	}
	
    /**
     * Dispatches on the runtime type for logging; a MailTransaction is named by its command code.
     */
    public static String	Name(Object o)
    {
		if (o instanceof ProfileTransaction)
			return ((ProfileTransaction) o).Name();

		if (o instanceof ConnectionStatus)
		{
			if (((ConnectionStatus) o).mConnectionStatus == 1)
				return "ConnectionStatus: connection up";
			return "ConnectionStatus: connection down";
		}
		
		if (o instanceof MailTransaction)
			return Name(((MailTransaction)o).mCommand);

		return "Object: unknown";
    }
	
    /**
     * Unlisted codes produce text such as "MailTransaction: unknown 99".
     */
    static 	String	Name(int n)
    {
		String				s = "unknown " + n;
		
		switch(n) {
			case 24: 	s = "Ping"; break;
			case 18: 	s = "Message Part"; break;
			case 20: 	s = "Get Messages"; break;
			case 66: 	s = "Mail Message"; break;
			case 19: 	s = "Pop Fetch"; break;
			case 21: 	s = "Get New Mail"; break;
			case 69: 	s = "New Mail Response"; break;
			case 5: 	s = "Move Messages"; break;
			case 68: 	s = "Moved Messages"; break;
			case 8: 	s = "Mail Quota"; break;
			case	64: 	s = "Attachment"; break;
			case	71: 	s = "Temporary ID List"; break;
			case	33: 	s = "New Mail Alert"; break;
			case	1: 	s = "Create Folder"; break;
			case	3: 	s = "Delete Folder Contents"; break;
			case	2: 	s = "Delete Folder"; break;
			case	6: 	s = "Rename Folder"; break;
			case	4: 	s = "Delete Messages"; break;
			case	7: 	s = "Set Flags"; break;
			case	9: 	s = "Mset Flags"; break;
			case	26: 	s = "Request Full Header"; break;
			case	65: 	s = "Full Header"; break;
			case	67: 	s = "Message Header"; break;
			case	23: 	s = "Send Message"; break;
			case	70: 	s = "Sent Message"; break;
			case	25: 	s = "Message List"; break;
			case	28: 	s = "Negotiate Protocol"; break;
			case	22: 	s = "Get Temporary ID List"; break;
			case	17: 	s = "Delete Temporary ID"; break;
			case	27: 	s = "Delete Temporary IDs"; break;
		}
		
		return "MailTransaction: " + s;
	}

	private final void		initFields()
	{
		mLastWasChar = false;
	}

	/**
	 * mVersion of -1 marks the version as unset until getClassVersion or readFromStream fills it.
	 */
	public		MailTransaction()
	{
		initFields();
		mVersion = -1;
	}

	boolean					mLastWasChar;
	/**
	 * Command code; set to 0 after an unknown code was read.
	 */
	short					mCommand;
	/**
	 * Its type depends on mCommand: a NetObject subclass, a MailSpec array or an int array.
	 */
	Object					mArgument;
	/**
	 * Integer payload: a single temp id for 17, the entry count for 27.
	 */
	int						mData;
	int						mVersion;
}
