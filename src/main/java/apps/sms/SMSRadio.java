/*
 * Issues SMS-related AT commands through an ATDriver and wraps each outcome in an
 * SMSResponseContainer. The constructor uses the phone's system AT driver when the radio reports
 * feature 1, and otherwise a private SMSATDriver; onAppQuit releases the channel only in that
 * second case. Most methods build a command string and route it through sendSmsATCommand, which
 * picks the driver call by response mode, while PDU send and store go through
 * sendSmsATSendOrStoreCommand, which also passes the PDU. Both return a container built with 1 on
 * success, -2 with a parsed error code for +CMS errors, -1 for ERROR or +CME errors and -3 for
 * driver failures.
 */
package apps.sms;

import danger.system.Hardware;
import danger.system.phone.ATDriver;
import danger.system.phone.ATDriverError;
import danger.system.phone.ModemErrorResult;
import danger.system.phone.Phone;
import danger.util.DEBUG;

import java.util.List;

final class SMSRadio implements SMSCommands {

	// Constants
	private static final int	kResponseNone = 0;
	/**
	 * Response modes for sendSmsATCommand: none, one prefixed line, several lines, or several
	 * lines with PDU data; any other value throws a RuntimeException that is not caught there.
	 */
	private static final int	kResponseOneLine = 1;
	private static final int	kResponseMultiLine = 2;
	private static final int	kResponseMultiLinePDU = 3;

	// Instance Variables
	private final ATDriver		mAT;

	// Accessor Methods
	final ATDriver getATDriver()	{ return mAT; }

	// Methods
	final void onAppQuit() {
		// Make sure the virtual mux channel is released
		if (!Hardware.getPhoneInterface().doesRadioSupportFeature(1))
			mAT.disconnectFromChannel();
	}

	/**
	 * Driver errors here are only logged and printed, so the caller carries on whatever the
	 * outcome.
	 */
	final void setModemErrorFormat() {
		try {
			mAT.sendATCommand("+CMEE=2");
		} catch (ATDriverError er) {
			DEBUG.p("Caught ATDriverError in SMSRadio.setModemErrorFormat():" + er.toString());
			er.printStackTrace();
		}
	}

	/**
	 * The format string lists the expected reply fields; each "i" is read as an integer field by
	 * parseResponseLine.
	 */
	public final SMSResponseContainer getAvailableMessageServices() {
		return sendSmsATCommand("+CSMS=?", "+CSMS", "iiii", kResponseOneLine);
	}

	public final SMSResponseContainer selectMessageService(int service) {
		return sendSmsATCommand("+CSMS=" + service, "+CSMS", "iii", kResponseOneLine);
	}

	public final SMSResponseContainer getAvailableMessageStorage() {
		return sendSmsATCommand("+CPMS=?", "+CPMS", null, kResponseOneLine);
	}

	public final SMSResponseContainer
	setPreferredMessageStorage(String mem1, String mem2, String mem3) {
		String command = "+CPMS=\"" + mem1;
		if (mem2 != null)
			command += ("\",\"" + mem2);
		if (mem3 != null)
			command += ("\",\"" + mem3);
		command += "\"";
		return sendSmsATCommand(command, "+CPMS", "iiiiii", kResponseOneLine);
	}

	/**
	 * Commands without reply data use kResponseNone, and on success they yield a container with
	 * status 1 and no tokens.
	 */
	public final SMSResponseContainer setNewMessageIndication() {
		String command = "+CNMI=2,1,0,1,0";
		return sendSmsATCommand(command, null, null, kResponseNone);
	}

	public final SMSResponseContainer disableAutoRetransmit() {
		String command = "%CMGRS=0";
		return sendSmsATCommand(command, null, null, kResponseNone);
	}

	public final SMSResponseContainer setMessageFormat() {
		String command = "+CMGF=0";
		return sendSmsATCommand(command, null, null, kResponseNone);
	}

	/**
	 * The replies carry PDU lines, so the multi-line PDU mode is used and every returned line
	 * becomes a token.
	 */
	public final SMSResponseContainer listSmsMessages() {
		String command = "+CMGL=4";
		return sendSmsATCommand(command, "+CMGL", null, kResponseMultiLinePDU);
	}

	public final SMSResponseContainer readMessageInSlot(int slotNumber) {
		String command = "+CMGR=" + slotNumber;
		return sendSmsATCommand(command, "+CMGR", null, kResponseMultiLinePDU);
	}

	public final SMSResponseContainer deleteMessageInSlot(int slotNumber) {
		String command = "+CMGD=" + slotNumber;
		return sendSmsATCommand(command, null, null, kResponseNone);
	}
	
	/**
	 * The first two characters are read as a decimal count of leading octets. Doubling that count
	 * and adding the two length characters gives how many hex characters to exclude, and half of
	 * the remaining characters is the length sent in +CMGS. For example, "07" followed by 54 more
	 * characters gives 7*2+2 = 16 and (56-16)/2 = 20. Input shorter than two characters, or
	 * without decimal digits there, throws from substring or parseInt.
	 */
	public final SMSResponseContainer sendPDUMessage(String message) {
		String s          = message.substring(0, 2);
		int    length     = Integer.parseInt(s) * 2 + 2;
		int    pduLength  = (message.length() - length) / 2;	
		String command    = "+CMGS=" + pduLength;
	
		return sendSmsATSendOrStoreCommand(command, "+CMGS", "s", message);
	}

	/**
	 * Uses the same length calculation as sendPDUMessage, adds stat as a second +CMGW parameter
	 * and parses the reply as one integer.
	 */
	public final SMSResponseContainer storePDUMessage(String message, int stat) {	
		String s          = message.substring(0, 2);
		int    length     = Integer.parseInt(s) * 2 + 2;
		int    pduLength  = (message.length() - length) / 2;
		String command    = "+CMGW=" + pduLength + "," + stat;
		
		return sendSmsATSendOrStoreCommand(command, "+CMGW", "i", message);
	}

	/**
	 * Catches ModemErrorResult and ATDriverError and turns them into containers. A modem error
	 * whose text matches none of the checked prefixes leaves the result null.
	 */
	public final SMSResponseContainer
	sendSmsATCommand(String command, String responsePrefix, String responseFormat, int responseType) {
		SMSResponseContainer returnValue = null;

		try {
			if (responseType == kResponseMultiLinePDU) {
				String [] response = mAT.sendATCommandGetMultilinePlusPDUResponse(command, responsePrefix);

				returnValue = new SMSResponseContainer(1);

				for (int i = 0; i < response.length; i++) {
					returnValue.addToken(response[i]);
				}
			} else if (responseType == kResponseMultiLine) {
				String [] response = mAT.sendATCommandGetMultilineResponse(command, responsePrefix);

				returnValue = new SMSResponseContainer(1);

				for (int i = 0; i < response.length; i++) {
					returnValue.addToken(response[i]);
				}
			} else if (responseType == kResponseOneLine) {
				String response = mAT.sendATCommandGetResponse(command, responsePrefix);

				returnValue = new SMSResponseContainer(1);

				if (responseFormat == null) {
					returnValue.addToken(response);
				} else {
					// With a format, the parsed list replaces the tokens; without one, the raw
					// line is the only token.
					List tokens = ATDriver.parseResponseLine(responseFormat, response);
					returnValue.setTokens(tokens);
				}
			} else if (responseType == kResponseNone) {
				mAT.sendATCommand(command);
				returnValue = new SMSResponseContainer(1);
			} else {
				throw new RuntimeException("undefined responseMode value");
			}
		} catch (ModemErrorResult er) {
			// Process "+CMS ERROR:" 
			if (er.response.startsWith("+CMS ERROR:")) {
				// The error code is set only when the first parsed token is an Integer; otherwise
				// the container keeps result -2 with no code.
				returnValue = new SMSResponseContainer(-2);

				java.util.List tokens = ATDriver.parseResponseLine("i", er.response);
				returnValue.setTokens(tokens);
				returnValue.setResult(-2);

				if (tokens != null && tokens.size() > 0 && tokens.get(0) instanceof Integer) {
					returnValue.setErrorCode(((Integer) returnValue.getTokens().get(0)).intValue());
				}
			}
			// Process "ERROR" or "+CME ERROR:"
			else if ((er.response.startsWith("ERROR")) || (er.response.startsWith("+CME ERROR:"))) {
				returnValue = new SMSResponseContainer(-1);
			}
		} catch (ATDriverError er) {
			// The driver failure itself is stored on the container through setATDriverError.
			returnValue = new SMSResponseContainer(-3);
			returnValue.setATDriverError(er);
		}

		return returnValue;
	}
	
	/**
	 * Handles send and store: the PDU goes to sendSMSATCommandGetResponse together with the
	 * command. Error handling matches sendSmsATCommand except for the text rewriting below.
	 */
	private final SMSResponseContainer
	sendSmsATSendOrStoreCommand(String command, String responsePrefix, String responseFormat, String pdu) {
		SMSResponseContainer returnValue = null;

		try {
			String response = mAT.sendSMSATCommandGetResponse(command, responsePrefix, pdu);

			returnValue = new SMSResponseContainer(1);

			if (responseFormat == null) {
				returnValue.addToken(response);
			} else {
				List tokens = ATDriver.parseResponseLine(responseFormat, response);
				returnValue.setTokens(tokens);
			}
		} catch (ModemErrorResult er) {
			// Process "+CMS ERROR:" 
			if (er.response.startsWith("+CMS ERROR:")) {
				returnValue = new SMSResponseContainer(-2);

				// Translate a few "mystery" errors into numeric error codes
				if (er.response.equalsIgnoreCase("+CMS ERROR: unknown error")) {
					DEBUG.p("SMS: Remapping 'unknown error' to CMS ERROR 500");
					er.response = "+CMS ERROR: 500";
				} else if (er.response.equalsIgnoreCase("+CMS ERROR: network timeout")) {
					DEBUG.p("SMS: Remapping 'network timeout' to CMS ERROR 332");
					er.response = "+CMS ERROR: 332";
				}

				// Because of that rewrite, those two texts parse like numeric replies, so "network
				// timeout" ends up with error code 332.
				java.util.List tokens = ATDriver.parseResponseLine("i", er.response);
				returnValue.setTokens(tokens);
				returnValue.setResult(-2);

				if (tokens != null && tokens.size() > 0 && tokens.get(0) instanceof Integer) {
					returnValue.setErrorCode(((Integer) returnValue.getTokens().get(0)).intValue());
				}
			}
			// Process "ERROR" or "+CME ERROR:"
			else if ((er.response.startsWith("ERROR")) || (er.response.startsWith("+CME ERROR:"))) {
				returnValue = new SMSResponseContainer(-1);
			}
		} catch (ATDriverError er) {
			returnValue = new SMSResponseContainer(-3);
			returnValue.setATDriverError(er);
		}

		return returnValue;
	}	
	
	public SMSRadio() {
		// Use the system AT driver if the radio supports it; otherwise
		// create our own AT driver object.
		Phone pi = Hardware.getPhoneInterface();
		// onAppQuit tests the same feature, so only the private driver ever gets disconnected.
		if (pi.doesRadioSupportFeature(1)) {
			mAT = pi.getSysATDriver();
		} else {
			mAT = new SMSATDriver();
		}
	}
}
