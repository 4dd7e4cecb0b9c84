package apps.launcher;

import danger.app.Bundle;

/** Information on a single jump behavior. */
final class JumpInfo
{
	/**
	 * Bundle of the app this jump opens.
	 */
	Bundle app;
	char origHotKey;
}
