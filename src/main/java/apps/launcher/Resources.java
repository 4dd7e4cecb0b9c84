/*
 * Gathers three constant interfaces into one type for implementers.
 */
package apps.launcher;

interface Resources
	extends
		LauncherResourceEvents,
		LauncherResources,
		danger.internal.StringResources
{
}
