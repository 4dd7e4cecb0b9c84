package danger.ui;

/** A point: h across, v down. */
public class Point
{
	public int h;
	public int v;

	/**
	 * Both fields start at 0, the Java default for int.
	 */
	public Point()
	{
	}

	public Point(int inH, int inV)
	{
		h = inH;
		v = inV;
	}

	public String toString()
	{
		return "Point[" + h + "," + v + "]";
	}
}
