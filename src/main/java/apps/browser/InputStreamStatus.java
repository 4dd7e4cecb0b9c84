package apps.browser;

import danger.util.format.DateFormat;

import java.util.Date;

// Tracks the state of a single stream over time and prints diagnostics
// when check() finds it idle or waiting.
public class InputStreamStatus
{
	public
	void open()
	{
		mIsOpen = true;
		long t = System.currentTimeMillis();
		
		print(t, "open");
	}

	public
	synchronized void start(String aStr)
	{
		mLastStart = System.currentTimeMillis();
		// The status string keeps the time the step happened, so later idle or wait reports can
		// show when it began.
		mStr = aStr + " (at "+mLastStart+')';
		mIdle = false;
	}

	public
	synchronized void	end(String aStr, int nBytes)
	{
		// Negative or zero byte counts are ignored, so the total only grows.
		if (nBytes > 0)
			mBytesIn += nBytes;
		
		mLastEnd = System.currentTimeMillis();
		mStr = aStr + " (at "+mLastEnd+')';
		mIdle = true;
	}

	public
	synchronized void	check()
	{
		if (mIsOpen == false)
		{
			return;
		}

		long n = System.currentTimeMillis();

		if (mIdle)
		{
			/*      If we're waiting for new work, see how long
				we've been waiting.
			*/
			long t = 0;

			// Don't start the idle timer until end() gets called for the first time!
			if (mLastEnd == 0) return;
			
			boolean isSlow=false;
			
			// More than 500 ms idle is flagged as SLOW; with ISMON set but not ISMON_FULL, only
			// slow cases print.
			if ((t = n - mLastEnd) > 500) isSlow = true;

			/* Print the idle information for the local port associated 
				with this stream, the idle time we're currently at, and 
				the last state information.
			*/
			if (BDEBUG.ISMON_FULL || (BDEBUG.ISMON && isSlow))
				print(n, "idle for "+t+" msecs "+mStr+(isSlow? " SLOW" : ""));
		}
		else
		{
			long t = 0;
			boolean isSlow=false;
			
			// The same 500 ms threshold applies while a start() is waiting for its end().
			if ((t = n - mLastStart) > 500) isSlow= true;
			if (BDEBUG.ISMON_FULL || (BDEBUG.ISMON && isSlow))
				print(n, "waiting for "+t+" msecs \""+mStr+'\"'+(isSlow ? " SLOW" : ""));
		}
	}

	public
	void	close()
	{
		mIsOpen = false;
		long t = System.currentTimeMillis();
		print(t, "closing");
	}

	// print a prefix of available information
	private
	final void	print(long n, String aTag)
	{
		String msg =
			"t="+n+' '+
			DateFormat.withFormat("hh:mm:ss",new Date((int)n)) +
			" lport="+mLocalPort+
			" bIn="+mBytesIn+' '+
			aTag;

		print(msg);
	}

	/* Prefixes the message with a tag and passes it to BDEBUG.print. */
	private
	final void	print(String aMsg) { BDEBUG.print( "[ISMON] " + aMsg ); }

	/**
	 * mIdle is false from construction, so before the first end() the stream is reported as
	 * waiting.
	 */
	private boolean		mIdle;			// True between end() and the next start()
	private long		mLastStart;		// Last start attempt
	private long		mLastEnd;		// ...followed by end()
	private String		mStr;			// msg set by start and end
	private int			mLocalPort;		// local port for Stream connection 
	private long		mBytesIn;		// total bytes read from stream
	private boolean		mIsOpen;		// become invalid when closed


	public
	InputStreamStatus()
	{
		open();
	}

	public
	InputStreamStatus(int localPort)
	{
		mLocalPort = localPort;
		open();
	}
}
