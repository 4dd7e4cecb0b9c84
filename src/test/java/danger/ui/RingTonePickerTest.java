package danger.ui;

import static org.junit.Assert.assertEquals;

import danger.audio.RingToneObject;

import org.junit.Test;

public class RingTonePickerTest
{
	/** The apps' default tones (Email and SMS, Calendar, Telephone) show by name; no tone shows as "None". */
	@Test
	public void defaultTonesShowByName()
	{
		FixedFontScreen.install();
		RingTonePicker p = new RingTonePicker();
		// Each ID pairs with the name at the same index; ID 0 means no tone.
		int[] ids = { 1879048408, 1879048409, 0x700000D3, 0 };
		String[] names = { "Message", "Reminder", "Ring", "None" };
		for (int i = 0; i < ids.length; i++) {
			p.setRingTone(new RingToneObject(ids[i]));
			// The picker's value is the index of the item shown for the tone.
			assertEquals(names[i], p.getItem(p.getValue()).getTitle());
		}
	}
}
