/*
 * Declares the event codes for adding a service and for its completion.
 */
package apps.launcher;

public interface ServiceEvents 
{

	public static final int EVENT_ADD_SERVICE      = 40000;
	public static final int EVENT_ADD_SERVICE_DONE = 40001;
}
