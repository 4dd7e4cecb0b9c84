package danger.util;

/**
 * Makes the platform's implementations of the checksum and inflate classes; the simulator
 * installs its own factory at boot.
 */
public abstract class UtilFactory
{
	/**
	 * Null until installFactory runs; the factory installed last wins.
	 */
	static UtilFactory sFactory;

	public static void installFactory(UtilFactory factory)
	{
		sFactory = factory;
	}

	public abstract Adler32Impl makeAdler32Impl();

	public abstract InflaterImpl makeInflaterImpl();
}
