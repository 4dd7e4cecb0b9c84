package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.internal.Date;
import danger.system.Settings;

import java.text.DateFormatSymbols;

/**
 * Edits a date (month, day, year) or a time of day (hour, minute, and am/pm in the 12 hour
 * format). Left / right choose a field, up / down (and the wheel) step it, digits type it;
 * the date is kept between the editor's limits and each change sends the editor's event with
 * the date as argument.
 */
public class DateTimeEditor extends Control
{
	/**
	 * Formats: a date, or a time of day in the system's 12 / 24 hour format.
	 */
	public static final int		kFormatDate = 1;
	/**
	 * A bit flag tested with &: any format without bit 4 edits a date.
	 */
	public static final int		kFormatTime = 4;

	public DateTimeEditor()
	{
		this(kFormatDate);
	}

	public DateTimeEditor(int inFormat)
	{
		mDate = new Date();
		mFont = Font.findBoldSystemFont();
		mFormat = inFormat;
		// The width comes from the widest sample text of the format (see calcWidth).
		setSize(calcWidth(), mFont.getAscent() + mFont.getDescent() + 4);
	}

	//	----------------------------------------------------------------	value and limits

	public void setDate(Date inDate)
	{
		mDate = new Date(inDate);
		// Drops the digits typed so far, so the next digit starts a new number.
		mTyped = 0;
		enforceLimits();
		invalidate();
	}

	/**
	 * A copy of the editor's date.
	 */
	public Date getDate()
	{
		return new Date(mDate);
	}

	public void min(Date inMin)
	{
		mMin = (inMin == null) ? null : new Date(inMin);
		enforceLimits();
		invalidate();
	}

	public void max(Date inMax)
	{
		mMax = (inMax == null) ? null : new Date(inMax);
		enforceLimits();
		invalidate();
	}

	/**
	 * No date before the device clock's epoch.
	 */
	public void limitToDangerEpoch()
	{
		Date epoch = new Date(mDate);
		// Time 0 on the device clock becomes the lowest date the editor allows.
		epoch.setDangerTimeGMT(0);
		min(epoch);
	}

	/**
	 * Sets the format (the time format is read again from the settings) and keeps the limits.
	 */
	public void setFormat(int inFormat)
	{
		mFormat = inFormat;
		// The new format may have fewer fields (2 for 24 hour time), so the choice goes back to
		// the first one.
		mField = 0;
		setWidth(calcWidth());
		invalidate();
	}

	public void enforceLimitsAndUpdate()
	{
		enforceLimits();
		invalidate();
	}

	private final void enforceLimits()
	{
		// The minimum is applied before the maximum, so if they cross, the maximum wins.
		if (mMin != null && mDate.compareTo(mMin) < 0)
			mDate = new Date(mMin);
		if (mMax != null && mDate.compareTo(mMax) > 0)
			mDate = new Date(mMax);
	}

	//	----------------------------------------------------------------	events

	public void setEvent(Listener inTarget, int inType)
	{
		setEvent(new Event(inTarget, inType));
	}

	private final void sendChange()
	{
		// With no event set, changes are not reported.
		if (getEvent() == null)
			return;
		Event e = new Event(getEvent());
		e.argument = getDate();
		if (e.getListener() != null)
			e.sendToTarget();
		else
			sendEventToWindow(e);
	}

	//	----------------------------------------------------------------	fields

	private final boolean isTime()
	{
		return (mFormat & kFormatTime) != 0;
	}

	private final boolean is12Hour()
	{
		// Any setting other than 24 counts as the 12 hour format.
		return Settings.getTimeFormat() != 24;
	}

	private final int fieldCount()
	{
		if (isTime())
			return is12Hour() ? 3 : 2;
		return 3;
	}

	/**
	 * The text of each field.
	 */
	private final String fieldText(int inField)
	{
		if (isTime())
		{
			switch (inField)
			{
				case 0:
				{
					int h = mDate.getHours();
					if (is12Hour())
					{
						// 0 shows as 12, 13 as 1 and 12 as 12.
						h = h % 12;
						if (h == 0)
							h = 12;
					}
					return String.valueOf(h);
				}
				case 1:
					return twoDigits(mDate.getMinutes());
				default:
					// Only reached in the 12 hour format, since the 24 hour time has two fields.
					return (mDate.getHours() < 12) ? "am" : "pm";
			}
		}
		switch (inField)
		{
			case 0:
				return new DateFormatSymbols().getShortMonths()[monthIndex()];
			case 1:
				return String.valueOf(mDate.getDay());
			default:
				return String.valueOf(mDate.getYear());
		}
	}

	/**
	 * January is 0 here; Date counts it 1.
	 */
	private final int monthIndex()
	{
		return mDate.getMonth() - 1;
	}

	private static final String twoDigits(int v)
	{
		// 5 gives "05"; 45 stays "45".
		return (v < 10) ? "0" + v : String.valueOf(v);
	}

	private final String separator(int inField)
	{
		if (isTime())
			return (inField == 0) ? ":" : " ";
		// Gives the layout "Sep 30, 2000".
		return (inField == 0) ? " " : ", ";
	}

	/**
	 * Steps the chosen field up or down.
	 */
	protected void step(int inDelta)
	{
		if (isTime())
		{
			switch (mField)
			{
				case 0:
					mDate.addHours(inDelta);
					break;
				case 1:
					// Minutes step in 60 second units, so 59 plus 1 carries into the next hour.
					mDate.addSeconds(60 * inDelta);
					break;
				default:
					// The am / pm field flips the half of the day whatever the sign of the step.
					mDate.addHours((mDate.getHours() < 12) ? 12 : -12);
					break;
			}
		}
		else
		{
			switch (mField)
			{
				case 0:
					mDate.addMonths(inDelta);
					break;
				case 1:
					mDate.addDays(inDelta);
					break;
				default:
					mDate.addYears(inDelta);
					break;
			}
		}
		changed();
	}

	/**
	 * Puts a typed number into the chosen field; digits go on from the ones typed before.
	 */
	protected void typeDigit(int inDigit)
	{
		// Digits build on the pending number: 1 then 2 gives 12.
		int v = mTyped * 10 + inDigit;
		if (isTime())
		{
			if (mField == 0)
			{
				int max = is12Hour() ? 12 : 23;
				// A number over the largest hour starts again from this digit: in the 12 hour
				// format, 1 then 5 gives 5.
				if (v > max)
					v = inDigit;
				int h = v;
				if (is12Hour())
					h = (v % 12) + ((mDate.getHours() >= 12) ? 12 : 0);
				mDate.setHours(h);
			}
			else if (mField == 1)
			{
				if (v > 59)
					v = inDigit;
				mDate.setMinutes(v);
			}
			else
				return;
		}
		else
		{
			if (mField == 0)
			{
				if (v > 12 || v == 0 && mTyped > 0)
					v = inDigit;
				// A lone 0 changes nothing and clears the pending digits.
				if (v == 0)
				{
					mTyped = 0;
					return;
				}
				// Steps by the difference in months: in March (index 2), typing 7 adds 4 months.
				mDate.addMonths(v - 1 - monthIndex());
			}
			else if (mField == 1)
			{
				// A day past the end of the month starts again from this digit.
				if (v > mDate.getDaysInMonth())
					v = inDigit;
				if (v == 0)
				{
					mTyped = 0;
					return;
				}
				mDate.setDay(v);
			}
			else
			{
				// A fifth digit starts again: 2024 then 5 gives 5.
				if (v > 9999)
					v = inDigit;
				mTyped = v;
				// a year is taken once it has four digits
				if (v < 1000)
				{
					invalidate();
					return;
				}
				mDate.setYear(v);
				changed();
				// changed() cleared mTyped; setting it again lets the next digit go on from this
				// one.
				mTyped = v;
				return;
			}
		}
		mTyped = v;
		changed();
		// Set again after changed(), which clears it, so the next digit continues the number.
		mTyped = v;
	}

	private final void changed()
	{
		// Clamp before sending, so the listener only sees a date within the limits.
		mTyped = 0;
		enforceLimits();
		invalidate();
		sendChange();
	}

	//	----------------------------------------------------------------	keys

	public void takeFocus(boolean inFromAbove)
	{
		// The focus always starts on the first field with no pending digits.
		mField = 0;
		mTyped = 0;
		super.takeFocus(inFromAbove);
	}

	public boolean eventWidgetDown(int inWhichWidget, Event inEvent)
	{
		// A disabled editor passes every widget on.
		if (!isEnabled())
			return super.eventWidgetDown(inWhichWidget, inEvent);
		switch (inWhichWidget)
		{
			case -5:
				if (mField > 0)
				{
					mField--;
					mTyped = 0;
					invalidate();
					return true;
				}
				// At the first field the key is not taken and goes on to super.
				break;
			case -7:
				if (mField < fieldCount() - 1)
				{
					mField++;
					mTyped = 0;
					invalidate();
					return true;
				}
				break;
			case -6:
				step(1);
				return true;
			case -8:
				step(-1);
				return true;
		}
		return super.eventWidgetDown(inWhichWidget, inEvent);
	}

	public boolean eventKeyDown(char inChar, Event inEvent)
	{
		if (isEnabled() && inChar >= '0' && inChar <= '9')
		{
			typeDigit(inChar - '0');
			return true;
		}
		// 'a' and 'p' only matter in the 12 hour time format; a key that names the current half
		// changes nothing.
		if (isEnabled() && isTime() && is12Hour() && (inChar == 'a' || inChar == 'p'))
		{
			boolean pm = mDate.getHours() >= 12;
			if (pm != (inChar == 'p'))
			{
				mDate.addHours(pm ? -12 : 12);
				changed();
			}
			return true;
		}
		return super.eventKeyDown(inChar, inEvent);
	}

	//	----------------------------------------------------------------	drawing

	private final int calcWidth()
	{
		String widest = isTime() ? "12:00 pm" : "Sep 30, 2000";
		return mFont.getWidth(widest) + 8;
	}

	public void paint(Pen p)
	{
		boolean focused = isFocused();
		Rect r = getBounds();
		// The focus shows through the frame and the chosen field, not through the background.
		p.setColor(mStyle.getBackgroundColor(isEnabled(), false));
		p.fillRoundRect(r, 3, 3);
		p.setColor(mStyle.getFrameColor(focused));
		p.drawRoundRect(r, 3, 3);
		p.setFont(mFont);
		int y = (getHeight() - (mFont.getAscent() + mFont.getDescent())) / 2 + mFont.getAscent();
		int x = 4;
		int h = mFont.getAscent() + mFont.getDescent();
		for (int i = 0; i < fieldCount(); i++)
		{
			String s = fieldText(i);
			int w = mFont.getWidth(s);
			boolean chosen = focused && i == mField;
			if (chosen)
			{
				p.setColor(mStyle.getBackgroundColor(true, true));
				// The highlight reaches one pixel past the text on each side.
				p.fillRect(x - 1, y - mFont.getAscent(), x + w + 1, y - mFont.getAscent() + h);
			}
			p.setColor(mStyle.getLabelColor(isEnabled(), chosen));
			p.drawText(x, y, s);
			x += w;
			if (i < fieldCount() - 1)
			{
				p.setColor(mStyle.getLabelColor(isEnabled(), false));
				x += p.drawText(x, y, separator(i));
			}
		}
	}

	private Date		mDate;
	private Date		mMin;
	private Date		mMax;
	private Font		mFont;
	private int			mFormat;
	private int			mField;
	private int			mTyped;
}
