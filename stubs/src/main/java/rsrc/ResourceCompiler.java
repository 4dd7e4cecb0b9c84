package rsrc;

/*
 * Stands in for the platform SDK's resource tool: packs the plain-text resource sources of
 * src/main/rsrc/ (one file per bundle) into the bundle file that danger.app.SimLoader reads.
 */

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/**
 * Usage: java rsrc.ResourceCompiler SOURCE_DIR OUTPUT_FILE
 *
 * Each SOURCE_DIR/NAME.txt becomes one bundle, "system" for system.txt (always first) and
 * "apps.NAME" for the others. Source lines ('#' starts a comment line):
 *
 *   class NAME                 string -1000: the class the bundle starts
 *   name "text"                string -1001: the display name
 *   locales "en_US" ...        the locales the system strings are for
 *   string ID "text"
 *   strings ID "a" "b" ...     a string array; lines that follow and start with a quote add items
 *   int ID N
 *   bitmap ID W H [COLOR]      a blank bitmap of W x H, or one filled with COLOR (0xRRGGBB)
 *   bitmaps ID COUNT W H       COUNT blank bitmaps of W x H
 *   menu|dialog|screen|alert|textalert|splash|container ID [head] ... end
 *                              the head and the lines up to "end" are kept as text; their syntax
 *                              is read by danger.app.ResourceDatabase
 *
 * Output: bundles back to back, each a 264-byte header ("BNDL", total length at 8, name at 48,
 * origin and version at 112, section table at 176 with "RSRC" and its length) and one resource
 * chunk: "J4FF", entry count, chunk length, 0, then entries (kind, id, offset, length) sorted by
 * kind and id, then the data.
 */
public class ResourceCompiler
{
	static final String kBlocks[] = { "menu", "dialog", "screen", "alert", "textalert", "splash", "container" };
	static final String kBlockKinds[] = { "MENU", "DLOG", "SCRN", "ALRT", "TIAL", "SPLS", "CNTR" };

	public static void main(String args[]) throws IOException
	{
		File dir = new File(args[0]);
		String names[] = dir.list();
		Arrays.sort(names);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(compileBundle("system", new File(dir, "system.txt")));
		for (int i = 0; i < names.length; i++) {
			String base = names[i].substring(0, Math.max(0, names[i].length() - 4));
			if (names[i].endsWith(".txt") && !base.equals("system")) {
				out.write(compileBundle("apps." + base, new File(dir, names[i])));
			}
		}
		File target = new File(args[1]);
		target.getParentFile().mkdirs();
		try (FileOutputStream f = new FileOutputStream(target)) {
			out.writeTo(f);
		}
		System.out.println("rsrc: bundles, " + out.size() + " bytes -> " + target);
	}

	/** Entries keyed by kind and id in the order the loader searches them. */
	static final class Key implements Comparable
	{
		int mKind, mID;

		Key(int kind, int id)
		{
			mKind = kind;
			mID = id;
		}

		public int compareTo(Object o)
		{
			Key k = (Key) o;
			return (mKind != k.mKind) ? Integer.compare(mKind, k.mKind) : Integer.compare(mID, k.mID);
		}
	}

	static byte[] compileBundle(String name, File src) throws IOException
	{
		List lines = Files.readAllLines(src.toPath(), StandardCharsets.UTF_8);
		TreeMap entries = new TreeMap();
		for (int i = 0; i < lines.size(); i++) {
			String line = ((String) lines.get(i)).trim();
			String where = src.getName() + ":" + (i + 1) + ": ";
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			String word[] = line.split("\\s+", 3);
			String rest = (word.length > 2) ? word[2] : "";
			try {
				if (word[0].equals("class")) {
					put(entries, "STR ", -1000, utf8(word[1]), where);
				} else if (word[0].equals("name")) {
					put(entries, "STR ", -1001, utf8(unquote(line.substring(4).trim(), where)), where);
				} else if (word[0].equals("locales")) {
					put(entries, "LOCL", 0, utf8(joinQuoted(line.substring(7), where)), where);
				} else if (word[0].equals("string")) {
					put(entries, "STR ", id(word[1]), utf8(unquote(rest, where)), where);
				} else if (word[0].equals("strings")) {
					StringBuilder items = new StringBuilder(joinQuoted(rest, where));
					while (i + 1 < lines.size() && ((String) lines.get(i + 1)).trim().startsWith("\"")) {
						items.append(joinQuoted(((String) lines.get(++i)).trim(), where));
					}
					put(entries, "STRA", id(word[1]), utf8(items.toString()), where);
				} else if (word[0].equals("int")) {
					put(entries, "INT ", id(word[1]), ints(new int[] { id(rest) }), where);
				} else if (word[0].equals("bitmap")) {
					String wh[] = rest.split("\\s+");
					int size[] = (wh.length > 2) ? new int[] { id(wh[0]), id(wh[1]), id(wh[2]) } : new int[] { id(wh[0]), id(wh[1]) };
					put(entries, "BMP ", id(word[1]), ints(size), where);
				} else if (word[0].equals("bitmaps")) {
					String cwh[] = rest.split("\\s+");
					int sizes[] = new int[id(cwh[0]) * 2];
					for (int k = 0; k < sizes.length; k += 2) {
						sizes[k] = id(cwh[1]);
						sizes[k + 1] = id(cwh[2]);
					}
					put(entries, "BMPA", id(word[1]), ints(sizes), where);
				} else {
					int b = Arrays.asList(kBlocks).indexOf(word[0]);
					if (b < 0) {
						throw new IllegalArgumentException("unknown line");
					}
					StringBuilder text = new StringBuilder(rest);
					int depth = 0;
					while (true) {
						if (++i >= lines.size()) {
							throw new IllegalArgumentException("no end");
						}
						String body = ((String) lines.get(i)).trim();
						if (body.equals("end")) {
							break;
						}
						if (body.length() == 0 || body.startsWith("#")) {
							continue;
						}
						if (body.endsWith("{")) {
							depth++;
						} else if (body.equals("}")) {
							depth--;
						}
						text.append('\n').append(body);
					}
					if (depth != 0) {
						throw new IllegalArgumentException("unbalanced { }");
					}
					put(entries, kBlockKinds[b], id(word[1]), utf8(text.toString()), where);
				}
			} catch (RuntimeException x) {
				throw new IllegalArgumentException(where + x.getMessage() + ": " + line, x);
			}
		}
		return bundle(name, chunk(entries));
	}

	static int id(String s)
	{
		return s.startsWith("0x") ? Integer.parseInt(s.substring(2), 16) : Integer.parseInt(s);
	}

	static void put(TreeMap entries, String kind, int id, byte data[], String where)
	{
		byte k[] = kind.getBytes(StandardCharsets.US_ASCII);
		Key key = new Key(((k[0] & 255) << 24) | ((k[1] & 255) << 16) | ((k[2] & 255) << 8) | (k[3] & 255), id);
		if (entries.put(key, data) != null) {
			throw new IllegalArgumentException("duplicate " + kind.trim() + " " + id);
		}
	}

	/** The text of one quoted string, with the same escapes that ResourceDatabase reads. */
	static String unquote(String s, String where)
	{
		if (!s.startsWith("\"") || !s.endsWith("\"") || s.length() < 2) {
			throw new IllegalArgumentException("expected one quoted string");
		}
		StringBuilder b = new StringBuilder();
		for (int i = 1; i < s.length() - 1; i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				c = s.charAt(++i);
				if (c == 'n') {
					c = '\n';
				} else if (c == 't') {
					c = '\t';
				} else if (c == 'u') {
					c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
					i += 4;
				}
			} else if (c == '"') {
				throw new IllegalArgumentException("expected one quoted string");
			}
			b.append(c);
		}
		return b.toString();
	}

	/** Quoted strings of a line, each followed by a NUL. */
	static String joinQuoted(String s, String where)
	{
		StringBuilder b = new StringBuilder();
		int i = 0;
		s = s.trim();
		while (i < s.length()) {
			int end = i + 1;
			while (end < s.length() && (s.charAt(end) != '"' || s.charAt(end - 1) == '\\')) {
				end++;
			}
			b.append(unquote(s.substring(i, end + 1), where)).append('\0');
			i = end + 1;
			while (i < s.length() && s.charAt(i) == ' ') {
				i++;
			}
		}
		return b.toString();
	}

	static byte[] utf8(String s)
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static byte[] ints(int v[]) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		for (int i = 0; i < v.length; i++) {
			d.writeInt(v[i]);
		}
		return b.toByteArray();
	}

	static byte[] chunk(TreeMap entries) throws IOException
	{
		int n = entries.size();
		int offset = 16 + n * 16;
		ByteArrayOutputStream table = new ByteArrayOutputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DataOutputStream t = new DataOutputStream(table);
		for (Object o : entries.keySet()) {
			Key k = (Key) o;
			byte d[] = (byte[]) entries.get(k);
			t.writeInt(k.mKind);
			t.writeInt(k.mID);
			t.writeInt(offset + data.size());
			t.writeInt(d.length);
			data.write(d);
			while (data.size() % 4 != 0) {
				data.write(0);
			}
		}
		ByteArrayOutputStream c = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(c);
		d.writeBytes("J4FF");
		d.writeInt(n);
		d.writeInt(offset + data.size());
		d.writeInt(0);
		table.writeTo(c);
		data.writeTo(c);
		return c.toByteArray();
	}

	static byte[] bundle(String name, byte rsrc[])
	{
		byte h[] = new byte[264];
		byte all[] = new byte[h.length + rsrc.length];
		put(h, 0, "BNDL");
		putInt(h, 8, h.length + rsrc.length);
		put(h, 48, name);
		put(h, 112, "sim");
		// published and required flags, partner, major, minor; build number; timestamp
		int version[] = { 0, 0, 1, 0, 0, 0, 1, 0, 1, 0 };
		for (int i = 0; i < version.length; i++) {
			putInt(h, 136 + i * 4, version[i]);
		}
		put(h, 176, "RSRC");
		putInt(h, 180, rsrc.length);
		System.arraycopy(h, 0, all, 0, h.length);
		System.arraycopy(rsrc, 0, all, h.length, rsrc.length);
		return all;
	}

	static void put(byte h[], int at, String s)
	{
		byte b[] = s.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(b, 0, h, at, b.length);
	}

	static void putInt(byte h[], int at, int v)
	{
		h[at] = (byte) (v >> 24);
		h[at + 1] = (byte) (v >> 16);
		h[at + 2] = (byte) (v >> 8);
		h[at + 3] = (byte) v;
	}
}
