/*
 * Carries one queued task: its kind, a weak reference to the object it acts on, an index and a
 * callback event.
 */
package apps.contacts;

import danger.app.Event;

import java.lang.ref.WeakReference;

public class ContactsTaskContainer
{
	public static final int kType_DeleteContactData = 0;
	public static final int kType_AddContactToDeleteQ = 1;
	public static final int kType_IndexContact = 2;

	int mType;
	WeakReference mReference;
	int mIndex;
	Event mCallback;

	Event getCallbackEvent()
	{
		return mCallback;
	}

	private final void initFields()
	{
		// -1 marks a container created without a type, outside the three kinds above.
		mType = -1;
	}

	public ContactsTaskContainer()
	{
		initFields();
	}

	public ContactsTaskContainer(int type)
	{
		initFields();
		mType = type;
	}

	public ContactsTaskContainer(int type, WeakReference reference, int index)
	{
		initFields();
		mType = type;
		mReference = reference;
		mIndex = index;
	}
}
