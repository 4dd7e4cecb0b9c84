package danger.text.span;

import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;

/**
 * A span that changes how the characters under it look (style, font, colour, shift, bitmap).
 */
public interface CharacterSpan
{
	/**
	 * Measuring and drawing a run of spanned text, piece by piece between span changes.
	 */
	public static class Series
	{
		/**
		 * Width of len characters of text from start, drawn in font as changed by its spans.
		 */
		public static int getAdvance(Font font, CharSequence text, int start, int len)
		{
			int end = start + len;
			// Plain text has no spans, so one width call covers all of it.
			if (!(text instanceof Spanned)) {
				return font.getWidth(text.subSequence(start, end).toString());
			}
			Spanned s = (Spanned) text;
			int width = 0;
			for (int i = start; i < end; ) {
				// Each piece between transitions has one unchanging set of spans.
				int next = s.nextSpanTransition(i, end, CharacterSpan.class);
				Object[] spans = s.getSpansOverlapping(i, next, CharacterSpan.class);
				Bitmap b = bitmapOf(spans);
				if (b != null) {
					// A bitmap stands for the whole piece, whatever its length.
					width += b.getWidth();
				} else {
					width += fontFor(font, spans).getWidth(text.subSequence(i, next).toString());
				}
				i = next;
			}
			return width;
		}

		/**
		 * Draws text with its baseline at y, in the pen's font and colour as changed by the
		 * spans; returns the width drawn.
		 */
		public static int drawText(Pen p, int x, int y, CharSequence text)
		{
			Font base = p.getFont();
			// Saved so that the pen's font and colour can be put back at the end.
			int color = p.getColor();
			int end = text.length();
			Spanned s = (text instanceof Spanned) ? (Spanned) text : null;
			int start = x;
			for (int i = 0; i < end; ) {
				// Without spans the whole text is one piece.
				int next = (s == null) ? end : s.nextSpanTransition(i, end, CharacterSpan.class);
				Object[] spans = (s == null) ? null : s.getSpansOverlapping(i, next, CharacterSpan.class);
				Bitmap b = bitmapOf(spans);
				Font f = fontFor(base, spans);
				String piece = text.subSequence(i, next).toString();
				int w = (b != null) ? b.getWidth() : f.getWidth(piece);
				int style = styleOf(spans);
				int shift = 0;
				int fg = color;
				// Backgrounds are filled before the text so the text lands on top; with several
				// spans, later backgrounds cover earlier ones and the last foreground wins.
				for (int k = 0; spans != null && k < spans.length; k++) {
					if (spans[k] instanceof ColorSpan) {
						ColorSpan c = (ColorSpan) spans[k];
						if (c.hasBackground()) {
							p.setColor(c.getBackground());
							p.fillRect(x, y - f.getAscent(), x + w, y + f.getDescent());
						}
						if (c.hasForeground()) {
							fg = c.getForeground();
						}
					}
					if (spans[k] instanceof BaselineShiftSpan) {
						// Shifts add up, so nested superscripts rise further.
						shift += ((BaselineShiftSpan) spans[k]).getBaselineShift(f);
					}
				}
				p.setColor(fg);
				if (b != null) {
					// The bitmap's bottom sits on the shifted baseline.
					p.drawBitmap(x, y + shift - b.getHeight(), b);
				} else {
					p.setFont(f);
					p.drawText(x, y + shift, piece);
					// Style bit 1 underlines one pixel below the baseline; bit 512 strikes through
					// at a third of the ascent.
					if ((style & 1) != 0) {
						p.drawLine(x, y + shift + 1, x + w - 1, y + shift + 1);
					}
					if ((style & 512) != 0) {
						int mid = y + shift - f.getAscent() / 3;
						p.drawLine(x, mid, x + w - 1, mid);
					}
				}
				x += w;
				i = next;
			}
			p.setFont(base);
			p.setColor(color);
			return x - start;
		}

		private static Bitmap bitmapOf(Object[] spans)
		{
			for (int k = 0; spans != null && k < spans.length; k++) {
				if (spans[k] instanceof BitmapSpan) {
					return ((BitmapSpan) spans[k]).getBitmap();
				}
			}
			return null;
		}

		private static int styleOf(Object[] spans)
		{
			int style = 0;
			for (int k = 0; spans != null && k < spans.length; k++) {
				if (spans[k] instanceof StyleSpan) {
					style |= ((StyleSpan) spans[k]).getStyle();
				}
			}
			return style;
		}

		/**
		 * The font named by family, weight, slant, outline and size ("BortBold9"), taking each
		 * from the spans where they set it and from base otherwise.
		 */
		static Font fontFor(Font base, Object[] spans)
		{
			if (spans == null) {
				return base;
			}
			String family = base.getFamily();
			int size = base.getSize();
			String name = base.getName();
			int style = styleOf(spans);
			// Only style bits 2, 4 and 16 need another font; other bits leave the font as it is.
			boolean changed = (style & (2 | 4 | 16)) != 0;
			for (int k = 0; k < spans.length; k++) {
				if (spans[k] instanceof FontSpan) {
					FontSpan fs = (FontSpan) spans[k];
					if (fs.getFamily() != null) {
						family = fs.getFamily();
					}
					// A font span's size always replaces the base size; with several, the last one
					// wins.
					size = fs.getSize();
					changed = true;
				}
			}
			if (!changed) {
				return base;
			}
			// Bold, italic and outline from the base name are kept, so italic spans over a bold
			// font ask for the BoldItalic face.
			boolean bold = (style & 2) != 0 || name.indexOf("Bold") >= 0;
			boolean italic = (style & 4) != 0 || name.indexOf("Italic") >= 0;
			boolean outline = (style & 16) != 0 || name.indexOf("Outline") >= 0;
			Font f = Font.findFont(family + (bold ? "Bold" : "") + (italic ? "Italic" : "") + (outline ? "Outline" : "") + size);
			// When no font has the built name, the base font is used.
			return (f != null) ? f : base;
		}
	}

	/**
	 * Filling margins and other blank room of a line.
	 */
	public static class Set
	{
		/**
		 * Fills width pixels from x, top to bottom, with the background colour of the halo spans
		 * that have one (the last one wins); the pen's colour is kept.
		 */
		public static void drawBlank(Pen pen, int x, int width, int top, int baseline, int bottom, Object[] halo)
		{
			for (int k = halo.length - 1; k >= 0; k--) {
				if (halo[k] instanceof ColorSpan && ((ColorSpan) halo[k]).hasBackground()) {
					int color = pen.getColor();
					pen.setColor(((ColorSpan) halo[k]).getBackground());
					pen.fillRect(x, top, x + width, bottom);
					pen.setColor(color);
					return;
				}
			}
		}
	}
}
