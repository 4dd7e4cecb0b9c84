package danger.system.phone;

import danger.app.ComponentVersion;
import danger.app.Event;
import danger.app.Listener;
import danger.util.AsyncResult;
import danger.util.DEBUG;

import java.util.List;
import java.util.Vector;

/**
 * The phone on a modem, through the system AT channel (service 3), which it shares with the apps
 * (feature 1). When the channel opens it runs its init sequence on its own thread (error format,
 * the modem's revision, which picks the AT command set, registration reports, the SIM's state),
 * then tells the channel's listeners; when the SIM is ready it reads what it keeps of it and tells
 * the SIM-ready listeners. The network and SIM values the apps ask for often are kept from the
 * init sequence and from the modem's +CREG reports; the rest are asked of the modem when wanted.
 */
public final class SystemPhone extends Phone
{
	private static final int kSIMService = 3;
	private static final int kEFSST = 28472;
	private static final int kEFSPN = 28486;
	private static final int kEFICCID = 12258;
	private static final int kEFADN = 28474;
	private static final int kEFMSISDN = 28480;
	/**
	 * Period of the fast poll started by setPollFast.
	 */
	private static final int kPollMSec = 2000;

	private final SysATDriver mAT;
	private final Vector mUnsolicited = new Vector();
	private final Vector mSIMReadyEvents = new Vector();
	private final Vector mEarlySIMReadyEvents = new Vector();
	private final Vector mRegistrationEvents = new Vector();
	private final Vector mChannelAvailableEvents = new Vector();
	private final Vector mChannelCloseEvents = new Vector();

	private int mCommandSet;
	private String mRevision;
	/**
	 * Stays 20 until +CPIN? answers.
	 */
	private int mSIMStatus = 20;
	private boolean mSIMReady;
	private boolean mFDNActive;
	private byte[] mServiceTable;
	private String mSPN;
	private String mOperator;
	private boolean mOperatorAutomatic = true;
	private int mRegistrationStatus;
	/**
	 * The +CSQ values after the colon, split at the comma by the debug getters.
	 */
	private String mSignal = "99,99";
	private boolean mGPRSAttached;
	private boolean mPollFast;

	private boolean mRinging;
	private boolean mOffHook;
	private boolean mVMCallActive;
	private int mActiveSpeaker;
	/**
	 * One volume per speaker, indexed by speaker & 3.
	 */
	private final int[] mSpeakerVolumes = new int[4];
	private String mStandbyTextLine;
	private boolean mForwardUnconditional;
	private boolean mMessageWaiting;

	public SystemPhone()
	{
		mAT = new SysATDriver();
		// The SIMRecords instance must exist before the channel starts, because simReady() uses
		// getInstance().
		SIMRecords.makeInstance(mAT);
		mAT.start();
	}

	// ---- the system AT channel ----

	private final class SysATDriver extends ATDriver
	{
		SysATDriver()
		{
			super(kSIMService, "system");
		}

		void start()
		{
			init();
		}

		protected void onChannelAvailable()
		{
			// The init commands wait for modem answers, so they run off the thread that reports
			// the channel opening.
			new Thread(new Runnable()
			{
				public void run()
				{
					initSequence();
				}
			}, "SystemPhone init").start();
		}

		protected void onChannelClose()
		{
			synchronized (SystemPhone.this)
			{
				// A closed channel forces the SIM to be read again; the next init sequence sets
				// these values anew.
				mSIMReady = false;
				mSIMStatus = 20;
			}
			send(mChannelCloseEvents, null);
		}

		protected void handleUnsolicitedResponse(String line)
		{
			// These reports carry a PDU on the next line, and both lines go out as one string
			// joined by CRLF.
			if (line.startsWith("+CMT:") || line.startsWith("+CDS:") || line.startsWith("+CBM:"))
			{
				try
				{
					// If the PDU line cannot be read, the header line is dispatched alone.
					line = line + "\r\n" + getNextLine();
				}
				catch (ATDriverError e)
				{
					DEBUG.p("SystemPhone: no PDU after " + line);
				}
			}
			else if (line.startsWith("+CREG:"))
			{
				// Only the one-field form, as sent after +CREG=1, changes the status; every +CREG
				// line still reaches dispatch.
				List fields = parseResponseLine("i", line);
				if (fields.size() == 1)
					registrationChanged(((Integer) fields.get(0)).intValue());
			}
			dispatch(line);
		}
	}

	private final void initSequence()
	{
		try
		{
			// Errors from single setup commands are ignored; any other ATDriverError ends the
			// sequence at the catch below.
			try { mAT.sendATCommand("E0Q0V1"); } catch (ModemErrorResult e) {}
			try { mAT.sendATCommand("+CMEE=2"); } catch (ModemErrorResult e) {}
			// If this fails, the rest is skipped, leaving command set 0 and the SIM status
			// unchanged.
			String revision = mAT.sendATCommandGetResponse("+CGMR", "");
			synchronized (this)
			{
				mRevision = revision;
				// The TI-based radios report their revision as "(major.minor.build)".
				mCommandSet = revision.startsWith("(") ? 1 : 0;
			}
			// Turns on the +CREG reports that handleUnsolicitedResponse passes to
			// registrationChanged.
			try { mAT.sendATCommand("+CREG=1"); } catch (ModemErrorResult e) {}
			updateNetwork();
			readSIMStatus();
		}
		catch (ATDriverError e)
		{
			DEBUG.p("SystemPhone: init sequence failed: " + e);
		}
		// Runs even after a failure, so the channel-available listeners are always told.
		mAT.initSequenceComplete();
		send(mChannelAvailableEvents, null);
		boolean ready;
		synchronized (this)
		{
			// simReady() runs from here only when the SIM needed no PIN; otherwise
			// afterPINChange() reaches it.
			ready = (mSIMStatus == 1);
		}
		if (ready)
			simReady();
	}

	private final void readSIMStatus() throws ATDriverError
	{
		int status;
		// Any other state text, such as a PIN2 request, counts as blocked (17); an answer with no
		// field throws IndexOutOfBounds and counts as not ready.
		try
		{
			String pin = (String) ATDriver.parseResponseLine("s", mAT.sendATCommandGetResponse("+CPIN?", "+CPIN:")).get(0);
			if (pin.equals("READY"))
				status = 1;
			else if (pin.equals("SIM PIN"))
				status = 2;
			else if (pin.equals("SIM PUK"))
				status = 3;
			else
				status = 17;
		}
		catch (ModemErrorResult e)
		{
			// The verbose and the numeric no-SIM errors both give 26; any other modem error gives
			// not ready.
			status = (e.response.indexOf("not inserted") >= 0 || e.response.endsWith(": 10")) ? 26 : 20;
		}
		catch (IndexOutOfBoundsException e)
		{
			status = 20;
		}
		synchronized (this)
		{
			mSIMStatus = status;
		}
	}

	/**
	 * Reads what is kept of the SIM, then tells the SIM-ready listeners.
	 */
	private final void simReady()
	{
		// Early listeners hear before the files are read, while isSIMReady() is still false.
		send(mEarlySIMReadyEvents, null);
		SIMRecords sim = SIMRecords.getInstance();
		byte[] sst = null;
		String spn = null;
		boolean fdn = false;
		// Each read fails on its own; a missing service table leaves every service allowed (see
		// serviceBit).
		try { sst = sim.readBinary(kEFSST, 10); } catch (ATDriverError e) {}
		try
		{
			byte[] raw = sim.readBinary(kEFSPN, 17);
			// Byte 0 of EF SPN is skipped; the name is the GSM 8-bit text after it.
			if (raw.length > 1)
				spn = GSMStrings.fromGSM8BitUnpacked(raw, 1, raw.length - 1);
		}
		catch (ATDriverError e) {}
		try
		{
			// Mode 2 queries the lock; a status of 1 means fixed dialling is on.
			fdn = ((Integer) ATDriver.parseResponseLine("i",
				mAT.sendATCommandGetResponse("+CLCK=\"FD\",2", "+CLCK:")).get(0)).intValue() == 1;
		}
		catch (ATDriverError e) {}
		catch (IndexOutOfBoundsException e) {}
		// All kept SIM values change together under the lock, so a reader that sees ready also
		// sees them.
		synchronized (this)
		{
			mServiceTable = sst;
			// An empty name is stored as null.
			mSPN = (spn == null || spn.length() == 0) ? null : spn;
			mFDNActive = fdn;
			mSIMReady = true;
		}
		send(mSIMReadyEvents, null);
	}

	private final void updateNetwork()
	{
		String operator = null;
		boolean automatic = true;
		boolean operatorKnown = true;
		try
		{
			// Selects the long alphanumeric format before the query.
			mAT.sendATCommand("+COPS=3,0");
			List fields = ATDriver.parseResponseLine("iis", mAT.sendATCommandGetResponse("+COPS?", "+COPS:"));
			// An answer with no mode counts as automatic, and the name is taken only when all
			// three fields are there.
			automatic = fields.size() < 1 || ((Integer) fields.get(0)).intValue() == 0;
			if (fields.size() == 3)
				operator = (String) fields.get(2);
		}
		catch (ATDriverError e)
		{
			// On failure the kept operator values stay as they were.
			operatorKnown = false;
		}
		int status = 0;
		boolean statusKnown = true;
		try
		{
			List fields = ATDriver.parseResponseLine("ii", mAT.sendATCommandGetResponse("+CREG?", "+CREG:"));
			if (fields.size() == 2)
				status = ((Integer) fields.get(1)).intValue();
		}
		catch (ATDriverError e)
		{
			statusKnown = false;
		}
		String signal = query("+CSQ", "+CSQ:");
		boolean attached = false;
		try
		{
			attached = ((Integer) ATDriver.parseResponseLine("i",
				mAT.sendATCommandGetResponse("+CGATT?", "+CGATT:")).get(0)).intValue() == 1;
		}
		catch (ATDriverError e) {}
		catch (IndexOutOfBoundsException e) {}
		synchronized (this)
		{
			// Values that could not be read keep their old ones, except the attach state, which
			// falls back to false.
			if (operatorKnown)
			{
				mOperator = operator;
				mOperatorAutomatic = automatic;
			}
			if (statusKnown)
				mRegistrationStatus = status;
			if (signal != null)
				mSignal = signal.substring(signal.indexOf(':') + 1).trim();
			mGPRSAttached = attached;
		}
	}

	private final void registrationChanged(final int status)
	{
		synchronized (this)
		{
			// Stored at once, so readers see the new status before the query thread finishes.
			mRegistrationStatus = status;
		}
		// The operator's name is asked for off the reader thread, which must keep reading.
		new Thread(new Runnable()
		{
			public void run()
			{
				updateNetwork();
				send(mRegistrationEvents, null);
			}
		}, "SystemPhone registration").start();
	}

	/**
	 * The line goes to every listener registered for a prefix it starts with.
	 */
	private final void dispatch(String line)
	{
		// Events are collected under the lock and sent after it, so no lock is held while
		// listeners are told.
		Vector targets = new Vector();
		synchronized (mUnsolicited)
		{
			for (int i = 0; i < mUnsolicited.size(); i++)
			{
				Object[] entry = (Object[]) mUnsolicited.elementAt(i);
				// One line can go to several listeners, and to the same listener more than once.
				if (line.startsWith((String) entry[0]))
					targets.addElement(new Event((Listener) entry[1], ((Integer) entry[2]).intValue(), 0, 0, line));
			}
		}
		for (int i = 0; i < targets.size(); i++)
			((Event) targets.elementAt(i)).sendToTarget();
	}

	private static final void add(Vector events, Listener l, int what)
	{
		synchronized (events)
		{
			events.addElement(new Event(l, what));
		}
	}

	private static final void remove(Vector events, Listener l)
	{
		synchronized (events)
		{
			// Walks backwards so that a removal does not skip the next element.
			for (int i = events.size() - 1; i >= 0; i--)
			{
				if (((Event) events.elementAt(i)).target == l)
					events.removeElementAt(i);
			}
		}
	}

	/**
	 * A copy of each registered event goes to its listener.
	 */
	private static final void send(Vector events, Object argument)
	{
		Vector copies = new Vector();
		synchronized (events)
		{
			for (int i = 0; i < events.size(); i++)
			{
				// Each send uses a copy, so setting the argument leaves the registered event
				// unchanged.
				Event e = new Event((Event) events.elementAt(i));
				e.argument = argument;
				copies.addElement(e);
			}
		}
		for (int i = 0; i < copies.size(); i++)
			((Event) copies.elementAt(i)).sendToTarget();
	}

	/**
	 * The answer line, or null when the modem gave none.
	 */
	private final String query(String command, String prefix)
	{
		try
		{
			return mAT.sendATCommandGetResponse(command, prefix);
		}
		catch (ATDriverError e)
		{
			// Every ATDriverError, a closed channel included, reads as no answer.
			return null;
		}
	}

	private final String queryString(String command, String prefix, String format, int index)
	{
		String line = query(command, prefix);
		List fields = ATDriver.parseResponseLine(format, line);
		// Null when there is no answer or too few fields.
		return (fields != null && fields.size() > index) ? (String) fields.get(index) : null;
	}

	/**
	 * Runs the command on a thread of its own and sends done with an AsyncResult, its error a
	 * PhoneException.
	 */
	private final void sendAsync(final String command, final Event done, final boolean readSIM)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				PhoneException error = null;
				try
				{
					mAT.sendATCommand(command);
				}
				catch (ATDriverError e)
				{
					error = new PhoneException(e);
				}
				// Runs even after a failed command, so the SIM state is read again either way.
				if (readSIM)
					afterPINChange();
				if (done != null)
				{
					// Each request has a thread of its own, so completions may arrive in any
					// order.
					done.argument = new AsyncResult(done.argument, null, error);
					done.sendToTarget();
				}
			}
		}, "SystemPhone request").start();
	}

	private final void sendCommand(String command) throws PhoneException
	{
		try
		{
			mAT.sendATCommand(command);
		}
		catch (ATDriverError e)
		{
			throw new PhoneException(e);
		}
	}

	/**
	 * After a PIN or PUK entry the SIM may have become ready.
	 */
	private final void afterPINChange()
	{
		boolean wasReady;
		synchronized (this)
		{
			wasReady = mSIMReady;
		}
		try
		{
			readSIMStatus();
		}
		catch (ATDriverError e) {}
		boolean ready;
		synchronized (this)
		{
			ready = (mSIMStatus == 1);
		}
		if (ready && !wasReady)
			simReady();
	}

	private static final String quote(String s)
	{
		for (int i = 0; i < s.length(); i++)
		{
			// Quotes and control characters could end the string or the command early, so they are
			// refused with IllegalArgumentException.
			if (s.charAt(i) == '"' || s.charAt(i) < 0x20)
				throw new IllegalArgumentException("bad character in AT argument");
		}
		return "\"" + s + "\"";
	}

	// ---- events ----

	public void registerForUnsolicited(String prefix, Listener l, int what)
	{
		synchronized (mUnsolicited)
		{
			mUnsolicited.addElement(new Object[] { prefix, l, new Integer(what) });
		}
	}

	public void unregisterForUnsolicited(Listener l)
	{
		synchronized (mUnsolicited)
		{
			for (int i = mUnsolicited.size() - 1; i >= 0; i--)
			{
				if (((Object[]) mUnsolicited.elementAt(i))[1] == l)
					mUnsolicited.removeElementAt(i);
			}
		}
	}

	public void registerForSIMReady(Listener l, int what)
	{
		add(mSIMReadyEvents, l, what);
		// Registered first and checked after, so a SIM that becomes ready in between may be
		// reported twice but never missed.
		if (isSIMReady())
			new Event(l, what).sendToTarget();
	}

	public void unregisterForSIMReady(Listener l)
	{
		remove(mSIMReadyEvents, l);
		remove(mEarlySIMReadyEvents, l);
	}

	public void registerForEarlySIMReady(Listener l, int what)
	{
		add(mEarlySIMReadyEvents, l, what);
		if (isSIMReady())
			new Event(l, what).sendToTarget();
	}

	public void registerForNetworkRegistrationChanged(Listener l, int what)
	{
		add(mRegistrationEvents, l, what);
	}

	public void unregisterForNetworkRegistrationChanged(Listener l)
	{
		remove(mRegistrationEvents, l);
	}

	/**
	 * A listener registering while the channel is up is told at once.
	 */
	public void registerForSysAT_OnChannelAvailable(Listener l, int what)
	{
		add(mChannelAvailableEvents, l, what);
		// Same order as for SIM-ready: add, then check, so a channel that opens in between is not
		// missed.
		if (mAT.isChannelAvailable())
			new Event(l, what).sendToTarget();
	}

	public void unregisterForSysAT_OnChannelAvailable(Listener l)
	{
		remove(mChannelAvailableEvents, l);
	}

	public void registerForSysAT_OnChannelClose(Listener l, int what)
	{
		add(mChannelCloseEvents, l, what);
	}

	public void unregisterForSysAT_OnChannelClose(Listener l)
	{
		remove(mChannelCloseEvents, l);
	}

	public ATDriver getSysATDriver()
	{
		return mAT;
	}

	/**
	 * Handles the line as if the modem had sent it unsolicited.
	 */
	public void debugPostUnsolicitedResponse(String response)
	{
		// trim() removes line ends a caller may leave on.
		mAT.handleUnsolicitedResponse(response.trim());
	}

	// ---- the radio ----

	/**
	 * Feature 1: the apps share this system AT channel instead of opening their own.
	 */
	public boolean doesRadioSupportFeature(int feature)
	{
		return feature == 1;
	}

	public synchronized int getATCommandSet()
	{
		return mCommandSet;
	}

	public int getRadioBandSupport()
	{
		List fields = ATDriver.parseResponseLine("ii", query("%BAND?", "%BAND:"));
		// The second field of the %BAND? answer; 0 when there is no such answer.
		return (fields != null && fields.size() == 2) ? ((Integer) fields.get(1)).intValue() : 0;
	}

	public ComponentVersion getRadioComponentVersion()
	{
		String revision;
		synchronized (this)
		{
			revision = mRevision;
		}
		ComponentVersion version = new ComponentVersion("radio");
		if (revision != null)
		{
			// For example, "(4.1.12)" becomes " 4,1,12 " and gives 4, 1 and 12; fields the
			// revision lacks are left unset.
			List numbers = ATDriver.parseResponseLine("iii", revision.replace('(', ' ').replace(')', ' ').replace('.', ','));
			if (numbers.size() > 0)
				version.mPubMajor = ((Integer) numbers.get(0)).intValue();
			if (numbers.size() > 1)
				version.mPubMinor = ((Integer) numbers.get(1)).intValue();
			if (numbers.size() > 2)
				version.mBuildNumber = ((Integer) numbers.get(2)).intValue();
		}
		return version;
	}

	public String getIMEI()
	{
		return query("+CGSN", "");
	}

	/**
	 * The software version number, from +CGSN=3.
	 */
	public String getIMEISV()
	{
		return queryString("+CGSN=3", "+CGSN:", "s", 0);
	}

	/**
	 * Fast polling keeps the signal and registration values fresh while a status screen shows
	 * them; otherwise they change with the modem's reports.
	 */
	public void setPollFast(boolean fast)
	{
		synchronized (this)
		{
			// A call that changes nothing starts no thread.
			if (mPollFast == fast)
				return;
			mPollFast = fast;
		}
		if (fast)
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					while (true)
					{
						synchronized (SystemPhone.this)
						{
							// Checked before each update, so turning fast polling off ends the
							// thread within one period.
							if (!mPollFast)
								return;
						}
						updateNetwork();
						try { Thread.sleep(kPollMSec); } catch (InterruptedException e) {}
					}
				}
			}, "SystemPhone poll").start();
		}
	}

	/**
	 * The data roaming setting changed: the packet attach is looked at again.
	 */
	public void dataRoamingChanged()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				updateNetwork();
			}
		}, "SystemPhone roaming").start();
	}

	public synchronized String debugGetSignalStrength()
	{
		// For example, "17,99" gives "17"; text without a comma is returned whole.
		return mSignal.substring(0, (mSignal.indexOf(',') < 0) ? mSignal.length() : mSignal.indexOf(','));
	}

	public synchronized String debugGetBitErrorRate()
	{
		return (mSignal.indexOf(',') < 0) ? "" : mSignal.substring(mSignal.indexOf(',') + 1);
	}

	public synchronized String debugGetRegStatus()
	{
		return String.valueOf(mRegistrationStatus);
	}

	public synchronized String debugGetGprsStatus()
	{
		return mGPRSAttached ? "attached" : "detached";
	}

	// ---- the network ----

	public synchronized String getOperatorAlpha()
	{
		return mOperator;
	}

	public synchronized boolean isOperatorSelectAutomatic()
	{
		return mOperatorAutomatic;
	}

	public void selectOperatorAutomatic() throws PhoneException
	{
		// The kept values are read again at once instead of waiting for a +CREG report.
		sendCommand("+COPS=0");
		updateNetwork();
	}

	public void selectOperatorManual(String numericOperator) throws PhoneException
	{
		sendCommand("+COPS=1,2," + quote(numericOperator));
		updateNetwork();
	}

	/**
	 * The operators of +COPS=?, each listed as (status,"long","short","numeric").
	 */
	public GSMOperatorRecord[] scanForOperators() throws PhoneException
	{
		String line;
		try
		{
			line = mAT.sendATCommandGetResponse("+COPS=?", "+COPS:");
		}
		catch (ATDriverError e)
		{
			throw new PhoneException(e);
		}
		Vector records = new Vector();
		// Each parenthesized group is one operator; groups that do not parse into four fields are
		// skipped.
		int open = line.indexOf('(');
		while (open >= 0)
		{
			int close = line.indexOf(')', open);
			if (close < 0)
				break;
			List fields = ATDriver.parseResponseLine("isss", line.substring(open + 1, close));
			// The fields come as status, long, short, numeric; the record takes the names first.
			if (fields.size() == 4)
				records.addElement(new GSMOperatorRecord((String) fields.get(1), (String) fields.get(2),
					(String) fields.get(3), ((Integer) fields.get(0)).intValue()));
			open = line.indexOf('(', close);
		}
		GSMOperatorRecord[] result = new GSMOperatorRecord[records.size()];
		records.copyInto(result);
		return result;
	}

	public synchronized int getRegistrationStatus()
	{
		return mRegistrationStatus;
	}

	public synchronized boolean isRegisteredToNetwork()
	{
		return mRegistrationStatus == 1 || mRegistrationStatus == 5;
	}

	public synchronized boolean isRoaming()
	{
		return mRegistrationStatus == 5;
	}

	public synchronized boolean isGPRSAttached()
	{
		return mGPRSAttached;
	}

	/**
	 * "No service" only when the radio has given up looking (registration denied or not
	 * searching); while it searches the user is told it is searching.
	 */
	public synchronized boolean shouldDisplayNoService()
	{
		return mRegistrationStatus == 0 || mRegistrationStatus == 3;
	}

	// ---- calls and audio ----

	public synchronized boolean isOffHookOrRinging()
	{
		return mOffHook || mRinging;
	}

	public synchronized boolean isOffHook()
	{
		return mOffHook;
	}

	public synchronized void voiceStatusChanged(boolean isRinging, boolean isOffHook)
	{
		mRinging = isRinging;
		mOffHook = isOffHook;
	}

	/**
	 * Push-to-talk calls are not carried by this modem; nothing to tell it.
	 */
	public void PTTCallActive(boolean active)
	{
	}

	public synchronized boolean isVMCallActive()
	{
		return mVMCallActive;
	}

	public synchronized void setVMCallActive(boolean active)
	{
		mVMCallActive = active;
	}

	/**
	 * The volume of the speaker in use goes to the modem (+CLVL); each speaker keeps its own.
	 */
	public void setSpeakerVolume(int speaker, int volume)
	{
		boolean active;
		synchronized (this)
		{
			// speaker & 3 keeps the index in 0..3 for any int.
			mSpeakerVolumes[speaker & 3] = volume;
			// Other speakers' volumes are only stored; they go to the modem when setActiveSpeaker
			// picks that speaker.
			active = (speaker == mActiveSpeaker);
		}
		if (active)
			mAT.sendATCommandAsync("+CLVL=" + volume, null);
	}

	public synchronized int getSpeakerVolume(int speaker)
	{
		return mSpeakerVolumes[speaker & 3];
	}

	public void setBTSpeakerVolume(int volume)
	{
		setSpeakerVolume(SPEAKER_BLUETOOTH, volume);
	}

	public synchronized int getActiveSpeaker()
	{
		return mActiveSpeaker;
	}

	public void setActiveSpeaker(int speaker)
	{
		int volume;
		synchronized (this)
		{
			mActiveSpeaker = speaker;
			volume = mSpeakerVolumes[speaker & 3];
		}
		mAT.sendATCommandAsync("+CLVL=" + volume, null);
	}

	public void muteMicrophone()
	{
		mAT.sendATCommandAsync("+CMUT=1", null);
	}

	public void unmuteMicrophone()
	{
		mAT.sendATCommandAsync("+CMUT=0", null);
	}

	public void muteSpeaker()
	{
		// Sets the level to 0 without touching the stored volumes, so unmuteSpeaker can restore
		// the active speaker's volume.
		mAT.sendATCommandAsync("+CLVL=0", null);
	}

	public void unmuteSpeaker()
	{
		setActiveSpeaker(getActiveSpeaker());
	}

	/**
	 * The simulated modem has no audio path, so there is no sidetone to switch.
	 */
	public void enableSidetone(boolean enable)
	{
	}

	public synchronized void setStandbyTextLine(String text)
	{
		mStandbyTextLine = text;
	}

	public synchronized String getStandbyTextLine()
	{
		return mStandbyTextLine;
	}

	// ---- the SIM ----

	public synchronized boolean isSIMReady()
	{
		return mSIMReady;
	}

	public String getIMSI()
	{
		return query("+CIMI", "");
	}

	/**
	 * EF ICCID holds the digits in swapped BCD.
	 */
	public String getICCID()
	{
		try
		{
			byte[] raw = SIMRecords.getInstance().readBinary(kEFICCID, 10);
			StringBuffer digits = new StringBuffer();
			for (int i = 0; i < raw.length; i++)
			{
				// Each byte holds two digits, low nibble first, and nibbles above 9 are skipped.
				// For example, 0x98 gives "89".
				if ((raw[i] & 0x0F) <= 9)
					digits.append((char) ('0' + (raw[i] & 0x0F)));
				// >> 4 sign-extends, but & 0x0F keeps only the high nibble.
				if (((raw[i] >> 4) & 0x0F) <= 9)
					digits.append((char) ('0' + ((raw[i] >> 4) & 0x0F)));
			}
			return digits.toString();
		}
		catch (ATDriverError e)
		{
			return null;
		}
	}

	public synchronized String getSPN()
	{
		return mSPN;
	}

	public String getPrimaryPhoneNumber()
	{
		return queryString("+CNUM", "+CNUM:", "ss", 1);
	}

	public String getPrimaryPhoneNumberAlphaTag()
	{
		return queryString("+CNUM", "+CNUM:", "s", 0);
	}

	/**
	 * Writes the number into the first record of EF MSISDN.
	 */
	public void setPrimaryPhoneNumber(String number, Event done)
	{
		GSMADNRecord record = new GSMADNRecord();
		// The current alpha tag, read from +CNUM, is kept for the new record.
		record.mAlphaTag = getPrimaryPhoneNumberAlphaTag();
		record.mDialingNumber = number;
		if (record.mAlphaTag == null)
			record.mAlphaTag = "";
		byte[] data;
		try
		{
			// A record that cannot be encoded fails through done with code 9 instead of throwing.
			data = record.getAsEFRecordForEF(kEFMSISDN);
		}
		catch (IllegalArgumentException e)
		{
			if (done != null)
			{
				done.argument = new AsyncResult(done.argument, null, new PhoneException(9));
				done.sendToTarget();
			}
			return;
		}
		// Runs on the SIMRecords worker, which answers done with an AsyncResult.
		SIMRecords.getInstance().writeSIMEFRecord(kEFMSISDN, 1, data, done);
	}

	public String getVoiceMailboxNumber()
	{
		return queryString("+CSVM?", "+CSVM:", "is", 1);
	}

	/**
	 * The mailbox has no name of its own on the SIM; it is shown as its number.
	 */
	public String getVoiceMailNumberAlphaTag()
	{
		return getVoiceMailboxNumber();
	}

	public void setVoiceMailNumber(String number, Event done)
	{
		sendAsync("+CSVM=1," + quote(number) + "," + (number.startsWith("+") ? 145 : 129), done, false);
	}

	public synchronized boolean getForwardUnconditionalFlag()
	{
		return mForwardUnconditional;
	}

	public synchronized void setForwardUnconditionalFlag(boolean flag)
	{
		mForwardUnconditional = flag;
	}

	public synchronized boolean getMessageWaitingFlag()
	{
		return mMessageWaiting;
	}

	public synchronized void setMessageWaitingFlag(boolean flag)
	{
		mMessageWaiting = flag;
	}

	/**
	 * From EF SST, two bits per service (allocated, activated); a SIM without one restricts
	 * nothing.
	 */
	public synchronized boolean isSIMServiceAllocated(int service)
	{
		return serviceBit(service, 0);
	}

	public synchronized boolean isSIMServiceActivated(int service)
	{
		return serviceBit(service, 1);
	}

	private final boolean serviceBit(int service, int which)
	{
		// For example, service 3 activated is bit 5 of byte 0; a table too short for the bit
		// allows the service.
		int bit = (service - 1) * 2 + which;
		if (mServiceTable == null || bit / 8 >= mServiceTable.length)
			return true;
		// Within each byte, the low bit comes first.
		return (mServiceTable[bit / 8] & (1 << (bit % 8))) != 0;
	}

	/**
	 * No CPHS customer service profile is read, and a SIM without one restricts no service.
	 */
	public boolean isCSPServiceEnabled(int group)
	{
		return true;
	}

	/**
	 * The used records of EF ADN as (alpha tag, number); null when the SIM cannot be read.
	 */
	public Vector getPhoneBookData()
	{
		Vector records;
		try
		{
			records = SIMRecords.getInstance().readRecordsAll(kEFADN);
		}
		catch (ATDriverError e)
		{
			return null;
		}
		Vector entries = new Vector();
		for (int i = 0; i < records.size(); i++)
		{
			GSMADNRecord record = new GSMADNRecord((byte[]) records.elementAt(i));
			if (!record.isEmpty())
				entries.addElement(new String[] { record.mAlphaTag, record.mDialingNumber });
		}
		return entries;
	}

	// ---- PINs and fixed dialling ----

	synchronized int getSIMStatus()
	{
		return mSIMStatus;
	}

	boolean isPINEnabled()
	{
		List fields = ATDriver.parseResponseLine("i", query("+CLCK=\"SC\",2", "+CLCK:"));
		return fields != null && fields.size() == 1 && ((Integer) fields.get(0)).intValue() == 1;
	}

	/**
	 * done's argument becomes null when the PIN was right, else a PhoneException.
	 */
	public void unlock(final String pin, final Event done)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				PhoneException error = null;
				try
				{
					sendCommand("+CPIN=" + quote(pin));
				}
				catch (PhoneException e)
				{
					error = e;
				}
				// The SIM state is read again even after a wrong PIN, so a SIM that now needs its
				// PUK is seen too.
				afterPINChange();
				// Unlike the other requests, the argument is the PhoneException or null itself,
				// not an AsyncResult.
				done.argument = error;
				done.sendToTarget();
			}
		}, "SystemPhone unlock").start();
	}

	public void enableLock(boolean enable, String pin, Event done)
	{
		sendAsync("+CLCK=\"SC\"," + (enable ? 1 : 0) + "," + quote(pin), done, false);
	}

	public void unlockPIN2(String pin2, Event done)
	{
		sendAsync("+CPIN2=" + quote(pin2), done, false);
	}

	public void unlockPUK(String puk, String newPin, Event done)
	{
		// Only the PUK entry reads the SIM state afterwards, because it can make the SIM ready.
		sendAsync("+CPIN=" + quote(puk) + "," + quote(newPin), done, true);
	}

	public void unlockPUK(String puk, String newPin) throws PhoneException
	{
		sendCommand("+CPIN=" + quote(puk) + "," + quote(newPin));
		// Reached only when the modem accepted the PUK.
		afterPINChange();
	}

	public void unlockPUK2(String puk2, String newPin2, Event done)
	{
		sendAsync("+CPIN2=" + quote(puk2) + "," + quote(newPin2), done, false);
	}

	public void unlockPUK2(String puk2, String newPin2) throws PhoneException
	{
		sendCommand("+CPIN2=" + quote(puk2) + "," + quote(newPin2));
	}

	/**
	 * Runs on the caller's thread and blocks until the modem answers.
	 */
	void changePIN(String oldPin, String newPin, Event done)
	{
		PhoneException error = null;
		try
		{
			changePIN(oldPin, newPin);
		}
		catch (PhoneException e)
		{
			error = e;
		}
		if (done != null)
		{
			done.argument = new AsyncResult(done.argument, null, error);
			done.sendToTarget();
		}
	}

	void changePIN(String oldPin, String newPin) throws PhoneException
	{
		sendCommand("+CPWD=\"SC\"," + quote(oldPin) + "," + quote(newPin));
	}

	void changePIN2(String oldPin, String newPin, Event done)
	{
		PhoneException error = null;
		try
		{
			changePIN2(oldPin, newPin);
		}
		catch (PhoneException e)
		{
			error = e;
		}
		if (done != null)
		{
			done.argument = new AsyncResult(done.argument, null, error);
			done.sendToTarget();
		}
	}

	void changePIN2(String oldPin, String newPin) throws PhoneException
	{
		sendCommand("+CPWD=\"P2\"," + quote(oldPin) + "," + quote(newPin));
	}

	public synchronized boolean isFDNActive()
	{
		return mFDNActive;
	}

	public void setFDNActive(final boolean on, final String pin2, final Event done)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				PhoneException error = null;
				try
				{
					sendCommand("+CLCK=\"FD\"," + (on ? 1 : 0) + "," + quote(pin2));
					synchronized (SystemPhone.this)
					{
						mFDNActive = on;
					}
				}
				catch (PhoneException e)
				{
					error = e;
				}
				if (done != null)
				{
					done.argument = new AsyncResult(done.argument, null, error);
					done.sendToTarget();
				}
			}
		}, "SystemPhone FDN").start();
	}
}
