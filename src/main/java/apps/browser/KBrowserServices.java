/*
 * Registers the browser as provider of named IPC services and sends each incoming service message
 * to its handler. Register makes one shared listener and ties each service name to a type code.
 * receiveEvent passes on events of type -34, whose argument is an IPCIncoming, with that code in
 * e.what. Bookmark and loadkbc messages take two steps: handleMessage stores the message as
 * pending on the browser and brings it to the foreground, and handleIPCMessageDelayed does the
 * work later. Client-function and panic messages act at once.
 */
package apps.browser;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;

public class KBrowserServices extends Listener {

	/**
	 * Each code is given to registerProvider and comes back as e.what; handleMessage switches on
	 * them, so they must stay distinct from each other and from -114.
	 */
	private static final int 
	BROWSER_SERVICE_BOOKMARK = 0x626b6d6b,			// bkmk
	BROWSER_SERVICE_LOADKBC = 0x6c6b6263,			// lkbc
	BROWSER_SERVICE_CLIENTFUNC = 0x6366756e;		// cfun

	static final String
	BOOKMARKS_SERVICE_NAME = "bookmarks",
	LOADKBC_SERVICE_NAME = "loadkbc",
	PANIC_SERVICE_NAME = "browser-panic",
	CLIENT_FUNC = "clientfunc";
	
	/**
	 * Does nothing once an instance exists. If the bookmark service fails to register, sRegistered
	 * goes back to null so a later call tries again. Failures of the other services are only
	 * logged, and the instance is kept.
	 */
	static void Register()
    {
        if ( sRegistered == null )
        {
            boolean success;
            sRegistered = new KBrowserServices();

            /* Register a service. */
            BDEBUG.print("register 'bookmark' service...");
            success = Registrar.registerProvider( BOOKMARKS_SERVICE_NAME, sRegistered, BROWSER_SERVICE_BOOKMARK );
            if ( success )
            {
            	// loadkbc is registered only when LOAD_DISK_FILE_ENABLED is set, and both of its
            	// handlers check that flag again.
            	if (BDEBUG.LOAD_DISK_FILE_ENABLED)
            	{
            		BDEBUG.print("register 'loadkbc' service...");
            		success = Registrar.registerProvider( LOADKBC_SERVICE_NAME, sRegistered, BROWSER_SERVICE_LOADKBC );
            		if (!success) BDEBUG.print("register 'loadkbc' failed!");
            	}

                BDEBUG.print("register 'browser-panic' service...");
                // -114 is used both as the registration code here and as the event sent to Browser
                // when the service is called.
                success = Registrar.registerProvider( PANIC_SERVICE_NAME, sRegistered, -114 );
                if (!success) BDEBUG.print("register 'browser-panic' failed!");
                
                BDEBUG.print("register 'clientfunc' service...");
                success = Registrar.registerProvider( CLIENT_FUNC, sRegistered, BROWSER_SERVICE_CLIENTFUNC );
                if (!success) BDEBUG.print("register 'clientfunc' failed!");

            } 
            else 
            {
            	BDEBUG.print("register 'bookmark' failed!");
            	sRegistered = null;
            }
        }
    }
 
	static final KBrowserServices getInstance() { return sRegistered; }

    public final boolean receiveEvent(Event e) {
        boolean retVal = false;
		// Only events of type -34 are handled; anything else returns false.
		if ( e.type == -34 ) {
			retVal = this.handleMessage( (IPCIncoming)e.argument, e.what);
		}
		return retVal;
	}

	/**
	 * Returns true for the four known codes, even when the handler then ignores the message, for
	 * example a bookmark action other than "add".
	 */
	final boolean handleMessage(IPCIncoming inIPC, int serviceType) {

		boolean retVal = false;

		switch ( serviceType )
		{
		case BROWSER_SERVICE_BOOKMARK:
			handleBookmarkMessage(inIPC);
			retVal = true;
            break;
            
		case BROWSER_SERVICE_CLIENTFUNC:
			handleClientFunction(inIPC);
			retVal = true;
            break;

		case BROWSER_SERVICE_LOADKBC:
            handleLoadkbcMessage(inIPC);
            retVal = true;
            break;

		case -114:
			if (BDEBUG.DEBUG_INFO) BDEBUG.print("[BrowserService] handle 'browser-panic'");
			Browser.getInstance().sendEvent(-114);
			retVal = true;
            break;
		}

		return retVal;
	}

	/**
	 * The second step, for the two services that store a pending message; any other code returns
	 * false.
	 */
	final boolean handleIPCMessageDelayed(IPCIncoming inIPC, int serviceType) {
		boolean retVal = false; 
		if ( serviceType == BROWSER_SERVICE_BOOKMARK ) {
			handleBookmarkMessageDelayed( inIPC );
			retVal = true;
		}
		else if ( serviceType == BROWSER_SERVICE_LOADKBC )
		{
			handleLoadkbcMessageDelayed(inIPC);
			retVal = true;
		}
		return retVal;
	}
	
	private final void handleBookmarkMessage(IPCIncoming inIPC)
	{
        IPCMessage message = inIPC.getMessage();
        Browser browser = Browser.getInstance();

        String command = message.findString("action");
        if ( command == null ) { return; }
        // Only the "add" action is accepted; a missing or different action is dropped.
        if ( !command.equals("add") )  { return; }
        
        // The IPC is completed later by the bookmark window, which receives it through
        // setCallingIPC in the delayed step.
        inIPC.setAutoComplete(false); // complete this manually
        browser.setPendingIPCMessage(inIPC, BROWSER_SERVICE_BOOKMARK);
        browser.bringToForeground(); // wake up
    }


    private final void handleBookmarkMessageDelayed(IPCIncoming inIPC)
    {
        Browser browser = Browser.getInstance();
        IPCMessage message = inIPC.getMessage();
        
        // if they are at the limit, bail
        if (!browser.checkBookmarkLimit()) return;
        
        // findString can return null, and a missing title or url is passed to the window as null.
        String title = message.findString("title");
        String url = message.findString("url");
        AddBookmarkWindow addBookmarkWindow = browser.getAddBookmarkWindow();
        addBookmarkWindow.Init( title, url );
        addBookmarkWindow.setCallingIPC(inIPC);
        addBookmarkWindow.show();
        
		browser.resetCallerSafetyCheck();
    }
	
    private final void handleLoadkbcMessage(IPCIncoming inIPC)  
	{
		if (BDEBUG.LOAD_DISK_FILE_ENABLED)
		{
			Browser browser = Browser.getInstance();
			browser.setPendingIPCMessage(inIPC, BROWSER_SERVICE_LOADKBC);
			browser.bringToForeground(); // wake up
		}
	}
    
    private final void handleClientFunction(IPCIncoming inIPC) {

    	IPCMessage message = inIPC.getMessage();

        // The payload must be present and the flag set. A name without the "client:" prefix gets
        // it, so "foo" runs as "client:foo".
        byte[] data = message.findByteArray("usb_data");
        if (data == null) return;
        
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) return;
        
        // The bytes are decoded with the platform default charset.
        String funcName = new String(data);
        if (!funcName.startsWith("client:")) {
        	funcName = "client:"+funcName;
        }
        
        Browser.getInstance().getClientFunction().ExecuteURL(funcName);

	}
	

    int mTestPageIndex;
    private final void handleLoadkbcMessageDelayed(IPCIncoming inIPC)  
	{
    	if (BDEBUG.LOAD_DISK_FILE_ENABLED)
    	{
    		BDEBUG.print("KBrowserServices: HandleMessage:");
            
    		IPCMessage message = inIPC.getMessage();

            byte[] data = message.findByteArray("usb_data");
            if (data == null) return;
            
			String url = "www.testpage"+(mTestPageIndex++)+".com";
            Browser b = Browser.getInstance();
            
			// The raw payload is loaded as if it came from that made-up URL.
			b.TestLoadKBC(url,data);
    	}
	}
    
    /**
     * Null until Register succeeds, so getInstance returns null before then.
     */
    private static KBrowserServices sRegistered = null;

}
