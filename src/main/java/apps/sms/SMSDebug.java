/*
 * Provides developer diagnostics for the SMS app: a gated logging helper, builders for
 * character-table text, a routine that loads parsed sample messages into folders, and a
 * text-command handler. init creates the single instance, and its constructor registers the
 * instance as the "smsdebug" provider. IPC events carrying a command are turned into a string and
 * dispatched by handleEProCommand to the folder manager or worker thread singletons. The public
 * DEBUG_BUILD flag is shared across the app: the constructor may set it, the "on" and "off"
 * commands toggle it, and Print checks it before logging.
 */
package apps.sms;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.parsing.SMSPDUParser;
import danger.parsing.SMSParserConstants;
import danger.system.Settings;
import danger.system.Strings;
import danger.util.DEBUG;
import danger.util.StringUtils;

final class SMSDebug
	extends Listener
	implements SMSCommands, SMSResources, SMSParserConstants
{
	/**
	 * Creating the instance is what registers the provider, so init must run before any debug
	 * command can arrive. Repeat calls keep the first instance.
	 */
	static final void init()
	{
		if( sInstance == null )
		{
			sInstance = new SMSDebug();
		}
	}
	
	/**
	 * Nothing is logged unless DEBUG_BUILD is true at call time, so output follows the latest on
	 * or off command.
	 */
	static final void Print( String variableName )
	{
		if( DEBUG_BUILD )
		{
			DEBUG.p( "SMS: " + variableName, 256 );
		}
	}

	static final String CreateDefaultAlphabetBody()
	{
	/*
	 * The default alphabet is 7 bit in septets, 128 characters. 
	 */
		return "@\u00A3$\u00A5\u00E8\u00E9\u00F9\u00EC\u00F2\u00C7\n\u00D8\u00F8\r\u00C5\u00E5\u0394_\u03A6\u0393\u039B\u03A9\u03A0\u03A8\u03A3\u0398\u039E\0\u00C6" +
			"\u00E6\u00DF\u00C9 !\"#\u00A4%&'()*+,-./0123456789:;<=>?\u00A1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00C4\u00D6\u00D1\u00DC\u00A7\u00BF" +
			"abcdefghijklmnopqrstuvwxyz\u00E4\u00F6\u00F1\u00FC\u00E0";
	}
	
	static final String CreateDefaultExtendedAlphabetBody()
	{
	/*
	 * The extended alphabet is a 7 bit in septets table with extra 
	 * characters, including the Euro symbol which is not in the
	 * default alphabet.
	 */
		return "\t\t   \n\t  \t ^\t \t\0\t  \t\t {} \t\\\t\t \t [~] |\t\t \t\t \t\t " +
			"\t\t \t  \u20AC  \t\t \t\t \t\t ";
	}	
	
	/**
	 * Builds a text grid from string array resource -11001. Each character of each entry is
	 * followed by a space, and each entry ends with a carriage return; for example, entries "ab"
	 * and "c" give "a b \rc \r". An empty array yields an empty string.
	 */
	static final String CreateSpecialCharactersBody()
	{
		String[] p_special = Strings.getArray( -11001 );

		String specialChars = "";

		for( int i=0; i < p_special.length; i++ )
		{
			int strLen = p_special[i].length();
			for( int j=0; j < strLen ; j++ )
			{
				specialChars += p_special[i].charAt( j );
				specialChars += " ";
			}		
			
			specialChars += "\r";
		}
		
		return specialChars;
	}
	
	/**
	 * Every call adds another full set of samples, and nothing checks for messages already
	 * present.
	 */
	static final void createDemoData()
	{
		/*
		 * General format of demodata is:
		 * 		1. PDU string parser.
		 * 		2. PDU string.
		 * 		3. Some message container data.
		 * 		4. SMSMessageContainer instance.
		 * 		5. Add it to the folder manager.
		 */
		 
		SMSFolderManager folderMan = SMSFolderManager.instance();
		 
		// 1.
		SMSPDUParser pp = new SMSPDUParser(
			"07812160551512F201000B916105423868F400001754747A0E4ACF416110BD3CA783DAE5F93C7C2EBB00"
		);
		// In each block parsing comes first, before storage info and status are set and before the
		// container is built from the parser.
		pp.parse();
		// 3.
		pp.setStorageInfo( 1, -1 );
		// This first sample is the only one given flag 64 and filed in the sent folder; all later
		// samples go to the inbox.
		pp.setMessageStat( 1 );
		// 4.
		SMSMessageContainer demoMessage = new SMSMessageContainer( pp );
		// 3.
		demoMessage.setFlag( 64, true );
		// 5.
		folderMan.addMessageToFolder( demoMessage, folderMan.getSentFolder() );

		
		// 1.
		pp = new SMSPDUParser(
			"07912160130300F4040B912160534681F70000308022519152009CC9F1DB3D0785E565D01CFDBEBB41F437888" +
			"E2E83D865331DF43683DAE5F93C7C2ECF41F43728ED26A7C7617A19943683F2EF3A081DB69741F2329C9D2E9341" +
			"F437E82D0799DFF27B584E2E93416150BB3C9F87CF651728E90685C9E4343DFD76B340F272980CB2CF5DA0BA5B5E" +
			"0E9341EDF27C1E3E97E7A0B0BC0C22A7CDE6B2BCECA6A7C3F432D905"
		);
		pp.parse();
		// 3.
		pp.setStorageInfo( 1, -1 );
		// Status 2 is used only by this sample; the others use 1 or 0.
		pp.setMessageStat( 2 );
		// 4.
		demoMessage = new SMSMessageContainer( pp );
		// 5.
		folderMan.addMessageToFolder( demoMessage, folderMan.getInboxFolder() );

		// 1.
		pp = new SMSPDUParser(
			"07912160130300F4040B912160534681F70000308022512252006154747A0E4ACF416150BBCEA6A7D9697719442FCFE9AE868299769741B1868299769741B2868299769741B3868299769741B48" +
			"68299769741B5868299769741B686A2E82683DE6650BBCEA6A7D9697719442FCFE92E"
		);
		pp.parse();
		// 3.
		pp.setStorageInfo( 1, -1 );
		pp.setMessageStat( 1 );
		// 4.
		demoMessage = new SMSMessageContainer( pp );
		// 5.
		folderMan.addMessageToFolder( demoMessage, folderMan.getInboxFolder() );

		// 1.
		pp = new SMSPDUParser( 
			"07912160130300F4040B916151429300F800004060902100638045C2E231E9D459874129B1A1B016A5D3E4D3A993" +
			"B9620D8553B7BB96DDE47C43412D3277C32293A9A3C170351B4E869BD11A8AA293A8B30E835262430100"
		);
		pp.parse();
		// 3.
		pp.setStorageInfo( 1, -1 );
		pp.setMessageStat( 0 );
		// 4.
		demoMessage = new SMSMessageContainer( pp );
		// 5.
		folderMan.addMessageToFolder( demoMessage, folderMan.getInboxFolder() );

		// 1.
		pp = new SMSPDUParser(
			"07916164260220F004038116F400006020206104152B3FE2F74C2C2ECB01E2F74CEC7297E9A017B53CA783E8ED773B9C66BBDC653AC81E96A7C36E" +
			"3AE86594BFDBA0764C710DD3C7E8B4FBEC72B900"
		);
		// This sample skips setStorageInfo and setMessageStat, so its container gets whatever
		// values the parser holds after parse.
		pp.parse();
		// 4.
		demoMessage = new SMSMessageContainer( pp );
		// 5.
		folderMan.addMessageToFolder( demoMessage, folderMan.getInboxFolder() );

		// 1.
		pp = new SMSPDUParser(
			"07912160130310F204038126F000006020200220442B2FF956985D96D3E7007919CECEBBF261F4FBED1ABFDBA017B53CA783CCF2771B9" +
			"40DA3DF6FD0BCEC26BB00"
		);
		pp.parse();
		// 3.
		pp.setStorageInfo( 1, -1 );
		pp.setMessageStat( 0 );
		// 4.
		demoMessage = new SMSMessageContainer( pp );
		// 5.
		folderMan.addMessageToFolder( demoMessage, folderMan.getInboxFolder() );


		// 1.
		pp = new SMSPDUParser(
			"07916164260220F0040B916171088329F700036030819160312B99D972798E06D1D1657919949E83DC6FD03D9C07A541" +
			"F7779D4D06A9EB733A889E87974174741914AFA7C76B9058FEBEBB41E6371EF49683C8EF33E82D07DDD1617AD95E9683" +
			"E8E83B085D66B341693AE81E9EBB40202A3A4C07A5E720757D4E078541F7F09C5E06BDCDA0FB5B4E9E83C26E322" +
			"80D1A87DDEE371D1416A7C96590380F0A83EE61"
		);
		pp.parse();
		pp.setStorageInfo( 1, -1 );
		pp.setMessageStat( 0 );
		// 4.
		demoMessage = new SMSMessageContainer( pp );
		// 5.
		folderMan.addMessageToFolder( demoMessage, folderMan.getInboxFolder() );

		// 1.
		pp = new SMSPDUParser(
			"07916164260220F0000B916171088329F700036030819160912B98737A19F43683EE6F3979EE02819C6F501AE42E97C920FA" +
			"1B644EBBC9A07639EC4EBBCFE63A1BF47697E720FA1B340FE75D2050B31C76A7DD67739D0DCA97E9A0B2BC" +
			"4E4ED3CB2E10A8D84EB3F320727ABC4EBBE76F37081D2683E8E8301D5496D7C9697AFAED06D1D169F7194" +
			"47EDFDD2078980EA2A3D3EE35E86D06A5E920F41B5E06A5E7"
		);
		pp.parse();
		// 3.
		pp.setStorageInfo( 1, -1 );
		pp.setMessageStat( 0 );
		// 4.
		demoMessage = new SMSMessageContainer( pp );
		// 5.
		folderMan.addMessageToFolder( demoMessage, folderMan.getInboxFolder() );
		
		// 1.
		pp = new SMSPDUParser(
			"07916164260220F0040B916171088329F700036030819160422B3B61101D9D769F41F7341D0D3297C37474593E" +
			"7781404950BB1C76B340F27298CDCEBB4020E4FB0E3ACBCB613A283D07D1D161FA0F"
		);
		pp.parse();
		// 3.
		pp.setStorageInfo( 1, -1 );
		pp.setMessageStat( 0 );
		// 4.
		demoMessage = new SMSMessageContainer( pp );
		// 5.
		folderMan.addMessageToFolder( demoMessage, folderMan.getInboxFolder() );
	}


	/**
	 * Only events of type 0xFFFFFFDE whose what equals the registered command are handled here.
	 * Everything else goes to Listener's default handling. Returning true marks the event
	 * consumed.
	 */
	public final boolean receiveEvent( Event event )
	{
		if( event.type == 0xFFFFFFDE )
		{
			if( event.what == kCmd_HandleEProCommand )
			{
				IPCMessage message = ((IPCIncoming)event.argument).getMessage();
				// If there is no "usb_data" array, the command becomes "help". That matches no
				// command and so prints the usage list.
				byte payload[] = message.findByteArray( "usb_data" );

				String s_payload = null;
				if( payload != null )
				{
					// Bytes are decoded with the platform default charset.
					s_payload = new String( payload );
				}
				else
				{
					s_payload = "help";
				}
				SMSDebug.handleEProCommand( s_payload );

				return true;
			}
		}

		return super.receiveEvent( event );
	}
	
	/**
	 * Compares the whole string, ignoring case, against each command name in turn. Only
	 * createDemoData is a prefix match, so "createDemoData now" also runs it. Unknown text,
	 * including "help" and an empty string, falls through to the usage list. receiveEvent never
	 * passes null here.
	 */
	private static final void handleEProCommand( String incomingMessage )
	{
		if( incomingMessage.equalsIgnoreCase( "on" ) )
		{
			// Changes the flag for the whole app and overrides whatever the constructor chose from
			// the user name.
			DEBUG_BUILD = true;
			DEBUG.p( "SMSDebug turned debugging on." );
		}
		else if( incomingMessage.equalsIgnoreCase( "off" ) )
		{
			DEBUG_BUILD = false;
			DEBUG.p( "SMSDebug turned debugging off." );
		}		
		else if( StringUtils.startsWithIgnoreCase( 
			incomingMessage, 
			"createDemoData" 
		) )
		{
			SMSDebug.createDemoData();
			DEBUG.p( "SMSDebug created demo data." );
		}
		else if( incomingMessage.equalsIgnoreCase( "resetFolderManager" ) )
		{
			SMSFolderManager.instance().debugClearAllMessages();
			DEBUG.p( "SMSDebug folder manager datastore cleared." );
		}
		else if( incomingMessage.equalsIgnoreCase( "dumpFolderManager" ) )
		{
			SMSFolderManager.instance().debugDumpAllMessages();
			DEBUG.p( "SMSDebug folder manager datastore dumped." );
		}
		else if( incomingMessage.equalsIgnoreCase( "dumpDatastore" ) )
		{
			SMSFolderManager.instance().debugDumpDatastore();
			DEBUG.p( "SMSDebug folder manager dumped datastore." );
		}
		else if( incomingMessage.equalsIgnoreCase( "cmgl" ) )
		{
			// Builds a task with command code 32917 and payload "+CMGL=4", then queues it rather
			// than running it here, so any results arrive after this method returns.
			SMSTaskContainer stc = new SMSTaskContainer(
				32917,
				null, false, null
			);
			stc.setPayload( "+CMGL=4" );
			SMSWorkerThread.getInstance().queueTask( stc );
			DEBUG.p( "SMSDebug CMGL command sent to worker thread." );
		}
		else if( incomingMessage.equalsIgnoreCase( "saveToDevice" ) )
		{
			// saveToDevice and leaveOnSIM write the same worker flag 2, as false and true
			// respectively.
			SMSWorkerThread.getInstance().debugSetFlag( 
				2, false
			);
			DEBUG.p( "SMSDebug saveToDevice command sent to worker thread." );
		}
		else if( incomingMessage.equalsIgnoreCase( "leaveOnSIM" ) )
		{
			SMSWorkerThread.getInstance().debugSetFlag( 
				2, true
			);
			DEBUG.p( "SMSDebug leaveOnSIM command sent to worker thread." );
		}
		else if( incomingMessage.equalsIgnoreCase( "recalculateMemory" ) )
		{
			SMSFolderManager.instance().recalculateMemoryUsage();
			DEBUG.p( "SMSDebug folder manager recalculated memory usage." );
		}
		else if( incomingMessage.equalsIgnoreCase( "init" ) )
		{
			// initialize is given null here.
			SMSWorkerThread.getInstance().initialize( null );
			DEBUG.p( "SMSDebug telling worker thread to initialize." );
		}
		else
		{
			// Show a list of commands.
			DEBUG.p( "SMS debugging commands are:" );
			DEBUG.p( "on - Enables application wide debugging." );
			DEBUG.p( "off - Disables application wide debugging." );
			DEBUG.p( "createDemoData - Creates demo data and adds it to the inbox." );
			DEBUG.p( "resetFolderManager - Remove all messages from the folder manager and delete its datastore." );
			DEBUG.p( "dumpFolderManager - Dumps all the messages in the folder manager 'mMessages' vector." );
			DEBUG.p( "dumpDatastore - Dumps all the messages in the datastore." );
			DEBUG.p( "cmgl - Issue AT+CMGL command to view messages stored on SIM." );
			DEBUG.p( "saveToDevice - Set incoming messages to be automatically saved to device." );
			DEBUG.p( "leaveOnSIM - Set incoming messages to be left on SIM." );
			DEBUG.p( "recalculateMemory - Recalculate the number of SIM slots and device slots currently in use." );
			DEBUG.p( "init - Have the worker thread run through initialization again." );
			DEBUG.p( "------------------------------------------------" );
		}
	}

	/**
	 * Private so that only init creates it. A fixed set of account names, compared ignoring case,
	 * turns debugging on; a null user name leaves the flag unchanged.
	 */
	private SMSDebug()
	{
		String userName = Settings.getUserName();

		if( userName != null )
		{
			if( userName.equalsIgnoreCase( "devuser_a" ) ||
				userName.equalsIgnoreCase( "devuser_b" ) ||
				userName.equalsIgnoreCase( "devuser_c" ) )
			{
				SMSDebug.DEBUG_BUILD = true;
			}
		}

		// Ties the provider name to command 1000, the same value receiveEvent checks in
		// event.what.
		Registrar.registerProvider( "smsdebug", this, kCmd_HandleEProCommand );
	}

	private static final int kCmd_HandleEProCommand = 1000;

	/**
	 * Public and mutable so any SMS class can test or set it; starts false.
	 */
	public static boolean DEBUG_BUILD = false;
	/**
	 * Stays null until init runs.
	 */
	private static SMSDebug sInstance = null;
}
