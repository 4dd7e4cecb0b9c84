/*
 * Keeps an ordered list of screen names with case-insensitive lookup; AddUser skips any name
 * already present under that comparison. Names are added at the tail, so index 0 is the oldest
 * surviving name, and an optional positive cap drops the oldest once it is passed. The stream
 * methods save and restore only the names, as a count followed by each string, and only while
 * PROTOCOL_VERSION is 1; mMaxLength is not stored.
 */
package apps.im;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;
import java.util.LinkedList;

public class IMUsernameList implements Storable
{
    public void writeToStream(ObjectOutputStream s) throws IOException
    {
        // If PROTOCOL_VERSION is anything other than 1, neither stream method touches the stream
        // or the list.
        if (PROTOCOL_VERSION == 1)
        {
            if (mEntries == null)
                return;

            // Write out the number, then all the strings.
            int sz = mEntries.size();
            s.writeInt(sz);
            for (int i=0; i < sz; i++)
            {
                s.writeString((String)mEntries.get(i));
            }
        }
    }
    public void readFromStream(ObjectInputStream s, int inClassVersion) throws IOException
    {
        if (PROTOCOL_VERSION == 1)
        {
            // Reading replaces the list instead of appending to it, and it does not trim the
            // result to mMaxLength.
            mEntries = new LinkedList();    
            int length = s.readInt();
            for (int i=0;i < length; i++)
                mEntries.add(s.readString());
        }
    }  
    public int getClassVersion() { return PROTOCOL_VERSION; }
    public int getClassID() { return IM.mClassID; }

    static int  PROTOCOL_VERSION = 1; 
    LinkedList  mEntries;
    int         mMaxLength;         // > 0 is the maximum number of elements in the list at any one time;
                                    // otherwise (-1) the list can lengthen or shorten freely
    
    //---------------------------------------------------------------------------
    // GetSize()
    //---------------------------------------------------------------------------
    public int GetSize() { return mEntries.size(); }
    //---------------------------------------------------------------------------
    // FindUser(String screenName)  
    // Find a user on the username list (case insensitive)
    // Returns the name as it exists in the node
    //---------------------------------------------------------------------------
    public String FindUser(String screenName)
    {
        // Returns the stored spelling rather than the argument: with "Alice" stored,
        // FindUser("ALICE") gives "Alice". Returns null when no entry matches.
        int sz = mEntries.size();
        for (int i=0; i<sz; i++)
        {
            String s = (String)mEntries.get(i);
            if (s.equalsIgnoreCase(screenName))
                return s;
        }
        return null;
    }
    //---------------------------------------------------------------------------
    // AddUser()
    //---------------------------------------------------------------------------
    public void AddUser(String screenName)
    {
        // Example with a cap of 3 holding a, b, c: adding d appends it and then removes a, leaving
        // b, c, d. Adding "B" changes nothing, because FindUser matches b. Without a positive cap
        // the list only grows.
        String s = FindUser(screenName);
        if (s == null)
        {
            mEntries.add(screenName);
            if (mMaxLength > 0 && mEntries.size() > mMaxLength)
                mEntries.removeFirst();
        }
    }
    //---------------------------------------------------------------------------
    // GetUser()
    //---------------------------------------------------------------------------
    public String GetUser(int index)
    {
        // Out-of-range indexes, negatives included, return null instead of throwing.
        if (index >= 0 && index < mEntries.size())
            return (String)mEntries.get(index);
        return null;
    }
    //---------------------------------------------------------------------------
    // RemoveUser(String screenName)    
    //---------------------------------------------------------------------------
    public void RemoveUser(String screenName)
    {
        // Removal uses the stored spelling, so RemoveUser("ALICE") removes "Alice".
        String s = FindUser(screenName);
        if (s != null)
            mEntries.remove(s);
    }
    //---------------------------------------------------------------------------
    // RemoveAll()
    //---------------------------------------------------------------------------
    public void RemoveAll()
    {
        mEntries.clear();
    }
    //---------------------------------------------------------------------------
    // isEqualTo(IMUsernameList inUsernameList)
    //---------------------------------------------------------------------------
    public boolean isEqualTo(IMUsernameList inUsernameList)
    {
        // Unlike FindUser, this comparison is case-sensitive and order-sensitive: [a, b] against
        // [b, a], or [a] against [A], are unequal. mMaxLength is ignored.
        int theSize = mEntries.size();
        
        LinkedList theList = inUsernameList.mEntries;
                
        if (theSize != theList.size())
            return false;
                
        // if there are no elements in the list, we succeed and we can't 
        // bother walking it.
        if (theSize == 0)
            return true;
            
        for (int i = 0; i < theSize; i++)
        {
            String srcUser = (String)mEntries.get(i);
            String dstUser = (String)theList.get(i);
                        
            if (srcUser.compareTo(dstUser) != 0)
                return false;
        }
                
        return true;
    }

    //---------------------------------------------------------------------------
    // PrintList()  
    //---------------------------------------------------------------------------
    void PrintList()
    {
        // Debug dump to standard error, one "index: name" line per entry.
        int size = mEntries.size();
        for (int i=0; i<size; i++)
            System.err.println(i+": "+mEntries.get(i));
    }
    //---------------------------------------------------------------------------
    // initFields
    //---------------------------------------------------------------------------
    private final void initFields() 
    {
        mEntries = null;
    }   
    //---------------------------------------------------------------------------
    // Constructor()    
    //---------------------------------------------------------------------------
    public IMUsernameList()
    {
        this.initFields();
        // -1 means no cap, because AddUser only trims when the cap is above zero.
        mMaxLength = -1;
        mEntries = new LinkedList();
    }
    //---------------------------------------------------------------------------
    // Constructor(int)
    //---------------------------------------------------------------------------
    public IMUsernameList(int inMaxLength)
    {
        this.initFields();
        // Any value of 0 or below behaves like -1 and gives an unbounded list.
        mMaxLength = inMaxLength;
        mEntries = new LinkedList();
    }
}
