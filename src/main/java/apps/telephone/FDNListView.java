/*
 * Paints a list of GSMADNRecord rows, each with the alpha tag on the left, the dialing number
 * right-aligned and a dotted-line bitmap between them. Activating a row sends a copy of the event
 * given to setOnActivated, carrying the row's record. An empty list shows a centered, line-wrapped
 * message instead.
 */
package apps.telephone;

import danger.app.Event;
import danger.system.phone.GSMADNRecord;
import danger.ui.ActiveListView;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.util.LineBreaker;
import danger.util.StringUtils;

public final class FDNListView extends ActiveListView implements TelephoneEvents, Resources {

    ///////////////////////////////////////////
    // Public API
    ///////////////////////////////////////////
    public final void setOnActivated(Event onActivated) { mOnActivated = onActivated; }
	
	///////////////////////////////////////////
	// Subclassed Implementation
	///////////////////////////////////////////
	
  protected final void paintItemLine(Pen p, int left, int top, int right, int bottom,
  															boolean focused, Object inItem) {
		GSMADNRecord item = (GSMADNRecord)inItem;
		if (focused) {
			paintSelection(p, left, top, right, bottom);
			p.setColor(mStyle.getColor(0));
		} else {
			p.setColor(mStyle.getColor(1));
		}

		Font font = Font.findBoldSystemFont();
    int fontDescent = font.getDescent();
    int fontHeight = fontDescent + font.getAscent();
    // Each field gets half the view width less kFieldPad, so a 240-pixel view gives 116 pixels per
    // field.
    int	fieldWidth = (getWidth() / 2) - kFieldPad;
				
    int x = left + 3;
    // Baseline that centers the text vertically: with top 0, bottom 20, ascent 10 and descent 3, y
    // = 10 + 6 - 3 = 13.
    int y = (top + bottom) / 2 + fontHeight / 2 - fontDescent;

	  p.setFont(font);
    
    // alpha tag field
    if (sDottedLineBitmap == null) sDottedLineBitmap = Telephone.sMe.getBitmap(131);
    int alphaTagWidth = StringUtils.drawDisplayString(p, x, y, item.mAlphaTag, fieldWidth, font);

    // number field
    String numberString = item.mDialingNumber;
    int numberWidth = font.getWidth(numberString);
    // The number is shortened only when it overflows its field, then measured again so the right
    // alignment uses the shortened width.
    if (numberWidth > fieldWidth) {
    	numberString = StringUtils.makeDisplayString(numberString, fieldWidth, font);
    	numberWidth = font.getWidth(numberString);
    }
    int numberFieldX = getWidth() - 3 - numberWidth;
    p.drawText(numberFieldX, y, numberString);
    
    p.drawBitmap(x + alphaTagWidth + 2, y - 1, sDottedLineBitmap, 
    							alphaTagWidth + 2, 0, numberFieldX - x - 2, sDottedLineBitmap.getHeight());
	}
	
	protected final void itemActivated(Object item) {
		if (mOnActivated != null) {
			// A copy is sent so the stored template keeps no item argument between activations.
			Event e = new Event(mOnActivated);
			e.argument = item; 
			e.sendToTarget();
		}
	}

	protected final void paintEmptyList(Pen p, int width, int height) {
		Font font = Font.findBoldSystemFont();
    int fontHeight = font.getAscent() + font.getDescent();

		p.setColor(mStyle.getTextColor(true, false));
		p.setFont(font);
		String l = Telephone.sMe.getString(208);
		CharSequence[] broken = LineBreaker.breakSequence(l, font, width-20);
		
		// Centers the block of wrapped lines: height 100 with two 13-pixel lines gives top 37.
		int top = (height - (fontHeight * broken.length)) / 2;
		for (int i = 0; i < broken.length; i++) {
			String text = broken[i].toString();
			p.drawText((width -font.getWidth(text))/2, top, text);
			top += fontHeight;
		}
	}
	
	
	private static Bitmap sDottedLineBitmap = null;
	private static final int kFieldPad = 4;
    private Event mOnActivated;
}
