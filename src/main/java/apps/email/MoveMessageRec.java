/*
 * Holds the mail bodies to move, their source folder and the destination folder name.
 */
package apps.email;

public class MoveMessageRec
{
    public MailBody[]      mMail;
    public String          mToFolder;
    public MailFolder      mFromFolder;
}
