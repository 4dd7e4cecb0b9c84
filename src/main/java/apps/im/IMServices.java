/*
 * Answers instant-messaging requests from other apps, reporting each outcome as an IMIPCResult
 * made of a code and an optional message. The constructor stores the IM app and its service
 * message strings in static fields that every instance then shares, so it must run before any
 * request arrives. chat is the only method that acts on the app: it brings the app forward and
 * either refuses when not signed on, or opens a conversation and passes the text to it.
 */
package apps.im;

import danger.app.IPCMessage;
import danger.messaging.IMIPCResult;
import danger.messaging.IMIPCServices;

public class IMServices extends IMIPCServices
{
    static final int MESSAGE_NOT_LOGGED_IN = 0;
    static final int MESSAGE_UNKNOWN_BUDDY = 1;
    static final int MESSAGE_BUDDY_OFFLINE = 2;
                
    /**
     * These are static, so constructing a second IMServices replaces the app and the strings seen
     * by every instance.
     */
    static IM            sApp;
    static String[]      sMessages;
    
    //---------------------------------------------------------------------------
    // chat(String to, String message)
    //---------------------------------------------------------------------------
    public IMIPCResult chat(String inBuddy, String inMessage)
    {
        IMIPCResult theResult = null;
        if (!sApp.LoggedOn())
        {
            sApp.bringToForeground();
            return new IMIPCResult(-2, sMessages[MESSAGE_NOT_LOGGED_IN]);
        }
        BuddyRecord theBuddy = sApp.FindBuddyRecord(inBuddy);
        if (theBuddy == null)
        {
            // An unknown name gets a fresh BuddyRecord, built with a null second argument and -1,
            // so the chat can still go ahead for it.
            theBuddy = new BuddyRecord(sApp, null, inBuddy, -1);
            theResult = new IMIPCResult(-3, sMessages[MESSAGE_UNKNOWN_BUDDY]);
        } else
        {
            // -1 is the offline status
            if (theBuddy.Status() == -1)
            {
                theResult = new IMIPCResult(-4, sMessages[MESSAGE_BUDDY_OFFLINE]);
            }
        }
        sApp.Chat(theBuddy);
        theBuddy.Chat().NewOutgoingMessage(inMessage);
        sApp.bringToForeground();
        
        return theResult != null ? theResult : new IMIPCResult(0, null);
    }
    //---------------------------------------------------------------------------
    // chatRoom(String room, String[] members)
    //---------------------------------------------------------------------------
    public IMIPCResult chatRoom(String inRoom, String[] inBuddies)
    {
        return new IMIPCResult(0, null);
    }
    //---------------------------------------------------------------------------
    // addBuddy(String username, String group)
    //---------------------------------------------------------------------------
    public IMIPCResult addBuddy(String inBuddy, String inGroup)
    {
        return new IMIPCResult(0, null);
    }
    //---------------------------------------------------------------------------
    // getGroups(IPCMessage outMessage)
    //---------------------------------------------------------------------------
    public IMIPCResult getGroups(IPCMessage outMessage)
    {
        outMessage.addItem("groups", new String[0]);
        return new IMIPCResult(0, null);
    }
    //---------------------------------------------------------------------------
    // logon(String username, String password)
    //---------------------------------------------------------------------------
    public IMIPCResult logon(String inName, String inPassword)
    {
        return new IMIPCResult(0, null);
    }
    //---------------------------------------------------------------------------
    // logoff()
    //---------------------------------------------------------------------------
    public IMIPCResult logoff()
    {
        return new IMIPCResult(0, null);
    }
    //---------------------------------------------------------------------------
    // Constructor
    //---------------------------------------------------------------------------
    public IMServices(IM app)
    {
        sApp = app;
        sMessages = sApp.getStringArray(IMResources.kStr_IMServiceMessages);
    }
}
