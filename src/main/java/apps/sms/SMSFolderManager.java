package apps.sms;

import danger.app.Application;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;
import danger.internal.Date;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.parsing.SMSPDUParser;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.Settings;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.util.DEBUG;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * SINGLETON: SMSFolderManager extends Listener to receive SMS events, among them
 *            AutoSync notifications.<p>
 */
final class SMSFolderManager extends Listener implements SMSCommands, SMSResources
{

    
//////////////////////////////////////////////////
////////////////// Statics
//////////////////////////////////////////////////

    
    /////// DataStore names
    private static final String kDataStoreName = "ds:sms_messages_v3";                
    
    //////////// Singleton management
    private static final Object sSingleton      = new Object();    
    private static SMSFolderManager sInstance      = null;
    
    static final SMSFolderManager instance()
    {    
        // Creation is guarded by a lock so that concurrent first callers share one instance. The
        // constructor runs inside this lock.
        synchronized(sSingleton)
        {
            if(sInstance == null)
                sInstance = new SMSFolderManager();
        }
        
        return sInstance;
    }
    
    
//////////////////////////////////////////////////
////////////////// Event Receiver Methods
//////////////////////////////////////////////////    
    
    
    public final boolean receiveEvent(Event e)
    {
        switch(e.type)
        {
            case -48: {
				// Once the SIM is removed, the memory-full alert, its repeat timer and its marquee
				// are all cleared.
				if (!Hardware.isSIMPresent()) {
					//restore normal memory managment
					mMemoryFullAlert.hide();
					mMemoryFullTimer.stop();
					NotificationManager.marqueeAlertRemove(mMemoryFullMarquee);
				}

                return true;
            }
            case kCmd_RestoreMessagesFromDatastore :                
            {
                restoreMessagesFromDataStore();

                return true;
            }

            case -23 :                
            {
            	resolveAutoSyncConflicts();

                return true;
            }
            
            // This event re-posts the memory-full marquee. It is expected to come from
            // mMemoryFullTimer, which was created with this as its listener.
            case -26: {                
            	NotificationManager.marqueeAlertNotify(mMemoryFullMarquee);
            	return true;
            }      
        }
        return super.receiveEvent(e);
    }    
    
    
//////////////////////////////////////////////////
////////////////// Init Methods
//////////////////////////////////////////////////
    
    private SMSFolderManager()
    {
        String titleInbox = SMS.getInstance().getString(50);
        String titleDrafts = SMS.getInstance().getString(51);
        String titleSent = SMS.getInstance().getString(52);        
        String titleTrash = SMS.getInstance().getString(53);        
        String titleTempStorage = SMS.getInstance().getString(54);            

        // create the folders
        mInboxFolder       = new SMSMessageFolder(kInboxFolderID, titleInbox, 0);        
        mInboxFolder.setIcons(1);        
        mDraftsFolder      = new SMSMessageFolder(kDraftsFolderID, titleDrafts, 1);        
        mDraftsFolder.setIcons(4);        
        mSentFolder        = new SMSMessageFolder(kSentFolderID, titleSent, 2);                
        mSentFolder.setIcons(2);        
        mTrashFolder       = new SMSMessageFolder(kTrashFolderID, titleTrash, 3);                        
        mTrashFolder.setIcons(6);        
        mMessagePartsFolder = new SMSMessageFolder(kMessagePartsFolderID, titleTempStorage, 4);                                
        // the temp storage folder uses its own bitmaps
        mMessagePartsFolder.setOpenIcon(SMS.getInstance().getBitmap(15));
        mMessagePartsFolder.setClosedIcon(SMS.getInstance().getBitmap(20));                   
        Bitmap warningBMP = SMS.getInstance().getBitmap(-1005);
        String simfullmessage = SMS.getInstance().getString(56);
        mMemoryFullMarquee = new MarqueeAlert(simfullmessage, warningBMP, 1);
        mMemoryFullTimer = new Timer(10000, true, this);
        mMemoryFullAlert = SMS.getInstance().getAlert(102, SMS.getInstance());
        
        // create our storage variables
        mObservers         = new Vector();
        mMessages          = new Vector();
        // This is the initial SIM capacity in parts, until setSimSize replaces it.
        mSimSize = 30;
        mMessagePartsOnDeviceCount        = 0;
        mMessagePartsOnSIMCount        = 0;
        // Device capacity is counted in message parts. The default is 100 when the setting is
        // absent.
        mMaxMessagePartsOnDevice = Settings.getIntValue("sms_device_storage_size", 100);
        
        mDataStore = DataStore.findDataStore(kDataStoreName);
        DEBUG.p("SMS: findDataStore name: " + kDataStoreName);
        // A new datastore is created at version 6, with AutoSync turned on only when the config
        // option is set. An existing store below version 6 has all its records discarded instead
        // of being migrated.
        if(mDataStore == null)
        {
            boolean sync = false;
            if(Config.optionIsSet("sms_autosync_datastores"))
                sync = true;
            mDataStore = DataStore.createDataStore(kDataStoreName, sync);        
            mDataStore.setVersion(6);
            DEBUG.p("SMS: createDataStore name: " + kDataStoreName + " sync: " + sync);
        }
        else
        {
            int version = mDataStore.getVersion();
            if(version < 6)
            {                
                mDataStore.removeAllRecords();
                mDataStore.setVersion(6);
            }
        }
        
        // AutoSync notifications are sent to this object's receiveEvent, which resolves conflicts
        // by reloading the data.
        mDataStore.setAutoSyncNotifyee(this);
        
        // handle events
        Application.registerForEvent(this, -48);
    }
    
    
//////////////////////////////////////////////////
////////////////// Get Methods
//////////////////////////////////////////////////    
    
    
    final SMSMessageFolder getInboxFolder()
    {
        return mInboxFolder;
    }    
    
    final SMSMessageFolder getDraftsFolder()
    {
        return mDraftsFolder;
    }
    
    final SMSMessageFolder getSentFolder()
    {
        return mSentFolder;
    }
    
    final SMSMessageFolder getTrashFolder()
    {
        return mTrashFolder;
    }
    
    final SMSMessageFolder getMessagePartsFolder()
    {
        return mMessagePartsFolder;
    }    
    
    final void setSimSize(int s)
    {
    	mSimSize = s;
		updateMemoryFullNotification();
    }
    
    final int getSIMSlotMaxCount()
    {
    	return mSimSize;
    }

    final int getSIMSlotUsageCount()
    {
        return mMessagePartsOnSIMCount;
    }
    
    final int getDeviceSlotUsageCount()
    {
    	return mMessagePartsOnDeviceCount;
    }
    
    final int getDeviceSlotMaxCount()
    {    	
    	return mMaxMessagePartsOnDevice;
    }
    
    
    
    final boolean haveSpaceOnSIMForMessage(SMSMessageContainer smc)
    {
        synchronized(mMessages)
        {
            boolean return_val = false;
            // This is true when the message fits exactly. For example, with 28 of 30 slots used, a
            // message of size 2 fits and one of size 3 does not.
            if( (mMessagePartsOnSIMCount + smc.getMessageSize()) <= mSimSize)
            {
                return_val = true;
            }
            
            return(return_val);
        }
    }
    
    final boolean haveSpaceOnDeviceForMessage(SMSMessageContainer smc)
    {
        synchronized(mMessages)
        {
            boolean return_val = false;
            if( (mMessagePartsOnDeviceCount + smc.getMessageSize()) <= mMaxMessagePartsOnDevice)
            {
                return_val = true;
            }
            
            return(return_val);
        }
    }                
    
//////////////////////////////////////////////////
////////////////// 1.0  Observer Management
//////////////////////////////////////////////////    
    
    // minimalist observer management
    final void addObserver(Listener theObserver)
    {
        synchronized(mObservers)
        {
            // check if we already have this observer
            boolean found = false;            
            // Stale entries whose referent has been collected read as null and never match. They
            // are pruned in notifyObservers.
            int count = mObservers.size() - 1;
            for(int i = count; (i >= 0) && !found; i--)
            {
                // Observers are held weakly, so registering here does not keep a listener alive.
                WeakReference wRef = (WeakReference) mObservers.elementAt(i);
                Listener obs = (Listener) wRef.get();
                if(theObserver == obs)
                    found = true;
            }
            
            // add it if not found
            if(!found)
                mObservers.addElement(new WeakReference(theObserver));                
        }
    }

    
//////////////////////////////////////////////////
////////////////// 2.0  Message Manipulation
//////////////////////////////////////////////////            
    
//////////////////////////////////////////////////
////////////////// 2.1  Network
//////////////////////////////////////////////////            
    final void addPartToMessage(int slot, int sequence, String text, int storage, SMSMessageContainer smc)
    {
        
        smc.addMessagePart(slot, sequence, text, storage);
        
        // write message out to datastore        
        updateMessageInDataStore(smc);

        // a part was added, this could increase our memory full space, update accordingly        
        recalculateMemoryUsage();
        
        // notify observers            
        notifyObservers(32856, smc);
        
    }
    
    
//////////////////////////////////////////////////
////////////////// 2.2  Local
//////////////////////////////////////////////////                        
    final void addMessageToFolder(SMSMessageContainer smc, SMSMessageFolder f)
    {
        addMessageInternal(smc, f, true);

        // update the memory full notification
        updateMemoryFullNotification();
        
        // notify observers
        notifyObservers(32813, smc);
    }
    
    
    final void moveMessageToFolder(SMSMessageContainer smc, SMSMessageFolder f)
    {
        // move the message
        moveMessageInternal(smc, f);
        
        // notify observers                    
        notifyObservers(32814, smc);            
        // The removal event is sent before the add event, so observers can drop the message from
        // the old folder before showing it in the new one.
        notifyObservers(32813, smc);                
        
    }            

    final void moveAllMessagesInFolder(SMSMessageFolder from, SMSMessageFolder to)
    {
        // if we have no from or to, don't do anything
        if(from == null || to == null)
            return;
        
        // okay, move all messages from the from to the to folder
        synchronized(mMessages)
        {
            // loop through all the elements of from
            int count = from.size() - 1;
            // The loop walks backward because moving a message removes it from the from folder,
            // which shifts the later items.
            for(int i = count; i >= 0; i--)
            {
                SMSMessageContainer smc = (SMSMessageContainer) from.getItem(i);
                moveMessageInternal(smc, to);
            }
            
            // notify observers
            notifyObservers(32815, null);
        }
    }

    
    final void moveMessageToDevice(SMSMessageContainer smc)
    {        
        synchronized(mMessages)
        {
            // get the message parts
            Vector messageParts = smc.getMessageParts();
            
            // we need to set every message part to be stored on the *device*
            int count = messageParts.size();
            for(int i = 0; i < count; i++)
            {
                SMSMessagePart smp = (SMSMessagePart) messageParts.elementAt(i);
                // Every part is set to slot -1 with storage 1, the device, and the container is
                // marked as on the device to match.
                smp.setSlot(-1, 1);
            }
            
            // update our storage location and display properties
            smc.setStorageLocation(1);
            smc.updateDisplayProperties();

            // write message out to datastore        
            updateMessageInDataStore(smc);
    
            // our datastore has changed, recalculate the number of messages stored on memory
            recalculateMemoryUsage();
    
            // make necessary display updates
            updateMemoryFullNotification();
    
            // re-sort folder
            if(smc.getFolder() != null)
                smc.getFolder().sort(getSortComparator());
        }
        
        // notify
        notifyObservers(32856, smc);            
    }
    
    
    final void removeMessage(SMSMessageContainer smc, boolean removeFromSIM)
    {        
        // remove the message
        removeMessageInternal(smc, removeFromSIM);
        
        // update our space allocation
        updateMemoryFullNotification();
        
        // notify observers
        notifyObservers(32814, smc);            
    }
    
    
    final void removeAllMessagesFromFolder(SMSMessageFolder f)
    {
        // loop through all the elements of the folder
        synchronized(mMessages)
        {
            // The loop walks backward because each removal takes the item out of f. Notifications
            // are skipped when the folder was empty (count -1).
            int count = f.size() - 1;
            try
            {
                for(int i = count; i >= 0; i--)
                {
                    SMSMessageContainer smc = (SMSMessageContainer) f.getItem(i);
                    // Each message here is also queued for deletion from the SIM.
                    removeMessageInternal(smc, true);
                }
            }
            catch (Exception e)
            {
                DEBUG.p("SMSFolderManager.removeAllMessagesFromFolder() caught exception: " + e.toString());
                e.printStackTrace();                            
            }
            
            if(count >= 0)
            {
                // update data structure and notifications
                recalculateMemoryUsage();
                updateMemoryFullNotification();
                
                // notify observers
                notifyObservers(32815, null);
            }
        }
    }    
    
//////////////////////////////////////////////////
////////////////// 2.3  Disk Interface Layer
//////////////////////////////////////////////////                            
    /**
     * simInMessages holds SMSPDUParser objects, these are used to represent messages stored in 
     *        radio memory or on the SIM
     */
    final void syncStaleMessages(Vector simInMessages)
    {
        SMSDebug.Print("SMSFolderManager.syncStaleMessages()");
        SMSDebug.Print("simMessageParsers.size() = " + simInMessages.size());
        SMSDebug.Print("mMessages.size() = " + mMessages.size());
        
        synchronized(mMessages)
        {
            int time = Hardware.getSystemTime();
                        
            // get through all messages            
            for(int i = (mMessages.size() - 1); i >= 0; i--)
            {
                SMSMessageContainer messageContainer = (SMSMessageContainer) mMessages.elementAt(i);
                SMSDebug.Print("looking at message at index: " + i + ", with storage location: " + messageContainer.getStorageLocation());                
                
                // if the message has no parts stored on SIM or in radio we can move on                
                if((messageContainer.getStorageLocation() & 2) == 2   ||
                   (messageContainer.getStorageLocation() & 4) == 4)
                {
                    SMSDebug.Print("message at index " + i + " is stored on SIM or in radio.");                    
                    // get this messages message parts
                    Vector messageParts = messageContainer.getMessageParts();                    

                    SMSDebug.Print("message at index " + i + " has partCount = " + messageParts.size());                                        
                    
                    // now loop through its message parts
                    for(int j = messageParts.size() - 1; j >= 0; j--)
                    {
                        SMSMessagePart deviceMessagePart = (SMSMessagePart) messageParts.elementAt(j);
                        SMSDebug.Print("message part at index " + j + " has storage location of: " + deviceMessagePart.getStorage());        
                        
                        
                        // only worry about messages on radio and SIM at the moment
                        if((deviceMessagePart.getStorage() & 2) == 2 ||
                           (deviceMessagePart.getStorage() & 4) == 4)                                                          
                        {
                            // holds whether or not the message part was found in the SIM/Radio messages                        
                            boolean found = false;
                            for(int k = simInMessages.size() - 1; ((k >= 0) && !found); k--)                    
                            {                                    
                                SMSPDUParser parser = (SMSPDUParser) simInMessages.elementAt(k);
                                if(deviceMessagePart.equals(parser))
                                {                                        
                                    SMSDebug.Print("device part: " + j + " in message at index: " + i + " has been matched to radio part at index: " + k);
                                    // A matched parser is removed from the list, so it cannot
                                    // match a second device part.
                                    simInMessages.removeElementAt(k);
                                    found = true;                                                                            
                                }                                
                            }
                            if(!found)
                            {
                                SMSDebug.Print("device part: " + j + " in message at index: " + i + " was not matched, removing from device.");                                
                                
                                // message part not found in list from our radio/sim, 
                                // we need to remove it from device
                                messageParts.removeElementAt(j);
                                	
                                // we have an empty message, remove it                            
                            	if(messageContainer.getMessagePartCount() == 0)
                                {
                            		SMSDebug.Print("getMessagePartCount was 0, removing message");                                    
                            		// The inner loop carries on over the parts of a container that
                            		// has already been removed. Any further unmatched part then
                            		// updates a message that is no longer in mMessages, so
                            		// updateMessageInDataStore ignores it.
                            		removeMessageInternal(messageContainer, false);
                                }
                            	// only message parts removed, 
                                // update message on device
                                else
                                {                                
                                    SMSDebug.Print("part count not 0, just updating message.");                                    
                                    messageContainer.updateDisplayProperties();                                
                                        
                                    // update the message
                                    updateMessageInDataStore(messageContainer);
                                }
                            }
                        }                        
                    }                     
                }   
            }            
            
            // update memory allocation info for notifications
            recalculateMemoryUsage();
            
            // notify observers
            notifyObservers(32815, null);            
            
            int elapsedTime = Hardware.getSystemTime() - time;
            SMSDebug.Print("elapsed time: " + elapsedTime + " (ms)");
        }
        
    }
    
    final SMSMessageContainer findParentMessageForMessagePart(SMSPDUParser wrapper)
    {        
		synchronized(mMessages)
		{
			int count = mMessages.size();
			for(int i = 0; i < count; i++)
			{
				SMSMessageContainer smc = (SMSMessageContainer) mMessages.elementAt(i);
                if(smc.shouldIncludeMessagePart(wrapper))
                {
                    return(smc);
                }
			}
        
        	return(null);
		}
        
    } 
    
    
    final SMSMessageContainer findMessageToReplace(SMSMessageContainer messageToValidate)
    {        
        synchronized(mMessages)
        {
            int count = mMessages.size();
            for(int i = 0; i < count; i++)
            {
                SMSMessageContainer smc = (SMSMessageContainer) mMessages.elementAt(i);
                if(smc.shouldReplaceMessageWith(messageToValidate))
                {
                    return(smc);
                }
            }
            
            return(null);
        }
        
    }
    
    final void setFlagOnMessage(int flagValue, boolean enableFlag, SMSMessageContainer smc)    
    {
        smc.setFlag(flagValue, enableFlag);
        
        // make sure the messages are written 
        updateMessageInDataStore(smc);
        
        // notify observers
        notifyObservers(32856, smc);        
    }
    
//////////////////////////////////////////////////
////////////////// 3.0  Misc Helpers
//////////////////////////////////////////////////                                

    
    private final static SMSContainerComparator getSortComparator()
    {
        SMSContainerComparator comp = new SMSContainerComparator();        
        comp.setSortType(SMSSettings.instance().getSortType());
        boolean ascending = false;
        // Sort order 1 means ascending. Any other value sorts descending.
        if(SMSSettings.instance().getSortOrder() == 1)
            ascending = true;                            
        comp.setAscending(ascending);                    
        
        return(comp);
    }
    
    private final void addMessageInternal(SMSMessageContainer smc, SMSMessageFolder f, boolean mustAddToDataStore)
    {
        // check to make sure the incomming message is good
        if(smc == null) return;
        
        synchronized(mMessages)
        {
            // set the messages folder association
            smc.setFolder(f);
            
            // add the message to our list
            if(mustAddToDataStore)
            {
                mMessages.addElement(smc);            
                // add the message to the datastore
                addMessageToDataStore(smc);            
            }
            
            // add this message to its folder
            if(f != null)
            {
                SMSContainerComparator comp = getSortComparator();
                f.insertItemSorted(comp, smc);  
            }
    
            // The part counts exclude the temp storage folder. The SIM or device total is chosen
            // from the message as a whole, not from each part.
            if (f != mMessagePartsFolder) {
                //update the count of parts stored on device and sim
                if (smc.isStoredOnSim()) {
                    mMessagePartsOnSIMCount += smc.getMessagePartCount();
                }
                else {
                    mMessagePartsOnDeviceCount += smc.getMessagePartCount();
                }
            }
        }
    }
    
    private final void moveMessageInternal(SMSMessageContainer smc, SMSMessageFolder destFolder)
    {        
        // nothing to do without a destination or if the message is already there
        if(destFolder == null || destFolder == smc.getFolder())
            return;

        //first remove it from the source folder 
        SMSMessageFolder sourceFolder = smc.getFolder();          
        if (sourceFolder != null) {
            sourceFolder.removeItem(smc);
        }

        //update the messages folder reference
        smc.setFolder(destFolder);
        
        // now add it to the destination folder
        destFolder.insertItemSorted(getSortComparator(), smc);
        updateMessageInDataStore(smc);

    }
    
    private final void removeMessageInternal(SMSMessageContainer smc, boolean removeFromSIM)
    {        
        // remove the message
        if(smc == null)
            return;

        synchronized(mMessages)
        {
            
            //first remove it from the source folder 
            SMSMessageFolder folderToRemove = smc.getFolder();        
            if (folderToRemove != null) {
                folderToRemove.removeItem(smc);
            }
            
            // stop the notification
            smc.stopNotification();            
            
            // remove this message from our datastore
            removeMessageFromDataStore(smc);
    
            
            // remove it from our big list
            mMessages.removeElement(smc);
    
            
            // check if we should remove this message from the SIM, if
            // it is stored on the SIM.
            if(removeFromSIM)
            {
                // create the task container and queue it up for deletion
                SMSTaskContainer deleteContainer = new SMSTaskContainer(32908, smc, false, null);            
                
                // hand off to worker thread
                SMSWorkerThread.getInstance().queueTask(deleteContainer);
            }
            
            // if the removed message had the device storage flag, re-queue the first
            // message with storage flag 2 to be stored again
            if((smc.getStorageLocation() & 1) == 1)
            {
                int count = mMessages.size();
                for(int i = 0; i < count; i++)
                {
                    SMSMessageContainer nextSMC = (SMSMessageContainer) mMessages.elementAt(i);
                    if( (nextSMC.getStorageLocation() & 2) == 2 )                
                    {
                        nextSMC.setStorageLocation(0);                    
                        SMSTaskContainer updateContainer = new SMSTaskContainer(32864, nextSMC, false, null);
                        updateContainer.setShowDialog(false);
                        SMSWorkerThread.getInstance().queueTask(updateContainer);
                        break;
                    }
                }                        
            }
            
            // Messages in the temp storage folder are never counted, which matches
            // addMessageInternal and recalculateMemoryUsage. The counts are clamped at 0 so they
            // cannot go negative if they have drifted.
            if (folderToRemove != mMessagePartsFolder) {
                //update the count of parts stored on device and sim
                if (smc.isStoredOnSim()) {
                    mMessagePartsOnSIMCount = Math.max(mMessagePartsOnSIMCount - smc.getMessagePartCount(), 0);
                }
                else {
                    mMessagePartsOnDeviceCount = Math.max(mMessagePartsOnDeviceCount - smc.getMessagePartCount(), 0);
                }
            }
        }
    }    
    
    
    private final void updateMemoryFullNotification()
    {                
        // check if we are offender            
        synchronized(mMessages)
        {
            // While below the device limit, every alert is hidden and the last counts are saved.
            // When the limit is later reached, the change test against these saved counts then
            // fires.
            if(mMessagePartsOnDeviceCount < mMaxMessagePartsOnDevice)
            {
                // restore our default memor settings on the device
                mMemoryFullAlert.hide();            
                mMemoryFullTimer.stop();
                NotificationManager.marqueeAlertRemove(mMemoryFullMarquee);              
                
                mLastSIMCount = mMessagePartsOnSIMCount;
                mLastDeviceCount = mMessagePartsOnDeviceCount;
                
                return;
            }
                
            
            // the device storage is full, check which storage changed
            // hide or display depending on state
            SMSDebug.Print("updateMemoryFullNotification()");
            SMSDebug.Print("mMessagePartsOnSIMCount: " + mMessagePartsOnSIMCount + ", mLastSIMCount: " + 
                    mLastSIMCount);
            SMSDebug.Print("mMessagePartsOnDeviceCount: " + mMessagePartsOnDeviceCount + ", mLastDeviceCount: " + 
                    mLastDeviceCount);

            String ticker = null;
            boolean show = false;
            boolean marquee = true;
            
            // Once the device is full, an alert is shown only when a count has changed since the
            // last call, so calling this repeatedly with unchanged counts does not show the alert
            // again.
            boolean simChange = (mMessagePartsOnSIMCount != mLastSIMCount) ? true : false;
            boolean deviceChange = (mMessagePartsOnDeviceCount != mLastDeviceCount) ? true : false;

            boolean trashContainsItems = false;
            
            if(mTrashFolder.size() > 0)
                trashContainsItems = true;
            
            
            // check if BOTH device and SIM are full
            if(mMessagePartsOnDeviceCount >= mMaxMessagePartsOnDevice &&
               mMessagePartsOnSIMCount >= mSimSize &&
               (deviceChange || simChange) )
            {                
                // set the messaging using resource strings
                String allFull = SMS.getInstance().getString(69);
                int allfullmessageid = 0;
                if(trashContainsItems)
                {
                    allfullmessageid = 74;
                }
                else
                {
                    allfullmessageid = 75;
                }
                String allfullmessage = SMS.getInstance().getString(allfullmessageid);
                ticker = SMS.getInstance().getString(58);
                
                mMemoryFullAlert.setTitle(allFull);
                mMemoryFullAlert.setMessage(allfullmessage); 
                mMemoryFullMarquee.setText(ticker);                                                
                
                show = true;                            
            }
            
            // our SIM Usage is 100%, and it has just changed
            else if(mMessagePartsOnSIMCount >= mSimSize &&
                simChange)            
            {
                // set the messaging using resource strings
                String simFull = SMS.getInstance().getString(67);
                
                int simfullid = 0;
                if(trashContainsItems)
                {
                    simfullid = 70;
                }
                else
                {
                    simfullid = 71;
                }
                String simfullmessage = SMS.getInstance().getString(simfullid);
                
                ticker = SMS.getInstance().getString(56);
                           
                mMemoryFullAlert.setTitle(simFull);
                mMemoryFullAlert.setMessage(simfullmessage);  
                mMemoryFullMarquee.setText(ticker);                                                                
                           
                show = true;
                // A SIM-only full condition shows the alert but no marquee and does not start the
                // repeat timer.
                marquee = false;
            }
            
            // if the device hit capacity, put up the missive, and let the user know
            else if (mMessagePartsOnDeviceCount >= mMaxMessagePartsOnDevice &&
                deviceChange)
            {
                // set the messaging using resource strings
                String deviceFull = SMS.getInstance().getString(68);
                int devicefullid = 0;
                if(trashContainsItems)
                {
                    devicefullid = 72;
                }
                else
                {
                    devicefullid = 73;
                }
                String devicefullmessage = SMS.getInstance().getString(devicefullid);
                
                ticker = SMS.getInstance().getString(57);
                
                mMemoryFullAlert.setTitle(deviceFull);
                mMemoryFullAlert.setMessage(devicefullmessage);
                mMemoryFullMarquee.setText(ticker);                                                                                
                
                show = true;                                                            
            }
            
            
            if(show)
            {
                Button b = (Button) mMemoryFullAlert.getDescendantWithID(1);
                // The button with ID 1 is shown only when the trash has items.
                b.setVisible(trashContainsItems);
                mMemoryFullAlert.show();
                
                if(marquee)
                {                
                    // The marquee plays once per notify. The timer started below repeats it every
                    // 10 seconds, and its events arrive in receiveEvent.
                    mMemoryFullMarquee.setLoop(1);
                    NotificationManager.marqueeAlertNotify(mMemoryFullMarquee);
                    
                    // set up the timer to repeat this
                    mMemoryFullTimer.start();
                }
            }
            
            // store the last counts
            mLastSIMCount = mMessagePartsOnSIMCount;
            mLastDeviceCount = mMessagePartsOnDeviceCount;
            
        }
        
    }
    
//////////////////////////////////////////////////
////////////////// 4.0  DataStore Interaction
//////////////////////////////////////////////////
    
    private final void addMessageToDataStore(SMSMessageContainer smc)
    {
        try
        {
            ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();            
            ObjectOutputStream objStream = new ObjectOutputStream(byteOutStream);                        
            smc.writeToStream(objStream);
            byte[] byteArrayOut = byteOutStream.toByteArray();            
            mDataStore.addRecord(byteArrayOut);
        }
        catch (Exception e)
        {
            DEBUG.p("SMSFolderManager.addMessageToDataStore() caught exception: " + e.toString());
            e.printStackTrace();            
        }
        
    }
    
    
    /*
     *	write the message over its record in the datastore, the record index matches its index in mMessages
     */
    private final void updateMessageInDataStore(SMSMessageContainer smc)
    {                
        synchronized(mMessages)
        {
            try
            {
                // Datastore records are kept index-aligned with mMessages, so a message's position
                // in mMessages is its record number; a message not in mMessages (index -1) is not
                // written.
                int index = mMessages.indexOf(smc);
                if(index >= 0)
                {
                    ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
                    ObjectOutputStream objStream = new ObjectOutputStream(byteOutStream);                        
                    smc.writeToStream(objStream);
                    byte[] byteArrayOut = byteOutStream.toByteArray();            
                    mDataStore.setRecordData(index, byteArrayOut);
                }
            }
            catch (Exception e)
            {
                DEBUG.p("SMSFolderManager.updateMessageInDataStore() caught exception: " + e.toString());
                e.printStackTrace();            
            }
        }
    }
    
    
    
    private final void removeMessageFromDataStore(SMSMessageContainer smc)
    {
        synchronized(mMessages)
        {
            
            int index = mMessages.indexOf(smc);
            if(index >= 0)
            {
                mDataStore.removeRecord(index);
            }
        }
        
    }
    
    private final void restoreMessagesFromDataStore()
    {
        synchronized(mMessages)
        {
            // clear out our memory before adding to avoid duplicates
            mMessages.removeAllElements();
            
            mInboxFolder.removeAllItems();
            mDraftsFolder.removeAllItems();
            mSentFolder.removeAllItems();
            mTrashFolder.removeAllItems();
            mMessagePartsFolder.removeAllItems();
            // Counts are rebuilt from zero, because addMessageInternal adds each restored
            // message's parts to them.
            mMessagePartsOnDeviceCount = 0;
            mMessagePartsOnSIMCount = 0;
            
            
            // get the data store version to pump into each message for compression,
            // recordCount for number of messages to restore
            int version = mDataStore.getVersion();
            int recordCount = mDataStore.getRecordCount() - 1;
            
            SMSDebug.Print("SMSFolderManager.restoreMessagesFromDataStore()");
            SMSDebug.Print("Restoring datastore with name = " + mDataStore.getDBName());                    
            SMSDebug.Print("version = " + version + ", count = " + (recordCount + 1));
            
            int now = Hardware.getSystemTime();
            
            // loop through backwards to get record number as native order (instead of reverse order)
            for(int i = recordCount; i >= 0; i--)
            {
                try
                {
                    // get this record's byte array
                    byte[] byteArrayIn = mDataStore.getRecordData(i);
                    ByteArrayInputStream byteInStream = new ByteArrayInputStream(byteArrayIn);
    
                    // pull data into a message container
                    ObjectInputStream objStream = new ObjectInputStream(byteInStream);
                    SMSMessageContainer smc = new SMSMessageContainer();
                    smc.readFromStream(objStream, version);                

                    // messages in Temp storage older than a week are removed from the datastore,
                    // so parts do not get caught in Temp storage forever
                    Date today = new Date();
                    // Temp storage messages dated before this point are dropped. A message with no
                    // date gets time 0, which is always older, so undated temp parts are always
                    // removed.
                    today.addDays(-7);
                    int givenDateTime = 0;
                    if(smc.getDate() != null)
                    {
                        givenDateTime = smc.getDate().getUnixTimeGMT();
                    }
                    
                    if(smc.getFolder() == mMessagePartsFolder && givenDateTime < today.getUnixTimeGMT())
                    {
                        // Removing record i while walking downward leaves the lower indices
                        // unchanged, so the remaining records still line up with the messages
                        // inserted at the front of mMessages.
                        mDataStore.removeRecord(i);
                    }
                    else
                    {
                        // add it back into our list
                        addMessageInternal(smc, smc.getFolder(), false);  
                        // Records are read from last to first, so inserting each at index 0 leaves
                        // mMessages in record order, keeping the index-to-record alignment that
                        // update and remove depend on.
                        mMessages.insertElementAt(smc, 0);
                    }
                }
                catch (IOException e)
                {
                    DEBUG.p("SMSFolderManager.restoreMessagesFromDataStore() caught exception: " + e.toString());
                    e.printStackTrace();                                
                    // drop the unreadable record so record indices stay aligned with mMessages
                    mDataStore.removeRecord(i);
                }
                
            }
            
            // notify observers
            notifyObservers(32815, null);
            
            // we are done, notify elapsed time
            SMSDebug.Print("elapsed time: " + (Hardware.getSystemTime() - now) + " (ms)");
            
        }
        

        
        // Messages from the older datastore are appended after the current ones, and a new
        // record is written for each of them, so they are saved to the current datastore record
        // set.
        DataStore oldDataStore = DataStore.findDataStore("ds:sms_messages");
        if(oldDataStore != null)
        {
            //get the data store version and record count of the old data store
            int version = oldDataStore.getVersion();
            int recordCount = oldDataStore.getRecordCount();
            
            SMSDebug.Print("Importing older datastore with name = " + oldDataStore.getDBName());                    
            SMSDebug.Print("oldVersion = " + version + ", oldCount = " + recordCount);
            
            for(int i = 0; i < recordCount; i++)
            {
                SMSDebug.Print("importing message...");
                // get this record's byte array
                byte[] byteArrayIn = oldDataStore.getRecordData(i);
    
                // pull data into a message container
                SMSMessageContainer smc = new SMSMessageContainer(byteArrayIn);
                    
                // if it was on the SIM, don't import it
                if(!smc.isStoredOnSim())
                {
                    // add it back into our list
                    addMessageInternal(smc, smc.getFolder(), true);  
                }
                
            }
            
            // remove all records
            oldDataStore.removeAllRecords();
            DataStore.deleteDataStore(oldDataStore);
        }
    }    
    
    private final void resolveAutoSyncConflicts()
    {
        SMSDebug.Print("SMSFolderManager.resolveAutoSyncConflicts()");
        SMSDebug.Print("***** CONFLICTION RESOLUTION IS BEING EXECUTED *****");
        
        restoreMessagesFromDataStore();

		// Conflict resolution reloads all messages from the datastore first and then reports that
		// it is done; the worker thread is initialised again afterwards.
		mDataStore.doneResolvingConflict();
		
		SMSWorkerThread.getInstance().initialize(null);
    }    
    
//////////////////////////////////////////////////
////////////////// 5.0  Misc. Utility Functions
//////////////////////////////////////////////////                
    
    
    private final void notifyObservers(int type, Object o)
    {       
        synchronized(mObservers)
        {
            // send the events
            int count = mObservers.size();
            for(int i = 0; i < count; i++)
            {
                // get the observer
                WeakReference wRef = (WeakReference) mObservers.elementAt(i);
                Listener observer = (Listener) wRef.get();
                if(observer != null)
                {
                    // use the sendEvent so the observer may do synchronized work if necessary
                    observer.sendEvent(type, 0, 0, o);                        
                }
                
                // remove it
                else
                {
                    // When a cleared reference is removed, the index and count are stepped back so
                    // the element that shifted into slot i is not skipped.
                    mObservers.removeElementAt(i);
                    count--;
                    i--;
                }
            }            
                
        }
        
    }
    
//////////////////////////////////////////////////
////////////////// 6.0  Debugging
//////////////////////////////////////////////////                    
     final void debugDumpAllMessages()
    {
        String subject = null;
        String text = null;
        String folderTitle = null;
        
        synchronized(mMessages)
        {
            SMSMessageContainer smc = null;
            int count = mMessages.size();
            for(int i = 0; i < count; i++)
            {
                smc = (SMSMessageContainer) mMessages.elementAt(i);
                subject = smc.getDisplayProperties().getName();
                text = smc.getDisplayProperties().getTruncatedBody();

                folderTitle = "<null folder>";
                if(smc.getFolder() != null)
                    folderTitle = smc.getFolder().getTitle();
                
                SMSDebug.Print(""+(i+1) + ". " + folderTitle + ": " + subject + ", " + text);
            }
        }
        
    }
    
    
    final void debugDumpDatastore()
    {
        String subject = null;
        String text = null;
        String folderTitle = null;
        
        synchronized(mMessages)
        {
            SMSMessageContainer smc = null;
            int count = mDataStore.getRecordCount();
            
            SMSDebug.Print("debugDumpDatastore()");
            SMSDebug.Print("count: " + count);

            
            for(int i = 0; i < count; i++)
            {
                try
                {
                    // get this record's byte array
                    byte[] byteArrayIn = mDataStore.getRecordData(i);
                    ByteArrayInputStream byteInStream = new ByteArrayInputStream(byteArrayIn);
    
                    // pull data into a message container
                    ObjectInputStream objStream = new ObjectInputStream(byteInStream);
                    smc = new SMSMessageContainer();
                    smc.readFromStream(objStream, mDataStore.getVersion());                
                    
                    
                    subject = smc.getDisplayProperties().getName();
                    text = smc.getDisplayProperties().getTruncatedBody();
    
                    folderTitle = "<null folder>";
                    if(smc.getFolder() != null)
                        folderTitle = smc.getFolder().getTitle();
                    
                    SMSDebug.Print(""+(i+1) + ". " + folderTitle + ": " + subject + ", " + text);
                }
                catch (IOException e)
                {
                    SMSDebug.Print("caught IOException: " + e.toString());
                }
                
            }            
        }
        
    }
    
    
    final void debugClearAllMessages()
    {
        // sync on mMessages even though mMessages has nothing to do with the dataStore, mMessages
        // is the only vector that governs the folders
        synchronized(mMessages)
        {
            // The trash folder is not cleared here.
            mInboxFolder.removeAllItems();
            mDraftsFolder.removeAllItems();
            mSentFolder.removeAllItems();
            mMessagePartsFolder.removeAllItems();
            mMessages.removeAllElements();
            mDataStore.removeAllRecords();
            mMessagePartsOnDeviceCount = 0;
            mMessagePartsOnSIMCount = 0;
            
            // update our memory full notification
            updateMemoryFullNotification();       
        }
        
    }
    
    /*
     *	count the total number of messagesParts on SIM and on device
     */
    final void recalculateMemoryUsage()
    {
        
        synchronized(mMessages)
        {
            SMSDebug.Print("recalculateMemoryUsage()");
            SMSDebug.Print("currents parts on SIM: " + mMessagePartsOnSIMCount + ", on device: " + mMessagePartsOnDeviceCount);
            
            // get through all messages
            int messagePartsOnDevice = 0;
            int messagePartsOnSIM = 0;            
            int count = mMessages.size();
            for(int i = 0; i < count; i++)
            {
                // get this message parts
                SMSMessageContainer smc = (SMSMessageContainer) mMessages.elementAt(i);
                Vector parts = smc.getMessageParts();
                
                // go through all this messages parts and increment each part to determine
                // if it is stored on the SIM or elsewhere
                for(int j = 0; j < parts.size(); j++)
                {
                    // only count parts of messages that are not in the temp storage folder
                    if(smc.getFolder() != mMessagePartsFolder)
                    {
                        SMSMessagePart smp = (SMSMessagePart) parts.elementAt(j);                    
                        // Only a part whose storage is exactly 4 counts as SIM. Every other value,
                        // including combined flags, counts as device, so this can differ from the
                        // per-message isStoredOnSim split used elsewhere.
                        if(smp.getStorage() == 4)
                            messagePartsOnSIM++;
                        else
                            messagePartsOnDevice++;
                    }                                                              
                }
            }
                    
            // check if the count has changed
            if(messagePartsOnDevice != mMessagePartsOnDeviceCount ||
               messagePartsOnSIM != mMessagePartsOnSIMCount)
            {
                SMSDebug.Print("** part count was not accurate, updating...");                    
                SMSDebug.Print("updated parts on SIM: " + messagePartsOnSIM + ", on device: " + messagePartsOnDevice);
            }
            else
            {
                SMSDebug.Print("** part count was accurate...");                
            }
            
            
            // The counts recalculated from the parts always replace the running counts, which
            // corrects any drift from the add and remove bookkeeping.
            mMessagePartsOnDeviceCount = messagePartsOnDevice;
            mMessagePartsOnSIMCount = messagePartsOnSIM;
                                
            // notify observers and update space indicator
            updateMemoryFullNotification();        
            notifyObservers(32815, null);            
        }    
    }

//////////////////////////////////////////////////
////////////////// Member Variables
//////////////////////////////////////////////////
    
    
    private final Timer mMemoryFullTimer;
    private final AlertWindow mMemoryFullAlert;
    private final MarqueeAlert mMemoryFullMarquee;
    
    private final SMSMessageFolder mInboxFolder;
    private final SMSMessageFolder mDraftsFolder;
    private final SMSMessageFolder mSentFolder;
    private final SMSMessageFolder mTrashFolder;
    private final SMSMessageFolder mMessagePartsFolder;
    
    // represents *all* messages we know about
    private final Vector mMessages;

    // observers observing us
    private final Vector mObservers;
    private int mSimSize; // max SIM storage limit
    private final int mMaxMessagePartsOnDevice;
    private int mMessagePartsOnSIMCount;
    private int mLastSIMCount;    
    private int mMessagePartsOnDeviceCount;
    private int mLastDeviceCount;    
    // stores and retrieves our messages
    private DataStore mDataStore;
    
}
