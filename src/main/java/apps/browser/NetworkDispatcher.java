package apps.browser;

import danger.app.Listener;
import danger.io.Storable;

import java.io.IOException;
import java.util.Vector;

/**
 * Forwards messages to KBWSR servers.
 */
public class NetworkDispatcher implements Runnable {
    
    boolean mCheckPendingMessages;
    Vector mQueue = new Vector();
    ConnectionPoolWorker mPendingWorker;

    ConnectionPool mConnectionPool = new ConnectionPool();
    
    private static final void _debug(String s)
    {
        BDEBUG.print("[NetDisp] " + s);
    }



    /**
     * Sends request to KBWSR server.
     */
	void sendRequest(RequestMessage requestMessage)
	{
        synchronized ( mQueue ) {
            if ( BDEBUG.NETWORK_VERBOSE ) {
            	int msgCount = requestMessage.getMessagesCount();
            	if ( msgCount == 1 ) {
            	    _debug("add to queue: " + requestMessage.getMessage().toString());
	            }
	            else {
                    _debug("add to queue: multi_msg["+msgCount+']');
                }
            }
            
            mQueue.addElement(requestMessage);
            
            // notify dispatcher that a new element is in the queue.
            mQueue.notify();
        }
	}

    /**
     * Cancel request from KBWSR server.
     */
    void cancelRequestForListener(Listener l)
    {
        synchronized (mQueue) {
                      int size = mQueue.size();
                      for(int i=0; i<size; i++)
                      {
                                RequestMessage rm = (RequestMessage)mQueue.elementAt(i);
                                // Removal shifts later elements down, so the index is stepped back
                                // to check the one that moved in.
                                if(rm.mListener == l)
                                {
                                    //remove corresponding request from queue
                                    mQueue.removeElementAt(i);
                                    //shrink array-szie
                                    size--;
                                    //check the element that moved into this slot
                                    i--;
                                }
                      }
       
                      // go through workers, find out if one is currently involved with
                      // a connection that has to be closed
                      size = mConnectionPool.getNumWorkers();
                      for(int i=0; i<size; i++){
                              ConnectionPoolWorker worker = mConnectionPool.getWorker(i);
                              if(worker.isBusy()){
                                      RequestMessage rm = worker.getActiveRequest();
                                      if(rm!=null && rm.mListener==l){
                                              //cancel request
                                              worker.cancelRequest();
                              
                                              //there can only be at most one request for one listener, so...
                                              return;
                                      }
                              }
                      }
        }
    }

    /**
     * Is called when the status of network connection changed and new
     * requests can be sent again.
     */
    void connectionStatusChanged(int netState) {
        // Only states of 8 or more trigger resending pending work.
        if (netState >= 8) {
            synchronized(mQueue) {
            	mCheckPendingMessages = true;
                mQueue.notify();
            }
        }
    }

    // remember the worker whose last request has to be resent
    // and wake up the dispatcher thread
    void handlePendingRequest(ConnectionPoolWorker pendingWorker) {
        synchronized(mQueue){
        	mPendingWorker = pendingWorker;
            mQueue.notify();
        }
    }

    void closeConnections() {
        int nCount = mConnectionPool.getNumWorkers();
        for (int i = 0; i < nCount; i++) {
            ConnectionPoolWorker worker = mConnectionPool.getWorker(i);
            worker.cancelRequest();
        }
    }
    
    
    /**
     * Run loop of this class.
     */
    public void run() {
                
        // Never exits; every error is caught so the dispatcher thread keeps running.
        while (true) {
        	RequestMessage requestMessage = null;
    		try {
    		    // first check if there are any pending requests to be
    		    // resent
    		    synchronized(mQueue){
    		    	if(mPendingWorker!=null){
    		    		if(mPendingWorker.isPending()){
    		    			mPendingWorker.resendRequestMessage();
    		    			mPendingWorker = null;
    		    			// Loops back to check again before the queue is looked at.
    		    			continue;
    		    		}
    		        }
    		    	// get Message from queue to see to what worker it has to
    		    	// be sent
    		        if ( mQueue.isEmpty() ) {
                        if ( BDEBUG.NETWORK_VERBOSE ) {
                            _debug("request queue empty, wait...");
                        }
                        // No timeout; woken by sendRequest, connectionStatusChanged or
                        // handlePendingRequest.
                        mQueue.wait();
                    }
                    else{
        		    	// take the first request in the queue
        		        requestMessage = (RequestMessage)mQueue.firstElement();
                    }
    		    }
    
                if (requestMessage != null) {

	                // check if there is already a worker who is involved with this
	                // Listener and has a connection that can be reused...
                    ConnectionPoolWorker worker = mConnectionPool.getFreeConnectedWorker();   

                    if (worker != null) {
	                    
	                    if(BDEBUG.NETWORK_VERBOSE) {
                        	_debug("found free & connected worker "+worker.getIndex());
	                    }
            			    
			            synchronized(mQueue){
			            	// Re-read under the lock because cancelRequestForListener may have
			            	// removed the peeked request; an empty queue throws here and the outer
			            	// catch logs it.
			            	requestMessage = (RequestMessage)mQueue.firstElement();
                            mQueue.removeElementAt(0);
			    		}
			    		sendMessage(requestMessage, worker);
                    }
                    else
                    {
	                	
	                	// check if request message requires urgent handling 
	                	if(requestMessage.isUrgent()){
	                		// thread gets blocked as long as no free worker is available
            				// for now, wait for any task to finish via a lock object
	                		try{
	                			Object waitObj = mConnectionPool.getLock();
	                			
		                		synchronized(waitObj){
	
			                		worker = mConnectionPool.getFreeWorker();
			                		
			                		if(worker==null){
	
				                    	if(BDEBUG.NETWORK_VERBOSE) {
				                    		_debug("no worker found, wait...");
				                    	}
			                    	
					                	// Waits for a worker to finish; a spurious wake-up or a
					                	// taken worker leaves worker null and the request stays
					                	// queued for the next loop.
					                	waitObj.wait();
					                	worker = mConnectionPool.getFreeWorker();
			                		}
			                	}
		                		
		                		if(worker!=null){
				                	if(BDEBUG.NETWORK_VERBOSE) {
				                	    _debug("found free worker "+worker.getIndex());
				                	}
				                	synchronized(mQueue){
				      			
					                	requestMessage = (RequestMessage)mQueue.firstElement();
					                    mQueue.removeElementAt(0);
								    }			
				                	
					                sendMessage(requestMessage, worker);			
		                		}
	                		}
	                		catch(Exception e){
	                			
	                		}
	                		
	                	}
		            	else{
        	            	// use a connected worker
        	            	worker = mConnectionPool.getConnectedWorker();
		            
        	            	if (worker == null) {
        	    			    // Falls back to the first worker, which is expected to connect
        	    			    // when sending.
        	    			    worker = mConnectionPool.getWorker(0);
        	                    
        	    	            if(BDEBUG.NETWORK_VERBOSE) {
        	    	                _debug("no connected worker, use worker[0]");
        	    	            }
        	    			}
        	    			else{
        	                    if (BDEBUG.NETWORK_VERBOSE) {
        	                        _debug("found connected worker "+worker.getIndex());
        	                    }
        	    			}
		    			    			    			
				            synchronized(mQueue){
				            	requestMessage = (RequestMessage)mQueue.firstElement();
				                mQueue.removeElementAt(0);
						    }
				            sendMessage(requestMessage, worker);
			    	                	
                        }
                    } 
                }
		            
	            // Read outside the queue lock; a flag set just after it is cleared waits for the
	            // next pass.
	            if(mCheckPendingMessages){
	            	mCheckPendingMessages = false;
       	           	handlePendingMessages();
	            }
            } 
            catch (OutOfMemoryError oome) {
                // Reports low memory to the browser as an event, and the loop continues.
                Browser.getInstance().sendEvent(32866, 0, 0, null);
            }
            catch (Throwable t) {
                if (BDEBUG.DEBUG_ERROR) {
                    BDEBUG.print("[NetDisp] caught "+t);
                    t.printStackTrace();
                }
            }
        }
	}

	void sendMessage(RequestMessage request, ConnectionPoolWorker worker) throws Exception{
        if (request.isMetaData()) {
            try {
                if (request.isMetaDataPersistent()) {
                    worker.sendPersistentMetaMessage(request);
                } else {
                    worker.sendTransientMetaMessage(request);
                }
            } catch (IOException ioe) {
                if (BDEBUG.NETWORK_VERBOSE) {
                    _debug("send meta msg '"+request.getMessage().toString()+"' caught "+ioe);
                }
            }
        }
	    else{
            // send the request to KBWSR server
            worker.sendRequestMessage(request);
        }
	}

    void handlePendingMessages() {
    	int nCount = mConnectionPool.getNumWorkers();
    	for(int i=0; i<nCount; i++){
      			ConnectionPoolWorker worker = mConnectionPool.getWorker(i);
    			if(worker.isPending()){
    		        if(BDEBUG.NETWORK_VERBOSE) {
    		            _debug("worker ["+i+"]: resend request");
    		        }
    	            worker.resendRequestMessage();
    			}
    	}
    }


    /**
     *  Sends a response to a certificate approval or authentication request
     *  message to the KBWSR server.  Finds the connection worker who is active
     *  for the given Browser listener to send the response to.  If no such
     *  connection worker can be found then this throws an IOException.
     *
     *  @param responseMessage the response message to send
     *  @param browserInstListener the Browser listener instance requesting that
     *      the message be sent using the worker attached to it
     *  @param originalRequestID the original ID of the request message that
     *      caused this certificate request
     */
    void sendSSLCertOrAuthResponse( Storable responseMessage, Listener browserInstListener,
        int originalRequestID ) throws IOException
    {
        boolean foundWorker = false;
        if ( !( responseMessage instanceof CertificateApprovalResponseMessage ) &&
             !( responseMessage instanceof AuthenticationInformationResponseMessage ))
        {
            // Only certificate approval or authentication responses are accepted.
            throw new IOException();
        }
        int nNumConnections = mConnectionPool.getNumWorkers();
        for( int i = 0; i < nNumConnections; i++ ) {
            ConnectionPoolWorker worker = mConnectionPool.getWorker(i);
            if ( worker.isBusy() )
            {
                RequestMessage activeRequest = worker.getActiveRequest();
                if ( ( activeRequest != null ) && ( activeRequest.mListener==browserInstListener ))
                {
                    // Flags for the wrapped response, sent without a listener.
                    int requestFlags = 24;
                    RequestMessage outgoingResponseMessage = new RequestMessage(  null, // no Listener for the response
                        responseMessage, requestFlags );
                    worker.sendCertOrAuthResponse( outgoingResponseMessage, originalRequestID );
                    foundWorker = true;
                    break;
                }
            }
        }
        if ( !foundWorker ) {
            throw new IOException();
        }
    }


    
	// Construction
    public NetworkDispatcher() {
        Thread dispatcherThread = new Thread(this, "KBWSR:NetDisp");
        // The dispatcher thread starts in the constructor, so run() may see fields before
        // construction finishes.
        dispatcherThread.start();
    }
}
