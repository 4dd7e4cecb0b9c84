package danger.system.phone;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.system.Hardware;
import danger.ui.TextInputAlertWindow;
import danger.util.AsyncResult;

/**
 * Asks the user for a PIN or PIN2 and does what needs it. Each request shows a text-input alert
 * of the system bundle (kAlertPIN: one field; kAlertPIN2: one field; kAlertChangePIN and
 * kAlertChangePIN2: old, new and new again; OK sends event kEventOK, Cancel kEventCancel). The
 * caller's event comes back with an AsyncResult: its error is null on success, a PhoneException
 * otherwise (code 9 when the user cancelled or the new PINs differ). The last PIN2 that worked is
 * kept, so a request without a prompt can use it.
 */
public class GSMSecurityPrompts extends Listener
{
	static final int kAlertPIN = -8300;
	static final int kAlertPIN2 = -8301;
	static final int kAlertChangePIN = -8302;
	static final int kAlertChangePIN2 = -8303;
	static final int kEventOK = 1;
	static final int kEventCancel = 2;
	private static final int kEventPhoneDone = 3;

	private static final int kUnlock = 0;
	private static final int kSetPINActive = 1;
	private static final int kChangePIN = 2;
	private static final int kChangePIN2 = 3;
	private static final int kSetFDN = 4;
	private static final int kUnlockPIN2 = 5;

	/**
	 * Only the latest prompt is tracked: a newer one replaces it, so cancelPrompt reaches only
	 * that one.
	 */
	private static GSMSecurityPrompts sCurrent;
	/**
	 * The last PIN2 the SIM accepted. It is cleared when that same PIN2 fails, so a stale value is
	 * not tried again.
	 */
	private static String sPIN2;

	private final int mAction;
	private final boolean mOn;
	private final Event mDone;
	private TextInputAlertWindow mWindow;
	private String mPIN2;

	public static void promptForPIN(Event done)
	{
		new GSMSecurityPrompts(kUnlock, false, done).prompt(kAlertPIN, null, null);
	}

	public static void setPINActive(boolean on, Event done)
	{
		new GSMSecurityPrompts(kSetPINActive, on, done).prompt(kAlertPIN, null, null);
	}

	public static void changeSIM_PIN(Event done)
	{
		new GSMSecurityPrompts(kChangePIN, false, done).prompt(kAlertChangePIN, null, null);
	}

	public static void changeSIM_PIN2(Event done)
	{
		new GSMSecurityPrompts(kChangePIN2, false, done).prompt(kAlertChangePIN2, null, null);
	}

	public static void setFDNActivePromptForPIN2(boolean on, Event done)
	{
		new GSMSecurityPrompts(kSetFDN, on, done).prompt(kAlertPIN2, null, null);
	}

	/**
	 * Uses the PIN2 last entered, asking for one only when none is known yet.
	 */
	public static void setFDNActiveNoPrompt(boolean on, Event done)
	{
		GSMSecurityPrompts request = new GSMSecurityPrompts(kSetFDN, on, done);
		// With a known PIN2 no window is shown; if it fails, sPIN2 is cleared and the next call
		// prompts.
		if (sPIN2 != null)
			request.run(new String[] { sPIN2 });
		else
			request.prompt(kAlertPIN2, null, null);
	}

	public static void promptForPIN2(String title, String message, Event done)
	{
		new GSMSecurityPrompts(kUnlockPIN2, false, done).prompt(kAlertPIN2, title, message);
	}

	/**
	 * Closes the prompt on screen; its request ends as cancelled.
	 */
	public static void cancelPrompt()
	{
		GSMSecurityPrompts current = sCurrent;
		if (current != null && current.mWindow != null)
		{
			current.mWindow.hide();
			// Completes here, so the caller gets code 9 at once.
			current.complete(new PhoneException(9));
		}
	}

	private final void prompt(int alert, String title, String message)
	{
		// With no system bundle or no such alert, the request ends at once as cancelled, so the
		// caller still gets its event.
		TextInputAlertWindow window = (ResourceDatabase.sSystemDB == null) ? null
			: ResourceDatabase.sSystemDB.getTextInputAlert(alert, this);
		if (window == null)
		{
			complete(new PhoneException(9));
			return;
		}
		if (title != null)
			window.setTitle(title);
		if (message != null)
			window.setMessage(message);
		window.setGSMPINPUKMode(true);
		mWindow = window;
		// Set before show, so cancelPrompt can reach the window as soon as it is up.
		sCurrent = this;
		window.show();
	}

	public boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
			case kEventOK:
			{
				IPCMessage fields = (IPCMessage) e.argument;
				String[] values = new String[3];
				// Text fields are numbered from 1: values[0] is the PIN or old PIN, values[1] and
				// values[2] the new one twice.
				for (int i = 0; i < 3; i++)
					values[i] = (fields == null) ? null : TextInputAlertWindow.getTextFieldValue(fields, i + 1);
				// The window is gone, so cancelPrompt no longer acts on this request while the
				// phone works on it.
				mWindow = null;
				run(values);
				return true;
			}
			case kEventCancel:
				mWindow = null;
				complete(new PhoneException(9));
				return true;
			case kEventPhoneDone:
			{
				Object result = e.argument;
				Throwable error = null;
				if (result instanceof AsyncResult)
					error = ((AsyncResult) result).mError;
				else if (result instanceof Throwable)
					error = (Throwable) result;
				// A success keeps this PIN2 for setFDNActiveNoPrompt. A failure forgets the stored
				// PIN2 only when it was the one just tried.
				if (error == null && mPIN2 != null)
					sPIN2 = mPIN2;
				else if (error != null && mPIN2 != null && mPIN2.equals(sPIN2))
					sPIN2 = null;
				complete(error);
				return true;
			}
		}
		return super.receiveEvent(e);
	}

	/**
	 * Does the request with what was entered; the phone's answer comes back as kEventPhoneDone.
	 */
	private final void run(final String[] values)
	{
		final Phone phone = Hardware.getPhoneInterface();
		final Event done = new Event(this, kEventPhoneDone);
		// A missing field becomes an empty PIN for the phone to reject.
		String pin = (values[0] == null) ? "" : values[0];
		switch (mAction)
		{
			case kUnlock:
				phone.unlock(pin, done);
				break;
			case kSetPINActive:
				phone.enableLock(mOn, pin, done);
				break;
			case kSetFDN:
				mPIN2 = pin;
				phone.setFDNActive(mOn, pin, done);
				break;
			case kUnlockPIN2:
				mPIN2 = pin;
				phone.unlockPIN2(pin, done);
				break;
			default:
				// The new PIN and its confirmation must match; otherwise it ends with code 9 and
				// the SIM is never asked.
				if (values[1] == null || !values[1].equals(values[2]))
				{
					complete(new PhoneException(9));
					break;
				}
				// The change runs on its own thread, and its answer comes back as kEventPhoneDone.
				new Thread(new Runnable()
				{
					public void run()
					{
						if (mAction == kChangePIN)
							phone.changePIN(values[0], values[1], done);
						else
							phone.changePIN2(values[0], values[1], done);
						done.sendToTarget();
					}
				}, "GSMSecurityPrompts").start();
				break;
		}
	}

	private final void complete(Throwable error)
	{
		// Clears sCurrent only while it still points here, so ending an older request keeps a
		// newer prompt cancellable.
		if (sCurrent == this)
			sCurrent = null;
		if (mDone != null)
		{
			// The caller's original argument becomes the AsyncResult's first field, so it can
			// still be read.
			mDone.argument = new AsyncResult(mDone.argument, null, error);
			mDone.sendToTarget();
		}
	}

	private GSMSecurityPrompts(int action, boolean on, Event done)
	{
		mAction = action;
		mOn = on;
		mDone = done;
	}
}
