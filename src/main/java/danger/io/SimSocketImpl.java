package danger.io;

import danger.system.NetworkStatus;

import java.util.Vector;

//
// I.o. which doesn't require native implementation.
//    Uses Java sockets and streams.
//
public class SimSocketImpl extends SocketImpl {
    private java.net.Socket mSocket;

    private boolean mNoDelay;
    private boolean mLingerEnabled;
    private int mLingerDelay;
    private boolean mKeepAliveEnabled;

    /**
     * Radio states kept in the static mRadioState, shared by every socket in the process.
     */
    static final int kRadioDisconnected = 1;
    static final int kRadioNotResponding = 2;
    static final int kRadioDataOutOfRange = 3;
    static final int NETWORK_ERROR = 4;
    static final int kRadioConnected = 5;

    private static int mRadioState = kRadioConnected;

    /**
     * Connects the Socket to the host.
     *
     * @param  host     a String specifying the host name 
     * @param  port     an int specifying the port to establish the connection on
     * @param  options  an int describing the connect options.
     * @throws  IOException  if a network error occurs
     */
    public SocketImpl connect( String host, int port, int options, int timeout) throws java.io.IOException {
        // Checks run in this order: network status 1 fails at once, a radio not responding stalls
        // 30 seconds and then fails, a disconnected radio fails at once.
        if (NetworkStatus.instance().getState() == 1) {
            throw new NoServiceException( kRadioNotResponding, "");
        }

        if (mRadioState == kRadioNotResponding) {
           /*
            *  Simulate that the service is stalled.
            */
           try { Thread.sleep( 30000); } catch (InterruptedException e) {}

           throw new NoServiceException( 9, "No radio signal");
        }

        if (mRadioState == kRadioDisconnected) {
           throw new NoServiceException( 9, "No radio signal");
        }

        // Every successful connect is delayed 2 seconds.
        try { Thread.sleep( 2000); } catch (InterruptedException e) {}

        // Option bit 4 selects the encrypted SimSecureSocket, whose handshake completes before
        // this returns.
        if ((options & 4) != 0) {
            mSocket = new danger.io.SimSecureSocket( host, port);
        }
        else {
            mSocket = new java.net.Socket( host, port);
        }

        // Registered so that setState can close it when the radio drops.
        mSockets.addElement( mSocket);

        return this;
    }

    /**
     * Get an InputStream for reading from the socket.
     *
     * @return an InputStream
     * @throws  IOException  if a network error occurs
     */
    public java.io.InputStream getInputStream() throws java.io.IOException {
        // Requires connect to have run; mSocket is null before that.
        return new SimInputStream( this, mSocket.getInputStream());
    }

    /**
     * Get an OutputStream for writing to the socket.
     *
     * @return an OutputStream
     * @throws  IOException  if a network error occurs
     */
    public java.io.OutputStream getOutputStream() throws java.io.IOException {
        return new SimOutputStream( this, mSocket.getOutputStream());
    }

    /**
     * Closes this socket.  No further operations are permitted on the socket
     * or its streams.
     */
    public void close() {
        if (mSocket != null) {
            try {
                mSocket.close();
            }
            catch (java.io.IOException ignore) {}

            // Removed from the registry even when the close failed.
            mSockets.removeElement( mSocket);
        }
    }

    /**
     * Set the read timeout for this socket.
     *
     * @param timeout  the timeout in milliseconds
     * @throws  SocketException  if a network error occurs
     */
    public void setSoTimeout( int timeout) throws java.net.SocketException {
        // Applied to the underlying socket, unlike linger and keep-alive below, which are only
        // recorded.
        mSocket.setSoTimeout( timeout);
    }

    /**
     * Get the read timeout for this socket.
     *
     * @return the timeout in milliseconds
     * @throws  SocketException  if a network error occurs
     */
    public int getSoTimeout() throws java.net.SocketException {
        return mSocket.getSoTimeout();
    }

    /**
     * Set the size of the underlying transport layer send buffer.
     *
     * @param size  the desired buffer size
     * @throws  SocketException  if a network error occurs
     */
    public void setSendBufferSize( int size) throws java.net.SocketException {
        mSocket.setSendBufferSize( size);
    }

    /**
     * Get the size of the underlying transport layer send buffer.
     *
     * @return the buffer size
     * @throws  SocketException  if a network error occurs
     */
    public int getSendBufferSize() throws java.net.SocketException {
        return mSocket.getSendBufferSize();
    }

    /**
     * Set the TCP_NODELAY option.
     *
     * @param on  true to turn TCP_NODELAY on, false to turn it off
     * @throws  SocketException  if a network error occurs
     */
    public void setTcpNoDelay( boolean on) throws java.net.SocketException {
        mSocket.setTcpNoDelay( on);
    }

    /**
     * Get the TCP_NODELAY option setting.
     *
     * @return true if TCP_NODELAY is on, false if off
     * @throws  SocketException  if a network error occurs
     */
    public boolean getTcpNoDelay() throws java.net.SocketException {
        return mSocket.getTcpNoDelay();
    }

    /**
     * Get the SO_LINGER option.
     *
     * @return the SO_LINGER option
     */
    public int getSoLinger() {
        // -1 means linger is disabled.
        return mLingerEnabled ? mLingerDelay : -1;
    }

    /**
     * Set the SO_LINGER option.
     *
     * @param on  true to turn SO_LINGER on, false to turn it off
     * @param linger  the linger timeout
     */
    public void setSoLinger( boolean on, int linger) {
        mLingerEnabled = on;
        mLingerDelay = linger;
    }

    /**
     * Get the TCP_KEEPALIVE option.
     *
     * @return the TCP_KEEPALIVE option
     */
    public boolean getKeepAlive() {
        return mKeepAliveEnabled;
    }

    /**
     * Set the TCP_KEEPALIVE option.
     *
     * @param on  true to keep the socket alive, false otherwise
     */
    public void setKeepAlive( boolean on) {
        mKeepAliveEnabled = on;
    }

    /**
     * Get the size of the underlying transport layer receive buffer.
     *
     * @return the buffer size
     */
    public int getReceiveBufferSize() {
        // Fixed at 65536; setReceiveBufferSize has no effect.
        return 0x10000;
    }

    /**
     * Set the size of the underlying transport layer receive buffer.
     *
     * @param size  the desired buffer size
     */
    public void setReceiveBufferSize( int size) {
    }

    /**
     * Get the local port to which this socket is connected.
     *
     * @return a TCP port 
     */
    public int getLocalPort() {
        return mSocket.getLocalPort();
    }

    /**
     * Start an SSL handshake.  This will block until a full handshake is 
     * complete.
     *
     * @throws  IOException  if a network error occurs or if SSL is not 
     *                       supported.
     */
    public void startSSLHandshake() throws java.io.IOException {
        throw new java.io.IOException( "SSL is not supported in the simulator");
    }

    /**
     * Starts one outage: not responding now, disconnected after downDelaySec, connected after
     * upDelaySec more. Calls during an outage are ignored; the lock keeps two concurrent calls
     * from both starting one.
     */
    public static void simulateRadioLoss( int downDelaySec, int upDelaySec) {
        synchronized ( mSockets) {
            if (mRadioState != kRadioConnected)
                return; //one case at a time

            System.out.println( "Simulating radio stopped responding\n");

            setState( kRadioNotResponding);

            new Thread( new RadioLossCase( downDelaySec, upDelaySec)).start();
        }
    }

    static void setState( int state) {
        // Sockets are closed before the state changes, so blocked reads and writes on them fail.
        // They stay in mSockets until their SocketImpl is closed.
        if (state == kRadioDisconnected) {
            int n = mSockets.size();

            for( int i = 0; i < n; i++) {
                try {
                    java.net.Socket s = (java.net.Socket)mSockets.elementAt( i);

                    s.close();
                }
                catch( Exception ignore) {}
            }
        }

        mRadioState = state;
    }

    private static Vector mSockets = new Vector();

    /**
     * Wraps the socket stream so reads stall while the radio is not responding. read(byte[], int,
     * int) is not overridden, so InputStream's default serves it through read() one byte at a
     * time.
     */
    private static class SimInputStream extends java.io.InputStream {
        final SimSocketImpl owner;

        private java.io.InputStream mIn;

        /**
         * Blocks, checking once a second, while the radio is not responding; otherwise returns 0.
         */
        public int SimulateRadio() {
            while( true) {
                if (mRadioState == kRadioNotResponding ) {
                   /*
                    *  Simulate that the service is stalled.
                    */
                    try { Thread.sleep( 1000); } catch (InterruptedException e) {}
                }
                else
                    return 0;
            }
        }

        /**
         * Checked before and after the read, so a byte that arrives during a stall is held back
         * until the radio recovers.
         */
        public int read() throws java.io.IOException {
            if ( SimulateRadio() < 0)
                return -1;

            int value = mIn.read();

            if ( SimulateRadio() < 0)
                return -1;

            return value;
        }

        public int read( byte[] buf) throws java.io.IOException {
            if ( SimulateRadio() < 0)
                throw new java.io.IOException("No radio signal");

            int n = mIn.read( buf);

            if ( SimulateRadio() < 0)
                throw new java.io.IOException("No radio signal");

            return n;
        }

        public SimInputStream( SimSocketImpl owner, java.io.InputStream in) {
            super();

            this.owner = owner;

            mIn = in;
        }
    }

    /**
     * Wraps the socket stream; while the radio is not responding, writes are discarded rather than
     * delayed, and the caller sees no error.
     */
    private static class SimOutputStream extends java.io.OutputStream {
        final SimSocketImpl owner;

        private java.io.OutputStream mOut;

        public void write( int value) throws java.io.IOException {
            if (mRadioState == kRadioNotResponding)
                return; // urkgh: at least it isn't poll

            mOut.write( value);
        }

        public void write( byte[] buf) throws java.io.IOException {
            if (mRadioState == kRadioNotResponding)
                return; // urkgh: at least it isn't poll

            mOut.write( buf, 0, buf.length);
        }

        public void write( byte[] buf, int offset, int length) throws java.io.IOException {
            if (mRadioState == kRadioNotResponding)
                return; // urkgh: at least it isn't poll

            mOut.write( buf, offset, length);
        }

        public SimOutputStream( SimSocketImpl owner, java.io.OutputStream out) {
            super();

            this.owner = owner;

            mOut = out;
        }
    }

    /**
     * Linger and keep-alive start disabled.
     */
    private void initFields() {
        mNoDelay = false;
        mLingerEnabled = false;
        mLingerDelay = 0;
        mKeepAliveEnabled = false;
    }

    public SimSocketImpl() {
        initFields();
    }
}
