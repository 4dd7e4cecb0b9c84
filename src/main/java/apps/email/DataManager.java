/*
 * Restores saved mail at startup and then serves as the storage layer for messages, attachments,
 * the folder list and photo bookkeeping, each kept in its own DataStore. The constructor shows a
 * progress window and starts a thread. That thread's run empties outdated stores, opens the
 * current ones, prunes damaged records, rebuilds folders and messages into the Email instance, and
 * posts a completion event. Afterward the static methods add, find, rewrite and delete records by
 * integer UID. They rely on ascending UID order for binarySearch and lock on each store object.
 * The stores are null until run assigns them.
 */
package apps.email;

import danger.app.DataRecord;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.PhotoGallery;
import danger.app.PhotoRecord;
import danger.util.BitUtils;
import danger.util.ByteArray;
import danger.util.Lzss;
import danger.util.StringUtils;

public class DataManager
    implements Runnable, EmailResources, EmailCommands
{               
    /**
     * Holds one record per message in ascending UID order, so binarySearch and getRecordUID(count
     * - 1) work; it is created by run on the restore thread, so static callers must wait for that.
     */
    private static DataStore sMailStore;
    /**
     * Holds attachment, style and header records keyed by UIDs from sNextAttachmentUID; mail
     * records refer to them by those UIDs.
     */
    private static DataStore sAttachmentStore;
    /**
     * Holds a single record, index 0, containing the serialized folder table that TouchFolders
     * rewrites wholesale.
     */
    private static DataStore sFolderStore; 
    /**
     * Two fixed records used only by the photo methods near the end of the class.
     */
    private static DataStore sPhotoStore; 
                                          
    /**
     * In-memory folder table: row FOLDER_NAME_ROW holds titles and row FLAGS_ROW the flag ints,
     * one column per folder; null until run finds a stored record or TouchFolders builds one.
     */
    private static DataRecord sFolderData;

    /**
     * Next UID to hand out; starting at 1 keeps assigned UIDs positive, and run raises it past the
     * highest UID already stored so new records sort after old ones.
     */
    private static int sNextMailUID       = 1;  
    private static int sNextAttachmentUID = 1;  

    /**
     * Progress window created by the constructor and set back to null when run finishes, which is
     * why every use is guarded.
     */
    private static RestoringMailWindow sRestoringMailWindow;

    /**
     * Runs once on the MailRestorer thread. Order matters: old stores are emptied before current
     * ones open, and integrity checks prune bad records before folders and messages are rebuilt
     * from them. The finally block releases folders and posts the completion event whether or not
     * restore threw.
     */
    public final void run()
    {
        // Becomes true only if the mail store held at least one record and every record was
        // restored without an exception; it is sent as the event argument.
        boolean dataPresent = false;
        
        try
        {
            //
            //  First time in clean up any previous versions of stores.
            //
            
            EmptyOldStores();
    
            //
            //  Open the stores for the current versions, creating them if
            //  they don't exist yet.
            //
        
            sMailStore        = DataStore.createDataStore(MailStoreName(MAIL_STORE_VERSION));
            sAttachmentStore  = DataStore.createDataStore(ATTACHMENT_STORE_NAME);
            sFolderStore      = DataStore.createDataStore(FolderStoreName(FOLDER_STORE_VERSION));
            sPhotoStore       = DataStore.createDataStore(PHOTO_STORE_NAME);
    
            registerForExistingPhotos();       
    
            //
            //  Check that the various stores are consistent before
            //  restoring anything from them.
            //    
            
            IntegrityCheck();
    
            
            // The folder table lives in record index 0 of the folder store (FOLDER_NAME_ROW is 0);
            // null means no folder list was written, so no folders are restored here.
            byte[] data = sFolderStore.getRecordData(FOLDER_NAME_ROW);
           
            if (data != null)
            {
                //
                //  Then create the folder data manager.
                //
                
                sFolderData = new DataRecord(data, NUM_FOLDER_DATA_ROWS);
                
                // Folder count is the number of title columns; column i holds one folder's title
                // and its flags.
                int numFolders = sFolderData.countColumns(FOLDER_NAME_ROW);
                
                if (sRestoringMailWindow != null)
                {                
                    sRestoringMailWindow.NextStage(Email.GetInstance().getString(60), numFolders);
                }
                
                for (int i = 0; i < numFolders; i++)
                {
                    String name = sFolderData.getString(FOLDER_NAME_ROW, i);
                    
                    if (sRestoringMailWindow != null)
                    {                
                        sRestoringMailWindow.SetCurrentProgress(i+1);
                    }                      
                    
                    // The returned MailFolder's index is set to column i so that TouchFolderFlags
                    // later writes to the matching column.
                    MailFolder folder = Email.GetInstance().RestoreFolder(name);
        
                    //  Remember the folder's position in the stored folder list.
                     
                    folder.SetIndex(i);
                    
                    // Only the FOLDER_OPEN bit is examined; any other bits in the flags int are
                    // ignored.
                    int flags = sFolderData.getInt(FLAGS_ROW, i);
                    
                    boolean open = false;
                    
                    if ((flags & FOLDER_OPEN) != 0)
                    {
                        open = true;
                    }
                    
                    folder.setOpen(open);
                }
            }
            
            //
            //  Find the highest attachment ID used in this install.  We can get
            //  this by looking at the last UID in the store.
            //
            
            int count = sAttachmentStore.getRecordCount();
            
            if (count > 0)
            {
                // If the last UID is 41 and the counter is 1, the counter becomes 42; the >= test
                // keeps it from ever moving backward.
                int uid = sAttachmentStore.getRecordUID(count - 1);
            
                if (uid >= sNextAttachmentUID)
                {
                    sNextAttachmentUID = uid + 1;
                }
            }
            
            //
            //  Now do the same for the mail messages themselves.
            //
            
            count = sMailStore.getRecordCount();
            
            if (sRestoringMailWindow != null)
            {                
                sRestoringMailWindow.NextStage(Email.GetInstance().getString(61), count);
            }            
            
            if (count > 0)
            {
                // Same derivation for mail: a last stored UID of 7 makes the next mail UID 8.
                int uid = sMailStore.getRecordUID(count - 1);
            
                if (uid >= sNextMailUID)
                {
                    sNextMailUID = uid + 1;
                }            
    
                for (int i = 0; i < count; i++)
                {
                    if (sRestoringMailWindow != null)
                    {                
                        sRestoringMailWindow.SetCurrentProgress(i);
                    }                        
                            
                    
                    MailBody mail = new MailBody(sMailStore.getRecordData(i));
                                        
                    // The UID comes from the store because TouchMail, Remove and RemoveAttachments
                    // look the record up by mUID.
                    mail.mUID = sMailStore.getRecordUID(i);                    
                    
                    Email.GetInstance().RestoreMail(mail);                    
                }
                
                dataPresent = true;
            }
        }
        catch (Throwable e)
        {
            // Any failure, even one bad message, abandons the rest of the restore; the folder list
            // is wiped so the next run finds no folder record and skips folder restore rather than
            // reusing possibly mismatched columns.
            EmailUtils.Println(0, "DataManager: Restore thread caught an exception.");
            e.printStackTrace();
            
            //
            //  Oops, something went wrong so clear the folder store in case
            //  things are inconsistent.
            //
            
            sFolderStore.removeAllRecords();
        }
        finally
        {
            //
            //  Mark every folder as done restoring, even after an exception
            //  from the above section.
            //
            
            MailFolderView mfv = Email.GetInstance().GetFolderView();
            // Walks whatever folders the view now holds, which after a failure may be only those
            // restored before it.
            int num_folders = mfv.folderCount();
            for (int i = 0; i < num_folders; i++)
            {
                MailFolder mf =
                    (MailFolder) mfv.getFolder(i);
                mf.DoneRestoring();
            }

            // Carries 1 to the Email instance when mail was restored and 0 otherwise.
            Event result = new Event(49, dataPresent ? 1 : 0);
            Email.GetInstance().sendEvent(result);
        }
        
        // Reached after finally completes; the repaint timer is stopped before hiding, and
        // clearing the field makes later integrity-check progress calls skip the window.
        if (sRestoringMailWindow != null)
        {
            sRestoringMailWindow.mRepaintTimer.stop();
            sRestoringMailWindow.hide();
            sRestoringMailWindow = null;
        }                            
    }
    
    /**
     * Assigns the next mail UID and inserts the bytes at their sorted position, all under the mail
     * store lock so two callers can't take the same UID or interleave inserts. For example, with
     * the counter at 42 the record goes in as UID 42 and 43 is next; the new UID is returned.
     */
    public static final int AddMailRecord(byte[] inData)
    {
        int uid;
        synchronized (sMailStore)
        {
            uid = sNextMailUID++;
            int index = sMailStore.insertRecordSorted(uid, inData);
            
            //
            //  Tag the inserted record with its UID.
            //
            
            sMailStore.setRecordUID(index, uid);            
        }
                
        return uid;
    }
    
    /**
     * Writes the body's current bytes over its stored record; does nothing if the body is invalid,
     * as after Remove, or its UID is not in the store.
     */
    public static final void TouchMail(MailBody inMail)
    {    
        if (!inMail.IsValid())
        {
            return;
        }
        
        synchronized (sMailStore)
        {
            int index = sMailStore.binarySearch(inMail.mUID);        
            
            if (index != -1)
            {
                sMailStore.setRecordData(index, inMail.mData); 
            }
        }
    }
    
    /**
     * Like AddMailRecord but with the attachment counter and lock; returns the new UID that mail
     * records later reference.
     */
    public static final int AddAttachmentRecord(byte[] inData)
    {   
        int uid;    
        synchronized (sAttachmentStore)
        {
            uid = sNextAttachmentUID++;
            sAttachmentStore.insertRecordSorted(uid, inData);
        }
        return uid;
    }
    
    /**
     * Returns an attachment's stored bytes, inflating them when the transcoded type is text/lzss,
     * starts with audio/x-lzss- in any case, or starts with x-lzss-, and differs from the original
     * type. Returns an empty array when the UID is absent.
     */
    public static final byte[] GetAttachmentData(Attachment inAttachment)
    {
        //
        // Find the attachment record
        //

        byte[] everything = null;

        // Only the lookup holds the lock; decoding works on the fetched array afterwards.
        synchronized (sAttachmentStore)
        {
            int i;

            i = sAttachmentStore.binarySearch(inAttachment.GetAttachmentUID());
            
            if (i == -1)
            {
                return (new byte[0]);
            }

            everything = sAttachmentStore.getRecordData(i);          
        }

	String transcodedType = inAttachment.mTranscodedMIMEType;
	if (   (transcodedType.equals("text/lzss") 
          && !transcodedType.equals(inAttachment.mOriginalMIMEType))
            || (StringUtils.startsWithIgnoreCase(transcodedType, "audio/x-lzss-") 
          && !transcodedType.equals(inAttachment.mOriginalMIMEType))
            || (transcodedType.startsWith("x-lzss-")
          && !transcodedType.equals(inAttachment.mOriginalMIMEType)) )
        {
	  // Compressed records start with a 4-byte int giving the inflated length, followed by LZSS
	  // data; a 104-byte record whose header reads 300 decodes its 100 remaining bytes into a
	  // 300-byte array.
	  int len = everything.length;
          int origLen = ByteArray.readInt(everything, 0);
          byte inflatedMIMEbody[] = new byte[origLen];
          Lzss.decode(everything, 4, len-4, inflatedMIMEbody);
          return inflatedMIMEbody;
        }
        else
	{
	  return everything;
        }
    }
    
    /**
     * Loads the TextStyle record referenced by the attachment's style UID. Returns null when that
     * UID is zero or negative, is missing from the store, or its bytes fail to parse; in the last
     * case the stack trace is printed first.
     */
    public static final TextStyle getTextStyle(Attachment attachment)
    {
        int id = attachment.GetStyleUID();
        if (id <= 0)
        {
            return null;
        }
        byte[] data;
        synchronized (sAttachmentStore)
        {
            int i = sAttachmentStore.binarySearch(id);        
            if (i == -1)
            {
                return null;
            }
            data = sAttachmentStore.getRecordData(i);
        }

        try
        {
            return new TextStyle(data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return null;
        
    }
    
    /**
     * Raw bytes for a UID with no decompression, or an empty array if the UID is absent; unlike
     * the Attachment overload, it has no MIME type to decide on.
     */
    public static final byte[] GetAttachmentData(int uid)
    {
        synchronized (sAttachmentStore)
        {
            int i = sAttachmentStore.binarySearch(uid);        
            
            if (i == -1)
            {
                return (new byte[0]);
            }
            
            return sAttachmentStore.getRecordData(i);
        }
    }
    
    /**
     * Replaces the bytes of an existing attachment record in place, keeping its UID and position;
     * the uid must already be in the store.
     */
    public static void SetAttachmentData(int uid, byte[] data)
    {                
        synchronized (sAttachmentStore)
        {
            int i = sAttachmentStore.binarySearch(uid);    
            sAttachmentStore.setRecordData(i, data);
        }
    }
    
    /**
     * Deletes every style and attachment record the mail references and returns the total bytes
     * freed, or 0 if the mail is no longer in the mail store. The mail lock is taken before the
     * attachment lock, the same order Remove uses when it calls in here already holding the mail
     * lock.
     */
    public static final int RemoveAttachments(MailBody inMail)
    {
        int recovered = 0;
        int styleUID;
        synchronized (sMailStore)
        {
            int mailIndex = sMailStore.binarySearch(inMail.mUID);
            
            if (mailIndex == -1)
            {
                return 0;
            }
            
            int numAttachments = inMail.NumAttachments();
            
            byte[] data;
            int attachmentIndex;

            synchronized (sAttachmentStore)
            {
                for (int i = 0; i < numAttachments; i++)
                {
                    // A style UID of zero or less means this attachment has no style record.
                    styleUID = inMail.GetStyleUID(i);
                    if (styleUID > 0)
                    {
                        // Each lookup is repeated instead of reusing an index because removeRecord
                        // shifts later records down.
                        attachmentIndex = sAttachmentStore.binarySearch(styleUID);
                        if (attachmentIndex != -1)
                        {
                            data = sAttachmentStore.getRecordData(attachmentIndex);
                            sAttachmentStore.removeRecord(attachmentIndex);
                            if (data != null)
                            {
                                recovered += data.length;
                            }
                        }
                    }
                    
                    // The attachment's own record goes after its style record; a 200-byte style
                    // plus a 1000-byte body adds 1200 to the result.
                    attachmentIndex = sAttachmentStore.binarySearch(inMail.GetAttachmentUID(i));
                    
                    if (attachmentIndex != -1)
                    {
                        data = sAttachmentStore.getRecordData(attachmentIndex);
                        sAttachmentStore.removeRecord(attachmentIndex);
                        if (data != null)
                        {
                            recovered += data.length;
                        }
                    }
                }
            }
        }
                
        return recovered;
    }
    
    /**
     * Deletes one attachment record by UID and returns its byte length, or 0 if the UID is absent
     * or the record had no data.
     */
    public static final int RemoveAttachment(int uid)
    {
        synchronized (sAttachmentStore)
        {
            byte[] data;
            int attachmentIndex = sAttachmentStore.binarySearch(uid);
            
            if (attachmentIndex != -1)
            {
                data = sAttachmentStore.getRecordData(attachmentIndex);
                sAttachmentStore.removeRecord(attachmentIndex);
                if (data != null)
                {
                    return data.length;
                }
            }
        
            return 0;
        }
    } 
    
    /**
     * Deletes a message with everything it owns: header, then attachments, then the mail record,
     * and finally it marks the body invalid so TouchMail ignores it. A mail not found in the store
     * is left untouched.
     */
    public static final void Remove(MailBody inMail)
    {
        synchronized (sMailStore)
        {
            int mailIndex = sMailStore.binarySearch(inMail.mUID);
            
            if (mailIndex == -1)
            {
                return;
            }
                        
            inMail.RemoveHeader();            
            // mailIndex stays valid across this call because RemoveAttachments only removes from
            // the attachment store.
            RemoveAttachments(inMail);
            
            sMailStore.removeRecord(mailIndex);

            inMail.IsValid(false);            
        }
    }
    
    /**
     * Fetches the raw mail bytes by UID under the mail lock and wraps them; null when no record
     * has that UID.
     */
    public static final MailDataRecord GetMailDataByUID(int inUID)
    {
        byte[] data;
        
        synchronized (sMailStore)
        {
            data = sMailStore.getRecordDataByUID(inUID);
        }
        
        if (data == null)
        {
            return null;
        }
        
        return new MailDataRecord(data);
    }
    
    /**
     * Maps a UID to the live MailBody by reading the record's current folder and index and asking
     * the folder view for that slot; null when the UID has no record.
     */
    public static final MailBody GetMailByUID(int inUID)
    {
        MailDataRecord data = GetMailDataByUID(inUID);
        
        if (data == null)
        {
            return null;
        }
        
        MailFolderView folders = Email.GetInstance().GetFolderView();                
        return folders.FindMail(data.GetCurrentFolder(), data.GetCurrentIndex());        
    }
        
    /**
     * Logs each mail record's folder, index, size and whether bit 16384 (0x4000, the bit
     * IntegrityCheckMail tests) is set; one MailDataRecord is reused across records through
     * Overlay.
     */
    public static final void DumpFolders()
    {
        MailDataRecord rec = new MailDataRecord();
        int count = sMailStore.getRecordCount();
        
        for (int i = 0; i < count; i++)
        {
            rec.Overlay(sMailStore.getRecordData(i));
            
            EmailUtils.Println(2, "Record " + i + " - " + rec.GetCurrentFolder() + ':' + rec.GetCurrentIndex() + ' ' + rec.mData.length + " bytes" + (rec.GetFlag(16384) ? " fully read" : ""));
        }
    }

    /**
     * Builds versioned names: version 6 gives $mail6$, and FolderStoreName(3) gives
     * $mailfolders3$.
     */
    private static final String MailStoreName(int inVersion)
    {
        return ("$mail" +  inVersion + '$');
    }
    
    private static final String FolderStoreName(int inVersion)
    {
        return ("$mailfolders" +  inVersion + '$');
    }    
    
    /**
     * Empties, without deleting, the stores left from earlier layouts: the unversioned $mail$ and
     * $mailfolders$, then every lower version, $mail0$ through $mail5$ and $mailfolders0$ through
     * $mailfolders2$. Stores that don't exist are skipped.
     */
    private static final void EmptyOldStores()
    {
        String name = "$mail$";
        
        DataStore store  = DataStore.findDataStore(name);
        
        if (store != null)
        {
            store.removeAllRecords(); 
        }
        
        name = "$mailfolders$";
        
        store  = DataStore.findDataStore(name);
        
        if (store != null)
        {
            store.removeAllRecords(); 
        }
        
        for (int i = 0; i < MAIL_STORE_VERSION; i++)
        {
            name = MailStoreName(i);
    
            store  = DataStore.findDataStore(name);
            
            if (store != null)
            {
                store.removeAllRecords(); 
            }
        }
        
        for (int i = 0; i < FOLDER_STORE_VERSION; i++)
        {
            name = FolderStoreName(i);
    
            store  = DataStore.findDataStore(name);

            if (store != null)
            {
                store.removeAllRecords(); 
            }
        }
    }
    
    /**
     * Rebuilds the folder table from the folder view and rewrites it as the folder store's only
     * record. Each folder's index is reset to its current position, so columns and indices stay
     * aligned after folders are added, removed or reordered. The folder store lock is taken before
     * the folder view lock.
     */
    public static final void TouchFolders()
    {
        synchronized (sFolderStore)
        {
            sFolderStore.removeAllRecords();
            sFolderData = new DataRecord(NUM_FOLDER_DATA_ROWS);             
            DataRecord data = sFolderData;
            
            MailFolderView folders = Email.GetInstance().GetFolderView();
    
            synchronized(folders)
            {
                int numFolders = folders.folderCount();
                for (int i = 0; i < numFolders; i++) 
                {
                    MailFolder f = (MailFolder) folders.getFolder(i);
        
                    data.putString(FOLDER_NAME_ROW, i, f.getTitle());
                    
                    if (f.isOpen())
                    {
                        data.putInt(FLAGS_ROW, i, FOLDER_OPEN);
                    }
                    else
                    {
                        data.putInt(FLAGS_ROW, i, 0);
                    }
                    
                    f.SetIndex(i);
                }
            }
            
            // After removeAllRecords this becomes record 0, where run reads it.
            sFolderStore.addRecord(data.mData);
        }
    }
    
    /**
     * Updates one folder's open flag in the in-memory table at the folder's stored index, building
     * the table first if none exists; it writes nothing to sFolderStore itself.
     */
    public static final void TouchFolderFlags(MailFolder inFolder)
    {
        if (sFolderData == null)
        {
            TouchFolders();
        }
        
        synchronized (sFolderData)
        {
            if (inFolder.isOpen())
            {
                sFolderData.putInt(FLAGS_ROW, inFolder.GetIndex(), FOLDER_OPEN);
            }
            else
            {
                sFolderData.putInt(FLAGS_ROW, inFolder.GetIndex(), 0);
            }
        }
    }
        
        
    /**
     * Logs each attachment record's UID and size and flags any UID not greater than the one before
     * it, breaking the ascending order binarySearch depends on.
     */
    public static final void DumpAttachments()
    {
        synchronized (sAttachmentStore)
        {
            int uid;
            int lastID = -1;
            
            EmailUtils.Println(3, "----- Mail Attachment Store Dump -----");
            
            int numRows = sAttachmentStore.getRecordCount();
    
            for (int i = 0; i < numRows; i++)
            {
                uid = sAttachmentStore.getRecordUID(i);
                
                if (uid <= lastID)
                {
                    EmailUtils.Println(1, ">>>>> Attachments out of order " + uid + ':' + lastID);
                }
                
                EmailUtils.Println(3, "Record " + i + ": UID = " + uid + ' ' + sAttachmentStore.getRecordData(i).length + " bytes");
                
                lastID = uid;
            }
        
            EmailUtils.Println(3, "----- Mail Attachment Store Dump -----");
        }
    }
        
    /**
     * Attachments are checked first, so mail records whose attachments were just deleted as
     * damaged are then found missing by IntegrityCheckMail.
     */
    public static final void IntegrityCheck()
    {
        IntegrityCheckAttachments();
        IntegrityCheckMail();   
        
        //
        //  Folders are not checked here, just the other stores.
        //
    }
    
    /**
     * Marks and deletes runs of records whose UIDs do not ascend. For UIDs [3, 5, 5, 4, 7], base 3
     * ascends to 5, so i becomes 1. Base 5 then meets 5 and 4, marking indexes 1, 2 and 3. Then 7
     * ascends, so i becomes 4, where the inner loop has nothing left and i steps past the end.
     * Indexes 1 to 3 are deleted.
     */
    private static final void IntegrityCheckAttachments()
    {
        int count = sAttachmentStore.getRecordCount();
        int damageCount = 0;    
        
        EmailUtils.Println(1, "DataManager Integrity Check of Attachment Stores");            
        
        if (sRestoringMailWindow != null)
        {                
            sRestoringMailWindow.NextStage(Email.GetInstance().getString(59), count);
        }
    
        if (count == 0)
        {
            return;
        }
        
        synchronized (sAttachmentStore)
        {
            // One bit per record; deletion waits until the scan ends so indexes stay stable while
            // scanning.
            byte[] deleteMap = BitUtils.newBitVector(count);
            int i = 0;
            
            while (i < count)
            {
                int baseUID = sAttachmentStore.getRecordUID(i);
                int j = i + 1;
                
                if (sRestoringMailWindow != null)
                {                
                    sRestoringMailWindow.SetCurrentProgress(i);
                }                
                
                while (j < count)
                {
                    int testUID = sAttachmentStore.getRecordUID(j);
                    
                    //
                    //  The store requires UIDs to be ascending.  Every
                    //  following record that doesn't ascend is marked as
                    //  damaged together with the base record; checking
                    //  continues from the first record that does ascend.
                    //
                    
                    if (baseUID < testUID)
                    {
                        i = j;
                        break;
                    }
                    
                    BitUtils.set(deleteMap, i, true);
                    BitUtils.set(deleteMap, j, true);
                    j++;
                    damageCount++;
                }
                
                // When the inner loop reached the end, every remaining record was compared with
                // this base, so step by one; this also ends the scan when i is the last index.
                if (j == count)
                {
                    i++;
                }
            }
            
            if (damageCount == 0)
            {
                EmailUtils.Println(1, "* ----------  Complete  ---------- *");            
                return;
            }
    
            
            // Deleting from the highest index down keeps lower marked indexes pointing at the same
            // records.
            while (--count > -1)
            {
                if (BitUtils.get(deleteMap, count))
                {
                    EmailUtils.Println(1, "IntegrityCheckAttachments: Deleting damaged record - " + count);
                    sAttachmentStore.removeRecord(count);                                    
                }
            }
        }
    
        EmailUtils.Println(1, "* ----------  Complete  ---------- *");            
    }
    
    /**
     * Walks mail records from last to first, removing empty ones and checking that records with
     * bit 0x4000 set have every attachment UID present in the attachment store. Walking backward
     * means removeRecord never shifts a record not yet visited.
     */
    private static final void IntegrityCheckMail()
    {
        int count = sMailStore.getRecordCount();
        int total = count;
    
        EmailUtils.Println(1, "DataManager Integrity Check of Header Stores");            
        
        if (sRestoringMailWindow != null)
        {                
            sRestoringMailWindow.NextStage(Email.GetInstance().getString(58), count);
        }
        
        if (count == 0)
        {
            return;
        }
        
        MailDataRecord  data = new MailDataRecord();
        
        synchronized (sMailStore)
        {
            while (--count > -1)
            {
                if (sRestoringMailWindow != null)
                {                
                    // Progress counts records visited: with total 10, index 9 reports 1 and index
                    // 0 reports 10.
                    int f = total - count;
                    sRestoringMailWindow.SetCurrentProgress(f);
                }                    
                
                data.Overlay(sMailStore.getRecordData(count));
            
                int flags = data.GetFlags();
                
                //
                //  Remove 0 length records.  If we get records that contain 
                //  no real data, scrap em.
                //
                
                if (data.GetSize() == 0)
                {
                    EmailUtils.Println(1, "IntegrityCheckMail: removing empty record " + count);
                    sMailStore.removeRecord(count);
                    continue;    
                }
                
                // Only records with bit 0x4000 set are expected to have their attachments stored;
                // others are not checked.
                if ((flags & 0x4000) == 0)
                {
                    continue;
                }
    
                //
                //  The mail message is marked as containing all fetched
                //  attachments so check to make sure you can find the
                //  fetched attachment.
                //
                
                int limit = data.NumAttachments();
                
                for (int j = 0; j < limit; j++)
                {
                    int uid = data.GetAttachmentUID(j);
                                             
                    if (sAttachmentStore.binarySearch(uid) == -1)
                    {
                        //
                        //  Clear the fully fetched flag so that the message
                        //  gets fetched again.
                        //
                        
                        EmailUtils.Println(1, "IntegrityCheckMail: Marking damaged record unfetched - " + count);
                        // The bit is cleared on the overlaid record; the loop continues, so
                        // further missing attachments only log again.
                        flags &= ~0x4000;
                        data.SetFlags(flags);
                    }
                }
            }
        }
        
        EmailUtils.Println(1, "* ----------  Complete  ---------- *");            
    }
    
    /**
     * Gives package classes direct access to the mail store; null until run has created it.
     */
    protected static final DataStore MailStore()
    {
        return sMailStore;
    }
    
    /**
     * Both totals cover only the mail and attachment stores; the folder and photo stores are not
     * counted.
     */
    public final static int TotalAllocationSize()
    {
        return sMailStore.getByteSize() + sAttachmentStore.getByteSize();
    }
    
    public final static int TotalContentSize()
    {
        return sMailStore.getBytesUsed() + sAttachmentStore.getBytesUsed();
    }
    
    
    /**
     * Ensures the photo store holds two records, then re-registers the Email instance as observer
     * on each photo listed in record 0 that the gallery still knows; ids it no longer finds are
     * only logged and stay in the list.
     */
    private final static void registerForExistingPhotos() {
        
    	if ( sPhotoStore.getRecordCount() < 2 ) {
            //cant find it. make it.
    	    sPhotoStore.addRecord(new byte[] { } );
    	    sPhotoStore.addRecord(new byte[] { } );
    	}

        // record 0 holds the ids of the photos still being waited for,
        // record 1 holds pairs of old and revised photo ids.
        byte[] names = sPhotoStore.getRecordData(0);
        int size = names.length;
        // Ids are packed 4 bytes apiece, so a 12-byte record lists three photos.
        for ( int i = 0 ; i < size ; i += 4 ) {
            int dbid = ByteArray.readInt(names, i);
            PhotoRecord pr = PhotoGallery.instance().getRecordWithUid(dbid);
            if ( pr == null ) {
                EmailUtils.Println( 0, "lost track of photo " + dbid );
            } else {
                EmailUtils.Println( 0, "waiting for photo " + dbid );
                pr.addObserver(Email.GetInstance());
            }
        }
    }
    
    /**
     * Adds a photo to the watched list and observes it. Only negative UIDs are accepted; zero or
     * positive returns at once. A duplicate id is logged and ignored; otherwise the id is
     * appended, so an 8-byte list grows to 12 with the new id at offset 8.
     */
    public static void registerForPhoto(PhotoRecord pr) {
        int id = pr.getUid();
        if ( id >= 0 ) {
            return;
        }
        // appending the new photo id to the end of the list.
        byte[] names = sPhotoStore.getRecordData(0);
        //
        // check names and refuse to add if already found.
        //
        int size = names.length;
        for ( int i = 0 ; i < size ; i += 4 ) {
            int dbid = ByteArray.readInt(names, i);
            if ( dbid == id ) {
                EmailUtils.Println( 0, "already watching photo " + id );
                return;
            }
        }
        EmailUtils.Println( 0, "watching photo " + id );

        byte[] newnames = new byte[size + 4];

        System.arraycopy( names, 0, newnames, 0, size );

        ByteArray.writeInt( newnames, size, id );

        // The observer is attached before the grown list is saved.
        pr.addObserver(Email.GetInstance());
        sPhotoStore.setRecordData( 0, newnames );

    }

    /**
     * Appends the 8-byte pair (old, revised) to record 1, then drops old from record 0. The pair
     * is saved even when old is not in the watched list, which is only logged.
     */
    public static void mapPhotoID(int old, int revised) {
        EmailUtils.Println( 0, "mapping photo " + old + " to " + revised );
        // append these to store.

        byte[] artifacts = sPhotoStore.getRecordData(1);
        byte[] newnuggets = new byte[artifacts.length + 8];
        int size = artifacts.length;

        System.arraycopy( artifacts, 0, newnuggets, 0, size );

        ByteArray.writeInt( newnuggets, size, old );
        ByteArray.writeInt( newnuggets, size + 4, revised );

        sPhotoStore.setRecordData( 1, newnuggets );

        // remove old from 0.
        byte[] names = sPhotoStore.getRecordData(0);
        size = names.length;
        for ( int i = 0 ; i < size ; i += 4 ) {
            int dbid = ByteArray.readInt(names, i);
            if ( dbid == old ) {
                // Copies around the 4 bytes at i: a 12-byte list with old at offset 4 keeps bytes
                // 0-3 and moves bytes 8-11 down to 4, leaving 8 bytes. Only the first match is
                // removed.
                byte[] fewer = new byte[names.length - 4];
                System.arraycopy( names, 0, fewer, 0, i );
                System.arraycopy( names, i + 4, fewer, i, size - ( i + 4 ) );
                sPhotoStore.setRecordData(0, fewer);
                return;
            }
        }
        EmailUtils.Println( 0, "didn't find photo " + old + " to " + revised );
        return;
    }

    /**
     * Returns the revised id of the first pair in record 1 whose old id equals query, or query
     * itself when none matches, so unmapped ids pass through unchanged.
     */
    public static int getPhotoMap(int query) {

        byte[] artifacts = sPhotoStore.getRecordData(1);
        int size = artifacts.length;
        for ( int i = 0 ; i < size ; i += 8 ) {
            int dbid = ByteArray.readInt(artifacts, i);
            if ( dbid == query ) {
                dbid = ByteArray.readInt(artifacts, i+4);
                EmailUtils.Println( 0, "map: " + query + " to " + dbid );
                return dbid;
            }
        }
        return query;
    }


    /**
     * Logs attachment store usage split by kind. Only mail records with bit 16384 set contribute:
     * for each, it adds the sizes for style and attachment UIDs above 0, plus the header UID's
     * when bit 64 is also set. The mystery figure is the part of the attachment total none of
     * these accounts for.
     */
    public static void printStats() {
        int recs = sAttachmentStore.getRecordCount();
        EmailUtils.Println( 0, "attachments: " + recs );
        int total = 0;
        for ( int i = 0 ; i < recs ; i++ ) {
            total += sAttachmentStore.getRecordData(i).length;
        }
        EmailUtils.Println( 0, "space used: " + total );

        int header = 0;
        int headercount = 0;
        int body = 0;
        int bodycount = 0;
        int style = 0;
        int stylecount = 0;
        int mrecs = sMailStore.getRecordCount();
        MailDataRecord mdr = new MailDataRecord();
        for ( int i = 0 ; i < mrecs ; i++ ) {
            // Assigns mData directly rather than through Overlay, reusing one record object across
            // the loop.
            mdr.mData = sMailStore.getRecordData(i);
            if ( mdr.GetFlag( 16384 ) ) {
                int na = mdr.NumAttachments();
                for ( int j = 0 ; j < na ; j++ ) {
                    int styleUID = mdr.GetStyleUID(j);
                    if ( styleUID > 0 ) {
                        style += sAttachmentStore.getRecordDataByUID(styleUID).length;
                        stylecount++;
                    }
                    int attachmentUID = mdr.GetAttachmentUID(j);
                    if ( attachmentUID > 0 ) {
                        body += sAttachmentStore.getRecordDataByUID(attachmentUID).length;
                        bodycount++;
                    }
                }
                if ( mdr.GetFlag( 64 ) ) {
                    int headerUID = mdr.GetHeaderUID();
                    if (headerUID > 0) {
                        header += sAttachmentStore.getRecordDataByUID(headerUID).length;
                        headercount++;
                    }
                }
            }
        }
        EmailUtils.Println( 0, "headers: " + header + " for " + headercount );
        EmailUtils.Println( 0, "bodies: " + body + " for " + bodycount );
        EmailUtils.Println( 0, "styles: " + style + " for " + stylecount );
        EmailUtils.Println( 0, "mystery: " + (total - header - body - style));
    }
    
    /**
     * Shows the progress window before starting the restore thread so run's progress calls find
     * it; until that thread creates the stores, the static methods have none to use.
     */
    public
    DataManager()
    {
        sRestoringMailWindow = new RestoringMailWindow( 4 );        
        
        sRestoringMailWindow.show();
        
        //
        //  Create the thread to actually restore the data.
        //
        
        new Thread(this, "MailRestorer").start();
    }    
    
    /**
     * Raising a version makes run open a new store name and makes EmptyOldStores empty every
     * lower-numbered one.
     */
    private static final int MAIL_STORE_VERSION   = 6;
    private static final int FOLDER_STORE_VERSION = 3;
    
    private static final String ATTACHMENT_STORE_NAME = "$mailattachments$";
    private static final String PHOTO_STORE_NAME = "$mailphotos$";
        
    /**
     * Row numbers inside the folder DataRecord; each folder is one column across both rows.
     */
    private static final int FOLDER_NAME_ROW = 0;
    private static final int FLAGS_ROW       = 1;

    private static final int NUM_FOLDER_DATA_ROWS = 2;        
    /**
     * Bit stored in FLAGS_ROW for a folder shown open; this class sets no other bit there.
     */
    private static final int FOLDER_OPEN          = (1 << 0);
}
