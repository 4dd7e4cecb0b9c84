package danger.ui;

/**
 * A dialog for a sound: its name and size, and Done. The simulator has no sound output, so
 * the sound is not heard.
 */
public class AudioPreviewWindow extends DialogWindow
{
	public static AudioPreviewWindow play(String inName, byte[] inData)
	{
		// Null data shows as 0 KB.
		AudioPreviewWindow w = new AudioPreviewWindow(inName, (inData == null) ? 0 : inData.length);
		w.show();
		return w;
	}

	private AudioPreviewWindow(String inName, int inSize)
	{
		super(inName, 0, true);
		mName = new StaticText(inName);
		mName.setPosition(kMargin, kMargin);
		addChild(mName);
		mName.show();
		mSize = new StaticText("");
		mSize.setPosition(kMargin, mName.getBottom() + 2);
		addChild(mSize);
		mSize.show();
		setDisplayedSize(inSize);
		addFrameButton(0, "Done", kCmdDone, 0, null, '\0');
	}

	/**
	 * The size shown (in bytes; shown in KB).
	 */
	public void setDisplayedSize(int inBytes)
	{
		// Rounds up: 1 byte and 1024 bytes both show 1 KB, and 1025 shows 2 KB.
		mSize.setText(((inBytes + 1023) / 1024) + " KB");
		// Wide enough for the longer line plus margins and 40 pixels, with 30 pixels below the
		// size line.
		setSize(Math.max(mName.getWidth(), mSize.getWidth()) + 2 * kMargin + 40, mSize.getBottom() + 30);
	}

	private static final int	kCmdDone = 1;
	private static final int	kMargin = 4;

	private final StaticText	mName;
	private final StaticText	mSize;
}
