package apps.notes;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.io.obex.VEntityField;
import danger.io.obex.VEntityParser;
import danger.util.DateUtils;
import danger.util.StringUtils;

import java.util.Vector;

/**
 * Notes provider for inter-app requests. The only command handled is "importvnote", which reads
 * vNote text from the message and copies its body and dates into a new NoteRecord.
 */
public class NotesServices extends Listener
{
    private static NotesServices sRegistered=null; 
    /**
     * Registers at most once. If the registrar refuses, the static is cleared again so a later
     * call can retry.
     */
    static void register () 
    {
        if (sRegistered == null) 
        {
            sRegistered = new NotesServices(); 
            if( ! Registrar.registerProvider("Notes", sRegistered, NOTES_QUERY_WHAT)) 
            { 
                sRegistered=null; 
            } 
        } 
    }
    
    public final boolean receiveEvent (Event ev) 
    { 
        // Only events of type -34 that carry this provider's query code are consumed. Any other
        // event returns false so it stays available to other handlers.
        if (ev.type==-34 && ev.what==NOTES_QUERY_WHAT) 
        { 
            handleMessage((IPCIncoming)ev.argument);
            return true;
        } 
        return false; 
    } 
    private static final int NOTES_QUERY_WHAT = 0x6E6F7465;
    private final void handleMessage (IPCIncoming inIPC) 
    { 
        IPCMessage message=inIPC.getMessage(); 
        String command=message.findString("action"); 
        
        // A message without an "action" string, or with any action other than "importvnote", is
        // dropped without a reply.
        if (command==null) return; 
        if (command.equals("importvnote")) 
        { 
            handleImportVNote(message);
        } 
    } 


    /**
     * Only the fields present in the vNote are copied. If there is neither a "vnote" byte array
     * nor a "vnotedata" string, or the text is empty, nothing is built.
     */
    private final void handleImportVNote(IPCMessage inMessage)
    {
        String vNoteText = null;
        Object rawVNote = null;
        
        // Read the text from the incoming message.  Use the byte[] if
        // present, otherwise the string.
        if ((rawVNote = inMessage.findByteArray("vnote")) != null)
        {
            // The byte array wins when both keys are present. The bytes are decoded with the
            // platform default charset.
            vNoteText = new String((byte [])rawVNote);
        }
        else if ((rawVNote = inMessage.findString("vnotedata")) != null)
        {
            vNoteText = (String)rawVNote;
        }
        
        // Return right away if there is no text.
        if (StringUtils.isEmpty(vNoteText))
        {
            return;
        }
        
        // initialize a parser with the vnote data
        VEntityParser v = new VEntityParser(vNoteText);
        
        // initialize the NoteRecord
        NoteRecord newNote = new NoteRecord();
                        
        // Get the body of the note and set it in the note
        addVNoteBody(newNote, v);
        
        // Get the creation date and set it in the note
        addVNoteCreationDate(newNote, v);
        
        // Get the last modification date and set it in the note
        addVNoteLastModificationDate(newNote, v);

        // Keep the note as the user's own new ones are kept, and send it to the service.
        if (Notes.mMe.CheckNoteLimit())
        {
            Notes.mMe.HandleObjectAdd(newNote);
            Notes.mMe.SaveNote(newNote, true);
        }
    }

    private final void addVNoteBody(NoteRecord inNote, VEntityParser inParser)    {
        // set up the body Vector to be filled in the parsing
        Vector body = inParser.getFields("BODY");

        // With no BODY field the note keeps its default body. If several BODY fields are present,
        // only the first is used.
        if (body.size() == 0)        {
            return;
        }

        // if the vector is not empty then it will have at least one body
        VEntityField f = (VEntityField) (body.elementAt(0));
        
        String s = f.mValue;
        
        inNote.Body(s);
    }

    private final void addVNoteCreationDate(NoteRecord inNote, VEntityParser inParser)    {
        // set up the date Vector to be filled in the parsing
        Vector date = inParser.getFields("DCREATED");

        // With no DCREATED field the note keeps its default timestamp. Only the first DCREATED
        // field is read.
        if (date.size() == 0)        {
            return;
        }

        // if the vector is not empty then it will have at least one date
        VEntityField f = (VEntityField) (date.elementAt(0));

        // Convert the W3C date to the Notes data type
        String s = f.mValue;
        // The W3C date string becomes the int timestamp that the note stores.
        int timestamp = DateUtils.w3cDateToTimeStamp(s);
        
        // Set the date in the note
        inNote.UserLastMod(timestamp);
    }
    private final void addVNoteLastModificationDate(NoteRecord inNote, VEntityParser inParser)
    {
        // set up the date Vector to be filled in the parsing
        Vector date = inParser.getFields("LAST-MODIFIED");

        // With no LAST-MODIFIED field this step changes nothing. Only the first field is read.
        if (date.size() == 0)
        {
            return;
        }
    
        // if the vector is not empty then it will have at least one date
        VEntityField f = (VEntityField) (date.elementAt(0));

        // Convert the W3C date to the Notes data type
        String s = f.mValue;
        int timestamp = DateUtils.w3cDateToTimeStamp(s);
        
        // Set the date in the note
        inNote.UserLastMod(timestamp);
     }
}
