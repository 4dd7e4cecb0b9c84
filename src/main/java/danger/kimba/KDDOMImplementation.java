/*
 * Holds the DOM implementation singleton and the static lookup helpers it shares with the rest of
 * the package. Member names are mapped to numeric ids by a binary search over length-grouped
 * tables, with a one-entry cache in front of it. Tag names are mapped by a linear scan of a local
 * table. hasFeature maps a feature string to one of the FEATURE_* ids and reads that id's flag.
 * The reportUnsupported helpers log a prefixed message and can throw DOMException
 * NOT_SUPPORTED_ERR.
 */
package danger.kimba;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;

public class KDDOMImplementation extends KDDOMImplementationGenerated {
    
    final static int KBC_MAJOR_VERSION = 1;
    final static int KBC_MINOR_VERSION = 6;
    /**
     * Packs the major number into the high byte and the minor into the low byte: (1 << 8) + 6 =
     * 262.
     */
    final static int KBC_MAJOR_MINOR_VERSION = ((KBC_MAJOR_VERSION << 8) + KBC_MINOR_VERSION);
    
    public final static int CHUNK_TYPE_COMPRESSED = 5;
    
    protected static final int              DOM_ID_INVALID = -1;
    
    /**
     * Binary search over names that are grouped by length: offsets[len] is the index of the first
     * name of that length and counts[len] is how many there are, so [start, end) is searched with
     * compareTo. Example: start=10, end=14, key greater than every entry gives index 12, then 13,
     * then 13 again with start == index, so DOM_ID_INVALID is returned. An empty group has start
     * == end and also ends as invalid unless names[start] equals the key.
     */
    private final static int findIndexChichiangSorted(String[] names, int[] counts, int[] offsets, String key) {
	final int keyLength           = key.length();
        
	// offsets is indexed by key length, so a longer key cannot have a group.
	if (keyLength >= offsets.length) return DOM_ID_INVALID;
        
        int     start = offsets[keyLength];
	int     end   = start + counts[keyLength];
        int     index;

        while (true) {
            index = (start + end) >> 1;
            int result = key.compareTo(names[index]);
            if (result == 0) {
                return index;
            } else if (result < 0 && end != index) {
                end   = index;
            } else if (result > 0 && start != index) {
                start = index;
            } else {
                return DOM_ID_INVALID;
            }
        }
    }
    
    /**
     * Linear, case-sensitive scan that returns the first matching index.
     */
    private final static int findIndex(String[] array, String key) {
        int len = array.length;
        
        for (int i = 0; i < len; i++) {
            if (key.equals(array[i])) {
                return i;
            }
        }
        return DOM_ID_INVALID;
    }
    
    private final static int findIndexIgnoreCase(String[] array, String key) {
        int len = array.length;
        
        for (int i = 0; i < len; i++) {
            if (key.equalsIgnoreCase(array[i])) {
                return i;
            }
        }
        return DOM_ID_INVALID;
    }
    
    /**
     * One-entry cache for nameToId. The last name looked up is stored with its result, including
     * DOM_ID_INVALID misses.
     */
    private static int      nameToId_lastId = -1;
    private static String   nameToId_lastName = null;
    
    /**
     * Synchronized so the cached name and id are always read and written as a pair by one thread.
     */
    protected synchronized static int nameToId(String name) {
        if (nameToId_lastName == null || nameToId_lastName.compareTo(name) != 0) {
            nameToId_lastName = name;
            nameToId_lastId = findIndexChichiangSorted(membersNames,
                                     membersCounts, membersOffsets, name);
        }
        
        return nameToId_lastId;
    }

    /**
     * Linear scan with no cache, since the sorted search only works for exact-case keys.
     */
    protected static int nameToIdIgnoreCase(String name) {
        return findIndexIgnoreCase(membersNames, name);
    }
    
    /**
     * Ids outside 0..membersNames.length-1 throw instead of returning null.
     */
    protected static String idToName(int id) {
        if (id > DOM_ID_INVALID && id < membersNames.length) {
            return membersNames[id];
        }
        throw new RuntimeException("invalid dom_id");
    }

    // TAGs
    private static String[] tagNames = {
        "unknown",
        "a",
        "area",
        "b",
        "base",
        "basefont",
        "br",
        "button",
        "font",
        "form",
        "frame",
        "frameset",
        "i",
        "iframe",
        "img",
        "input",
        "li",
        "link",
        "map",
        "meta",
        "noframes",
        "noscript",
        "object",
        "ol",
        "option",
        "p",
        "",
        "pre",
        "script",
        "select",
        "span",
        "strike",
        "style",
        "table",
        "tbody",
        "td",
        "textarea",
        "th",
        "title",
        "tr",
        "tt",
        "u",
        "ul",
        "text",
        "big",
        "blockquote",
        "body",
        "div",
        "caption",
        "center",
        "fieldset",
        "h1",
        "h2",
        "h3",
        "h4",
        "h5",
        "h6",
        "head",
        "hr",
        "html",
        "isindex",
        "menu",
        "col",
        "",
        "abbr",
        "acronym",
        "address",
        "applet",
        "bdo",
        "cite",
        "code",
        "label",
        "colgroup",
        "dd",
        "del",
        "dfn",
        "dir",
        "dl",
        "dt",
        "em",
        "ins",
        "kbd",
        "legend",
        "optgroup",
        "q",
        "s",
        "samp",
        "small",
        "strong",
        "sub",
        "sup",
        "tfoot",
        "thead",
        "var",
        "document",
        "nobr",
    };
    
    /**
     * A tag id is its position in tagNames. An out-of-range id throws
     * ArrayIndexOutOfBoundsException.
     */
    protected static String tagIdToTagName(int tagId) {
        return tagNames[tagId];
    }
    
    /**
     * Exact-case match. Unknown names give DOM_ID_INVALID (-1), not the id of "unknown" (0).
     */
    protected static int tagNameToTagId(String name) {
        return findIndex(tagNames, name);
    }
    
    /**
     * Created lazily on the first getInstance call and returned on every later call.
     */
    private static KDDOMImplementation     sMe = null;
    
    protected static KDDOMImplementation getInstance() {
        if (sMe==null)
            sMe = new KDDOMImplementation();
        return sMe;
    }
    
    /**
     * This object reports no parent scope, and setParentScope discards whatever is passed in.
     */
    public Scriptable getParentScope() {
        return null;
    }
    
    public void setParentScope(Scriptable parent) {
        // do nothing
    }
    
  /**
   * Indexed by the FEATURE_* ids 0..13. FEATURE_NONE (14) lies past the end, which is why
   * hasFeature checks for it before indexing.
   */
  private static boolean implementedFeatures[] = new boolean[14];

  private static int FEATURE_CORE               = 0;
  private static int FEATURE_HTML               = 1;
  private static int FEATURE_XML                = 2;
  private static int FEATURE_STYLESHEETS        = 3;
  private static int FEATURE_CSS                = 4;
  private static int FEATURE_CSS2               = 5;
  private static int FEATURE_EVENTS             = 6;
  private static int FEATURE_UIEVENTS           = 7;
  private static int FEATURE_MOUSEEVENTS        = 8;
  private static int FEATURE_HTMLEVENTS         = 9;
  private static int FEATURE_MUTATIONEVENTS     = 10;
  private static int FEATURE_RANGE              = 11;
  private static int FEATURE_TRAVERSAL          = 12;
  private static int FEATURE_VIEW               = 13;
  private static int FEATURE_NONE               = 14;

  static {
    // HTML
    implementedFeatures[FEATURE_CORE]             = true;
    // Only these seven flags are set. XML, CSS2, UI events, mouse events, mutation events, range
    // and view stay false.
    implementedFeatures[FEATURE_HTML]             = true;
    implementedFeatures[FEATURE_EVENTS]           = true;
    implementedFeatures[FEATURE_STYLESHEETS]      = true;
    implementedFeatures[FEATURE_CSS]              = true;
    implementedFeatures[FEATURE_HTMLEVENTS]       = true;
    implementedFeatures[FEATURE_TRAVERSAL]        = true;
  }

  /**
   * Lowercases the input, uses its length and at most one character to pick a single candidate
   * name, then confirms that the whole string equals it. Example: "Core" becomes "core", length 4,
   * charAt(1) 'o' picks "core", the names are equal, so FEATURE_CORE is returned. "cars" picks
   * "html" and fails the check, giving FEATURE_NONE. A null feature throws NullPointerException
   * from toLowerCase.
   */
  private final int featureNameToId(String feature) {
      String known = null;
      int id = FEATURE_NONE;
      String name = feature.toLowerCase();
      switch (name.length()) {
          case 3:
              if (name.charAt(0) == 'c') {
                  known = "css";
                  id = FEATURE_CSS;
              } else {
                  known = "xml";
                  id = FEATURE_XML;
              }
              break;
          case 4:
              if (name.charAt(1) == 's') {
                  known = "css2";
                  id = FEATURE_CSS2;
              } else if (name.charAt(1) == 'i') {
                  known = "view";
                  id = FEATURE_VIEW;
              } else  if (name.charAt(1) == 'o') {
                  known = "core";
                  id = FEATURE_CORE;
              } else {
                  known = "html";
                  id = FEATURE_HTML;
              }
              break;
          case 5:
              known = "range";
              id = FEATURE_RANGE;
              break;
          case 6:
              known = "events";
              id = FEATURE_EVENTS;
              break;
          case 8:
              known = "uievents";
              id = FEATURE_UIEVENTS;
              break;
          case 9:
              known = "traversal";
              id = FEATURE_TRAVERSAL;
              break;
          case 10:
              known = "htmlevents";
              id = FEATURE_HTMLEVENTS;
              break;
          case 11:
              if (name.charAt(0) == 'm') {
                  known = "mouseevents";
                  id = FEATURE_MOUSEEVENTS;
              } else {
                  known = "stylesheets";
                  id = FEATURE_STYLESHEETS;
              }
              break;
          case 14:
              known = "mutationevents";
              id = FEATURE_MUTATIONEVENTS;
              break;
                
          default:
              ;
      }
      // The reference comparison is a shortcut before equals. Lengths with no case leave known
      // null, which gives FEATURE_NONE.
      if (known == null || (known != name && !known.equals(name))) {
          id = FEATURE_NONE;
      }
      return id;
  }

  /**
   * The version argument is ignored. Any feature string that does not match exactly, apart from
   * case, gives false.
   */
  public boolean hasFeature(String feature, String version) {
      int id = featureNameToId(feature);
      boolean result = false;
      if (id != FEATURE_NONE) {
          result = implementedFeatures[id];
      }
      return result;
  }
  
  public  DocumentType createDocumentType(String qualifiedName, 
                                          String publicId, 
                                          String systemId)
      throws DOMException {
      // This call throws, so the return below is not reached. It is only there to satisfy the
      // compiler.
      reportUnsupported("DOMImplementation.createDocumentType");
      return null;
  }

  public  Document createDocument(String namespaceURI,
                    String qualifiedName, 
                    DocumentType docType)
      throws DOMException {
      reportUnsupported("DOMImplementation.createDocument");
      return null;
  }
    
  static void reportNotImplemented(String msg) {
    throw new KDNotImplementedException(msg);
  }

  /**
   * Prefixes the message with "Unsupported " and passes it to KDEBUG.print before the throw
   * decision, so the message is logged even when nothing is thrown.
   */
  static void reportUnsupported(String msg, boolean throwDOMExcept) {
    msg = new StringBuffer("Unsupported ").append(msg).toString();
    KDEBUG.print(msg);
    if(throwDOMExcept) throw new DOMException(DOMException.NOT_SUPPORTED_ERR, msg);
  }

  /**
   * Always throws DOMException with NOT_SUPPORTED_ERR.
   */
  static void reportUnsupported(String msg) {
    reportUnsupported(msg, true);
  }

  /**
   * Null and zero-length strings both count as empty.
   */
  static boolean isEmptyValue(String value) {
    return (value==null || value.length() == 0);
  }

  /**
   * Turns null into an empty string and returns any other value unchanged.
   */
  static String toDOMValue(String jsVal) {
    if (jsVal == null) {
      jsVal = "";
    }
    return jsVal;
  }
}
