package netservice;

import danger.crypto.Cipher;
import danger.crypto.CipherException;
import danger.crypto.SHA;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.security.SecureRandom;

/**
 * Stands in for the phone's network service: the server end of the encrypted connection that
 * danger.io.SimSecureSocket opens (key exchange, Blowfish-CBC chunks with a SHA-1 trailer; the
 * protocol is written at the top of danger.io.Service).
 */
class SecureStream
{
	/** Data bytes per chunk; with pad, pad count and SHA-1 a chunk stays under the client's 4288. */
	static final int kMaxData = 4096;
	static final int kMacLength = 20;
	static final BigInteger kG = BigInteger.valueOf(5);

	private static SecureRandom sRandom = new SecureRandom();
	private static BigInteger sP;

	private Socket mSocket;
	private DataInputStream mIn;
	private OutputStream mOut;
	private Cipher mCipher;

	private byte[] mBuffer = new byte[0];
	private int mBufferOff;

	SecureStream(Socket s) throws IOException
	{
		mSocket = s;
		mIn = new DataInputStream(s.getInputStream());
		mOut = s.getOutputStream();

		// versions: the client's, then ours
		mIn.readShort();
		mOut.write(new byte[] { 0, 2 });

		BigInteger p = prime();
		byte[] b = new byte[66];

		put(p, b, 32);
		b[33] = (byte) kG.intValue();
		mOut.write(b);

		b = new byte[33];
		mIn.readFully(b);

		BigInteger gx = new BigInteger(1, java.util.Arrays.copyOf(b, 32));
		BigInteger y = new BigInteger(128, sRandom);

		b = new byte[33];
		put(kG.modPow(y, p), b, 32);
		mOut.write(b);

		byte[] k = new byte[32];

		put(gx.modPow(y, p), k, 32);
		mCipher = Cipher.getInstance("blowfish");
		if (mCipher == null)
			throw new IOException("no blowfish cipher");
		try {
			mCipher.init(k, null);
		} catch (CipherException e) {
			throw new IOException("cipher: " + e);
		}

		// each side sends 32 zero bytes and drops the other's
		writeChunk(new byte[32], 0, 32);
		int dropped = 0;

		while (dropped < 32)
			dropped += readChunk();
		mBufferOff += 32;
	}

	/**
	 * p < 2^255, so it fits the client's 32 signed bytes.
	 */
	private static synchronized BigInteger prime()
	{
		if (sP == null)
			sP = BigInteger.probablePrime(255, sRandom);
		return sP;
	}

	private static void put(BigInteger v, byte[] to, int len)
	{
		byte[] m = v.toByteArray();
		int n = Math.min(m.length, len);

		System.arraycopy(m, m.length - n, to, len - n, n);
	}

	/**
	 * Reads one chunk and appends its data to the buffer; returns the data length.
	 */
	private int readChunk() throws IOException
	{
		int length = mIn.readUnsignedShort() - 2;

		if (length < kMacLength + 1 || length % 8 != 0)
			throw new IOException("bad chunk length " + length);

		byte[] c = new byte[length];

		mIn.readFully(c);
		c = mCipher.decrypt(c);

		int end = length - kMacLength;
		SHA sha = new SHA();

		sha.update(c, 0, end);
		byte[] mac = sha.digest();

		for (int i = 0; i < kMacLength; i++) {
			if (mac[i] != c[end + i])
				throw new IOException("bad chunk MAC");
		}

		int n = end - 1 - (c[end - 1] & 0xff);

		if (n < 0)
			throw new IOException("bad chunk padding");

		byte[] rest = new byte[mBuffer.length - mBufferOff + n];

		System.arraycopy(mBuffer, mBufferOff, rest, 0, mBuffer.length - mBufferOff);
		System.arraycopy(c, 0, rest, mBuffer.length - mBufferOff, n);
		mBuffer = rest;
		mBufferOff = 0;
		return n;
	}

	private void writeChunk(byte[] data, int off, int len) throws IOException
	{
		int n = (8 - (len + kMacLength + 1) % 8) % 8;
		byte[] c = new byte[len + n + 1 + kMacLength];

		System.arraycopy(data, off, c, 0, len);
		for (int i = 0; i < n; i++)
			c[len + i] = 0x55;
		c[len + n] = (byte) n;

		SHA sha = new SHA();

		sha.update(c, 0, len + n + 1);
		System.arraycopy(sha.digest(), 0, c, len + n + 1, kMacLength);
		c = mCipher.encrypt(c);

		byte[] chunk = new byte[c.length + 2];

		chunk[0] = (byte) (chunk.length >> 8);
		chunk[1] = (byte) chunk.length;
		System.arraycopy(c, 0, chunk, 2, c.length);
		mOut.write(chunk);
	}

	InputStream getInputStream()
	{
		return new InputStream()
		{
			public int read() throws IOException
			{
				byte[] b = new byte[1];

				return (read(b, 0, 1) < 0) ? -1 : (b[0] & 0xff);
			}

			public int read(byte[] b, int off, int len) throws IOException
			{
				synchronized (SecureStream.this) {
					try {
						while (mBufferOff == mBuffer.length)
							readChunk();
					} catch (java.io.EOFException e) {
						return -1;
					}

					int n = Math.min(len, mBuffer.length - mBufferOff);

					System.arraycopy(mBuffer, mBufferOff, b, off, n);
					mBufferOff += n;
					return n;
				}
			}
		};
	}

	OutputStream getOutputStream()
	{
		return new OutputStream()
		{
			public void write(int b) throws IOException
			{
				write(new byte[] { (byte) b }, 0, 1);
			}

			public void write(byte[] b, int off, int len) throws IOException
			{
				synchronized (mOut) {
					while (len > 0) {
						int n = Math.min(len, kMaxData);

						writeChunk(b, off, n);
						off += n;
						len -= n;
					}
					mOut.flush();
				}
			}
		};
	}

	void close()
	{
		try {
			mSocket.close();
		} catch (IOException e) {
		}
	}
}
