/*
 * Exercises SMSPDUEncoder with one encoder instance on four inputs: a short text, a long
 * multi-line text, a long text of accented, Greek and other non-Latin letters, and that same text
 * sent to an email-style destination. Each resulting PDU part is parsed back with SMSPDUParser and
 * printed. Only the first case asserts anything (that one part is produced); the rest fail only if
 * encoding or parsing throws.
 */
package apps.sms;

import danger.parsing.SMSPDUEncoder;
import danger.parsing.SMSPDUParser;

import java.util.List;

import junit.framework.TestCase;

final public class TEST_EncodePDU extends TestCase
{
    //-------------------------------------------------------------------------
    // TEST methods
    //-------------------------------------------------------------------------

    public final void testPDUEncoder()
{
        //short SMS
        SMSPDUEncoder encoder = new SMSPDUEncoder();
        encoder.setOriginatingAddress("15555550100");
        encoder.setDestinationAddress("12345551212");
        encoder.setUserData(0, "Hello, world!");
        encoder.encode("12063130004");
        // Parts are read after each encode, and the originating address set above carries through
        // every later case.
        List encodedMessages = encoder.getEncodedMessageParts();
        // Thirteen characters fit well inside the 160 that one 7-bit SMS holds.
        assertEquals(1, encodedMessages.size());

        printToStream((String)encodedMessages.get(0));


        //long SMS (two different messages)
        encoder.setUserData(0, "abcdefghijklmnopqrstuvwxyz\r"
                                                             + "abcdefghijklmnopqrstuvwxyz\r"
                                                             + "abcdefghijklmnopqrstuvwxyz\r"
                                                             + "abcdefghijklmnopqrstuvwxyz\r"
                                                             + "abcdefghijklmnopqrstuvwxyz\r"
                                                             + "abcdefghijklmnopqrstuvwxyz\r"
                                                             + "abcdefghijklmnopqrstuvwxyz\r"
                                                             + "abcdefghijklmnopqrstuvwxyz");
        encoder.encode("15124444444");
        encodedMessages = encoder.getEncodedMessageParts();

        for (int i = 0; i < encodedMessages.size(); i++){
            printToStream((String)encodedMessages.get(i));
        }


        //multipart UCS2 i.e. non-Roman alphabet
        encoder.setUserData(0, "\u00C0\u00E1\u00E2\u00E4\u00E3\u00E5\u00E6\u00E7\u010D\u00E8\u00E9\u00EA\u00EB\u011B"
                                                             + "\u0393\u0394\u0398\u039B\u039E\u03A0\u03A3"
                                                             + "\u00F1\u0148\u00DF\u0161\u00FD\u00FF\u017E"
                +"\r"
                + "\u00C0\u00E1\u00E2\u00E4\u00E3\u00E5\u00E6\u00E7\u010D\u00E8\u00E9\u00EA\u00EB\u011B"
                + "\u0393\u0394\u0398\u039B\u039E\u03A0\u03A3"
                + "\u00F1\u0148\u00DF\u0161\u00FD\u00FF\u017E"
                + "\r"
                + "\u00C0\u00E1\u00E2\u00E4\u00E3\u00E5\u00E6\u00E7\u010D\u00E8\u00E9\u00EA\u00EB\u011B"
                + "\u0393\u0394\u0398\u039B\u039E\u03A0\u03A3"
                + "\u00F1\u0148\u00DF\u0161\u00FD\u00FF\u017E"
                + "\r"
                + "\u00C0\u00E1\u00E2\u00E4\u00E3\u00E5\u00E6\u00E7\u010D\u00E8\u00E9\u00EA\u00EB\u011B"
                + "\u0393\u0394\u0398\u039B\u039E\u03A0\u03A3"
        + "\u00F1\u0148\u00DF\u0161\u00FD\u00FF\u017E");

        encoder.encode("12069999999");
        encodedMessages = encoder.getEncodedMessageParts();

        for (int i = 0; i < encodedMessages.size(); i++){
            printToStream((String)encodedMessages.get(i));
        }

        //change destination to email address
        encoder.setDestinationAddress("y-alerts@yahoo.com");
    encoder.encode("12069999999");
        encodedMessages = encoder.getEncodedMessageParts();

        for (int i = 0; i < encodedMessages.size(); i++){
            printToStream((String)encodedMessages.get(i));
        }
}
    //-------------------------------------------------------------------------
    // utility methods
    //-------------------------------------------------------------------------
    public static final void printToStream(String pdu)
{
        // A malformed PDU surfaces here, when parsed, before anything is printed.
        SMSPDUParser parser = new SMSPDUParser(pdu);
        parser.parse();
        parser.printToStream();
}
}
