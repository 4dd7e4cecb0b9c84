package danger.app;

import danger.ui.EventManager;

/**
 * One event: a type, a small int code (what), an int value (data), the modifier bits, the time it
 * was made and an object argument. It is delivered to its listener on that listener's dispatcher
 * thread.
 */
public class Event
{
	public int type;
	public int what;
	public int data;
	public int modifiers;
	public int timestamp;
	public Object argument;
	/** The scan code of the key, for key events. */
	public int keycode;
	/** The listener the event is for. */
	public Listener target;

	public Event()
	{
	}

	public Event(int inType)
	{
		type = inType;
	}

	public Event(int inType, int inWhat)
	{
		type = inType;
		what = inWhat;
	}

	public Event(int inType, int inWhat, int inData)
	{
		type = inType;
		what = inWhat;
		data = inData;
	}

	public Event(int inType, int inWhat, int inData, Object inArgument)
	{
		type = inType;
		what = inWhat;
		data = inData;
		argument = inArgument;
	}

	public Event(Listener inListener, int inType)
	{
		target = inListener;
		type = inType;
	}

	public Event(Listener inListener, int inType, int inWhat)
	{
		target = inListener;
		type = inType;
		what = inWhat;
	}

	public Event(Listener inListener, int inType, int inWhat, int inData)
	{
		target = inListener;
		type = inType;
		what = inWhat;
		data = inData;
	}

	public Event(Listener inListener, int inType, int inWhat, int inData, Object inArgument)
	{
		target = inListener;
		type = inType;
		what = inWhat;
		data = inData;
		argument = inArgument;
	}

	public Event(Listener inListener, int inType, int inWhat, int inData, int inModifiers,
		int inTimestamp, Object inArgument)
	{
		target = inListener;
		type = inType;
		what = inWhat;
		data = inData;
		modifiers = inModifiers;
		timestamp = inTimestamp;
		argument = inArgument;
	}

	/** A copy of every field of e, with the same listener. */
	public Event(Event e)
	{
		// The argument is shared by reference, not copied.
		target = e.target;
		type = e.type;
		what = e.what;
		data = e.data;
		modifiers = e.modifiers;
		timestamp = e.timestamp;
		argument = e.argument;
		keycode = e.keycode;
	}

	public final Listener getListener()
	{
		return target;
	}

	public final void setListener(Listener l)
	{
		target = l;
	}

	/** Queues this event to its listener's dispatcher; does nothing without a listener. */
	public final void sendToTarget()
	{
		if (target != null) {
			target.sendEvent(this);
		}
	}

	/** Whether this is the MENU button's widget event. */
	public final boolean isMenuEvent()
	{
		return what == EventManager.kWidgetMenu;
	}

	public final boolean modifierIsActive(int mask)
	{
		return (modifiers & mask) != 0;
	}

	/**
	 * Wheel and pad events carry their step counts in data: the wheel count (or the horizontal
	 * count) in the low byte and the vertical count in the next byte, both signed.
	 */
	public final int getWheelCount()
	{
		// The byte cast sign-extends: data 0x00FF gives -1.
		return (byte) data;
	}

	public final byte getHorizontalCount()
	{
		return (byte) data;
	}

	public final byte getVerticalCount()
	{
		// Example: data 0x03FE gives a vertical count of 3 and a horizontal count of -2.
		return (byte) (data >> 8);
	}

	public String toString()
	{
		return "Event[type=" + type + " what=" + what + " data=" + data + " mod=" + modifiers
			+ " arg=" + argument + "]";
	}
}
