/*
 * Orders Folder objects by title, placing Inbox first, ordinary folders next, then Saved, Drafts,
 * Sent, Junk and Trash. compare pulls both titles and hands them to FolderNameCompare, which ranks
 * each name through FolderSortOrder and falls back to the app's folder-name collator when two
 * ranks tie.
 */
package apps.email;

import danger.util.Folder;

import java.util.Comparator;

public class MailFolderComparator implements Comparator, EmailResources, EmailStrings
{
    public MailFolderComparator() { }
    
    public int compare(Object inReferenceObject, Object inObject2)
    {
        String key1 = ((Folder)inReferenceObject).getTitle();
        String key2 = ((Folder)inObject2).getTitle();
        
        return FolderNameCompare(key1, key2);
    }
    
    public static int FolderNameCompare(String key1, String key2)
    {
        // Titles equal apart from case compare equal before any ranking, so "INBOX" and "Inbox"
        // give 0.
        if (key1.equalsIgnoreCase(key2)) return 0;
        int key1Order = FolderSortOrder(key1); 
        int key2Order = FolderSortOrder(key2);
        // Folders of the same rank, usually two custom ones at rank 0, are ordered by the app's
        // collator; otherwise the lower rank sorts first, for example Inbox at -1 before "Work" at
        // 0.
        if (key1Order == key2Order) return Email.sFolderNameCollator.compare(key1, key2);
        else if (key1Order < key2Order) return -1;
        return 1;
    }
    
    private static final int FolderSortOrder(String folder)
    {
        // Comparisons ignore case, and any unlisted name gets rank 0, which sits between Inbox and
        // Saved.
        if (folder.equalsIgnoreCase("Inbox")) return -1;
        else if (folder.equalsIgnoreCase("Saved")) return 1;
        else if (folder.equalsIgnoreCase("Drafts")) return 2;
        else if (folder.equalsIgnoreCase("Sent")) return 3;
        else if (Email.hasJunkFolder() && folder.equalsIgnoreCase("Junk")) return 4;
        else if (folder.equalsIgnoreCase("Trash")) return 5;
        else return 0;
    }
    
    private static final int FolderSortOrder(MailDataRecord folder)
    {
        if (folder.FolderNameCompareIgnoreCase("Inbox") == 0) return -1;
        else if (folder.FolderNameCompareIgnoreCase("Saved") == 0) return 1;
        else if (folder.FolderNameCompareIgnoreCase("Drafts") == 0) return 2;
        else if (folder.FolderNameCompareIgnoreCase("Sent") == 0) return 3;
        else if (Email.hasJunkFolder() && folder.FolderNameCompareIgnoreCase("Junk") == 0) return 4;
        else if (folder.FolderNameCompareIgnoreCase("Trash") == 0) return 5;
        else return 0;
    }
    
}
