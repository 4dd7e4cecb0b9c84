/*
 * Captures each folder's title and the current index of every message in it while holding the
 * folder view's monitor. It then writes that snapshot: the folder count, and for each folder its
 * title, message count and indices.
 */
package apps.email;

import danger.io.ObjectOutputStream;

import java.io.IOException;

public class MessageList
{
    String[]    mFolderNames;
    int[][]     mMailIndices;

    /**
     * Counts are written as shorts, so they must stay within 32767; the cast keeps only the low 16
     * bits.
     */
    public final void WriteToStream (ObjectOutputStream s) throws IOException
    {
        int i, len = mFolderNames.length;
        s.writeShort ((short) len);
        int j, jlen;
        for (i = 0; i < len; i++)
        {
            s.writeString (mFolderNames[i]);
            jlen = mMailIndices[i].length;
            s.writeShort ((short) jlen);
            for (j = 0; j < jlen; j++)
                s.writeInt (mMailIndices[i][j]);
        }
    }


    /**
     * Array sizes come from folderCount and each folder's size as read inside the synchronized
     * block.
     */
    public MessageList ()
    {
        MailFolderView  view = Email.GetInstance ().GetFolderView ();
        synchronized (view)
        {
            MailFolder  folder;
            MailBody    mail;
            int nFolders = view.folderCount ();
            mFolderNames = new String[nFolders];
            mMailIndices = new int[nFolders][];
            for (int i = 0; i < nFolders; i++)
            {
                folder = (MailFolder)view.getFolder (i);
                mFolderNames[i] = folder.getTitle ();
                mMailIndices[i] = new int[folder.size ()];
                int len = mMailIndices[i].length;
                for (int j = 0; j < len; j++)
                {
                    mail = folder.GetMessage (j);
                    mMailIndices[i][j] = mail.GetCurrentIndex ();
                }
            }
        }
    }
    
}
