package danger.system.phone;

import danger.app.Event;
import danger.io.ATInterface;
import danger.util.DEBUG;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A command interface to the modem over one AT channel. Commands are kept in a FIFO and sent one
 * at a time by the channel's command thread; one reader thread reads the modem's lines (ending in
 * CR or LF) and hands each to the command in progress. Lines that no command expects are
 * unsolicited and go to handleUnsolicitedResponse(), on the reader thread.
 *
 * A command ends with its final result: "OK", or an error result ("ERROR", "+CME ERROR: ...",
 * "+CMS ERROR: ...") that is thrown as a ModemErrorResult. "NO CARRIER", "BUSY", "NO ANSWER" and
 * "NO DIALTONE" end only dial-type commands (ATD, ATA, ATH, +CHLD ...); while any other command is
 * in progress they are unsolicited call events, so "NO CARRIER" followed by "+CME ERROR: x" fails
 * that command with "+CME ERROR: x".
 *
 * onChannelAvailable() and onChannelClose() are called as the channel opens and closes (a closed
 * channel is opened again); they must not block, as they run on the driver's threads.
 */
public class ATDriver
{
	/**
	 * kTypeNone wants only the final result. Single keeps the first prefixed line, Multi every
	 * prefixed line, MultiPDU each prefixed line with the line after it, and SMS adds the "> "
	 * prompt and the PDU.
	 */
	private static final int kTypeNone = 0;
	private static final int kTypeSingle = 1;
	private static final int kTypeMulti = 2;
	private static final int kTypeMultiPDU = 3;
	private static final int kTypeSMS = 4;

	/**
	 * Normal commands get 30 s and dial commands 60 s. The short timeout of 3 s also bounds
	 * getNextLine(); a failed open is retried every 500 ms.
	 */
	private static final int kTimeoutMSec = 30000;
	private static final int kDialTimeoutMSec = 60000;
	private static final int kShortTimeoutMSec = 3000;
	private static final int kReopenDelayMSec = 500;

	/** Commands of all drivers not yet finished; sleep is safe only when there are none. */
	private static int sPendingCommands;

	private final int mChannel;
	private final String mName;
	/** Guards the driver's state; never the driver object itself, which callers may hold. */
	private final Object mLock = new Object();
	private final Vector mQueue = new Vector();
	private ATInterface mInterface;
	private InputStream mIn;
	private OutputStream mOut;
	private boolean mOpen;
	/**
	 * Reset on every open, so a reopened channel is not available until the init sequence
	 * completes again.
	 */
	private boolean mInitSequenceComplete;
	private boolean mDisconnected;
	private boolean mShortTimeoutNext;
	private Command mCurrent;
	private Thread mReaderThread;
	private boolean mAutoHandleStopped;
	/**
	 * Filled by the reader only while automatic handling is stopped, and emptied by getNextLine().
	 */
	private final Vector mHeldLines = new Vector();
	private final StringBuffer mLineBuffer = new StringBuffer();

	public ATDriver(int channel, String name)
	{
		mChannel = channel;
		mName = name;
	}

	/**
	 * Opens the channel and starts the command and reader threads. Subclasses call it once their
	 * own fields are set, since onChannelAvailable() may run at once.
	 */
	protected final void init()
	{
		// Started before the channel opens, so commands queued meanwhile wait in the FIFO. The
		// thread exits only once disconnected with the queue empty.
		Thread commands = new Thread(new Runnable()
		{
			public void run()
			{
				runCommands();
			}
		}, "ATDriver " + mName + " commands");
		commands.setDaemon(true);
		commands.start();
		// A failed open is retried on a background thread until it succeeds or the driver
		// disconnects.
		if (!openChannel())
			startReopen();
	}

	protected void onChannelAvailable()
	{
	}

	protected void onChannelClose()
	{
	}

	/**
	 * Called on the reader thread for each line no command expects.
	 */
	protected void handleUnsolicitedResponse(String line)
	{
	}

	/**
	 * With automatic handling stopped, getNextLine() hands out the modem's lines instead of the
	 * reader passing them on; used to read the line that follows an unsolicited header.
	 */
	protected final void stopAutoHandleResponse()
	{
		synchronized (mLock)
		{
			// Until resumed, every line is held, even the current command's own answer.
			mAutoHandleStopped = true;
		}
	}

	protected final void resumeAutoHandleResponse()
	{
		synchronized (mLock)
		{
			// Held lines are not passed on; they stay for getNextLine().
			mAutoHandleStopped = false;
		}
	}

	protected final String getNextLine() throws ATDriverError
	{
		// On the reader thread (inside handleUnsolicitedResponse) the line is read directly.
		// Waiting for held lines there would never end, since only this thread fills them.
		if (Thread.currentThread() == mReaderThread)
		{
			String line = readLine();
			if (line == null)
				throw new ATDriverError(ATDriverError.kChannelClosed);
			return line;
		}
		synchronized (mLock)
		{
			// On other threads it waits up to 3 s for a held line, which arrives only while
			// automatic handling is stopped.
			long end = System.currentTimeMillis() + kShortTimeoutMSec;
			while (mHeldLines.isEmpty())
			{
				long left = end - System.currentTimeMillis();
				if (!mOpen)
					throw new ATDriverError(ATDriverError.kChannelClosed);
				if (left <= 0)
					throw new ATDriverTimeoutError();
				// wait() releases mLock so the reader can add lines. Interrupts are ignored and
				// the time left is computed again.
				try { mLock.wait(left); } catch (InterruptedException e) {}
			}
			return (String) mHeldLines.remove(0);
		}
	}

	public final boolean isChannelAvailable()
	{
		synchronized (mLock)
		{
			return mOpen && mInitSequenceComplete;
		}
	}

	/**
	 * Marks the end of the init sequence the owner sends when the channel opens; from then on the
	 * channel counts as available.
	 */
	public final void initSequenceComplete()
	{
		synchronized (mLock)
		{
			mInitSequenceComplete = true;
		}
	}

	/**
	 * Gives the channel back: pending commands fail and the channel is not opened again.
	 */
	public final void disconnectFromChannel()
	{
		synchronized (mLock)
		{
			// The command thread wakes, takes what is still queued and exits once the queue is
			// empty.
			mDisconnected = true;
			mLock.notifyAll();
		}
		// The channel is closed outside the lock.
		closeChannel();
	}

	/**
	 * The next command waits only a short time for its answer; when it times out the driver sends
	 * a plain "AT" and waits for its "OK", so late answers cannot be taken for later commands.
	 */
	public final void setNextCommandResyncOnShortTimeout()
	{
		synchronized (mLock)
		{
			// Applies to whichever command leaves the queue next, not necessarily the caller's
			// next command.
			mShortTimeoutNext = true;
		}
	}

	/**
	 * The count is guarded by ATDriver.class. It rises when a command is queued (or for a resync)
	 * and falls in finish(), which runs once per command, even a command refused because the
	 * driver is disconnected.
	 */
	public static final synchronized boolean safeToEnterSleep()
	{
		return sPendingCommands == 0;
	}

	// ---- synchronous sends ----

	public final void sendATCommand(String command) throws ATDriverError
	{
		runSync(new Command(command, kTypeNone, null, false, null, null));
	}

	/**
	 * With dialCommand true, NO CARRIER, BUSY, NO ANSWER and NO DIALTONE end the command (as a
	 * ModemErrorResult) instead of being passed on as unsolicited.
	 */
	public final void sendATCommand(String command, boolean dialCommand) throws ATDriverError
	{
		runSync(new Command(command, kTypeNone, null, dialCommand, null, null));
	}

	/**
	 * Returns the first line that starts with prefix; a command that ends without one fails with
	 * an unexpected-response error.
	 */
	public final String sendATCommandGetResponse(String command, String prefix) throws ATDriverError
	{
		// Extra lines with the prefix are taken and dropped. OK with no such line fails with
		// kUnexpectedResponse.
		return (String) runSync(new Command(command, kTypeSingle, prefix, false, null, null));
	}

	public final String[] sendATCommandGetMultilineResponse(String command, String prefix) throws ATDriverError
	{
		return (String[]) runSync(new Command(command, kTypeMulti, prefix, false, null, null));
	}

	/**
	 * Each line that starts with prefix is followed by one PDU line; each result entry is the
	 * line, a CR and its PDU.
	 */
	public final String[] sendATCommandGetMultilinePlusPDUResponse(String command, String prefix) throws ATDriverError
	{
		return (String[]) runSync(new Command(command, kTypeMultiPDU, prefix, false, null, null));
	}

	/**
	 * Sends a +CMGS or +CMGW command, then the PDU (in hex) after the modem's "> " prompt, ended
	 * by Ctrl-Z; returns the line that starts with prefix.
	 */
	public final String sendSMSATCommandGetResponse(String command, String prefix, String pdu) throws ATDriverError
	{
		// The PDU goes out once, right after the prompt, ended by 0x1A; the command's deadline is
		// not restarted for it.
		return (String) runSync(new Command(command, kTypeSMS, prefix, false, pdu, null));
	}

	// ---- asynchronous sends: the done event's argument becomes an ATDriverAsyncResult ----

	public final ATCancelable sendATCommandAsync(String command, Event done)
	{
		// The done event is sent from the command thread, or from the caller's thread when the
		// driver is already disconnected.
		return queue(new Command(command, kTypeNone, null, false, null, done));
	}

	public final ATCancelable sendATCommandDialCommandAsync(String command, Event done)
	{
		return queue(new Command(command, kTypeNone, null, true, null, done));
	}

	public final ATCancelable sendATCommandGetResponseAsync(String command, String prefix, Event done)
	{
		return queue(new Command(command, kTypeSingle, prefix, false, null, done));
	}

	public final ATCancelable sendATCommandGetMultilineResponseAsync(String command, String prefix, Event done)
	{
		return queue(new Command(command, kTypeMulti, prefix, false, null, done));
	}

	// ---- response lines ----

	/**
	 * Splits an information line into values, one per format character: 'i' an integer, 's' a
	 * string (quoted or not), 'h' a string sent as hex of the GSM alphabet. A leading "+XXX:"
	 * (or "%", "$", "^") prefix is skipped. Parsing stops at the end of the line or at the first
	 * value that does not fit its format, so the list may be shorter than the format; null for a
	 * null line.
	 */
	public static final List parseResponseLine(String format, String line)
	{
		if (line == null)
			return null;
		List values = new ArrayList();
		int pos = 0;
		// Only a line starting with +, %, $ or ^ has a prefix to skip; an empty line is parsed
		// from position 0.
		char first = line.length() > 0 ? line.charAt(0) : ' ';
		if (first == '+' || first == '%' || first == '$' || first == '^')
		{
			// The prefix runs to the first colon. With no colon, parsing starts at 0 and the
			// leading symbol stays in the first field.
			int colon = line.indexOf(':');
			if (colon >= 0)
				pos = colon + 1;
		}
		int length = line.length();
		for (int f = 0; f < format.length(); f++)
		{
			// Leading spaces are skipped, so "+CSQ: 21,99" with "ii" gives [21, 99].
			while (pos < length && line.charAt(pos) == ' ')
				pos++;
			// At the end of the line, a further field exists only after a trailing comma: "1,"
			// with "is" gives [1, ""].
			if (pos > length || (pos == length && (pos == 0 || line.charAt(pos - 1) != ',')))
				break;
			String field;
			if (pos < length && line.charAt(pos) == '"')
			{
				// An unclosed quote takes the rest of the line. A quoted field is not trimmed, and
				// anything after its closing quote up to the comma is skipped.
				int close = line.indexOf('"', pos + 1);
				if (close < 0)
					close = length;
				field = line.substring(pos + 1, close);
				pos = close + 1;
				while (pos < length && line.charAt(pos) != ',')
					pos++;
			}
			else
			{
				int comma = line.indexOf(',', pos);
				if (comma < 0)
					comma = length;
				// An unquoted field runs to the next comma or the end of the line, trimmed.
				field = line.substring(pos, comma).trim();
				pos = comma;
			}
			// Steps past the comma, or past the end, which stops the next round.
			pos++;
			char type = format.charAt(f);
			try
			{
				// Any format character other than 'i' or 'h' gives the raw string, like 's'.
				if (type == 'i')
					values.add(Integer.valueOf(field));
				else if (type == 'h')
					values.add(GSMStrings.fromGSM0707HexString(field));
				else
					values.add(field);
			}
			catch (NumberFormatException e)
			{
				// An empty or non-numeric 'i' field ends parsing; the values found so far are
				// returned.
				break;
			}
		}
		return values;
	}

	// ---- the FIFO ----

	private final ATCancelable queue(Command command)
	{
		synchronized (ATDriver.class)
		{
			// Counted before it is queued, so safeToEnterSleep() is false from this moment.
			sPendingCommands++;
		}
		boolean disconnected;
		synchronized (mLock)
		{
			disconnected = mDisconnected;
			if (!disconnected)
			{
				mQueue.addElement(command);
				mLock.notifyAll();
			}
		}
		// A command refused after disconnection is finished at once on the caller's thread with
		// kChannelClosed.
		if (disconnected)
		{
			command.mError = new ATDriverError(ATDriverError.kChannelClosed);
			finish(command);
		}
		return command;
	}

	/**
	 * Blocks until the command thread finishes the command. On the reader thread no answer can be
	 * read meanwhile, so such a call ends only by timeout.
	 */
	private final Object runSync(Command command) throws ATDriverError
	{
		queue(command);
		// finish() sets mDone under this same monitor, so the wakeup cannot be missed.
		synchronized (command)
		{
			while (!command.mDone)
			{
				try { command.wait(); } catch (InterruptedException e) {}
			}
		}
		// Thrown on the caller's thread. kTypeNone commands return null.
		if (command.mError != null)
			throw command.mError;
		return command.mResult;
	}

	private final void runCommands()
	{
		while (true)
		{
			Command command;
			boolean shortTimeout;
			synchronized (mLock)
			{
				// Sleeps only while the queue is empty. After disconnection, queued commands are
				// still taken and fail in execute().
				while (mQueue.isEmpty() && !mDisconnected)
				{
					try { mLock.wait(); } catch (InterruptedException e) {}
				}
				if (mQueue.isEmpty())
					return;
				command = (Command) mQueue.remove(0);
				// The short-timeout flag is consumed whether or not this command gets to be sent.
				shortTimeout = mShortTimeoutNext;
				mShortTimeoutNext = false;
			}
			// Runs outside the lock so the reader can deliver lines meanwhile.
			execute(command, shortTimeout);
			finish(command);
		}
	}

	private final void execute(Command command, boolean shortTimeout)
	{
		synchronized (mLock)
		{
			// Cancellation is checked only here, before sending.
			if (command.mCancelled)
			{
				command.mError = new ATDriverError(ATDriverError.kCancelled);
				return;
			}
			if (!mOpen)
			{
				command.mError = new ATDriverError(ATDriverError.kChannelClosed);
				return;
			}
			// From here the reader hands lines to this command.
			mCurrent = command;
		}
		// The short timeout wins over the dial timeout.
		int timeout = shortTimeout ? kShortTimeoutMSec : (command.mDialCommand ? kDialTimeoutMSec : kTimeoutMSec);
		// "AT" is added here: "+CSQ" goes out as "AT+CSQ\r", and the resync's empty command as
		// "AT\r".
		boolean written = write("AT" + command.mCommand + "\r");
		long end = System.currentTimeMillis() + timeout;
		// Waits for the final result under one deadline. For SMS, once the prompt is seen, the PDU
		// is written once (mPDU is cleared) and the wait goes on.
		while (written)
		{
			String pdu = null;
			synchronized (mLock)
			{
				if (command.mFinal)
					break;
				// The PDU is taken under the lock but written outside it.
				if (command.mPromptSeen && command.mPDU != null)
				{
					pdu = command.mPDU;
					command.mPDU = null;
				}
				else
				{
					long left = end - System.currentTimeMillis();
					if (left <= 0 || !mOpen)
						break;
					try { mLock.wait(left); } catch (InterruptedException e) {}
					continue;
				}
			}
			written = write(pdu + "\u001a");
		}
		synchronized (mLock)
		{
			mCurrent = null;
			// A final error set by take() stays. Otherwise the command failed because the channel
			// closed, a write failed, or time ran out.
			if (!command.mFinal)
			{
				if (!mOpen || !written)
					command.mError = new ATDriverError(ATDriverError.kChannelClosed);
				else
					command.mError = new ATDriverTimeoutError();
			}
		}
		// Only a short-timeout command that timed out triggers a resync. It runs on this thread
		// before the next queued command.
		if (command.mError instanceof ATDriverTimeoutError && shortTimeout)
			resync();
	}

	private final void resync()
	{
		// Counted like a queued command, since finish() decrements.
		Command at = new Command("", kTypeNone, null, false, null, null);
		synchronized (ATDriver.class)
		{
			sPendingCommands++;
		}
		// The resync itself uses the normal 30 s timeout.
		execute(at, false);
		finish(at);
	}

	private final void finish(Command command)
	{
		if (command.mError == null)
		{
			// Result by type: Single gives its line, SMS its line or null, Multi and MultiPDU an
			// array (empty when nothing matched). Results are built only without an error.
			if (command.mType == kTypeSingle && command.mLines.isEmpty())
				command.mError = new ATDriverError(ATDriverError.kUnexpectedResponse);
			else if (command.mType == kTypeSingle || command.mType == kTypeSMS)
				command.mResult = command.mLines.isEmpty() ? null : command.mLines.elementAt(0);
			else if (command.mType != kTypeNone)
			{
				String[] lines = new String[command.mLines.size()];
				command.mLines.copyInto(lines);
				command.mResult = lines;
			}
		}
		// Decremented before notifying, so a done handler already sees the lower count.
		synchronized (ATDriver.class)
		{
			sPendingCommands--;
		}
		Event done = command.mDoneEvent;
		if (done != null)
		{
			// The caller's Event is changed: its original argument moves into the result object.
			done.argument = new ATDriverAsyncResult(done.argument, command.mResult, command.mError);
			done.sendToTarget();
		}
		synchronized (command)
		{
			command.mDone = true;
			command.notifyAll();
		}
	}

	private final boolean write(String text)
	{
		OutputStream out;
		synchronized (mLock)
		{
			out = mOut;
		}
		if (out == null)
			return false;
		try
		{
			// Each char keeps only its low 8 bits, so the text must be 8-bit: commands, hex PDUs
			// and 0x1A.
			byte[] bytes = new byte[text.length()];
			for (int i = 0; i < bytes.length; i++)
				bytes[i] = (byte) text.charAt(i);
			out.write(bytes);
			out.flush();
			return true;
		}
		catch (IOException e)
		{
			DEBUG.p("ATDriver " + mName + ": write failed: " + e);
			return false;
		}
	}

	// ---- the channel and its reader ----

	private final boolean openChannel()
	{
		try
		{
			ATInterface channel = new ATInterface(mChannel);
			synchronized (mLock)
			{
				// Disconnected while opening: the new channel is closed, and true ends the reopen
				// loop.
				if (mDisconnected)
				{
					channel.close();
					return true;
				}
				mInterface = channel;
				mIn = channel.getInputStream();
				mOut = channel.getOutputStream();
				mOpen = true;
				mInitSequenceComplete = false;
				// Drops any partial line left from the previous channel.
				mLineBuffer.setLength(0);
			}
		}
		catch (IOException e)
		{
			DEBUG.p("ATDriver " + mName + ": cannot open channel " + mChannel + ": " + e);
			return false;
		}
		// The reader starts before onChannelAvailable(), so the owner's init commands can get
		// their answers. That call runs on the opening thread: init()'s caller or the reopen
		// thread.
		mReaderThread = new Thread(new Runnable()
		{
			public void run()
			{
				readLines();
			}
		}, "ATDriver " + mName + " reader");
		mReaderThread.setDaemon(true);
		mReaderThread.start();
		onChannelAvailable();
		return true;
	}

	private final void closeChannel()
	{
		ATInterface channel;
		synchronized (mLock)
		{
			channel = mInterface;
			mInterface = null;
			// mOpen goes false before the close, and waiters wake to fail with kChannelClosed.
			mOpen = false;
			mLock.notifyAll();
		}
		if (channel != null)
			channel.close();
	}

	private final void startReopen()
	{
		// Tries every 500 ms until an open succeeds or the driver is disconnected.
		Thread reopen = new Thread(new Runnable()
		{
			public void run()
			{
				while (true)
				{
					synchronized (mLock)
					{
						if (mDisconnected)
							return;
					}
					try { Thread.sleep(kReopenDelayMSec); } catch (InterruptedException e) {}
					if (openChannel())
						return;
				}
			}
		}, "ATDriver " + mName + " reopen");
		reopen.setDaemon(true);
		reopen.start();
	}

	private final void readLines()
	{
		while (true)
		{
			String line = readLine();
			if (line == null)
				break;
			handleLine(line);
		}
		boolean wasOpen;
		synchronized (mLock)
		{
			// False when the channel was already closed, such as after disconnectFromChannel();
			// onChannelClose() is then skipped.
			wasOpen = mOpen;
		}
		closeChannel();
		if (wasOpen)
			onChannelClose();
		// Always started; it returns at once when the driver is disconnected.
		startReopen();
	}

	/**
	 * The next non-empty line, without its CR/LF; the modem's "> " prompt counts as a line. Null
	 * when the channel has closed.
	 */
	private final String readLine()
	{
		InputStream in;
		synchronized (mLock)
		{
			in = mIn;
		}
		try
		{
			while (true)
			{
				// The stream is captured once per call; a reopened channel gets its own reader
				// thread.
				int c = (in == null) ? -1 : in.read();
				if (c < 0)
					return null;
				// CR and LF both end a line, and the empty lines between them are skipped:
				// "OK\r\n" gives "OK".
				if (c == '\r' || c == '\n')
				{
					if (mLineBuffer.length() > 0)
					{
						String line = mLineBuffer.toString();
						mLineBuffer.setLength(0);
						return line;
					}
					continue;
				}
				mLineBuffer.append((char) c);
				// The prompt has no line end, so "> " at the start of a line is returned as soon
				// as its two characters arrive.
				if (mLineBuffer.length() == 2 && mLineBuffer.charAt(0) == '>' && mLineBuffer.charAt(1) == ' ')
				{
					mLineBuffer.setLength(0);
					return "> ";
				}
			}
		}
		catch (IOException e)
		{
			return null;
		}
	}

	private final void handleLine(String line)
	{
		synchronized (mLock)
		{
			// While held, lines reach neither the current command nor the unsolicited handler.
			if (mAutoHandleStopped)
			{
				mHeldLines.addElement(line);
				mLock.notifyAll();
				return;
			}
			Command command = mCurrent;
			// After its final result, a command takes no more lines.
			if (command != null && !command.mFinal && command.take(line))
			{
				mLock.notifyAll();
				return;
			}
		}
		// Final results nobody took are dropped. Call events and every other untaken line go to
		// the handler.
		if (isFinalResult(line) && !isCallEvent(line))
			return;		// a stray answer of a command that timed out
		handleUnsolicitedResponse(line);
	}

	private static final boolean isFinalResult(String line)
	{
		// Call events count as final results here; take() sorts them by mDialCommand first.
		return line.equals("OK") || line.equals("ERROR") || line.startsWith("+CME ERROR")
			|| line.startsWith("+CMS ERROR") || line.startsWith("+EXT ERROR")
			|| line.startsWith("+CEER ERROR") || isCallEvent(line);
	}

	private static final boolean isCallEvent(String line)
	{
		return line.equals("NO CARRIER") || line.equals("BUSY") || line.equals("NO ANSWER")
			|| line.equals("NO DIALTONE");
	}

	/**
	 * One queued command and, once sent, what came back for it.
	 */
	private static final class Command implements ATCancelable
	{
		final String mCommand;
		final int mType;
		final String mPrefix;
		final boolean mDialCommand;
		String mPDU;
		final Event mDoneEvent;
		final Vector mLines = new Vector();
		boolean mPromptSeen;
		boolean mNextIsPDU;
		boolean mFinal;
		boolean mCancelled;
		boolean mDone;
		Object mResult;
		ATDriverError mError;

		Command(String command, int type, String prefix, boolean dialCommand, String pdu, Event done)
		{
			mCommand = command;
			mType = type;
			mPrefix = prefix;
			mDialCommand = dialCommand;
			mPDU = pdu;
			mDoneEvent = done;
		}

		public void cancel()
		{
			// Unlocked: it only sets the flag that execute() reads before sending.
			mCancelled = true;
		}

		/**
		 * Takes the line if it belongs to this command; called on the reader thread under the
		 * driver's lock.
		 */
		boolean take(String line)
		{
			// The line after a MultiPDU prefixed line is always its PDU, whatever it says, and is
			// joined to it with a CR.
			if (mNextIsPDU)
			{
				mLines.setElementAt(mLines.lastElement() + "\r" + line, mLines.size() - 1);
				mNextIsPDU = false;
				return true;
			}
			// OK ends the command without an error.
			if (line.equals("OK"))
			{
				mFinal = true;
				return true;
			}
			// For non-dial commands, call events go back to the reader as unsolicited.
			if (isCallEvent(line) && !mDialCommand)
				return false;
			if (isFinalResult(line))
			{
				mError = new ModemErrorResult(line);
				mFinal = true;
				return true;
			}
			// The prompt belongs only to SMS commands; any other command leaves it unsolicited.
			if (mType == kTypeSMS && line.equals("> "))
			{
				mPromptSeen = true;
				return true;
			}
			if (mPrefix != null && mType != kTypeNone && line.startsWith(mPrefix))
			{
				// Single keeps only the first prefixed line.
				if (mType == kTypeSingle && !mLines.isEmpty())
					return true;
				mLines.addElement(line);
				mNextIsPDU = (mType == kTypeMultiPDU);
				return true;
			}
			return false;
		}
	}
}
