package danger.system;

import danger.app.Event;
import danger.app.Listener;

/**
 * What the device knows of its network service: the mail domain and the web addresses the apps
 * link to. The values are settings ("mail_domain", "search_redirect_url", "manual_redirect_url");
 * the mail domain falls back to the host of the "dispatcher" setting, the service's own host.
 */
public class ServiceInfo
{
	static Listener sMailDomainListener;

	/**
	 * The listener is sent an event each time the service comes up, when the mail domain is
	 * known.
	 */
	public static void setMailDomainListener(Listener listener)
	{
		sMailDomainListener = listener;
	}

	public static String getDefaultMailDomain()
	{
		String domain = Settings.getStringValue("mail_domain");
		// An empty mail_domain counts as unset.
		if (domain == null || domain.length() == 0)
		{
			domain = Settings.getStringValue("dispatcher");
			// "" rather than null when neither setting is there.
			if (domain == null)
				return "";
			// Any port is stripped: "host:1234" gives "host".
			int colon = domain.indexOf(':');
			if (colon >= 0)
				domain = domain.substring(0, colon);
		}
		return domain;
	}

	/**
	 * Null when not set.
	 */
	public static String getSearchRedirectURL()
	{
		return Settings.getStringValue("search_redirect_url");
	}

	/**
	 * Null when not set.
	 */
	public static String getManualRedirectURL()
	{
		return Settings.getStringValue("manual_redirect_url");
	}

	/**
	 * Called by NetworkStatus when the service connection comes up.
	 */
	static void serviceConnected()
	{
		// Read once, so a listener cleared by another thread between the test and the send does
		// not cause a null dereference.
		Listener listener = sMailDomainListener;
		if (listener != null)
			listener.sendEvent(new Event(listener, 1));
	}
}
