/*
 * List view whose rows show a translated category name and a right-aligned count column, and whose
 * background is drawn only when the list has rows.
 */
package apps.contacts;

import danger.app.Event;
import danger.ui.Font;
import danger.ui.ListView;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;

/**
 An extension of ListView that will draw strings from a translation
 map if they exist, and display a second column of selection counts.
 */

class CategoryListView extends ListView {

   Font mCountFont = Font.findSystemFont();

   static final int kCategoryColumn = 25;
   static final int kCountColumn = 220;

   StringResourceMap[] mTranslationMap;

   protected void recalcDisplayArea() {
      int visibleHeight = this.getHeight() - mTopMargin - mBottomMargin;
      int theHeight = mFont.getAscent() + mFont.getDescent();
      // Each row is one font line plus 1 pixel; 92 visible pixels with a 15-pixel font give
      // 16-pixel rows and 5 whole lines.
      mLineHeight = theHeight + 1;
      mNumDisplayLines = visibleHeight / mLineHeight;
  }

   // ======================================================================
   protected void drawItem(Pen p,Rect r,MenuItem itm,boolean isSelected) {
      // ** draw the message
      Event e = itm.getEvent();
      // Rows whose event carries an IDString show its translated string; other rows show the menu
      // item title.
      IDString c = (IDString)e.argument;
      if (c != null) {
         final String theString = TranslationMap.getTranslation(mTranslationMap, c.mString);
         p.drawText(r.left + kCategoryColumn - mLeftMargin, r.top + mFont.getAscent() , theString);
      } else {
         p.drawText(r.left + kCategoryColumn - mLeftMargin, r.top + mFont.getAscent() , itm.getTitle());
      }
      // ** draw the count
      if (e.data != -1) {
         String s = String.valueOf(e.data);
         int theWidth = mCountFont.getWidth(s);
         p.setFont(mCountFont);
         p.drawText(r.left + (kCountColumn - theWidth) - mLeftMargin, r.top + mFont.getAscent() , s);
         p.setFont(mFont);
      }
   }

   // ======================================================================
   protected void drawBackground(Pen p, Rect bound) {
      // An empty list draws neither background nor idle box.
      if (itemCount() < 1) {
         return;
      }
      p.setColor(getBackgroundColor());
      p.fillRoundRect(bound, 8, 8);
      drawIdleBox(p,bound,true);
   }

}
