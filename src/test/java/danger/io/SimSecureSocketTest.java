package danger.io;

import static org.junit.Assert.assertArrayEquals;

import danger.crypto.Cipher;
import danger.crypto.CryptoFactory;
import danger.crypto.SHA;
import danger.crypto.SimCryptoFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Random;

import org.junit.Test;

/**
 * The client against a server end written from the protocol described in Service.
 */
public class SimSecureSocketTest
{
	/** One server connection: handshake, then echoes what it reads. */
	static class ServerEnd
	{
		DataInputStream mIn;
		OutputStream mOut;
		Cipher mCipher;

		ServerEnd(java.net.Socket s) throws Exception
		{
			mIn = new DataInputStream(s.getInputStream());
			mOut = s.getOutputStream();
			// The client's first short is read and ignored.
			mIn.readShort();
			mOut.write(new byte[] { 0, 2 });

			Random rnd = new Random(7);
			// The seeded Random gives the same prime on every run; 255 bits fit in 32 bytes.
			BigInteger p = BigInteger.probablePrime(255, rnd);
			BigInteger g = BigInteger.valueOf(5);
			// p big-endian in bytes 0-31, then g as the 16-bit value 5 in bytes 32-33; the rest
			// stays zero.
			byte[] b = new byte[66];
			put(p, b, 32);
			b[33] = 5;
			mOut.write(b);

			b = new byte[33];
			// The client's g^x is in the first 32 bytes; the 33rd is ignored.
			mIn.readFully(b);
			BigInteger gx = new BigInteger(1, java.util.Arrays.copyOf(b, 32));
			BigInteger y = new BigInteger(128, rnd);
			b = new byte[33];
			put(g.modPow(y, p), b, 32);
			mOut.write(b);

			byte[] k = new byte[32];
			// The shared g^xy padded to 32 bytes is the Blowfish key on both ends.
			put(gx.modPow(y, p), k, 32);
			mCipher = Cipher.getInstance("blowfish");
			mCipher.init(k, null);

			// Server's first chunk, 32 zero bytes, then the client's first chunk; both come before
			// any echo.
			writeChunk(new byte[32]);
			readChunk();
		}

		/**
		 * Right-aligns the big-endian value in len bytes. Leading bytes from toByteArray beyond
		 * len, such as a 0 sign byte, are dropped.
		 */
		static void put(BigInteger v, byte[] to, int len)
		{
			byte[] m = v.toByteArray();
			int n = Math.min(m.length, len);
			System.arraycopy(m, m.length - n, to, len - n, n);
		}

		byte[] readChunk() throws IOException
		{
			// The length prefix counts its own two bytes.
			byte[] c = new byte[mIn.readUnsignedShort() - 2];
			mIn.readFully(c);
			c = mCipher.decrypt(c);
			// Chunk: data, padding, pad-count byte, then 20-byte SHA over all before it.
			int end = c.length - 20;
			SHA sha = new SHA();
			sha.update(c, 0, end);
			assertArrayEquals(sha.digest(), java.util.Arrays.copyOfRange(c, end, c.length));
			return java.util.Arrays.copyOf(c, end - 1 - c[end - 1]);
		}

		void writeChunk(byte[] data) throws IOException
		{
			// Pads so the whole chunk is a multiple of the 8-byte block: 32 data bytes plus 21
			// gives n = 3 and 56 bytes.
			int n = (8 - (data.length + 20 + 1) % 8) % 8;
			byte[] c = new byte[data.length + n + 1 + 20];
			System.arraycopy(data, 0, c, 0, data.length);
			for (int i = 0; i < n; i++)
				c[data.length + i] = 0x55;
			c[data.length + n] = (byte) n;
			SHA sha = new SHA();
			sha.update(c, 0, data.length + n + 1);
			System.arraycopy(sha.digest(), 0, c, data.length + n + 1, 20);
			c = mCipher.encrypt(c);
			mOut.write(new byte[] { (byte) ((c.length + 2) >> 8), (byte) (c.length + 2) });
			mOut.write(c);
		}
	}

	@Test(timeout = 20000)
	public void handshakeThenDataBothWays() throws Exception
	{
		CryptoFactory.installFactory(new SimCryptoFactory());
		// Port 0 picks a free port, on loopback only.
		final ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		final byte[] message = new byte[10000];
		new Random(1).nextBytes(message);

		Thread server = new Thread() {
			public void run()
			{
				try {
					ServerEnd end = new ServerEnd(ss.accept());
					int got = 0;
					// Chunk boundaries may differ from the client's writes, so the loop counts
					// bytes.
					while (got < message.length) {
						byte[] d = end.readChunk();
						end.writeChunk(d);
						got += d.length;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		server.start();

		SimSecureSocket s = new SimSecureSocket("127.0.0.1", ss.getLocalPort());
		s.getOutputStream().write(message);
		byte[] echo = new byte[message.length];
		InputStream in = s.getInputStream();
		int n = 0;
		// read may return fewer bytes than asked for.
		while (n < echo.length)
			n += in.read(echo, n, echo.length - n);
		assertArrayEquals(message, echo);
		s.close();
		ss.close();
	}
}
