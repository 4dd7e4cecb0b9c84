/*
 * Shows one address record as a right-justified label in a fixed left margin beside a bold,
 * auto-resizing text box. The box holds up to four lines: street, city/state/zip and country, and
 * the zip moves to the country line when the city line is too wide. The constructor stores the
 * record and loads fonts shared by every instance. onAddedToParent then builds the text box from
 * the view width and calls Set, which needs that box. Set resizes the view and asks the parent to
 * reflow when the text height changes, and the focus methods recolor the box to match the focused
 * background.
 */
package apps.contacts;

import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

/**
 A simple view for displaying street addresses
 <p>
 @see ContactAddressRecord */
class AddressView extends Container implements Resources {

   // ======================================================================
   // data
   // ======================================================================
   ContactAddressRecord mRecord;
   /**
    * Created in onAddedToParent, so it is null until then; Set and the focus methods depend on it.
    */
   StaticTextBox mTextView;
   StaticText mLine2View;
   StaticText mLine3View;

   /**
    * Loaded by the first constructor call and then reused by every instance.
    */
   static Font mLabelFont;
   static int mLabelFontAscent;
   static Font mBoldFont;

   // ======================================================================
   // constants
   // ======================================================================
   static final int kLabelMargin = 56;

   // ======================================================================
   // cached
   // ======================================================================
   Rect mWindowRect;
   /**
    * Together with mWindowRect, cached so willFocusWithin allocates each rectangle once per view
    * rather than on every call.
    */
   Rect mWillFocusRect;

   // ======================================================================
   /**
    * Called immediately after the view has been added to a parent.
    * Creates the text view and sizes this view to fit it.
    */

   public void onAddedToParent() {
      // The box starts at the label margin and takes the remaining width less 2 pixels; a
      // 240-pixel view gives a 182-pixel box.
      int width = getWidth() - kLabelMargin - 2;
      StaticTextBox stb = new StaticTextBox();
      mTextView = stb;
      stb.setPosition(kLabelMargin, 0);
      stb.setAutoResize(true);
      stb.setAcceptFocus(false);
      stb.setHasBorder(false);
      stb.setFont(Font.findBoldSystemFont());
      stb.setWidth(width);
      addChild(stb);
      stb.show();
      // View height follows the box's bottom edge; Set repeats this whenever the text changes
      // height.
      setSize(getWidth(), stb.getTop() + stb.getHeight());
      show();
      Set(mRecord);
   }

   // ======================================================================
   public void paint(final Pen p) {
      if (isFocused()) {
         // ** fill in the background for the label
         p.setColor(mStyle.getBackgroundColor(true, true));
         p.fillRoundRect(0, 0, getWidth(), getHeight(), 3, 3);
      }
      p.setColor(mStyle.getLabelColor(true, isFocused()));

      // ** right justify the label
      String theLabel = CardWindow.canonicalAddressDisplayLabel(mRecord.GetLabel());
      // The label ends at kSpace, 50 pixels, leaving 6 pixels before the text box. A label 50 or
      // wider is truncated to 49, and a 30-pixel label starts at x 20.
      int labelSize = mLabelFont.getWidth(theLabel);
      final int kSpace = kLabelMargin - 6;
      if (labelSize >= kSpace) {
         theLabel = StringUtils.truncate(theLabel, kSpace - 1, mLabelFont, 2);
         labelSize = mLabelFont.getWidth(theLabel);
      }
      p.drawText(kSpace - labelSize, mLabelFontAscent, theLabel);

      // ** let the text draw itself
      paintChildren(p);
   }

   // ======================================================================
   public void takeFocus(final boolean inFromAbove) {
      super.takeFocus(inFromAbove);
      mTextView.setBackgroundColor(mStyle.getBackgroundColor(true,true));
      mTextView.setStyleColor(6, mStyle.getLabelColor(true, true));
   }

   public void loseFocus() {
      super.loseFocus();
      mTextView.setBackgroundColor(mStyle.getBackgroundColor(true, false));
      mTextView.setStyleColor(6, mStyle.getLabelColor(true, false));
   }

   // ======================================================================
   void Set(final ContactAddressRecord inRec) {
      // The old height is kept so the parent can be told how far to shift the children after this
      // one.
      int oldHeight = getHeight();
      final Font boldFont = mBoldFont;
      String s = inRec.mStreet;
      final String streetString = s;
      final int width = mTextView.getWidth();
      String cityString = inRec.mCity;
      String stateString = inRec.mState;
      final String zipString = inRec.mZip;
      boolean zipOnFirstLine = true;

      if ((cityString != null)&&(cityString.length() > 0)) {
         if ((stateString != null)&&(stateString.length() > 0)) {
            // ** sprintf the whole thing and see if it is too wide
            s = StringFormat.fromRsrc(94, cityString, stateString, zipString);
            int totalWidth = boldFont.getWidth(s);

            // ** precalculate all the widths - we'll need them
            final int cityWidth = boldFont.getWidth(cityString);
            final int stateWidth = boldFont.getWidth(stateString);
            final int zipWidth = boldFont.getWidth(zipString);

            // ** intelligently trim
            int formatWidth = totalWidth - (cityWidth + stateWidth + zipWidth);
            // formatWidth is the width of the format's own characters, so contentWidth equals
            // totalWidth, split into parts that the trimming below can weigh separately.
            int contentWidth = cityWidth + formatWidth + stateWidth + zipWidth;
            // If the full line overflows and there is a zip, the zip leaves this line and is later
            // put in front of the country line; the shorter format is then measured again.
            if ((contentWidth > width)&&(zipWidth > 0)) {
               // ** need to shuffle off to line 2 for the zip
               zipOnFirstLine = false;
               s = StringFormat.fromRsrc(116, cityString, stateString);
               contentWidth = boldFont.getWidth(s);
            }
            if (contentWidth > width) {
               int excess = contentWidth - width;
               // Both caps come from the width left after the format characters; with 140 left,
               // maxCityWidth is (140*54428)>>16 = 116 and maxStateWidth is (140*13107)>>16 = 27.
               final int maxCityWidth = ((width - formatWidth)*54428)>>16;
               final int maxStateWidth = ((width - formatWidth)*13107)>>16;
               // ** if we're even still too wide, we have to truncate something
               // ** special case truncating the state to a max of 20%... and only then
               // ** do we start truncating the city
               if (stateWidth > maxStateWidth) {
                  // ** if the state width is more than 20%...
                  int theWidth = maxStateWidth;
                  // ** if the city is over its share, the state gets its maximum width
                  if (cityWidth <= maxCityWidth) {
                     // ** otherwise the state absorbs all of the excess
                     theWidth = stateWidth - excess;
                  }
                  // The state over its cap is cut to the cap when the city exceeds its own cap,
                  // and otherwise by the whole excess. For width 150, formatWidth 10, city 90,
                  // state 50 and excess 5, the city is within 116, so the state is cut to 45;
                  // 90+10+45 = 145 fits, so the city is kept.
                  stateString = StringUtils.truncate(stateString, theWidth, boldFont, 2);
                  // ** now if the big front part is too wide...
                  if (cityWidth + formatWidth + theWidth > width) {
                     // The city is cut to its cap only when city, format and trimmed state
                     // together still overflow.
                     cityString = StringUtils.truncate(cityString, maxCityWidth, boldFont, 2);
                  }
               } else {
                  // With the state within its cap, the city alone loses the excess width.
                  int theWidth = cityWidth - excess;
                  cityString = StringUtils.truncate(cityString, theWidth, boldFont, 2);
               }
            }
            // The line is rebuilt from the street plus the possibly truncated city and state, and
            // the format depends on whether the zip stayed on this line.
            s = streetString;
            if (s.length() > 0) {
               s = s + '\n';
            }
            if ((zipOnFirstLine)&&(zipWidth > 0)) {
               s = s + StringFormat.fromRsrc(94, cityString, stateString, zipString);
            } else {
               s = s + StringFormat.fromRsrc(116, cityString, stateString);
            }
         } else {
            if (s.length() > 0) {
               s = s + '\n';
            }
            String t;
            // City without state: city and zip share one format, or the city stands alone, and the
            // result is truncated to the box width.
            if ((zipString != null)&&(zipString.length() > 0)) {
               t = StringFormat.fromRsrc(117, cityString, zipString);
            } else {
               t = cityString;
            }
            s = s + StringUtils.truncate(t, width, boldFont, 2);
         }
      } else if ((stateString != null)&&(stateString.length() > 0)) {
         if (s.length() > 0) {
            s = s + '\n';
         }
         String t;
         // State without city is handled the same way, with its own format.
         if ((zipString != null)&&(zipString.length() > 0)) {
            t = StringFormat.fromRsrc(42, stateString, zipString);
         } else {
            t = stateString;
         }
         s = s + StringUtils.truncate(t, width, boldFont, 2);
      }

      // ** handle the country
      String countryString = inRec.mCountry;
      // A zip moved off the city line leads the country line, separated by a space, or stands
      // alone when there is no country.
      if (!zipOnFirstLine) {
         if ((countryString != null)&&(countryString.length() > 0)) {
            countryString = zipString + ' ' + countryString;
         } else {
            countryString = zipString;
         }
      }
      if ((countryString != null)&&(countryString.length() > 0)) {
         if (s.length() > 0) {
            s = s + '\n';
         }
         s = s + StringUtils.truncate(countryString, width, boldFont, 2);
      }
      mTextView.setText(s);

      final int newHeight = mTextView.getTop() + mTextView.getHeight();
      // Only a height change resizes the view and shifts the parent's later children by the
      // difference; growing from 30 to 45 reflows them by +15.
      if (newHeight != oldHeight) {
         setSize(getWidth(), newHeight);
         try {
            // A NullPointerException from the parent lookup or the reflow is ignored, so the text
            // update still completes.
            getParentContainer().reflowChildren(this, newHeight - oldHeight);
         } catch (NullPointerException e) {
         }
      }
      invalidate();
   }

   // ======================================================================
   public boolean willFocusWithin(final Rect r) {
      if (mWindowRect == null) {
         mWindowRect = new Rect();
      }
      final Rect w;
      {
         w = getWindow().getBounds(mWindowRect);
      }
      // r itself is converted to window coordinates and clipped against the window bounds, so the
      // caller's rectangle is changed on return.
      getParent().localToWindow(r);
      r.clip(r,w);
      if (mWillFocusRect == null) {
         mWillFocusRect = new Rect();
      }
      Rect theRect = getBounds(mWillFocusRect);
      localToWindow(theRect);
      // ** do a cheesy bounds check
      int height = mTextView.getHeight();
      // The visible area must reach at least one text-box height into the view from both ends.
      // With the view at 100 to 160 and a 50-pixel box, r.top must be at most 110 and r.bottom at
      // least 150.
      if (r.top>theRect.bottom-height) {
         return(false);
      }
      if (r.bottom<theRect.top+height) {
         return(false);
      }
      return(true);
   }

   // ======================================================================
   AddressView(final ContactAddressRecord inRec) {
      mRecord = inRec;
      // The null check limits font loading to the first construction.
      if (mLabelFont == null) {
         mLabelFont = Font.findSystemFont();
         mLabelFontAscent = mLabelFont.getAscent();
         mBoldFont = Font.findBoldSystemFont();
      }
   }

}
