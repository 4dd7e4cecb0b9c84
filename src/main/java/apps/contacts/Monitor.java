/*
 * Routes the contacts code's debug logging through a bitmask of output types and lets a desktop
 * change that mask over USB. initialize or instance creates the single Monitor and registers it as
 * a provider. Incoming IPC events carrying "usb_data" bytes are parsed as "set:" or "unset:"
 * commands that turn mask bits on or off. Each print method checks its type bit against the mask
 * before stamping the text with the current time in the locale's medium time format.
 */
package apps.contacts;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.internal.Date;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.Settings;
import danger.util.DEBUG;
import danger.util.LocaleUtils;
import danger.util.format.DateFormat;

/****************************************************************************************************
 ****************************************************************************************************
 ****************************************************************************************************
 ****************************************************************************************************
 **
 ** This class handles debug output setting, time/date stamping of log messages, and listens for
 ** incoming USB commands from the desktop.
 **
 ****************************************************************************************************
 ****************************************************************************************************
 ****************************************************************************************************
 ****************************************************************************************************
 */

public class Monitor extends Listener
{
    /**
     * Bit 1 (kDebugType_Normal) and bit 2 (kDebugType_Index) may be combined, so 3 enables both
     * and 0 means silent.
     */
    public static int           sDebugLevel = 0x0000;
    /**
     * The what code the provider is registered under; receiveEvent handles only IPC events
     * carrying this value.
     */
    private static final int	kCmd_DebuggerInput			= 2000;

    private static Monitor      sInstance = null;
    /**
     * One Date shared by every print call; each call resets it to the hardware time just before
     * formatting.
     */
    private static Date         sNow = new Date();

    static final int kDebugType_Normal = 1;
    static final int kDebugType_Index = 2;

    public static void initialize()
    {
        // The null check keeps repeated calls from creating or registering a second provider.
        if (sInstance == null) {
            sInstance = new Monitor();
            Registrar.registerProvider("contactor", sInstance, kCmd_DebuggerInput);
        }
    }

    static Monitor instance()
    {
        if (sInstance == null)
            initialize();

        return sInstance;
    }
        
    private final void handleDebuggerCommand(String input)
    {
        String  thisCmd, param;
        int idx;

        // Splits at the first colon, so "set:index" gives command "set" and parameter "index",
        // ORing in bit 2. Input with no colon prints usage, while an unknown command or parameter
        // changes nothing and reports nothing.
        if ((idx = input.indexOf(":")) > -1) {
            thisCmd = input.substring(0, idx);
            param = input.substring(idx + 1);
            if (thisCmd.equalsIgnoreCase("set")) {
                if (param.equalsIgnoreCase("normal"))
                    sDebugLevel |= Monitor.kDebugType_Normal;
                else if (param.equalsIgnoreCase("index"))
                    sDebugLevel |= Monitor.kDebugType_Index;
                else if (param.equalsIgnoreCase("all"))
                    sDebugLevel |= (Monitor.kDebugType_Normal | Monitor.kDebugType_Index);
            }
            else if (thisCmd.equalsIgnoreCase("unset")) {
                // "unset:all" zeroes the whole mask, whereas "set:all" only ORs in both known
                // bits.
                if (param.equalsIgnoreCase("normal"))
                    sDebugLevel &= ~Monitor.kDebugType_Normal;
                else if (param.equalsIgnoreCase("index"))
                    sDebugLevel &= ~Monitor.kDebugType_Index;
                else if (param.equalsIgnoreCase("all"))
                    sDebugLevel = 0;
            }
        }
        else {
            usage();
        }
    }

    private final void usage()
    {
        DEBUG.p("Contacts debugging commands:");
        DEBUG.p("    set|unset:<debug output type>");
        DEBUG.p("       where type is one of: all, normal, index");
        // Ends the help text with the mask's current state.
        emitCurrentDebugLevel();
    }

    private final void emitCurrentDebugLevel()
    {
        String  s = "Contacts debugging output is now: ";

        // A mask of 3 produces "normal index ", and a mask of 0 produces "silent ".
        if (sDebugLevel == 0)
            s += "silent ";
        else {
            if ((sDebugLevel & kDebugType_Normal) != 0)
                s += "normal ";
            if ((sDebugLevel & kDebugType_Index) != 0)
                s += "index ";
        }
        DEBUG.p(s);
    }
        
    public boolean receiveEvent(Event inEvent)
    {
        switch (inEvent.type) {
        case -34:
            if (inEvent.what ==  kCmd_DebuggerInput) {
                IPCMessage          arg = ((IPCIncoming) inEvent.argument).getMessage();
                byte[]              cmd;

                // Only messages with a "usb_data" byte array are acted on; the bytes are decoded
                // with the platform default charset. The event is consumed either way.
                if (null != (cmd = arg.findByteArray("usb_data"))) {
                    String          s = new String(cmd);
                
                    handleDebuggerCommand(s);
                }
                return true;
            }
            break;
        }
        return super.receiveEvent(inEvent);
    }

    // ================================================================
    // ================================ debugging statements
    // ================================================================

    static void print(String s)
    {
        print(kDebugType_Normal, s);
    }

    static void print(int debugLevel, String s)
    {
        // A call like print(kDebugType_Index, ...) with a mask of 1 gives 0 here and returns
        // without output.
        if ((debugLevel & sDebugLevel) == 0)
        return;
        
        sNow.setDangerTimeGMT(Hardware.getDate());
        s = DateFormat.withFormat(LocaleUtils.getMediumTimeFormat(), sNow) + " Contacts: " + s;
        DEBUG.p(s);
    }

    static void print(int debugLevel, String s, Throwable t)
    {
        if ((debugLevel & sDebugLevel) == 0)
            return;

        // The timestamped line is skipped when s is null, but the stack trace is still printed
        // whenever the type bit is enabled.
        if (s != null) {
            sNow.setDangerTimeGMT(Hardware.getDate());
            s = DateFormat.withFormat(LocaleUtils.getMediumTimeFormat(), sNow) + " Contacts: caught exception " + s;
            DEBUG.p(s);
        }
        t.printStackTrace();
    }

    // ================================================================
    // ================================ init stuff
    // ================================================================

    private Monitor()
    {
        // Normal output starts enabled unless the config has the "external" option. All output is
        // enabled for the two listed user names, compared case-insensitively.
        if (!Config.hasOption("external")) {
            sDebugLevel |= kDebugType_Normal;
            /*
            ** Activate all debug output for a developer account.
            */
            String      userName = Settings.getUserName();
            if ((userName != null) && ((userName.equalsIgnoreCase("qauser") || (userName.equalsIgnoreCase("qa")))))
                sDebugLevel |= (kDebugType_Normal | kDebugType_Index);
        }
    }
}
