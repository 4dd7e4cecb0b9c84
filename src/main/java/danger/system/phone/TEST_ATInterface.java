package danger.system.phone;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.Listener;
import danger.app.Registrar;
import danger.internal.Date;
import danger.io.ATInterfaceImpl;
import danger.parsing.SMSPDUEncoder;
import danger.parsing.SMSPDUParser;
import danger.system.Hardware;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A scripted modem, loaded by SimModemInterfaceFactory with com.danger.ATInterface.useTestInterface=1:
 * the radio, network and SIM of a run on it. It reads AT commands (ending in CR) from the driver
 * and answers on the other stream, with lines ending in CR. It keeps a call table behind ATD,
 * ATA, ATH, +CHLD and +CLCC, an SMS store behind +CMGS, +CMGW, +CMGL, +CMGR, +CMGD and +CPMS, and
 * answers the init and status queries; other commands get "OK".
 *
 * As the network, it answers a dialled call after kAnswerMSec, charges it a call unit then and
 * each kUnitMSec after, keeps the forwarding set with +CCFC and the network chosen with +COPS
 * (automatic, or one of its two by hand), answers a USSD request with +CUSD,
 * and delivers a text sent to the line's own number back to it (stored, then +CMTI). The
 * "debug-phone" commands ring ("ring", as F5 does; the caller gives up after kRingMSec) and hang up
 * ("hangup N": call N ends, as Ctrl+F5 does). The SIM's phone book files (ADN, FDN, MSISDN, read
 * and written with +CRSM) and its SMS store are kept in kSIMFile in the working folder, so they
 * last across runs as a card does, and so are its call units and their limit (+CACM, +CAMM) and its
 * PIN2 (kPIN2 at first), which +CACM=, +CAMM= and +CPIN2= check and +CPWD="P2" changes; other SIM
 * files are not found ("+CRSM: 148,4").
 *
 * A test pushes an answer for an exact command line ("AT+CEER"), which then answers it instead,
 * until popped; pushes stack. waitForCommandStartsWith() is called holding this object's lock:
 * the modem runs each command under the same lock, so it cannot run one before the test waits,
 * and hands each command it ran to the waiting test before reading the next.
 */
public class TEST_ATInterface implements ATInterfaceImpl
{
	public static TEST_ATInterface sMe;

	/**
	 * After ATA (when mShouldBlankCLCCAfterATA, which tests set) the next +CLCC lists no calls, as
	 * some radios do; off by default, so that a call answered by hand stays up.
	 */
	public int mBlankCLCCCount;
	public boolean mShouldBlankCLCCAfterATA;
	/** ATA finds the ringing call gone: the call is dropped and ATA answers NO CARRIER. */
	public boolean mATAFailsCallDropped;
	/** When set, the next ATD gets this answer instead of "OK", and makes no call. */
	public String mNextATDResult;

	private static final String kRevision = "(1.0.0)";
	private static final int kSMSSlots = 20;
	private static final String kLineNumber = "15555550100";
	private static final int kAnswerMSec = 5000;
	private static final int kRingMSec = 10000;
	private static final String kSIMFile = "SIM.card";
	private static final String kPIN2 = "1234";
	private static final int kUnitMSec = 60000;
	/** The networks: numeric, long and short name. */
	private static final String[][] kOperators = { { "00101", "Test Network", "Test" }, { "00102", "Other Network", "Other" } };
	/** EF ADN, FDN and MSISDN: record count and length. */
	private static final int[][] kSIMFiles = { { 28474, 100, 28 }, { 28475, 10, 28 }, { 28480, 1, 28 } };

	private final Hashtable mPushed = new Hashtable();
	private final Vector mCalls = new Vector();
	private final Vector mSMS = new Vector();
	private final Vector mSentPDUs = new Vector();
	/** The parts of concatenated texts to this line that are in so far: reference to String[]. */
	private final Hashtable mConcatenated = new Hashtable();
	/** The SIM's record files: EF id to byte[][] records. */
	private final Hashtable mEFs = new Hashtable();
	private String mLastCause = "normal call clearing";
	private int mMessageReference;
	/** The SIM's call units used (ACM) and their limit (ACMmax, 0 for none), and its PIN2. */
	private int mACM;
	private int mAMM;
	private String mPIN2 = kPIN2;
	/** Per forwarding reason (unconditional, busy, no reply, not reachable): number, and on. */
	private final String[] mForward = new String[4];
	private final boolean[] mForwardOn = new boolean[4];
	/** Network selection (+COPS): 0 automatic, 1 manual, and the network it is on (in kOperators). */
	private int mOperatorMode;
	private int mOperator;

	private Pipe mToModem;
	private Pipe mFromModem;

	private int mWaiters;
	private String mRanCommand;

	public TEST_ATInterface()
	{
		// sMe is the latest instance made.
		sMe = this;
		loadSIM();
		Registrar.registerProvider("debug-phone", new DebugPhone(), 0);
	}

	// ---- ATInterfaceImpl ----

	/**
	 * Each opening is a fresh connection: the previous one ends.
	 */
	public void open(int mode)
	{
		Pipe toModem = new Pipe();
		Pipe fromModem = new Pipe();
		synchronized (this)
		{
			// The old modem thread reads end of stream from its closed pipe and returns. It keeps
			// its own pipes, so it never reads from the new connection.
			if (mToModem != null)
			{
				mToModem.close();
				mFromModem.close();
			}
			mToModem = toModem;
			mFromModem = fromModem;
		}
		Thread modem = new Thread(new Runnable()
		{
			public void run()
			{
				runModem(toModem, fromModem);
			}
		}, "TEST_ATInterface");
		modem.setDaemon(true);
		modem.start();
	}

	/**
	 * The connection ends only when it is opened again or reset.
	 */
	public void close()
	{
	}

	public void destroy()
	{
	}

	public void setReadTimeout(int size)
	{
	}

	public synchronized InputStream getInputStream()
	{
		return mFromModem.mInput;
	}

	public synchronized OutputStream getOutputStream()
	{
		return mToModem.mOutput;
	}

	// ---- for tests ----

	public synchronized void pushResponseForCommand(String command, String response)
	{
		Vector stack = (Vector) mPushed.get(command);
		if (stack == null)
		{
			stack = new Vector();
			mPushed.put(command, stack);
		}
		stack.addElement(response);
	}

	public synchronized void popResponseForCommand(String command)
	{
		Vector stack = (Vector) mPushed.get(command);
		// Removes the latest push, so the one before answers again. Once none is left, the command
		// gets its usual answer.
		if (stack != null && !stack.isEmpty())
			stack.removeElementAt(stack.size() - 1);
	}

	/**
	 * Waits for the modem to run a command that starts with prefix; commands run meanwhile are
	 * passed over. Returns the command, or null after timeoutMSec.
	 */
	public synchronized String waitForCommandStartsWith(String prefix, int timeoutMSec)
	{
		long end = System.currentTimeMillis() + timeoutMSec;
		// Counted before the first wait, since runCommand hands commands over only while mWaiters
		// > 0.
		mWaiters++;
		try
		{
			while (true)
			{
				if (mRanCommand != null)
				{
					String command = mRanCommand;
					mRanCommand = null;
					// Wakes the modem thread blocked in runCommand, even when this command does
					// not match; it may then read the next one.
					notifyAll();
					if (command.startsWith(prefix))
						return command;
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return null;
				// Releases the lock, so the modem thread can run its next command.
				try { wait(left); } catch (InterruptedException e) {}
			}
		}
		finally
		{
			mWaiters--;
			// The modem thread may be waiting for a taker; once no waiters are left it must stop
			// waiting.
			notifyAll();
		}
	}

	public void postUnsolicitedResponse(String response)
	{
		send(response);
	}

	/** Returns once the phone has seen the call (it is off hook), or after two seconds. */
	public synchronized void makeOneActiveCall()
	{
		mCalls.removeAllElements();
		mCalls.addElement(new Call(1, 1, 0, "15555550100"));
		send("%CPI: 1,6,0,0\r");
		waitForPhone(true);
	}

	public synchronized void makeOneRingingCall()
	{
		mCalls.removeAllElements();
		mCalls.addElement(new Call(1, 1, 4, "15555550123"));
		send("RING\r+CLIP: \"15555550123\",129\r");
	}

	/**
	 * The calls end; returns once the phone has seen it (it is no longer off hook or ringing), or
	 * after two seconds, so that a call made next is not taken for one of these.
	 */
	public synchronized void endAllCalls()
	{
		if (!mCalls.isEmpty())
		{
			mCalls.removeAllElements();
			mLastCause = "normal call clearing";
			send("NO CARRIER\r");
			waitForPhone(false);
		}
	}

	/** Waits (two seconds at most) until the phone is off hook or ringing, or until it is not. */
	private final void waitForPhone(boolean busy)
	{
		long end = System.currentTimeMillis() + 2000;
		while (Hardware.getPhoneInterface().isOffHookOrRinging() != busy && System.currentTimeMillis() < end)
		{
			// wait, not sleep: it releases this lock so the modem thread can answer the phone's
			// commands (such as +CLCC) meanwhile. Holding the lock would keep the phone from
			// seeing the change.
			try { wait(50); } catch (InterruptedException e) {}
		}
	}

	/**
	 * The dialled calls are answered (a dial still on its way is waited for, up to a second);
	 * returns once the phone has asked for the call list since.
	 */
	public synchronized void setMOCallsActive()
	{
		// A test may call this right after dialling, before the modem has read the ATD.
		if (!hasDialledCall())
			waitForCommandStartsWith("ATD", 1000);
		boolean answered = false;
		for (int i = 0; i < mCalls.size(); i++)
		{
			Call call = (Call) mCalls.elementAt(i);
			if (call.mDir == 0 && (call.mStat == 2 || call.mStat == 3))
			{
				call.mStat = 0;
				send("%CPI: " + call.mId + ",6,0,0\r");
				answered = true;
			}
		}
		// Waits for the phone's +CLCC after the %CPI, so the test goes on only once the phone has
		// the new state.
		if (answered)
			waitForCommandStartsWith("AT+CLCC", 1000);
	}

	private final boolean hasDialledCall()
	{
		for (int i = 0; i < mCalls.size(); i++)
		{
			Call call = (Call) mCalls.elementAt(i);
			if (call.mDir == 0 && (call.mStat == 2 || call.mStat == 3))
				return true;
		}
		return false;
	}

	/**
	 * The dialled calls end: the other side is busy.
	 */
	public synchronized void endMOCallsBusy()
	{
		boolean ended = false;
		for (int i = mCalls.size() - 1; i >= 0; i--)
		{
			if (((Call) mCalls.elementAt(i)).mDir == 0)
			{
				mCalls.removeElementAt(i);
				ended = true;
			}
		}
		if (ended)
		{
			mLastCause = "user busy";
			send("BUSY\r");
		}
	}

	/**
	 * The modem restarts: the connection ends (the driver opens it again) and the calls are gone.
	 */
	public synchronized void simulateModemReset()
	{
		// The modem thread and the driver's reads see end of stream, and sends are dropped until
		// open is called again.
		mCalls.removeAllElements();
		mBlankCLCCCount = 0;
		if (mToModem != null)
		{
			mToModem.close();
			mFromModem.close();
		}
	}

	/** The PDUs sent with +CMGS, oldest first. */
	public synchronized Vector getSentPDUs()
	{
		// A copy, so it does not change while the test looks at it.
		return (Vector) mSentPDUs.clone();
	}

	// ---- the modem ----

	private final void runModem(Pipe toModem, Pipe fromModem)
	{
		StringBuffer line = new StringBuffer();
		String pduFor = null;
		while (true)
		{
			int c;
			try
			{
				c = toModem.mInput.read();
			}
			catch (IOException e)
			{
				c = -1;
			}
			if (c < 0)
				return;
			if (pduFor != null)
			{
				// After the "> " prompt the PDU runs to Ctrl-Z. Line breaks inside it are dropped,
				// and it is not trimmed.
				if (c == 0x1A)
				{
					runCommand(pduFor, line.toString(), fromModem);
					pduFor = null;
					line.setLength(0);
				}
				else if (c != '\r' && c != '\n')
					line.append((char) c);
				continue;
			}
			if (c != '\r' && c != '\n')
			{
				line.append((char) c);
				continue;
			}
			// Both CR and LF end a line, so a CRLF pair leaves an empty line, which is skipped
			// below.
			String command = line.toString().trim();
			line.setLength(0);
			if (command.length() == 0)
				continue;
			// These two take a PDU after the command line, and the prompt tells the driver to send
			// it.
			if (command.startsWith("AT+CMGS=") || command.startsWith("AT+CMGW="))
			{
				pduFor = command;
				write(fromModem, "> ");
				continue;
			}
			runCommand(command, null, fromModem);
		}
	}

	/**
	 * Runs the command and answers it, then hands it to a waiting test.
	 */
	private final synchronized void runCommand(String command, String pdu, Pipe out)
	{
		// Pushed answers match the exact trimmed line, case and all; the latest push wins.
		Vector stack = (Vector) mPushed.get(command);
		if (stack != null && !stack.isEmpty())
			write(out, (String) stack.lastElement());
		else
			write(out, answer(command, pdu));
		// A test is waiting, so hand it this command and block until a waiter has taken it
		// (mRanCommand back to null) or all waiters have given up. Tests then see every command in
		// order, and the next line is not read meanwhile. wait() releases the lock that the test
		// needs to take it.
		if (mWaiters > 0)
		{
			mRanCommand = command;
			notifyAll();
			while (mRanCommand != null && mWaiters > 0)
			{
				try { wait(); } catch (InterruptedException e) {}
			}
			// Cleared in case the last waiter left without taking it, so a test that waits later
			// is not handed a command run before it began.
			mRanCommand = null;
		}
	}

	private final String answer(String command, String pdu)
	{
		// Matched upper-cased, but arguments are taken from the command as sent, so numbers and
		// quoted text keep their case.
		String c = command.toUpperCase();
		if (c.startsWith("ATD"))
			return dial(command.substring(3));
		if (c.equals("ATA"))
			return answerCall();
		if (c.startsWith("ATH"))
		{
			mCalls.removeAllElements();
			mLastCause = "normal call clearing";
			return "OK\r";
		}
		if (c.startsWith("AT+CHLD="))
			return hold(command.substring(8));
		if (c.equals("AT+CLCC"))
			return listCalls();
		if (c.equals("AT+CEER"))
			return "+CEER: " + mLastCause + "\rOK\r";
		if (c.equals("AT+CGMR"))
			return kRevision + "\rOK\r";
		if (c.equals("AT+CGSN"))
			return "001010000000001\rOK\r";
		if (c.equals("AT+CGSN=3"))
			return "+CGSN: \"01\"\rOK\r";
		if (c.equals("AT+CIMI"))
			return "001010000000001\rOK\r";
		if (c.equals("AT+CNUM"))
			return ownNumbers();
		if (c.equals("AT+CSVM?"))
			return "+CSVM: 1,\"15555550199\",129\rOK\r";
		if (c.equals("AT+CPIN?"))
			return "+CPIN: READY\rOK\r";
		if (c.startsWith("AT+CLCK=") && c.endsWith(",2"))
			return "+CLCK: 0\rOK\r";
		if (c.equals("AT+CREG?"))
			return "+CREG: 1,1\rOK\r";
		if (c.equals("AT+COPS?"))
			return "+COPS: " + mOperatorMode + ",0,\"" + kOperators[mOperator][1] + "\"\rOK\r";
		if (c.equals("AT+COPS=?"))
			return listOperators();
		if (c.equals("AT+COPS=0") || c.startsWith("AT+COPS=1,2,"))
			return selectOperator(arguments(command));
		if (c.equals("AT+CSQ"))
			return "+CSQ: 20,0\rOK\r";
		if (c.equals("AT+CGATT?"))
			return "+CGATT: 1\rOK\r";
		if (c.equals("AT%BAND?"))
			return "%BAND: 0,14\rOK\r";
		if (c.equals("AT+CLIR?"))
			return "+CLIR: 0,2\rOK\r";
		if (c.startsWith("AT+CCFC="))
			return forward(arguments(command));
		if (c.equals("AT+CACM?"))
			return "+CACM: \"" + GSMStrings.toHexString(mACM, 6) + "\"\rOK\r";
		if (c.equals("AT+CAMM?"))
			return "+CAMM: \"" + GSMStrings.toHexString(mAMM, 6) + "\"\rOK\r";
		if (c.startsWith("AT+CACM=") || c.startsWith("AT+CAMM=") || c.startsWith("AT+CPWD=\"P2\"")
			|| (c.startsWith("AT+CPIN2=") && c.indexOf(',') < 0))
			return pin2(c.substring(3, c.indexOf('=')), arguments(command));
		if (c.startsWith("AT+CRSM="))
			return simIO(command.substring(8));
		// No return here: the command gets "OK" at the end of answer, and the network's +CUSD
		// follows a second later, unsolicited.
		if (c.startsWith("AT+CUSD=1,"))
		{
			// "AT+CUSD=1,\"" is 11 characters, so the request is what lies between the quotes:
			// AT+CUSD=1,"*#100#",15 gives *#100#.
			final String request = command.substring(11, command.lastIndexOf('"'));
			later(1000, null, new Runnable()
			{
				public void run()
				{
					send("+CUSD: 0,\"" + (request.equals("*#100#") ? "Your number is " + kLineNumber
						: "Unknown service code " + request) + "\",15\r");
				}
			});
		}
		if (c.equals("AT+CSMS=?"))
			return "+CSMS: (0,1)\rOK\r";
		if (c.startsWith("AT+CSMS="))
			return "+CSMS: 1,1,1\rOK\r";
		if (c.equals("AT+CPMS=?"))
			return "+CPMS: (\"SM\"),(\"SM\"),(\"SM\")\rOK\r";
		if (c.startsWith("AT+CPMS="))
		{
			// Only the SIM store "SM" is offered.
			if (c.indexOf("\"SM\"") < 0)
				return "+CMS ERROR: 302\r";
			int used = mSMS.size();
			return "+CPMS: " + used + "," + kSMSSlots + "," + used + "," + kSMSSlots + "," + used + "," + kSMSSlots + "\rOK\r";
		}
		if (c.startsWith("AT+CMGS="))
		{
			mSentPDUs.addElement(pdu);
			final SMSPDUParser submit = new SMSPDUParser(pdu);
			submit.parse();
			// Only texts to this line come back; others just get their reference.
			if (isLineNumber(submit.getDestinationAddress()))
				later(1000, null, new Runnable() { public void run() { deliver(submit); } });
			// The reference wraps within a byte: the 256th text gets 0.
			return "+CMGS: " + (++mMessageReference & 0xFF) + "\rOK\r";
		}
		if (c.startsWith("AT+CMGW="))
			return storeSMS(command, pdu);
		if (c.startsWith("AT+CMGL="))
			return listSMS();
		if (c.startsWith("AT+CMGR="))
			return readSMS(command.substring(8));
		if (c.startsWith("AT+CMGD="))
			return deleteSMS(command.substring(8));
		return "OK\r";
	}

	private final String dial(String number)
	{
		if (mNextATDResult != null)
		{
			// Used for one ATD only.
			String result = mNextATDResult;
			mNextATDResult = null;
			if (result.startsWith("BUSY"))
				mLastCause = "user busy";
			return result;
		}
		// A trailing ';' (voice call) is not part of the number.
		if (number.endsWith(";"))
			number = number.substring(0, number.length() - 1);
		final Call call = new Call(nextCallId(), 0, 2, number);
		mCalls.addElement(call);
		later(kAnswerMSec, call, new Runnable()
		{
			public void run()
			{
				// setMOCallsActive may have answered the call already; it is then neither
				// announced again nor charged.
				if (call.mStat == 2)
				{
					call.mStat = 0;
					send("%CPI: " + call.mId + ",6,0,0\r");
					charge(call);
				}
			}
		});
		return "OK\r";
	}

	/** The network charges a unit for the call now and each kUnitMSec while it lasts. */
	private final void charge(final Call call)
	{
		// Each unit is saved at once, as the card counts it.
		mACM++;
		saveSIM();
		later(kUnitMSec, call, new Runnable()
		{
			public void run()
			{
				charge(call);
			}
		});
	}

	private final String answerCall()
	{
		for (int i = 0; i < mCalls.size(); i++)
		{
			Call call = (Call) mCalls.elementAt(i);
			if (call.mStat == 4 || call.mStat == 5)
			{
				if (mATAFailsCallDropped)
				{
					mCalls.removeElementAt(i);
					return "NO CARRIER\r";
				}
				call.mStat = 0;
				if (mShouldBlankCLCCAfterATA)
					mBlankCLCCCount = 1;
				return "OK\r";
			}
		}
		return "NO CARRIER\r";
	}

	/**
	 * +CHLD=0 ends held and waiting calls; 1 ends the active calls (1x call x) and takes the
	 * waiting or held one; 2 holds the active calls and takes the waiting or held one (2x keeps
	 * only call x active); 3 joins all into a conference.
	 */
	private final String hold(String arg)
	{
		char op = arg.length() > 0 ? arg.charAt(0) : ' ';
		// E.g. "12" gives op '1' and id 2, so only call 2 ends; "21" holds all but call 1, which
		// becomes active. An empty argument changes nothing.
		int id = (arg.length() > 1) ? Integer.parseInt(arg.substring(1)) : 0;
		// Calls are sorted before any change, so a call made active in this pass is not then
		// treated as an active one.
		Vector active = new Vector();
		Vector held = new Vector();
		Vector waiting = new Vector();
		for (int i = 0; i < mCalls.size(); i++)
		{
			Call call = (Call) mCalls.elementAt(i);
			if (call.mStat == 0)
				active.addElement(call);
			else if (call.mStat == 1)
				held.addElement(call);
			else if (call.mStat == 5)
				waiting.addElement(call);
		}
		// The call taken next: a waiting call comes before a held one.
		Vector next = waiting.isEmpty() ? held : waiting;
		for (int i = 0; i < mCalls.size(); i++)
		{
			Call call = (Call) mCalls.elementAt(i);
			if (op == '0' && (held.contains(call) || waiting.contains(call)))
				call.mStat = -1;
			else if (op == '1' && id != 0)
				call.mStat = (call.mId == id) ? -1 : call.mStat;
			else if (op == '1')
				call.mStat = active.contains(call) ? -1 : (next.contains(call) ? 0 : call.mStat);
			else if (op == '2' && id != 0)
				call.mStat = (call.mId == id) ? 0 : (call.mStat == 0 ? 1 : call.mStat);
			else if (op == '2')
				call.mStat = active.contains(call) ? 1 : (next.contains(call) ? 0 : call.mStat);
			else if (op == '3' && (call.mStat == 0 || call.mStat == 1))
			{
				call.mStat = 0;
				call.mMpty = 1;
			}
		}
		// Backwards, so removing a call does not skip the next; -1 marks the calls ended above.
		for (int i = mCalls.size() - 1; i >= 0; i--)
		{
			if (((Call) mCalls.elementAt(i)).mStat < 0)
				mCalls.removeElementAt(i);
		}
		// A conference of one is no conference.
		if (mCalls.size() == 1)
			((Call) mCalls.elementAt(0)).mMpty = 0;
		return "OK\r";
	}

	/** +COPS=?: each network as (status,"long","short","numeric"), the one it is on with status 2. */
	private final String listOperators()
	{
		StringBuffer out = new StringBuffer("+COPS: ");
		for (int i = 0; i < kOperators.length; i++)
			out.append(i > 0 ? "," : "").append("(" + (i == mOperator ? 2 : 1) + ",\"" + kOperators[i][1] + "\",\""
				+ kOperators[i][2] + "\",\"" + kOperators[i][0] + "\")");
		return out.append("\rOK\r").toString();
	}

	/**
	 * +COPS=0 goes back to automatic (the first network), +COPS=1,2,"numeric" stays on that network;
	 * either way the network then reports the registration again (+CREG, which the driver turned on).
	 */
	private final String selectOperator(String[] a)
	{
		for (int i = 0; i < kOperators.length; i++)
		{
			// +COPS=0 takes the first network; +COPS=1,2,"00102" gives a[2] = 00102.
			if (a[0].equals("0") ? i == 0 : kOperators[i][0].equals(a[2]))
			{
				mOperatorMode = Integer.parseInt(a[0]);
				mOperator = i;
				later(1000, null, new Runnable() { public void run() { send("+CREG: 1\r"); } });
				return "OK\r";
			}
		}
		return "+CME ERROR: 30\r";
	}

	private final String listCalls()
	{
		StringBuffer out = new StringBuffer();
		// Only one +CLCC is blanked per ATA. The calls are kept, so the next +CLCC lists them
		// again.
		if (mBlankCLCCCount > 0)
			mBlankCLCCCount--;
		else
		{
			for (int i = 0; i < mCalls.size(); i++)
			{
				Call call = (Call) mCalls.elementAt(i);
				out.append("+CLCC: ").append(call.mId).append(',').append(call.mDir).append(',')
					.append(call.mStat).append(",0,").append(call.mMpty).append(",\"")
					.append(call.mNumber).append("\",129\r");
			}
		}
		return out.append("OK\r").toString();
	}

	private final int nextCallId()
	{
		// The lowest free id from 1, so the ids of ended calls are used again.
		int id = 1;
		while (true)
		{
			boolean used = false;
			for (int i = 0; i < mCalls.size(); i++)
				used |= ((Call) mCalls.elementAt(i)).mId == id;
			if (!used)
				return id;
			id++;
		}
	}

	private final String storeSMS(String command, String pdu)
	{
		if (mSMS.size() >= kSMSSlots)
			return "+CMS ERROR: 322\r";
		int comma = command.indexOf(',');
		int stat = (comma < 0) ? 2 : Integer.parseInt(command.substring(comma + 1).trim());
		// Likewise the lowest free SMS index.
		int index = 1;
		while (findSMS(index) != null)
			index++;
		mSMS.addElement(new Object[] { new Integer(index), new Integer(stat), pdu });
		saveSIM();
		return "+CMGW: " + index + "\rOK\r";
	}

	private final String listSMS()
	{
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < mSMS.size(); i++)
		{
			Object[] sms = (Object[]) mSMS.elementAt(i);
			String pdu = (String) sms[2];
			out.append("+CMGL: ").append(sms[0]).append(',').append(sms[1]).append(",,")
				.append(tpduLength(pdu)).append('\r').append(pdu).append('\r');
		}
		return out.append("OK\r").toString();
	}

	private final String readSMS(String arg)
	{
		Object[] sms = findSMS(Integer.parseInt(arg.trim()));
		if (sms == null)
			return "+CMS ERROR: 321\r";
		String pdu = (String) sms[2];
		// Built before the status changes, so the first read of an unread text (0) still reports
		// it unread; it is then stored as read (1).
		String answer = "+CMGR: " + sms[1] + ",," + tpduLength(pdu) + "\r" + pdu + "\rOK\r";
		if (((Integer) sms[1]).intValue() == 0)
		{
			sms[1] = new Integer(1);
			saveSIM();
		}
		return answer;
	}

	private final String deleteSMS(String arg)
	{
		Object[] sms = findSMS(Integer.parseInt(arg.trim()));
		if (sms != null)
		{
			mSMS.removeElement(sms);
			saveSIM();
		}
		// Deleting an empty index still answers OK.
		return "OK\r";
	}

	private final Object[] findSMS(int index)
	{
		for (int i = 0; i < mSMS.size(); i++)
		{
			Object[] sms = (Object[]) mSMS.elementAt(i);
			if (((Integer) sms[0]).intValue() == index)
				return sms;
		}
		return null;
	}

	/** The arguments after '=', without their quotes. */
	private static final String[] arguments(String command)
	{
		// -1 keeps trailing empty fields. E.g. AT+CCFC=0,3,"+15555550100",145 gives 0, 3,
		// +15555550100 and 145.
		String[] a = command.substring(command.indexOf('=') + 1).split(",", -1);
		for (int i = 0; i < a.length; i++)
			a[i] = a[i].replace('"', ' ').trim();
		return a;
	}

	/**
	 * +CCFC=reason,mode[,number]: mode 0 turns forwarding off, 1 on, 2 asks, 3 sets the number
	 * and turns it on, 4 erases it; reason 4 is all four reasons, 5 the three conditional ones.
	 */
	private final String forward(String[] a)
	{
		int reason = Integer.parseInt(a[0]);
		int mode = Integer.parseInt(a[1]);
		// Reason 4 covers 0 to 3 and reason 5 covers 1 to 3. A query (mode 2) reports only the
		// first reason of the range.
		int first = (reason == 5) ? 1 : (reason == 4) ? 0 : reason;
		int last = (reason >= 4) ? 3 : reason;
		if (mode == 2)
		{
			String number = mForward[first];
			if (number == null)
				return "+CCFC: 0,7\rOK\r";
			return "+CCFC: " + (mForwardOn[first] ? 1 : 0) + ",1,\"" + number + "\","
				+ (number.startsWith("+") ? 145 : 129) + "\rOK\r";
		}
		for (int r = first; r <= last; r++)
		{
			if (mode == 3)
				mForward[r] = a[2];
			else if (mode == 4)
				mForward[r] = null;
			// Forwarding is on only while a number is set, so turning on a reason with no number
			// leaves it off.
			mForwardOn[r] = (mode == 1 || mode == 3) && mForward[r] != null;
		}
		return "OK\r";
	}

	/**
	 * The commands that need the SIM's PIN2: +CACM=pin2 clears the units, +CAMM=max,pin2 sets
	 * their limit (six hex digits), +CPIN2=pin2 checks it, +CPWD="P2",old,new changes it.
	 */
	private final String pin2(String what, String[] a)
	{
		// Where the PIN2 stands among the arguments: first for +CACM and +CPIN2, and second for
		// +CAMM (after the limit) and +CPWD (after "P2"). +CPWD also needs the new PIN2 as a third
		// argument.
		int at = (what.equals("CAMM") || what.equals("CPWD")) ? 1 : 0;
		if (a.length <= (what.equals("CPWD") ? 2 : at) || !a[at].equals(mPIN2))
			return "+CME ERROR: incorrect password\r";
		if (what.equals("CACM"))
			mACM = 0;
		else if (what.equals("CAMM"))
			mAMM = Integer.parseInt(a[0], 16);
		else if (what.equals("CPWD"))
			mPIN2 = a[2];
		saveSIM();
		return "OK\r";
	}

	// ---- the network ----

	/**
	 * Runs the action under this object's lock after ms, unless call is given and is no longer in
	 * the call table.
	 */
	private final void later(final int ms, final Call call, final Runnable action)
	{
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				try { Thread.sleep(ms); } catch (InterruptedException e) {}
				synchronized (TEST_ATInterface.this)
				{
					// The Call is matched by identity (Call has no equals), so a timer of an ended
					// call does nothing even when a new call has taken its id.
					if (call == null || mCalls.contains(call))
						action.run();
				}
			}
		}, "TEST_ATInterface network");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * A call comes in from number: it rings, or waits when there is a call already, until it is
	 * answered or the caller gives up.
	 */
	private final synchronized void ring(String number)
	{
		// Status 4 rings (RING and +CLIP); status 5 waits behind a call (+CCWA).
		final Call call = new Call(nextCallId(), 1, mCalls.isEmpty() ? 4 : 5, number);
		mCalls.addElement(call);
		send((call.mStat == 4) ? "RING\r+CLIP: \"" + number + "\",129\r" : "+CCWA: \"" + number + "\",129,1\r");
		later(kRingMSec, call, new Runnable()
		{
			public void run()
			{
				// Only a call still ringing or waiting is given up; one answered meanwhile stays.
				if (call.mStat == 4 || call.mStat == 5)
					hangUp(call.mId);
			}
		});
	}

	/** The other side of call id ends it. */
	private final synchronized void hangUp(int id)
	{
		for (int i = 0; i < mCalls.size(); i++)
		{
			if (((Call) mCalls.elementAt(i)).mId == id)
			{
				mCalls.removeElementAt(i);
				mLastCause = "normal call clearing";
				send("NO CARRIER\r");
				return;
			}
		}
	}

	/**
	 * The "debug-phone" commands of the simulator's menu and keys: "ring" and "hangup N".
	 */
	private final class DebugPhone extends Listener
	{
		public boolean receiveEvent(Event e)
		{
			if (e.type != -34)
				return super.receiveEvent(e);
			byte[] data = ((IPCIncoming) e.argument).getMessage().findByteArray("usb_data");
			String what = (data == null) ? "" : new String(data);
			if (what.startsWith("ring"))
				ring("18005551212");
			else if (what.startsWith("hangup "))
				hangUp(Integer.parseInt(what.substring(7).trim()));
			return true;
		}
	}

	/** The line's number, in full or without its country code. */
	private static final boolean isLineNumber(String number)
	{
		// E.g. "5555550100", ten digits, matches as well as the full number; shorter tails never
		// do.
		return number.length() >= 10 && kLineNumber.endsWith(number);
	}

	/**
	 * The network delivers an SMS-SUBMIT to this line as an SMS-DELIVER from it, a concatenated
	 * one once all its parts are in, again in parts: each stored in a free slot and announced with
	 * +CMTI, or handed over with +CMT when the store is full.
	 */
	private final void deliver(SMSPDUParser submit)
	{
		String text = submit.getUserData();
		if (submit.isConcatenatedMessage())
		{
			Integer reference = new Integer(submit.getConcatenationReferenceNumber());
			String[] parts = (String[]) mConcatenated.get(reference);
			if (parts == null)
				mConcatenated.put(reference, parts = new String[submit.getTotalConcatenationPartCount()]);
			// Sequence numbers count from 1, and a repeated part overwrites the earlier one.
			parts[submit.getConcatenationSequenceNumber() - 1] = text;
			if (Arrays.asList(parts).contains(null))
				return;
			mConcatenated.remove(reference);
			// The whole text is encoded again and may be split into parts once more, each stored
			// on its own.
			text = String.join("", parts);
		}
		SMSPDUEncoder encoder = new SMSPDUEncoder();
		encoder.setMessageTypeIndicator(0);
		encoder.setOriginatingAddress(kLineNumber);
		encoder.setServiceCenterTimestamp(new Date());
		encoder.setUserData(submit.getUserDataContentType(), text);
		encoder.encode(null);
		for (int i = 0; i < encoder.getEncodedMessageParts().size(); i++)
		{
			String pdu = (String) encoder.getEncodedMessageParts().get(i);
			if (mSMS.size() >= kSMSSlots)
			{
				send("+CMT: ," + tpduLength(pdu) + "\r" + pdu + "\r");
				continue;
			}
			int index = 1;
			while (findSMS(index) != null)
				index++;
			mSMS.addElement(new Object[] { new Integer(index), new Integer(0), pdu });
			saveSIM();
			send("+CMTI: \"SM\"," + index + "\r");
		}
	}

	// ---- the SIM ----

	/** +CNUM: the numbers in EF MSISDN. */
	private final String ownNumbers()
	{
		StringBuffer out = new StringBuffer();
		byte[][] records = (byte[][]) mEFs.get(new Integer(28480));
		for (int i = 0; i < records.length; i++)
		{
			GSMADNRecord record = new GSMADNRecord(records[i]);
			if (record.mDialingNumber.length() > 0)
				out.append("+CNUM: \"").append(record.mAlphaTag).append("\",\"").append(record.mDialingNumber)
					.append("\",").append(record.mDialingNumber.startsWith("+") ? 145 : 129).append('\r');
		}
		return out.append("OK\r").toString();
	}

	/**
	 * +CRSM=command,file,p1,p2,p3[,data] on the record files: GET RESPONSE (192), READ RECORD (178)
	 * and UPDATE RECORD (220) with absolute record numbers.
	 */
	private final String simIO(String args)
	{
		String[] a = args.split(",");
		int command = Integer.parseInt(a[0].trim());
		// Fewer than five arguments, or a file not on the card, is "not found".
		byte[][] records = (a.length < 5) ? null : (byte[][]) mEFs.get(Integer.valueOf(a[1].trim()));
		if (records == null)
			return "+CRSM: 148,4\rOK\r";
		// All records of a file are as long as the first.
		int length = records[0].length;
		// GET RESPONSE gives the file's size, id and record length; e.g. ADN is 100 × 28 = 2800
		// bytes with records of 28.
		if (command == 192)
			return "+CRSM: 144,0,\"0000" + GSMStrings.toHexString(records.length * length, 4)
				+ GSMStrings.toHexString(Integer.parseInt(a[1].trim()), 4) + "040111F022050201"
				+ GSMStrings.toHexString(length, 2) + "\"\rOK\r";
		// P1 is the record number, counted from 1; P2 is not read, as records are addressed
		// absolutely.
		int record = Integer.parseInt(a[2].trim());
		if (record < 1 || record > records.length)
			return "+CRSM: 148,2\rOK\r";
		if (command == 178)
			return "+CRSM: 144,0,\"" + GSMStrings.toHexString(records[record - 1]) + "\"\rOK\r";
		if (command != 220 || a.length < 6)
			return "+CRSM: 109,0\rOK\r";
		String hex = a[5].replace('"', ' ').trim();
		// The data must fill the record exactly, so 28 bytes is 56 hex digits. Otherwise the
		// answer gives the record length.
		if (hex.length() != length * 2)
			return "+CRSM: 103," + length + "\rOK\r";
		records[record - 1] = GSMStrings.hexStringToByteArray(hex, 0, hex.length());
		saveSIM();
		return "+CRSM: 144,0\rOK\r";
	}

	/**
	 * Reads the card from kSIMFile; a new card has empty files but for the line's number in EF
	 * MSISDN.
	 */
	private final void loadSIM()
	{
		for (int i = 0; i < kSIMFiles.length; i++)
		{
			byte[][] records = new byte[kSIMFiles[i][1]][kSIMFiles[i][2]];
			for (int r = 0; r < records.length; r++)
				Arrays.fill(records[r], (byte) 0xFF);
			mEFs.put(new Integer(kSIMFiles[i][0]), records);
		}
		File file = new File(kSIMFile);
		// A new card is not written until its first change.
		if (!file.exists())
		{
			GSMADNRecord line = new GSMADNRecord();
			line.mAlphaTag = "Line 1";
			line.mDialingNumber = kLineNumber;
			((byte[][]) mEFs.get(new Integer(28480)))[0] = line.getAsEFRecordForEF(28480);
			return;
		}
		try
		{
			BufferedReader in = new BufferedReader(new FileReader(file));
			try
			{
				String line;
				while ((line = in.readLine()) != null)
				{
					// Fields are split on single spaces, so no field may hold one.
					String[] f = line.split(" ");
					if (f[0].equals("SMS"))
						mSMS.addElement(new Object[] { Integer.valueOf(f[1]), Integer.valueOf(f[2]), f[3] });
					else if (f[0].equals("AOC"))
					{
						mACM = Integer.parseInt(f[1]);
						mAMM = Integer.parseInt(f[2]);
						mPIN2 = f[3];
					}
					else if (f[0].equals("EF") && mEFs.get(Integer.valueOf(f[1])) != null)
					{
						byte[][] records = (byte[][]) mEFs.get(Integer.valueOf(f[1]));
						for (int r = 0; r < records.length; r++)
							records[r] = GSMStrings.hexStringToByteArray(f[2], r * records[r].length * 2, records[r].length * 2);
					}
				}
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes the card to kSIMFile: one line per record file ("EF id hex"), one per stored SMS, and
	 * the call units, their limit and the PIN2 ("AOC acm max pin2").
	 */
	private final void saveSIM()
	{
		try
		{
			// The whole card is written again on each change.
			PrintWriter out = new PrintWriter(new FileWriter(kSIMFile));
			for (Enumeration e = mEFs.keys(); e.hasMoreElements(); )
			{
				Integer ef = (Integer) e.nextElement();
				byte[][] records = (byte[][]) mEFs.get(ef);
				out.print("EF " + ef + " ");
				for (int r = 0; r < records.length; r++)
					out.print(GSMStrings.toHexString(records[r]));
				out.println();
			}
			for (int i = 0; i < mSMS.size(); i++)
			{
				Object[] sms = (Object[]) mSMS.elementAt(i);
				out.println("SMS " + sms[0] + " " + sms[1] + " " + sms[2]);
			}
			out.println("AOC " + mACM + " " + mAMM + " " + mPIN2);
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Octets after the service centre address, which the first octet gives the length of.
	 */
	private static final int tpduLength(String pdu)
	{
		int smsc = Integer.parseInt(pdu.substring(0, 2), 16);
		// E.g. a PDU of 40 hex digits starting "00" (no service centre) is (40 − 2) / 2 = 19
		// octets; a first octet of 07 takes off 14 digits more.
		return (pdu.length() - 2 - smsc * 2) / 2;
	}

	private final void send(String text)
	{
		Pipe out;
		// Only the field is read under this lock; the Pipe has its own. A write to a closed pipe,
		// as after a reset, is dropped.
		synchronized (this)
		{
			out = mFromModem;
		}
		if (out != null)
			write(out, text);
	}

	private static final void write(Pipe out, String text)
	{
		out.write(text);
	}

	/**
	 * One call of the call table; mStat as +CLCC gives it.
	 */
	private static final class Call
	{
		final int mId;
		final int mDir;
		int mStat;
		int mMpty;
		final String mNumber;

		Call(int id, int dir, int stat, String number)
		{
			mId = id;
			mDir = dir;
			mStat = stat;
			mNumber = number;
		}
	}

	/**
	 * A byte stream from one side to the other; closing it ends the reading side.
	 */
	private static final class Pipe
	{
		private final StringBuffer mBuffer = new StringBuffer();
		private boolean mClosed;

		final InputStream mInput = new InputStream()
		{
			public int read() throws IOException
			{
				synchronized (Pipe.this)
				{
					while (mBuffer.length() == 0 && !mClosed)
					{
						try { Pipe.this.wait(); } catch (InterruptedException e) {}
					}
					// Closed and drained: end of stream.
					if (mBuffer.length() == 0)
						return -1;
					char c = mBuffer.charAt(0);
					mBuffer.deleteCharAt(0);
					// The buffer holds only values 0 to 255, one char per byte.
					return c & 0xFF;
				}
			}

			// Blocks only for the first byte, then returns what is already in.
			public int read(byte[] b, int off, int len) throws IOException
			{
				if (len == 0)
					return 0;
				int c = read();
				if (c < 0)
					return -1;
				b[off] = (byte) c;
				synchronized (Pipe.this)
				{
					int n = 1;
					while (n < len && mBuffer.length() > 0)
					{
						b[off + n++] = (byte) mBuffer.charAt(0);
						mBuffer.deleteCharAt(0);
					}
					return n;
				}
			}
		};

		final OutputStream mOutput = new OutputStream()
		{
			public void write(int b) throws IOException
			{
				Pipe.this.write(String.valueOf((char) (b & 0xFF)));
			}

			public void write(byte[] b, int off, int len) throws IOException
			{
				StringBuffer s = new StringBuffer(len);
				for (int i = off; i < off + len; i++)
					s.append((char) (b[i] & 0xFF));
				Pipe.this.write(s.toString());
			}
		};

		synchronized void write(String text)
		{
			// Writes after close are dropped.
			if (!mClosed)
			{
				mBuffer.append(text);
				notifyAll();
			}
		}

		synchronized void close()
		{
			mClosed = true;
			notifyAll();
		}
	}
}
