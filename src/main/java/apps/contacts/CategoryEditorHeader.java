/*
 * Builds a header strip with up to two bold captions lined up with the category list's columns.
 */
package apps.contacts;

import danger.ui.Container;
import danger.ui.Font;
import danger.ui.StaticText;

/**
 * Draws the header for the folder editor
 * <p>
 */

class CategoryEditorHeader extends Container implements Resources {

   // ======================================================================
   CategoryEditorHeader(final String inColumn1String,final String inColumn2String) {
      StaticText tv;
      final int kMargin = 2;
      final Font theFont = Contacts.mBoldFont;
      setBackgroundColor(mStyle.getColor(28));
      if (inColumn1String != null) {
         tv = new StaticText(inColumn1String);
         tv.setTransparent(true);
         tv.setFont(theFont);
         // The first caption starts 2 pixels right of the category column, at x 27; a null caption
         // is left out.
         tv.setPosition(CategoryListView.kCategoryColumn + 2, kMargin-1);
         addChild(tv);
         tv.show();
      }
      if (inColumn2String != null) {
         tv = new StaticText(inColumn2String);
         tv.setTransparent(true);
         tv.setFont(theFont);
         tv.setTop(kMargin-1);
         // The second caption's right edge sits 2 pixels past the count column, at x 222.
         tv.setRight(CategoryListView.kCountColumn + 2);
         addChild(tv);
         tv.show();
      }
      // Height fits one line of the bold font plus the 2-pixel margin.
      setHeight(theFont.getAscent() + theFont.getDescent() + kMargin);
   }
}
