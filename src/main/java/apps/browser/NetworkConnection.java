/*
 * Manages one socket connection to the configured web proxy and the object streams layered on it.
 * connect() checks authentication, a pending disconnect and the proxy settings, then opens the
 * socket and wraps it in an ObjectOutputStream and a NetworkObjectInputStream. Failures are
 * recorded as an error code plus an extended code rather than thrown. closeConnection() may run on
 * another thread while connect() is blocked; the two flags let connect() notice this and drop its
 * result. Sending and reading need a successful connect() first.
 */
package apps.browser;

import danger.io.NoServiceException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Socket;
import danger.io.Storable;
import danger.system.Authentication;
import danger.system.NetworkStatus;
import danger.system.NoServiceErrorHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class represents an outgoing peer to peer network connection.
 */
public class NetworkConnection {
    
    void _debug(String s) {
        BDEBUG.print("[NetConn] " + s);
    }
    
    /**
     * Codes set in this class: 0 none, -1 general I/O error, -4 authentication failed, -5 service
     * error, with getErrorExt giving the detail.
     */
    int getLastError() {
        return mError;
    }
    
    void setError(int err) {
    	mError = err;
    }
    
    void clearError() {
    	mError = 0;
    }
    
    void setErrorExt(int err) {
    	mErrorExt = err;
    }
    
    int getErrorExt() {
    	return mErrorExt;
    }

    /**
     * Leaves its outcome in mError, mErrorExt and mSocket instead of returning it, so callers
     * check getLastError() and getIsConnected() afterwards.
     */
    void connect() {
        clearError();

            int nAuthError = Authentication.getAuthenticationError();
            // A positive authentication error stops before any socket work, and the authentication
            // code is kept as the extended error.
            if (nAuthError > 0) {
                mError = -4; // authentication failed
                mErrorExt = nAuthError;
            	return;
            }
            
    	    // a disconnect was requested meanwhile: drop this connect
    	    if (mPendingDisconnect) {
    	        // Clearing the flag consumes the disconnect request, so the next connect() runs
    	        // normally.
    	        mPendingDisconnect = false;
    	        return;
    	    }
            
            // check for the proxy information - if it's not available we won't
            // be able to do any networking: return an error
            String pProxyMachine = Pref.getProxyMachine();
            int nProxyPort = Pref.getProxyPort();
            if (pProxyMachine == null || nProxyPort == -1) {
               	if (BDEBUG.NETWORK_INFO) {
               	    _debug("missing web proxy host/port");
               	}
               	mError = -5;        // service error
               	mErrorExt = 12;     // 'proxy error'
                return;
            }
        
            synchronized (NetworkConnection.this)
            {   
                // Set before the socket exists so that closeConnection() on another thread marks a
                // pending disconnect rather than only closing.
                mConnectingInProgress = true;
	        }
    
            try {   
                synchronized (NetworkConnection.this)
    	        {                     
                    // Assigned under the same lock that closeSocket() takes, so closeSocket() sees
                    // either null or the new socket.
                    mSocket = new Socket();            
                }
                
                if (BDEBUG.NETWORK_INFO) {
                    _debug("begin connect ("+pProxyMachine+", "+nProxyPort+')');
                }

                mSocket.connect(pProxyMachine, nProxyPort, 4);

                OutputStream nativeOutputStream = mSocket.getOutputStream();
                InputStream nativeInputStream = mSocket.getInputStream();
                
                // In monitoring builds the raw input is wrapped so each read is reported to the
                // stream status monitor.
                if (BDEBUG.ISMON) {
                    nativeInputStream = new MonitoredInputStream(nativeInputStream,
                                                                 mSocket.getLocalPort());
                }
                
                mObjectOutputStream = new ObjectOutputStream(nativeOutputStream);         
                mObjectInputStream = new NetworkObjectInputStream(nativeInputStream);

                // connection status changed here
                ConnectionPool.connectionStatusChanged(true);

            } catch (NoServiceException nse) {

                if (BDEBUG.NETWORK_INFO) {
                    _debug("caught NoServiceEx, err="+nse.getResult());
                }
                // If a disconnect was requested during the connect, the failure is expected, and
                // no error is recorded.
                if (!mPendingDisconnect) {
                	// no service error occured
	                closeSocket();
	                mError = -5;
	                mErrorExt = nse.getResult();
                }
            } catch (IOException ioe) {

                if (!mPendingDisconnect) {
                    // an error occured
                    if (BDEBUG.NETWORK_INFO) {
                        _debug("caught "+ioe);
                    }
                    closeSocket();
                    
                    // might be a NetworkStatus error
                    int ns = NetworkStatus.instance().getState();
                    // Maps the IOException by network state: states up to 3 give -5 with extended
                    // code 9, state 4 gives -5 with 10, and states 5 and above count as a general
                    // I/O error (-1).
                    if (ns < 5) {
                        if (BDEBUG.NETWORK_INFO) {
                            _debug("native socket threw wrong IOException!!!");
                            _debug("net-stat="+NoServiceErrorHandler.getErrorString(ns));
                        }
                        mError = -5;
                        if (ns <= 3) {
                        	mErrorExt = 9; //'no radio coverage'
                        } else {
                        	mErrorExt = 10; // SERVICE_ERROR 'none available'
                        }
                    } else {
                        // general I/O error
                        mError = -1;
                    }
                }
                
            } catch (OutOfMemoryError oome) {
                // Rethrown so that running out of memory is not swallowed by the catch-all below,
                // which only logs and leaves mError at 0.
                throw oome;
            } catch (Throwable t) {
                if (BDEBUG.NETWORK_INFO) {
                    _debug("caught "+t);
                }
            }
    
            synchronized (NetworkConnection.this)
    	    {	
            	// Cleared before the pending check, so any closeConnection() from here on just
            	// closes the socket.
            	mConnectingInProgress = false;
    	    }
          
    	    // A disconnect requested during the connect is consumed here; closeConnection() has
    	    // already closed the socket itself.
    	    if (mPendingDisconnect) {
    	        mPendingDisconnect = false;
    	    } else {
                if (BDEBUG.NETWORK_VERBOSE) {
                    if (mSocket != null) {
   	                    _debug("connected");
                    }
                }
            }
    }
      
    // closes the socket and reports the connection as gone.
    void closeConnection() {
        
        //is the connection getting set up?
        //then let the connect thread know about the disconnect
        synchronized (NetworkConnection.this) {
	        // Only flags the disconnect while connect() is in progress. The socket is closed in
	        // either case and the status change is reported even when no socket was open.
	        if (mConnectingInProgress) {
	            mPendingDisconnect = true;
	        }
    	}
    	closeSocket();
    	ConnectionPool.connectionStatusChanged(false);
    }
    
    private final void closeSocket() {
	    synchronized (this) {
	        if (mSocket != null) {
	            if (BDEBUG.NETWORK_INFO) {
	                _debug("close socket");
	            }
                mSocket.close();
                mSocket = null;
            }
            if (mObjectInputStream != null) {
                mObjectInputStream.close();
            }
        }
    }
    
    /**
     * True from the moment connect() creates the socket, even before the connect call returns,
     * until closeSocket() clears it.
     */
    boolean getIsConnected() {
        boolean result = false;
        if (mSocket != null) {
            result = true;
        }
        return result;
    }
    
    /**
     * Sends a RequestMessage to KBWSR server.
     */
    void sendRequest(RequestMessage request, ConnectionPoolWorker worker)
      throws IOException {

        // set the request message in the ObjectInputStream to be able to get
        // the message that got sent when it comes back from the server
        mObjectInputStream.setRequestMessage(request);
        
        // Worker and progress listener are set on the input stream before any message is written,
        // so they are in place when the reply is read.
        mObjectInputStream.setWorker(worker);
        
        if (request.mListener instanceof NetworkProgressListener) {
            mObjectInputStream.setProgressListener(
                    (NetworkProgressListener) request.mListener);
        }
        
	    int nNumMessages = request.getMessagesCount();
	    int nCount = request.getNumMessagesFullfilled();
	    // Starts after the messages already fulfilled, so a resend writes only the rest. For
	    // example, 3 messages with 1 fulfilled writes indexes 1 and 2.
	    for (int i = nCount; i < nNumMessages; i++) {
	        writeObject(request.getMessage(i));
	    }
    }
    
    /**
     * Sends a single message to KBWSR server.
     */
    void sendMessage(Storable msg)
      throws IOException {
      
        writeObject(msg);
    }

    void writeObject(Storable msg) throws IOException {
        if (BDEBUG.NETWORK_VERBOSE) {
            _debug("write "+msg);
        }

        mObjectOutputStream.writeObject(msg);
        // Flushed after each message so it goes out at once instead of waiting in a buffer.
        mObjectOutputStream.flush();
    }
    
    /**
     * Reads an object from KBWSR server.
     */
    Storable readObject()
    throws IOException {
        return mObjectInputStream.readObject();
    }
    
    ObjectInputStream getInputStream() {
        return mObjectInputStream;
    }
    
    static final int ENCRYPTION_FLAG = 4;
    
    private Socket mSocket;
    private ObjectOutputStream mObjectOutputStream;
    private NetworkObjectInputStream mObjectInputStream;
    
    /**
     * Shared between connect() and closeConnection(), which may run on different threads.
     */
    private boolean mConnectingInProgress;
    private boolean mPendingDisconnect;
    
    private int mError;
    private int mErrorExt;
}
