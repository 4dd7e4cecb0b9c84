package apps.calendar;

import danger.internal.Date;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.SplashScreen;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.LineBreaker;
import danger.util.LocaleUtils;
import danger.util.StringUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

import java.util.Vector;

/**
 * This class handles all the splash screen stuff
 */
class CalendarSplashScreen extends SplashScreen
{
	// these are the children of the splash screen
	//
	private ImageView mSplashImage;
	private StaticTextBox mStatusText;

	// CalendarSplashScreen is only accessed via the create function
	//
	public static CalendarSplashScreen create()
	{
		// The layout is decoded into a new instance, which is why the constructor is private and
		// this method is the only way in.
		return (CalendarSplashScreen)Calendar.sMe.getResources().getSplashScreen( -1008, new CalendarSplashScreen());
	}
	
	public void onDecoded()
	{
		mSplashImage = (ImageView)getDescendantWithID(1);
		mStatusText = (StaticTextBox)getDescendantWithID(3);
	}
	
	public void paint(View inView, Pen inPen)
	{
		Date theDate = new Date();
		Font theFont = Font.findSystemFont();
		Font outlineFont = Font.findOutlineSystemFont();
		Font headingFont = Font.findBoldOutlineSystemFont();
		boolean firstTime = true;
		int eventsDrawnCount = 0;
		String chooserFolderLabel = "";

		// clear out any expired events
		//
		Calendar.sMe.updatePreviewEvents();
		Vector previewEvents = Calendar.sMe.getPreviewEvents();
		int eventCount = previewEvents.size();

		boolean hasAllDayEvents = false;
		String upcomingHeading = Calendar.getAppString(9);
		
		// set the image alpha channel
		//
		if (eventCount > 0)
		{
			// The background image is dimmed when events are drawn over it.
			mSplashImage.setAlpha(165);
		}
		else
		{
			mSplashImage.setAlpha(255);
		}

		// the local time is read before and after moving to the end of the day
		theDate.getUnixTimeLocal();

		// move to the last second of the day
		//
		theDate.setTime(86399);
		// Both calls discard their result.
		theDate.getUnixTimeLocal();

		// get the number of events
		//
		if (eventCount != 0)
		{
			for (int i = 0; i < eventCount; i++)
			{
				EventRecord curEvent = (EventRecord)previewEvents.elementAt(i);
				// type 2 is an all-day event
				if (curEvent.Type() == 2)
				{
					hasAllDayEvents = true;
					break;
				}
			}
			// set the string title
			//
			if (hasAllDayEvents)
			{
				// set the all day events text
				mStatusText.setText(Calendar.getAppString(8));
			}
			else
			{
				// set the upcoming text for the whole thing
				//
				mStatusText.setText(upcomingHeading);
			}
			
			// this is the text for the folder
			//
			chooserFolderLabel = StringFormat.fromRsrc(65, String.valueOf(eventCount));
		}
		else
		{
			mStatusText.setText(Calendar.getAppString(10));
			chooserFolderLabel = Calendar.getAppString(10);
		}


		super.paint(inView, inPen);

		// width of the widest short time string in the outline font
		int timeWidth = outlineFont.getWidth(DateFormat.widestWithFormat(LocaleUtils.getShortTimeFormat(), outlineFont));

		
		
		// compute how much vertical room we take up each line
		//
		int lineHeight = theFont.getDescent() + theFont.getAscent() + 1;

		// the events are drawn from the top of the events view down
		//
		View eventsView = getDescendantWithID(4);
		Rect drawRect = inView.getBounds();
		drawRect.top = eventsView.getTop();
		// leave room at the bottom for the remaining-items line
		drawRect.bottom -= 12;

		int drawHeight = drawRect.getHeight();

		// set the color
		//
		inPen.setColor(inView.getStyle().getTextColor(true, false));

		// first draw the all-day events
		for (int i = 0; i < eventCount; i++)
		{
			EventRecord curEvent = (EventRecord)previewEvents.elementAt(i);

			if (curEvent.Type() == 2)
			{
				// keep count of the number of events actually drawn
				//
				eventsDrawnCount++;

				// select small outlined bold font for heading
				//
				inPen.setFont(headingFont);
				inPen.setTextOutlineColor(inView.getStyle().getColor(50));

				// add a small top margin before the first event
				//
				if (firstTime)
				{
					drawRect.top += 3;
					firstTime = false;
				}

				// get the image - first, draw a little image for it
				//
				Bitmap icon = (curEvent.Icon() > 0) ? Calendar.getIcon(curEvent.Icon() - 1) : Calendar.mIcon_Small;

				// draw the image
				inPen.drawBitmap(timeWidth - icon.getWidth(), drawRect.top, icon);

				// now draw the text
				String drawString = StringUtils.truncate(curEvent.Title(), drawRect.getWidth() - (timeWidth + 3), headingFont, 2);
				// The title baseline sits 12 pixels below the top of the icon row.
				inPen.drawText(timeWidth + 2, drawRect.top + 12, drawString);

				drawRect.top += icon.getHeight() + 1;

				// stop when there is no room left for another line
				drawHeight = drawRect.getHeight();
				// The check comes after each event, so the last event drawn may spill past the
				// space.
				if (drawHeight < lineHeight)
				{
					break;
				}
			}
		}
		drawHeight = drawRect.getHeight();

		// then draw the timed events
		//
		if (drawHeight >= lineHeight + 7)
		{
			if (!firstTime)
				drawRect.top += 9;
			// firstTime is reused from here on to mean "before the first timed event".
			firstTime = true;
			for (int i = 0; i < eventCount; i++)
			{
				EventRecord curEvent = (EventRecord)previewEvents.elementAt(i);
				if (curEvent.Type() != 2)
				{
					// keep count of events drawn
					//
					eventsDrawnCount++;

					// before the first timed event, draw the upcoming heading
					// if all-day events were shown above
					//
					if (firstTime)
					{
						if (hasAllDayEvents)
						{
							inPen.setFont(headingFont);
							inPen.setColor(inView.getStyle().getColor(49));
							
							// wrap the heading to the available width, less a small margin

							int next = upcomingHeading.length();
							LineBreaker lb = new LineBreaker(upcomingHeading, headingFont, drawRect.getWidth() - 6);
							
							for (int x = 0; x < upcomingHeading.length(); x = next)
							{
								next = lb.nextLineBreak(x);
								// Draws the substring from x up to the next line break.
								inPen.drawText(4, drawRect.top, upcomingHeading, x, next - x);
								drawRect.top += headingFont.getAscent() + headingFont.getDescent();
							}

							// loop is one off computationally
							//
							drawRect.top -= headingFont.getAscent() + headingFont.getDescent();

							// set the color back
							inPen.setColor(inView.getStyle().getTextColor(true, false));
						}
						
						drawRect.top += 2;
						firstTime = false;
					}

					//
					// draw the time
					drawRect.top += 9; // add in room for the bigger font

					inPen.setFont(outlineFont);
					Date startDate = curEvent.StartDate();

					String drawString = DateFormat.getShortTime(startDate);
					inPen.drawText(timeWidth - outlineFont.getWidth(drawString), drawRect.top, drawString);

					// select small outlined bold font for heading
					//
					inPen.setFont(headingFont);

					// now draw the text
					//
					drawString = StringUtils.truncate(curEvent.Title(), drawRect.getWidth() - (timeWidth + 3), headingFont,
							2);
					inPen.drawText(drawRect.left + timeWidth + 2, drawRect.top, drawString);

					drawRect.top += 4;

					// stop when there is no room left for another line
					drawHeight = drawRect.getHeight();
					if (drawHeight < lineHeight)
					{
						break;
					}
				}
			}
		}

		// Counts only events that were really drawn, so any left over because the space ran out
		// show up as a count.
		if (eventCount > 0 && eventsDrawnCount < eventCount)
		{
			// draw the count of events that did not fit, right justified
			inPen.setFont(outlineFont);
			inPen.setColor(inView.getStyle().getLightTextColor(false));

			String drawString = StringFormat.fromRsrc(7, String.valueOf(eventCount - eventsDrawnCount));
			// Drawn inside the strip kept free at the bottom, right-aligned with an 8-pixel
			// margin.
			inPen.drawText(drawRect.right - outlineFont.getWidth(drawString) - 8, drawRect.bottom + 9, drawString);
		}

		// set the chooser folder label
		Calendar.sMe.setChooserFolderLabel(chooserFolderLabel);
	}

	private CalendarSplashScreen()
	{
	}
}
