package danger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.system.Hardware;
import danger.system.SimHardwareImpl;

import org.junit.BeforeClass;
import org.junit.Test;

/** What a dialog's frame buttons carry and how big they are. */
public class FrameButtonTest
{
	@BeforeClass
	public static void installScreen()
	{
		Hardware.installImpl(new SimHardwareImpl());
		PageTestScreen.install();
	}

	/** A text input alert's button, with no target as its resource makes it, carries the typed fields. */
	@Test
	public void textInputAlertButtonCarriesTheFields() throws InterruptedException
	{
		final Event[] got = new Event[1];
		TextInputAlertWindow w = new TextInputAlertWindow();
		EditText name = new EditText("bob");
		name.setID(1);
		w.addChild(name);
		name.show();
		// The default frame button is the one the select key (106) presses below, sending event
		// type 32808.
		w.setDefaultFrameButton(w.addFrameButton(0, "Log In", 32808, 0, w, '\0'));
		w.setListener(new Listener()
		{
			// Synchronized so notifyAll holds this listener's monitor, the one the test waits on.
			public synchronized boolean receiveEvent(Event e)
			{
				got[0] = e;
				notifyAll();
				return true;
			}
		});
		w.show();
		try {
			EventManager.dispatch(null, new Event(null, EventManager.kTypeKeyDown, 106, 0, 0, 0, null));
			EventManager.dispatch(null, new Event(null, EventManager.kTypeKeyUp, 106, 0, 0, 0, null));
			synchronized (w.getListener()) {
				// Waits at most 50 times 100 ms, 5 seconds, since the event may arrive after
				// dispatch returns.
				for (int i = 0; i < 50 && got[0] == null; i++)
					w.getListener().wait(100);
			}
			assertEquals(32808, got[0].type);
			// The argument is an IPCMessage with the field values by ID, and ID 1 is the EditText.
			assertEquals("bob", TextInputAlertWindow.getTextFieldValue((IPCMessage) got[0].argument, 1));
		} finally {
			// Hidden whatever the outcome, so the window is not left shown for later tests.
			w.hide();
		}
	}

	/** A titled button given a bitmap grows to hold both. */
	@Test
	public void buttonGrowsForItsBitmap()
	{
		Button b = new Button("Answer");
		int titled = b.getWidth();
		b.setBitmap(new Bitmap(16, 16));
		// The bitmap is 16 wide; the message shows both widths if the check fails.
		assertTrue(b.getWidth() + " after " + titled, b.getWidth() >= titled + 16);
	}
}
