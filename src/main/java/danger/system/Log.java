package danger.system;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.zip.GZIPOutputStream;

/**
 * The system log (log 0): the last 64 KB written to the standard error stream once capture()
 * has run (SysApp runs it at start).
 */
public class Log
{
	static final int kSize = 64 * 1024;
	/**
	 * One ring, shared by every Log instance.
	 */
	static byte[] sRing = new byte[kSize];
	static int sNext;
	static boolean sWrapped;

	int mWhich;

	public Log(int which)
	{
		mWhich = which;
	}

	/**
	 * Copies what is written to System.err into the log as well.
	 */
	static synchronized void capture()
	{
		final PrintStream err = System.err;
		// Each write goes to the previous error stream first, so output still appears where it
		// did, and then into the ring. The new stream flushes automatically.
		System.setErr(new PrintStream(new OutputStream()
		{
			public void write(int b)
			{
				err.write(b);
				append(new byte[] { (byte)b }, 0, 1);
			}

			public void write(byte[] b, int off, int len)
			{
				err.write(b, off, len);
				append(b, off, len);
			}

			public void flush()
			{
				err.flush();
			}
		}, true));
	}

	static synchronized void append(byte[] b, int off, int len)
	{
		for (int i = 0; i < len; i++)
		{
			sRing[sNext++] = b[off + i];
			// After the last slot, writing goes on at 0 and overwrites the oldest bytes. From then
			// on the whole buffer holds text.
			if (sNext == kSize)
			{
				sNext = 0;
				sWrapped = true;
			}
		}
	}

	/**
	 * The log's text, oldest first.
	 */
	static synchronized byte[] contents()
	{
		if (!sWrapped)
		{
			byte[] b = new byte[sNext];
			System.arraycopy(sRing, 0, b, 0, sNext);
			return b;
		}
		byte[] b = new byte[kSize];
		// Once wrapped, the oldest byte sits at sNext. Copy from there to the end, then the start
		// up to sNext.
		System.arraycopy(sRing, sNext, b, 0, kSize - sNext);
		System.arraycopy(sRing, 0, b, kSize - sNext, sNext);
		return b;
	}

	/**
	 * Gzips the newest part of the log that fits into out (at most max bytes) and returns the
	 * length written. Older text is dropped half by half until it fits.
	 */
	public int tailCompressed(byte[] out, int max) throws IOException
	{
		byte[] text = contents();
		int start = 0;
		while (true)
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(bytes);
			gzip.write(text, start, text.length - start);
			gzip.close();
			if (bytes.size() <= max)
			{
				System.arraycopy(bytes.toByteArray(), 0, out, 0, bytes.size());
				return bytes.size();
			}
			// Drops the older half of what is left, rounding up. With 1000 bytes, start goes 0 →
			// 500 → 750.
			start += (text.length - start + 1) / 2;
		}
	}
}
