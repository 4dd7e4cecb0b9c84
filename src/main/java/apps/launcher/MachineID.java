/*
 * Parses one comma-separated server description into public fields: server name, IP, port, secure
 * flag, redirector flag and an optional group that takes everything after the fifth comma. All
 * parsing happens in the constructor. Malformed pieces are reported on System.err, and the
 * affected fields keep their Java defaults (null, 0, false).
 */
package apps.launcher;

class MachineID {

    public String mServer;
    public String mIP;
    public int mPort;
    public boolean mIsSecure;
    boolean mReDirector;
    String mGroup;

    public MachineID(String machineString) {
        try {
            int start = 0;
            int next = machineString.indexOf(',', start) + 1;
            int nextnext = machineString.indexOf(',', next) + 1;
            int nextnextnext = machineString.indexOf(',', nextnext) + 1;
            int nextnextnextnext = machineString.indexOf(',', nextnextnext) + 1;
            int nextnextnextnextnext = machineString.indexOf(',', nextnextnextnext) + 1;

            mServer = machineString.substring(start, next - 1);
            mIP = machineString.substring(next, nextnext - 1);
            String tempString = machineString.substring(nextnext, nextnextnext - 1);

            // Three symbolic names map to fixed ports. Any other text must be a decimal number,
            // otherwise mPort stays 0.
            if (tempString.equals("Config.GATEWAY_PORT")) {
                mPort = 25025;
            } else if (tempString.equals("Config.GATEWAY_SECURE_PORT")) {
                mPort = 5012;
            } else if (tempString.equals("Config.WEBPROXY_SECURE_PORT")) {
                mPort = 25027;
            } else {
                try {
                    mPort = Integer.valueOf(tempString);
                } catch (NumberFormatException nfe) {
                    System.err.println("NumberFormatException: " + machineString + ": " + tempString);
                    nfe.printStackTrace();
                }
            }

            tempString = machineString.substring(nextnextnext, nextnextnextnext - 1);
            if (tempString.equals("true")) {
                mIsSecure = true;
            } else if (tempString.equals("false")) {
                mIsSecure = false;
            } else {
                System.err.println(machineString + ": not true or false: " + tempString);
            }

            // A zero fifth index means there is no sixth field, so the redirector flag runs to the
            // end of the string and the group is empty.
            if (nextnextnextnextnext == 0) {
                tempString = machineString.substring(nextnextnextnext);
                mGroup = "";
            } else {
                tempString = machineString.substring(nextnextnextnext, nextnextnextnextnext - 1);
                mGroup = machineString.substring(nextnextnextnextnext);
            }

            if (tempString.equals("true")) {
                mReDirector = true;
            } else if (tempString.equals("false")) {
                mReDirector = false;
            } else {
                System.err.println(machineString + ": not true or false: " + tempString);
            }
        } catch (StringIndexOutOfBoundsException sioobe) {
            System.err.println("StringIndexOutOfBoundsException: " + machineString);
            sioobe.printStackTrace();
        }
    }
}
