package netservice;

import java.awt.font.FontRenderContext;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Stands in for the phone's network service: the web proxy's page writer. It reads an HTML page
 * with the JDK's HTML parser and lays it out plainly (no renderer is rebuilt): text flows in the
 * view width in the device's default font, block elements start new paragraphs, links become
 * anchors around their text, images keep their size, form fields take a plain size and a form
 * wraps the paragraphs it holds; scripts (and onclick, onload, onsubmit handlers) go with the page
 * for the browser to run. The result is the binary page format that
 * danger.kimba.Parser reads:
 *   byte 1, byte 6 (format 1.6), short flags (2: the page's images are drawn, unless the device
 *   shows none);
 *   byte 6, the header: int length (counted from the length's first byte), then name and value
 *   strings ending in 0: "charset" and the charset the page was read in;
 *   byte 3, the style table: int length, short count, each style as (byte property, value) pairs
 *   ending in 0 (property 3 color, an int; 9 decoration, a byte, 1 underline);
 *   byte 4, the document tree: int length, then the nodes;
 *   byte 0, the end.
 * A node is a tag byte (bit 7: no children, bit 6: attributes follow, low 6 bits the tag, 0x3f:
 * the tag is in the next byte), its attributes (byte id, value; byte 0 ends), its children (byte
 * 0 ends). Tags: 0x5e document, 59 html, 46 body, 25 paragraph, 1 anchor, 14 image, 43 text,
 * 9 form, 15 input, 36 textarea, 29 select, 24 option, 28 script.
 * Attributes: 2 position and size (signed x, y, unsigned width, height; numbers in 7-bit groups,
 * high first, signed ones with the sign in the low bit), 14 style id (from 1; an element without
 * one is not shown), 20 href or src (string ending in 0), 4 document title, 196 onclick, 44 body
 * onload; script: 20 text, 24 src; form: 24 action, 18 method (0 get, 1 post), 20 name, 48
 * onsubmit; input: 18 type (0 button, 1 text, 2 password, 3 checkbox, 4 radio, 5 submit, 6
 * reset, 7 hidden), 28 name, 20 default value, 24 value, 1 and 5 (no value) default and current
 * checked; textarea: 28 name, 32 value; select: 24 name, 5 (no value) multiple; option (no
 * box): 20 text, 24 value, 5 (no value) selected. A text node is its
 * line count, per line the x and y step from the line before (the first from the parent's
 * origin) and the byte offset where the line starts, then its UTF-8 text ending in 0; here each
 * text node is one line.
 */
class PageWriter extends HTMLEditorKit.ParserCallback
{
	/** The font the simulator draws page text in (the default style's font, Bort9). */
	static final String kFontFile = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
	static final int kFontSize = 9;

	static final int kTagDocument = 0x5e;
	static final int kTagHtml = 59;
	static final int kTagBody = 46;
	static final int kTagParagraph = 25;
	static final int kTagAnchor = 1;
	static final int kTagImage = 14;
	static final int kTagText = 43;
	static final int kTagForm = 9;
	static final int kTagInput = 15;
	static final int kTagScript = 28;
	static final int kTagTextArea = 36;
	static final int kTagSelect = 29;
	static final int kTagOption = 24;
	static final int kAttrBox = 2;
	static final int kAttrTitle = 4;
	static final int kAttrURL = 20;
	static final int kAttrOnClick = 196;
	static final int kAttrOnLoad = 44;
	static final String[] kInputTypes = { "button", "text", "password", "checkbox", "radio", "submit", "reset", "hidden" };
	static final int kAttrStyle = 14;
	/** Style ids (from 1): the default style, and links (blue, underlined). */
	static final int kStylePlain = 1;
	static final int kStyleLink = 2;

	private static java.awt.Font sFont;
	private static int sLineHeight;

	/** Fetches images to learn their size; null when the device shows no images. */
	interface Fetcher
	{
		byte[] fetch(String url) throws IOException;
	}

	private URL mBase;
	private int mWidth;
	private Fetcher mFetcher;

	private StringBuffer mTitle = new StringBuffer();
	private int mSkip;
	private boolean mInTitle;
	private boolean mPre;
	private String mHref;
	private String mOnClick;
	private String mOnLoad;
	/** The script element being read (its text comes as a comment), or null. */
	private Item mScript;
	/** The textarea or select being read (its text or options come before its end tag), or null. */
	private Item mControl;
	/** Forms: { action, Integer method, name, onsubmit }; the one being read, or -1. */
	private Vector mForms = new Vector();
	private int mForm = -1;

	/** Finished paragraphs: { Integer y, Integer height, Vector of Item }. */
	private Vector mParagraphs = new Vector();
	private Vector mItems = new Vector();
	private int mTop;
	private int mX;
	private int mY;
	private int mLineHeight;
	/** The text being put on the current line, or null. */
	private Item mRun;
	private boolean mSpace;

	/**
	 * One line of text (in a link when mURL is set), or an image (mText null): its place in the
	 * paragraph and size.
	 */
	static class Item
	{
		String mURL;
		int mX;
		int mY;
		int mWidth;
		int mHeight;
		ByteArrayOutputStream mText;
		String mOnClick;
		/** An input: its type (index in kInputTypes), name, value and checked state. */
		int mInput = -1;
		String mName;
		String mValue;
		boolean mChecked;
		/** A script: its text (mURL its source). */
		StringBuffer mScript;
		/** A textarea or option: its text. */
		StringBuffer mArea;
		/** A select: its options (Items with mArea, mValue, mChecked); mChecked: multiple. */
		Vector mOptions;
	}

	PageWriter(URL base, int width, Fetcher fetcher)
	{
		mBase = base;
		mWidth = width;
		mFetcher = fetcher;
		mLineHeight = lineHeight();
	}

	/**
	 * The page in the binary format; charset: the one the page was read in.
	 */
	byte[] write(String html, String charset) throws IOException
	{
		new ParserDelegator().parse(new StringReader(html), this, true);
		endParagraph();

		ByteArrayOutputStream tree = new ByteArrayOutputStream();

		tree.write(0x3f | 0x40);
		tree.write(kTagDocument);
		tree.write(kAttrTitle);
		string(tree, mTitle.toString().trim());
		tree.write(0);
		tree.write(kTagHtml | 0x40);
		style(tree, kStylePlain);
		tree.write(0);
		tree.write(kTagBody | 0x40);
		tree.write(kAttrBox);
		box(tree, 0, 0, mWidth, mTop);
		style(tree, kStylePlain);
		if (mOnLoad != null) {
			tree.write(kAttrOnLoad);
			string(tree, mOnLoad);
		}
		tree.write(0);

		int open = -1;
		int formTop = 0;

		for (int i = 0; i < mParagraphs.size(); i++) {
			Object[] p = (Object[]) mParagraphs.elementAt(i);
			Vector items = (Vector) p[2];
			int top = ((Integer) p[0]).intValue();
			int form = ((Integer) p[3]).intValue();

			if (form != open) {
				if (open >= 0)
					tree.write(0);	// form
				if (form >= 0) {
					int bottom = top;

					for (int j = i; j < mParagraphs.size() && ((Integer) ((Object[]) mParagraphs.elementAt(j))[3]).intValue() == form; j++) {
						Object[] q = (Object[]) mParagraphs.elementAt(j);

						bottom = ((Integer) q[0]).intValue() + ((Integer) q[1]).intValue();
					}
					form(tree, (Object[]) mForms.elementAt(form), top, bottom - top);
				}
				open = form;
				formTop = (form >= 0) ? top : 0;
			}
			tree.write(kTagParagraph | 0x40);
			tree.write(kAttrBox);
			box(tree, 0, top - formTop, mWidth, ((Integer) p[1]).intValue());
			style(tree, kStylePlain);
			tree.write(0);
			for (int j = 0; j < items.size(); j++)
				item(tree, (Item) items.elementAt(j));
			tree.write(0);
		}
		if (open >= 0)
			tree.write(0);	// form
		tree.write(0);	// body
		tree.write(0);	// html
		tree.write(0);	// document

		ByteArrayOutputStream page = new ByteArrayOutputStream();
		byte[] t = tree.toByteArray();

		page.write(new byte[] { 1, 6, 0, (byte) ((mFetcher != null) ? 2 : 0) });

		ByteArrayOutputStream header = new ByteArrayOutputStream();
		string(header, "charset");
		string(header, charset);
		int n = header.size() + 4;
		page.write(6);
		page.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n });
		header.writeTo(page);

		// the style table: the default style, and the link style (color 3: blue, decoration 9:
		// underline); each context ends with 0
		byte[] styles = { 0, 2, 0, 3, 0, 0, 0, (byte) 0xff, 9, 1, 0 };

		page.write(3);
		page.write(new byte[] { 0, 0, 0, (byte) styles.length });
		page.write(styles);
		page.write(4);
		page.write(new byte[] { (byte) (t.length >> 24), (byte) (t.length >> 16), (byte) (t.length >> 8), (byte) t.length });
		page.write(t);
		page.write(0);
		return page.toByteArray();
	}

	/**
	 * Text goes as a text node at its place in the paragraph; linked text as an anchor of its
	 * size holding the text node at the anchor's origin; an image as an image element.
	 */
	private void item(ByteArrayOutputStream out, Item item) throws IOException
	{
		if (item.mScript != null) {
			out.write(kTagScript | 0x80 | 0x40);
			out.write(kAttrURL);
			string(out, item.mScript.toString());
			if (item.mURL != null) {
				out.write(24);
				string(out, item.mURL);
			}
			out.write(0);
		} else if (item.mArea != null || item.mOptions != null) {
			out.write((item.mArea != null ? kTagTextArea | 0x80 : kTagSelect) | 0x40);
			out.write(kAttrBox);
			box(out, item.mX, item.mY, item.mWidth, item.mHeight);
			style(out, kStylePlain);
			if (item.mName != null) {
				out.write(item.mArea != null ? 28 : 24);
				string(out, item.mName);
			}
			if (item.mArea != null) {
				out.write(32);
				string(out, item.mArea.toString());
			} else if (item.mChecked)
				out.write(5);
			out.write(0);
			for (int i = 0; item.mOptions != null && i < item.mOptions.size(); i++) {
				Item o = (Item) item.mOptions.elementAt(i);

				out.write(kTagOption | 0x80 | 0x40);
				out.write(kAttrURL);
				string(out, o.mArea.toString().trim());
				if (o.mValue != null) {
					out.write(24);
					string(out, o.mValue);
				}
				if (o.mChecked)
					out.write(5);
				out.write(0);
			}
			if (item.mOptions != null)
				out.write(0);
		} else if (item.mInput >= 0) {
			out.write(kTagInput | 0x80 | 0x40);
			out.write(kAttrBox);
			box(out, item.mX, item.mY, item.mWidth, item.mHeight);
			style(out, kStylePlain);
			out.write(18);
			unsigned(out, item.mInput);
			if (item.mName != null) {
				out.write(28);
				string(out, item.mName);
			}
			if (item.mValue != null) {
				out.write(20);
				string(out, item.mValue);
				out.write(24);
				string(out, item.mValue);
			}
			if (item.mChecked) {
				out.write(1);
				out.write(5);
			}
			onClick(out, item);
			out.write(0);
		} else if (item.mText == null) {
			out.write(kTagImage | 0x80 | 0x40);
			out.write(kAttrBox);
			box(out, item.mX, item.mY, item.mWidth, item.mHeight);
			out.write(kAttrURL);
			string(out, item.mURL);
			style(out, kStylePlain);
			out.write(0);
		} else if (item.mURL != null) {
			out.write(kTagAnchor | 0x40);
			out.write(kAttrBox);
			box(out, item.mX, item.mY, item.mWidth, item.mHeight);
			out.write(kAttrURL);
			string(out, item.mURL);
			style(out, kStyleLink);
			onClick(out, item);
			out.write(0);
			text(out, 0, 0, item.mText);
			out.write(0);
		} else
			text(out, item.mX, item.mY, item.mText);
	}

	private static void onClick(ByteArrayOutputStream out, Item item) throws IOException
	{
		if (item.mOnClick != null) {
			out.write(kAttrOnClick);
			string(out, item.mOnClick);
		}
	}

	/**
	 * A form node with its attributes; its children (the paragraphs it holds) follow.
	 */
	private void form(ByteArrayOutputStream out, Object[] form, int top, int height) throws IOException
	{
		out.write(kTagForm | 0x40);
		out.write(kAttrBox);
		box(out, 0, top, mWidth, height);
		style(out, kStylePlain);
		out.write(24);
		string(out, (String) form[0]);
		out.write(18);
		unsigned(out, ((Integer) form[1]).intValue());
		if (form[2] != null) {
			out.write(20);
			string(out, (String) form[2]);
		}
		if (form[3] != null) {
			out.write(48);
			string(out, (String) form[3]);
		}
		out.write(0);
	}

	private static void text(ByteArrayOutputStream out, int x, int y, ByteArrayOutputStream text) throws IOException
	{
		out.write(kTagText | 0x80);
		unsigned(out, 1);	// one line, at x, y, from byte 0
		signed(out, x);
		signed(out, y);
		unsigned(out, 0);
		out.write(text.toByteArray());
		out.write(0);
	}

	static void unsigned(ByteArrayOutputStream out, int v)
	{
		int n = 1;

		while (n < 5 && (v >>> (7 * n)) != 0)
			n++;
		for (int i = n - 1; i >= 0; i--)
			out.write(((v >>> (7 * i)) & 0x7f) | (i > 0 ? 0x80 : 0));
	}

	static void signed(ByteArrayOutputStream out, int v)
	{
		unsigned(out, (v < 0) ? ((-v) << 1) | 1 : v << 1);
	}

	private static void style(ByteArrayOutputStream out, int id)
	{
		out.write(kAttrStyle);
		unsigned(out, id);
	}

	private static void box(ByteArrayOutputStream out, int x, int y, int w, int h)
	{
		signed(out, x);
		signed(out, y);
		unsigned(out, w);
		unsigned(out, h);
	}

	private static void string(ByteArrayOutputStream out, String s) throws IOException
	{
		out.write(utf8(s));
		out.write(0);
	}

	private static byte[] utf8(String s)
	{
		try {
			return s.replace('\0', ' ').getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	// Measuring, in the simulator's page font.

	private static synchronized java.awt.Font font()
	{
		if (sFont == null) {
			try {
				sFont = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, new File(kFontFile)).deriveFont(java.awt.Font.PLAIN, (float) kFontSize);
			} catch (Exception e) {
				sFont = new java.awt.Font("SansSerif", java.awt.Font.PLAIN, kFontSize);
			}
			java.awt.font.LineMetrics m = sFont.getLineMetrics("Xg", new FontRenderContext(null, false, false));

			sLineHeight = (int) Math.ceil(m.getAscent()) + (int) Math.ceil(m.getDescent());
		}
		return sFont;
	}

	private static int lineHeight()
	{
		font();
		return sLineHeight;
	}

	/**
	 * Width of UTF-8 text, each character rounded up as the device's font metrics count whole
	 * pixels.
	 */
	private static int width(String s)
	{
		java.awt.Font f = font();
		FontRenderContext frc = new FontRenderContext(null, false, false);
		int w = 0;

		for (int i = 0; i < s.length(); i++)
			w += (int) Math.ceil(f.getStringBounds(s, i, i + 1, frc).getWidth());
		return w;
	}

	// Layout.

	private void endRun()
	{
		if (mRun != null) {
			mItems.addElement(mRun);
			mRun = null;
		}
	}

	private void newLine()
	{
		endRun();
		mY += mLineHeight;
		mX = 0;
		mLineHeight = lineHeight();
		mSpace = false;
	}

	private void endParagraph()
	{
		endRun();
		if (!mItems.isEmpty()) {
			// a paragraph of scripts alone takes no room
			int height = (mX > 0 || mY > 0) ? mY + mLineHeight : 0;

			mParagraphs.addElement(new Object[] { Integer.valueOf(mTop), Integer.valueOf(height), mItems, Integer.valueOf(mForm) });
			mTop += height;
		}
		mItems = new Vector();
		mX = 0;
		mY = 0;
		mLineHeight = lineHeight();
		mSpace = false;
	}

	/**
	 * Puts one word (with the space before it, when there is one) on the line, breaking the line
	 * when it does not fit.
	 */
	private void word(String w, boolean spaceBefore)
	{
		int ww = width(w);

		if (spaceBefore && mX > 0) {
			if (mX + width(" ") + ww > mWidth)
				newLine();
			else
				w = " " + w;
		} else if (mX > 0 && mX + ww > mWidth)
			newLine();

		if (mRun == null) {
			mRun = new Item();
			mRun.mURL = mHref;
			mRun.mOnClick = (mHref != null) ? mOnClick : null;
			mRun.mX = mX;
			mRun.mY = mY;
			mRun.mHeight = lineHeight();
			mRun.mText = new ByteArrayOutputStream();
		}

		byte[] b = utf8(w);

		mRun.mText.write(b, 0, b.length);
		mRun.mWidth += width(w);
		mX += width(w);
	}

	public void handleText(char[] data, int pos)
	{
		String s = new String(data);

		if (mInTitle) {
			mTitle.append(s);
			return;
		}
		if (mSkip > 0)
			return;
		if (mControl != null) {
			if (mControl.mArea != null)
				mControl.mArea.append(s);
			else if (!mControl.mOptions.isEmpty())
				((Item) mControl.mOptions.lastElement()).mArea.append(s);
			return;
		}
		if (mPre) {
			int start = 0;

			for (int i = 0; i <= s.length(); i++) {
				if (i == s.length() || s.charAt(i) == '\n') {
					if (i > start)
						word(s.substring(start, i), false);
					if (i < s.length())
						newLine();
					start = i + 1;
				}
			}
			return;
		}

		boolean space = mSpace || (s.length() > 0 && Character.isWhitespace(s.charAt(0)));
		java.util.StringTokenizer words = new java.util.StringTokenizer(s);

		while (words.hasMoreTokens()) {
			word(words.nextToken(), space);
			space = true;
		}
		mSpace = s.length() > 0 && Character.isWhitespace(s.charAt(s.length() - 1));
	}

	public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos)
	{
		if (t == HTML.Tag.TITLE)
			mInTitle = true;
		else if (t == HTML.Tag.SCRIPT || t == HTML.Tag.STYLE || t == HTML.Tag.HEAD) {
			mSkip++;
			if (t == HTML.Tag.SCRIPT) {
				mScript = new Item();
				mScript.mScript = new StringBuffer();
				mScript.mURL = resolve((String) a.getAttribute(HTML.Attribute.SRC));
			}
		} else if (t == HTML.Tag.BODY)
			mOnLoad = (String) a.getAttribute("onload");
		else if (t == HTML.Tag.FORM) {
			endParagraph();
			String method = (String) a.getAttribute(HTML.Attribute.METHOD);
			String action = resolve((String) a.getAttribute(HTML.Attribute.ACTION));

			mForms.addElement(new Object[] { (action != null) ? action : mBase.toString(),
				Integer.valueOf("post".equalsIgnoreCase(method) ? 1 : 0), a.getAttribute(HTML.Attribute.NAME),
				a.getAttribute("onsubmit") });
			mForm = mForms.size() - 1;
		}
		else if (t == HTML.Tag.TEXTAREA || t == HTML.Tag.SELECT) {
			mControl = new Item();
			mControl.mName = (String) a.getAttribute(HTML.Attribute.NAME);
			mControl.mChecked = a.isDefined(HTML.Attribute.MULTIPLE);
			if (t == HTML.Tag.TEXTAREA)
				mControl.mArea = new StringBuffer();
			else
				mControl.mOptions = new Vector();
			// columns and rows until control() gives it its size
			mControl.mWidth = number(a.getAttribute(HTML.Attribute.COLS));
			mControl.mHeight = number(a.getAttribute(HTML.Attribute.ROWS));
		} else if (t == HTML.Tag.OPTION && mControl != null && mControl.mOptions != null) {
			Item option = new Item();

			option.mArea = new StringBuffer();
			option.mValue = (String) a.getAttribute(HTML.Attribute.VALUE);
			option.mChecked = a.isDefined(HTML.Attribute.SELECTED);
			mControl.mOptions.addElement(option);
		} else if (t == HTML.Tag.A) {
			// a space before the link stays outside it
			if (mSpace && mRun != null && mX > 0) {
				mRun.mText.write(' ');
				mRun.mWidth += width(" ");
				mX += width(" ");
				mSpace = false;
			}
			endRun();
			mHref = resolve((String) a.getAttribute(HTML.Attribute.HREF));
			mOnClick = (String) a.getAttribute("onclick");
		} else if (t.breaksFlow() || t.isBlock()) {
			endParagraph();
			if (t == HTML.Tag.PRE)
				mPre = true;
		}
	}

	public void handleEndTag(HTML.Tag t, int pos)
	{
		if (t == HTML.Tag.TITLE)
			mInTitle = false;
		else if (t == HTML.Tag.SCRIPT || t == HTML.Tag.STYLE || t == HTML.Tag.HEAD) {
			mSkip = Math.max(mSkip - 1, 0);
			if (t == HTML.Tag.SCRIPT && mScript != null) {
				endRun();
				mItems.addElement(mScript);
				mScript = null;
			}
		} else if (t == HTML.Tag.FORM) {
			endParagraph();
			mForm = -1;
		} else if ((t == HTML.Tag.TEXTAREA || t == HTML.Tag.SELECT) && mControl != null)
			control();
		else if (t == HTML.Tag.A) {
			endRun();
			mHref = null;
		} else if (t.breaksFlow() || t.isBlock()) {
			endParagraph();
			mPre = false;
		}
	}

	public void handleComment(char[] data, int pos)
	{
		if (mScript != null)
			mScript.mScript.append(data);
	}

	public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos)
	{
		if (mSkip > 0)
			return;
		if (t == HTML.Tag.BR)
			newLine();
		else if (t == HTML.Tag.IMG)
			image(a);
		else if (t == HTML.Tag.INPUT)
			input(a);
		else if (t == HTML.Tag.HR)
			endParagraph();
	}

	/**
	 * An image takes the size its attributes give, else the size of the picture itself (fetched);
	 * when it cannot be had, or the device shows no images, its alt text stands in its place.
	 */
	private void image(MutableAttributeSet a)
	{
		String src = resolve((String) a.getAttribute(HTML.Attribute.SRC));
		String alt = (String) a.getAttribute(HTML.Attribute.ALT);
		int w = number(a.getAttribute(HTML.Attribute.WIDTH));
		int h = number(a.getAttribute(HTML.Attribute.HEIGHT));

		if (src != null && mFetcher != null && (w <= 0 || h <= 0)) {
			try {
				java.awt.image.BufferedImage img = ImageIO.read(new ByteArrayInputStream(mFetcher.fetch(src)));

				if (img != null) {
					w = img.getWidth();
					h = img.getHeight();
				}
			} catch (IOException e) {
				w = h = 0;
			}
		}
		if (src == null || mFetcher == null || w <= 0 || h <= 0) {
			if (alt != null)
				handleText(alt.toCharArray(), 0);
			return;
		}
		if (w > mWidth) {
			h = h * mWidth / w;
			w = mWidth;
		}
		endRun();
		if (mX > 0 && mX + w > mWidth)
			newLine();
		Item image = new Item();

		image.mURL = src;
		image.mX = mX;
		image.mY = mY;
		image.mWidth = w;
		image.mHeight = h;
		mItems.addElement(image);
		mX += w;
		mLineHeight = Math.max(mLineHeight, h);
		mSpace = false;
	}

	/**
	 * A textarea as wide as its columns and as high as its rows (20 and 2 unless told), a select as
	 * its widest option, as high as one line (four when several can be chosen).
	 */
	private void control()
	{
		Item control = mControl;
		int w;
		int h;

		mControl = null;
		endRun();
		if (control.mArea != null) {
			w = Math.min(mWidth, 6 * ((control.mWidth > 0) ? control.mWidth : 20) + 6);
			h = lineHeight() * ((control.mHeight > 0) ? control.mHeight : 2) + 4;
		} else {
			w = 0;
			for (int i = 0; i < control.mOptions.size(); i++)
				w = Math.max(w, width(((Item) control.mOptions.elementAt(i)).mArea.toString().trim()));
			w = Math.min(mWidth, w + 20);
			h = lineHeight() * (control.mChecked ? 4 : 1) + 4;
		}
		place(control, w, h);
	}

	/**
	 * A form field at its place on the line: a text field as wide as its size in characters (20
	 * unless told), a button as its label, a check box or radio button a small square; a hidden
	 * field takes no room.
	 */
	private void input(MutableAttributeSet a)
	{
		String type = (String) a.getAttribute(HTML.Attribute.TYPE);
		Item input = new Item();

		input.mInput = 1;
		for (int i = 0; i < kInputTypes.length; i++) {
			if (kInputTypes[i].equalsIgnoreCase(type))
				input.mInput = i;
		}
		input.mName = (String) a.getAttribute(HTML.Attribute.NAME);
		input.mValue = (String) a.getAttribute(HTML.Attribute.VALUE);
		input.mChecked = a.isDefined(HTML.Attribute.CHECKED);
		input.mOnClick = (String) a.getAttribute("onclick");
		endRun();
		if (input.mInput == 7) {
			mItems.addElement(input);
			return;
		}

		int size = number(a.getAttribute(HTML.Attribute.SIZE));
		int h = lineHeight() + 4;
		int w;

		if (input.mInput == 1 || input.mInput == 2)
			w = Math.min(mWidth, 6 * ((size > 0) ? size : 20) + 6);
		else if (input.mInput == 3 || input.mInput == 4)
			w = h = 12;
		else
			w = width((input.mValue != null) ? input.mValue : (input.mInput == 6) ? "Reset" : "Submit") + 12;
		place(input, w, h);
	}

	/**
	 * A form field of this size at its place on the line.
	 */
	private void place(Item field, int w, int h)
	{
		if (mX > 0 && mX + w > mWidth)
			newLine();
		else if (mX > 0)
			mX += width(" ");
		field.mX = mX;
		field.mY = mY;
		field.mWidth = w;
		field.mHeight = h;
		mItems.addElement(field);
		mX += w;
		mLineHeight = Math.max(mLineHeight, h);
		mSpace = false;
	}

	private static int number(Object value)
	{
		try {
			return (value != null) ? Integer.parseInt(((String) value).trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private String resolve(String href)
	{
		if (href == null)
			return null;
		// a script address goes as it is, for the browser to run
		if (href.trim().regionMatches(true, 0, "javascript:", 0, 11))
			return href.trim();
		try {
			return new URL(mBase, href.trim()).toString();
		} catch (java.net.MalformedURLException e) {
			return null;
		}
	}
}
