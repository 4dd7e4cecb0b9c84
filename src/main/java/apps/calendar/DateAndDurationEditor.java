/*
 * Abstract container for editing a date with an integer duration; subclasses implement the
 * accessors, and setDateEditorLimits clamps a DateTimeEditor to the signed 32-bit Unix time range.
 */
package apps.calendar;

import danger.internal.Date;
import danger.internal.TimeZone;
import danger.ui.Container;
import danger.ui.DateTimeEditor;

public abstract class DateAndDurationEditor extends Container
{
    public abstract void SetDateAndDuration(Date inDate,int inDuration);
    public abstract Date GetDate();
    public abstract int GetDuration();

    // limit the editor to the 32-bit Unix time range:
    static protected void setDateEditorLimits(DateTimeEditor inEditor)
    {
        // Both bounds take the time zone of the editor's current date before their local Unix
        // times are set.
        TimeZone tz  = inEditor.getDate().getTimeZone();
        Date    min = new Date(0, tz);
        Date    max = new Date(0, tz);

        min.setUnixTimeLocal(Integer.MIN_VALUE);
        inEditor.min(min);
        max.setUnixTimeLocal(Integer.MAX_VALUE);
        inEditor.max(max);
    }
}
