package danger.system;

/**
 * The tree of named system values (drivers, storage) behind Sysctl. Names are dotted paths.
 */
public abstract class SysctlImpl
{
	public abstract long getLong(String node);

	public abstract String getString(String node);

	/**
	 * Nodes are dotted paths such as "drivers.batt_cover.present", which SysApp sets to 1 or 0.
	 */
	public abstract void setLong(String node, long val);

	public abstract void setString(String node, String val);

	/**
	 * Lists the node as "name,TYPE" followed by its children.
	 */
	public abstract String query(String node, boolean recursive);
}
