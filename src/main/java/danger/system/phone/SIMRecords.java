package danger.system.phone;

import danger.app.Event;
import danger.util.AsyncResult;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Reads and writes the SIM's elementary files through +CRSM. Asynchronous requests run one after
 * another on one worker thread, so their completions come in the order they were asked for; each
 * completion event's argument becomes an AsyncResult (the caller's argument, the result, and the
 * error: a SIMIOError when the card refused, another ATDriverError when the modem did).
 */
public class SIMRecords implements Runnable
{
	private static final int kCommandReadBinary = 176;
	private static final int kCommandReadRecord = 178;
	private static final int kCommandGetResponse = 192;
	private static final int kCommandUpdateRecord = 220;

	/** Record size assumed for an EF whose header has not been read yet. */
	private static final int kDefaultRecordSize = 28;

	private static SIMRecords sInstance;
	/**
	 * Record sizes per EF, shared by every instance and filled only by readRecordsAll.
	 */
	private static final Hashtable sRecordSizes = new Hashtable();

	private final ATDriver mAT;
	private final Vector mRequests = new Vector();
	/**
	 * Started on the first request and never stopped; it is a daemon, so it does not keep the VM
	 * running.
	 */
	private Thread mWorker;

	/**
	 * Makes the instance for the phone's AT driver; null when there is no modem, and then every
	 * request fails.
	 */
	public static synchronized SIMRecords makeInstance(ATDriver at)
	{
		// Replaces any earlier instance; getInstance() returns the most recent one.
		sInstance = new SIMRecords(at);
		return sInstance;
	}

	public static synchronized SIMRecords getInstance()
	{
		return sInstance;
	}

	/**
	 * The record size of the EF as its header last gave it.
	 */
	public static int getRecordSize(int ef)
	{
		Integer size = (Integer) sRecordSizes.get(new Integer(ef));
		return (size == null) ? kDefaultRecordSize : size.intValue();
	}

	/**
	 * Reads every record of a linear fixed EF; the result is a Vector of byte[], one per record.
	 */
	public final void readSIMEFRecordsAll(int ef, Event done)
	{
		request(new Object[] { new Integer(ef), null, null, done });
	}

	/**
	 * Writes record number recordNumber (from 1) of the EF; the result is null.
	 */
	public final void writeSIMEFRecord(int ef, int recordNumber, byte[] data, Event done)
	{
		request(new Object[] { new Integer(ef), new Integer(recordNumber), data, done });
	}

	/**
	 * The same read, on the caller's thread.
	 */
	public final Vector readRecordsAll(int ef) throws ATDriverError
	{
		// In the GET RESPONSE header, bytes 2 and 3 give the file size big-endian and byte 14
		// gives the record size. For example, 0x01,0x18 and 28 give 280 / 28 = 10 records.
		byte[] header = access(kCommandGetResponse, ef, 0, 0, 15, null);
		if (header.length < 15)
			throw new ATDriverError(ATDriverError.kUnexpectedResponse);
		int fileSize = ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
		int recordSize = header[14] & 0xFF;
		// A zero record size would divide by zero in the loop below.
		if (recordSize == 0)
			throw new ATDriverError(ATDriverError.kUnexpectedResponse);
		sRecordSizes.put(new Integer(ef), new Integer(recordSize));
		Vector records = new Vector();
		// Records are numbered from 1; a part-record left after the division is not read.
		for (int i = 1; i <= fileSize / recordSize; i++)
			records.addElement(access(kCommandReadRecord, ef, i, 4, recordSize, null));
		return records;
	}

	/**
	 * The first length bytes of a transparent EF.
	 */
	public final byte[] readBinary(int ef, int length) throws ATDriverError
	{
		return access(kCommandReadBinary, ef, 0, 0, length, null);
	}

	public final void writeRecord(int ef, int recordNumber, byte[] data) throws ATDriverError
	{
		access(kCommandUpdateRecord, ef, recordNumber, 4, data.length, data);
	}

	/**
	 * One +CRSM command; returns the response data, empty when there is none.
	 */
	private final byte[] access(int command, int ef, int p1, int p2, int p3, byte[] data)
		throws ATDriverError
	{
		if (mAT == null)
			throw new ATDriverError(ATDriverError.kChannelClosed);
		// The card's answer data comes back as hex in the third field.
		String at = "+CRSM=" + command + "," + ef + "," + p1 + "," + p2 + "," + p3;
		if (data != null)
			at += ",\"" + GSMStrings.toHexString(data) + "\"";
		List fields = ATDriver.parseResponseLine("iis", mAT.sendATCommandGetResponse(at, "+CRSM:"));
		if (fields.size() < 2)
			throw new ATDriverError(ATDriverError.kUnexpectedResponse);
		int sw1 = ((Integer) fields.get(0)).intValue();
		int sw2 = ((Integer) fields.get(1)).intValue();
		// Only these sw1 values count as success; any other becomes a SIMIOError that carries both
		// status words.
		if (sw1 != 0x90 && sw1 != 0x91 && sw1 != 0x9F)
			throw new SIMIOError(sw1, sw2);
		// An answer with no data field gives an empty array, not null.
		String hex = (fields.size() > 2) ? (String) fields.get(2) : "";
		try
		{
			return GSMStrings.hexStringToByteArray(hex, 0, hex.length());
		}
		catch (NumberFormatException e)
		{
			throw new ATDriverError(ATDriverError.kUnexpectedResponse);
		}
	}

	private final void request(Object[] request)
	{
		synchronized (mRequests)
		{
			mRequests.addElement(request);
			// Wakes the worker if it is waiting on an empty queue.
			mRequests.notifyAll();
			// mWorker is tested and set under the same lock, so two first requests still start
			// only one thread.
			if (mWorker == null)
			{
				mWorker = new Thread(this, "SIMRecords");
				mWorker.setDaemon(true);
				mWorker.start();
			}
		}
	}

	public void run()
	{
		while (true)
		{
			Object[] request;
			synchronized (mRequests)
			{
				while (mRequests.isEmpty())
				{
					// Interrupts are ignored; the worker leaves the wait only when a request is
					// queued.
					try { mRequests.wait(); } catch (InterruptedException e) {}
				}
				request = (Object[]) mRequests.remove(0);
			}
			int ef = ((Integer) request[0]).intValue();
			Event done = (Event) request[3];
			Object result = null;
			Throwable error = null;
			try
			{
				// A null record number marks a read-all request.
				if (request[1] == null)
					result = readRecordsAll(ef);
				else
					writeRecord(ef, ((Integer) request[1]).intValue(), (byte[]) request[2]);
			}
			catch (ATDriverError e)
			{
				error = e;
			}
			// With a null done the request still runs, but nothing is reported.
			if (done != null)
			{
				// The caller's own argument is kept inside the AsyncResult.
				done.argument = new AsyncResult(done.argument, result, error);
				done.sendToTarget();
			}
		}
	}

	private SIMRecords(ATDriver at)
	{
		mAT = at;
	}
}
