/*
 * Picks the modem interface from system properties. A nonzero useTestInterface loads
 * TEST_ATInterface by reflection. Otherwise a ModemPort of 0 gives the stub driver. Any other port
 * creates a SimModemInterfaceImpl. The first instance created is cached in static sImpl and
 * returned on every later call, whatever the properties then say. A null return tells the caller
 * to fall back to the stub driver.
 */
package danger.io;

import danger.system.SimModemInterfaceImpl;
import danger.util.DEBUG;

//
//  "Fake" implementation of ATInterface.
//
public class SimModemInterfaceFactory implements ATInterfaceImplFactory {
    static ATInterfaceImpl sImpl;

    public ATInterfaceImpl newInstance( Object that) {
        // Both properties default to "0"; a non-numeric value throws NumberFormatException from
        // parseInt.
        boolean useTestInterface = Integer.parseInt( System.getProperty( "com.danger.ATInterface.useTestInterface", "0")) != 0;

        int port = Integer.parseInt( System.getProperty( "com.danger.ATInterface.ModemPort", "0"));

        // Properties are re-read on each call but ignored once sImpl is set.
        if ( sImpl == null) {
            if (useTestInterface) {
                DEBUG.p( "SimModemInterfaceFactory: using TEST_ATInterface");
                try {
                    sImpl = (ATInterfaceImpl) Class.forName( "danger.system.phone.TEST_ATInterface").newInstance();
                } catch (Throwable e) {
                    e.printStackTrace();
                    DEBUG.p( "SimModemInterfaceFactory: TEST class not found, running with StubModemDriver/SimPhone");
                    // sImpl stays null on these failures, so the next call tries again.
                    return null;
                }
            }            
            else if (port == 0) {
                DEBUG.p( "SimModemInterfaceFactory: using StubModemDriver"); 
                return null;
            }
            else {
                DEBUG.p( "SimModemInterfaceFactory: connecting to local TCP port "  + port);
                try{
                    sImpl = new SimModemInterfaceImpl();
                } catch( Exception e) {
                    DEBUG.p( "Cannot connect to local port " + port + ", running with StubModemDriver");
                    return null;
                }
            }
        }

        return sImpl;
    }
}
