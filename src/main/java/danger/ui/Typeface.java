package danger.ui;

/** A scalable font face; the screen makes one from font data and it makes fonts of any size. */
public abstract class Typeface
{
	public abstract String getFamily();

	public abstract int getStyle();

	/** The sizes the face comes in, or null when it scales to any size. */
	public abstract int[] getSupportedSizes();

	abstract Font createFont(int size, int style);

	abstract void disposeFont(Font f);

	/**
	 * The name is the family alone; the style does not appear in it.
	 */
	public String getName()
	{
		return getFamily();
	}
}
