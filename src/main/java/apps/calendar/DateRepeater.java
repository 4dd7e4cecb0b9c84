package apps.calendar;

import danger.internal.Date;
import danger.system.Strings;
import danger.util.LocaleUtils;
import danger.util.StringUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

public class DateRepeater implements Resources
{	
	// Repeat type identifiers
	public static final int kRepeatNone = 0;
	public static final int kRepeatEveryDay = 1;
	public static final int kRepeatEveryWeekOnWeekdays = 2;
	public static final int kRepeatEveryMonthOnDate = 3;
	public static final int kRepeatEveryMonthOnOrdinalWeekday = 4;
	public static final int kRepeatEveryYearOnDate = 5;
	
	// Weekday bitmasks
	static final int kRepeatEveryDayBits = 0x7F;		// Sunday-Saturday
	static final int kRepeatEveryWeekdayBits = 0x3E;	// Monday-Friday
	static final int kRepeatEveryMWFBits = 0x2A;		// Monday/Wednesday/Friday
	static final int kRepeatEveryTuThBits = 0x14;		// Tuesday/Thursday

	// time value treated as "never"
	public static final int kNoEndTime = -1;

	// Public properties
	public int mRepeatType;
	public int mPrimary;
	public int mInterval;
	public int mWeekDays; // weekday bitmask: U, M, T, W, R, F, S
	public int mRepeatEndRefTime;
	public int[] mExceptions;
	public int mExceptionCount;
	
	// Public methods
	public final void CopyRepeatInfo(DateRepeater inRepeater)
	{
		this.mRepeatType = inRepeater.mRepeatType;
		this.mPrimary = inRepeater.mPrimary;
		this.mInterval = inRepeater.mInterval;
		this.mWeekDays = inRepeater.mWeekDays;
		this.mRepeatEndRefTime = inRepeater.mRepeatEndRefTime;
	}

	public final void ClearRepeat()
	{
		this.mRepeatType = 0;
		this.mPrimary = 0;
		this.mInterval = 0;
		this.mWeekDays = 0;
		this.mRepeatEndRefTime = -1;
		this.mExceptions = null;
		this.mExceptionCount = 0;
	}

	public final boolean EqualsRepeat(DateRepeater inRepeater)
	{
		if (this.mRepeatType != inRepeater.mRepeatType)
			return false;
		if (this.mPrimary != inRepeater.mPrimary)
			return false;
		if (this.mInterval != inRepeater.mInterval)
			return false;
		if (this.mWeekDays != inRepeater.mWeekDays)
			return false;
		if (this.mRepeatEndRefTime != inRepeater.mRepeatEndRefTime)
			return false;
		return true;
	}

	public final void SetRepeatForever()
	{
		mRepeatEndRefTime = -1;
	}

	public final void SetRepeatUntilTime(int inTime)
	{
		mRepeatEndRefTime = inTime;
	}

	public final boolean IsRepeating()
	{
		return mRepeatType != kRepeatNone;
	}

	public final boolean IsRepeatForever()
	{
		// return true if there is no end time (any negative end time)

		return (mRepeatEndRefTime == -1 || mRepeatEndRefTime < 0);
	}
	
	public final boolean IsRepeatDateException(Date inDate)
	{
		int refTime = inDate.getUnixTimeGMT();
		
		if (mExceptions != null)
		{
			for (int i = 0; i < mExceptionCount; i++)
			{
				int exTime = mExceptions[i];
				// Exception times are snapped down to a whole-day boundary (multiple of 86400
				// seconds), so any time within that day matches. Example: 90061 becomes 86400 and
				// covers 86400..172799.
				exTime -= exTime % (24*60*60);
				if (refTime >= exTime && refTime < exTime + (24*60*60))
					return true;
			}
			return false;
		}
		return false;
	}
	
	public final void AddRepeatException(int inTime)
	{
		// Stored exceptions are truncated to a day boundary the same way IsRepeatDateException
		// truncates them.
		inTime -= inTime % (24*60*60);
		
		if (mExceptions == null)
			mExceptions = new int[2];
		
		int theCount = mExceptionCount;
		// The array grows by two slots only when full; mExceptionCount, not the array length,
		// marks how many entries are valid.
		if (theCount == mExceptions.length)
		{
			int[] newArray = new int[theCount + 2];
			for (int i = 0; i < theCount; i++)
				newArray[i] = mExceptions[i];
			mExceptions = newArray;
		}
		
		mExceptions[theCount] = inTime;
		mExceptionCount++;
	}
	
	public final void GetRepeatDateAfter(Date inStartDate, Date ioAfterDate)
	{
		int interval = 1;
		
		// The result starts as the time of day of inStartDate applied to the date already in
		// ioAfterDate, and is never earlier than inStartDate.
		ioAfterDate.setTime(inStartDate.getTime());
		if (ioAfterDate.compareTo(inStartDate) < 0)
			ioAfterDate.set(inStartDate);
		
		if (mInterval > 0)
			interval = mInterval;
		
		switch (mRepeatType)
		{
		case kRepeatEveryDay:
			int dayInterval = 1;
			if (mPrimary > 0)
				dayInterval = mPrimary;
			
			interval = dayInterval;
			// Days that fall on an exception are skipped by advancing again from the rejected
			// date, so the result is always a non-exception occurrence.
			do {
				RepeatEveryNthDayAfter(inStartDate, ioAfterDate, interval);
			} while (IsRepeatDateException(ioAfterDate));
			break;
		case kRepeatEveryWeekOnWeekdays:
			do {
				RepeatEveryWeekOnWeekdaysAfter(inStartDate, ioAfterDate, interval);
			} while (IsRepeatDateException(ioAfterDate));
			break;
		case kRepeatEveryMonthOnDate:
			RepeatEveryDayOfMonthAfter(inStartDate, ioAfterDate, interval);
			break;
		case kRepeatEveryMonthOnOrdinalWeekday:
			RepeatEveryMonthOnOrdinalWeekdayAfter(inStartDate, ioAfterDate, interval);
			break;
		case kRepeatEveryYearOnDate:
			RepeatEveryYearOnDateAfter(inStartDate, ioAfterDate, interval);
			break;
		default:
			break;
		}
	}
	
	private final void RepeatEveryNthDayAfter(Date inStartDate, Date ioAfterDate, int inInterval)
	{
		int daysBetween = ioAfterDate.getDaysBetween(inStartDate);
		int daysToAdd;
		
		if (daysBetween > 0)
		{
			// Steps to the next day that is a whole multiple of the interval from the start.
			// Example: interval 3, 4 days after start gives 3 - 1 = 2 more days, landing 6 days
			// after start.
			daysToAdd = inInterval - (daysBetween % inInterval);
		}
		else
		{
			// A negative difference means the after date precedes the start, so the start itself
			// is the next occurrence.
			if (daysBetween != 0)
			{
				ioAfterDate.set(inStartDate);
				return;
			}
			daysToAdd = inInterval;
		}

		ioAfterDate.addDays(daysToAdd);
	}
	
	private final void RepeatEveryWeekOnWeekdaysAfter(Date inStartDate, Date ioAfterDate, int inInterval)
	{
		int weekOffset = inInterval;

		/* If the interval is more than 1 week, skip to the next week interval. */
		if (weekOffset > 1)
		{
			int startDOW, afterDOW;
			startDOW = inStartDate.getDayOfWeekFromSunday();
			afterDOW = ioAfterDate.getDayOfWeekFromSunday();
			// Counts whole weeks between the Sunday of the start week and the Sunday of the after
			// week, so the weekday within either week does not matter.
			weekOffset = startDOW + ioAfterDate.getDaysBetween(inStartDate) - afterDOW;
			weekOffset = weekOffset / 7;
			weekOffset = weekOffset % inInterval;
			if (weekOffset != 0)
			{
				weekOffset = inInterval - weekOffset;
				if (weekOffset > 0)
				{
					/* Set date to the Sunday of the next matching week. */
					ioAfterDate.addDays(weekOffset * 7);
					ioAfterDate.addDays(-afterDOW);
					// Bit 0 is Sunday; if Sunday is selected, the Sunday just reached is already a
					// valid occurrence.
					if ((mWeekDays & 1) != 0)
						return;
				}
			}
		}

		/* Advance the date until we hit a selected weekday. */
		if ((mWeekDays & 0x7F) != 0)
		{
			int afterDOW;
			int dayIndex;
			
			afterDOW = ioAfterDate.getDayOfWeekFromSunday();
			dayIndex = afterDOW;
			do {
				/* Move to the next day. */
				dayIndex++;
				// Wrapping past Saturday jumps a full interval of weeks and snaps back to Sunday
				// before checking bit 0.
				if (dayIndex > 6)
				{
					/* Rotated past Saturday. Advance by the week interval and go back to Sunday. */
					afterDOW = dayIndex = 0;
					ioAfterDate.addDays(inInterval * 7);
					ioAfterDate.addDays(-ioAfterDate.getDayOfWeekFromSunday());
				}
			} while ((mWeekDays & (1 << dayIndex)) == 0);
			ioAfterDate.addDays(dayIndex - afterDOW);
		}
	}
	
	private final void RepeatEveryDayOfMonthAfter(Date inStartDate, Date ioAfterDate, int inInterval)
	{
		int after, start;
		int repeatDayOfMonth = mPrimary;
		
		// mPrimary holds the day of month here and must be 1..31; otherwise the date is left
		// unchanged.
		if (repeatDayOfMonth < 1 || repeatDayOfMonth > 31)
		{
			System.err.println("RepeatEveryDayOfMonthAfter: bad mPrimary = " + repeatDayOfMonth);
			return;
		}
		
    	after = ioAfterDate.getYear();
    	start = inStartDate.getYear();
    	// Months are counted from the start year, so the after month can exceed 11 across years.
    	if (after > start)
    		after = ioAfterDate.getMonth() + 12 * (after - start);
    	else
    		after = ioAfterDate.getMonth();

        start = inStartDate.getMonth();
        if (after > start)
        {
            /* If the "after" date is after the start date, skip to the next matching month. */
            int monthRemainder;
            monthRemainder = (after - start) % inInterval;
            // An after date already on or past the target day in an in-sequence month, or in an
            // off-sequence month, moves on to the next month in the sequence.
            if (monthRemainder > 0 || (monthRemainder == 0 && repeatDayOfMonth <= ioAfterDate.getDay()))
            {
                /* Move to the next later month that's in the interval sequence. */
                ioAfterDate.setDay(1);
                ioAfterDate.addMonths(inInterval - monthRemainder);
            }
            else if (ioAfterDate.getDay() == ioAfterDate.getDaysInMonth())
            {
                /* Move on by one interval if the current day is the last day of the month. */
                ioAfterDate.setDay(1);
                ioAfterDate.addMonths(inInterval);
            }
        }
        else
        {
            /* Advance one interval past the start date. */
            ioAfterDate.setDay(1);
            ioAfterDate.addMonths(inInterval);
        }

        int day = repeatDayOfMonth;
        int daysInMonth = ioAfterDate.getDaysInMonth();
        // Short months clamp to their last day. Example: day 31 in a 30-day month becomes the
        // 30th.
        if (daysInMonth < day)
        	day = daysInMonth;
		ioAfterDate.setDay(day);
		
		while (IsRepeatDateException(ioAfterDate))
		{
			ioAfterDate.setDay(1);
			ioAfterDate.addMonths(inInterval);
			day = repeatDayOfMonth;
            daysInMonth = ioAfterDate.getDaysInMonth();
            if (daysInMonth < day)
            	day = daysInMonth;
    		ioAfterDate.setDay(day);
		}
	}
	
	private final void RepeatEveryMonthOnOrdinalWeekdayAfter(Date inStartDate, Date ioAfterDate, int inInterval)
	{
		int weekDays = mWeekDays;
		int afterDay;
		int after, start;
		
		afterDay = ioAfterDate.getDay();

    	after = ioAfterDate.getYear();
    	start = inStartDate.getYear();
    	if (after > start)
    		after = ioAfterDate.getMonth() + 12 * (after - start);
    	else
    		after = ioAfterDate.getMonth();

        start = inStartDate.getMonth();
        if (after > start)
        {
        	int monthRemainder;
        	monthRemainder = (after - start) % inInterval;
        	if (monthRemainder > 0)
        	{
        		/* Advance to next matching month. */
        		ioAfterDate.addMonths(inInterval - monthRemainder);
        		/* Pretend that it's the first day of the month. */
        		afterDay = 0;
        	}
        }

        /* Now advance to the next matching weekday in a matching month. */
		ioAfterDate.setDay(1);
        // mPrimary is the ordinal week, 1-based; values below 1 act as the first week. Each
        // ordinal adds 7 days.
        int ordInterval = mPrimary - 1;
        if (ordInterval < 0)
        	ordInterval = 0;
        ordInterval *= 7;
        for (;;)
        {
			/* Find the first day after afterDate, in current month, that matches the repeat settings. */
        	int newDay = Integer.MAX_VALUE;
			int dayOffset;
			int daysInMonth;
			int weekdayIndex;

			/* Compute the weekday of the 1st of the month. */
			dayOffset = ioAfterDate.getDayOfWeekFromSunday();

			/* Find the number of days in this month. */
			daysInMonth = ioAfterDate.getDaysInMonth();

			/* Iterate over days of the week, looking for first after afterDay that is in weekDays. */
			for (weekdayIndex = 0; weekdayIndex < 7; weekdayIndex++)
			{
				/* Is this weekday scheduled? */
				if ((weekDays & (1 << weekdayIndex)) != 0)
				{
					// Day of month of this weekday in the chosen ordinal week, where dayOffset is
					// the weekday of the 1st.
					int curDay = (ordInterval + (weekdayIndex - dayOffset)) + 1;
					if (weekdayIndex < dayOffset)
					{
						/* 1st of the month lands in the middle of the week, so this
						   weekday comes later in the month than the 1st of month. */
						curDay += 7;
					}
					/* Protect against case where ordinal weekday is past end of month. */
					if (curDay > daysInMonth)
						curDay -= 7;
					/* Remember the earliest day past afterDay. */
					if (curDay > afterDay && curDay < newDay)
						newDay = curDay;
				}
			}

			/* If no valid days found, advance to next matching month. */
			if (newDay == Integer.MAX_VALUE)
			{
				ioAfterDate.addMonths(inInterval);
				// afterDay 0 lets any day of the new month qualify.
				afterDay = 0;
			}
			else
			{
    			ioAfterDate.setDay(newDay);
    			afterDay = newDay;
    
    			if (!IsRepeatDateException(ioAfterDate))
    				break;
    			/* Back to the 1st of the month for the next pass. */
    			ioAfterDate.setDay(1);
			}
        }
	}
	
	private final void RepeatEveryYearOnDateAfter(Date inStartDate, Date ioAfterDate, int inInterval)
	{
		int yearDiff = ioAfterDate.getYear() - inStartDate.getYear();
		
		if (yearDiff > 0)
		{
			// With an interval over one year, the remainder picks the next year in the sequence;
			// an in-sequence year is kept while its month and day are still ahead.
			if (inInterval > 1)
			{
				int yearRemainder = (yearDiff) % inInterval;
				int monthDiff = ioAfterDate.getMonth() - inStartDate.getMonth();
				if (yearRemainder > 0 || monthDiff > 0 || (monthDiff == 0 && ioAfterDate.getDay() >= inStartDate.getDay()))
					ioAfterDate.addYears(inInterval - yearRemainder);
			}
			else
			{
				int monthDiff = ioAfterDate.getMonth() - inStartDate.getMonth();
				if (monthDiff > 0 || (monthDiff == 0 && ioAfterDate.getDay() >= inStartDate.getDay()))
				{
					ioAfterDate.addYears(inInterval);
				}
			}
		}
		else
		{
			int monthDiff = ioAfterDate.getMonth() - inStartDate.getMonth();
			if (monthDiff > 0 || (monthDiff == 0 && ioAfterDate.getDay() >= inStartDate.getDay()))
			{
				ioAfterDate.addYears(inInterval);
			}
		}
		
		// The start month and day are forced after the year is chosen, so later code relies on the
		// start date's day existing in that year.
		ioAfterDate.setMonth(inStartDate.getMonth());
		ioAfterDate.setDay(inStartDate.getDay());
		while (IsRepeatDateException(ioAfterDate))
		{
			ioAfterDate.addYears(inInterval);
		}
	}
	
	public final String GetRepetitionString()
	{
		String s;
		
		switch (mRepeatType)
		{
		case kRepeatEveryDay:
			// With a daily repeat, mPrimary holds the day count, not mInterval.
			if (mPrimary == 1)
				s = Calendar.getAppString(77);
			else
			{
				s = StringFormat.fromRsrc(78, String.valueOf(mPrimary));
			}
			break;
		case kRepeatEveryWeekOnWeekdays:
			if (mInterval > 1)
			{
				String intervalStr = String.valueOf(mInterval);
				
				s = StringFormat.fromRsrc(80, intervalStr, GetRepeatWeekdaysString());
			}
			else if (mWeekDays != kRepeatEveryWeekdayBits)
			{
				s = StringFormat.fromRsrc(79, GetRepeatWeekdaysString());
			}
			else
			{
				s = Calendar.getAppString(81);
			}
			break;
		case kRepeatEveryMonthOnDate:
			if (mInterval <= 1)
			{
				String dayOfMonthStr = StringUtils.getOrdinalNumberString(mPrimary);
				s = StringFormat.fromRsrc(82, dayOfMonthStr);
			}
			else
			{
				String intervalStr = String.valueOf(mInterval);
				String dayOfMonthStr = StringUtils.getOrdinalNumberString(mPrimary);
				
				s = StringFormat.fromRsrc(83, intervalStr, dayOfMonthStr);
			}
			break;
		case kRepeatEveryMonthOnOrdinalWeekday:
			// Ordinals of 5 and above use a separate resource string instead of a numeric ordinal.
			if (mPrimary < 5)
			{
				s = StringUtils.getOrdinalNumberString(mPrimary);
			}
			else
			{
				s = Calendar.getAppString(89);
			}
			if (mInterval <= 1)
			{				
				s = StringFormat.fromRsrc(84, s, GetRepeatWeekdaysString());
			}
			else
			{
				String intervalStr = String.valueOf(mInterval);

				s = StringFormat.fromRsrc(85, intervalStr, s,
						GetRepeatWeekdaysString());
			}
			break;
		case kRepeatEveryYearOnDate:
			if (mInterval <= 1)
			{
				s = Calendar.getAppString(86);
			}
			else
			{
				String intervalStr = String.valueOf(mInterval);

				s = StringFormat.fromRsrc(87, intervalStr);
			}
			break;
		default:
			s = Calendar.getAppString(76);
			return s;
		}
		
		// Only the exact kNoEndTime value omits the end date, unlike IsRepeatForever, which treats
		// any negative time as no end.
		if (mRepeatEndRefTime != kNoEndTime)
		{
			Date newDate = new Date(mRepeatEndRefTime);
			
			s = StringFormat.fromRsrc(88, s, DateFormat.getShort4DigDate(newDate));
		}
		
		return s;
	}
	
	public final String GetRepeatWeekdaysString()
	{
		String s = "";
		int numDays = 0;
		boolean first = false;
		
		int firstDayOfWeek = LocaleUtils.getFirstDayOfWeek();
		
		String comma = new StringBuffer().append(Strings.get(-9037)).append(' ').toString();

		// The count of selected days decides between full and short day names; fewer than three
		// selected days use full names.
		for (int i = 0; i < 7; i++)
		{
			if ((mWeekDays & 1 << i) != 0)
				numDays++;
		}
		
		for (int i = 0; i < 7; i++)
		{
			if ((mWeekDays & 1 << i) != 0)
			{
				int i2 = i;
				// With a first day of week of 2, each bit index is shifted down by one and index 0
				// wraps to 6 before the name lookup.
				if (firstDayOfWeek == 2 && (--i2 < 0))
					i2 = 6;
				
				String sDay;
				if (numDays < 3)
					sDay = Date.getDayString(i2);
				else
					sDay = Date.getShortDayString(i2);
				
				if (first)
					s = new StringBuffer().append(s).append(comma).toString();
				else
					first = true;
				s = new StringBuffer().append(s).append(sDay).toString();
			}
		}
		
		return s;
	}
	
	final boolean RepeatsEveryWeekday()
	{
		return mWeekDays == kRepeatEveryWeekdayBits;
	}
	
	// Private methods
	private final void resetFields()
	{
		mRepeatType = kRepeatNone;
		mPrimary = 0;
		mInterval = 0;
		mWeekDays = 0;
		// mExceptions is not cleared here, so an existing array is reused with a count of zero.
		mRepeatEndRefTime = kNoEndTime;
		mExceptionCount = 0;
	}

	// Constructor
	public DateRepeater()
	{
		resetFields();
	}

}
