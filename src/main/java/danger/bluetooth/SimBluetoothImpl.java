/*
 * Simulates the Bluetooth command interface without a radio. btCommand matches the command text
 * and either answers at once or starts one of three Listener-based simulators. When an event of
 * type -26 reaches a simulator, it writes a canned reply through setNextStringEvent and sends an
 * event to the Bluetooth daemon obtained from Registrar; fetchStringEvent then returns that reply.
 * mNextStringEvent is a single shared slot, so a newer reply replaces one that has not yet been
 * fetched.
 */
package danger.bluetooth;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.Timer;

public class SimBluetoothImpl extends BluetoothImpl
{

    /**
     * Answers one command with a fixed reply; btCommand creates a new instance for each command,
     * and the constructor starts its timer immediately.
     */
    private static class GenericResponseSimulator extends Listener
    {
        SimBluetoothImpl owner;
        /**
         * The delay that start() passes to resetDelay; the constructor uses the literal 250, which
         * equals it.
         */
        int RESULT_FREQUENCY;
        String mResult;
        Timer mTimer;
    
        public boolean receiveEvent(Event event)
        {
            // Each event of type -26 publishes the same stored reply again; other events go to
            // Listener.
            switch(event.type) {
                case -26:
                    sendNextResult();
                    return true;
    
                }
    
            return super.receiveEvent(event);
        }
    
        void start()
        {
            mTimer.resetDelay(RESULT_FREQUENCY);
            mTimer.start();
        }
    
        void sendNextResult()
        {
            // The reply is stored before the event is sent, so whatever handles the event finds it
            // in the slot.
            Application app = Registrar.getBluetoothDaemon();
    
            owner.setNextStringEvent(mResult);
            app.sendEvent(new Event(app, -34267, -8));
        }
        
        private final void initFields()
        {
            RESULT_FREQUENCY = 250;
        }
    
        GenericResponseSimulator(SimBluetoothImpl owner, String result)
        {
            this.owner = owner;
            initFields();        
            mResult = result;
            mTimer = new Timer(250, false, this);
            mTimer.start();
        }
    }

    /**
     * Replays the RESULTS list one entry per event, then a terminator. btCommand creates one
     * instance and reuses it for every man_inq.
     */
    private static class InquirySimulator extends Listener
    {
        SimBluetoothImpl owner;
        int RESULT_FREQUENCY;
        int mResultIndex;
        Timer mTimer;
        String RESULTS[];
    
        public boolean receiveEvent(Event event)
        {
            // The timer is re-armed only while sendNextResult reports there is more to send, which
            // ends the sequence.
            switch (event.type) {
                case -26:
                   boolean willContinue = sendNextResult();
                    if (willContinue) {
                    mTimer.resetDelay(RESULT_FREQUENCY);
                    mTimer.start();
	            }
                    return true;
            }
            return super.receiveEvent(event);
        }
    
        void start()
        {
            // Resetting the index makes a repeated man_inq replay the list from its first entry.
            mResultIndex = 0;
            mTimer.resetDelay(RESULT_FREQUENCY);
            mTimer.start();
        }
    
        void stop()
        {
            // Cancels pending replies and blanks the slot, so fetchStringEvent returns an empty
            // string.
            mTimer.stop();
            owner.setNextStringEvent("");
        }
    
        boolean sendNextResult()
        {
            Application app = Registrar.getBluetoothDaemon();
    	boolean willContinue = false;
    
            // With the 14 entries, calls 1 to 14 send "man_inq <entry>", call 15 sends "man_inq
            // -1" and moves the index to 15, and call 16 blanks the slot and returns false.
            if (mResultIndex < RESULTS.length) {
                owner.setNextStringEvent("man_inq " + RESULTS[mResultIndex++]);
                app.sendEvent(new Event(app, -34267, -8));
    	    willContinue = true;
            } else if (mResultIndex == RESULTS.length) {

                owner.setNextStringEvent("man_inq -1");
                app.sendEvent(new Event(app, -34267, -8));
                mResultIndex++;
    	    willContinue = true;
            } else {
                owner.setNextStringEvent(""); // don't loop
    	    willContinue = false;
            }
            return willContinue;
        }
        
        /**
         * Each entry is an address, a space and a number; together they form the payload of one
         * man_inq reply.
         */
        private final void initFields()
        {
            RESULT_FREQUENCY = 250;
            String s[] = {
                    "00:07:A4:DD:87:B1 2098180",
                    "00:07:A4:00:59:CC 2098180",
                    "00:02:72:C5:78:DB 3277060",
                    "08:00:1F:3F:79:E8 7340556",
                    "00:00:00:00:00:01 2098180",
                    "00:00:00:00:00:02 7340556",
                    "00:00:00:00:00:03 2098180",
                    "00:00:00:00:00:04 7340556",
                    "00:00:00:00:00:05 2098180",
                    "00:00:00:00:00:06 7340556",
                    "00:00:00:00:00:07 2098180",
                    "00:00:00:00:00:08 7340556",
                    "00:00:00:00:00:09 2098180",
                    "00:00:00:00:00:10 7340556"
            };
            RESULTS = s;
        }
    
        InquirySimulator(SimBluetoothImpl owner)
        {
            this.owner = owner;
            initFields();
            mResultIndex = 0;
            mTimer = new Timer(RESULT_FREQUENCY, false, this);
        }
    }
    
    /**
     * Answers man_name requests by looking up the requested address in a fixed table; btCommand
     * creates one instance and reuses it.
     */
    private static class NameQuerySimulator extends Listener
    {
        final SimBluetoothImpl owner;
        int RESULT_FREQUENCY;
        String mAddress;
        String ADDRESSES[];
        int mResultIndex;
        Timer mTimer;
        String RESULTS[];
    
        public boolean receiveEvent(Event event)
        {
            switch(event.type) {
                case -26:
                    sendNextResult();
                    return true;
    
                }
            return super.receiveEvent(event);
        }
    
        void start(String addr)
        {
            // Only the latest address is kept; a second request before the timer event replaces
            // it.
            mAddress = addr;
            mTimer.resetDelay(RESULT_FREQUENCY);
            mTimer.start();
        }
    
        void stop()
        {
            mTimer.stop();
            owner.setNextStringEvent("");
        }
    
        void sendNextResult()
        {
            Application app = Registrar.getBluetoothDaemon();
    
            // The reply has the form "man_name <address> <name>".
            owner.setNextStringEvent("man_name " + mAddress + ' ' + getNextName());
            app.sendEvent(new Event(app, -34267, -8));
        }
    
        String getNextName()
        {
            // Linear search over parallel arrays; an address not in the table yields "", so the
            // reply ends with a trailing space.
            for(int i = 0; i < ADDRESSES.length; i++)
                if(mAddress.equals(ADDRESSES[i]))
                    return RESULTS[i];
    
            return "";
        }
        
        private final void initFields()
        {
            RESULT_FREQUENCY = 250;
            // ADDRESSES[i] pairs with RESULTS[i], and both hold 14 entries; any edit must keep the
            // two arrays aligned.
            String as1[] = {
                "00:07:A4:DD:87:B1", "00:07:A4:00:59:CC", "00:02:72:C5:78:DB", "08:00:1F:3F:79:E8", "00:00:00:00:00:01", "00:00:00:00:00:02", "00:00:00:00:00:03", "00:00:00:00:00:04", "00:00:00:00:00:05", "00:00:00:00:00:06", 
                "00:00:00:00:00:07", "00:00:00:00:00:08", "00:00:00:00:00:09", "00:00:00:00:00:10"
            };
            ADDRESSES = as1;
            String as[] = {
                "Jabra BT800", "Motorola Headset", "TESLA", "doodface", "One", "Two", "Three", "Four", "Five", "Six", 
                "Seven", "Eight", "Nine", "Ten"
            };
            RESULTS = as;
        }
        
        NameQuerySimulator(SimBluetoothImpl simbluetoothimpl)
        {
            super();
            owner = simbluetoothimpl;
            initFields();
            mResultIndex = 0;
            mTimer = new Timer(250, false, this);
        }
    }

    /**
     * Does nothing in the simulator.
     */
    public void headsetConnect(Device dev)
    {
    }

    public String fetchStringEvent()
    {
        // Returns the current slot without clearing it, so the same reply can be read more than
        // once.
        return mNextStringEvent;
    }

    /**
     * Each branch returns "status 2" unless it returns early: man_radio returns "status 0", and
     * man_getaddr returns a fixed address.
     */
    public String btCommand(String cmd)
    {
        // Exact match, so "man_inq" followed by arguments matches no branch and only returns
        // "status 2".
        if(cmd.equals("man_inq")) {
            if(mInquirySimulator == null)
                mInquirySimulator = new InquirySimulator(this);
            mInquirySimulator.start();
        } else if(cmd.startsWith("man_radio")) {
            return "status 0";
        } else if(cmd.equals("man_cancelquery")) {
            // Both simulators are stopped if they exist; each stop blanks the reply slot.
            if(mInquirySimulator != null)
                mInquirySimulator.stop();
            if(mNameQuerySimulator != null)
                mNameQuerySimulator.stop();
        } else if(cmd.startsWith("man_name")) {
            // The address is everything after the first space; for "man_name AA" it is "AA". With
            // no space, indexOf gives −1, +1 gives 0, and the whole command is used.
            String addr = cmd.substring(cmd.indexOf(' ') + 1, cmd.length());
            System.err.println("Address = " + addr);
            if(mNameQuerySimulator == null)
                mNameQuerySimulator = new NameQuerySimulator(this);
            mNameQuerySimulator.start(addr);
        } else if(cmd.startsWith("man_pair")) {
            String addr = cmd.substring(cmd.indexOf(' ') + 1, cmd.length());
            System.err.println("Address = " + addr);
            // A fresh one-reply simulator per request; the reply echoes the address followed by 0.
            new GenericResponseSimulator(this, "man_pair " + addr + " 0");
        } else if(cmd.startsWith("man_getaddr")) {
            return "01:02:03:04:05:06";
        } else if(cmd.startsWith("man_ishf")) {
            String addr = cmd.substring(cmd.indexOf(' ') + 1, cmd.length());
            System.err.println("Address = " + addr);
            String ending;
            // The two addresses listed answer with a trailing 0, and every other address answers
            // with 1.
            if(addr.equals("00:07:A4:DD:87:B1") || addr.equals("00:07:A4:00:59:CC"))
                ending = " 0";
            else
                ending = " 1";
            new GenericResponseSimulator(this, "man_ishf " + addr + ending);
        } else if(cmd.startsWith("hf_svcconn")) {
            String addr = cmd.substring(cmd.indexOf(' ') + 1, cmd.length());
            System.err.println("Address = " + addr);
            // The address is only logged; the reply is a fixed string.
            new GenericResponseSimulator(this, "hf_svcconn 0 26");
        } else if(cmd.startsWith("hf_svcdisc")) {
            String addr = cmd.substring(cmd.indexOf(' ') + 1, cmd.length());
            System.err.println("Address = " + addr);
            new GenericResponseSimulator(this, "hf_svcdisc");
        } else if(cmd.startsWith("hf_audconn")) {
            String addr = cmd.substring(cmd.indexOf(' ') + 1, cmd.length());
            System.err.println("Address = " + addr);
            new GenericResponseSimulator(this, "hf_audconn 0");
        } else if(cmd.startsWith("hf_auddisc")) {
            String addr = cmd.substring(cmd.indexOf(' ') + 1, cmd.length());
            System.err.println("Address = " + addr);
            new GenericResponseSimulator(this, "hf_auddisc");
        } else if(cmd.startsWith("hs_conn")) {
            String addr = cmd.substring(cmd.indexOf(' ') + 1, cmd.length());
            System.err.println("Address = " + addr);
            new GenericResponseSimulator(this, "hs_conn " + addr);
        } else if(cmd.startsWith("hs_disc")) {
            new GenericResponseSimulator(this, "hs_disc");
        } 
        // Also reached for commands that match no branch.
        return "status 2";
    }

    void setNextStringEvent(String newEvent)
    {
        mNextStringEvent = newEvent;
    }
    
    private final void initFields()
    {
        mNextStringEvent = "";
    }

    public SimBluetoothImpl()
    {
        initFields();
    }

    /**
     * Shared reply slot, written by the simulators and read by fetchStringEvent; initFields starts
     * it empty.
     */
    private String mNextStringEvent;
    private InquirySimulator mInquirySimulator;
    private NameQuerySimulator mNameQuerySimulator;
}
