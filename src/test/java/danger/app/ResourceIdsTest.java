package danger.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import rsrc.ResourceCompiler;

/**
 * Compiles src/main/rsrc and checks that every resource id the apps' sources ask for, as a number
 * or a constant, is found in the app's bundle (or the system bundle), and that the controls a
 * window class looks up by id are in the window resources that name that class.
 */
public class ResourceIdsTest
{
	/**
	 * Bundles by name, filled once by compile(); the one named "system" also becomes
	 * ResourceDatabase.sSystemDB.
	 */
	static Hashtable sBundles = new Hashtable();

	/**
	 * Groups: 1 the receiver, if any (may end in "()"); 2 the method; 3 the id, a number or
	 * constant name after an optional (short) cast; 4 the character after it. For addFromResource,
	 * addItemFromResource and switchToPanel, the lookbehind skips up to the first comma, so the id
	 * is taken from the second argument.
	 */
	static final Pattern kCall = Pattern.compile(
		"(?:([\\w.]+(?:\\(\\))?)\\s*\\.\\s*)?\\b(getString|getAppString|GetAppString|getStringArray|getStringArraySize"
		+ "|getBitmap|getBitmapArray|getMenu|getDialog|getScreen|getAlert|showAlert|getTextInputAlert"
		+ "|showTextInputAlert|getSplashScreen|getInt|getSysString|getSysBitmap|getSysBitmapArray|getSysAlert"
		+ "|get|getArray|fromRsrc|addFromResource|setupMenu|showRestoreDefaultsAlert|showModuleDialog|getModuleDialog|addItemFromResource|switchToPanel"
		+ "|addFromContainerResource|addFromDialogResource|buildActionMenu)\\s*\\("
		+ "(?:(?<=(?:addFromResource|addItemFromResource|switchToPanel)\\s{0,2}\\()[^;]*?,)?"
		+ "\\s*(?:\\(short\\)\\s*)?([-\\w.]+)\\s*([,)])");
	/**
	 * Receivers taken to be the app or a resource database. The whole receiver must match,
	 * ignoring case; any text ending in one of the first group's names counts.
	 */
	static final Pattern kReceiver = Pattern.compile(
		"(?i)(.*(sMe|mMe|instance\\(\\)|app|application|getcurrentapp\\(\\)|getresources\\(\\)|browser|rsrc\\w*|rsrcdb"
		+ "|resources)|b|me|e|db|rd|rdb|this|super)");
	/** int constants: final fields, or any int field of an interface (see constantsOf) */
	static final Pattern kConstant = Pattern.compile(
		"(\\bfinal\\s+(?:static\\s+)?(?:public\\s+)?)?\\b(?:int|short)\\s+(\\w+)\\s*=\\s*"
		+ "(-?\\s*(?:0x[0-9a-fA-F]+|\\d+)(?:\\s*[+-]\\s*(?:0x[0-9a-fA-F]+|\\d+))*)\\s*[;,]");
	/**
	 * Only literal numbers are checked. The lookbehind drops calls on another object, such as
	 * x.getChildWithID, but keeps "this.".
	 */
	static final Pattern kControl = Pattern.compile(
		"(?<![.\\w])(?:this\\s*\\.\\s*)?(getDescendantWithID|getChildWithID|getControlWithID|hideControlWithID|showControlWithID"
		+ "|setEventForControlWithID|setEventArgForControlWithID|removeFrameButtonWithID)\\s*\\(\\s*(\\d+)\\s*[,)]");

	@BeforeClass
	public static void compile() throws Exception
	{
		File dat = File.createTempFile("sim-m2", ".dat");
		dat.deleteOnExit();
		ResourceCompiler.main(new String[] { "src/main/rsrc", dat.getPath() });
		byte b[] = Files.readAllBytes(dat.toPath());
		// Each record's size is the big-endian int at +8, so the loop steps from record to record.
		// The bundle name is NUL-terminated ASCII starting at +48.
		for (int at = 0, size; at < b.length; at += size) {
			size = readInt(b, at + 8);
			int end = at + 48;
			while (b[end] != 0) {
				end++;
			}
			// the RSRC section is the first, from 264; its chunk's length is at +8
			byte chunk[] = new byte[readInt(b, at + 264 + 8)];
			System.arraycopy(b, at + 264, chunk, 0, chunk.length);
			sBundles.put(new String(b, at + 48, end - at - 48, StandardCharsets.US_ASCII), new SimRsrcDatabase(chunk));
		}
		ResourceDatabase.sSystemDB = (ResourceDatabase) sBundles.get("system");
	}

	static int readInt(byte b[], int at)
	{
		// Big-endian, bytes taken unsigned: 00 00 01 2C gives 300.
		return ((b[at] & 255) << 24) | ((b[at + 1] & 255) << 16) | ((b[at + 2] & 255) << 8) | (b[at + 3] & 255);
	}

	@Test
	public void everyIdTheCodeAsksForIsInItsBundle() throws Exception
	{
		Vector missing = new Vector();
		File apps[] = new File("src/main/java/apps").listFiles();
		for (int a = 0; a < apps.length; a++) {
			String bundle = "apps." + apps[a].getName();
			ResourceDatabase db = (ResourceDatabase) sBundles.get(bundle);
			if (db == null) {
				missing.addElement(bundle + ": no bundle");
				// A missing bundle is reported, but the calls are still checked against the system
				// bundle so their own misses show too.
				db = ResourceDatabase.sSystemDB;
			} else {
				// String -1000 holds the bundle name plus one trailing ".Word" part: "apps.x.Main"
				// becomes "apps.x".
				assertEquals(bundle, db.getString(-1000).replaceAll("\\.\\w+$", ""));
			}
			File files[] = apps[a].listFiles();
			Hashtable constants = new Hashtable();
			Hashtable sources = new Hashtable();
			for (int f = 0; f < files.length; f++) {
				String s = new String(Files.readAllBytes(files[f].toPath()), StandardCharsets.UTF_8);
				// Comments are blanked so that commented-out calls and constants are not counted.
				s = s.replaceAll("(?s)/\\*.*?\\*/|//[^\\n]*", " ");
				sources.put(files[f].getName().replace(".java", ""), s);
				// Interface fields are implicitly final, so every int in an interface counts as a
				// constant.
				boolean isInterface = Pattern.compile("\\binterface\\s+\\w+").matcher(s).find();
				Matcher m = kConstant.matcher(s);
				while (m.find()) {
					if (m.group(1) == null && !isInterface) {
						continue;
					}
					Integer v = Integer.valueOf(eval(m.group(3)));
					// One name with two different values becomes "ambiguous". resolve() then gives
					// null and such calls are skipped, not reported.
					Object old = constants.put(m.group(2), v);
					if (old != null && !old.equals(v)) {
						constants.put(m.group(2), "ambiguous");
					}
				}
			}
			for (java.util.Enumeration e = sources.keys(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				checkCalls(bundle + "/" + name, (String) sources.get(name), db, constants, missing);
			}
			checkControls(bundle, sources, missing);
		}
		assertTrue(missing.size() + " missing:\n" + String.join("\n", missing), missing.isEmpty());
	}

	/**
	 * Adds up signed terms: "0x10 - 2 + 1" gives 15. Hex goes through Long, so 0xffffffff wraps to
	 * -1.
	 */
	static int eval(String expr)
	{
		int v = 0, sign = 1;
		Matcher m = Pattern.compile("([+-])?\\s*(0x[0-9a-fA-F]+|\\d+)").matcher(expr);
		while (m.find()) {
			sign = "-".equals(m.group(1)) ? -1 : 1;
			String n = m.group(2);
			v += sign * (n.startsWith("0x") ? (int) Long.parseLong(n.substring(2), 16) : Integer.parseInt(n));
		}
		return v;
	}

	static void checkCalls(String where, String s, ResourceDatabase db, Hashtable constants, Vector missing)
	{
		Matcher m = kCall.matcher(s);
		while (m.find()) {
			String receiver = m.group(1), method = m.group(2), arg = m.group(3);
			boolean more = m.group(4).equals(",");
			boolean sys = method.startsWith("getSys") || method.equals("get") || method.equals("getArray");
			if (method.equals("get") || method.equals("getArray")) {
				// get and getArray count only on Strings or Bitmaps and are looked up in the
				// system bundle.
				if (receiver == null || !receiver.matches("(danger\\.system\\.)?(Strings|Bitmaps)")) {
					continue;
				}
				method = receiver.endsWith("Bitmaps") ? "getSysBitmap" : (method.equals("get") ? "getSysString" : "getStringArray");
			} else if (!sys && receiver != null && !method.matches("addFromResource|addItemFromResource|setupMenu|buildActionMenu")
				&& !kReceiver.matcher(receiver).matches() && !Character.isUpperCase(receiver.charAt(0))) {
				// Calls on other receivers count only if the receiver looks like the app or its
				// resources, or starts uppercase. The menu-building methods always count.
				continue;
			}
			// Only the one-argument form of these is taken as an id lookup.
			if (more && method.matches("getString|getAppString|GetAppString|getBitmap|getInt|getStringArray")) {
				continue;
			}
			Integer id = resolve(arg, constants, method);
			if (id == null) {
				continue;
			}
			int kind = kindOf(method);
			ResourceDatabase in = sys ? ResourceDatabase.sSystemDB : db;
			String entry = where + ": " + method + "(" + arg + ") " + id;
			// Each entry is listed once, however often the call repeats.
			if (in.text(kind, id.intValue()) == null && !missing.contains(entry)) {
				missing.addElement(entry);
			}
		}
	}

	static Integer resolve(String arg, Hashtable constants, String method)
	{
		// Hex 0x8000..0xffff is read as a short, as a (short) cast would give: 0xfc18 becomes
		// -1000.
		if (arg.matches("-?\\d+|0x[0-9a-fA-F]+")) {
			int v = eval(arg);
			return Integer.valueOf(arg.startsWith("0x") && v > 0x7fff && v <= 0xffff ? (short) v : v);
		}
		// A qualified name such as Foo.kX is looked up by its simple name.
		Object v = constants.get(arg.replaceAll(".*\\.", ""));
		return (v instanceof Integer) ? (Integer) v : null;
	}

	static int kindOf(String method)
	{
		if (method.matches("getString|getAppString|GetAppString|fromRsrc|getSysString|showRestoreDefaultsAlert")) {
			return ResourceDatabase.kString;
		}
		if (method.matches("getStringArray|getStringArraySize")) {
			return ResourceDatabase.kStringArray;
		}
		if (method.matches("getBitmap|getSysBitmap")) {
			return ResourceDatabase.kBitmap;
		}
		if (method.matches("getBitmapArray|getSysBitmapArray")) {
			return ResourceDatabase.kBitmapArray;
		}
		if (method.matches("getMenu|addFromResource|addItemFromResource|setupMenu|buildActionMenu")) {
			return ResourceDatabase.kMenu;
		}
		if (method.matches("getDialog|showModuleDialog|getModuleDialog|addFromDialogResource")) {
			return ResourceDatabase.kDialog;
		}
		if (method.matches("switchToPanel|addFromContainerResource")) {
			return ResourceDatabase.kContainer;
		}
		if (method.equals("getScreen")) {
			return ResourceDatabase.kScreen;
		}
		if (method.matches("getAlert|showAlert|getSysAlert")) {
			return ResourceDatabase.kAlert;
		}
		if (method.matches("getTextInputAlert|showTextInputAlert")) {
			return ResourceDatabase.kTextInputAlert;
		}
		if (method.equals("getSplashScreen")) {
			return ResourceDatabase.kSplash;
		}
		return ResourceDatabase.kInt;
	}

	/**
	 * For each window resource whose head names a class of this app, the ids the class looks up
	 * with a number must be view ids or frame button ids of that resource.
	 */
	static void checkControls(String bundle, Hashtable sources, Vector missing) throws Exception
	{
		// "apps.x" reads src/main/rsrc/x.txt. With no file, nothing is checked.
		File src = new File("src/main/rsrc/" + bundle.substring(5) + ".txt");
		String text = src.exists() ? new String(Files.readAllBytes(src.toPath()), StandardCharsets.UTF_8) : "";
		// A head line gives kind, id and the rest; the body runs to a line that is exactly "end".
		Matcher block = Pattern.compile("(?ms)^(dialog|screen|splash|alert|textalert|container) (-?\\d+)([^\\n]*)$(.*?)^end$").matcher(text);
		while (block.find()) {
			Matcher cls = Pattern.compile("\\bclass " + Pattern.quote(bundle) + "\\.(\\w+)").matcher(block.group(3));
			if (!cls.find() || sources.get(cls.group(1)) == null) {
				continue;
			}
			Matcher m = kControl.matcher((String) sources.get(cls.group(1)));
			while (m.find()) {
				// The id must follow "id " or start a "button " line. \b stops 12 from matching
				// 123.
				if (!Pattern.compile("(?m)(\\bid |^button )" + m.group(2) + "\\b").matcher(block.group(4)).find()) {
					String entry = bundle + "/" + cls.group(1) + ": " + m.group(1) + "(" + m.group(2) + ") not in "
						+ block.group(1) + " " + block.group(2);
					if (!missing.contains(entry)) {
						missing.addElement(entry);
					}
				}
			}
		}
	}
}
