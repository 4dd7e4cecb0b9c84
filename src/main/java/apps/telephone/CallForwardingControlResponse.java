/*
 * Plain field record for one call-forwarding setting, with no methods.
 */
package apps.telephone;

final class CallForwardingControlResponse
{
	int service_class;
	boolean active;
	int toa;
	String number;
	int time_seconds;
}
