package danger.app;

/**
 * A loaded bundle waiting in SimLoader's queue: its resources, name and version.
 */
class BundleEntry
{
	SimRsrcDatabase r;
	String name;
	ComponentVersion v;

	/**
	 * Keeps the three references exactly as they are passed.
	 */
	BundleEntry(SimRsrcDatabase r, String name, ComponentVersion v)
	{
		this.r = r;
		this.name = name;
		this.v = v;
	}
}
