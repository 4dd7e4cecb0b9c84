/*
 * Sorts IPC registry records by their bundle display names, using case-sensitive String.compareTo.
 */
package apps.email;

import danger.app.IPCRegistryRecord;

import java.util.Comparator;

class IPCRegistryRecordComparator implements Comparator
{
    public int compare(Object one, Object two) {
        String a = ((IPCRegistryRecord)one).getBundle().getDisplayName();
        String b = ((IPCRegistryRecord)two).getBundle().getDisplayName();
        return a.compareTo(b);
    }
}
