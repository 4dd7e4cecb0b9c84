/*
 * Runs script work for one KView on a background thread. sendEvent and sendScript add items to two
 * bounded queues under the object's lock and call activate, which wakes the worker or starts a new
 * one. run drains events before scripts, reports each finished item to the view's current
 * document, and ends the thread after an idle wait. A JSAbortException from any item empties both
 * queues.
 */
package danger.kimba;

public class KDEventDispatcher implements Runnable, KDScriptHandler {
    /**
     * Idle timeout for the wait in run, in milliseconds: 300000 ms is five minutes.
     */
    private static final int KEEP_ALIVE_INTERNAL = 300000;
    public static final String sName = "KBWSR:JSEventDisp";
    /**
     * Each queue holds at most this many items; sendEvent and sendScript silently drop work once a
     * queue is full.
     */
    private static final int MAX_QUEUE_LENGTH = 100;
    
    static final boolean IS_DEBUG = false;

    private KQueue mEventQueue;
    private KQueue mScriptQueue;
    
    /**
     * Null whenever no worker is running. run sets it to null under the lock before it exits, so
     * activate, which also runs under the lock, starts a new thread instead of notifying one that
     * is finishing.
     */
    private Thread mThread;
    private KView mView;
    
    private final boolean isNodeInputTextField(KDNode node) {
        boolean retVal = false;
        if (node == null) return false;
        
        if (node instanceof KDHTMLInputElement) {
            switch (((KDHTMLInputElement) node).getInputType()) {
                case 1:
                case 2:
                    retVal = true;
                    break;
            }
        } else if (node instanceof KDHTMLTextAreaElement) {
            retVal = true;
        }
        return retVal;        
    }
        
    public void run() {
        while (true) {
            // Events always come first: a script queued behind events waits until the event queue
            // is empty.
            if (!mEventQueue.isEmpty()) {
                KDHTMLEvent event = (KDHTMLEvent) mEventQueue.dequeue();

                try {
                    // events of type -2 only reach the document callback
                    if (event.mType != -2) {
                        event.dispatch();
                    }
                    
                    // The document is fetched after each item rather than cached, so the callback
                    // goes to whichever document the view holds at that moment. The callback is
                    // skipped when there is no document.
                    KDHTMLDocument document = mView.getHTMLDocument();
                    if (document != null) {                    
                        document.handleEventCallback(event);
                        document = null;
                    }
                } catch (JSAbortException e) {
                    // An abort discards all pending events and scripts, not only the current one.
                    clear();
                } catch (Throwable t) {
                   if (KDEBUG.DEBUG_ERROR) {
                        String name = event.name();
                        String loc = (name == null)  ? "event type: " + event.mType: "event " + name;
                        KDEBUG.print("[JSEventDisp.run] caught " + t + " handling " + loc);
                        if (KDEBUG.DEBUG_VERBOSE) t.printStackTrace();                                        
                   }                                        
                }                
                event = null;
            }
            
            else if (!mScriptQueue.isEmpty()) {
                KDScript script = (KDScript) mScriptQueue.dequeue();
                try {
                    script.run();
                    
                    KDHTMLDocument document = mView.getHTMLDocument();
                    if (document != null) {                    
                        document.handleEventCallback(null);
                        document = null;
                    }                    
                } catch (JSAbortException e) {
                    clear();
                }
                script = null;
            } else {
                try {
                    synchronized(this) {
                        // The queues are checked again under the lock because a sender may have
                        // enqueued between the checks above and here. Waiting only when both are
                        // empty avoids sleeping through that item, and the re-check after the wait
                        // decides whether to exit or loop.
                        if (mEventQueue.isEmpty() && mScriptQueue.isEmpty())
                            wait(KEEP_ALIVE_INTERNAL);
                        if (mEventQueue.isEmpty() && mScriptQueue.isEmpty()) {
                            mThread = null;
                            return;
                        }
                    }
                } catch(InterruptedException ie) { /* Keep Going */ }
            }
        }                
    } 
    
    private final void beginProfile(KDHTMLEvent event) { 
    }

    private final void endProfile(KDHTMLEvent event) {
    }  
        
    public void sendEvent(final KDHTMLEvent e) {
        synchronized(this) {
            // Holding the lock makes the size check, the enqueue and activate one step with
            // respect to run's idle check.
            if (mEventQueue.size() >= MAX_QUEUE_LENGTH) {
                return;
            }
            
            mEventQueue.enqueue(e);
            activate();            
        }
   }

   public void sendScript(final KDScript s) {
        synchronized(this) {
            if (mScriptQueue.size() >= MAX_QUEUE_LENGTH) {
                return;
            }
            
            mScriptQueue.enqueue(s);
            activate();
        }
    }

    public void clear() {
        synchronized(this) {
            mEventQueue.clear();
            mScriptQueue.clear();
        }
    }      
    
    private final void activate() {
        boolean isAlive;
        if (mThread != null) {
            isAlive = mThread.isAlive();
        } else {
            isAlive = false;
        }
        
        // notify is legal here because every caller holds this object's lock. A dead or missing
        // thread is replaced by a new one named sName.
        if (isAlive) {
            notify();
        } else {
            mThread = new Thread(this, sName);
            mThread.start();
        }     
    }
    
    KDEventDispatcher(KView view) {
        mView = view; 
        mEventQueue = new KQueue();
        mScriptQueue = new KQueue();
    }
}
