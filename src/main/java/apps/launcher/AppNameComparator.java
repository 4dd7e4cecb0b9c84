/*
 * Orders Bundle objects by display name with case-sensitive String.compareTo; non-Bundle arguments
 * throw ClassCastException.
 */
package apps.launcher;

import danger.app.Bundle;

import java.util.Comparator;

final class AppNameComparator implements Comparator
{
	public final int compare(Object inReferenceObject, Object inObject2)
	{
		Bundle reference = (Bundle) inReferenceObject;
		Bundle inBundle2 = (Bundle) inObject2;
		
		return reference.getDisplayName().compareTo( inBundle2.getDisplayName() );
	}
}
