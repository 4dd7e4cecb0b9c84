/*
 * Logs failed assertions with a stack trace instead of throwing.
 */
package apps.telephone;

import danger.util.DEBUG;

final
class DebugUtils
{
	static final void
	debugAssert(boolean in, String message)
	{
		if (!in)
		{
			DEBUG.p("Assertion failed: " + message);
			Thread.dumpStack();
		}
	}
};
