/*
 * Wraps another InputStream and reports each skip and read to an InputStreamStatus. That status is
 * registered with the shared InputStreamStatusMonitor on construction and deregistered on close.
 * Each reporting call runs start() before delegating and end() afterwards, passing a message and a
 * count. mark, reset and markSupported delegate without reporting.
 */
package apps.browser;

import java.io.IOException;
import java.io.InputStream;

public class MonitoredInputStream extends java.io.InputStream {

    private InputStream mStream;
    private InputStreamStatus mInputStreamStatus;


    synchronized public void reset() 
    throws java.io.IOException {
	mStream.reset();
    }

    public boolean markSupported() {
	return mStream.markSupported();
    }

    synchronized public void mark(int readlimit) {
	mStream.mark(readlimit);
    }

    public long skip(long n) 
    throws java.io.IOException {
	start("calling skip(" + n + ')');
	long nReturn = mStream.skip(n);
	// The long skip count is cast to int for end(), so counts beyond the int range wrap.
	end("skip returned " + nReturn, (int)nReturn);
	
	return nReturn;
    }

    public int read() 
    throws java.io.IOException {
	start("calling read()");
	int nReturn = mStream.read();
	// Always reports a count of 1, whatever value the wrapped read() returns, including -1 at end
	// of stream.
	end("read() returned 1", 1);

	return nReturn;
    }

    public int read(byte b[]) 
    throws java.io.IOException {
	start("calling read(bytes " + b.length + ')');
	int nReturn = mStream.read(b);
	// nReturn can be -1 at end of stream and is passed to end() unchanged.
	end("read(bytes) returned " + nReturn, nReturn);

	return nReturn;
    }

    public int read(byte b[], int off, int len) 
    throws java.io.IOException {
	start("calling read(bytes, " + off + ", " + len + ')');
	int nReturn = mStream.read(b, off, len);
	end("read(bytes, " + off + ", " + len + ") returned " + nReturn, nReturn);

	return nReturn;
    }

    public void start(String msg) {
	mInputStreamStatus.start(msg);
    }

    public void end(String msg, int n) {
	mInputStreamStatus.end(msg, n);
    }

    public void close() throws java.io.IOException {
	mInputStreamStatus.close();

	InputStreamStatusMonitor.getMonitor().deregister(mInputStreamStatus);
	super.close();
    }


    public MonitoredInputStream(InputStream stream, int nPortNumber) {
	mStream = stream;
	mInputStreamStatus = new InputStreamStatus(nPortNumber);
	InputStreamStatusMonitor.getMonitor().register(mInputStreamStatus);
    }
    
}
