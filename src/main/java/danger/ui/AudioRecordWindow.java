package danger.ui;

import danger.app.Event;
import danger.audio.RingToneObject;

/**
 * The dialog for recording a sound. The simulator has no sound input, so it says that nothing
 * can be recorded and closes without sending its done event; there is no recording to give.
 */
public class AudioRecordWindow extends DialogWindow
{
	/**
	 * inDone is sent when a recording is finished; inTone and inStartRecording (a tone to
	 * start from, start at once) have no use without sound input.
	 */
	public static AudioRecordWindow create(Event inDone, RingToneObject inTone, boolean inStartRecording)
	{
		// The arguments are ignored, and the window is not shown here; the caller shows it.
		return new AudioRecordWindow();
	}

	private AudioRecordWindow()
	{
		super("Record", 0, true);
		StaticTextBox text = new StaticTextBox("No sound input: nothing can be recorded.");
		text.setHasBorder(false);
		text.setPosition(4, 4);
		text.setWidth(150);
		// The box grows to fit its text before the window is sized from its bottom.
		text.setAutoResize(true);
		addChild(text);
		text.show();
		setSize(160, text.getBottom() + 30);
		addFrameButton(0, "OK", kCmdClose, 0, null, '\0');
	}

	/**
	 * The recorded sound; none here.
	 */
	public RingToneObject getRingToneObject()
	{
		// Always null, since mRecorded is never assigned.
		return mRecorded;
	}

	private static final int	kCmdClose = 1;

	private RingToneObject		mRecorded;
}
