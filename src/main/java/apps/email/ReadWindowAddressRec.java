/*
 * Groups a name, an address and a ReadWindow in public fields with no behavior.
 */
package apps.email;

public class ReadWindowAddressRec
{
	public String			mName;
	public String			mAddress;
	public ReadWindow		mWindow;
}
