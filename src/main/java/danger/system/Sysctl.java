package danger.system;

/**
 * The system value tree, reached through the installed SysctlImpl.
 */
public class Sysctl
{
	static SysctlImpl sImpl;

	public static void installImpl(SysctlImpl impl)
	{
		sImpl = impl;
	}

	public static long getLong(String node)
	{
		// installImpl() must come first; before it sImpl is null and every call throws
		// NullPointerException.
		return sImpl.getLong(node);
	}

	public static void setLong(String node, long val)
	{
		sImpl.setLong(node, val);
	}
}
