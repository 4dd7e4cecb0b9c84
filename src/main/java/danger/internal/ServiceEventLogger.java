package danger.internal;

/**
 * Log of service usage events (messages sent and received, calls ended). The simulator keeps no
 * usage records for the service, so each event goes to the console.
 */
public class ServiceEventLogger
{
	public static void log(String service, String event)
	{
		// Each event prints as one console line: "[service] time event".
		System.out.println("[" + service + "] " + new Date().getUnixTimeGMT() + " " + event);
	}
}
