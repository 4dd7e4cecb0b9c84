/*
 * Bridges a W3C DOMImplementation into Rhino scripts by turning integer member ids into Java
 * calls. domIdToAttrId classifies an id and execMethod converts the script arguments before
 * calling hasFeature, createDocument or createDocumentType, none of which this abstract class
 * defines itself. Any id without a case here falls through to KDObject. The DOM_ID constants
 * number every member name in the single membersNames table, which is grouped by name length and
 * ordered by character code inside each group. membersCounts and membersOffsets record how many
 * names each length group holds and where it starts.
 */
package danger.kimba;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.DocumentType;

/**
 * Abstract: hasFeature, createDocument and createDocumentType come from DOMImplementation and are
 * called by execMethod but not defined here, so a concrete subclass or KDObject has to supply
 * them.
 */
abstract class KDDOMImplementationGenerated extends KDObject implements DOMImplementation {

    protected String getScriptableClassName() { return "DOMImplementation"; }
    /**
     * Rhino asks hasInstance when a script evaluates instanceof against this object; any
     * KDDOMImplementation answers true at once, and every other Scriptable gets KDObject's answer
     * instead.
     */
    public boolean hasInstance(Scriptable instance) { if (instance instanceof KDDOMImplementation) return true; return super.hasInstance(instance); }

    /**
     * Classifies a member id for the superclass: the three ids this class dispatches in execMethod
     * all give 255, and any other id, such as DOM_ID_HREF (19), is passed unchanged to KDObject's
     * version.
     */
    protected int domIdToAttrId(int dom_id) {
        switch (dom_id) {
            // The three labels share one return by falling through, so a further DOMImplementation
            // method needs only one more label here plus a matching case in execMethod.
            case DOM_ID_HASFEATURE:
            case DOM_ID_CREATEDOCUMENT:
            case DOM_ID_CREATEDOCUMENTTYPE:
                return 255;
            default:
                return super.domIdToAttrId(dom_id);
        }
    }

    /**
     * Runs the member named by method_id after converting the script arguments to Java types, and
     * returns the Java result as an Object; a script call hasFeature("Core", "2.0") arrives as
     * method_id 168 with args holding those two values.
     */
    protected Object execMethod(int method_id, Object[] args) {
        switch (method_id) {
            // ScriptRuntime.toString applies JavaScript string conversion to the element at each
            // index, and copes with an index past the end of args itself; the boolean result is
            // boxed to Boolean to fit the Object return type.
            case DOM_ID_HASFEATURE: return hasFeature(ScriptRuntime.toString(args,0),ScriptRuntime.toString(args,1));
            // The third argument goes through argsToObject and a DocumentType cast: a null result
            // passes the cast, while an object of any other type makes it throw ClassCastException
            // before createDocument runs.
            case DOM_ID_CREATEDOCUMENT: return createDocument(ScriptRuntime.toString(args,0),ScriptRuntime.toString(args,1),(DocumentType)argsToObject(args,2));
            case DOM_ID_CREATEDOCUMENTTYPE: return createDocumentType(ScriptRuntime.toString(args,0),ScriptRuntime.toString(args,1),ScriptRuntime.toString(args,2));
        }
        // Reached only for ids with no case above, because every case returns directly; KDObject
        // decides what such ids do.
        return super.execMethod(method_id, args);
    }

    /**
     * Each id equals the index of its name in membersNames, so DOM_ID_CH selects "ch" and
     * DOM_ID_ID selects "id"; inserting or renaming a name shifts the index of every name after it
     * and the constants must be renumbered to match.
     */
    protected static final short DOM_ID_CH = 0;
    protected static final short DOM_ID_ID = 1;
    /**
     * "URL" comes before "add" because names of equal length are ordered by character code, and
     * uppercase letters have lower codes than lowercase ones.
     */
    protected static final short DOM_ID_URL = 2;
    protected static final short DOM_ID_ADD = 3;
    protected static final short DOM_ID_ALT = 4;
    protected static final short DOM_ID_DIR = 5;
    protected static final short DOM_ID_REL = 6;
    protected static final short DOM_ID_REV = 7;
    protected static final short DOM_ID_SRC = 8;
    /**
     * First of the 21 four-letter names, ids 9 to 29, matching membersOffsets[4] = 9 and
     * membersCounts[4] = 21.
     */
    protected static final short DOM_ID_ABBR = 9;
    protected static final short DOM_ID_AXIS = 10;
    protected static final short DOM_ID_BLUR = 11;
    protected static final short DOM_ID_BODY = 12;
    protected static final short DOM_ID_CITE = 13;
    protected static final short DOM_ID_CODE = 14;
    protected static final short DOM_ID_COLS = 15;
    protected static final short DOM_ID_DATA = 16;
    protected static final short DOM_ID_FACE = 17;
    protected static final short DOM_ID_FORM = 18;
    protected static final short DOM_ID_HREF = 19;
    protected static final short DOM_ID_ITEM = 20;
    protected static final short DOM_ID_LANG = 21;
    protected static final short DOM_ID_LINK = 22;
    protected static final short DOM_ID_NAME = 23;
    protected static final short DOM_ID_OPEN = 24;
    protected static final short DOM_ID_ROWS = 25;
    protected static final short DOM_ID_SIZE = 26;
    protected static final short DOM_ID_SPAN = 27;
    protected static final short DOM_ID_TEXT = 28;
    protected static final short DOM_ID_TYPE = 29;
    /**
     * Starts the five-letter group at 30; "aLink" sorts before "align" because 'L' has a lower
     * code than 'l', and the 31 names run to id 60.
     */
    protected static final short DOM_ID_ALINK = 30;
    protected static final short DOM_ID_ALIGN = 31;
    protected static final short DOM_ID_AREAS = 32;
    protected static final short DOM_ID_CELLS = 33;
    protected static final short DOM_ID_CHOFF = 34;
    protected static final short DOM_ID_CLEAR = 35;
    protected static final short DOM_ID_CLICK = 36;
    protected static final short DOM_ID_CLOSE = 37;
    protected static final short DOM_ID_COLOR = 38;
    protected static final short DOM_ID_DEFER = 39;
    protected static final short DOM_ID_EVENT = 40;
    protected static final short DOM_ID_FOCUS = 41;
    protected static final short DOM_ID_FORMS = 42;
    protected static final short DOM_ID_FRAME = 43;
    protected static final short DOM_ID_INDEX = 44;
    protected static final short DOM_ID_ISMAP = 45;
    protected static final short DOM_ID_LABEL = 46;
    protected static final short DOM_ID_LINKS = 47;
    protected static final short DOM_ID_MEDIA = 48;
    protected static final short DOM_ID_RESET = 49;
    protected static final short DOM_ID_RULES = 50;
    protected static final short DOM_ID_SCOPE = 51;
    protected static final short DOM_ID_SHAPE = 52;
    protected static final short DOM_ID_START = 53;
    protected static final short DOM_ID_TFOOT = 54;
    protected static final short DOM_ID_THEAD = 55;
    protected static final short DOM_ID_TITLE = 56;
    protected static final short DOM_ID_VLINK = 57;
    protected static final short DOM_ID_VALUE = 58;
    protected static final short DOM_ID_WIDTH = 59;
    protected static final short DOM_ID_WRITE = 60;
    /**
     * Opens the six-letter group: membersOffsets[6] = 61, and its 26 names reach id 86.
     */
    protected static final short DOM_ID_ACCEPT = 61;
    protected static final short DOM_ID_ACTION = 62;
    protected static final short DOM_ID_BORDER = 63;
    protected static final short DOM_ID_COOKIE = 64;
    protected static final short DOM_ID_COORDS = 65;
    protected static final short DOM_ID_DOMAIN = 66;
    protected static final short DOM_ID_HEIGHT = 67;
    protected static final short DOM_ID_HSPACE = 68;
    protected static final short DOM_ID_IMAGES = 69;
    protected static final short DOM_ID_LENGTH = 70;
    protected static final short DOM_ID_METHOD = 71;
    protected static final short DOM_ID_NOHREF = 72;
    protected static final short DOM_ID_NOWRAP = 73;
    protected static final short DOM_ID_OBJECT = 74;
    protected static final short DOM_ID_ONBLUR = 75;
    protected static final short DOM_ID_ONLOAD = 76;
    protected static final short DOM_ID_PREFIX = 77;
    protected static final short DOM_ID_PROMPT = 78;
    protected static final short DOM_ID_REMOVE = 79;
    protected static final short DOM_ID_SCHEME = 80;
    protected static final short DOM_ID_SELECT = 81;
    protected static final short DOM_ID_SUBMIT = 82;
    protected static final short DOM_ID_TARGET = 83;
    protected static final short DOM_ID_USEMAP = 84;
    protected static final short DOM_ID_VALIGN = 85;
    protected static final short DOM_ID_VSPACE = 86;
    /**
     * Opens the seven-letter group at 87, holding 31 names up to 117.
     */
    protected static final short DOM_ID_ANCHORS = 87;
    protected static final short DOM_ID_APPLETS = 88;
    protected static final short DOM_ID_ARCHIVE = 89;
    protected static final short DOM_ID_BGCOLOR = 90;
    protected static final short DOM_ID_CAPTION = 91;
    protected static final short DOM_ID_CHARSET = 92;
    protected static final short DOM_ID_CHECKED = 93;
    protected static final short DOM_ID_COLSPAN = 94;
    protected static final short DOM_ID_COMPACT = 95;
    protected static final short DOM_ID_CONTENT = 96;
    protected static final short DOM_ID_DECLARE = 97;
    protected static final short DOM_ID_DOCTYPE = 98;
    protected static final short DOM_ID_ENCTYPE = 99;
    protected static final short DOM_ID_HEADERS = 100;
    protected static final short DOM_ID_HTMLFOR = 101;
    protected static final short DOM_ID_NOSHADE = 102;
    protected static final short DOM_ID_ONABORT = 103;
    protected static final short DOM_ID_ONCLICK = 104;
    protected static final short DOM_ID_ONERROR = 105;
    protected static final short DOM_ID_ONFOCUS = 106;
    protected static final short DOM_ID_ONKEYUP = 107;
    protected static final short DOM_ID_ONRESET = 108;
    protected static final short DOM_ID_OPTIONS = 109;
    protected static final short DOM_ID_PROFILE = 110;
    protected static final short DOM_ID_ROWSPAN = 111;
    protected static final short DOM_ID_STANDBY = 112;
    protected static final short DOM_ID_SUMMARY = 113;
    protected static final short DOM_ID_TBODIES = 114;
    protected static final short DOM_ID_TAGNAME = 115;
    protected static final short DOM_ID_VERSION = 116;
    protected static final short DOM_ID_WRITELN = 117;
    /**
     * Opens the eight-letter group at 118, holding 24 names up to 141.
     */
    protected static final short DOM_ID_CODEBASE = 118;
    protected static final short DOM_ID_CODETYPE = 119;
    protected static final short DOM_ID_DATETIME = 120;
    protected static final short DOM_ID_DISABLED = 121;
    protected static final short DOM_ID_ELEMENTS = 122;
    protected static final short DOM_ID_ENTITIES = 123;
    protected static final short DOM_ID_HREFLANG = 124;
    protected static final short DOM_ID_LONGDESC = 125;
    protected static final short DOM_ID_MULTIPLE = 126;
    protected static final short DOM_ID_NORESIZE = 127;
    protected static final short DOM_ID_NODENAME = 128;
    protected static final short DOM_ID_NODETYPE = 129;
    protected static final short DOM_ID_ONCHANGE = 130;
    protected static final short DOM_ID_ONSCROLL = 131;
    protected static final short DOM_ID_ONSELECT = 132;
    protected static final short DOM_ID_ONSUBMIT = 133;
    protected static final short DOM_ID_ONUNLOAD = 134;
    protected static final short DOM_ID_PUBLICID = 135;
    protected static final short DOM_ID_READONLY = 136;
    protected static final short DOM_ID_REFERRER = 137;
    protected static final short DOM_ID_ROWINDEX = 138;
    protected static final short DOM_ID_SELECTED = 139;
    protected static final short DOM_ID_SYSTEMID = 140;
    protected static final short DOM_ID_TABINDEX = 141;
    /**
     * Opens the nine-letter group at 142, holding 19 names up to 160.
     */
    protected static final short DOM_ID_ACCESSKEY = 142;
    protected static final short DOM_ID_CELLINDEX = 143;
    protected static final short DOM_ID_CLASSNAME = 144;
    protected static final short DOM_ID_CLONENODE = 145;
    protected static final short DOM_ID_DELETEROW = 146;
    protected static final short DOM_ID_HTTPEQUIV = 147;
    protected static final short DOM_ID_INSERTROW = 148;
    protected static final short DOM_ID_LASTCHILD = 149;
    protected static final short DOM_ID_LOCALNAME = 150;
    protected static final short DOM_ID_MAXLENGTH = 151;
    protected static final short DOM_ID_NAMEDITEM = 152;
    protected static final short DOM_ID_NODEVALUE = 153;
    protected static final short DOM_ID_NORMALIZE = 154;
    protected static final short DOM_ID_NOTATIONS = 155;
    protected static final short DOM_ID_ONKEYDOWN = 156;
    protected static final short DOM_ID_SCROLLING = 157;
    protected static final short DOM_ID_SPECIFIED = 158;
    protected static final short DOM_ID_SPLITTEXT = 159;
    protected static final short DOM_ID_VALUETYPE = 160;
    /**
     * Opens the ten-letter group at 161, holding 13 names up to 173.
     */
    protected static final short DOM_ID_APPENDDATA = 161;
    protected static final short DOM_ID_ATTRIBUTES = 162;
    protected static final short DOM_ID_BACKGROUND = 163;
    protected static final short DOM_ID_CHILDNODES = 164;
    protected static final short DOM_ID_DELETECELL = 165;
    protected static final short DOM_ID_DELETEDATA = 166;
    protected static final short DOM_ID_FIRSTCHILD = 167;
    /**
     * hasFeature has 10 characters, so it lies in the group that starts at membersOffsets[10] =
     * 161 with 13 names; 161 + 7 = 168 puts it eighth in that group, just after "firstChild".
     */
    protected static final short DOM_ID_HASFEATURE = 168;
    protected static final short DOM_ID_IMPORTNODE = 169;
    protected static final short DOM_ID_INSERTCELL = 170;
    protected static final short DOM_ID_INSERTDATA = 171;
    protected static final short DOM_ID_ONKEYPRESS = 172;
    protected static final short DOM_ID_PARENTNODE = 173;
    /**
     * Opens the eleven-letter group at 174, holding 13 names up to 186.
     */
    protected static final short DOM_ID_APPENDCHILD = 174;
    protected static final short DOM_ID_CELLPADDING = 175;
    protected static final short DOM_ID_CELLSPACING = 176;
    protected static final short DOM_ID_CREATETFOOT = 177;
    protected static final short DOM_ID_CREATETHEAD = 178;
    protected static final short DOM_ID_DELETETFOOT = 179;
    protected static final short DOM_ID_DELETETHEAD = 180;
    protected static final short DOM_ID_FRAMEBORDER = 181;
    protected static final short DOM_ID_ISSUPPORTED = 182;
    protected static final short DOM_ID_MARGINWIDTH = 183;
    protected static final short DOM_ID_NEXTSIBLING = 184;
    protected static final short DOM_ID_REMOVECHILD = 185;
    protected static final short DOM_ID_REPLACEDATA = 186;
    /**
     * Opens the twelve-letter group at 187, holding 12 names up to 198.
     */
    protected static final short DOM_ID_DEFAULTVALUE = 187;
    protected static final short DOM_ID_GETATTRIBUTE = 188;
    protected static final short DOM_ID_GETNAMEDITEM = 189;
    protected static final short DOM_ID_HASATTRIBUTE = 190;
    protected static final short DOM_ID_INSERTBEFORE = 191;
    protected static final short DOM_ID_MARGINHEIGHT = 192;
    protected static final short DOM_ID_NAMESPACEURI = 193;
    protected static final short DOM_ID_NOTATIONNAME = 194;
    protected static final short DOM_ID_OWNERELEMENT = 195;
    protected static final short DOM_ID_REPLACECHILD = 196;
    protected static final short DOM_ID_SETATTRIBUTE = 197;
    protected static final short DOM_ID_SETNAMEDITEM = 198;
    /**
     * Opens the thirteen-letter group at 199, holding 10 names up to 208.
     */
    protected static final short DOM_ID_ACCEPTCHARSET = 199;
    protected static final short DOM_ID_CREATECAPTION = 200;
    protected static final short DOM_ID_CREATECOMMENT = 201;
    protected static final short DOM_ID_CREATEELEMENT = 202;
    protected static final short DOM_ID_DELETECAPTION = 203;
    protected static final short DOM_ID_HASATTRIBUTES = 204;
    protected static final short DOM_ID_HASCHILDNODES = 205;
    protected static final short DOM_ID_OWNERDOCUMENT = 206;
    protected static final short DOM_ID_SELECTEDINDEX = 207;
    protected static final short DOM_ID_SUBSTRINGDATA = 208;
    /**
     * createDocument has 14 characters and sorts first among them, so its id equals
     * membersOffsets[14] = 209; that group holds 11 names through id 219.
     */
    protected static final short DOM_ID_CREATEDOCUMENT = 209;
    protected static final short DOM_ID_CREATETEXTNODE = 210;
    protected static final short DOM_ID_DEFAULTCHECKED = 211;
    protected static final short DOM_ID_GETATTRIBUTENS = 212;
    protected static final short DOM_ID_GETELEMENTBYID = 213;
    protected static final short DOM_ID_GETNAMEDITEMNS = 214;
    protected static final short DOM_ID_HASATTRIBUTENS = 215;
    protected static final short DOM_ID_IMPLEMENTATION = 216;
    protected static final short DOM_ID_INTERNALSUBSET = 217;
    protected static final short DOM_ID_SETATTRIBUTENS = 218;
    protected static final short DOM_ID_SETNAMEDITEMNS = 219;
    /**
     * Opens the fifteen-letter group at 220, holding 9 names up to 228.
     */
    protected static final short DOM_ID_CONTENTDOCUMENT = 220;
    protected static final short DOM_ID_CREATEATTRIBUTE = 221;
    protected static final short DOM_ID_CREATEELEMENTNS = 222;
    protected static final short DOM_ID_DEFAULTSELECTED = 223;
    protected static final short DOM_ID_DOCUMENTELEMENT = 224;
    protected static final short DOM_ID_PREVIOUSSIBLING = 225;
    protected static final short DOM_ID_REMOVEATTRIBUTE = 226;
    protected static final short DOM_ID_REMOVENAMEDITEM = 227;
    protected static final short DOM_ID_SECTIONROWINDEX = 228;
    /**
     * The sixteen-letter group has only this name and the next, ids 229 and 230.
     */
    protected static final short DOM_ID_GETATTRIBUTENODE = 229;
    protected static final short DOM_ID_SETATTRIBUTENODE = 230;
    /**
     * Opens the seventeen-letter group at 231, holding 4 names up to 234.
     */
    protected static final short DOM_ID_CREATEATTRIBUTENS = 231;
    protected static final short DOM_ID_GETELEMENTSBYNAME = 232;
    protected static final short DOM_ID_REMOVEATTRIBUTENS = 233;
    protected static final short DOM_ID_REMOVENAMEDITEMNS = 234;
    protected static final short DOM_ID_CREATECDATASECTION = 235;
    /**
     * createDocumentType has 18 characters; that group starts at 235 with "createCDATASection", so
     * it takes the second slot, 236.
     */
    protected static final short DOM_ID_CREATEDOCUMENTTYPE = 236;
    protected static final short DOM_ID_GETATTRIBUTENODENS = 237;
    protected static final short DOM_ID_SETATTRIBUTENODENS = 238;
    /**
     * Lengths 19, 20 and 21 each hold a single name, at ids 239, 240 and 241, so for them
     * membersCounts is 1 and each offset equals the id.
     */
    protected static final short DOM_ID_REMOVEATTRIBUTENODE = 239;
    protected static final short DOM_ID_GETELEMENTSBYTAGNAME = 240;
    protected static final short DOM_ID_CREATEENTITYREFERENCE = 241;
    /**
     * The two 22-letter names fill ids 242 and 243.
     */
    protected static final short DOM_ID_CREATEDOCUMENTFRAGMENT = 242;
    protected static final short DOM_ID_GETELEMENTSBYTAGNAMENS = 243;
    /**
     * The last id, 244, belongs to the only 27-letter name; no names have 23 to 26 letters, so
     * those counts are 0 and their offsets all repeat 244.
     */
    protected static final short DOM_ID_CREATEPROCESSINGINSTRUCTION = 244;
    /**
     * One past the highest id, equal to the length of membersNames and to the sum of
     * membersCounts, 245; a loop over every id can use it as its exclusive upper bound.
     */
    protected static final short DOM_ID_NIDS = 245;

    /**
     * Indexed by DOM id, with names grouped by length from 2 to 27 and ordered by character code
     * inside each group. A name of length n lies at indexes membersOffsets[n] up to
     * membersOffsets[n] + membersCounts[n] - 1; for length 5 that is 30 up to 30 + 31 - 1 = 60.
     * Both tables that follow have 28 entries, indexes 0 to 27, and a new or renamed name has to
     * keep this order and update both tables and the matching DOM_ID constant.
     */
    protected static String[] membersNames = new String[] {
        "ch",
        "id",
        "URL",
        "add",
        "alt",
        "dir",
        "rel",
        "rev",
        "src",
        "abbr",
        "axis",
        "blur",
        "body",
        "cite",
        "code",
        "cols",
        "data",
        "face",
        "form",
        "href",
        "item",
        "lang",
        "link",
        "name",
        "open",
        "rows",
        "size",
        "span",
        "text",
        "type",
        "aLink",
        "align",
        "areas",
        "cells",
        "chOff",
        "clear",
        "click",
        "close",
        "color",
        "defer",
        "event",
        "focus",
        "forms",
        "frame",
        "index",
        "isMap",
        "label",
        "links",
        "media",
        "reset",
        "rules",
        "scope",
        "shape",
        "start",
        "tFoot",
        "tHead",
        "title",
        "vLink",
        "value",
        "width",
        "write",
        "accept",
        "action",
        "border",
        "cookie",
        "coords",
        "domain",
        "height",
        "hspace",
        "images",
        "length",
        "method",
        "noHref",
        "noWrap",
        "object",
        "onblur",
        "onload",
        "prefix",
        "prompt",
        "remove",
        "scheme",
        "select",
        "submit",
        "target",
        "useMap",
        "vAlign",
        "vspace",
        "anchors",
        "applets",
        "archive",
        "bgColor",
        "caption",
        "charset",
        "checked",
        "colSpan",
        "compact",
        "content",
        "declare",
        "doctype",
        "enctype",
        "headers",
        "htmlFor",
        "noShade",
        "onabort",
        "onclick",
        "onerror",
        "onfocus",
        "onkeyup",
        "onreset",
        "options",
        "profile",
        "rowSpan",
        "standby",
        "summary",
        "tBodies",
        "tagName",
        "version",
        "writeln",
        "codeBase",
        "codeType",
        "dateTime",
        "disabled",
        "elements",
        "entities",
        "hreflang",
        "longDesc",
        "multiple",
        "noResize",
        "nodeName",
        "nodeType",
        "onchange",
        "onscroll",
        "onselect",
        "onsubmit",
        "onunload",
        "publicId",
        "readOnly",
        "referrer",
        "rowIndex",
        "selected",
        "systemId",
        "tabIndex",
        "accessKey",
        "cellIndex",
        "className",
        "cloneNode",
        "deleteRow",
        "httpEquiv",
        "insertRow",
        "lastChild",
        "localName",
        "maxLength",
        "namedItem",
        "nodeValue",
        "normalize",
        "notations",
        "onkeydown",
        "scrolling",
        "specified",
        "splitText",
        "valueType",
        "appendData",
        "attributes",
        "background",
        "childNodes",
        "deleteCell",
        "deleteData",
        "firstChild",
        "hasFeature",
        "importNode",
        "insertCell",
        "insertData",
        "onkeypress",
        "parentNode",
        "appendChild",
        "cellPadding",
        "cellSpacing",
        "createTFoot",
        "createTHead",
        "deleteTFoot",
        "deleteTHead",
        "frameBorder",
        "isSupported",
        "marginWidth",
        "nextSibling",
        "removeChild",
        "replaceData",
        "defaultValue",
        "getAttribute",
        "getNamedItem",
        "hasAttribute",
        "insertBefore",
        "marginHeight",
        "namespaceURI",
        "notationName",
        "ownerElement",
        "replaceChild",
        "setAttribute",
        "setNamedItem",
        "acceptCharset",
        "createCaption",
        "createComment",
        "createElement",
        "deleteCaption",
        "hasAttributes",
        "hasChildNodes",
        "ownerDocument",
        "selectedIndex",
        "substringData",
        "createDocument",
        "createTextNode",
        "defaultChecked",
        "getAttributeNS",
        "getElementById",
        "getNamedItemNS",
        "hasAttributeNS",
        "implementation",
        "internalSubset",
        "setAttributeNS",
        "setNamedItemNS",
        "contentDocument",
        "createAttribute",
        "createElementNS",
        "defaultSelected",
        "documentElement",
        "previousSibling",
        "removeAttribute",
        "removeNamedItem",
        "sectionRowIndex",
        "getAttributeNode",
        "setAttributeNode",
        "createAttributeNS",
        "getElementsByName",
        "removeAttributeNS",
        "removeNamedItemNS",
        "createCDATASection",
        "createDocumentType",
        "getAttributeNodeNS",
        "setAttributeNodeNS",
        "removeAttributeNode",
        "getElementsByTagName",
        "createEntityReference",
        "createDocumentFragment",
        "getElementsByTagNameNS",
        "createProcessingInstruction",
    };

    // number of member names of each length (indexed by name length)
    protected static int[] membersCounts = new int[] {
        0,
        0,
        2,
        7,
        21,
        31,
        26,
        31,
        24,
        19,
        13,
        13,
        12,
        10,
        11,
        9,
        2,
        4,
        4,
        1,
        1,
        1,
        2,
        0,
        0,
        0,
        0,
        1,
    };

    // index in membersNames of the first name of each length
    protected static int[] membersOffsets = new int[] {
        0,
        0,
        0,
        2,
        9,
        30,
        61,
        87,
        118,
        142,
        161,
        174,
        187,
        199,
        209,
        220,
        229,
        231,
        235,
        239,
        240,
        241,
        242,
        244,
        244,
        244,
        244,
        244,
    };

}
