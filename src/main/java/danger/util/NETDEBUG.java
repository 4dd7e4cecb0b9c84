package danger.util;

/**
 * Debug output about the network and radio, to the simulator's console.
 */
public class NETDEBUG
{
	public static void p(String message)
	{
		// This is unconditional: every call prints, with no level or switch.
		System.out.println(message);
	}
}
