package danger.ui;

/**
 * How a pen puts pixels down; the pen's subclasses give one brush per pen size and dash mode.
 * Coordinates are pen coordinates; right and bottom of rectangles are exclusive.
 */
abstract class Brush
{
	abstract void drawPixel(int x, int y, DirtyBuffer dbuf);

	abstract void drawColorPixel(int x, int y, int color, DirtyBuffer dbuf);

	abstract void drawPoint(int x, int y, DirtyBuffer dbuf);

	abstract void drawThinLineH(int left, int y, int right, DirtyBuffer dbuf);

	abstract void drawRect(int left, int top, int right, int bottom, DirtyBuffer dbuf);

	public abstract void fillRect(int left, int top, int right, int bottom, DirtyBuffer dbuf);

	/** Each kind of brush answers for its own kind with itself and overrides the others. */
	Brush makeThin()
	{
		// Without an override a brush stands for its own thin, thick and dashed form, so these
		// defaults never return null.
		return this;
	}

	Brush makeThick()
	{
		return this;
	}

	Brush makeDashed()
	{
		return this;
	}
}
