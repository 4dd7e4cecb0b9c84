/*
 * Hand-run self-checks for the contacts app, each printing one aligned PASSED or FAILED line to
 * standard error. Run calls four checks in order, each returning its own flag, and reports FAILED
 * overall if any one fails. The restore and read/write checks work on live application state
 * reached through Contacts statics.
 */
package apps.contacts;

import danger.app.DataRecord;
import danger.system.Hardware;

import java.util.Vector;

public class Test {

    static boolean TestNothing()
    {
	boolean pass=true;

	PrintPassFail( "Nothing", pass );
	return pass;
    }

    static boolean TestUpdateContacts()
    {
	boolean pass=true;

	PrintPassFail( "UpdateContacts", pass );
	return pass;
    }

    /**
     * Empties the manager's own contact and trash vectors, reloads them from the data store, and
     * passes only if both regain their former sizes. The reload time is printed. If the restore
     * throws, the vectors may be left cleared.
     */
    static boolean TestRestoreContacts()
    {
	boolean pass=true;

	Contacts app   = Contacts.mMe;
	Vector contacts  = Contacts.sContactsManager.getContacts();
	Vector trash     = Contacts.sContactsManager.getTrash();

	try {
	    int contactsSize = contacts.size();
	    int trashSize    = trash.size();
	    int time;

	    contacts.removeAllElements();
	    trash.removeAllElements();

	    time = Hardware.getSystemTime();
	    app.RestoreContactsFromDataStore();
	    time = Hardware.getSystemTime() - time;
	    System.err.println( "TestRestoreContacts: time = " + time + "ms" );

	    if ( contacts.size() != contactsSize )
	    {
		System.err.println( "TestRestoreContacts: mContacts.Size() != contactsSize ()" +
				    contacts.size() + " != " + contactsSize );
		pass = false;
	    }

	    if ( trash.size() != trashSize )
	    {
		System.err.println( "TestRestoreContacts: mTrash.Size() != trashSize ()" +
				    trash.size() + " != " + trashSize );
		pass = false;
	    }
	}
	catch( Throwable e )
	{
	    System.err.println( "TestRestoreContacts caught exception: "+e );
	    e.printStackTrace();
	    pass=false;
	}

	PrintPassFail( "RestoreContacts", pass );
	return pass;
    }

    /**
     * Round-trips the selected contact through WriteDataRecord and ReadDataRecord on the same
     * object and compares only mUID; any exception counts as a failure.
     */
    static boolean TestContactReadWrite()
    {
	boolean pass=true;

	Contacts app = Contacts.mMe;
	ContactDataRecord item = Contacts.mBrowseWindow.currentSelection();
	try
	{
	    MutableContact c      = app.getMutableContactFromRecord( item );
	    int            uid    = c.mUID;
	    DataRecord     dr     = c.WriteDataRecord();

	    c.ReadDataRecord( dr.mData );
	    if ( c.mUID != uid )
	    {
		System.err.println( "TestContactReadWrite contact corrupted: " + c.mUID + " != " + uid );
		pass = false;
	    }
	}
	catch( Exception e )
	{
	    System.err.println( "TestContactReadWrite caught exception: " + e );
	    e.printStackTrace();
	    pass=false;
	}

	PrintPassFail( "ContactReadWrite", pass );
	return pass;
    }

    /**
     * Puts i+25555 at (0, i) for i from 11 down to 0, for example 25558 at (0, 3). It then puts
     * null strings at (1, 10) and (1, 9), and passes only if all twelve ints read back unchanged
     * after those later writes.
     */
    static boolean TestDataRecord()
    {
	DataRecord dr = new DataRecord( 13 );
	boolean pass = true;

	int count = 12;
	for( int i=count; --i>=0; )
	{
	    dr.putInt(0,i,i+25555);
	}
	dr.putString(1,10,null);
	dr.putString(1,9,null);

	for( int i=0; i<count; i++ )
	{
	    int x = dr.getInt(0,i);
	    if ( x != i+25555 )
	    {
		System.err.println( "TestDataRecord: data is corrupted: " + x + " != " + (i+25555) );
		pass=false;
	    }
	}
	PrintPassFail( "DataRecord", pass );
	return pass;
    }

    static String mFirstNames[] = new String[]{
	"Alex", "Bo", "Cory", "Dana", "Eli", "Finn", "Gwen",
	"Hazel", "Iris", "Jody", "Kai", "Lars", "Mira", "Nico", "Otto", "Pia",
	"Quinn", "Rosa", "Sven", "Tess" };

    static String mLastNames[] = new String[] { 
	"Alder", "Birchley", "Cedarholm", "Dunmore", "Elmsworth", "Fenwick", "Garrow",
	"Holloway", "Ingram", "Jessop", "Kettle", "Larkin", "Merrow", "Northcott", "Oakley", "Pendry",
	"Quarrington", "Rowanby", "Stanhope", "Thornby" };

    final static boolean TEST = false;

    static void Run()
    {
	boolean pass = true;

	System.err.println( "----------------------------------------" );
	System.err.println( "Starting Contacts test run..." );

	if ( !TestUpdateContacts() )  pass=false;
	if ( !TestRestoreContacts() ) pass=false;
	if ( !TestContactReadWrite() ) pass=false;
	if ( !TestDataRecord() ) pass=false;

	System.err.println( "" );
	PrintPassFail( "Contacts test run", pass );
	System.err.println( "----------------------------------------" );
    }

    /**
     * Pads msg with dots so the result word lines up in one column. msg is cut to 40 characters,
     * and that many characters are dropped from the front of dots; for example, "DataRecord" (10
     * characters) is followed by all but 10 of them.
     */
    private final static void PrintPassFail( String msg, boolean pass )
    {
	String dots       = "........................................ ";
	int    length     = msg.length();

	if ( length >= 40 ) { msg = msg.substring( 0, 40 ); length = 40; }
	dots = dots.substring( length, dots.length() );
	
	System.err.println( msg + dots + (pass?"PASSED":"FAILED") );
    }
}
