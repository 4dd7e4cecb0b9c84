package danger.system.phone;

/**
 * A queued AT command that may be withdrawn; a command already sent runs to its end.
 */
public interface ATCancelable
{
	/**
	 * Only marks the command. It fails with kCancelled if it is taken from the queue afterwards;
	 * once sent, it runs to its end.
	 */
	public void cancel();
}
