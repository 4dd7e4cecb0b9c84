/*
 * Registers the email app as an IPC provider and answers incoming requests. Register installs one
 * shared listener under three provider names. receiveEvent passes query IPCs to HandleMessage and
 * relays a panic IPC without a sender to the app as an event. HandleMessage refuses everything
 * while the app is restoring. Otherwise it acts on the "action" string: it reports memory use,
 * changes the storage limit, starts a voice note, or opens a compose window filled from the
 * message's subject, body, photos, attachments and recipients.
 */
package apps.email;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.PhotoRecordIPCPayload;
import danger.app.Registrar;
import danger.app.ResourceIDs;
import danger.ui.AlertWindow;
import danger.util.MetaBitmaps;

public class MailServices
	extends Listener
	implements EmailResources, ResourceIDs
{
	private final static int EMAIL_QUERY_WHAT = 1835100524;
	private static MailServices sRegistered = null;
	
	/**
	 * sRegistered stops repeat calls. Only the "Email" registration result is checked. If it
	 * fails, sRegistered is cleared so a later call repeats all three registrations.
	 */
	static void Register()
	{
		if (sRegistered != null) return;
		sRegistered = new MailServices();
		Registrar.registerProvider( "send-via", sRegistered, EMAIL_QUERY_WHAT, MetaBitmaps.get( 3 ),
			Email.GetInstance().getString( 86 ), Email.GetInstance().getString( 34 ).charAt( 0 ) );
		Registrar.registerProvider( "mail-panic", sRegistered, -114 );
		if (!Registrar.registerProvider( "Email", sRegistered, EMAIL_QUERY_WHAT))
			sRegistered = null;
	}
	
	public final boolean receiveEvent( Event inEvent )
	{	
    	// Both handled kinds use type -34 and differ in the what field. Anything else returns
    	// false, including a -114 IPC that has a sender.
    	if (inEvent.type == -34 && inEvent.what == EMAIL_QUERY_WHAT) {
            HandleMessage((IPCIncoming)inEvent.argument);
            return true;
        }
        
    	// notified by panic protocol of emergency app shutdown
    	if (inEvent.type == -34 && inEvent.what == -114) {
            IPCIncoming ipc = (IPCIncoming)inEvent.argument;
            if (ipc.getSender() == null) {
                Email.GetInstance().sendEvent( -114 );
                return true;
        }	}
        
        return false;
    }

    private final void HandleMessage( IPCIncoming inIPC )
	{	IPCMessage message = inIPC.getMessage();
		
		// Cannot handle IPCs while restoring.
		if (Email.Restoring())
		{	DisplayRestorationAlert();
			return;
		}

        String command = message.findString( "action" );
		// An IPC whose "action" matches none of the commands below is ignored as well.
		if (command == null) return;  //  nothing to do
                
        if ( command.equals( "memcheck" ) )
		{	memcheck( inIPC );
			return;
		}
		
        if ( command.equals( "memset" ) )
		{	memset( inIPC );
			return;
		}
		
		if ( command.equals( "record_audio" ) )
		{   Email.GetInstance().SendVoiceNote();
            Email.GetInstance().bringToForeground();
			return;
		}
	
		if (command.equals( "send" ))
		{	inIPC.setAutoComplete( false );  // handle delayed-response
			
			ComposeWindow compose =
				Email.GetInstance().NewComposeWindow( null, false, false );
	
			compose.SetSubject( message.findString( "subject" ) );
			
			compose.SetBody( message.findString( "body" ) );
			
			PhotoRecordIPCPayload photoRecords =
				message.findPhotoRecordIPCPayload( "photo-records" );
			if (photoRecords != null)  // null means no images received
			{	compose.AttachImages( photoRecords );
			}
				
			String[] attachment_name = message.findStringArray( "attachment_name" );
			String[] attachment_type = message.findStringArray( "attachment_type" );

			if( attachment_name != null && attachment_type != null) 
			{	int attachmentCount = Math.min( attachment_name.length, attachment_type.length );
				for( int i = 0; i < attachmentCount; i++ ) 
				{	byte[] attachment_data = message.findByteArray( "attachment" + i );
					if (attachment_data != null) 
					{	compose.attachData( attachment_name[i], attachment_type[i], attachment_data, false );
			}	}	}
			
			String[] to = message.findStringArray( "to" );
			
			// Each recipient list may arrive as a string array or as a single string, which is
			// wrapped in a one-element array.
			if( to == null ) 
			{	String to_s = message.findString( "to" );
				if (to_s != null)
				{	to = new String[1];
					to[0] = to_s;
			}	}
			
			int numAddresses = 0;
			
			if( to != null )
				{numAddresses += to.length;}
			
			String[] cc = message.findStringArray( "cc" );
			
			if( cc == null )
			{	String cc_s = message.findString( "cc" );
				if (cc_s != null)
				{	cc = new String[1];
					cc[0] = cc_s;
			}	}
			
			if( cc != null )
				{numAddresses += cc.length;}
			
			String[] bcc = message.findStringArray( "bcc" );
			
			if( bcc == null )
			{	String bcc_s = message.findString( "bcc" );
				if (bcc_s != null)
				{	bcc = new String[1];
					bcc[0] = bcc_s;
			}	}
			
			if( bcc != null )
				{numAddresses += bcc.length;}
	
			compose.SetAddressees( to, cc, bcc );
			// One "to" string plus a two-entry "cc" array make 3 addresses, so the cursor goes to
			// the subject. With none, it goes to the first address field.
			if (numAddresses < 1)
				{compose.SwitchToFirstAddress();}
			else
				{compose.SwitchToSubject();}
			compose.ResetCursors();
			compose.SetCallingIPC( inIPC );

			compose.show();
			Email.GetInstance().bringToForeground();
			Email.GetInstance().ResetCallerSafetyCheck();
		}
	}
	
	private final void memcheck( IPCIncoming inc )
	{	IPCMessage message = inc.getMessage();
		// Answers by adding "used" and "limit" items to the incoming message itself.
		message.addItem( "used", DataManager.TotalAllocationSize() );
		message.addItem( "limit", MemoryManager.GetStorageLimit() );
    }
	
	private final void memset( IPCIncoming inc )
	{	IPCMessage message = inc.getMessage();

    	int newSuggestedCapacity = message.findInt( "limit" );
    	
    	// A limit of 0 leaves the current limit in place. A non-zero limit is applied, then
    	// EnforceStorageLimits runs again and again until it returns false, logging each round.
    	if ( newSuggestedCapacity != 0) {
			MemoryManager.SetStorageLimit( newSuggestedCapacity );
			while (MemoryManager.EnforceStorageLimits())
				{EmailUtils.Println( 0, "dropping another message" );}
		}
    }
	
	private final void DisplayRestorationAlert()
	{	AlertWindow window;
		window = Email.GetInstance().getAlert( 276, null );
		window.show();
        Email.GetInstance().bringToForeground();
	}
}
