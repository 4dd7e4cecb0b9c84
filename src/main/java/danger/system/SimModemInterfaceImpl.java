/*
 * Hands out the streams of a TCP connection to the local host, on the port named by a system
 * property, as the modem's input and output; open, close and the timeout call do nothing.
 */
package danger.system;

import danger.io.ATInterfaceImpl;
import danger.util.DEBUG;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class SimModemInterfaceImpl implements ATInterfaceImpl {

	static String sFoo = "";
	
	static InputStream sInStream;
	static OutputStream sOutStream;
	
	public void open(int mode) {}
	public void destroy() {}
	public void setReadTimeout(int size) {}
	public InputStream getInputStream() {
		return sInStream;
	}
	public OutputStream getOutputStream() {
		return sOutStream;
	}
	public void close() {}

	public SimModemInterfaceImpl() throws Exception {
		// The streams are static, so only the first successful construction connects and later
		// instances share that socket.
		if (null == sInStream) {
			int port = Integer.parseInt(System.getProperty("com.danger.ATInterface.ModemPort", "0"));
		    try {
		    	Socket s = new Socket(InetAddress.getByName("127.0.0.1"), port);
		    	sInStream = s.getInputStream();
		    	sOutStream = s.getOutputStream();
			} catch (Throwable t) {
				t.printStackTrace();
				DEBUG.p("Error setting simulator modem i/o to port '" + port + "'");
				throw new Exception("Could not open simulator modem interface");
			}
		}
	}	
}
