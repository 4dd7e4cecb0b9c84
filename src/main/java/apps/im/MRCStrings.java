/*
 * Alert texts for the offline use limit in MRC. The ^0 and ^1 markers are filled by
 * StringFormat.withFormat.
 */
package apps.im;

interface MRCStrings
{
	// warning dialog text
    public final static String mWarningTitle = "Warning!";
    /**
     * ^0 receives the retry count and ^1 receives one of the three remaining-use phrases below.
     */
    public final static String mWarningText = 
        "This application requires that your device be online and connected to the " +
        "network occasionally. You have accessed this application ^0 times. It will stop " +
        "working after ^1 unless you connect to the network as soon as possible.";
    /**
     * ^0 receives the number of uses left before the error threshold.
     */
    public final static String mWarningText2 = "^0 more uses";
    public final static String mWarningText1 = "1 more use";
    public final static String mWarningText0 = "this use";
            
    // error alert and txt
    public final static String mErrorTitle = "Error!";
    /**
     * ^0 receives the retry count after the increment.
     */
    public final static String mErrorText =
        "This application requires that your device be online and connected to the " +
        "network occasionally. You have accessed this application ^0 times. This application " +
        "will not work until you reconnect to the network.";
}
