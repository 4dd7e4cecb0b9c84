package danger.ui;

import danger.app.Event;
import danger.audio.RingToneObject;
import danger.audio.ToneGallery;

/**
 * A menu of the ring tones in some groups; choosing one sends the event with the tone as
 * argument. The simulator has no sound input, so no "record" item is offered.
 */
public class RingTonePickerMenu extends Menu
{
	/**
	 * inChosenID marks the tone with that id (none when no tone has it).
	 */
	public RingTonePickerMenu(Event inEvent, boolean inRecordEnabled, int inGroupFilter, int inChosenID)
	{
		super("");
		// A null list leaves the menu empty.
		RingToneObject[] tones = ToneGallery.getRingTones(inGroupFilter);
		for (int i = 0; tones != null && i < tones.length; i++)
		{
			MenuItem item = new MenuItem(tones[i].getName());
			// Each item gets its own event object, so each carries its own tone as the argument.
			Event e = new Event(inEvent);
			e.argument = tones[i];
			item.setEvent(e);
			if (tones[i].getID() == inChosenID)
				item.mark();
			addItem(item);
		}
	}
}
