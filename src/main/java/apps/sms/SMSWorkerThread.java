/*
 * Runs one background worker that takes SMS jobs from a shared queue and carries them out on the
 * modem through SMSRadio: channel set-up, reading, listing, deleting, sending and moving messages
 * between SIM and device storage. Work enters the queue through initialize, queueTask and the
 * unsolicited +CMTI/+CMT/+CDS/+CBM events, which receiveEvent parses and turns into tasks. run
 * takes tasks one at a time, checks the SIM, dispatches on the task number, retries a failure when
 * its container allows it and then reports completion. Every received, listed or saved PDU goes
 * through processMessageParser, which assembles multipart messages and hands whole ones to
 * processMessageContainer to route to folders, alerts, the tone gallery or other apps through the
 * Registrar. All queue access goes through the mTasks monitor; initialize clears the queue and
 * queues startup task 32863, and events only start arriving once initializeSMSChannel has
 * registered for them.
 */
package apps.sms;

import danger.app.AppResources;
import danger.app.Application;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.audio.Meta;
import danger.audio.ToneGallery;
import danger.internal.Date;
import danger.internal.PhoneNumberFormatter;
import danger.internal.PhoneUtils;
import danger.internal.ServiceEventLogger;
import danger.parsing.SMSPDUEncoder;
import danger.parsing.SMSPDUParser;
import danger.parsing.SMSParserConstants;
import danger.parsing.WSPBinaryPDUParser;
import danger.system.Authentication;
import danger.system.Hardware;
import danger.system.NoServiceErrorHandler;
import danger.system.Settings;
import danger.system.SysApp;
import danger.system.phone.ATDriver;
import danger.system.phone.GSMSecurity;
import danger.system.phone.GSMStrings;
import danger.system.phone.Phone;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.util.DEBUG;
import danger.util.StringUtils;
import danger.util.VectorUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

//: SMSWorkerThread.java - Runs the queued SMS tasks against the radio.
// ---------------------------------------------------------------------------
final class SMSWorkerThread
	extends Listener
	implements AppResources, Runnable, SMSCommands, SMSParserConstants, SMSResources
{
	/**
	 * The private constructor also assigns this before it starts the worker thread, so the
	 * reference exists as soon as construction begins; getInstance only constructs when it is
	 * still null.
	 */
	private static SMSWorkerThread sInstance = null;
	// The thread uses the implementation of the SMSDriver to do most of the
	// work, which sends AT commands to the phone.
	private SMSRadio mDriver;

	// Work queue (one per app)
	private final ArrayList mTasks;

	// Current task
	private SMSTaskContainer mCurrentTaskContainer;

	// Worker thread keep alive variable
	private boolean mKeepWorking;

	// Cached folder manager reference
	private final SMSFolderManager mFolderManager;

	// Cached delivery report dialog reference
	private final SMSDeliveryReportDialog mDeliveryReportDialog;

	// Current debug flags
	private int mDebugFlags;
	
	// Storage locations
	private int mStorageLocations;
	
	// Sizes of each storage device
	private int mSIMSize;
	/**
	 * Capacities are read from the second reply token in setMessageStorage. mSIMSize is handed to
	 * the folder manager during channel set-up, and mMESize is subtracted from the device slot
	 * maximum when readMessage decides whether to move a message off the modem.
	 */
	private int mMESize;

	// ---------------------------------------------------------------------------
	final static SMSWorkerThread getInstance()
	{
		// Lazy creation. Because the constructor starts the worker thread, the first call here
		// also launches the thread.
		if (sInstance == null)
		{
			sInstance = new SMSWorkerThread();
		}
		return sInstance;
	}

	// ---------------------------------------------------------------------------
	// - public final boolean receiveEvent(Event e) -
	// ---------------------------------------------------------------------------
	public final boolean receiveEvent(Event e)
	{
		// This runs on the thread that delivers phone events. Both handlers only parse and queue,
		// so the modem work itself happens later on the worker thread. Any other event type falls
		// through to the Listener base class.
		switch (e.type)
		{
			// +CMTI: the message was stored in a slot
			case kCmd_HandleSmsReceived:
				handleSmsReceived((String)e.argument);
				return true;

			// +CMT:, +CDS: and +CBM: carry the PDU itself
			case kCmd_HandleUnsolicitedNotification:
				handleUnsolicitedNotification((String)e.argument);
				return true;
		}
	
		return super.receiveEvent(e);
	}

	// ---------------------------------------------------------------------------
	// - public final void run() -
	// ---------------------------------------------------------------------------
	public final void run()
	{
		// Reset to true at the top of each pass, so a task type that never assigns it, such as
		// processing an unsolicited notification, counts as passed.
		boolean lastTaskPassed;

		// The loop ends only when onAppQuit clears mKeepWorking under the mTasks lock and
		// notifies; the check after the wait then breaks out.
		while (mKeepWorking)
		{
			lastTaskPassed = true;
			
			try
			{
				// Cleared before waiting so no finished task stays referenced while the queue is
				// idle.
				mCurrentTaskContainer = null;
				
				synchronized (mTasks)
				{
					// Waits until a task is queued or mKeepWorking is cleared, so a wakeup that
					// finds the queue still empty simply waits again.
					while (mTasks.size() < 1 && mKeepWorking)
					{
						// wait releases the mTasks monitor, so queueTask, initialize and onAppQuit
						// can enter it and notify. The surrounding while re-checks the condition
						// after every wakeup.
						mTasks.wait();
					}

					if (mKeepWorking == false)
					{
						break;
					}

					// Tasks are taken from the head, so the order is first in, first out. The
					// exception is a retried task, which is put back at index 0 and runs before
					// anything queued while it slept.
					mCurrentTaskContainer = (SMSTaskContainer)mTasks.get(0);
					mTasks.remove(0);
				}

				if (mCurrentTaskContainer != null)
				{
					SMSTaskContainer.taskStarted();

					// Any SIM status other than 1 or 23 fails the task before the modem is
					// touched.
					int simStatus = GSMSecurity.getSIMStatus();
					if (simStatus != 1 && simStatus != 23)
					{
						// Startup task 32863 fails quietly here. Any other task shows the SIM
						// error to the user, except error 9, which is only logged.
						if (mCurrentTaskContainer.getTask() != 32863)
						{
							int error = Authentication.getSIMError();
							if (error == 9)
							{
								DEBUG.p("XXX (SHOW JAKE) SMS suppressing RADIO_UNREGISTERED error for " +
									"task " + mCurrentTaskContainer.getTask());
							}
							else
							{
								NoServiceErrorHandler.AlertHandleError(error, SMS.getInstance().getString(-1001), false);
							}
						}
						lastTaskPassed = false;

						// The whole queue is dropped because every later task would meet the same
						// SIM state. Only the current task gets taskFinished(false); the discarded
						// ones are never finished.
						synchronized (mTasks)
						{
							mTasks.clear();
						}
						
						mCurrentTaskContainer.taskFinished(lastTaskPassed);
						
						// continue skips the taskFinished call at the bottom of the loop, which
						// would otherwise run a second time for this task.
						continue;
					}
					
					switch (mCurrentTaskContainer.getTask())
					{
						case kTask_InitializeSMSChannel:
							lastTaskPassed = initializeSMSChannel();
							break;
	
						case kTask_ImportMessageFromSIM:
							// An import always counts as passed, because importMessageToDevice
							// returns no result.
							importMessageToDevice((SMSMessageContainer)mCurrentTaskContainer.getPayload(),
								mCurrentTaskContainer.getShowDialog());
							lastTaskPassed = true;
							break;
	
						case kTask_ExportMessageToSIM:
							lastTaskPassed = exportMessageToSIM((SMSMessageContainer)mCurrentTaskContainer.getPayload());
							break;
	
						case kTask_DeliverMessage:
							lastTaskPassed = deliverMessage((SMSTransaction)mCurrentTaskContainer.getPayload());
							break;
	
						case kTask_ProcessUnsolicitatedNotification:
							// The PDU was already parsed on the event thread, so this only routes
							// it. lastTaskPassed stays true.
							SMSPDUParser parser = (SMSPDUParser)mCurrentTaskContainer.getPayload();
							processUnsolicitatedNotification(parser);
							break;
	
						case kTask_ReadMessage:
							// The payload is a two-item list, a storage name String and then a
							// slot Integer, the same shape handleSmsReceived builds. For example,
							// "SM" and 3 reads slot 3 of SIM storage, with notification and moving
							// allowed.
							List payload = (List)mCurrentTaskContainer.getPayload();
							String location = (String)payload.get(0);
							Integer slot = (Integer)payload.get(1);
							
							lastTaskPassed = readMessage(location, slot, true, true);
							break;

						case kTask_DeleteMessage:
							lastTaskPassed = deleteMessage((SMSMessageContainer)mCurrentTaskContainer.getPayload());
							break;

						// The raw command string is sent with "+CMGL" and 3 passed along, and its
						// reply is ignored. A payload that is not a String sends nothing, but the
						// task still counts as passed.
						case kTask_SendATCommand:
							if (mCurrentTaskContainer.getPayload() instanceof String)
							{
								mDriver.sendSmsATCommand((String)mCurrentTaskContainer.getPayload(), "+CMGL", null, 3);
							}
							lastTaskPassed = true;
							break;
					}

					// A failed task is retried only when its container allows it. After sleeping
					// getRetryDelay milliseconds outside the lock, the same container goes back to
					// the head of the queue. continue skips taskFinished, so each task is finished
					// once, on its final attempt.
					if (lastTaskPassed == false && mCurrentTaskContainer.shouldRetry())
					{
						SMSDebug.Print("Task failed, retrying.");

						try { Thread.sleep(mCurrentTaskContainer.getRetryDelay()); }
							catch (InterruptedException ie) { }
						
						synchronized (mTasks) { mTasks.add(0, mCurrentTaskContainer); }

						continue;
					}

					SMSDebug.Print("Task finished, " + (lastTaskPassed ? "passed." : "failed."));
				}
				else
				{
					// A null queue entry is skipped and nothing is finished for it.
					continue;
				}
			}
			catch (Throwable t)
			{
				// Any throwable from a task is logged and the loop goes on. lastTaskPassed is
				// assigned only after a call returns, so a task that throws still counts as passed
				// below, for example a deliverMessage that throws leaves it true.
				DEBUG.p("SMSWorkerThread.run() caught throwable: " +
					t.toString());
					
				t.printStackTrace();
			}
			
			// Reached after a normal pass or a caught throwable. The SIM-failure, retry and
			// null-entry paths skip it with continue.
			mCurrentTaskContainer.taskFinished(lastTaskPassed);
		}
	}

	// ---------------------------------------------------------------------------
	// - final void initialize(Event) -
	// ---------------------------------------------------------------------------
	final void initialize(Event startupCompleteEvent)
	{
		// Holding the lock while clearing and adding means the worker can never see the queue
		// half-reset.
		synchronized (mTasks)
		{
			SMSDebug.Print("SMSWorkerThread.initialize()");
	
			mTasks.clear();
			
			// Everything queued earlier is discarded, so startup task 32863, carrying the
			// startup-complete event, is the next task the worker takes.
			mTasks.add(new SMSTaskContainer(32863, null, true, startupCompleteEvent));
			mTasks.notify();
		}
	}
	
	// ---------------------------------------------------------------------------
	// - final void onAppQuit() -
	// ---------------------------------------------------------------------------
	final void onAppQuit()
	{
		// The driver is told first. The unsolicited handlers are then removed so no new tasks are
		// queued, and only then is the worker stopped.
		mDriver.onAppQuit();
		
		Phone phoneInterface = Hardware.getPhoneInterface();

		phoneInterface.unregisterForUnsolicited(this);

		synchronized (mTasks)
		{
			mKeepWorking = false;
			// Wakes the single waiting worker, which sees mKeepWorking false and breaks. Tasks
			// still queued are never run or finished.
			mTasks.notify();
		}
	}

	// ---------------------------------------------------------------------------
	// - final void queueTask() -
	// ---------------------------------------------------------------------------
	final void queueTask(SMSTaskContainer taskContainer)
	{
		// Appends to the tail and wakes the worker. This can be called from any thread because
		// every queue access goes through the mTasks monitor, and notify is enough because only
		// the one worker waits on it.
		synchronized (mTasks)
		{
			mTasks.add(taskContainer);
			mTasks.notify();
		}
	}
	
	// ---------------------------------------------------------------------------
	// - private final void handleSmsReceived(String s) -
	// ---------------------------------------------------------------------------
	private final void handleSmsReceived(String s)
	{
		try
		{
			// The "si" format is expected to yield the storage name and slot index from the +CMTI
			// line. For example, a line naming "SM" and index 5 gives ["SM", 5]. Any result that
			// is not exactly two items is dropped silently.
			List response = ATDriver.parseResponseLine("si", s);
			
			if (response.size() == 2)
			{
				// Create a task container
				SMSTaskContainer taskContainer = new SMSTaskContainer(32907, response, true, null);
	
				// Queue it
				queueTask(taskContainer);
			}
		}
		catch (Throwable t)
		{
			DEBUG.p("SMSWorkerThread.handleSmsReceived() caught throwable: " +
				t.toString());
				
			t.printStackTrace();
		}
	}
	
	// ---------------------------------------------------------------------------
	// - private final void handleUnsolicitedNotification(String s) -
	// ---------------------------------------------------------------------------
	private final void handleUnsolicitedNotification(String s)
	{
		try
		{
			// The PDU follows the first line break of the notification.
			int cr = s.indexOf('\r');
			int nl = s.indexOf('\n');
			
			// Math.max takes whichever of CR or LF comes later, so the PDU starts after the line
			// break whether it ends in \r\n or a lone \n. If neither is present, both are -1 and
			// the whole string, header included, is parsed as the PDU.
			String pdu = s.substring(Math.max(cr, nl) + 1);
			
			SMSPDUParser parser = new SMSPDUParser(pdu);
			// Storage 1 with slot -1 marks a device-only message: intToStorage(1) is null and
			// deleteMessageInSlot treats slots below 1 as nothing to delete. Stat 0 makes
			// processMessageParser set flag 2 on the message.
			parser.setStorageInfo(1, -1);
			parser.setMessageStat(0);
			// Parsing happens here on the event thread, so a malformed PDU throws into the catch
			// below and no task is queued.
			parser.parse();
			
			// Create a task container
			SMSTaskContainer taskContainer = new SMSTaskContainer(32906, parser, false, null);
		
			// Queue it
			queueTask(taskContainer);
		}
		catch (Throwable t)
		{
				// Failures are only logged; the notification is lost and nothing is retried.
				DEBUG.p("*** SHOW KENNY ***");
				DEBUG.p("Caught throwable in SMSWorkerThread.handleUnsolicitedNotification() = " + t.toString());
				t.printStackTrace();
		}
	}
	
	// ---------------------------------------------------------------------------
	// - private final boolean initializeSMSChannel() -
	// ---------------------------------------------------------------------------
	private final boolean initializeSMSChannel()
	{
		// Sets up the SMS channel of the modem, assuming nothing about its state.
	
		setModemErrorFormat();
		
		// Each step stops set-up at the first modem error, after handleResponseError has run, and
		// run may then retry the whole sequence. The result of setModemErrorFormat is not checked.
		if (selectMessageService() == false)
		{
			return false;
		}
		
		if (setNewMessageIndication() == false)
		{
			return false;
		}
		
		if (disableAutoRetransmit() == false)
		{
			return false;
		}
		
		if (setMessageFormat() == false)
		{
			return false;
		}
		
		// Get supported storage locations
		mStorageLocations = getMessageStorageLocations();
		
		// By default, set SM as the main storage area
		if (setMessageStorage("SM", "SM", "SM") == false)
		{
			return false;
		}

		// mSIMSize was set by the "SM" selection just above, and setMessageStorage returns false
		// when that size is 0. A zero size therefore never reaches the folder manager.
		mFolderManager.setSimSize(mSIMSize);
		
		// If we have ME storage, set ME to be the main storage
		if ((mStorageLocations & 2) == 2)
		{
			// The result of the ME selection is ignored. If it fails, SM stays the selected area
			// and set-up still succeeds.
			setMessageStorage("ME", "ME", "ME");
		}
		
		// Resync the messages now that we're all set up
		resyncMessages();
		
		// Only when the radio lacks feature 1 is the AT driver told that the init sequence is
		// complete.
		if (Hardware.getPhoneInterface().doesRadioSupportFeature(1) == false)
		{
			mDriver.getATDriver().initSequenceComplete();
		}

		Phone phoneInterface = Hardware.getPhoneInterface();

		try
		{
			// Unregistering first keeps a repeated initialisation from registering this listener
			// twice. The IllegalArgumentException, raised when nothing was registered, is ignored.
			phoneInterface.unregisterForUnsolicited(this);
		}
		catch (IllegalArgumentException illegalArgumentException) { }

		// +CMTI arrives as event type 32859, and the three notifications that carry a PDU share
		// 32860; receiveEvent tells them apart by e.type. Registration happens last, so no read is
		// queued before storage is configured.
		phoneInterface.registerForUnsolicited("+CMTI:", this, 32859);
		phoneInterface.registerForUnsolicited("+CMT:", this, 32860);
		phoneInterface.registerForUnsolicited("+CDS:", this, 32860);
		phoneInterface.registerForUnsolicited("+CBM:", this, 32860);
	
		return true;
	}
	
	// ---------------------------------------------------------------------------
	// - private final void setModemErrorFormat() -
	// ---------------------------------------------------------------------------
	private final void setModemErrorFormat()
	{
		mDriver.setModemErrorFormat();
	}
	
	// ---------------------------------------------------------------------------
	// - private final boolean selectMessageService() -
	// ---------------------------------------------------------------------------
	private final boolean selectMessageService()
	{
		SMSResponseContainer rsp;
		
		// The query for available services must succeed before a service is chosen. Selecting
		// service 0 gets one immediate second try, and only the second result is reported.
		rsp = mDriver.getAvailableMessageServices();
		if (rsp.getResult() != 1)
		{
			handleResponseError(rsp);
			return false;
		}
		
		rsp = mDriver.selectMessageService(0);
		if (rsp.getResult() != 1)
		{
			// Try once more.
			rsp = mDriver.selectMessageService(0);
		}

		if (rsp.getResult() != 1)
		{
			handleResponseError(rsp);
			return false;
		}

		return true;
	}
	
	// ---------------------------------------------------------------------------
	// - private final int getMessageStorageLocations() -
	// ---------------------------------------------------------------------------
	private final int getMessageStorageLocations()
	{
		// Bit 4, the value storageToInt gives "SM", is always set. Bit 2, for "ME", is added only
		// when the first reply token contains the exact text "ME","SM" in that order. For example,
		// a reply listing "SM","ME" leaves the result at 4.
		int						storageLocations = 4;
		SMSResponseContainer	response = mDriver.getAvailableMessageStorage();
		String					tokensAsString = (String)response.tokenAt(0);
		
		if (tokensAsString != null && tokensAsString.indexOf("\"ME\",\"SM\"") != -1)
		{
			// Device storage also supported
			storageLocations |= 2;
		}

		return storageLocations;
	}

	// ---------------------------------------------------------------------------
	// - private final boolean setMessageStorage(String, String, String) -
	// ---------------------------------------------------------------------------
	private final boolean setMessageStorage(String messageStorage1, String messageStorage2, String messageStorage3)
	{
		// If these aren't valid locations, just return true
		if (messageStorage1 != null && !messageStorage1.equalsIgnoreCase("SM") &&
			!messageStorage1.equalsIgnoreCase("ME")) return true;

		// Any non-null name other than SM or ME, compared without case, skips the modem call and
		// still returns true. Null names are passed through to the driver, which is how
		// listMessages and readMessage select only the first area.
		if (messageStorage2 != null && !messageStorage2.equalsIgnoreCase("SM") &&
			!messageStorage2.equalsIgnoreCase("ME")) return true;

		if (messageStorage3 != null && !messageStorage3.equalsIgnoreCase("SM") &&
			!messageStorage3.equalsIgnoreCase("ME")) return true;

		SMSResponseContainer rsp = mDriver.setPreferredMessageStorage(messageStorage1, messageStorage2, messageStorage3);
		
		if (rsp.getResult() != 1)
		{
			handleResponseError(rsp);
			return false;
		}
		else
		{
			// Record the size of this storage device
			if (messageStorage1.equals("SM") && rsp.getTokens().size() >= 2)
			{
				// The second reply token is taken as the capacity of the first area, so a token of
				// 20 sets mSIMSize to 20. A SIM reporting 0 fails the call even though the area
				// was selected. The equals checks here are case-sensitive, so "sm" selects storage
				// without recording a size.
				mSIMSize = ((Integer)rsp.tokenAt(1)).intValue();
				
				if (mSIMSize == 0) return false;
			}
			else if (messageStorage1.equals("ME") && rsp.getTokens().size() >= 2)
			{
				mMESize = ((Integer)rsp.tokenAt(1)).intValue();
			}
		}
		
		return true;
	}
	
	// ---------------------------------------------------------------------------
	// - private final boolean setNewMessageIndication() -
	// ---------------------------------------------------------------------------
	private final boolean setNewMessageIndication()
	{
		SMSResponseContainer rsp = mDriver.setNewMessageIndication();

		// Like the other set-up wrappers, this passes a non-1 result to handleResponseError, which
		// may clear the queue, and reports failure to initializeSMSChannel.
		if (rsp.getResult() != 1)
		{
			handleResponseError(rsp);
			return false;
		}
		
		return true;
	}

	// ---------------------------------------------------------------------------
	// - private final boolean disableAutoRetransmit() -
	// ---------------------------------------------------------------------------
	private final boolean disableAutoRetransmit()
	{
		SMSResponseContainer rsp = mDriver.disableAutoRetransmit();
	
		if (rsp.getResult() != 1)
		{
			handleResponseError(rsp);
			return false;
		}
	
		return true;
	}
	
	// ---------------------------------------------------------------------------
	// - private final boolean setMessageFormat() -
	// ---------------------------------------------------------------------------
	private final boolean setMessageFormat()
	{
		SMSResponseContainer rsp = mDriver.setMessageFormat();

		if (rsp.getResult() != 1)
		{
			handleResponseError(rsp);
			return false;
		}

		return true;
	}

	// ---------------------------------------------------------------------------
	// - private final void resyncMessages() -
	// ---------------------------------------------------------------------------
	private final void resyncMessages()
	{
		DEBUG.p("SMS: SMSWorkerThread.resyncMessages()");

		int count;
		Vector msgs = new Vector();
    	
		// SM is listed before ME into a single vector. getMessageStorageLocations always sets bit
		// 4, so after set-up SM is always listed.
		if ((mStorageLocations & 4) == 4)
		{
			Vector v;
		
			v = listMessages("SM");
			VectorUtils.addAll(msgs, v);
		}

		if ((mStorageLocations & 2) == 2)
		{
			Vector v;
			
			v = listMessages("ME");
			VectorUtils.addAll(msgs, v);
		}
		
		DEBUG.p("SMS: Before resync, the message count is: " + msgs.size());
		
		// msgs.size() is read again only after syncStaleMessages, so the loop below sees whatever
		// the folder manager left in the vector.
		mFolderManager.syncStaleMessages(msgs);
		
		DEBUG.p("SMS: After resync, the message count is: " + msgs.size());

		SMSPDUParser parser;
		boolean push_application_deastivated = false;

		count = msgs.size();
		for (int i = 0; i < count; ++i)
		{
			try
			{
				parser = (SMSPDUParser)msgs.elementAt(i);
	
				// Notifications are off for each message during a resync; one combined alert is
				// given after the loop instead.
				processMessageParser(parser, false);

				if (push_application_deastivated == false)
				{
					// The flag latches on the first message with stat 0 whose user data type is
					// neither 2 nor 9 and whose data coding group is not 2. For example, an unread
					// ring tone (type 2) does not set it. Once true it is never recomputed.
					push_application_deastivated = parser.getMessageStat() == 0 &&
					( parser.getUserDataContentType() != 2 ) && ( parser.getUserDataContentType() != 9 ) && ( parser.getDataCodingGroup() != 2 );
				}
			}
			catch (Throwable t)
			{
				DEBUG.p("SMSWorkerThread.resyncMessages() caught throwable processing messages: " +
					t.toString());
					
				t.printStackTrace();
			}
		}

		// Announce new unread messages found during the resync.
		if (push_application_deastivated)
		{
			// One sound, one marquee alert and one new-message indication cover the whole resync,
			// however many unread messages were found.
			Application application = Application.getCurrentApp();
			Bitmap bitmap = application.getBitmap(-1005);

			// Play the new message notification and show the alert.
			Meta.play(SMSSettings.instance().getNewMessageNotification(), -1, 2);
			MarqueeAlert marqueeAlert = new MarqueeAlert(SMS.getInstance().getString(55), bitmap, 2);
			NotificationManager.marqueeAlertNotify(marqueeAlert);

			// Set the new messages indication
			SMS.getInstance().setNewMessagesIndication(true);
		}
	}
	
	// ---------------------------------------------------------------------------
	// - private final Vector listMessages(String) -
	// ---------------------------------------------------------------------------
	private final Vector listMessages(String location)
	{
		// The location is selected as the read area and every message is then listed with AT+CMGL.
		// Each reply token is one message: its header gives slot and stat, and its PDU follows the
		// first CR. Tokens that fail the "ii" parse, have no CR, or throw are skipped, so the
		// result can be shorter than the reply.
		Vector ret = new Vector();
		
		// We need to loop through each AT+CMGL response and parse the PDU within
		setMessageFormat();
		setMessageStorage(location, null, null);
		SMSResponseContainer rsp = mDriver.listSmsMessages();
		int count = rsp.getTokens().size();
		
		for (int i = 0; i < count; ++i)
		{
			try
			{
				// Get the current string
				String currentLine = (String)rsp.tokenAt(i);
			
				// Parse it
				List parsedList = ATDriver.parseResponseLine("ii", currentLine);
	
				// Make sure the code went okay
				if (parsedList.size() != 2)
				{
					continue;
				}
				
				// Extract the slot number and message stat
				int slot = ((Integer)parsedList.get(0)).intValue();
				// For example, a header parsed as [7, 1] gives slot 7 and stat 1, and both are
				// stored on the parser along with the numeric storage code.
				int stat = ((Integer)parsedList.get(1)).intValue();
				
				// Now lets pull the PDU out of the string
				int cr = currentLine.indexOf('\r');
			
				if (cr >= 0)
				{
					String pdu = currentLine.substring(cr + 1);
				
					SMSPDUParser parser = new SMSPDUParser(pdu);
					
					// Parse the PDU
					parser.parse();
					parser.setStorageInfo(storageToInt(location), slot);
					parser.setMessageStat(stat);
		
					// Add the parser to the vector
					ret.addElement(parser);
				}
			}
			catch (Throwable t)
			{
				DEBUG.p("SMSWorkerThread.listMessages(" + location + ") caught throwable: " +
					t.toString());
					
				t.printStackTrace();
			}
		}
		
		return ret;
	}

	// ---------------------------------------------------------------------------
	// - private final boolean readMessage(String, int, boolean, boolean) -
	// ---------------------------------------------------------------------------
	private final boolean readMessage(String location, int slot, boolean showNotification,
		boolean shouldMove)
	{
		// Set the message format to PDU
		setMessageFormat();
		// Storage is selected before every read, because the modem's current area may have been
		// changed by an earlier list, delete or export.
		setMessageStorage(location, null, null);
		
		DEBUG.p("SMS: ReadMessage- reading message in slot: " + slot + " and location: " + location);
		
		// Get the message out of the particular slot number
		SMSResponseContainer rsp = mDriver.readMessageInSlot(slot);
		
		// Success needs both result 1 and at least one token. If result is 1 but there are no
		// tokens, handleResponseError returns at once and the read still returns false.
		if (rsp.getResult() == 1 && rsp.getTokenCount() != 0)
		{
			// Extract the whole string
			String st = (String) rsp.tokenAt(0);

			// Extract the message stat.
			int stat = -1;
			// stat stays -1 when the header does not parse to exactly one integer.
			// handleNormalDataMessage then files such a message in the inbox.
			List parsedList = ATDriver.parseResponseLine("i", st);

			if (parsedList.size() == 1)
			{
				stat = ((Integer)parsedList.get(0)).intValue();
			}

			// Pull out the PDU.
			int cr = st.indexOf("\r");

			// Take the substring
			String pdu = st.substring(cr + 1);
			
			// Parse the PDU.
			SMSPDUParser parser = new SMSPDUParser(pdu);
			parser.parse();

			// Set the message.
			parser.setMessageStat(stat);
			parser.setStorageInfo(storageToInt(location), slot);
			
			// Don't move if this message is class 2 or forwarding is disabled for debugging
			if (parser.getMessageClass() != 2 && (mDebugFlags & 2) == 0)
			{
				// Class 2 messages, and any message while debug flag 2 is set, stay in their modem
				// slot. Otherwise the slot is freed when the message is a part whose parent is
				// already off the SIM, or when shouldMove is set and device usage is below the
				// maximum minus mMESize. For example, with a maximum of 100 and mMESize 20, usage
				// 79 moves the message and usage 80 keeps it.
				SMSMessageContainer parent = mFolderManager.findParentMessageForMessagePart(parser);
				
				if (parent != null && !parent.isStoredOnSim())
				{
					deleteMessageInSlot(location, slot);
					// After the slot is freed, the message is recorded as device-only, so a later
					// deleteMessage does not touch that slot again.
					parser.setStorageInfo(1, -1);
				}
				else if (shouldMove && (mFolderManager.getDeviceSlotUsageCount() < mFolderManager.getDeviceSlotMaxCount() - mMESize))
				{
					deleteMessageInSlot(location, slot);

					// The slot was just freed, so the message no longer has one.
					parser.setStorageInfo(1, -1);
				}
			}
			
			// This runs after the move decision, so the container records the storage the message
			// actually has left.
			processMessageParser(parser, showNotification);

			// Log the length of the received message.
			int messageLength = parser.getUserData().length();
			// The logged length is that of the user data string returned by the parser.
			ServiceEventLogger.log("SMS", "recv " + messageLength);
		}
		else
		{
			handleResponseError(rsp);
			return false;
		}
		
		return true;
	}

	// ---------------------------------------------------------------------------
	// - private final boolean deleteMessage(SMSMessageContainer) -
	// ---------------------------------------------------------------------------
	private final boolean deleteMessage(SMSMessageContainer messageContainer)
	{
		boolean actionPassed = true;
		
		Vector parts = messageContainer.getMessageParts();

		// Parts are deleted in order and the loop stops at the first failure. Parts before it stay
		// deleted and later parts are not tried. An empty part list counts as success.
		for (int i = 0; i < parts.size() && actionPassed; ++i)
		{
			SMSMessagePart part = (SMSMessagePart)parts.elementAt(i);
	
			actionPassed = deleteMessageInSlot(intToStorage(part.getStorage()), part.getSlot());
		}
		
		if (!actionPassed) return false;
		
		return true;
	}
	
	// ---------------------------------------------------------------------------
	// - private final boolean deleteMessageInSlot(String, int) -
	// ---------------------------------------------------------------------------
	private final boolean deleteMessageInSlot(String location, int slot)
	{
		// A slot below 1 or a null storage name means the part is not held by the modem.
		// intToStorage returns null for every code except 4 and 2, and this case counts as
		// success.
		if (slot < 1 || location == null)
		{
			DEBUG.p("SMS: Message to delete is not stored on SIM or ME.");
			
			return true;
		}
		
		DEBUG.p("SMS: Deleting message in storage: " + location + " and slot: " + slot);
		
		// The storage selection goes straight to the driver and its result is ignored, so mSIMSize
		// and mMESize are not updated here.
		mDriver.setPreferredMessageStorage(location, null, null);
		SMSResponseContainer rsp = mDriver.deleteMessageInSlot(slot);
		
		if (rsp.getResult() != 1)
		{
			// handleResponseError runs before the 321 check. 321 is not one of the codes
			// handleCMSError acts on, so it only changes the return value.
			handleResponseError(rsp);
			
			// Error 321 still counts as deleted.
			if (rsp.getErrorCode() == 321)
			{
				return true;
			}
			
			return false;
		}
		
		return true;
	}
	
	// ---------------------------------------------------------------------------
	// - private final boolean deliverMessage(SMSTransaction) -
	// ---------------------------------------------------------------------------
	private final boolean deliverMessage(SMSTransaction transaction)
	{
		// A failed send returns before logging, and completed() is not called, so run decides
		// between retrying and failing.
		boolean actionPassed = sendOrStoreMessage(transaction, 32903);
		if (!actionPassed) return false;

		if(transaction != null && transaction.getUserData() != null)
		{
			// The logged size is characters for text and bytes for binary data, taken before
			// splitting. For example, a 300-character text logs "sent 300" however many parts it
			// needed. completed() is called only when there is user data.
			final int msgSize = (transaction.getUserData() instanceof String)
				? ((String)transaction.getUserData()).length()
				: ((byte [])transaction.getUserData()).length;
			ServiceEventLogger.log("SMS", "sent " + msgSize);
			transaction.completed();
		}

		return true;
	}

	// ---------------------------------------------------------------------------
	// - private final boolean sendOrStoreMessage(SMSTransaction, int) -
	// ---------------------------------------------------------------------------
	private final boolean sendOrStoreMessage(SMSTransaction transaction, int task)
	{
		// The task picks the driver call for each encoded part: 32904 stores it and 32903 sends
		// it. Each recipient is handled in turn with its own encoder.
		final Vector destinationAddresses = transaction.getRecipients();
		final int size = destinationAddresses.size();
		String      rn;
		SMSPDUEncoder encoder;

		for (int i = 0; i < size; ++i)
		{
			rn = (String)destinationAddresses.elementAt(i);
			// The unfiltered number rn is kept for the progress text, while the dial-filtered dn
			// goes into the PDU.
			String dn = PhoneUtils.filterStringForDial(rn);

			encoder = new SMSPDUEncoder();
			
			encoder.setDestinationAddress(dn);
			
			final Object userData = transaction.getUserData();
			if (userData instanceof String)
			{
				final String text = (String)userData;
				encoder.setUserData(transaction.getUserDataType(), text);
			}
			else
			{
				final byte[] binaryData = (byte[])userData;
				encoder.setUserData(transaction.getUserDataType(), binaryData, binaryData.length);
			}
			
			encoder.setStatusReportRequest(transaction.getRequestDeliveryReport());
			encoder.setMessageClass(transaction.getMessageClass());
			encoder.setRelativeValidityPeriod(transaction.getMessageValidityPeriod());
			encoder.setPorts(transaction.getSrcPort(), transaction.getDstPort());

			// In mode 2001, the reference message's service-centre address is used only when that
			// message had its reply path set.
			if (transaction.getMode() == 2001)
			{
				SMSMessageContainer messageContainer = transaction.getReferenceMessage();
				String smscNumber = messageContainer.getSmscAddress();
				int smscNumberType = messageContainer.getSmscAddressType();
				boolean setSmacAddress = messageContainer.isReplyPathSet();

				if (setSmacAddress)
				{
					encoder.setSmscAddress(smscNumber, smscNumberType);
				}
			}

			if (transaction.getRequestReply())
			{
				encoder.setReplyPath(true);
			}

			// If we have a progress dialog, show the recipient in it.

			SMSProgressDialog pd = transaction.getProgressDialog();
			
			String progressText;

			if (pd != null)
			{
				progressText = StringFormat.fromRsrc(64, PhoneNumberFormatter.formatPhoneNumber(rn, true));
				pd.setDescription(progressText);
			}

			// The configured service-centre number is passed only when the setting equals 1;
			// otherwise null is passed.
			encoder.encode(SMSSettings.instance().getUseServiceCenterNumber() ==
				1 ? SMSSettings.instance().getServiceCenterNumber() : null);

			SMSResponseContainer container = null;
			
			List encodedMessages = encoder.getEncodedMessageParts();
			String pduEncodedString;
			boolean actionPassed = true;

			int encMessagesSize = encodedMessages.size();
			int k, j;

			for (k = 0; k < encMessagesSize; ++k)
			{
				SMSDebug.Print("Setting CMMS handling to 1");

				// Part progress is shown only for multipart messages. For example, the second of
				// three parts fills resource 65 with "2" and "3".
				if (encMessagesSize > 1 && pd != null)
				{
					progressText = StringFormat.fromRsrc(65, Integer.toString(k + 1), Integer.toString(encMessagesSize));
					pd.setSubDescription(progressText);
				}

				pduEncodedString = (String)encodedMessages.get(k);
				
				SMSDebug.Print(pduEncodedString);
				SMSDebug.Print(pduEncodedString);

				// Up to 10 attempts per part. An attempt is repeated only on error code 500, and
				// only while the disable_sms_500_hack setting is not 1. Any other error breaks out
				// at once. Success breaks out after a 5-second pause, except after the last part.
				for (j = 0; j < 10; ++j)
				{
					// Waits in 1-second steps while isOffHookOrRinging is true and isOffHook is
					// false. While off hook the loop does not wait.
					while (Hardware.getPhoneInterface().isOffHookOrRinging() && !Hardware.getPhoneInterface().isOffHook())
					{
						try { SMSDebug.Print("Waiting for phone to stop ringing..."); Thread.sleep(1000); }
							catch (InterruptedException ie) { }
					}

					if (task == 32904)
					{
						container = mDriver.storePDUMessage(pduEncodedString, 0);
					}
					else if (task == 32903)
					{
						container = mDriver.sendPDUMessage(pduEncodedString);
					}

					if (container.getResult() != 1 && Settings.getIntValue("disable_sms_500_hack", 0) != 1)
					{
						// Retry when the modem answers with CMS ERROR 500.
						if (container.getErrorCode() == 500)
						{
							try
							{
								// Wait 7.5 seconds for the first six attempts, then 10 seconds.
								int sleepTime = j > 5 ? 10000 : 7500;
								// If all ten attempts hit 500, the waits are six of 7.5 seconds
								// and four of 10 seconds, 85 seconds in total, and no attempt
								// follows the last wait.
								SMSDebug.Print("Caught CMS ERROR 500 on attempt " + Integer.toString(j + 1) + ", will retry in " + Integer.toString(sleepTime / 1000) + " seconds.");
								Thread.sleep(sleepTime);
							}
							catch (InterruptedException ie) { }
						}
						else
						{
							break;
						}
						
					}
					else
					{
						if ((k + 1) < encMessagesSize)
						{
							try { SMSDebug.Print("Snoozing for 5 seconds before sending next part..."); Thread.sleep(5000); }
								catch (InterruptedException ie) { }
						}
						break;
					}
				}
				
				// container holds the reply to the last attempt, so ten errors of 500 end as a
				// failure. A failed part aborts the whole transaction, and parts and recipients
				// already sent stay sent.
				if (container.getResult() != 1)
				{
					handleResponseError(container);
					
					return false;
				}
				else
				{
					if (task == 32903)
					{
						if (transaction.getSaveToSentFolder())
						{
							// Check for space on the device with the first part.
							if (k == 0)
							{
								// Space is checked once, on the first part, against the device
								// slot maximum. If it fails, no part of this recipient's message
								// is saved, but sending still goes on. actionPassed starts true
								// again for each recipient.
								actionPassed = mFolderManager.getDeviceSlotUsageCount() < mFolderManager.getDeviceSlotMaxCount();
							}

							if (actionPassed)
							{
								// The saved copy is rebuilt from the encoded PDU with stat 3,
								// device-only storage and the current date. If it reaches
								// handleNormalDataMessage, stat 3 files it in the sent folder.
								SMSPDUParser parser = new SMSPDUParser(pduEncodedString);
								parser.setMessageStat(3);
								parser.setStorageInfo(1, -1);
								parser.setDate(new Date());
								parser.parse();
								
								processMessageParser(parser, false);
							}
						}
					}
				}
			}
		}
		return true;
	}

	// ---------------------------------------------------------------------------
	// - private final void importMessageToDevice(SMSMessageContainer, boolean) -
	// ---------------------------------------------------------------------------
	private final void importMessageToDevice(SMSMessageContainer selectedMessageContainer,
		boolean showProgressDialog)
	{
		// Dialog 98 is fetched and set up even when it is not shown. The deletion from modem
		// storage runs before the folder move and its result is ignored, so the move happens even
		// if a slot could not be freed.
		SMSProgressDialog progressDialog = (SMSProgressDialog)SMS.getInstance().getDialog(98, null);
		progressDialog.setTitle(SMS.getInstance().getString(76));
		progressDialog.setDescription(SMS.getInstance().getString(78));
		
		if (showProgressDialog)
		{
			progressDialog.show();
		}
		
		// ---------------------------------------------------------
		// Step 1: Delete the message (i.e. the parts) from storage.
		// ---------------------------------------------------------
		deleteMessage(selectedMessageContainer);

		// ---------------------------------------------------------
		// Step 2: Add the message to the on-device folder.
		// ---------------------------------------------------------
		mFolderManager.moveMessageToDevice(selectedMessageContainer);

		if (showProgressDialog)
		{
			progressDialog.hide();		
		}
	}
	
	// ---------------------------------------------------------------------------
	// - private final boolean exportMessageToSIM(SMSMessageContainer) -
	// ---------------------------------------------------------------------------
	private final boolean exportMessageToSIM(SMSMessageContainer selectedMessageContainer)
	{
		SMSProgressDialog progressDialog = (SMSProgressDialog)SMS.getInstance().getDialog(98, null);
		progressDialog.setTitle(SMS.getInstance().getString(76));
		progressDialog.setDescription(SMS.getInstance().getString(77));
		progressDialog.show();
		
		// ---------------------------------------------------------
		// Step 1: PDU re-encode the message, and store it in SIM.
		// ---------------------------------------------------------
		SMSPDUEncoder encoder = new SMSPDUEncoder();

		// Type 1 messages are re-encoded with the address as destination. Type 0 messages use it
		// as originator plus the original date as timestamp. Other types carry no address.
		encoder.setMessageTypeIndicator(selectedMessageContainer.getMessageType());

		if (selectedMessageContainer.getMessageType() == 1)
		{
			encoder.setDestinationAddress(selectedMessageContainer.getAddress());
		}
		else if (selectedMessageContainer.getMessageType() == 0)
		{
			encoder.setOriginatingAddress(selectedMessageContainer.getAddress());
			encoder.setServiceCenterTimestamp(selectedMessageContainer.getDate());
		}
		
		encoder.setReplyPath(selectedMessageContainer.isReplyPathSet());
		encoder.setUserData(selectedMessageContainer.getUserDataType(), selectedMessageContainer.getUserData());

		encoder.encode(SMSSettings.instance().getUseServiceCenterNumber() ==
			1 ? SMSSettings.instance().getServiceCenterNumber() : null);

		SMSResponseContainer storedMessageResult;
		List encodedMessages = encoder.getEncodedMessageParts();
		String encodedMessage;
		int encMessagesSize = encodedMessages.size();
		int k;
		int[] slots;
		int messageStat;
		
		// Holds the SIM index of each stored part, so a failure can remove exactly the parts
		// already written.
		slots = new int[encMessagesSize];
		
		for (k = 0; k < encMessagesSize; ++k)
		{
			encodedMessage = (String)encodedMessages.get(k);
			
			// Type 0 parts are stored with stat 1 and all other types with stat 3. SM is selected
			// again before each store.
			messageStat = (selectedMessageContainer.getMessageType() == 0) ? 1 : 3;
			
			setMessageStorage("SM", "SM", null);
			storedMessageResult = mDriver.storePDUMessage(encodedMessage, messageStat);
			
			if (storedMessageResult.getResult() != 1)
			{
				// Original message failed to store, so we want to remove any successfully stored
				// message parts
				progressDialog.hide();
				// k is the number of parts stored so far. For example, a failure on the third part
				// deletes slots[0] and slots[1].
				simCardIsFullOrCanNotBeWritten(slots, k);
				
				return false;
			}
			else
			{
				// The first reply token is taken as the SIM index the modem assigned to this part.
				int slot = ((Integer)storedMessageResult.tokenAt(0)).intValue();
				slots[k] = slot;
			}
		}
		
		// ---------------------------------------------------------
		// Step 2: Read our new messages back from the SIM.
		// ---------------------------------------------------------
		for (int i = 0; i < slots.length; ++i)
		{
			// Each stored part is read back with no notification and no move, so it stays on the
			// SIM and passes through processMessageParser into the folders. If any read fails,
			// every stored slot is deleted and the alert is shown.
			if (readMessage("SM", slots[i], false, false) == false)
			{
				progressDialog.hide();

				// The message didn't store properly onto the SIM, remove any parts that were
				// stored
				simCardIsFullOrCanNotBeWritten(slots, slots.length);

				return false;
			}
		}
		
		// ---------------------------------------------------------
		// Step 3: Delete the original message.
		// ---------------------------------------------------------
		if ((selectedMessageContainer.getStorageLocation() & 2) == 2)
		{
			// Only an original with storage bit 2 (ME) set has modem slots to delete. A
			// device-only original has none.
			deleteMessage(selectedMessageContainer);
		}
		
		// ---------------------------------------------------------
		// Step 4: Remove the original message from the folder's
		// internal management (we'll add it when it comes back from
		// the SIM)
		// ---------------------------------------------------------
		mFolderManager.removeMessage(selectedMessageContainer, false);
		
		progressDialog.hide();
		return true;
	}

	// ---------------------------------------------------------------------------
	// - private final void simCardIsFullOrCanNotBeWritten(int[], int) -
	// ---------------------------------------------------------------------------
	private final void simCardIsFullOrCanNotBeWritten(int[] slots, int slotCount)
	{
		// The message didn't store properly onto the SIM, remove any parts that were
		// stored
		for (int i = 0; i < slotCount; ++i)
		{
			// Delete results are ignored; the alert is shown whatever the deletes return.
			deleteMessageInSlot("SM", slots[i]);
		}
		
		// Alert the user that the SIM has a problem
		AlertWindow alertWindow = SMS.getInstance().getAlert(116, this);
		alertWindow.show();
	}

	// ---------------------------------------------------------------------------
	// - private final void processUnsolicitatedNotification(message) -
	// ---------------------------------------------------------------------------
	private final void processUnsolicitatedNotification(SMSPDUParser parser)
	{
		processMessageParser(parser, true);
	}
	
	// ---------------------------------------------------------------------------
	// - private final void processMessageParser(message) -
	// ---------------------------------------------------------------------------
	private final void processMessageParser(SMSPDUParser parser, boolean useNotifications)
	{
		// A single-part message always gets a new container. A multipart part is merged into a
		// parent when one is found. processMessageContainer runs only for a container that is
		// still set at the end.
		SMSMessageContainer messageContainer = null;

		// Handle concantenated messages
		if (parser.isConcatenatedMessage())
		{
			// A part whose parent is known is added to it. The assembled message goes on only when
			// all parts are present and the parent is still in the message-parts folder. A part
			// with no known parent becomes a new container and is routed like a single-part
			// message.
			messageContainer = mFolderManager.findParentMessageForMessagePart(parser);
			
			if (messageContainer != null)
			{
				// Add the part to the parent.
				mFolderManager.addPartToMessage(parser.getStorageSlot(), parser.getConcatenationSequenceNumber(), parser.getUserData(),
					parser.getStorageLocation(), messageContainer);

				if (messageContainer.hasAllMessageParts())
				{
					// If the message is moved to a folder already, return nil to keep the parts from being addressed.
					if (messageContainer.getFolder() != mFolderManager.getMessagePartsFolder())
					{
						// The completed parent is set to null when it has already left the parts
						// folder, so it is not routed a second time.
						messageContainer = null;
					}
				}
				else
				{
					// Don't do anything with this message.
					messageContainer = null;
				}
			}
			else
			{
				// Add the piece of a mutlipart message.
				messageContainer = new SMSMessageContainer(parser);
			}
		}
		else
		{		
			// The message only has one part, so handle it right away.
			messageContainer = new SMSMessageContainer(parser);
		}
		
		if (messageContainer != null)
		{
			// Flag 2 is set when stat is 0 and cleared otherwise, before any handler files the
			// message.
			mFolderManager.setFlagOnMessage(
				2,
				parser.getMessageStat() == 0,
				messageContainer);
				
			processMessageContainer(messageContainer, useNotifications);
		}
	}

	// ---------------------------------------------------------------------------
	// - private final void processMessageContainer -
	// ---------------------------------------------------------------------------
	private final void processMessageContainer(SMSMessageContainer newMessage, boolean useNotifications)
	{
		// Handle replace short message types
		if( newMessage.getProtocolIdentifier() >= 65 && newMessage.getProtocolIdentifier() <= 71 )
		{
			// This runs before the routing below, so the message being replaced is removed before
			// the new one is filed.
			this.handleReplaceTypeMessage(newMessage);
		}
		
		// Message waiting indication.
		if (newMessage.getDataCodingGroup() == 2)
		{
			// Coding group 2 sets the voicemail indicator from the activation value: 1 turns it on
			// and anything else turns it off. The message still goes through the routing below.
			boolean voicemailMessageIndicatorToSet = newMessage.getMessageWaitingActivation() == 1;
			SMS.getInstance().setVoicemailIndication(voicemailMessageIndicatorToSet);
		}

		// Routing takes the first match, in this order: class 0; type 2 reports that are not on
		// the SIM; user data types 2, 9 and 12; then everything else. A class 0 message is never
		// filed in a folder here.
		if (newMessage.getMessageClass() == 0)
		{
			// Check for a t-mobile prepaid cell account refill message.
			if (newMessage.isTMobilePrepayRefillMessage())
			{
				// A prepaid refill message forces a service login instead of showing the alert.
				SysApp.authenticationForceServiceLogin();
			}
			else
			{
				// Show class 0 messages right away.
				AlertWindow alertWindow = SMS.getInstance().getAlert(108, this);
				alertWindow.setMessage(newMessage.getDisplayProperties().getBody());
				alertWindow.show();
			}
		}
		else if (newMessage.getMessageType() == 2 &&
			!newMessage.isStoredOnSim())
		{
			handleDeliveryReportMessage(newMessage);
		}
		else if (newMessage.getUserDataType() == 2)
		{
			handleRingToneDataMessage(newMessage, useNotifications);
		}
		else if (newMessage.getUserDataType() == 9)
		{
			handlePushClientDataMessage(newMessage);
		}
		else if (newMessage.getUserDataType() == 12)
		{
			handleTalkNowDataMessage(newMessage, useNotifications);
		}
		else
		{
			// Give a JSR-120 listener the first chance at the message.
			if (!handleJSR120Listener(newMessage) && !newMessage.shouldDeleteMessageFromSim())
			{
				// A message marked for deletion from the SIM skips normal filing; it is deleted
				// below.
				handleNormalDataMessage(newMessage, useNotifications);
			}
		}

		// This runs after whichever handler was chosen, so a message marked for deletion leaves
		// modem storage even when it was shown or passed on.
		if (newMessage.shouldDeleteMessageFromSim())
		{
			deleteMessage(newMessage);
		}
	}

	// ---------------------------------------------------------------------------
	// - private final void handleReplaceTypeMessage(SMSMessageContainer) -
	// ---------------------------------------------------------------------------
	private final void handleReplaceTypeMessage(SMSMessageContainer newMessage)
	{
		// The folder manager looks up an earlier message that this one replaces. If there is none,
		// nothing changes.
		final SMSMessageContainer replacedMessage = mFolderManager.findMessageToReplace(newMessage);
		
		if(replacedMessage != null)
		{
			final SMSMessagePart lastReplacementPart = (SMSMessagePart)newMessage.getMessageParts().firstElement();
			final SMSMessagePart replacedPart = (SMSMessagePart)replacedMessage.getMessageParts().firstElement();
			// When the first parts of the old and new message have the same slot number, the old
			// message is moved to the device before being removed from the folders.
			if(lastReplacementPart.getSlot() == replacedPart.getSlot())
			{
				mFolderManager.moveMessageToDevice(replacedMessage);
			}
			
			mFolderManager.removeMessage(replacedMessage, false);
			
			// The new message is moved to the correct folder after this method returns
		}
	}

	// ---------------------------------------------------------------------------
	// - private final void handleNormalDataMessage(SMSMessageContainer) -
	// ---------------------------------------------------------------------------
	private final void handleNormalDataMessage(SMSMessageContainer newMessage, boolean useNotifications)
	{
		// Stat 3 or 2 files the message in the sent folder. Every other stat, including -1 from a
		// failed header parse, files it in the inbox.
		if (newMessage.getMessageStat() == 3 ||
			newMessage.getMessageStat() == 2)					
		{
			mFolderManager.addMessageToFolder(newMessage, mFolderManager.getSentFolder());
		}
		else
		{
				mFolderManager.addMessageToFolder(newMessage, mFolderManager.getInboxFolder());
		}

		if (useNotifications)
		{
			// Start the new message notification.
			newMessage.startNotification();
			
			// Set the new messages indication to true.
			SMS.getInstance().setNewMessagesIndication(true);
		}
	}

	// ---------------------------------------------------------------------------
	// - private final boolean handleJSR120Listener(SMSMessageContainer) -
	// JSR-120 listeners are not supported, so no message is handled here.
	// ---------------------------------------------------------------------------
	private final boolean handleJSR120Listener(SMSMessageContainer newMessage)
	{
		return false;
	}
	// ---------------------------------------------------------------------------
	// - private final void handleRingToneDataMessage(SMSMessageContainer) -
	// ---------------------------------------------------------------------------
	private final void handleRingToneDataMessage(SMSMessageContainer newMessage, boolean useNotifications)
	{
		// A complete message is taken out of its folder, and its hex user data, decoded to bytes,
		// goes to the tone gallery with useNotifications passed through. An incomplete one waits
		// in the message-parts folder.
		if (newMessage.hasAllMessageParts())
		{
			if (newMessage.getFolder() != null)
			{
				// Remove the message from the SMS folder and delete it off of the phone
				mFolderManager.removeMessage(newMessage, false);
			}
	
			ToneGallery.add(1, StringUtils.hexStringToBytes(newMessage.getUserData()), null, null, null, null, 1, 0, useNotifications);
		}
		else
		{
			mFolderManager.addMessageToFolder(newMessage, mFolderManager.getMessagePartsFolder());
		}
	}

	// ---------------------------------------------------------------------------
	// - private final void handlePushClientDataMessage(SMSMessageContainer) -
	// ---------------------------------------------------------------------------
	private final void handlePushClientDataMessage(SMSMessageContainer newMessage)
	{
		if (newMessage.hasAllMessageParts())
		{
			if (newMessage.getFolder() != null)
			{
				// Remove the message from the SMS folder and delete it off of the phone
				mFolderManager.removeMessage(newMessage, false);
			}
			
			String userData = newMessage.getUserData();
			// Destination port 2948 selects the connectionless form of the WSP parse.
			boolean connectionLess = newMessage.getDestinationPort() == 2948;
			
			WSPBinaryPDUParser wspParser = new WSPBinaryPDUParser(userData, connectionLess);
			wspParser.parse();
			
			String contentType = wspParser.getHeaderContentType();
			String targetFieldName = null;
			
			// The first row whose column 0 equals the content type gives the Registrar name in
			// column 1. With no match nothing is sent and the message is delivered nowhere.
			for (int i = 0, length = kWSPContentTypeToServiceMappings.length; i < length; ++i)
			{
				if (kWSPContentTypeToServiceMappings[i][0].equals(contentType))
				{
					targetFieldName = kWSPContentTypeToServiceMappings[i][1];
					break;
				}
			}
			
			if (targetFieldName != null)
			{
				// The full user data is forwarded along with the content type, sender, GMT Unix
				// date and destination port.
				IPCMessage ipcMessage = new IPCMessage();
				
				ipcMessage.addItem("type", "wap-push");
				ipcMessage.addItem("content-type", contentType);
				ipcMessage.addItem("originating-address", newMessage.getAddress());
				ipcMessage.addItem("date", newMessage.getDate().getUnixTimeGMT());
				ipcMessage.addItem("data", newMessage.getUserData());
				ipcMessage.addItem("destination-port", newMessage.getDestinationPort());

				Registrar.sendMessage(targetFieldName, ipcMessage, null);
			}
		}
		else
		{
			mFolderManager.addMessageToFolder(newMessage, mFolderManager.getMessagePartsFolder());
		}
	}

	// ---------------------------------------------------------------------------
	// - private final void handleTalkNowDataMessage(SMSMessageContainer) -
	// ---------------------------------------------------------------------------
	private final void handleTalkNowDataMessage(SMSMessageContainer newMessage, boolean useNotifications)
	{
		if (newMessage.hasAllMessageParts())
		{
			if (newMessage.getFolder() != null)
			{
				// Remove the message from the SMS folder and delete it off of the phone
				mFolderManager.removeMessage(newMessage, false);
			}

			IPCMessage ipcMessage = new IPCMessage();
			
			ipcMessage.addItem("type", "TalkNow-formatted-message");

			ipcMessage.addItem("originating-address", newMessage.getAddress());
			ipcMessage.addItem("date", newMessage.getDate().getUnixTimeGMT());
			ipcMessage.addItem("data", newMessage.getUserData());
			int retval = Registrar.sendMessage("talknow", ipcMessage, null);

			// A return of 0 from sendMessage turns it into a normal message, filed and notified as
			// usual. Any other value ends handling here.
			switch (retval)
			{
				case 0:
					// Treat this as a normal message.
					this.handleNormalDataMessage(newMessage, useNotifications);
					break;
					
				default:
					break;
			}
		}
		else
		{
			mFolderManager.addMessageToFolder(newMessage, mFolderManager.getMessagePartsFolder());
		}
	}
	
	// ---------------------------------------------------------------------------
	// - private final void handleDeliveryReportMessage(SMSMessageContainer) -
	// ---------------------------------------------------------------------------
	private final void handleDeliveryReportMessage(SMSMessageContainer newMessage)
	{
		// Collect the values for the report text.
		final String serviceCenterNumber = PhoneNumberFormatter.formatPhoneNumber(newMessage.getAddress(), true);
		final String serviceCenterTimeString = DateFormat.getShortTime(newMessage.getDate());
		final String serviceCenterDateString = DateFormat.getShortDate(newMessage.getDate());
		String title;
		
		// Set the message correctly.
		final String[] arguments = new String[4];
		arguments[0] = serviceCenterNumber;
		arguments[1] = serviceCenterTimeString;
		arguments[2] = serviceCenterDateString;
		// The fourth argument is the raw status as two hex digits, for example status 65 gives
		// "41".
		arguments[3] = GSMStrings.toHexString(newMessage.getDeliveryReportStatus(), 2);

		String message;
		final int status = newMessage.getDeliveryReportStatus();

		// The status picks title 79, 80 or 81. Title 79 pairs with message 82 and title 81 with
		// message 84. Title 80 pairs with 83 for statuses 32 to 37 and with 84 for 48 to 63. For
		// example, 17 gives 79/82, 33 gives 80/83, 40 falls through every range to 81/84, and 50
		// gives 80/84.
		switch (status)
		{
			case 0:
			case 1:
			case 2:

				title = SMS.getInstance().getString(79);
				message = SMS.getInstance().getString(82);
				break;

			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:

				title = SMS.getInstance().getString(80);
				message = SMS.getInstance().getString(83);
				break;

			case 64:
			case 65:
			case 66:
			case 67:
			case 68:
			case 69:
			case 70:
			case 71:
			case 72:
			case 73:

				title =  SMS.getInstance().getString(81);
				message = SMS.getInstance().getString(84);
				break;

			case 96:
			case 97:
			case 98:
			case 99:
			case 100:
			case 101:

				title = SMS.getInstance().getString(81);
				message = SMS.getInstance().getString(84);
				break;
			
			default:
			
				if ((status >= 0x10) && (status <= 0x1f))
				{
					title = SMS.getInstance().getString(79);
					message = SMS.getInstance().getString(82);
				}
				else if ((status >= 0x30) && (status <= 0x3f))
				{
					title = SMS.getInstance().getString(80);
					message = SMS.getInstance().getString(84);
				}
				else if ((status >= 0x50) && (status <= 0x5f))
				{
					title = SMS.getInstance().getString(81);
					message = SMS.getInstance().getString(84);
				}
				else if ((status >= 0x70) && (status <= 0x7f))
				{
					title = SMS.getInstance().getString(81);
					message = SMS.getInstance().getString(84);
				}
				else
				{
					title = SMS.getInstance().getString(81);
					message = SMS.getInstance().getString(84);
				}
				break;
		}

		message = StringFormat.withFormat(message, arguments);

		// Cache the properties and show the dialog.
		mDeliveryReportDialog.addReport(title, message, status);
		// Each report is added to the cached dialog and show is called again for every one.
		mDeliveryReportDialog.show();
	}

	// ---------------------------------------------------------------------------
	// - private final void handleResponseError(SMSResponseContainer) -
	// ---------------------------------------------------------------------------
	private final void handleResponseError(SMSResponseContainer responseContainer)
	{
		if (responseContainer.getResult() == 1)
		{
			return;
		}
		else
		{
			// Result -3 goes to the AT-driver handler and -2 to the CMS handler. Any other result
			// is not acted on; the caller only sees its own false.
			switch (responseContainer.getResult())
			{
				case -3:
					handleATDriverError(responseContainer);
					break;
					
				case -2:
					handleCMSError(responseContainer);
					break;
			}
		}
	}

	// ---------------------------------------------------------------------------
	// - private final void handleATDriverError(SMSResponseContainer) -
	// ---------------------------------------------------------------------------
	private final void handleATDriverError(SMSResponseContainer responseContainer)
	{
		// Any AT-driver error empties the queue, so later tasks are dropped without taskFinished.
		// An alert follows only while task 32866 is running, and only for driver codes 0 and 1,
		// which raise errors 2 and 1.
		try
		{
			// Clear the task queue, no matter what the error.
			synchronized (mTasks) { mTasks.clear(); }
			
			if (mCurrentTaskContainer.getTask() == 32866)
			{
				int errorCode = responseContainer.getATDriverError().mCode;
				switch (errorCode)
				{
					case 0:
						NoServiceErrorHandler.AlertHandleError(2, SMS.getInstance().getString(-1001), true);
						break;
						
					case 1:
						NoServiceErrorHandler.AlertHandleError(1, SMS.getInstance().getString(-1001), true);
						break;
				}
			}
		}
		catch (Throwable t)
		{
			DEBUG.p("SMSWorkerThread.handleATDriverError() caught throwable: " +
				t.toString());
				
			t.printStackTrace();
		}
	}

	// ---------------------------------------------------------------------------
	// - private final void handleCMSError(SMSResponseContainer) -
	// ---------------------------------------------------------------------------
	private final void handleCMSError(SMSResponseContainer responseContainer)
	{
		try
		{
			// Codes 310 to 313 and 315 to 318 clear the queue; 314 is not included. The alert is
			// skipped during task 32863, matching the SIM check in run. Every other code is
			// ignored here.
			switch (responseContainer.getErrorCode())
			{
				case 310:
				case 311:
				case 312:
				case 313:
				case 315:
				case 316:
				case 317:
				case 318:
				
					if (mCurrentTaskContainer.getTask() != 32863)
					{
						// Show an alert about the SIM error; the task list is
						// cleared below since this error stops all incoming and
						// outgoing messages too.

						int authenticationError = Authentication.getSIMError();
						NoServiceErrorHandler.AlertHandleError(authenticationError, SMS.getInstance().getString(-1001), true);
					}
					
					synchronized (mTasks)
					{
						mTasks.clear();
					}
					break;
			}
		}
		catch (Throwable t)
		{
			DEBUG.p("SMSWorkerThread.handleCMSError() caught throwable: " +
				t.toString());
				
			t.printStackTrace();
		}
	}

	// ---------------------------------------------------------------------------
	// - private static final int storageToInt(String) -
	// ---------------------------------------------------------------------------
	private static final int storageToInt(String storageString)
	{
		// null maps to 0, "SM" to 4, "ME" to 2 and anything else to 1, case-sensitively. These are
		// the same bits getMessageStorageLocations uses.
		int ret = 1;
		
		if (storageString == null)
		{
			ret = 0;
		}
		else if (storageString.equals("SM"))
		{
			ret = 4;
		}
		else if (storageString.equals("ME"))
		{
			ret = 2;
		}
		else
		{
			ret = 1;
		}
		
		return ret;
	}
	
	// ---------------------------------------------------------------------------
	// - private static final String intToStorage(int) -
	// ---------------------------------------------------------------------------
	private static final String intToStorage(int intStorage)
	{
		// The inverse holds only for 4 and 2. Codes 0, 1 and any other value give null, which
		// deleteMessageInSlot treats as nothing to delete.
		String ret = null;

		if (intStorage == 4)
		{
			ret = "SM";
		}
		else if (intStorage == 2)
		{
			ret = "ME";
		}
		else
		{
			ret = null;
		}
		
		return ret;
	}
	
	// ---------------------------------------------------------------------------
	// - final void debugSetFlag(int, boolean) -
	// ---------------------------------------------------------------------------
	final void debugSetFlag(int debugFlag, boolean value)
	{
		// Sets or clears only the given bits. For example, flags 0 with (2, true) gives 2, and bit
		// 2 stops readMessage from moving messages out of modem storage.
		mDebugFlags = value ? mDebugFlags |  debugFlag :
			mDebugFlags & ~debugFlag;
	}
	
	// ---------------------------------------------------------------------------
	// - private SMSWorkerThread() -
	// ---------------------------------------------------------------------------
	private SMSWorkerThread()
	{
		sInstance = this;
		
		mTasks  = new ArrayList();
		mCurrentTaskContainer = null;
		mKeepWorking = true;
		mDebugFlags = 0;

		// Cache this reference here.
		mDeliveryReportDialog = (SMSDeliveryReportDialog)SMS.getInstance().getDialog(109,
			null);
		mDeliveryReportDialog.setHideOnButtonEvent(false);
		
		// Cache this as well.
		mFolderManager = SMSFolderManager.instance();

		try
		{
			// If creating the radio throws, the error is only logged and mDriver stays null; the
			// thread is still started.
			mDriver = new SMSRadio();
		}
		catch (Throwable t)
		{
			DEBUG.p("SMSWorkerThread.constructor() caught throwable: " +
				t.toString());
				
			t.printStackTrace();
		}

		// Start the thread itself
		Thread s = new Thread(this, "SMS Worker");
		// Started last, after every field is set, so the worker finds the queue and flag ready. It
		// then waits until initialize or queueTask adds a task.
		s.start();
	}
}
