package danger.app;

import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.DialogWindow;
import danger.ui.Factory;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.ScreenWindow;
import danger.ui.SplashScreen;
import danger.ui.TextInputAlertWindow;
import danger.ui.View;
import danger.ui.Window;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

/**
 * The resources of one bundle, read from the chunks of its RSRC section (see SimLoader). A chunk
 * starts with four ints: magic 'J4FF', entry count, chunk length, 0; then one 16-byte entry per
 * resource (kind, id, offset, length; offsets from the chunk start), sorted by kind and id, then
 * the data. Strings are UTF-8; string arrays are UTF-8 items each ended by a NUL; ints and bitmap
 * sizes (and a bitmap's optional fill colour) are big-endian ints; menus, dialogs, screens, alerts,
 * splash screens and containers are UTF-8 text, one item per line (see parse()). A lookup that
 * misses here falls back to the system bundle.
 */
public abstract class ResourceDatabase
{
	/** The system bundle's database: the first bundle SimLoader loads. */
	public static ResourceDatabase sSystemDB;

	static final int kString = 0x53545220;		// 'STR '
	static final int kStringArray = 0x53545241;	// 'STRA'
	static final int kInt = 0x494e5420;			// 'INT '
	static final int kBitmap = 0x424d5020;		// 'BMP '
	static final int kBitmapArray = 0x424d5041;	// 'BMPA'
	static final int kMenu = 0x4d454e55;		// 'MENU'
	static final int kDialog = 0x444c4f47;		// 'DLOG'
	static final int kScreen = 0x5343524e;		// 'SCRN'
	static final int kAlert = 0x414c5254;		// 'ALRT'
	static final int kTextInputAlert = 0x5449414c;	// 'TIAL'
	static final int kSplash = 0x53504c53;		// 'SPLS'
	static final int kContainer = 0x434e5452;	// 'CNTR'
	static final int kLocales = 0x4c4f434c;		// 'LOCL', id 0: the locales this build holds

	/** Makes views by class name when the caller gives no factory of its own. */
	private static final Factory sDefaultFactory = new Factory()
	{
	};

	/**
	 * These are parallel arrays: index i describes one entry. They are kept sorted by (kind, id)
	 * for find().
	 */
	private int mKinds[];
	private int mIDs[];
	private int mOffsets[];
	private int mLengths[];
	/** The database whose data each entry points into (the head holds the entries of its children after sort()). */
	private ResourceDatabase mOwners[];
	private Vector mChildren;

	abstract String mkstring(int offset, int nbytes);

	abstract void getBytes(byte buffer[], int offset, int length);

	abstract void getInts(int buffer[], int offset, int length);

	/**
	 * Reads the chunk header and the entry table.
	 */
	final void init()
	{
		// Lengths passed to getInts are in bytes: the 16-byte header fills 4 ints. With 3 entries,
		// the table is 12 ints read from byte 16 to byte 64.
		int header[] = new int[4];
		int n, table[];

		getInts(header, 0, 16);
		// The magic and chunk length are not checked here.
		n = header[1];
		table = new int[n * 4];
		getInts(table, 16, n * 16);

		mKinds = new int[n];
		mIDs = new int[n];
		mOffsets = new int[n];
		mLengths = new int[n];
		mOwners = new ResourceDatabase[n];
		for (int i = 0; i < n; i++) {
			mKinds[i] = table[i * 4];
			mIDs[i] = table[i * 4 + 1];
			mOffsets[i] = table[i * 4 + 2];
			mLengths[i] = table[i * 4 + 3];
			// Each entry remembers its chunk, so sort() can move entries into the head and they
			// still read their own data.
			mOwners[i] = this;
		}
	}

	final void addChild(ResourceDatabase child)
	{
		if (mChildren == null) {
			mChildren = new Vector();
		}
		mChildren.addElement(child);
	}

	/**
	 * Merges the entries of the chained chunks into this one, sorted by kind and id, so that one
	 * binary search finds any resource of the bundle. A resource in an earlier chunk wins.
	 */
	final ResourceDatabase sort()
	{
		// A single chunk is used as read, so its table must already be sorted by kind and id.
		if (mChildren == null) {
			return this;
		}
		int total = mKinds.length;
		for (int c = 0; c < mChildren.size(); c++) {
			total += ((ResourceDatabase) mChildren.elementAt(c)).mKinds.length;
		}
		int kinds[] = new int[total], ids[] = new int[total], offsets[] = new int[total], lengths[] = new int[total];
		ResourceDatabase owners[] = new ResourceDatabase[total];
		int n = 0;
		// c = -1 is this chunk, merged first so its entries win over the children's; children
		// follow in addChild order.
		for (int c = -1; c < mChildren.size(); c++) {
			ResourceDatabase db = (c < 0) ? this : (ResourceDatabase) mChildren.elementAt(c);
			for (int i = 0; i < db.mKinds.length; i++) {
				// insertion keeps the order; an equal key already present is kept
				int pos = n;
				// Insertion sort steps back past larger keys. An equal key already merged then
				// sits just before pos. This takes time quadratic in the total entry count.
				while (pos > 0 && compare(kinds[pos - 1], ids[pos - 1], db.mKinds[i], db.mIDs[i]) > 0) {
					pos--;
				}
				if (pos > 0 && compare(kinds[pos - 1], ids[pos - 1], db.mKinds[i], db.mIDs[i]) == 0) {
					// A duplicate key is dropped, so the earliest chunk's entry, and within one
					// chunk the first, is kept.
					continue;
				}
				System.arraycopy(kinds, pos, kinds, pos + 1, n - pos);
				System.arraycopy(ids, pos, ids, pos + 1, n - pos);
				System.arraycopy(offsets, pos, offsets, pos + 1, n - pos);
				System.arraycopy(lengths, pos, lengths, pos + 1, n - pos);
				System.arraycopy(owners, pos, owners, pos + 1, n - pos);
				kinds[pos] = db.mKinds[i];
				ids[pos] = db.mIDs[i];
				offsets[pos] = db.mOffsets[i];
				lengths[pos] = db.mLengths[i];
				owners[pos] = db.mOwners[i];
				n++;
			}
		}
		// Trimmed to n, because dropped duplicates leave n below total.
		mKinds = new int[n];
		mIDs = new int[n];
		mOffsets = new int[n];
		mLengths = new int[n];
		mOwners = new ResourceDatabase[n];
		System.arraycopy(kinds, 0, mKinds, 0, n);
		System.arraycopy(ids, 0, mIDs, 0, n);
		System.arraycopy(offsets, 0, mOffsets, 0, n);
		System.arraycopy(lengths, 0, mLengths, 0, n);
		System.arraycopy(owners, 0, mOwners, 0, n);
		// Children are cleared, so a second sort() returns at once.
		mChildren = null;
		return this;
	}

	private static int compare(int k1, int i1, int k2, int i2)
	{
		if (k1 != k2) {
			// This is a signed comparison; the chunk tables must be sorted in the same order.
			return (k1 < k2) ? -1 : 1;
		}
		return (i1 < i2) ? -1 : ((i1 == i2) ? 0 : 1);
	}

	/**
	 * Index of the entry (kind, id) in this database, or -1.
	 */
	private int find(int kind, int id)
	{
		int lo = 0, hi = mKinds.length - 1;
		while (lo <= hi) {
			// The unsigned shift keeps the midpoint correct even if lo + hi overflows.
			int mid = (lo + hi) >>> 1;
			int c = compare(mKinds[mid], mIDs[mid], kind, id);
			if (c == 0) {
				return mid;
			}
			if (c < 0) {
				lo = mid + 1;
			} else {
				hi = mid - 1;
			}
		}
		return -1;
	}

	/**
	 * The database that holds (kind, id): this one, else the system bundle's; null if neither.
	 */
	private ResourceDatabase holder(int kind, int id)
	{
		if (find(kind, id) >= 0) {
			return this;
		}
		// The system bundle is searched only when this bundle lacks the entry, and not twice when
		// this is the system bundle.
		if (sSystemDB != null && sSystemDB != this && sSystemDB.find(kind, id) >= 0) {
			return sSystemDB;
		}
		return null;
	}

	String text(int kind, int id)
	{
		ResourceDatabase db = holder(kind, id);
		if (db == null) {
			return null;
		}
		int i = db.find(kind, id);
		// The data is read from the owning chunk, not from the head that now holds the entry.
		return db.mOwners[i].mkstring(db.mOffsets[i], db.mLengths[i]);
	}

	private int[] ints(int kind, int id)
	{
		ResourceDatabase db = holder(kind, id);
		if (db == null) {
			return null;
		}
		int i = db.find(kind, id);
		// Lengths are in bytes, so 12 bytes give 3 ints.
		int v[] = new int[db.mLengths[i] / 4];
		db.mOwners[i].getInts(v, db.mOffsets[i], db.mLengths[i]);
		return v;
	}

	public static ResourceDatabase getSystemResources()
	{
		return sSystemDB;
	}

	public static String getSysString(int id)
	{
		// sSystemDB must be set before any of these static lookups run.
		return sSystemDB.getString(id);
	}

	public static Bitmap getSysBitmap(int id)
	{
		return sSystemDB.getBitmap(id);
	}

	public static Bitmap[] getSysBitmapArray(int id)
	{
		return sSystemDB.getBitmapArray(id);
	}

	public static AlertWindow getSysAlert(int id)
	{
		return sSystemDB.getAlert(id, null);
	}

	/**
	 * The locale names (e.g. "en_US") whose strings the system bundle holds.
	 */
	public static String[] getAvailableLocales()
	{
		// The locales are a NUL-ended string array of kind 'LOCL', id 0.
		return sSystemDB.split(sSystemDB.text(kLocales, 0));
	}

	public String getString(int id)
	{
		return text(kString, id);
	}

	/**
	 * String id for the given locale. A bundle holds the strings of one locale (the system
	 * bundle's "locales" list), so every locale reads those.
	 */
	public String getLocaleString(String locale, int id)
	{
		return getString(id);
	}

	public String[] getStringArray(int id)
	{
		return split(text(kStringArray, id));
	}

	public int getStringArraySize(int id)
	{
		String items[] = getStringArray(id);
		return (items == null) ? 0 : items.length;
	}

	/**
	 * Copies string array id into dest from index start on.
	 */
	public void getStringArray(int id, String dest[], int start)
	{
		String items[] = getStringArray(id);
		// The array must exist, and dest must have room for all its items from start.
		System.arraycopy(items, 0, dest, start, items.length);
	}

	private String[] split(String s)
	{
		if (s == null) {
			return null;
		}
		Vector v = new Vector();
		int from = 0, nul;
		// Only NUL-ended items count. "a\0b\0" gives {"a", "b"}, and "a\0b" gives {"a"}; an empty
		// text gives an empty array.
		while ((nul = s.indexOf('\0', from)) >= 0) {
			v.addElement(s.substring(from, nul));
			from = nul + 1;
		}
		String items[] = new String[v.size()];
		v.copyInto(items);
		return items;
	}

	public int getInt(int id)
	{
		// The int must exist here or in the system bundle.
		return ints(kInt, id)[0];
	}

	/**
	 * Bitmaps are placeholders of the stored width and height: blank, or filled with the stored
	 * colour when there is one.
	 */
	public Bitmap getBitmap(int id)
	{
		int size[] = ints(kBitmap, id);
		if (size == null || size.length < 3) {
			return (size == null) ? null : new Bitmap(size[0], size[1]);
		}
		int pixels[] = new int[size[0] * size[1]];
		// The stored colour is made opaque: 0x00ff00 becomes 0xff00ff00.
		Arrays.fill(pixels, 0xff000000 | size[2]);
		return new Bitmap(pixels, size[0], size[1], 773, -1);
	}

	public Bitmap[] getBitmapArray(int id)
	{
		int sizes[] = ints(kBitmapArray, id);
		if (sizes == null) {
			return null;
		}
		// Ints come in width/height pairs, so 6 ints give 3 bitmaps; an odd last int is ignored.
		Bitmap bitmaps[] = new Bitmap[sizes.length / 2];
		for (int i = 0; i < bitmaps.length; i++) {
			bitmaps[i] = new Bitmap(sizes[i * 2], sizes[i * 2 + 1]);
		}
		return bitmaps;
	}

	public Menu getMenu(int id)
	{
		return getMenu(id, null);
	}

	/**
	 * Menu text: the title line, then one line per item:
	 * item ID "label" [event N] [data N] [key C] [sub MENUID], or divider ID. Item events go to
	 * listener.
	 */
	public Menu getMenu(int id, Listener listener)
	{
		Vector lines = parse(text(kMenu, id));
		if (lines == null) {
			return null;
		}
		Menu menu = new Menu((String) str(((Vector) lines.elementAt(0)).elementAt(0)));
		for (int i = 1; i < lines.size(); i++) {
			Vector t = (Vector) lines.elementAt(i);
			int itemID = ((Integer) t.elementAt(1)).intValue();
			// addItem and addDivider number each new item one past the menu's highest id
			menu.setMaxItemID(itemID - 1);
			if (t.elementAt(0).equals("divider")) {
				menu.addDivider();
				continue;
			}
			MenuItem item = menu.addItem((String) str(t.elementAt(2)), intArg(t, "event", 0), intArg(t, "data", 0), null, listener);
			Object key = arg(t, "key");
			if (key != null) {
				item.setShortcut(((Character) key).charValue());
			}
			if (arg(t, "sub") != null) {
				// Submenus are loaded recursively, so a menu must not name one that encloses it.
				item.addSubMenu(getMenu(intArg(t, "sub", 0), listener));
			}
		}
		return menu;
	}

	public DialogWindow getDialog(int id)
	{
		return getDialog(id, null, null);
	}

	public DialogWindow getDialog(int id, Listener listener)
	{
		return getDialog(id, listener, null);
	}

	public DialogWindow getDialog(int id, Listener listener, Factory factory)
	{
		return (DialogWindow) decodeWindow(kDialog, id, null, "danger.ui.DialogWindow", listener, factory);
	}

	public ScreenWindow getScreen(int id)
	{
		return getScreen(id, null, null);
	}

	public ScreenWindow getScreen(int id, Listener listener)
	{
		return getScreen(id, listener, null);
	}

	public ScreenWindow getScreen(int id, Listener listener, Factory factory)
	{
		return (ScreenWindow) decodeWindow(kScreen, id, null, "danger.ui.ScreenWindow", listener, factory);
	}

	public AlertWindow getAlert(int id)
	{
		return getAlert(id, null);
	}

	public AlertWindow getAlert(int id, Listener listener)
	{
		return (AlertWindow) decodeWindow(kAlert, id, null, "danger.ui.AlertWindow", listener, null);
	}

	public TextInputAlertWindow getTextInputAlert(int id, Listener listener)
	{
		return (TextInputAlertWindow) decodeWindow(kTextInputAlert, id, null, "danger.ui.TextInputAlertWindow", listener, null);
	}

	/**
	 * A view and its children from container resource id (for example a panel that a window
	 * adds as its content).
	 */
	public View getContainer(int id)
	{
		return decodeWindow(kContainer, id, null, "danger.ui.Container", null, null);
	}

	public SplashScreen getSplashScreen(int id)
	{
		return getSplashScreen(id, null);
	}

	/**
	 * Fills splash (or a new SplashScreen when null) with the views of splash resource id.
	 */
	public SplashScreen getSplashScreen(int id, SplashScreen splash)
	{
		return (SplashScreen) decodeWindow(kSplash, id, splash, "danger.ui.SplashScreen", null, null);
	}

	/**
	 * Builds a window from its text. The first line holds the title, then optional
	 * class NAME and view properties (see setProperties). The other lines are:
	 *   text "..."                                    an alert's message
	 *   icon BITMAPID                                 an alert's bitmap
	 *   button ID "title" event N [data N] [key C] [pos P]   a frame button
	 *   view CLASS [properties] [{]  ...  }          a child view; "{" opens its own children;
	 *                                                 with "target self" their events go to it
	 * Views without "at" are stacked below the previous sibling. After decoding, each view gets
	 * onDecoded(), the children before their parents.
	 */
	private View decodeWindow(int kind, int id, View into, String defaultClass, Listener listener, Factory factory)
	{
		Vector lines = parse(text(kind, id));
		if (lines == null) {
			return null;
		}
		if (factory == null) {
			factory = sDefaultFactory;
		}
		Vector head = (Vector) lines.elementAt(0);
		View w = into;
		if (w == null) {
			Object cls = arg(head, "class");
			// A "class" on the first line overrides the default class.
			w = factory.createView((cls != null) ? (String) cls : defaultClass);
		}
		// The title counts only as a quoted first token; properties start after it.
		boolean titled = head.size() > 0 && head.elementAt(0) instanceof Quoted;
		if (titled) {
			invoke(w, "setTitle", str(head.elementAt(0)));
		}
		// A listener is passed only for window kinds, so the cast holds.
		if (listener != null) {
			((Window) w).setListener(listener);
		} else if (kind == kContainer) {
			// a container's controls report to the container
			listener = w;
		}
		setProperties(w, head, titled ? 1 : 0, listener);

		// The stack and listeners are pushed together on "{" and popped together on "}", so each
		// level restores its parent and listener.
		Vector stack = new Vector();
		Vector listeners = new Vector();
		Vector decoded = new Vector();
		java.util.Hashtable lineOf = new java.util.Hashtable();
		Container parent = (Container) w;
		View last = null;
		int buttons = 0;
		for (int i = 1; i < lines.size(); i++) {
			Vector t = (Vector) lines.elementAt(i);
			String what = (String) t.elementAt(0);
			if (what.equals("}")) {
				// The closed container becomes the last sibling, so the next view stacks below it.
				// A "}" without a matching "{" fails on the empty stack.
				last = parent;
				parent = (Container) stack.lastElement();
				stack.removeElementAt(stack.size() - 1);
				listener = (Listener) listeners.lastElement();
				listeners.removeElementAt(listeners.size() - 1);
			} else if (what.equals("text")) {
				((AlertWindow) w).setMessage((String) str(t.elementAt(1)));
			} else if (what.equals("icon")) {
				((AlertWindow) w).setBitmap(getBitmap(((Integer) t.elementAt(1)).intValue()));
			} else if (what.equals("button")) {
				Object key = arg(t, "key");
				// a frame button's event carries its dialog (listeners read the dialog's fields from it)
				View b = ((DialogWindow) w).addFrameButton(intArg(t, "pos", buttons++), (String) str(t.elementAt(2)),
					intArg(t, "event", 0), intArg(t, "data", 0), w, (key != null) ? ((Character) key).charValue() : '\0');
				b.setID(((Integer) t.elementAt(1)).intValue());
			} else if (what.equals("view")) {
				View v = factory.createView((String) t.elementAt(1));
				if (arg(t, "at") == null) {
					// Views stack at x = 2, 2 pixels below the previous sibling. For example, a
					// sibling at top 2 and height 20 puts the next view at y = 24.
					v.setPosition(2, (last == null) ? 2 : last.getTop() + last.getHeight() + 2);
				}
				setProperties(v, t, 2, listener);
				// The decoded list is in text order, so parents come before their children.
				parent.addChild(v);
				decoded.addElement(v);
				lineOf.put(v, t);
				last = v;
				// "{" must be the line's last token.
				if ("{".equals(t.lastElement())) {
					stack.addElement(parent);
					listeners.addElement(listener);
					parent = (Container) v;
					last = null;
					if ("self".equals(arg(t, "target"))) {
						// the view handles the events of the controls inside it
						listener = v;
					}
				}
			}
		}
		// Walking the list backwards reaches children before their parents; the window comes last.
		for (int i = decoded.size() - 1; i >= 0; i--) {
			((View) decoded.elementAt(i)).onDecoded();
			// a view the resource names is shown (once set up: some show() overrides need
			// onDecoded), unless its resource says "visible false"; its parent's or window's
			// code may show or hide it later
			if (!Boolean.FALSE.equals(arg((Vector) lineOf.get(decoded.elementAt(i)), "visible")))
				((View) decoded.elementAt(i)).show();
		}
		w.onDecoded();
		return w;
	}

	/**
	 * Applies "name value" pairs from t[from..]: id N, at X Y, size W H, event N (an Event to
	 * listener, or to the window's listener when null), menu N (a popup's items from menu N, or
	 * a window's action menu), class (handled by the caller); any other
	 * name calls setName with the value: a quoted string, a number, true/false, a 'c'haracter, or
	 * @N for bitmap N of this bundle.
	 */
	private void setProperties(View v, Vector t, int from, Listener listener)
	{
		for (int i = from; i < t.size(); i++) {
			Object o = t.elementAt(i);
			// Quoted text, numbers and the "{" marker are skipped as names.
			if (!(o instanceof String) || o.equals("{")) {
				continue;
			}
			String name = (String) o;
			if (name.equals("class") || name.equals("target")) {
				// The value is skipped; the caller has already used it.
				i++;
			} else if (name.equals("id")) {
				v.setID(((Integer) t.elementAt(++i)).intValue());
			} else if (name.equals("at")) {
				v.setPosition(((Integer) t.elementAt(i + 1)).intValue(), ((Integer) t.elementAt(i + 2)).intValue());
				i += 2;
			} else if (name.equals("size")) {
				v.setSize(((Integer) t.elementAt(i + 1)).intValue(), ((Integer) t.elementAt(i + 2)).intValue());
				i += 2;
			} else if (name.equals("menu") && v instanceof PopupMenu) {
				((PopupMenu) v).addFromResource(this, ((Integer) t.elementAt(++i)).intValue(), listener);
			} else if (name.equals("menu")) {
				// a window's action menu; items without a target report to the window
				((Window) v).setActionMenu(getMenu(((Integer) t.elementAt(++i)).intValue()));
			} else if (name.equals("event")) {
				invoke(v, "setEvent", new Event(listener, ((Integer) t.elementAt(++i)).intValue()));
			} else {
				Object value = t.elementAt(++i);
				// Only a bare @N word names a bitmap. A quoted "@..." is a Quoted token and passes
				// through as text.
				if (value instanceof String && ((String) value).startsWith("@")) {
					value = getBitmap(Integer.parseInt(((String) value).substring(1)));
				} else {
					value = str(value);
				}
				// For example, "label" calls setLabel.
				invoke(v, "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1), value);
			}
		}
	}

	/**
	 * Calls the public one-argument method name of v that takes value's type.
	 */
	private static void invoke(View v, String name, Object value)
	{
		// getMethods lists only public methods, inherited ones included. When several overloads
		// fit, the first in the returned order is called.
		Method methods[] = v.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			Class p[] = methods[i].getParameterTypes();
			if (methods[i].getName().equals(name) && p.length == 1 && fits(p[0], value)) {
				try {
					methods[i].invoke(v, new Object[] { value });
					return;
				} catch (Exception x) {
					// The wrapper names the setter and class that failed.
					throw new RuntimeException(name + " on " + v.getClass().getName(), x);
				}
			}
		}
		throw new IllegalArgumentException("no " + name + " for " + value + " on " + v.getClass().getName());
	}

	private static boolean fits(Class p, Object value)
	{
		// Number, boolean and character tokens fit only primitive parameters, not Integer or
		// Object.
		if (value instanceof Integer) {
			return p == int.class;
		}
		if (value instanceof Boolean) {
			return p == boolean.class;
		}
		if (value instanceof Character) {
			return p == char.class;
		}
		// A null value, such as a missing @N bitmap, fits no parameter and ends in
		// IllegalArgumentException.
		return p.isInstance(value);
	}

	/** The text of a quoted token; any other token as it is. */
	private static Object str(Object o)
	{
		return (o instanceof Quoted) ? ((Quoted) o).mText : o;
	}

	private static Object arg(Vector t, String name)
	{
		// indexOf uses equals, which Quoted does not override, so quoted text never matches a
		// property name. The first occurrence wins.
		int i = t.indexOf(name);
		return (i < 0 || i + 1 >= t.size()) ? null : t.elementAt(i + 1);
	}

	private static int intArg(Vector t, String name, int otherwise)
	{
		Object o = arg(t, name);
		// A value that is not a number throws ClassCastException.
		return (o == null) ? otherwise : ((Integer) o).intValue();
	}

	/** Quoted text, kept apart from bare words such as property names. */
	private static final class Quoted
	{
		String mText;

		Quoted(String text)
		{
			mText = text;
		}
	}

	/**
	 * Splits resource text into lines of tokens: bare words (String), numbers (Integer),
	 * true/false (Boolean), 'c' (Character) and "quoted" text (Quoted); quotes take the escapes
	 * \n \t \b, backslash-u with four hex digits, and a backslash before any other character.
	 */
	static Vector parse(String s)
	{
		if (s == null) {
			return null;
		}
		Vector lines = new Vector();
		int start = 0;
		while (start < s.length()) {
			int end = s.indexOf('\n', start);
			if (end < 0) {
				end = s.length();
			}
			Vector t = tokens(s.substring(start, end));
			// Blank lines are dropped, except the first line, which always stays at index 0 as the
			// header.
			if (lines.size() == 0 || !t.isEmpty()) {
				lines.addElement(t);
			}
			start = end + 1;
		}
		return lines;
	}

	private static Vector tokens(String line)
	{
		Vector t = new Vector();
		int i = 0, n = line.length();
		while (i < n) {
			char c = line.charAt(i);
			if (c == ' ' || c == '\t') {
				i++;
			} else if (c == '"' || c == '\'') {
				StringBuffer b = new StringBuffer();
				i++;
				while (i < n && line.charAt(i) != c) {
					char d = line.charAt(i++);
					if (d == '\\' && i < n) {
						d = line.charAt(i++);
						switch (d) {
						case 'n': d = '\n'; break;
						case 't': d = '\t'; break;
						case 'b': d = '\b'; break;
						case 'u': d = (char) Integer.parseInt(line.substring(i, i + 4), 16); i += 4; break;
						default: break;
						}
					}
					b.append(d);
				}
				// Skips the closing quote; an unclosed quote runs to the end of the line.
				i++;
				if (c == '\'') {
					// 'ab' gives 'a', and an empty '' throws.
					t.addElement(Character.valueOf(b.charAt(0)));
				} else {
					t.addElement(new Quoted(b.toString()));
				}
			} else {
				int j = i;
				while (j < n && line.charAt(j) != ' ' && line.charAt(j) != '\t') {
					j++;
				}
				String w = line.substring(i, j);
				i = j;
				if (w.equals("true") || w.equals("false")) {
					t.addElement(Boolean.valueOf(w));
				} else if (w.matches("-?[0-9]+|0x[0-9a-fA-F]+")) {
					t.addElement(Integer.valueOf(w.startsWith("0x") ? Integer.parseInt(w.substring(2), 16) : Integer.parseInt(w)));
				} else {
					// Any other word, including "{" and "}", stays a String.
					t.addElement(w);
				}
			}
		}
		return t;
	}
}
