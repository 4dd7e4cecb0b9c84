/*
 * Shows a chat transcript as a text box. Every added entry gets a span marking it as incoming,
 * outgoing, pending, status or timestamp, and that span sets the entry's margin arrow, style and
 * color. copyRegion later reads the same spans to add speaker labels and to turn timestamps into
 * dashed rules. Status lines can be stripped, pending entries promoted to outgoing, and timestamp
 * text rewritten in place through mBuffer, which is the same TextBuffer handed to the superclass.
 * The buddy icon is rebuilt from stored bytes, cached through a weak reference, drawn in the
 * frame's top-right corner, and timestamp rules stop short of it.
 */
package apps.im;

import danger.app.Event;
import danger.audio.Meta;
import danger.internal.Date;
import danger.text.span.AlignmentSpan;
import danger.text.span.CharacterSpan;
import danger.text.span.ColorSpan;
import danger.text.span.FontSpan;
import danger.text.span.HaloSpan;
import danger.text.span.LeftMarginSpan;
import danger.text.span.ParagraphOverlaySpan;
import danger.text.span.Spannable;
import danger.text.span.SpannableString;
import danger.text.span.Spanned;
import danger.text.span.StyleSpan;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.LogTextBox;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.Style;
import danger.util.LocaleUtils;
import danger.util.TextBuffer;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

import java.lang.ref.WeakReference;

public class SelectableChatHistory extends LogTextBox {
	
	/**
	 * Pixel gap around the buddy icon; it also serves as the pen size for the icon's frame.
	 */
	private static final int			BORDER = 2;
	private IM							mApp;
	private MessengerScreen				mWindow;
	/**
	 * Set by AddTimestamp and read by calcSecondsSinceLastTimestamp.
	 */
	private Date						mLastTimestampDate;
	private boolean						mShowBuddyIcon;
	/**
	 * The raw bytes are kept so the icon can be rebuilt after the weak reference is cleared.
	 */
	private byte[]						mBuddyIconBytes;
	private WeakReference				mBuddyIcon;
	private Bitmap						mInArrow, mOutArrow;
	/**
	 * This is the same buffer passed to the superclass, so editing it directly changes the
	 * displayed text.
	 */
	private TextBuffer					mBuffer;

	/*************************************************************************************
	**						 	  Public Methods    					     		 	*
	*************************************************************************************/

	public void AddInput ( Spanned s ) {
		// The trailing '\r' makes every entry its own paragraph. The span covers the whole entry,
		// line break included, which lets the ruler span draw its arrow at the paragraph start.
		SpannableString ss = mApp.smilify(s).suffixWith("\r");
		ss.setSpan(new IncomingSpan(mInArrow), 0, ss.length(), 12);
		this.append(ss);
	}
	
	/*************************************************************************************/

	public void AddOutput ( String s ) {
		SpannableString ss = mApp.smilify(s + '\r');
		ss.setSpan(new OutgoingSpan(mOutArrow), 0, ss.length(), 12);
		this.append(ss);
	}
	
	/**
	 * The entry keeps its pending styling until OutputNoLongerPending swaps the span.
	 */
	public void AddOutputPending ( String s ) {
		SpannableString ss = mApp.smilify(s + '\r');
		ss.setSpan(new PendingSpan(mOutArrow), 0, ss.length(), 12);
		this.append(ss);
	}
	
	/*************************************************************************************/

	public void AddStatus ( String s ) {
		SpannableString ss = mApp.smilify(s + '\r');
		ss.setSpan(new StatusSpan(), 0, ss.length(), 12);
		this.append(ss);
	}

	/*************************************************************************************/

	public void RemoveStatus() {	
		
		// Loop through all span sections that are tagged with StatusSpan
		while(true) {

			// The spans are fetched again on every pass because each deletion shifts the offsets
			// of the remaining text. The loop ends once no StatusSpan is left.
			Object[] status = mBuffer.getAllSpans(StatusSpan.class);
			if(status == null || status.length == 0)
				break;
				
			// Get the start/end indices for the current span section
			int s = mBuffer.getSpanStart(status[0]), e = mBuffer.getSpanEnd(status[0]);
				
			// Remove the span thats tagged as a status span
			mBuffer.removeSpan(status[0]);
				
			// Now we need to actually delete all the characters within the range of the old span. 
			// Set the new point in the textbuffer to be the end of that span and delete a bunch of characters.
			mBuffer.setPoint(e);
			// Deleting e - s characters back from the point at e removes the span's text. For
			// example, s=10 and e=25 removes 15 characters.
			mBuffer.delete(e - s);
		}
	}

	/*************************************************************************************/

	public void AddTimestamp ( int stamp ) {
		// The stamp is recorded so that later gaps can be measured from it.
		mLastTimestampDate.setDangerTimeGMT ( stamp );
		SpannableString ss = new SpannableString(formatTimestamp(stamp) + '\r');
		ss.setSpan(new TimestampSpan(mStyle, stamp), 0, ss.length(), 12);
		this.append(ss);
	}
	
	/*************************************************************************************/
	
	/**
	* 	Re-calculates and re-renders all timestamps currently in the ChatHistory
	*	for the current timezone.  Reaches directly into the TextBuffer to replace
	*	the text.
	*****************************************************************
	*/
	void updateTimestampsForNewTimezone() {
		
		Object[] timestamps = getAllSpans(TimestampSpan.class);
		// now is computed once and shared by every reformatted stamp.
		Date now   = new Date();
		Date stamp = new Date();
		
		now.setToday();
		
		// walk through any timestamps and alter them
		if(timestamps != null) {
			for(int i = 0, n = timestamps.length; i < n; i++) {
				int s = getSpanStart(timestamps[i]), e = getSpanEnd(timestamps[i]);
				stamp.setDangerTimeGMT(((TimestampSpan)timestamps[i]).getTimestamp());
				replaceTimestamp(formatTimestamp(now, stamp), s, e);
			}
		}
	}
	
	/*************************************************************************************/

	/**************************
	*  Replaces an old timestamp with a new one, keeping the trailing line break.
	**************************/
	private final void replaceTimestamp(String newTimestamp, int spanStart, int spanEnd) {
		
		// lock the contents while the buffer is edited
		synchronized(getContents()) {
			// Placing the point one before spanEnd keeps the trailing '\r'. For example, a span at
			// 40..52 sets the point to 51, deletes 11 characters and inserts the new text in their
			// place.
			mBuffer.setPoint(spanEnd - 1);
			mBuffer.delete(spanEnd - spanStart - 1);
			mBuffer.insert(newTimestamp);
		}
	}


	/*************************************************************************************/

	/**************************
	*  Formats the values seen in the evaluated timestamp string.
	**************************/
	private final String formatTimestamp(Date now, Date stamp) {
	
		// A stamp on a different day gets a date and a time, combined by the locale's date-time
		// pattern. A stamp from the same day shows only the short time.
		if(now.getDaysBetween(stamp) > 0) {
		
			String fmt   = LocaleUtils.getDateTimePattern();
			String time  = DateFormat.withFormat(LocaleUtils.getShortTimeFormat(), stamp);
			String date  = DateFormat.withFormat(LocaleUtils.getLongDateFormat(), stamp);
			
			return StringFormat.withFormat(fmt, time, date);
				
		} else {
			return DateFormat.withFormat(LocaleUtils.getShortTimeFormat(), stamp);
		}
	}

	/*************************************************************************************/

	/**************************
	*  Formats the values seen in the evaluated timestamp string.
	**************************/
	private final String formatTimestamp(int timestamp) {
		Date now = new Date(), stamp = new Date();
		now.setToday();
		stamp.setDangerTimeGMT(timestamp);
		return formatTimestamp(now, stamp);
	}

	/*************************************************************************************/

	public void OutputNoLongerPending() {
		
		// Every pending span becomes an outgoing span over the same range. This keeps the arrow
		// but drops the pending style.
		Object[] pend = getAllSpans(PendingSpan.class);
		
		if(pend != null) {
			for(int i = 0, n = pend.length; i < n; i++) {
			
				int s = getSpanStart(pend[i]), e = getSpanEnd(pend[i]);
			
				removeSpan(pend[i]);
				setSpan(new OutgoingSpan(mOutArrow), s, e, 12);
			}
		}
	}

	/*************************************************************************************/

	public String GetStringValue() {
		// Null labels mean copyRegion adds no speaker prefixes, though timestamps are still drawn
		// as dashed rules.
		return this.copyRegion(null, null, 0, this.length());
	}

	/*************************************************************************************/

	public String GetStringValue(String me, String them) {
		return this.copyRegion(me, them, 0, this.length());
	}

	/*************************************************************************************/

	public boolean Empty() {
		return this.length() == 0;
	}

	/*************************************************************************************/

	public int calcSecondsSinceLastTimestamp(int stamp) {
		// The result is positive when stamp is later than the last AddTimestamp. Before any
		// timestamp it is measured from the Date created in the constructor.
		return stamp - mLastTimestampDate.getDangerTimeGMT();
	}

	/*************************************************************************************/

	public void setBuddyIcon(byte[] b) {
		mBuddyIconBytes = b;
		// Dropping the cached reference makes getBuddyIcon rebuild the icon from the new bytes.
		mBuddyIcon = null;
	}

	/*************************************************************************************/

	private final Bitmap getBuddyIcon() {
		if(mBuddyIcon != null) {
			Bitmap b = (Bitmap)mBuddyIcon.get();
			if(b != null)
				return b;
		}
		if(mBuddyIconBytes == null)
			return null;
		// Only a weak reference is kept, so the bitmap may be reclaimed and rebuilt on a later
		// call.
		Bitmap b = BuddyRecord.makeIconFrom(mBuddyIconBytes);
		mBuddyIcon = new WeakReference(b);
		return b;
	}

	/*************************************************************************************/

	public void showBuddyIcon(boolean b) {
		mShowBuddyIcon = b;
		invalidate();
	}

	/*************************************************************************************
	**						 	  Private Methods    					     		 	*
	*************************************************************************************/

	private final String copyRegion ( String me, String them, int start, int end ) {

		// here marks the start of the current line within start..end.
		int here = start;
		StringBuffer out = new StringBuffer();

		if ( me != null ) {
		    me = StringFormat.fromRsrc ( 256, me );
		}
		if ( them != null ) {
			them = StringFormat.fromRsrc ( 256, them );
		}
	
		// i runs up to end inclusive so that a final line without a break is still flushed. At i
		// == end, charAt is skipped by short-circuiting.
		for ( int i=start; i<=end; i++ ) {
		
			char c;
			if ( i == end || (c = charAt(i)) == '\r' || c == '\n' ) {
			
				// The line range includes its terminating break character, if any.
				int through = i == end ? i : i + 1;
				if ( through > here ) {
					
					// The spans overlapping the line decide how it is written. A PendingSpan
					// counts as outgoing.
					Object[] spans = this.getSpansOverlapping(here, through, null);
					boolean incoming = false, outgoing = false, timestamp = false;
					if ( spans != null ) {
						for ( int a=0, n=spans.length; a<n; a++ ) {
							if ( spans[a] instanceof IncomingSpan ) incoming = true;
							if ( spans[a] instanceof OutgoingSpan ) outgoing = true;
							if ( spans[a] instanceof PendingSpan ) outgoing = true;
							if ( spans[a] instanceof TimestampSpan ) timestamp = true;
						}
					}
						
					// Incoming is checked first, so a line carrying both kinds of span gets the
					// them label.
					if ( incoming && them != null ) {
						out.append ( them );
						out.append ( mBuffer.substring(here,through) );
					}
					else if ( outgoing && me != null ) {
						out.append ( me );
						out.append ( mBuffer.substring(here,through) );
					}
					else {

						// Without a label, a timestamp line becomes the stamp centered between two
						// runs of dashes sized to the screen width.
						if ( timestamp ) {
							String stamp;
							// The trailing '\r' is removed before measuring the stamp, since the
							// line is closed with its own '\r' below.
							if ( mBuffer.charAt(through-1) == '\r' ) {
								stamp = mBuffer.substring ( here, through - 1 );
							}
						    else {
								stamp = mBuffer.substring ( here, through );
							}
							Font f = Font.findSystemFont();
							int wid = Screen.getWidth() - 10 - f.getWidth(stamp);
							wid -= 4 * f.charWidth ( ' ' );
							// Worked example: screen width 240, stamp width 50, space width 3 and
							// dash width 4 give wid = 240 - 10 - 50 - 12 = 168, so count = 42 / 2
							// = 21 dashes on each side.
							int count = (wid / f.charWidth('-')) / 2;
							StringBuffer line = new StringBuffer ();
							for ( int j=0; j<count; j++ ) {
								line.append ( '-' );
							}
							out.append ( ' ' );
							out.append ( line );
							out.append ( ' ' );
							out.append ( stamp );
							out.append ( ' ' );
							out.append ( line );
							out.append ( ' ' );
							out.append ( '\r' );
						}
						else out.append ( mBuffer.substring(here,through) );
					}
				}
	
				here = i + 1;
			}
		}

		return out.toString();
	}

	/*************************************************************************************/

	protected void drawFrame ( Pen p, Rect dim ) {
		super.drawFrame ( p, dim );
		Bitmap b = getBuddyIcon();
		if(mShowBuddyIcon && b != null) {
			p.setSize(BORDER, BORDER);
			// r is the icon's left edge, placing it flush against the right edge of the frame
			// minus BORDER.
			int r = dim.right - b.getWidth() - BORDER + 1;
			p.drawBitmap(r, dim.top + BORDER, b);
			p.setColor(mStyle.getFrameColor(isFocused()));
			p.drawRoundRect(r - BORDER, dim.top, dim.right, dim.top + b.getHeight() + BORDER + 1, 3, 3);
			// The pen size is restored so later drawing is not done with the thicker pen.
			p.setSize(1, 1);
		}
	}

	/*************************************************************************************/

	public boolean eventKeyDown(char key, Event event) {
		
		// the return key is handled by the history itself
		if(key == '\r')
			return super.eventKeyDown(key, event);

		// Typing in the history sends the key to the message box, after scrolling the history down
		// and moving focus and the caret to the end of the message box.
		if(mWindow.Message().isFocusable()) {
			
			// Scroll to the end, set the focus of the current window to be the message box,
			// set the insertion point of the text within the message box to be at the end,
			// then dispatch the key to the message box.
			scrollToEnd();
			mWindow.setFocusedChild(mWindow.Message());
			mWindow.Message().setInsertionPoint(mWindow.Message().length());
			
			return mWindow.Message().eventKeyDown(key, event);

		}
		else {
			
			// Play the error beep and report the key as handled.
			Meta.play(0x70000002);	
			// The key is consumed here, so it never reaches the superclass.
			return true;
		}
	}

	/*************************************************************************************/

	public void scrollToEnd() {
		int v = this.getTextHeight() - this.getTextAreaHeight();
		// Text shorter than the visible area gives a negative value, which is clamped to the top.
		if(v < 0)
			v = 0;
		this.setVerticalScroll(v);
	}

	/*************************************************************************************
	**						 	  Initialization						     		 	*
	*************************************************************************************/

 	private final void initFields() {    
  		this.mBuddyIcon = null;
 	}
 	
 	/*************************************************************************************/
	
 	public SelectableChatHistory(IM app, MessengerScreen window, TextBuffer buf) {
  		// The second argument is the value from IMPrefs.GetChatHistoryMax.
  		super(null, IMPrefs.GetChatHistoryMax(), buf);
  		initFields();
  		mBuffer = buf;
  		mApp = app;
		mLastTimestampDate = new Date();
		mWindow = window;
		
		int i = IMPrefs.GetShowBuddyIcons();
		// Only bit 2 of the pref matters here. A value of 3 shows the icon, while 1 hides it.
		this.mShowBuddyIcon = (i & 2) == 2;
		
		mInArrow = mApp.getBitmap(26);
		// Palette entry 0 of each arrow bitmap gets its own color, so incoming and outgoing arrows
		// look different.
		mInArrow.replacePaletteColor(0, 0x071E4D);
		mOutArrow = mApp.getBitmap(27);
		mOutArrow.replacePaletteColor(0, 0x5868B0);
		this.setLineSpacing(2);
		this.setBorderShowsScrolling(true);
 	}

	/*************************************************************************************
	** 						Inner classes for different spans							*
	*************************************************************************************/

	/**************************
	*	A ConversationRulerSpan is a paragraph attribute that causes there to be
	*	an arrow at the beginning of the current paragraph indicating who said
	*	the paragraph.
	**************************/
	private static class ConversationRulerSpan implements HaloSpan, LeftMarginSpan {

		/**
		 * Pixels added to the left margin for the arrow column.
		 */
		private static final int WIDTH = 5;
		private Bitmap 			mIcon;
		
		protected void setIcon(Bitmap b) {
			mIcon = b;
		}
		
		public ConversationRulerSpan() {
			super();
		}
		
		public int modifyLeftMargin(int margin, Object[] ll, Font font, CharSequence text, int spanStart, int lineStart, int lineEnd) {
			return margin + WIDTH;
		}
		
		public int drawLeftMargin(Pen pen, int Y, int top, int baseline, int bottom, Object[] ll, CharSequence text, int spanStart, int lineStart, int lineEnd, Object[] halo) {
		
			if ( halo != null )
				CharacterSpan.Set.drawBlank(pen, Y, WIDTH, top, baseline, bottom, halo);
				
			// The icon is drawn only on the first line of the span's paragraph. Wrapped
			// continuation lines get a blank margin.
			if ( mIcon != null && ((Spannable)text).getSpanStart(this) == lineStart ) {
				pen.drawBitmap(Y, baseline - mIcon.getHeight(), mIcon);
			}		
			return WIDTH;
		}
	}

	/*************************************************************************************/
	
	/**************************
	*	An IncomingSpan is a ConversationRulerSpan that also sets a text style.
	**************************/
	private static class IncomingSpan extends ConversationRulerSpan implements StyleSpan {
		public int getStyle() { return 2; }
		public IncomingSpan(Bitmap b) {
			super();
			setIcon(b);
		}
	}
	
	/*************************************************************************************/
	
	/**************************
	*	An OutgoingSpan is a ConversationRulerSpan
	**************************/
	private static class OutgoingSpan extends ConversationRulerSpan {
		public OutgoingSpan(Bitmap b) {
			super();
			setIcon(b);
		}
	}

	/*************************************************************************************/
	
	/**************************
	*	A PendingSpan is a ConversationRulerSpan for outgoing text that is still pending.
	**************************/
	private static class PendingSpan extends ConversationRulerSpan implements StyleSpan {
			public int	getStyle () { return 4; }
			public PendingSpan(Bitmap b) {
				super();
				setIcon(b);
			}
	}

	/*************************************************************************************/

	/**************************
	*	A StatusSpan is a ConversationRulerSpan drawn in the light text color.
	**************************/
	private class StatusSpan extends ConversationRulerSpan implements ColorSpan {
		/**
		 * The span reads the enclosing box's mStyle, which is why it is not a static class.
		 */
		public int		getForeground() { return mStyle.getLightTextColor(false); }
		public boolean	hasForeground() { return true; }
		public int		getBackground() { return 0; }
		public boolean	hasBackground() { return false; }
		private StatusSpan() { super(); }
	}

	/*************************************************************************************/
	
	/**************************
	*	A TimestampSpan is a paragraph that has a line through the center of it.
	**************************/
	private class TimestampSpan extends ConversationRulerSpan implements ColorSpan, FontSpan, ParagraphOverlaySpan, AlignmentSpan {
		
		private static final int SPACER = 6;
		private static final int HALF_X_HEIGHT = 3;

		/**
		 * mStamp keeps the raw GMT stamp so the text can be reformatted after a timezone change.
		 */
		private int mColor, mStamp;
		public boolean			hasForeground() { return true; }
		public boolean			hasBackground() { return false; }
		public int				getForeground() { return mColor; }
		public int				getBackground() { return 0; }
		public String			getFamily() { return null; }
		public int				getSize() { return 7; }

		/**
		 * The overlay draws a rule left of the centered text and another right of it, both raised
		 * HALF_X_HEIGHT above the baseline.
		 */
		public void overlay(Pen pen, int x, int lm, int sl, int rm, int sr, int width, int top, int baseline, int bottom, Object[] halo) {			
			int c = pen.getColor();
			pen.setColor(mStyle.getColor(10));
			pen.drawLine(x + lm, baseline - HALF_X_HEIGHT, x + lm + sl - 1 - SPACER, baseline - HALF_X_HEIGHT);
			
			int real_v = (baseline - HALF_X_HEIGHT) - getTopBorder();
			Bitmap b = null;
			// The right-hand rule is shortened to stop before the buddy icon, but only when the
			// rule's height from the top border falls within the icon's height plus BORDER.
			if(mShowBuddyIcon && (b = getBuddyIcon()) != null && real_v < b.getHeight() + BORDER) {
				pen.drawLine(x + width - rm - sr + SPACER, baseline - HALF_X_HEIGHT, width - 1 - b.getWidth() - getRightBorder() - BORDER, baseline - HALF_X_HEIGHT);
			} else { 
				pen.drawLine(x + width - rm - sr + SPACER, baseline - HALF_X_HEIGHT, width - 1, baseline - HALF_X_HEIGHT);
			}
			pen.setColor(c);
		}
		
		public int getAlignment() { return 1; }
		public int getTimestamp() { return mStamp; }

		public TimestampSpan(Style style, int stamp) {
			super();
			// The color is captured once at construction from the given style.
			mColor = style.getColor(18);
			mStamp = stamp;
		}
		
	}

}
