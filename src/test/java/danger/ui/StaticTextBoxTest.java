package danger.ui;

import static org.junit.Assert.assertEquals;

import danger.system.Hardware;
import danger.system.SimHardwareImpl;
import danger.util.TextBuffer;

import org.junit.Test;

public class StaticTextBoxTest
{
	/** IM's chat history deletes a status line in its buffer and repaints (SelectableChatHistory.RemoveStatus). */
	@Test
	public void textDeletedInTheBufferIsDrawnAsItIsNow()
	{
		Hardware.installImpl(new SimHardwareImpl());
		PageTestScreen.install();
		TextBuffer buffer = new TextBuffer();
		LogTextBox box = new LogTextBox(null, 0, buffer);
		box.setSize(200, 100);
		box.setBlankAfterFinalNewline(false);
		box.setGrowFromBottom(true);
		box.append("hi alice\r");
		box.append("Away: Gone for a walk, back soon\r");

		buffer.setPoint(buffer.length());
		// Deletes the 33 characters before the end: "Away: Gone for a walk, back soon" and its \r.
		buffer.delete(33);
		// The box is not told of the edit except through this invalidate and the paint.
		box.invalidate();
		box.paint(new Bitmap(240, 160).createPen());
		assertEquals(2, box.getLineCount());
	}
}
