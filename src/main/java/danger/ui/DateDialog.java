package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.internal.Date;

/**
 * A dialog for picking a day: the arrows move the day (across months), page up / down move a
 * month, and selecting sends the event (type given, the Date as argument) to the listener and
 * closes the dialog.
 */
public class DateDialog extends DialogWindow
{
	public DateDialog(String inTitle, Listener inTarget, int inEventType)
	{
		this(inTitle, inTarget, inEventType, null);
	}

	public DateDialog(String inTitle, Listener inTarget, int inEventType, Date inDate)
	{
		super();
		setTitle(inTitle);
		mTarget = inTarget;
		mEventType = inEventType;
		// The dialog works on a Date object of its own, so moving the day leaves the caller's
		// object alone.
		mDate = (inDate != null) ? new Date(inDate) : new Date();
		mMonthView = new MonthView(mDate.getMonth(), mDate.getYear());
		// The month view takes no focus, so the arrow and page keys come to this dialog.
		mMonthView.setAcceptFocus(false);
		mMonthView.setSize(kWidth, kHeight);
		mMonthView.setPosition(2, 2);
		addChild(mMonthView);
		mMonthView.show();
		// A 2 pixel margin on each side of the month view: 150 by 100 gives a 154 by 104 dialog.
		setSize(kWidth + 4, kHeight + 4);
		update();
	}

	/**
	 * Keeps the choice within 32-bit Unix time.
	 */
	public void limitToUnixEpoch()
	{
		mMin = new Date(mDate);
		// The limits are Unix time 0 and Integer.MAX_VALUE seconds, both set in GMT.
		mMin.setUnixTimeGMT(0);
		mMax = new Date(mDate);
		mMax.setUnixTimeGMT(Integer.MAX_VALUE);
		update();
	}

	public void setMinimumDate(Date inMinimum)
	{
		mMin = new Date(inMinimum);
		update();
	}

	private final void update()
	{
		// Clamp first, so the title and the month view show the date that is kept.
		if (mMin != null && mDate.compareTo(mMin) < 0)
			mDate = new Date(mMin);
		if (mMax != null && mDate.compareTo(mMax) > 0)
			mDate = new Date(mMax);
		// DateFormatSymbols counts months from 0, which is why monthIndex() is used here.
		String title = new java.text.DateFormatSymbols().getMonths()[monthIndex()] + " " + mDate.getYear();
		mMonthView.setMonthAndYear(mDate.getMonth(), mDate.getYear());
		mMonthView.setTitle(title);
		mMonthView.choose(mDate.getDay());
	}

	private final int monthIndex()
	{
		return mDate.getMonth() - 1;
	}

	private final boolean moveDays(int inDays)
	{
		mDate.addDays(inDays);
		update();
		// Always true: the key is taken even when the clamp leaves the date unchanged.
		return true;
	}

	public boolean eventWidgetDown(int inWhichWidget, Event inEvent)
	{
		switch (inWhichWidget)
		{
			case -5:
				return moveDays(-1);
			case -7:
				return moveDays(1);
			case -6:
				return moveDays(-7);
			case -8:
			case -1:
				return moveDays(7);
			case -11:
				// A month step may go past a limit; update() clamps it back.
				mDate.addMonths(-1);
				update();
				return true;
			case -12:
				mDate.addMonths(1);
				update();
				return true;
		}
		return super.eventWidgetDown(inWhichWidget, inEvent);
	}

	public boolean eventWidgetUp(int inWhichWidget, Event inEvent)
	{
		if (inWhichWidget == -2)
		{
			choose();
			return true;
		}
		if (inWhichWidget == -1)
			return moveDays(-7);
		return super.eventWidgetUp(inWhichWidget, inEvent);
	}

	public boolean eventKeyUp(char inChar, Event inEvent)
	{
		if (inChar == '\r')
		{
			choose();
			return true;
		}
		return super.eventKeyUp(inChar, inEvent);
	}

	private final void choose()
	{
		hide();
		if (mTarget != null)
			mTarget.sendEvent(new Event(mTarget, mEventType, 0, 0, new Date(mDate)));
	}

	private static final int	kWidth = 150;
	private static final int	kHeight = 100;

	private Listener	mTarget;
	private int			mEventType;
	private Date		mDate;
	private Date		mMin;
	private Date		mMax;
	private MonthView	mMonthView;
}
