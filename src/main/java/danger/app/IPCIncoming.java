package danger.app;

/**
 * One IPC message as its provider sees it (the argument of the -34 event). Unless the provider
 * turns auto-complete off, the message completes when its receiveEvent returns; completing sends
 * the sender's reply event, with the message (and the items the provider added) as argument.
 */
public class IPCIncoming
{
	IPCMessage mMessage;
	Bundle mSender;
	int mToken;
	Event mReply;
	Event mProgress;
	/**
	 * A provider that turns this off must call complete() itself, or the sender never gets its
	 * reply.
	 */
	boolean mAutoComplete = true;
	boolean mCancelled;
	boolean mCompleted;

	IPCIncoming(IPCMessage msg, Bundle sender, int token, Event reply, Event progress)
	{
		mMessage = msg;
		mSender = sender;
		mToken = token;
		mReply = reply;
		mProgress = progress;
	}

	public final IPCMessage getMessage()
	{
		return mMessage;
	}

	/** The bundle of the app that sent the message, or null if it came from outside any app. */
	public final Bundle getSender()
	{
		return mSender;
	}

	public final void setAutoComplete(boolean auto)
	{
		mAutoComplete = auto;
	}

	public final synchronized boolean wasCancelled()
	{
		return mCancelled;
	}

	/** Sends the sender's progress event with the value in what and the token in data. */
	public final void reportProgress(int value)
	{
		Event p;

		synchronized (this) {
			if (mProgress == null || mCancelled || mCompleted) {
				return;
			}

			// A copy for each report, so the sender's template is never changed and a report still
			// queued is not dropped as the same object.
			p = new Event(mProgress);
		}

		p.what = value;
		p.data = mToken;
		p.sendToTarget();
	}

	/** Completes the message once: the reply event goes to the sender unless it cancelled. */
	public final void complete()
	{
		Event r;

		synchronized (this) {
			if (mCompleted) {
				return;
			}

			// Marked before the cancel check, so a cancelled message is still completed only once.
			mCompleted = true;
			Registrar.forget(mToken);

			if (mReply == null || mCancelled) {
				return;
			}

			r = mReply;
		}

		// The reply event itself is filled in and sent, not a copy; mCompleted ensures this
		// happens only once.
		r.data = mToken;
		r.argument = mMessage;
		r.sendToTarget();
	}

	/** Called by the provider's dispatcher after receiveEvent returned. */
	final void delivered()
	{
		if (mAutoComplete) {
			complete();
		}
	}

	final synchronized void cancel()
	{
		mCancelled = true;
	}
}
