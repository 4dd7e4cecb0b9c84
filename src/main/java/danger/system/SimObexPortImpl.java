package danger.system;

import danger.util.DEBUG;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The simulator's OBEX port: an OBEX server on a local TCP port (com.danger.obex.port, default
 * 6650, loopback only). It takes CONNECT, PUT and DISCONNECT, one connection at a time, and
 * hands each object pushed to ObexPort.deliver.
 */
public class SimObexPortImpl extends ObexPort implements Runnable
{
	static final int kConnect = 0x80;
	static final int kDisconnect = 0x81;
	static final int kPut = 0x02;
	static final int kPutFinal = 0x82;
	static final int kContinue = 0x90;
	static final int kSuccess = 0xA0;
	static final int kBadRequest = 0xC0;
	static final int kUnsupportedType = 0xCF;

	static final int kHeaderName = 0x01;
	static final int kHeaderType = 0x42;
	static final int kHeaderBody = 0x48;
	static final int kHeaderEndOfBody = 0x49;

	/**
	 * 8192 bytes, sent in the CONNECT reply as the two bytes 0x20 0x00.
	 */
	static final int kMaxPacket = 0x2000;

	ServerSocket mServer;

	void listen()
	{
		// A property that is not a number throws NumberFormatException out of listen().
		int port = Integer.parseInt(System.getProperty("com.danger.obex.port", "6650"));
		try
		{
			// Backlog of one, bound to loopback, so only this machine can connect.
			mServer = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
		}
		catch (IOException e)
		{
			DEBUG.p("SimObexPortImpl: cannot listen on port " + port + ": " + e);
			return;
		}
		// Daemon, so the listener never keeps the JVM running.
		Thread t = new Thread(this, "ObexListener");
		t.setDaemon(true);
		t.start();
	}

	public void run()
	{
		// Connections are served one after another: the next accept() waits until serve() returns.
		while (true)
		{
			try
			{
				Socket s = mServer.accept();
				try
				{
					serve(s.getInputStream(), s.getOutputStream());
				}
				finally
				{
					// Closed even when serve() throws; the IOException is logged and the loop
					// accepts again.
					s.close();
				}
			}
			catch (IOException e)
			{
				DEBUG.p("SimObexPortImpl: " + e);
			}
		}
	}

	/**
	 * Answers the requests of one connection until it disconnects or closes.
	 */
	void serve(InputStream in, OutputStream out) throws IOException
	{
		DataInputStream data = new DataInputStream(in);
		String name = null;
		String type = null;
		ByteArrayOutputStream body = new ByteArrayOutputStream();

		while (true)
		{
			// End of stream ends the connection without a reply.
			int opcode = data.read();
			if (opcode < 0)
				return;
			// The length counts the opcode and these two length bytes, so the rest of the packet
			// is length - 3 bytes.
			int length = data.readUnsignedShort();
			byte[] packet = new byte[length - 3];
			data.readFully(packet);

			// CONNECT reply of 7 bytes: code, length 0x0007, version 0x10, flags 0, then the
			// two-byte maximum packet size.
			if (opcode == kConnect)
			{
				// version 1.0, no flags, our largest packet
				out.write(new byte[] { (byte)kSuccess, 0, 7, 0x10, 0,
					(byte)(kMaxPacket >> 8), (byte)kMaxPacket });
			}
			else if (opcode == kPut || opcode == kPutFinal)
			{
				int at = 0;
				while (at < packet.length)
				{
					// The top two bits of the header ID give its form: 0x80 has a one-byte value
					// (2 bytes in all), 0xC0 a four-byte value (5 in all). The rest carry a
					// two-byte length that counts the ID and the length itself.
					int header = packet[at] & 0xFF;
					int kind = header & 0xC0;
					if (kind == 0x80)
					{
						at += 2;
						continue;
					}
					if (kind == 0xC0)
					{
						at += 5;
						continue;
					}
					int headerLength = ((packet[at + 1] & 0xFF) << 8) | (packet[at + 2] & 0xFF);
					int start = at + 3;
					int count = headerLength - 3;
					// count excludes the three bytes of ID and length.
					if (header == kHeaderName)
						name = unicode(packet, start, count);
					else if (header == kHeaderType)
						type = new String(packet, start, (count > 0 && packet[start + count - 1] == 0) ? count - 1 : count, "US-ASCII");
					else if (header == kHeaderBody || header == kHeaderEndOfBody)
						body.write(packet, start, count);
					at += headerLength;
				}
				// A non-final PUT gets Continue, and name, type and body keep building across
				// packets until PUT final.
				int response = kContinue;
				if (opcode == kPutFinal)
				{
					// Each object is delivered once, then the state is reset so the next PUT
					// starts empty.
					response = deliver(name, type, body.toByteArray()) ? kSuccess : kUnsupportedType;
					name = null;
					type = null;
					body.reset();
				}
				out.write(new byte[] { (byte)response, 0, 3 });
			}
			else if (opcode == kDisconnect)
			{
				out.write(new byte[] { (byte)kSuccess, 0, 3 });
				return;
			}
			else
			{
				// Any other opcode gets Bad Request, and the connection stays open.
				out.write(new byte[] { (byte)kBadRequest, 0, 3 });
			}
			out.flush();
		}
	}

	/**
	 * A name header: big-endian UTF-16 ending in a NUL character.
	 */
	static String unicode(byte[] b, int start, int count) throws IOException
	{
		// Drops the closing NUL: the name "AB" arrives as 00 41 00 42 00 00, count 6, and decodes
		// from 4 bytes.
		if (count >= 2 && b[start + count - 1] == 0 && b[start + count - 2] == 0)
			count -= 2;
		return new String(b, start, count, "UTF-16BE");
	}
}
