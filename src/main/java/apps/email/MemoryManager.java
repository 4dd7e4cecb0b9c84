/*
 * Keeps the mail store's allocation under a limit by stripping cached data from stored messages.
 * EnforceStorageLimits compares DataManager's allocation total with the limit. When the limit is
 * reached it strips one message: a record that qualifies for header dropping if there is one,
 * otherwise the record with the highest uncaching age, whose non-header parts are removed. Both
 * choices come from a store scan that loads records into shared static MailDataRecord objects.
 * panic is a separate sweep that strips non-header parts until the amounts it reclaims add up to
 * more than PANIC_AMOUNT.
 */
package apps.email;

import danger.app.DataStore;
import danger.system.Settings;

class MemoryManager implements EmailResources, EmailStrings
{
    /**
     * The "mail_memory" setting lookup receives sStorageLimit as its second argument, and
     * sStorageLimit starts at ChooseLimit's value.
     */
    public static int GetStorageLimit ()
    {
        return Settings.getIntValue ("mail_memory", sStorageLimit);
    }

    
    /**
     * Only changes sStorageLimit, the value passed to the setting lookup; nothing is written to
     * Settings.
     */
    public static void SetStorageLimit (int i)
    {
        sStorageLimit = i;
    }

    
    /**
     * Returns true only when one message was stripped and the allocation total changed since the
     * start. Every early exit returns false, and at most one message is stripped per call. The
     * whole pass runs under sLock.
     */
    public static final boolean EnforceStorageLimits ()
    {
        synchronized (sLock)
        {
            MailDataRecord  best;
            int         uncont = DataManager.TotalContentSize ();
            int         total = DataManager.TotalAllocationSize ();
            if (total < GetStorageLimit ())
            {
                return false;
            }
            best = FindFullHeaderToUncache ();
            if (best != null)
            {
                MailBody    mail;
                
                MailSpec    spec = new MailSpec ();
                
                spec.mIndex  = best.GetCurrentIndex ();
                spec.mFolder = best.GetCurrentFolder ();
                MailFolderView view = Email.GetInstance ().GetFolderView ();
                mail = view.FindMail (spec);
                if (mail == null)
                    return false;
                // The MailBody found by folder and index must share the very same data array as
                // the scanned record; otherwise the lookup reached another message and nothing is
                // removed.
                if (mail.mData != best.mData)
                {
                    EmailUtils.Println (0, "MemoryManager: Found the wrong MailBody for " + mail.GetCurrentFolder () + ':' + mail.GetCurrentIndex ());
                    return false;
                }
                EmailUtils.Println (1, "MemoryManager: Dropping headers from " + mail.GetCurrentFolder () + ':' + mail.GetCurrentIndex () + " to recover memory");
                mail.RemoveHeader ();
                
            }
            else
            {
                best = FindMailToUncache ();
                if (best == null)
                    return false;
                // Sent and Drafts records are stripped only when bit 0x400 is set; MessageHeader
                // sets that bit, as 1024, on records it builds for those folders.
                if (best.FolderNameCompareIgnoreCase ("Sent") == 0 || best.FolderNameCompareIgnoreCase ("Drafts") == 0)
                {
                    if ((best.GetFlags () & 0x400) == 0)
                    {
                        return false;
                    }
                }
                MailSpec    spec = new MailSpec ();
                spec.mIndex  = best.GetCurrentIndex ();
                spec.mFolder = best.GetCurrentFolder ();
                MailFolderView view = Email.GetInstance ().GetFolderView ();
                MailBody mail = view.FindMail (spec);
                if (mail == null)
                    return false;
                EmailUtils.Println (1, "MemoryManager: Dropping " + mail.GetCurrentFolder () + ':' + mail.GetCurrentIndex () + " to recover memory");
                if (mail.mData != best.mData)
                {
                    EmailUtils.Println (0, "MemoryManager: Found the wrong MailBody for " + mail.GetCurrentFolder () + ':' + mail.GetCurrentIndex ());
                    return false;
                }
                // A return of 0 means nothing was removed, so the call reports no recovery.
                if (mail.RemoveNonHeaderParts () == 0)
                    return false;
                mail.DontFetch ();
                view.invalidate ();
            }
            // Compares the allocation total now with the allocation total read earlier; if they
            // match, the call counts as not having recovered anything.
            if (total == DataManager.TotalAllocationSize ())
                return false;
            return true;
        }
    }

    
    public static final MailDataRecord FindMailToUncache ()
    {
        return FindMailToUncache (false);
    }

    
    public static final MailDataRecord FindFullHeaderToUncache ()
    {
        return FindMailToUncache (true);
    }

    
    /**
     * Scans every record under the store's lock and keeps the one with the highest uncaching age,
     * all measured against the same now. Only records with bit 0x4000 count, and with
     * bFullHeaderOnly they also need bit 0x40 set and bit 0x200000 clear. Ties keep the earlier
     * record: ages 5, 9, 9 select the second. The result is the shared sBest, or null, and the
     * next scan overlays it again.
     */
    static final MailDataRecord FindMailToUncache (boolean bFullHeaderOnly)
    {
        int nMaybeAge;
        int highestAge = 0;
        DataStore   store = DataManager.MailStore ();
        boolean     bHaveOne = false;

        int     now = EmailUtils.GetUnixTime ();

        synchronized (store)
        {
            int nRecords = store.getRecordCount ();
            for (int i = 0; i < nRecords; i++)
            {
                byte[]  p = store.getRecordData (i);
                sMaybe.Overlay (p);
                if ((sMaybe.GetFlags () & 0x4000) == 0)
                    continue;
                if (bFullHeaderOnly && (((sMaybe.GetFlags () & 0x40) == 0) || (sMaybe.GetFlags () & 0x200000) != 0))
                    continue;
                if (!bHaveOne)
                {
                    sBest.Overlay (p);
                    bHaveOne = true;
                    highestAge = MailRecordComparator.GetUncachingAge (sBest, now);
                }
                else
                {
                    nMaybeAge = MailRecordComparator.GetUncachingAge (sMaybe, now);
                    if (highestAge < nMaybeAge)
                    {
                        sBest.Overlay (p);
                        highestAge = nMaybeAge;
                    }
                }
            }
        }
        return bHaveOne ? sBest : null;
    }


    /**
     * Runtime.totalMemory is in bytes. Above 2048*1024*8 = 16,777,216 the limit is 6 MiB
     * (6,291,456); otherwise it is 3 MiB (3,145,728).
     */
    static  int ChooseLimit ()
    {
        long    maxMemory = Runtime.getRuntime ().totalMemory ();
        if (maxMemory > 2048 * 1024 * 8)
            return 6 * 1024 * 1024;
        else
            return 3 * 1024 * 1024;
    }


    /**
     * Under the store's lock, strips records with bit 0x4000 that the view can find and stops once
     * the summed results exceed PANIC_AMOUNT. For example, returns of 200000 and then 150000 reach
     * 350000 and end the loop.
     */
    public static void panic ()
    {
        EmailUtils.Println (0, "panic!");
        DataStore store = DataManager.MailStore ();
        MailFolderView view = Email.GetInstance ().GetFolderView ();
        int nRecovered = 0;
        synchronized (store)
        {
            int nRecords = store.getRecordCount ();
            for (int i = 0; i < nRecords; i++)
            {
                byte[]  p = store.getRecordData (i);
                sPanic.Overlay (p);
                if ((sPanic.GetFlags () & 0x4000) == 0)
                    continue;
                sPanicSpec.mIndex  = sPanic.GetCurrentIndex ();
                sPanicSpec.mFolder = sPanic.GetCurrentFolder ();
                MailBody    mail = view.FindMail (sPanicSpec);
                if (mail == null)
                    continue;
                nRecovered += mail.RemoveNonHeaderParts ();
                if (nRecovered > PANIC_AMOUNT)
                {
                    EmailUtils.Println (0, "ok, enough panic!");
                    break;
                }
            }
        }
    }


    private static int          sStorageLimit = ChooseLimit ();
    /**
     * Scan objects reused through Overlay: sBest and sMaybe serve FindMailToUncache, and sPanic
     * serves panic.
     */
    private static MailDataRecord     sBest = new MailDataRecord (),
                                    sMaybe = new MailDataRecord (), sPanic = new MailDataRecord ();
    private static MailSpec         sPanicSpec = new MailSpec ();
    private static Object           sLock = new Object ();
    private static final int PANIC_AMOUNT = 300000;
}
