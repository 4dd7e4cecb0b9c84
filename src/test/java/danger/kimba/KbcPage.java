package danger.kimba;

import java.io.ByteArrayOutputStream;

/**
 * Writes pages in the binary format danger.kimba.Parser reads, for the engine's tests.
 *
 * The format (numbers big-endian; "uvl" is an unsigned number in 7-bit groups, high group first,
 * bit 7 set on every byte but the last; "svl" is the uvl of (|v| << 1) with the sign in bit 0;
 * strings and script texts are UTF-8 ending in a 0 byte):
 *   header: byte major 1, byte minor 5 or 6, short flags.
 *   then chunks, each a type byte and its body, until type 0 (end of page):
 *     1 string table: 4 bytes and a short, skipped.
 *     2 style rules: int length, that many bytes, skipped.
 *     3 style contexts: int length (skipped), u16 count, then per context (property byte,
 *       value)... byte 0; properties as in KStyleContext.readPropertyValue (2 font id uvl, 3
 *       colour int, 7 background colour, 37 display byte: 1 inline, 3 none ...); an unknown
 *       property's value is skipped by the low two bits of its id (0 string, 1 byte, 2 uvl,
 *       3 int). Elements name their context by number, from 1 (0: no context, not shown); a page
 *       without this chunk shows every element in the default style (font 3, black on clear).
 *     4 document tree: int length (skipped), then the document node.
 *     5 compressed: int compressed length, int inflated length, then that much zlib data that
 *       inflates to further chunks.
 *     6 headers (1.6): int length counted from the int itself, then key and value strings
 *       ("charset" ...); in 1.5 one string "charset=...;...".
 *   node: tag byte (bit 7 set: no children; bit 6 set: attributes follow; low 6 bits the tag,
 *     0x3f: the tag is the next byte), then the attributes (attribute byte, value)... byte 0,
 *     then the children... byte 0. The document node (tag 0x5e) comes first and holds html (59),
 *     which holds head (57) and body (46); other tags are KDDOMImplementation's tag numbers
 *     (1 a, 14 img, 25 p, 28 script, 47 div ...). Elements sit at their own place in their
 *     parent: the proxy has laid the page out.
 *   element attributes: 2 box (svl x, svl y, uvl width, uvl height), 6 size, 10 position,
 *     14 style context uvl, 4 id, 8 title, 192 class, 196 onclick script; a: 20 href, 24
 *     target, 28 name; script: 20 inline script text, 24 src; img: 20 src, 24 alt; body: 44
 *     onload script; document: 4 title, 8 URL. An unknown attribute's value is skipped by the
 *     low two bits of its id (0 string, 1 none, 2 uvl, 3 int).
 *   text node (tag 43, no attribute or children bytes): uvl line count, per line svl x and svl y
 *     (the first from the parent's origin, the others from the line before) and uvl byte offset
 *     of the line in the text, then the text.
 * The browser's stream puts before this the page header that apps.browser.Parser reads: short
 * 9, short version, string url (int length, UTF-8), short, short, int, int, int last-modified
 * (version 2 on), then the page's size as a uvl.
 */
public class KbcPage
{
	private ByteArrayOutputStream mTree = new ByteArrayOutputStream();

	/** Starts a node; end() closes its attributes (if it has any) and then its children. */
	public KbcPage node(int tag, boolean attributes, boolean children)
	{
		// Bit 7 marks a node with no children and bit 6 one with attributes, so node(46, true,
		// true) writes 0x40 | 46 = 0x6e.
		int flags = (children ? 0 : 0x80) | (attributes ? 0x40 : 0);
		// Tags from 0x3f up do not fit in the low six bits: 0x3f as the low bits means the tag is
		// in the next byte. The document node 0x5e with attributes and children becomes 0x7f,
		// 0x5e.
		if (tag >= 0x3f) {
			mTree.write(0x3f | flags);
			mTree.write(tag);
		} else {
			mTree.write(tag | flags);
		}
		return this;
	}

	/**
	 * Attribute 2: x and y may be negative, while width and height are unsigned.
	 */
	public KbcPage box(int x, int y, int width, int height)
	{
		mTree.write(2);
		svl(x);
		svl(y);
		uvl(width);
		uvl(height);
		return this;
	}

	public KbcPage string(int attribute, String s)
	{
		mTree.write(attribute);
		utf8(s);
		return this;
	}

	/** A text node of one line at (x, y) in its parent. */
	public KbcPage text(String s, int x, int y)
	{
		// Tag 43 carries no flag bits and takes no end(): a text node has no attribute or children
		// lists.
		mTree.write(43);
		uvl(1);
		svl(x);
		svl(y);
		// The single line starts at byte 0 of the text.
		uvl(0);
		utf8(s);
		return this;
	}

	public KbcPage end()
	{
		// One 0 byte closes one list. A node with attributes and children needs two calls: the
		// first closes its attributes and the second its children.
		mTree.write(0);
		return this;
	}

	/** The whole page: version 1.6, the document tree, the end. */
	public byte[] bytes()
	{
		byte[] tree = mTree.toByteArray();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(1);
		out.write(6);
		// The flags short is 0.
		out.write(0);
		out.write(0);
		// Chunk 4 with its int length, high byte first. write() keeps only the low 8 bits of each
		// shift.
		out.write(4);
		for (int i = 24; i >= 0; i -= 8)
			out.write(tree.length >> i);
		out.write(tree, 0, tree.length);
		// Chunk type 0 ends the page.
		out.write(0);
		return out.toByteArray();
	}

	private void utf8(String s)
	{
		try {
			byte[] b = s.getBytes("UTF-8");
			mTree.write(b, 0, b.length);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		mTree.write(0);
	}

	private void svl(int v)
	{
		// For example, -10 becomes (10 << 1) | 1 = 21, and 6 becomes 12.
		uvl(v < 0 ? ((-v) << 1) | 1 : v << 1);
	}

	private void uvl(int v)
	{
		int n = 1;
		// Counts the 7-bit groups, at most 5, which covers 32 bits. For example, 240 takes two
		// groups and is written as 0x81, 0x70. The unsigned shift makes every negative value take
		// five groups.
		while (n < 5 && (v >>> (7 * n)) != 0)
			n++;
		for (int i = n - 1; i >= 0; i--)
			mTree.write(((v >>> (7 * i)) & 0x7f) | (i > 0 ? 0x80 : 0));
	}
}
