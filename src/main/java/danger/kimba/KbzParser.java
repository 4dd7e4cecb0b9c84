package danger.kimba;

/**
 * Thread that runs the parser's KBZ decompression for a document, separately from the caller.
 */
class KbzParser extends Thread 
{
    KbzParser(Parser p, KDHTMLDocument doc) 
    {
        super("KbzParser");
        mKbcParser = p;
        mDoc = doc;
    }
    
    public void run()
    {
        mKbcParser.decompressKbz(mDoc);
    }
    
    // Instance data:
    Parser mKbcParser;
    // document being created by the KBC parser 
    KDHTMLDocument mDoc;    
}
