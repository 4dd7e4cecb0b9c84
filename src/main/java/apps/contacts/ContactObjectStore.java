package apps.contacts;

import danger.app.Listener;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.io.SyncObject;
import danger.io.SyncObjectStore;
import danger.io.SyncObjectTransaction;
import danger.util.Adler32;
import danger.util.Collections;
import danger.util.VectorUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

////////////////////////////////////////////////////////////////////////////////
// ContactObjectStore
public class ContactObjectStore extends SyncObjectStore
{
	//////////////////////////////////////////
	// functions for this class

	// reads the categories, labels and IM services before the objects
	// of a full update.

	protected void handleNetworkUpdateAll(ObjectInputStream o, int version)
	throws IOException
	{
		// A full update carries categories, labels and IM services ahead of the objects, in
		// exactly this order, so these have to be read before the superclass reads the objects.
		Contacts.mMe.HandleNetworkUpdateCategories(o, version);
		Contacts.mMe.HandleNetworkUpdateLabels(o, version);
		Contacts.mMe.HandleNetworkUpdateIMServices(o, version);
		super.handleNetworkUpdateAll(o, version);
	}

	// sends our object list (UID and modification times) along with
	// our categories and labels to the service.

	protected void handleNetworkObjectList(ObjectInputStream inStream, int version)
	throws IOException
	{
		int count = mObjects.size();
		SyncObjectTransaction out = newTransaction();

		ByteArrayOutputStream s = new ByteArrayOutputStream();
		ObjectOutputStream o = new ObjectOutputStream(s);

		out.mCommand = -1008;
		o.writeInt(out.mCommand);

		// From protocol version 2 on, the incoming stream starts with a serial number that is
		// echoed back right after the command code. For older versions nothing is read from the
		// stream.
		if (mProtocolVersion >= 2) {
			// echo back the serial number sent by the other end
			int serial = inStream.readInt();
			o.writeInt(serial);
		}

		o.writeInt(count);
		for(int i = 0; i < count; i++) {
			SyncObject obj = (SyncObject) mObjects.elementAt(i);
			o.writeInt(obj.mUID);
			o.writeInt(obj.mDeviceLastMod);
			o.writeInt(obj.mServiceLastMod);
		}

		// send a copy of our category list
		Vector v = Contacts.mMe.mCategories;
		count = v.size();
		o.writeInt(count);
		for(int i = 0; i < count; i++) {
			IDString ids = (IDString)v.elementAt(i);
			o.writeInt(ids.mID);
			o.writeString(ids.mString);
		}

		// send a copy of our label list
		v = Contacts.mLabels;
		count = v.size();
		o.writeInt(count);
		for(int i = 0; i < count; i++) {
			IDString ids = (IDString)v.elementAt(i);
			o.writeInt(ids.mID);
			o.writeString(ids.mString);
		}

		out.mBytes = s.toByteArray();
		// By this point count holds the size of the label list, not the number of objects.
		dp("sending EVENT_SYNCOBJECT_OBJECT_LIST along with count="+count+" objects to update on the service");
		Service.send(out);
	}

// this function computes a checksum value over the sorted categories, the sorted
// labels and the individual objects.
protected int checksumAll(){
	Contacts app = Contacts.mMe;
	Adler32 ad = new Adler32();
	ByteArrayOutputStream s = new ByteArrayOutputStream();
	ObjectOutputStream o = new ObjectOutputStream(s);
	try {
		// The category list is cloned before sorting so the app's own list keeps its order.
		// Sorting first makes the checksum independent of that order.
		Vector all = (Vector)app.mCategories.clone();
		Collections.sort(all);
		int count = all.size();
		for(int i=0; i<count; i++) {
			IDString ids = (IDString) all.elementAt(i);
			o.writeInt(ids.mID);
			o.writeString(ids.mString);
		}

		// now do the labels
		all.removeAllElements();
		VectorUtils.addAll(all, Contacts.mLabels);
		Collections.sort(all);
		count = all.size();
		for(int i=0; i<count; ++i){
			IDString ids = (IDString) all.elementAt(i);
			o.writeInt(ids.mID);
			o.writeString(ids.mString);
		}

		// now do individual objects
		count = mObjects.size();
		for(int i=0; i<count; ++i){
			ContactDataRecord obj = (ContactDataRecord) mObjects.elementAt(i);
			obj.writeChecksumData(o);
		}

		// The checksum is taken over all the bytes at once, so an exception earlier leaves the
		// checksum at its initial value instead of a partial one, and that value is still
		// returned.
		ad.update(s.toByteArray());
	}
	catch(Throwable t) {
		System.err.println("Contacts.ChecksumAll caught exception: "+t);
		t.printStackTrace();
	}

	return ad.getValue();
}


public ContactObjectStore(int inProtocolVersion, Listener inListener, SyncObjectTransaction inProto)
{
	super(inProtocolVersion, inListener, inProto);
}


}
