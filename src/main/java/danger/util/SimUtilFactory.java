package danger.util;

/**
 * The simulator's factory: its implementations wrap java.util.zip.
 */
public class SimUtilFactory extends UtilFactory
{
	public Adler32Impl makeAdler32Impl()
	{
		return new SimAdler32Impl();
	}

	public InflaterImpl makeInflaterImpl()
	{
		// Every call returns a new inflater, so each caller gets its own state.
		return new SimInflaterImpl();
	}
}
