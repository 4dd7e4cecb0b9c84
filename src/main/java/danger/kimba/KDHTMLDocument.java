/*
 * Serves as the root of an HTML DOM tree and as the controller for one displayed page. It owns the
 * fixed html, head, title and body elements and builds the other elements by numeric type. While
 * elements are created it registers forms, anchors, id elements, links, images and maps in lazily
 * made collections, which later serve lookups from script, form save and restore, and anchors. It
 * also turns native key events into commands: queueEvent wraps each command as a KDHTMLEvent and
 * sends it through the view's event handler. handleEventCallback routes each command to the
 * navigation, cursor, window-close, scroll, find or submit handler, then calls updateFrobulator,
 * which applies the pending focus change, the scroll and the repaint. Focus moves over a lazily
 * sorted set of focusables, and a text-cursor mode plus selections support find and copy. mFocus,
 * the pending mNewFocus, m_scroll, m_trackingX and mRedrawRect are the state these steps share.
 */
package danger.kimba;

import danger.app.Event;
import danger.internal.Date;
import danger.io.ProgressiveInputStream;
import danger.system.Config;
import danger.system.Hardware;
import danger.ui.Control;
import danger.ui.Pen;
import danger.ui.Point;
import danger.ui.Rect;
import danger.util.StringUtils;
import danger.util.URLHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.html2.HTMLCollection;
import org.w3c.dom.html2.HTMLElement;

public class KDHTMLDocument extends KDHTMLDocumentGenerated implements ContentSource, Comparator
{
	static final int VERSION_MAJOR_VERSION1 = 1;
	static final int VERSION_MINOR_VERSION1 = 1;
	static final int VERSION_MINOR_VERSION2 = 2;
	static final int VERSION_MINOR_VERSION3 = 3;

	static final int CURRENT_MAJOR_VERSION = VERSION_MAJOR_VERSION1;
	static final int CURRENT_MINOR_VERSION = 6;
	/**
	 * Packs the major version into the high byte and the minor version into the low byte: (1 << 8)
	 * | 6 gives 262.
	 */
	static final int CURRENT_MAJOR_MINOR_VERSION = (CURRENT_MAJOR_VERSION << 8) | CURRENT_MINOR_VERSION;
	
	static final int OLDEST_MAJOR_MINOR_VERSION = 261;

	/*package*/ int mMajorVersion;
	/*package*/ int mMinorVersion;

	/**
	 * These titles are static, so every document shares them; each stays null until its setter is
	 * called.
	 */
	static String mFilePickerButtonTitle;
	static String mInputElementResetButtonTitle;
	static String mInputElementSubmitButtonTitle;

	public static void setFilePickerButtonTitle(String title){mFilePickerButtonTitle=title;}
	public static String getFilePickerButtonTitle()			{return mFilePickerButtonTitle;}	

	public static void setInputElementResetButtonDefaultTitle(String title){mInputElementResetButtonTitle=title;}
	public static String getInputElementResetButtonDefaultTitle(){return mInputElementResetButtonTitle;}	

	public static void setInputElementSubmitButtonDefaultTitle(String title){mInputElementSubmitButtonTitle=title;}
	public static String getInputElementSubmitButtonDefaultTitle(){return mInputElementSubmitButtonTitle;}	

	/*package*/ KDHTMLDocument getDocument()
	{
		// The document is its own document, so code that asks any node for its owning document
		// through this method gets the same object back.
		return this;
		}
	
	/*package*/ int getHTMLType()
	{
		// 94 is also one of the types createElement refuses to build, so the document type can
		// never be created as a child element.
		return 94;
	}

	/*package*/ int getMajorVersion()
	{
		return mMajorVersion;
	}
	
	/*package*/ int getMinorVersion()
	{
		return mMinorVersion;
	}
	
	/**
	 * The document's first child is fixed to mHtml, which the constructor creates. Passing mHtml
	 * is a no-op and passing anything else throws, so the root element can never be replaced.
	 */
	void setFirstChild(KDNode child)
	{
		if (mHtml != child)
			throw new RuntimeException("KDHTMLDocument.setFirstChild() - attempting to change the first child");
	}

	/*
	 * Points to the attribute stream for this document.
	 */
	/*package*/ int mAttributeStreamOffset;

	/*package*/ void setAttributeStreamOffset(int attributeStreamOffset)
	{
		mAttributeStreamOffset = attributeStreamOffset;
	}

	/*package*/ int getAttributeStreamOffset()
	{
		return mAttributeStreamOffset;
	}
	
	/**
	 * Draw the page to the draw context.
	 * @param dCtx the draw context.
	 * @return always 0.
	 */
	
	public int draw(KDrawContext dCtx)
	{
		// The surface is erased with the body's background before any node draws, so areas the
		// tree does not cover still show the body colour.
		KStyleContext styleCtx = mBody.getStyleCtx(this);
		dCtx.setBackground(styleCtx);
		dCtx.eraseSurface();

		// The focus node and its focused child are copied into the draw context so that nodes can
		// draw their focus highlight while the tree is drawn.
		if (mFocus != null)
		{
			dCtx.focusNode = mFocus.getNode();
			dCtx.focusNodeChild = mFocusChild;
			}

		// The cursor has to be set on the context before the tree draws, because drawCursorSetup
		// decides whether the text cursor shows in this pass.
		drawCursorSetup(dCtx);
		mBody.drawTree(dCtx);

		/*
		 * Draw all floaters that are 'pending'.
		 */
		FloaterQueueEntry entry = null;
		// Floaters queued while the body was drawn are drawn afterwards, each at its recorded
		// origin, so they end up on top of the normal flow. The focus style is switched on for one
		// entry and cleared again right after, so it never carries over to the next floater.
		while ((entry = dCtx.popFloater()) != null)
		{
			dCtx.ox = entry.mx;
			dCtx.oy = entry.my;

			dCtx.setStyle_HasFocus(entry.m_inFocus);
			entry.mElement.drawTree(dCtx);
			dCtx.setStyle_HasFocus(false);
			}

		return 0;
	}

	public void drawDebugDecorations(Pen pen, Rect dirtyRect) 
	{
		if (m_trackingX == -1)
		{
			pen.setColor(0x00FF00);
			pen.fillRect(dirtyRect);
			}
		else
		{
			pen.setColor(0xFF0000);
			pen.fillRect(dirtyRect);
			pen.setColor(0x00FF00);
			pen.drawLine(m_trackingX, 0, m_trackingX, 1000);
			}
	}
	
	public int getHeight()
	{
		// Any exception thrown while reading the body's offset or layout height is swallowed, and
		// the height is reported as 0.
		try {
			return mBody.getYOffset() + mBody.getLayoutHeight();
			} catch(Exception e) {return 0;}
	}

	public int getWidth()
	{
		try {
			return mBody.getXOffset() + mBody.getLayoutWidth();
			} catch(Exception e) {return 0;}
	}

	public KDHTMLElement findAnchorNode(String name)
	{
		/* see if we can find it under "name" */
		KDNode n = null;
		// Named anchors are searched first, with the ignoreCase flag set; if that finds nothing,
		// id elements are searched with the caseSensitive flag set. The result is null when
		// neither collection exists or neither matches.
		if (mAnchors != null)
		{
			n = mAnchors.namedItem(name, false, /* ignoreCase */ true);
			}
		if (n == null && mIdElements != null)
		{
			n = mIdElements.namedItem(name, /* caseSensitive */ true, false);
			}
		return (KDHTMLElement)n;
	}

	private KWindow		mWindow;
	public KWindow getWindow()				{return mWindow;}
	public void setWindow(KWindow window)	{ mWindow = window; }

	private KRequestHandler		mKRequestHandler;
	public KRequestHandler getRequestHandler()					{return mKRequestHandler;}
	public void setRequestHandler(KRequestHandler requestHandler)	{ mKRequestHandler = requestHandler; }

	/**
	 * Return the URL of the page that's linked to this page.
	 * @return the URL of the previous page.
	*/
	private String		m_referrer;
	public String getReferrer()					{return KDDOMImplementation.toDOMValue(m_referrer);}
	
	/**
	 * The BASE element, if any, for properly resolving path names.
	*/
	
	private KDHTMLBaseElement mBase;
	protected KDHTMLBaseElement getBase()							{return mBase;}
	protected void setBase(KDHTMLBaseElement base)				{ mBase = base; }
	
	public String getBaseURL()
	{
		// A BASE element's href wins when it is not empty. Otherwise the document URL is used, so
		// relative image URLs in addImageDependency resolve against the page itself.
		String base = null;
		if (mBase != null)
			base = mBase.getHref();

		/*
		 * If we have no base, then use the URL of the document itself.
		 */
		if (KDDOMImplementation.isEmptyValue(base))
			base = getURL();

		return base;
	}
	
	Rect mRedrawRect;
	Rect mTempRect;

	/**
	 * Grows mRedrawRect so that it covers the element's document bounding box; mTempRect serves as
	 * scratch space to avoid an allocation. Example: after resetRedrawRect the rect is 0,0,0,0,
	 * and an element at 10,20 to 50,60 leaves left 0 and top 0 and raises right to 50 and bottom
	 * to 60.
	 */
	void invalidateHTMLElement(KDHTMLElement e)
	{
		e.getDocumentBoundingBox(mTempRect);

		if (mTempRect.left < mRedrawRect.left)
			mRedrawRect.left = mTempRect.left;

		if (mTempRect.top < mRedrawRect.top)
			mRedrawRect.top = mTempRect.top;
		
		if (mTempRect.right > mRedrawRect.right)
			mRedrawRect.right = mTempRect.right;

		if (mTempRect.bottom > mRedrawRect.bottom)
			mRedrawRect.bottom = mTempRect.bottom;
	}
	
	public Rect getRedrawRect()
	{
		return mRedrawRect;
	}

	public void resetRedrawRect()
	{
		// A zeroed rect counts as empty for flushToScreen and updateFrobulator, which only
		// invalidate the view when the rect is not empty.
		mRedrawRect.left = 0;
		mRedrawRect.top = 0;
		mRedrawRect.right = 0;
		mRedrawRect.bottom = 0;
	}

	/**
	 * No native control is ever active: the getter returns null and the setter ignores its
	 * argument.
	 */
	public Control getActiveNativeControl()	{ return null; }
	void setActiveNativeControl(Control inControl) { }

	/**
	 * The content stream before any processing has been done.
	*/
	ProgressiveInputStream mContentStream;

	public ProgressiveInputStream getContentStream()		{return mContentStream;}
	public void setContentStream(ProgressiveInputStream inStream)	{ mContentStream = inStream; }

	private KDHTMLCollection mAnchors;
	private KDHTMLCollection mIdElements;
	private KDHTMLCollection mForms;
	private KDHTMLCollection mImages;
	private KDHTMLCollection mLinks;
	private KDHTMLCollection mMaps;

	protected KDHTMLFormElement addForm(KDHTMLFormElement form)
	{
		// Each collection is created on the first add. Items keep the order in which createElement
		// or the add methods were called, and saveFormData and restoreFormData rely on that order.
		if (mForms == null)
			mForms = new KDHTMLCollection(this);
		mForms.addItem(form);
		return form;
	}

	void addAnchor(KDHTMLAnchorElement anchor)
	{
		if (mAnchors == null)
			mAnchors = new KDHTMLCollection(this);
		mAnchors.addItem(anchor);
	}
		
	void addIdElement(KDHTMLElement idAnchor)
	{
		if (mIdElements == null)
			mIdElements = new KDHTMLCollection(this);
		mIdElements.addItem(idAnchor);
	}
	
	private final void addLink(KDNode link)
	{
		if (mLinks == null)
			mLinks = new KDHTMLCollection(this);
		mLinks.addItem(link);
	}

	void addLink(KDHTMLAnchorElement link)	{addLink((KDNode)link);}
	void addLink(KDHTMLAreaElement link)	{addLink((KDNode)link);}

	void addImage(KDHTMLImageElement image)
	{
		if (mImages == null)
			mImages = new KDHTMLCollection(this);
		mImages.addItem(image);
	}

	/*
	 * Call this to find the form, if any, that a particular form element is in.
	 */
	
	KDHTMLFormElement findFormForFormElement(KDNode node)
	{
		// Scans the forms in creation order and returns the first whose findElement locates the
		// node. The result is null when no form exists or none holds the node.
		KDHTMLFormElement retVal = null;

		if (mForms != null)
		{			
			int numForms = mForms.getLength();
			for (int i = 0; i < numForms; i++)
			{
				KDHTMLFormElement form = (KDHTMLFormElement)mForms.item(i);
				if (form.findElement(node) != null)
				{
					retVal = form;
					break;
					}
				}
			}
		
		return retVal;
	}

	public void dumpForms()
	{
		if (mForms != null)
		{			
			int numForms = mForms.getLength();
			KDEBUG.print("# forms: " + numForms);
			for (int i = 0; i < numForms; i++)
			{
				KDHTMLFormElement form = (KDHTMLFormElement)mForms.item(i);
				KDEBUG.print("form[" + i + "]: ");
				form.dumpElements();
				}
			}
	}

	public void saveFormData(FormDataList formDataList)
	{
		// Writes one FormData per form in collection order. restoreFormData pairs the saved
		// entries back with the forms purely by position.
		if (mForms == null)
			return;
			
		int formCount;
		formCount = mForms.getLength();
		for (int i = 0; i < formCount; i++)
			{
			KDHTMLFormElement form = (KDHTMLFormElement)mForms.item(i);
			FormData formData = new FormData();
			form.saveFormData(formData, this);
			formDataList.addForm(formData);
			}
	}
	
	public void restoreFormData(FormDataList formDataList)
	{
		if (mForms == null)
			return;

		int formCount;
		formCount = mForms.getLength();
		for (int i = 0; i < formCount; i++)
		{
			KDHTMLFormElement form = (KDHTMLFormElement)mForms.item(i);
			// Entries are consumed in order; when the list runs out, the remaining forms keep
			// their current state.
			FormData formData = formDataList.nextForm();
			if(formData == null) {
				break;
			}

			// A form whose data cannot be restored is reset on its own, and the loop goes on with
			// the next form, so one bad entry does not stop the rest.
			try { 
				form.restoreFormData(formData, this);
			} catch(FormDataRestoreException ex) {
				if(KDEBUG.DEBUG_ERROR) {
					KDEBUG.print("[KDHTMLDocument.restoreFormData] caught "+ex);
				}
				// The form data could not be restored, so reset the form to its original state.
				form.reset();
			}
		}
	}

	protected KDHTMLMapElement addMapElement(KDHTMLMapElement map)
	{
		if (mMaps == null)
			mMaps = new KDHTMLCollection(this);
		mMaps.addItem(map);
		return map;
	}

	KDHTMLMapElement getMapElementByName(String name)
	{
		// Null or empty names, or a document with no maps, give null.
		if (mMaps == null)
			return null;

		if (name == null || name.length() == 0)
			return null;

		/* remove the '#' if there is one */
		if (name.charAt(0) == '#')
			name = name.substring(1);
		// After one leading '#' is stripped, a usemap value such as "#nav" looks up the map named
		// "nav".
		return (KDHTMLMapElement)mMaps.namedItem(name);
	}

	public short getNodeType()
	{
		return Node.DOCUMENT_NODE;
	}

	public Scriptable getParentScope()
	{
		// The window is cast to Scriptable, so a window object that does not implement Scriptable
		// would cause a ClassCastException here.
		return (Scriptable)mWindow;
	}

	public DOMImplementation getImplementation()
	{
		return KDDOMImplementation.getInstance();
	}
		
	public DocumentType getDoctype()
	{
		return null;
	}

	public NodeList getElementsByTagName(String tagName)
	{
		KDHTMLElement node = (KDHTMLElement)getDocumentElement();
		// The search starts at the html element with the flag set to true, so it covers the whole
		// tree below the root.
		return node.getElementsByTagName(tagName, true);
		}

	public Element getDocumentElement()
	{
		return mHtml;
	}

	public void write(String text)
	{
		// Writing is not supported: the text only becomes part of the message passed to
		// reportUnsupported, and nothing is added to the page.
		String msg = "HTMLDocument.write";
		if (text != null)
			msg = msg + '(' + text + ')';

		KDDOMImplementation.reportUnsupported(msg, /*sure*/false);
	}
	
	public void writeln(String text)
	{
		String msg = "HTMLDocument.writeln";
		if (text != null)
			msg = msg + '(' + text + ')';

		KDDOMImplementation.reportUnsupported(msg, /*sure*/false);
	}

	public void open()
	{
		KDDOMImplementation.reportUnsupported("HTMLDocument.open");
	}

	public void close()
	{
		KDDOMImplementation.reportUnsupported("HTMLDocument.close", /*sure*/false);
	}
	
	public Object get(String id, Scriptable start)
	{
		// Lookup order matters. Properties from the superclass win first. Then "location" is
		// delegated to the window, "lastModified" is built as a string, and "getSelection" becomes
		// a function object bound to COMDOM_ID_GETSELECTION; these three apply only when start is
		// the document itself.
		Object rv = super.get(id, start);
		
		if (rv != Scriptable.NOT_FOUND)
			return rv;
		
		if (start == this && id.equals("location"))
			return ((Scriptable)mWindow).get(id, start);

		if (start == this && id.equals("lastModified"))
			return getLastModified();

		if (start == this && id.equals("getSelection"))
			return new KDFunction(this, COMDOM_ID_GETSELECTION);

		// Need to check the FORM or FORMs
		if (mForms != null)
		{
			// Named forms come next, so a script can reach a form by name as a document property.
			rv = mForms.get(id, start);
 			if (rv != Scriptable.NOT_FOUND)
				return rv;
			}

		if (mImages != null)
		{
			// Images are searched by name last. A null result becomes NOT_FOUND; when there are no
			// images, rv is still the NOT_FOUND left over from the earlier lookups.
			rv = mImages.getElementsByName(id);
			if (rv == null)
				rv = Scriptable.NOT_FOUND;
			}
		
		return rv;
	}

	public void put(String id, Scriptable start, Object value)
	{
		// Assigning "domain" goes through setDomain, which throws unless domainIsSafe accepts the
		// value.
		if (id.compareTo("domain") == 0)
			{
			setDomain(Context.toString(value));
			return;
			}
		
		// Assigning "location" is forwarded to the window with the window as start, so it has the
		// same effect as setting the window's location.
		if (id.compareTo("location") == 0)
		{
			((Scriptable)mWindow).put(id, (Scriptable)mWindow, value);
			return;
			}

		super.put(id, start, value);
	}

	/**
	 * Links the function object that get creates for "getSelection" to the case in execMethod that
	 * answers it.
	 */
	static final int COMDOM_ID_GETSELECTION = 245;

	protected Object execMethod(int id, Object[] args)
	{
		switch (id)
		{
			// Returns the selected text, or "" when there is no selection.
			case COMDOM_ID_GETSELECTION:return getSelection();
			}
		return super.execMethod(id, args);
	}

	/**
	 * The document has mHtml as its only child and no parent or siblings.
	 */
	public Node getFirstChild()	{return mHtml;}
	KDNode getFirstChildKDNode() { return mHtml; }
	public Node getNextSibling() { return null;}
	public Node getParentNode() { return null; }

	/**
	 * Return the URL of this page.
	 * @return the URL of this page.
	*/

	public String getURL()					{return KDDOMImplementation.toDOMValue(m_URL);}

	/**
	 * Cookies are read and written through the window and keyed by the raw page URL, so both
	 * methods need setWindow to have been called.
	 */
	public String getCookie()				{return mWindow.getCookie(m_URL);}
	public void setCookie(String cookie)	{mWindow.setCookie(m_URL, cookie);}

	public HTMLElement getBody()	{return mBody;}

	public void setBody(HTMLElement element)
	{
		KDDOMImplementation.reportUnsupported("HTMLDocument.setBody");
	}

	private String mDomain;
	private Hashtable mPropertyHT;
	
	public String getDomain()
	{
		// The domain is computed from the URL host on first use and cached. A successful setDomain
		// replaces the cached value, and a malformed URL throws a RuntimeException.
		if (mDomain == null)
		{
			try
			{
			URL url = new URL(getURL());
			mDomain = url.getHost();
			}
			catch (MalformedURLException e)
			{
				throw new RuntimeException("Malformed URL");
				}
		}
		return mDomain;
	}

	protected void setDomain(String domain)
	{
		String host;
		try
		{
		// The host is taken from the document URL each time, so the check is against the page's
		// real host and not against a domain set earlier.
		URL url = new URL(getURL());
		host = url.getHost();
		}
		catch (MalformedURLException e)
		{
			throw new RuntimeException("Malformed URL");
			}
			
		if (domainIsSafe(host, domain))
			{
			mDomain = domain;
			return;
			}

		throw new RuntimeException("Invalid domain.");
		}
		
	public static boolean domainIsSafe(String host, String domain)
	{
		/*
		 * The domain must have a '.' after its first character and
		 * must match the whole host or the end of the host starting
		 * right after a '.'.
		 */
		int i = domain.indexOf('.');

		if (i <= 0)
			return false;

		int lh = host.length();
		int ld = domain.length();
		if (lh < ld)
			return false;

		if (lh > ld && host.charAt(lh - ld - 1) != '.')
			return false;

		return host.substring(lh - ld, lh).equals(domain);
	}
			
	public HTMLCollection getForms()
	{
		// When a collection was never created, the shared KDHTMLCollection.EMPTY is returned, so
		// callers never receive null.
		if (mForms != null)
			return mForms;

		return KDHTMLCollection.EMPTY;
		}

	public HTMLCollection getAnchors()
	{
		if (mAnchors != null)
			return mAnchors;

		return KDHTMLCollection.EMPTY;
		}

	public HTMLCollection getImages()
	{
		if (mImages != null)
			return mImages;
		else
			return KDHTMLCollection.EMPTY;
	}

	public HTMLCollection getLinks()
	{
		if (mLinks != null)
			return mLinks;

		return KDHTMLCollection.EMPTY;
		}

	public HTMLCollection getApplets()
	{
		// Applets are never collected, so this always returns the empty collection.
		return KDHTMLCollection.EMPTY;
		}
	
	public Element getElementById(String elementId)
	{
		// The id is interned before the walk; a null id throws a NullPointerException here.
		elementId = elementId.intern();
		/**
		 * The mappee for mapChildren.
		*/
		class getElementByIdMappee implements KDMapChildrenArg
		{
			protected String	mId;
			protected KDElement	mMatch;

			/**
			 * Records the first child whose hasId matches and returns 1; getElementById treats any
			 * nonzero result from mapChildren as a match found.
			 */
			public int mappee(KDNode child)
			{
				if (child.hasId(mId))
				{
					mMatch = (KDElement)child;
					return 1;
					}
				return 0;
				}

			getElementByIdMappee(String id)
			{
				mId = id;
				}
			}
		getElementByIdMappee arg = new getElementByIdMappee(elementId);
		int rv = mapChildren(arg);
		if (rv != 0)
			return arg.mMatch;

		return null;
	}
	
	public NodeList getElementsByName(String name)
	{
		KDNodeList list = new KDNodeList(this);
		// The name is interned before the walk, as in getElementById.
		name = name.intern();

		/**
		 * The mappee for mapChildren.
		*/
		class getElementsByNameMappee implements KDMapChildrenArg
		{
			protected String mName;
			KDNodeList mList;
			
			/**
			 * Always returns 0, so the walk visits every node and the list collects all matches in
			 * visit order.
			 */
			public int mappee(KDNode nd)
			{
				if (nd.hasName(mName))
					mList.addItem(nd);
				return 0;
			}

			getElementsByNameMappee(String name, KDNodeList list)
			{
				mName = name;
				mList = list;
			}
		}

		getElementsByNameMappee arg = new getElementsByNameMappee(name, list);
		mapChildren(arg);

		return list;
	}

	/*
	 * The queue of pending events that is drained before new events
	 * are allowed in from the outside world.
	*/
	private Vector mEventQueue;

	public KDHTMLEvent popEvent()
	{
		// The queue works first in, first out: the oldest event is removed from the front.
		if (mEventQueue != null && !mEventQueue.isEmpty())
			{
			KDHTMLEvent retVal = (KDHTMLEvent)mEventQueue.firstElement();
			mEventQueue.removeElementAt(0);
			return retVal;
			}

		return null;
	}

	public void appendEvent(KDHTMLEvent e)
	{
		if (mEventQueue == null)
			mEventQueue = new Vector();

		mEventQueue.addElement(e);
	}

	public boolean handleEvent(KDHTMLEvent event)
	{
		// A non-empty queue at entry means another handleEvent is still draining, so re-entry is
		// refused with an exception.
		if (mEventQueue != null && !mEventQueue.isEmpty())
			throw new RuntimeException("handleEvent is called while handling another event");

		KDHTMLEvent e = event;
		boolean handled = false;

		// Dispatches the given event, then drains any events appended during dispatch, oldest
		// first, until the queue is empty. The result is true if any dispatch returned true.
		// Example: A appends B and C while it runs; B and C are dispatched in turn, and if only C
		// returns true, the result is true.
		do
		{
			/*
			 * Dispatch this event, then drain any events queued
			 * while handling it.
			*/
			if (e.dispatch())
				if (!handled)
					handled = true;

			e = popEvent();
			}
		while (e != null);

		return handled;
		}

	public void dumpTree()
	{
		// Debug only: dumps mHtml and each of its siblings, and does nothing unless KDEBUG.DUMP is
		// set.
		if (KDEBUG.DUMP == true)
			{
			KDNode.debugDrawInit();

			KDNode n = mHtml;
			while (n != null)
			{
				n.dump();
				n = n.m_nextSibling;
				}
			}
	}

	protected void setAttributeWithIdAsString(int attr_id, String value)
	{
		// Attribute id 2 is the title and id 3 the URL; both are interned when stored. Setting any
		// other id does nothing.
		switch (attr_id)
		{
			case 2:
				m_title = value.intern();
				break;
			case 3:
				m_URL = value.intern();
				break;
			}
	}

	protected String getAttributeWithIdAsString(int attr_id)
	{
		String rv = null;

		switch (attr_id)
		{
			case 2:
				rv = m_title;
				break;
			case 3:
				rv = m_URL;
				break;
			}

		return KDDOMImplementation.toDOMValue(rv);
	}

	protected Object getAttributeWithId(int attr_id)
	{
		return getAttributeWithIdAsString(attr_id);
	}

	protected void setAttributeWithId(int attr_id, Object value)
	{
		// The value is turned into a string first, so a null value throws a NullPointerException.
		setAttributeWithIdAsString(attr_id, value.toString());
	}

	private Hashtable mAttrMap; // maps elements to their Attrs

	/*package*/ Attr getAttributeNode(KDHTMLElement owner, int id)
	{
		// Keeps one KDAttr per owner element. A request for a different id on the same owner
		// replaces the cached one, so the same Attr object comes back only while consecutive
		// requests use the same id.
		if (mAttrMap == null)
			mAttrMap = new Hashtable();

		KDAttr attr = (KDAttr)mAttrMap.get(owner);

		if (attr == null || attr.getId() != id)
		{
			attr = new KDAttr(owner, id);
			mAttrMap.put(owner, attr);
			}
		return attr;
	}
	
	/**
	 * The greatest y reported so far through updateAvailablePageLength; it only grows.
	 */
	int mAvailablePageLength;

	void updateAvailablePageLength(int y)
	{
		if (y > mAvailablePageLength)
			mAvailablePageLength = y;
	}

	public int getAvailablePageLength()
	{
		return mAvailablePageLength;
	}

	KStyleContextTable mStyleCtxTable;

	public KStyleContextTable getStyleContextTable()
	{
		return mStyleCtxTable;
	}

	public void setStyleContextTable(KStyleContextTable styleCtxTable)
	{
		mStyleCtxTable = styleCtxTable;
	}
		
	ResourceLoader mResourceLoader;

	public void setResourceLoader(ResourceLoader resourceLoader)
	{
		mResourceLoader = resourceLoader;
	}
	
	public ResourceLoader getResourceLoader()
	{
		return mResourceLoader;
	}

	ResourceDigest mResourceDigest;

	public void setResourceDigest(ResourceDigest resourceDigest)
	{
		mResourceDigest = resourceDigest;
	}
	
	public ResourceDigest getResourceDigest()
	{
		return mResourceDigest;
	}

	protected void addImageDependency(String imageUrl, int width, int height, KDHTMLElement el)
	{
		// An image is recorded only when images are displayed, a digest is set and the URL is not
		// empty. The URL is resolved against getBaseURL and then encoded, so relative and absolute
		// sources reach the digest in one form.
		if (mDisplayImage && mResourceDigest != null && !StringUtils.isEmpty(imageUrl))
		{
			String baseUrl = getBaseURL();
			/* The image URL could be relative. so resolve it */
 			String finalImageUrl = URLHelper.resolveFullPathUrl(baseUrl, imageUrl);
			finalImageUrl = URLHelper.encodeHrefURL(finalImageUrl);
			mResourceDigest.addImageUrl(finalImageUrl, width, height, el);
			}
	}

	FormSubmitter mFormSubmitHandler;
	
	public void setFormSubmitHandler(FormSubmitter formSubmitter)
	{
		mFormSubmitHandler = formSubmitter;
	}
	
	public FormSubmitter getFormSubmitHandler()
	{
		return mFormSubmitHandler;
	}

	/**
	 * The current selection.
	*/
	
	Selection m_selection;

	public void setCurrentSelection(Selection sel)
	{
		m_selection = sel;
	}

	public Selection getCurrentSelection()
	{
		return m_selection;
	}
	
	public boolean selectAll()
	{
		// Returns true without changing the selection; the whole-page selection is made by
		// toggleSelectAll.
		return true;
		}

	public boolean clearSelection()
	{
		setCurrentSelection(null);
		return true;
	}
	
	
	boolean mDisplayImage;
	boolean mDisableScripting;
	boolean mParsed;
	int mFlags;

	public boolean getDisplayImage()
	{
		return mDisplayImage;
	}

	public void setDisplayImage(boolean b)
	{
		mDisplayImage = b;
	}
		
	boolean shouldDrawImages()
	{
		boolean result = false;
		// Images are drawn only when bit 2 of mFlags is set and mDisplayImage is true; either one
		// alone gives false.
		if ( (mFlags & 2) != 0)
			{
			if (mDisplayImage)
				result = true;
			}
			
		return result;
	}

	
	public boolean getDisableScripting()
	{
		return mDisableScripting;
	}

	public void setDisableScripting(boolean b)
	{
		mDisableScripting = b;
	}

	KView mView;

	/*package*/ KView getView() 				{ return mView; }
	public void setView(KView view)				{ mView = view; }

	/**
	 * A bit set of error flags. Example: setError(1) then setError(4) gives 5, and clearError(1)
	 * then leaves 4.
	 */
	int mErrors;

	public void setError(int error)
	{
		mErrors |= error;
	}

	public void clearError(int error)
	{
		mErrors &= ~error;
	}

	public void clearErrors()
	{
		mErrors = 0;
	}

	public int getErrors()
	{
		return mErrors;
	}

	public void setPageURL(String pURL)
	{
		// Stores the URL as given; setAttributeWithIdAsString, by contrast, interns it.
		m_URL = pURL;
	}
	
	public void setPageReferer(String referer)
	{
		m_referrer = referer;
	}
	
	/**
	 * A stored null is kept as this sentinel, so a property explicitly set to null can be told
	 * apart from one that was never set.
	 */
	private static final Object NULL_OBJECT = new Object();

	Object getProperty(KDObject key, String id)
		{
		// Properties live in a two-level table: the owner object maps to a table of id to value.
		// The result is NOT_FOUND when either level has no entry, and a stored sentinel comes back
		// as null.
		Object ret = Scriptable.NOT_FOUND;

		if (mPropertyHT != null)
			{
			Hashtable ht = (Hashtable)mPropertyHT.get(key);

			if (ht != null && ht.containsKey(id))
				ret = ht.get(id);

			/*
			 * null values are stored as NULL_OBJECT.
			 */
			if (ret == NULL_OBJECT)
				ret = null;
				}

		return ret;
		}
					
	void putProperty(KDObject key, String id, Object value)
	{
		Hashtable ht;
		
		// The inner table is created on demand and put back into the outer table after each write,
		// so the first property for a new key becomes visible.
		if (mPropertyHT == null)
			mPropertyHT = new Hashtable();
		
		ht = (Hashtable)mPropertyHT.get(key);

		if (ht == null)
			ht = new Hashtable();

		if (value == null)
			value = NULL_OBJECT;

		ht.put(id, value);
		
		mPropertyHT.put(key, ht);
		}

	void deleteProperty(KDObject key, String id)
	{
		// Only the id is removed; an emptied inner table stays in place.
		if (mPropertyHT != null)
		{
			Hashtable ht = (Hashtable)mPropertyHT.get(key);
			if (ht != null)
				ht.remove(id);
			}
	}
	
	boolean hasProperty(KDObject key, String id)
	{
		// Returns true even for a property stored as null, because the sentinel is still a key in
		// the inner table.
		if (mPropertyHT != null)
			{
			Hashtable ht = (Hashtable)mPropertyHT.get(key);
			if (ht != null)
				return ht.containsKey(id);
			}
			
		return false;
	}

	private KDHTMLTitleElement mTitle;
	private KDHTMLHtmlElement mHtml;
	private KDHTMLBodyElement mBody;
	private KDHTMLHeadElement mHead;
		
	KDHTMLElement createElement(int htmlType)
	{
		/*
		 * The document type (94) and the types 0 and 43 can't be created.
		 * Html, head, title and body return the elements the document
		 * already has.
		 */
		if (htmlType == 0 || htmlType == 94 || htmlType == 43)
		{
			throw new RuntimeException("KDHTMLDocument.createElement(tagId) called with tagId = " + htmlType);
			}

		// Form (9) and map (18) elements are registered in their collections as they are built. A
		// BASE element (4) becomes mBase, so the last one created wins. Title, body, head and html
		// (38, 46, 57, 59) hand back the singletons made in the constructor, so a parsed page
		// never gets a second copy. Unlisted types become plain KDHTMLElements.
		switch (htmlType)
		{
			case 1:		return new KDHTMLAnchorElement(this, htmlType);
			case 2:		return new KDHTMLAreaElement(this, htmlType);
			case 4:		mBase = new KDHTMLBaseElement(this, htmlType); return mBase;
			case 5:		return new KDHTMLBaseFontElement(this, htmlType);
			case 6:		return new KDHTMLElement(this, htmlType);
			case 7:		return new KDHTMLButtonElement(this, htmlType);
			case 8:		return new KDHTMLFontElement(this, htmlType);
			case 9:		return addForm(new KDHTMLFormElement(this, htmlType));
			case 13:	return new KDHTMLIFrameElement(this, htmlType);
			case 14:	return new KDHTMLImageElement(this, htmlType);
			case 15:	return new KDHTMLInputElement(this, htmlType);
			case 16:	return new KDHTMLLIElement(this, htmlType);
			case 18:	return addMapElement(new KDHTMLMapElement(this, htmlType));
			case 19:	return new KDHTMLMetaElement(this, htmlType);
			case 23:	return new KDHTMLOListElement(this, htmlType);
			case 24:	return new KDHTMLOptionElement(this, htmlType);
			case 25:	return new KDHTMLParagraphElement(this, htmlType);
			case 27:	return new KDHTMLPreElement(this, htmlType);
			case 28:	return new KDHTMLScriptElement(this, htmlType);
			case 29:	return new KDHTMLSelectElement(this, htmlType);
			case 33:	return new KDHTMLTableElement(this, htmlType);
			case 34
				: case 91
				: case 92:
			return new KDHTMLTableSectionElement(this, htmlType);
			case 35:	return new KDHTMLTableCellElement(this, htmlType);
			case 36:	return new KDHTMLTextAreaElement(this, htmlType);
			case 38:	return mTitle;
			case 39:	return new KDHTMLTableRowElement(this, htmlType);
			case 42:	return new KDHTMLUListElement(this, htmlType);
			case 45
				: case 84:
			return new KDHTMLQuoteElement(this, htmlType);
			case 46:	return mBody;
			case 47:	return new KDHTMLDivElement(this, htmlType);
			case 48:	return new KDHTMLTableCaptionElement(this, htmlType);
			case 57:	return mHead;
			case 58:	return new KDHTMLHRElement(this, htmlType);
			case 59:	return mHtml;
			case 62:	return new KDHTMLTableColElement(this, htmlType);
			case 83:	return new KDHTMLOptGroupElement(this, htmlType);
			default:	return new KDHTMLElement(this, htmlType);
			}
	}


	/**
	 * Builds a text node owned by this document; isSpace is passed straight to the KDText
	 * constructor.
	 */
	protected KDText createTextNode(boolean isSpace)
	{
		return new KDText(this, isSpace);
	}

	public Element createElement(String tagName)
	{
		// Only option elements can be created by name.
		if ("option".equalsIgnoreCase(tagName))
			return createElement(24);

		// Any other tag name is reported as unsupported and gives null, so script callers must
		// handle a null element.
		KDDOMImplementation.reportUnsupported("Document.createElement");
		return null;
	}
	
	public DocumentFragment	createDocumentFragment()
	{
		// Like the remaining DOM factory methods below, this only reports that it is unsupported
		// and returns null.
		KDDOMImplementation.reportUnsupported("Document.createDocumentFragment");
		return null;
	}

	public Text createTextNode(String data)
	{
		KDDOMImplementation.reportUnsupported("Document.createTextNode");
		return null;
	}

	public Comment createComment(String data)
	{
		KDDOMImplementation.reportUnsupported("Document.createComment");
		return null;
	}
		
	public CDATASection	createCDATASection(String data)
	{
		KDDOMImplementation.reportUnsupported("Document.createCDATASection");
		return null;
	}

	public ProcessingInstruction createProcessingInstruction(String target, String data)
	{
		KDDOMImplementation.reportUnsupported("Document.createProcessingInstruction");
		return null;
	}
		
	public Attr createAttribute(String name)
	{
		KDDOMImplementation.reportUnsupported("Document.createAttribute");
		return null;
	}

	public EntityReference createEntityReference(String name)
	{
		KDDOMImplementation.reportUnsupported("Document.createEntityReference");
		return null;
	}
	
	public Node importNode(Node importedNode, boolean deep)
	{
		KDDOMImplementation.reportUnsupported("Document.importNode");
		return null;
	}

	public Element createElementNS(String namespaceURI, String qualifiedName)
	{
		KDDOMImplementation.reportUnsupported("Document.createElementNS");
		return null;
	}

	public Attr createAttributeNS(String namespaceURI, String qualifiedName)
	{
		KDDOMImplementation.reportUnsupported("Document.createAttributeNS");
		return null;
	}

	public NodeList getElementsByTagNameNS(String namespaceURI, String localName)
	{
		KDDOMImplementation.reportUnsupported("Document.getElementsByTagNameNS");
		return null;
	}

	private String mMetaRefresh;

	public String getMetaRefresh()
	{
		return mMetaRefresh;
	}

	/*package*/ void setMetaRefresh(String refresh)
	{
		mMetaRefresh = refresh;
	}

	public String getCharset()
	{
		// The charset is kept in the header-string table under "charset", so setCharset and
		// response headers share one store.
		return getHeaderString("charset");
	}

	public void setCharset(String charset)
	{
		addHeaderString("charset", charset);
	}


	private int mLastModified;

	public void setLastModifiedInt(int lastModified)
	{
		mLastModified = lastModified;
	}

	public String getLastModified()
	{
		// A timestamp of 0 means none was set and gives an empty string.
		if (mLastModified == 0)
			return "";

		Date date = new Date(mLastModified);
		String dayOfWeek = date.getDayString();
		int day = date.getDay();
		String month = date.getMonthString();
		int year = date.getYear();
		int hours = date.getHours();
		int minutes = date.getMinutes();
		int seconds = date.getSeconds();

		// Builds "day, date month year h:m:s GMT". The numbers are appended without zero padding,
		// so 9 hours, 5 minutes and 3 seconds print as "9:5:3".
		StringBuffer buf = new StringBuffer();		
		buf.append(dayOfWeek);
		buf.append(", ");
		buf.append(day);
		buf.append(' ');
		buf.append(month);
		buf.append(' ');
		buf.append(year);
		buf.append(' ');
		buf.append(hours);
		buf.append(':');
		buf.append(minutes);
		buf.append(':');
		buf.append(seconds);
		buf.append(' ');
		buf.append("GMT");

		return buf.toString();
	}

	/*
	 * The currently focused element (widget or whatever).
	 * This can be null.
	 */
	private Focusable mFocus;

	/*
	 * The currently focused child of the currently focused
	 * element, for elements whose children take focus (image
	 * maps). Null when the focus itself is the focused node,
	 * and always null when there is no focus.
	 */
	private KDHTMLElement mFocusChild;

	/*
	 * The Vector of Focusable KDNodes, if any.
	 * It is sorted lazily by ensureFocusableSorted().
	 */
	private Vector mFocusableSet;

	/**
	 * Starting capacity of the focusable Vector created in initFields; the Vector grows beyond it
	 * as needed.
	 */
	static final int INITIAL_FOCUSABLE_SIZE = 20;

	/*
	 * True if the mFocusableSet is sorted.
	 * This gets set true by ensureFocusableSorted() and cleared
	 * by addFocusable()
	*/
	private boolean mFocusableSetSorted;

	private static final int NEWLINE_NUDGE = 7;

	static final int ENSURE_VISIBLE_POLICY_HOTZONE = 0;
	static final int ENSURE_VISIBLE_POLICY_SCREEN = 1;
	static final int ENSURE_VISIBLE_POLICY = 0;
	/**
	 * The hot zone used by ensureFocusInRect sits 30 pixels inside the top and bottom of the view.
	 * While the focus is still partly visible, one step scrolls at most 30 pixels.
	 */
	static final int ENSURE_VISIBLE_HOTZONE_MARGIN = 30;
	static final int ENSURE_VISIBLE_SCROLL_CAP = 30;
	static final int HOTZONE_INSET = 2;

	static final int POLICY_TRADITIONAL = 0;
	static final int POLICY_DIRECT = 1;
	static final int DIRECT_NAVIGATION_BASELINE_DEVIATION = 5;

	/**
	 * Orders focusables by document baseline (y plus baseline) and then by left x. Baselines
	 * within 5 pixels count as equal, so items on one visual line sort left to right. Example: A
	 * has baseline 100 and left 50, B has baseline 103 and left 10; the difference of 3 makes the
	 * baselines equal, and A sorts after B. mComparatorPoint exists only while
	 * ensureFocusableSorted runs, so compare cannot be called at any other time.
	 */
	public int compare(Object key1Obj, Object key2Obj)
	{
		Focusable node1;
		int left1;
		int base1;

		node1 = (Focusable)key1Obj;
		node1.getDocumentXY(mComparatorPoint);
		left1 = mComparatorPoint.h;
		base1 = mComparatorPoint.v + node1.getBaseline();

		Focusable node2;
		int left2;
		int base2;

		node2 = (Focusable)key2Obj;
		node2.getDocumentXY(mComparatorPoint);
		left2 = mComparatorPoint.h;
		base2 = mComparatorPoint.v + node2.getBaseline();

		/*
		 * Check to see if the two nodes are basically on the same
		 * line via the 5 pixel slop factor check...
		 */
		int  dif = base1 - base2;
		if ( dif < 0 )
			dif = -dif;
		if ( dif <= 5 )  // kPixelSloppyFactor
			base1 = base2;

		if (base1 < base2)
			return -1;
		if (base1 > base2)
			return 1;
		if (left1 < left2)
			return -1;
		if (left1 > left2)
			return 1;
		return 0;
	}

	/*
	 * The point used for sorting.
	*/
	private Point mComparatorPoint;

	void addFocusable(Focusable f)
	{
		// A focusable that is already in the set is ignored, so adding it twice has no effect.
		if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print("document.addFocusable(" + f + ')');

		if (f.getFocusableAdded() == true)
		{
			if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print("document.addFocusable node already added " + f);
			return;
			}

		/*
		 * Remove any ancestors already in the set; the node
		 * is only added if it lies under the body.
		 */
		KDNode node = f.getNode();
		// Walks up from the node's parent. Any ancestor already in the set is removed and
		// unmarked, so only the innermost focusable on a path stays. Every ancestor below the body
		// is cast to Focusable.
		KDNode parent = node.m_parentNode;
		while (parent != mBody && parent != this)
			{
			if (((Focusable)parent).getFocusableAdded() == true)
			{
				if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print("document.addFocusable removing parent " + parent);
				mFocusableSet.removeElement(parent);
				((Focusable)parent).setFocusableAdded(false);
				}
			parent = parent.m_parentNode;
			}

		// The node is added only if the walk reached the body; nodes outside the body, such as
		// those in the head, never enter the set.
		if (parent == mBody)
			{
			mFocusableSet.addElement(f);
			f.setFocusableAdded(true);
			}

		/* Mark the focusable set as touched */
		mFocusableSetSorted = false;
		}

	/**
	 * Counts the focusables; mFocusableSet is created in initFields, so it is never null here.
	 */
	public int getFocusableNodesCount()
	{
		return mFocusableSet.size();
		}

	void ensureFocusableSorted()
		{
		// Sorts only when addFocusable has changed the set since the last sort. The comparator's
		// scratch point is created just for the sort and dropped afterwards.
		if (mFocusableSetSorted == false)
		{
			int t = 0;

			if (KDEBUG.DEBUG_VERBOSE)
			{
				t = Hardware.getSystemTime();
				}
			mComparatorPoint = new Point();			
			synchronized(mFocusableSet) {
				Collections.sort(mFocusableSet, this);
			}
			mComparatorPoint = null;

			mFocusableSetSorted = true;
			if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print("document.ensureFocusableSorted(): " + mFocusableSet.size() + " sorted in " + (Hardware.getSystemTime() - t) + " ms");
			}
		}
		
	void dumpFocusables()
	{
		ensureFocusableSorted();

		int num = mFocusableSet.size();
		Point p = new Point();

		for (int i = 0; i < num; i++)
		{
			Focusable node = (Focusable)mFocusableSet.elementAt(i);
			node.getDocumentXY(p);

			int baseline = node.getBaseline();
			int centerX = node.getCenterX();

			KDEBUG.print("focusable[" + i + "] = " + node + "x,y = " + p.h + ',' + p.v + " b,cX = " + baseline + ',' + centerX);	
			}
		}
	
	/*
	 * We are at an object at the given location. Try to locate
	 * something moving "down" the screen. We ignore the next object
	 * if it is basically on the same line.
	*/
	int findBestOnNextLine(int current, int x)
	{
		// Finds the focusable on the next line down whose centre is closest to x. The first later
		// item whose baseline is at least 7 pixels below the current one fixes that line. The scan
		// then goes on until an item lies 7 pixels below that line, keeping the smallest distance
		// between centre and x; ties keep the earlier index. Example: x 120 and centres 40, 110
		// and 200 on that line give distances 80, 10 and 80, so the item at 110 wins. The result
		// is -1 if no later item is lower.
		ensureFocusableSorted();

		Focusable node;
		Focusable curNode;
		int num;
		int i;
		int y = -1;
		int diff;
		int bestDistance;
		int bestIndex;
		int ndocMaxY;
		Point p =  new Point();

		curNode = (Focusable)mFocusableSet.elementAt(current);
		curNode.getDocumentXY(p);
		int b = curNode.getBaseline();
		int curNDocMaxY = p.v + b;

		num = mFocusableSet.size();
		for (i = current + 1; i < num; i++)
		{
			node = (Focusable)mFocusableSet.elementAt(i);
			node.getDocumentXY(p);
			b = node.getBaseline();
			ndocMaxY = p.v + b;
			if ( ndocMaxY >= (curNDocMaxY + 7/*kPixelSloppyFactor*/) )
			{
				curNDocMaxY = ndocMaxY;
				int center = node.getCenterX();
				y = p.h + center;
				break;
				}
			}

		if (y == -1)
			return -1;
				
		/* Now, we need to get the closest thing */
		bestIndex = i;
		diff = y - x;
		if (diff == 0)
			return bestIndex;

		bestDistance = diff;
		if (diff < 0)
			bestDistance = -bestDistance;
		for (i++; i < num; i++)
		{
			node = (Focusable)mFocusableSet.elementAt(i);
			node.getDocumentXY(p);
			b = node.getBaseline();
			ndocMaxY = p.v + b;
			if ( ndocMaxY >= (curNDocMaxY + 7/*kPixelSloppyFactor*/) )
				break;
				
			y = p.h + node.getCenterX();
			diff = y - x;
			if (diff < 0)
				diff = -diff;
			if (diff < bestDistance)
				{
				bestDistance = diff;
				bestIndex = i;
				}
			}
	
		return bestIndex;
	}

	/*
	 * We are at an object at the given location. Try to locate
	 * something moving "up" the screen. We ignore the previous object
	 * if it is basically on the same line.
	*/
	
	int findBestOnPreviousLine(int current, int x)
	{
		// The mirror of findBestOnNextLine. It scans backwards for the first item at least 7
		// pixels above the current baseline, then keeps the item on that line whose centre is
		// closest to x. The result is -1 when nothing lies above.
		ensureFocusableSorted();

		Focusable node;
		int i;
		int y = -1;
		int diff;
		int bestDistance;

		int bestIndex;
		int ndocMinY;

		Point p =  new Point();

		Focusable curNode = (Focusable)mFocusableSet.elementAt(current);
		curNode.getDocumentXY(p);
		int b = curNode.getBaseline();
		int curNDocMinY = p.v + b;

		for (i = current - 1; i >= 0; i--)
			{
			node = (Focusable)mFocusableSet.elementAt(i);
			node.getDocumentXY(p);
			b = node.getBaseline();
			ndocMinY = p.v + b;
			if ( ndocMinY <= (curNDocMinY - 7/*kPixelSloppyFactor*/) )
				{
				curNDocMinY = ndocMinY;
				y = p.h + node.getCenterX();
				break;
				}
			}

		if (y == -1)
			return -1;
		
		bestIndex = i;
		diff = y - x;
		if (diff == 0)
			return bestIndex;

		bestDistance = diff;
		if (diff < 0)
			bestDistance = -bestDistance;

		for (i--; i >= 0; i--)
			{
			node = (Focusable)mFocusableSet.elementAt(i);

			node.getDocumentXY(p);
			b = node.getBaseline();
			ndocMinY = p.v + b;
			if ( ndocMinY <= (curNDocMinY - 7/*kPixelSloppyFactor*/) )
				break;

			y = p.h + node.getCenterX();
			diff = y - x;
			if (diff < 0)
				diff = -diff;
				
			if (diff < bestDistance)
				{
				bestDistance = diff;
				bestIndex = i;
				}
			}
	
		return bestIndex;
		}

	/*package*/ Focusable getFocus()
	{
		return mFocus;
		}
	
	/*package*/ KDHTMLElement getFocusChild()
	{
		return mFocusChild;
		}

	static boolean nodeInFocus(KDNode node)
	{
		// True only when the focus is a KDNode that is the node itself or one of its ancestors. A
		// null or non-node focus gives false.
		Focusable focus = node.mDoc.mFocus;
		if (!(focus instanceof KDNode))
			return false;

		for (KDNode n = (KDNode)focus; node != null; node = node.m_parentNode)
			{
			if (node == n)
				return true;
			}

		return false;
	}

	static boolean nodeIsFocus(KDNode node)
	{
		KDHTMLDocument doc = node.mDoc; 
		boolean ret = false;

		// True only when the node is the focus itself; while an image map child has focus, the map
		// is not counted as the focus.
		if (doc.mFocus == node && doc.mFocusChild == null)
			ret = true;
	
		return ret;
	}

	/*package*/ KDNode getFocusNode()
	{
		// For an image map the focused child is the real focus node, and it may be null; other
		// focusables give their own node.
		if (mFocus != null)
			{
			if (mFocus instanceof ImageMapFocusable)
				return mFocusChild;

			return mFocus.getNode();
			}
			
		return null;
	}

	private Focusable mNewFocus;
	private KDHTMLElement mNewFocusChild;
	private boolean mSendOnFocus;

	int m_trackingX;
	int m_navigationPolicy;
	private int m_scroll;
	private boolean m_inFromAbove;

	void setFocus(Focusable newFocus, KDHTMLElement newChildFocus, boolean sendOnFocus)
	{
		if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print("setFocus(" + newFocus + ',' + newChildFocus + ')');
		// Only records the request. Nothing changes, and no event fires, until moveFocus applies
		// the pending values, normally from updateFrobulator.
		mNewFocus = newFocus;
		mNewFocusChild = newChildFocus;
		mSendOnFocus = sendOnFocus;
 	}

	void setFocus(Focusable newFocus, boolean sendOnFocus)
	{
		setFocus(newFocus, null, sendOnFocus);
	}

	void setBlur(Focusable oldFocus)
	{
		// Clears the pending focus only if oldFocus is the focus already applied.
		if (mFocus == oldFocus)
			setFocus(null, false);
	}
	
	void setFocus(int index)
	{
		// Sorts first, so the index refers to the baseline order used by navigation.
		ensureFocusableSorted();

		if (index > 0 && index < mFocusableSet.size())
		{
			setFocus((Focusable)mFocusableSet.elementAt(index), false);
			}
	}

	int getFocusIndex()
	{
		// Gives the position in the focusable set, or -1 when there is no focus or the focus is
		// not in the set.
		if (mFocus != null)
			return mFocusableSet.indexOf(mFocus);
		else
			return -1;
	}
	
	boolean moveFocus()
	{
		return moveFocus(false);
	}
	
	boolean moveFocus(boolean inFromAbove)
	{
		if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print("moveFocus(0)");
		// When the pending focus equals the applied one, nothing is fired or redrawn, and the
		// result is false.
		if (mFocus == mNewFocus && mFocusChild == mNewFocusChild)
		{
			if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print("moveFocus(0) nothing to do");
			return false;
			}

		// The event with code 4 is fired on the old focus node and the event with code 5 on the
		// new one, the second only when mSendOnFocus is set. Both are fired before mFocus is
		// replaced, while the old focus is still current.
		if (mFocus != null)
			{
			KDNode node;
			if (mFocusChild != null)
				node = mFocusChild;
			else
				node = mFocus.getNode();
				
			if (node != null && node instanceof KDHTMLElement)
			{
				if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print("moveFocus(0) sending onBlur to " + node);			
				KDHTMLElement el = (KDHTMLElement)node;
				KUtils.fireEvent((KDHTMLElement)el, null, 4);
				}
			}
		
		if (mNewFocus != null)
			{
			KDNode node;
			if (mNewFocusChild != null)
				node = mNewFocusChild;
			else
				node = mNewFocus.getNode();

			if (node != null && node instanceof KDHTMLElement && mSendOnFocus == true)
			{
				if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print("moveFocus(ONBLUR) sending onFocus to " + node);			
				KDHTMLElement el = (KDHTMLElement)node;
				KUtils.fireEvent((KDHTMLElement)el, null, 5);
				}
			}

		if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print("moveFocus(MAIN)");
		// The old focus is redrawn without its highlight: an image map child through invalidate,
		// anything else through loseUIFocus. This happens before the new focus takes over.
		if (mFocus != null)
			{
			if (mFocusChild != null)
				{
				if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print("moveFocus(0) invalidating " + mFocusChild);
				((ImageMapFocusable)mFocus).invalidate(mFocusChild);
				}
			else
				{
				if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print("moveFocus(0) invalidating " + mFocus);
				mFocus.loseUIFocus();
				}
			}

		mFocus = mNewFocus;
		mFocusChild = mNewFocusChild;

		if (mNewFocus != null)
			{
			if (mNewFocusChild != null)
				{
				if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print("moveFocus(0) invalidating " + mNewFocusChild);
				((ImageMapFocusable)mNewFocus).invalidate(mNewFocusChild);
				}
			else
				{
				if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print("moveFocus(0) invalidating " + mNewFocus);
				// inFromAbove tells the new focus that navigation came downward, as
				// handleNavigation records in m_inFromAbove.
				mNewFocus.takeUIFocus(inFromAbove);
				}
			}

		return true;
		}

	static int getDocumentCenterX(Focusable f)
	{
		// Document x of the focusable plus its centre offset, which is the column that vertical
		// navigation tracks.
		Point p = new Point();
		f.getDocumentXY(p);
		int center = f.getCenterX();
		return p.h + center;
		}

	void getNextTabRight(Object[] rv)
	{
		// rv carries the current focusable and child in, and the next pair out. An image map first
		// moves to its next child. After that the next focusable in sorted order is chosen, or the
		// first one when there is no focus. A focusable missing from the set gives indexOf -1, so
		// index 0 is chosen. Past the last item, rv[0] becomes null.
		ensureFocusableSorted();

		int num;
		int i;
		Focusable f;
		Focusable curf;
		KDHTMLElement child;
		KDHTMLElement curChild;
		
		curf = (Focusable)rv[0];
		curChild = (KDHTMLElement)rv[1];

		// assume no little focusables.
		f = curf;
		child = null;
		int next = -1;

		if (curChild != null)
			{
			child = curf.getNextFocusableChild(curChild);
			}
			
		if (child == null)
			{
			f = null;
			num = mFocusableSet.size();
			
			if (curf == null)
				{
				if (num > 0)
				next = 0;
				}
			else
				{
				i = mFocusableSet.indexOf(curf);
				if (i + 1 < num)
					next = i + 1;
				}

			if (next != -1)
				{
				f = (Focusable)mFocusableSet.elementAt(next);
				child = f.getNextFocusableChild(null);
				}
			}
				
		rv[0] = f;
		rv[1] = child;
		}

	void getNextTabLeft(Object[] rv)
	{
		// The reverse of getNextTabRight. With no focus the last focusable is chosen; at index 0,
		// or for a focusable missing from the set, rv[0] becomes null.
		ensureFocusableSorted();

		int num; 
		int i;
		Focusable f;
		Focusable curf;
		KDHTMLElement child;
		KDHTMLElement curChild;
		
		curf = (Focusable)rv[0];
		curChild = (KDHTMLElement)rv[1];

		f = curf;
		child = null;
		int next = -1;

		if (curChild != null)
			{
			child = curf.getPreviousFocusableChild(curChild);
			}
			
		if (child == null)
			{
			f = null;
			if (curf == null)
				{
				num = mFocusableSet.size();
				if (num > 0)
				next = num - 1;
				}
			else
				{
				i = mFocusableSet.indexOf(curf);
				if (i > 0)
					next = i - 1;
				}

			if (next != -1)
				{
				f = (Focusable)mFocusableSet.elementAt(next);
				child = f.getPreviousFocusableChild(null);
				}
			}
				
		rv[0] = f;
		rv[1] = child;
		}

	int getNextTabDownXY(int trackingX, Object[] rv)
	{
		// Keeps a tracking column so that repeated down moves stay in one column; -1 means the
		// column is taken from the current item. Inside an image map the column becomes a dx
		// relative to the map. Example: a map at x 200 and a child spanning 10 to 30 give centre
		// 20, tracking x 220 and dx 20. The return value is the column used, which
		// handleNavigation stores in m_trackingX.
		ensureFocusableSorted();
		int num;
		int i;
		int dx;
		Point p;
		Focusable f;
		Focusable curf;
		KDHTMLElement child;
		KDHTMLElement curChild;
		int center;
			
		curf = (Focusable)rv[0];
		curChild = (KDHTMLElement)rv[1];

		/*
		 * Try to get the next child further down the current thing
		 * that we are looking at.
		 */

		f = curf;
		child = null;
		int next = -1;

		if (curChild != null)
			{
			p = new Point();
			curf.getDocumentXY(p);

		
			if (trackingX == -1)
				{
				Rect bounds = new Rect();
				ImageMapFocusable imf = (ImageMapFocusable)curf;
				imf.getBounds(curChild, bounds);
				center = (bounds.left + bounds.right) / 2;
				trackingX = p.h + center;
				}

			dx = trackingX - p.h;
			child = ((ImageMapFocusable)curf).findBestOnNextLine(curChild, dx);
			}
			
		if (child == null)
			{
			f = null;
			num = mFocusableSet.size();
			
			if (curf == null)
				{
				if (num > 0)
					{
					next = 0;
					f = (Focusable)mFocusableSet.elementAt(next);
					// get the center from there
					center = getDocumentCenterX(f);
					trackingX = center;
					}
				}
			else
				{
				if (trackingX == -1)
					trackingX = getDocumentCenterX(curf);

				i = mFocusableSet.indexOf(curf);
				next = findBestOnNextLine(i, trackingX);
				}

			if (next != -1)
				{
				f = (Focusable)mFocusableSet.elementAt(next);
				if (f instanceof ImageMapFocusable)
					{
					p = new Point();
					f.getDocumentXY(p);
					dx = trackingX - p.h;
					child = ((ImageMapFocusable)f).findBestOnNextLine(null, dx);
					}
				}
			}
				
		rv[0] = f;
		rv[1] = child;
		return trackingX;		
		}

	int getNextTabUpXY(int trackingX, Object[] rv)
	{
		// The upward twin of getNextTabDownXY. With no focus it starts at the last focusable, and
		// only when the set holds more than one item. Image map children are picked with
		// findBestOnPreviousLine.
		ensureFocusableSorted();

		int num;
		int i;
		int dx;
		Point p;
		Focusable f;
		Focusable curf;
		KDHTMLElement child;
		KDHTMLElement curChild;
		int center;
			
		curf = (Focusable)rv[0];
		curChild = (KDHTMLElement)rv[1];

		// assume no little focusables.
		f = curf;
		child = null;
		int next = -1;

		if (curChild != null)
			{
			p = new Point();
			curf.getDocumentXY(p);
		
			if (trackingX == -1)
				{
				Rect bounds = new Rect();
				ImageMapFocusable imf = (ImageMapFocusable)curf;
				imf.getBounds(curChild, bounds);
				center = (bounds.left + bounds.right) / 2;
				trackingX = p.h + center;
				}

			dx = trackingX - p.h;
			child = ((ImageMapFocusable)curf).findBestOnPreviousLine(curChild, dx);
			}
			
		if (child == null)
			{
			f = null;
			if (curf == null)
				{
				num = mFocusableSet.size();
				if (num > 1)
					{
					i = num - 1;
					f = (Focusable)mFocusableSet.elementAt(i);
					center = getDocumentCenterX(f);
					trackingX = center;
					next = i;
					}
				}
			else
				{
				if (trackingX == -1)
					{
					trackingX = getDocumentCenterX(curf);
					}
				i = mFocusableSet.indexOf(curf);
				next = findBestOnPreviousLine(i, trackingX);
				}

			if (next != -1)
				{
				f = (Focusable)mFocusableSet.elementAt(next);
				if (f instanceof ImageMapFocusable)
					{
					p = new Point();
					f.getDocumentXY(p);
					dx = trackingX - p.h;
					child = ((ImageMapFocusable)f).findBestOnPreviousLine(null, dx);
					}
				}
			}
				
		rv[0] = f;
		rv[1] = child;
		return trackingX;		
		}

	void getFirstTabInBox(int left, int top, int right, int bottom, Object[] rv)
	{
		// Picks the first focusable in sorted order whose document rect overlaps the box; the
		// edges count as overlap. For an image map it then looks for the first child whose bounds,
		// offset by the map's top-left, overlap the box. A map with no such child gives a null
		// result.
		ensureFocusableSorted();

		Focusable f = null;
		KDHTMLElement child = null;
		int i;
		Rect r = new Rect();
		int num = mFocusableSet.size();
		
		/*
		 * Find the first focusable that intersects the box.
		 */
		for (i = 0; i < num; i++)
			{
			f = (Focusable)mFocusableSet.elementAt(i);
			f.getDocumentRect(r);
			if (r.right >= left && r.left <= right
					&& r.bottom >= top && r.top <= bottom)
				break;
			}

		if (i == num)
			f = null;
		
		if (f instanceof ImageMapFocusable)
			{
			/*
			 * Find the first child that intersects the box.
			*/
			child = null;
			ImageMapFocusable im = (ImageMapFocusable)f;
			int top2 = r.top;
			int left2 = r.left;
			
			while ((child = im.getNextFocusableChild(child)) != null)
				{
				im.getBounds(child, r);
				if (top2 + r.bottom < top || top2 + r.top > bottom
						|| left2 + r.right < left || left2 + r.left > right)
					continue;
				break;
				}

			if (child == null)
				f = null;
			}

		rv[0] = f;
		rv[1] = child;
		}

	void getLastTabInBox(int left, int top, int right, int bottom, Object[] rv)
	{
		// Searches from the end of the sorted set for the last focusable that overlaps the box
		// vertically; horizontal position is not checked here. Image maps are searched the same
		// way for their last child that overlaps vertically.
		ensureFocusableSorted();

		Focusable f = null;
		KDHTMLElement child = null;
		int i;
		Rect r = new Rect();
		int num = mFocusableSet.size();

		for (i = num - 1; i >= 0; i--)
			{
			f = (Focusable)mFocusableSet.elementAt(i);
			f.getDocumentRect(r);

			if (r.bottom >= top && r.top <= bottom)
				break;
			}

		if (i < 0)
			f = null;

		if (f instanceof ImageMapFocusable)
			{
			/*
			 * Find the last child that intersects the box vertically.
			*/
			child = null;
			ImageMapFocusable im = (ImageMapFocusable)f;
			int top2 = r.top;

			while ((child = im.getPreviousFocusableChild(child)) != null)
				{
				im.getBounds(child, r);
				if (top2 + r.bottom < top || top2 + r.top > bottom)
					continue;
				break;
				}

			if (child == null)
				f = null;
			}

		rv[0] = f;
		rv[1] = child;
		}
	
	private final boolean isFocusInRect(Focusable f, KDHTMLElement el, Rect screen)
	{
		// The caller's rect is used as scratch to hold the focus bounds and is restored before
		// returning, so the caller still has its view rect afterwards. A null focusable gives
		// false.
		boolean rv = false;
		int left, top, right, bottom;

		if (f != null)
			{
			if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print("isFocusInRect: screen.rect = " + screen);

			/* intersect the two */
			left = screen.left;
			top = screen.top;
			bottom = screen.bottom;
			right = screen.right;
			screen.bottom = 0;
			screen.right = 0;
			screen.top = 0;
			screen.left = 0;

			Point p = new Point();
			if (el != null)
			{
				f.getDocumentXY(p);
				((ImageMapFocusable)f).getBounds(el, screen);
				screen.translate(p.h, p.v);
				}
			else
			{
				f.getDocumentRect(screen);
				}
				
			if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print("isFocusInRect: focus.rect = " + screen);
			rv = screen.intersects(left, top, right, bottom);
			if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print("isFocusInRect: rv = " + rv);

			screen.left = left;
			screen.top = top;
			screen.bottom = bottom;
			screen.right = right;
			}
			
		return rv;
		}

	boolean isFocusOnScreen()
	{
		Rect screen = new Rect();
	
		// Compares the focus with the rect the view currently shows.
		mView.getVisibleRect(screen);
		return isFocusInRect(getFocus(), getFocusChild(), screen);
	}
	
	/*
	 * Return the scroll distance needed to contain the focus in
	 * the given rectangle.
	 */
	
	int ensureFocusInRect(Rect rect, boolean forward)
		{
		// The rect passed in is overwritten with the focus bounds and is not restored. A null
		// focus needs no scroll.
		if (mFocus == null)
			return 0;

		int viewTop = rect.top;
		int viewBottom = rect.bottom;

		int focusTop, focusBottom;
		if (mFocusChild != null)
		{
			Point p = new Point();
			mFocus.getDocumentXY(p);
			((ImageMapFocusable)mFocus).getBounds(mFocusChild, rect);
			rect.translate(p.h, p.v);
		}
		else
		{
			mFocus.getDocumentRect(rect);
			}

		focusTop = rect.top;
		focusBottom = rect.bottom;

		int focusHeight = focusBottom - focusTop;

		int hotZoneMargin = ENSURE_VISIBLE_HOTZONE_MARGIN;
		
		/* This is a set amount of slop into the view. */
		int hotZoneTop = viewTop + hotZoneMargin;
		// The hot zone is the view shrunk by 30 pixels at top and bottom. No scroll is needed when
		// the focus lies strictly inside it, or when it is taller than it and covers it fully.
		int hotZoneBottom = viewBottom - hotZoneMargin;
		
		int hotZoneSize = hotZoneBottom - hotZoneTop;

		if (focusTop < hotZoneTop && focusBottom > hotZoneBottom)
			return 0;

		if (focusTop > hotZoneTop && focusBottom < hotZoneBottom)
			return 0;

		int scrollSize = 0;

		boolean visibleFlag = false;
		if (focusTop < viewBottom && focusBottom > viewTop)
			visibleFlag = true;	// visible if we intersect the view at all

		boolean visible = visibleFlag;
		// A focus taller than the hot zone is aligned by its top. Otherwise forward moves align
		// the bottom and backward moves align the top.
		if (focusHeight > hotZoneSize)
		{
			/*
			 * If the focus is bigger than the hot zone we
			 * always position the top.
			*/
			scrollSize = focusTop - hotZoneTop;
			}
		else if (forward == true)
		{
			/*
			 * Going forward we position the bottom of the focus
			 * inside the hot zone.
			*/
			scrollSize = focusBottom - hotZoneBottom;
			}
		else
		{
			scrollSize = focusTop - hotZoneTop;
			}

		/* cap the scroll while the focus is still visible */
		if (visible == true)
		{
			if (forward == true)
			{
				if (scrollSize > ENSURE_VISIBLE_SCROLL_CAP)
					scrollSize = ENSURE_VISIBLE_SCROLL_CAP;
				else if (scrollSize < 0)
					scrollSize = 0;
				}
			else
			{
				if (scrollSize < -ENSURE_VISIBLE_SCROLL_CAP)
					scrollSize = -ENSURE_VISIBLE_SCROLL_CAP;
				else if (scrollSize > 0)
					scrollSize = 0;
			}
		}	

		return -scrollSize;
		}
	
	void flushToScreen(int scroll)
		{
		// The redraw rect is changed into view coordinates in place, invalidated and then reset,
		// so it must not be read between those steps. The scroll is applied after the repaint is
		// requested.
		if (!mRedrawRect.isEmpty())
			{
			/* Translate the invalidation region and redraw */
			KView.translateDocumentToViewCoords(mRedrawRect);

			mView.invalidate(mRedrawRect);

			/* Reset the redraw rect */
			resetRedrawRect();
			}

		if (scroll != 0)
			mView.extraSimpleScroll(0, -scroll);		
		}
	
	/*
	 *	Magic navigation methods.
	 */

	static final int XXXX_LEFT = 19;
	static final int XXXX_RIGHT = 20;
	static final int XXXX_UP = 17;
	static final int XXXX_DOWN = 18;

	private static final int SCROLL_DONE = Integer.MIN_VALUE;

	static String directionToString(int direction)
		{
		switch (direction)
			{
			// Any value that is not left, right or up is printed as down.
			case XXXX_LEFT: return "XXXX_LEFT";
			case XXXX_RIGHT: return "XXXX_RIGHT";
			case XXXX_UP: return "XXXX_UP";
			}
		return "XXXX_DOWN";
		}
	
	int getNextTab(int command, Object[] rv)
	{
		// With no current focusable, rv is left untouched and -1 is returned, which ends the
		// search loop in handleNavigation.
		if (rv[0] == null)
			return -1;
		
		switch (command)
			{
			// Under the direct policy, up and down follow the tracking column and return the new
			// column. Under the traditional policy they step through tab order like right and
			// left, and return -1 to clear the column. Unknown commands give -2.
			case XXXX_DOWN:
			if ( m_navigationPolicy == POLICY_DIRECT )
				return getNextTabDownXY(m_trackingX, rv);
			getNextTabRight(rv);
			return -1;
				
			case XXXX_UP:
			if ( m_navigationPolicy == POLICY_DIRECT )
				return getNextTabUpXY(m_trackingX, rv);
			getNextTabLeft(rv);
			return -1;

			case XXXX_RIGHT:
			if ( m_navigationPolicy == POLICY_DIRECT )
				getNextTabRight(rv);
			else
				getNextTabRight(rv);
			return -1;

			case XXXX_LEFT:
			if ( m_navigationPolicy == POLICY_DIRECT )
				getNextTabLeft(rv);
			else
				getNextTabLeft(rv);
			return -1;
			}

		return -2;
	}

	private final int getFirstTab(int command, Object[] rv)
	{
		boolean forward = false;
		int focusY = -1;
		Rect rect = new Rect();
		TextCursor local = null;
			
		// Used when there is no focus: it finds a first focus in the visible area. The search
		// starts at the far edge of the selection, or else at the text cursor, and runs to the
		// view edge in the direction of travel.
		if (command == XXXX_RIGHT || command == XXXX_DOWN)
			forward = true;
		
		if (m_selection != null)
		{
			local = new TextCursor(null, 0);
			if (forward)
				{
				if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print(directionToString(command) + ": using selection.right to look for focus");
				m_selection.getRight(local);
				}	
			else
				{
				if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print(directionToString(command) + ": using selection.left to look for focus");
				m_selection.getLeft(local);
				}
			}

		if (local == null)
		{
			if (m_cursor != null)
			{
				if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print(directionToString(command) + ": using cursor to look for focus");
				local = m_cursor;
				}
			}
			
		if (local != null)
			{
			local.getDocumentRect(rect);
			if (forward)
				focusY = rect.bottom;
			else
				focusY = rect.top;
			}
			
		mView.getVisibleRect(rect);
		
		int top = rect.top;
		int bottom = rect.bottom;
		if (focusY != -1)
			{
			if (forward)
				top = focusY;
			else
				bottom = focusY;
			}

		if (forward)
			{
			if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print(directionToString(command) + ": looking forward in top,bottom = " + top + ',' + bottom + " to find first focus");
			getFirstTabInBox(rect.left, top, rect.right, bottom, rv);
			// When nothing is found past the reference point, the search turns to the other side
			// of it, inset 3 pixels from the view edge, and takes the item nearest the reference
			// point.
			if (rv[0] == null && top != rect.top)
				{
				/*
				 * We didn't find anything below the cursor, so go
				 * looking up to the top of the view.
				 */
				bottom = top;
				top = rect.top + 3;
				if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print(directionToString(command) + ": looking backward in top.bottom = " + top + ',' + bottom + " to find first focus");
				getLastTabInBox(rect.left, top, rect.right, bottom, rv);
				}
			}
		else
			{
			if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print(directionToString(command) + ": looking backward in top,bottom = " + top + ',' + bottom + " to find first focus");
			getLastTabInBox(rect.left, top, rect.right, bottom, rv);
			if (rv[0] == null && bottom != rect.bottom)
				{
				/*
				 * We didn't find anything above the cursor, so go
				 * looking down to the bottom of the view.
				 */
				top = bottom;
				bottom = rect.bottom - 3;
				if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print(directionToString(command) + ": looking forward from top,bottom = " + top + ',' + bottom + " to find first focus");
				getFirstTabInBox(rect.left, top, rect.right, bottom, rv);
				}
			}

		// No tracking column is set up, so the next move computes one from the new focus.
		return -1;
		}
	
	/*
	 * Return true if the focus overlaps the screen vertically but
	 * lies entirely to its right or left.
	 */
	private final static boolean offscreenRightLeft(Focusable f, KDHTMLElement el, Rect screen)
	{
		// The view rect is used as scratch and restored on exit. A focus that overlaps the view
		// vertically but lies wholly to its left or right is rejected by focusIsViable.
		boolean rv = false;
		int left, top, right, bottom;

		if (f != null)
			{
			left = screen.left;
			top = screen.top;
			bottom = screen.bottom;
			right = screen.right;

			f.getDocumentRect(screen);
			rv = false;
			if (screen.bottom >= top && screen.top <= bottom)
				if (screen.right < left || screen.left > right)
					rv = true;

			screen.left = left;
			screen.top = top;
			screen.bottom = bottom;
			screen.right = right;
			}
			
		return rv;
		}
		
	private static final boolean focusIsViable(Focusable f, KDHTMLElement el, Rect view)
	{
		boolean rv = false;

		// A candidate is usable only if it accepts UI focus and is not beside the visible area.
		if (f.canTakeUIFocus() == true
				&& offscreenRightLeft(f, el, view) == false)
		{
			rv = true;
			}

		return rv;
		}
		
	boolean handleNavigation(KDHTMLEvent event)
	{
		boolean forward = false;
		int direction = event.mData;
		
		// Only the four direction commands are handled; any other mData returns false so
		// handleEventCallback tries the next handler.
		switch (direction)
		{
			case XXXX_UP:
			case XXXX_LEFT:
				break;

			case XXXX_DOWN:
			case XXXX_RIGHT:
				forward = true;
				break;
			
			default:
				return false;
			}	

		if (KDEBUG.DEBUG_VERBOSE)
			{
			if ( m_navigationPolicy == POLICY_DIRECT )
				KDEBUG.print(directionToString(direction) + ": navigation policy: direct");	
			else
				KDEBUG.print(directionToString(direction) + ": navigation policy: traditional");	
			}

		Object[] rv = new Object[2];
		int newTrackingX = -1;
		boolean haveFirstTab = false;

		// With no focus the first candidate comes from getFirstTab, and the first pass of the loop
		// below uses that result instead of calling getNextTab.
		if (mFocus == null)
			{
			newTrackingX = getFirstTab(direction, rv);
			haveFirstTab = true;
			}
		else
			{
			rv[0] = mFocus;
			rv[1] = mFocusChild;
			}
			
		// Navigation always runs in normal mode, so an active text cursor is dropped here, and any
		// selection is cleared.
		if (!setHandleMode(MODE_NORMAL, forward))
			return false;

		whackSelection();
		
		Focusable focus = null;
		KDHTMLElement focusChild = null;
		Rect viewRect = new Rect();
		mView.getVisibleRect(viewRect);

		// Steps past candidates that cannot take focus or lie beside the view, until a usable one
		// is found or the list runs out with null.
		do {
			if (haveFirstTab == false)
				newTrackingX = getNextTab(direction, rv);

			haveFirstTab = false;
			focus = (Focusable)rv[0];
			focusChild = (KDHTMLElement)rv[1];
		} while (focus != null && focusIsViable(focus, focusChild, viewRect) == false);

		if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print("getNextTab(): next focus = " + focus + " focusChild = " + focusChild + " currentX = " + newTrackingX);
		// A candidate on screen becomes the pending focus. Otherwise the page scrolls 10 pixels:
		// updateFrobulator passes -m_scroll to the view, so a forward move scrolls by +10.
		if (isFocusInRect(focus, focusChild, viewRect))
			{
			if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print(directionToString(direction) + ": doing focus change");
			m_trackingX = newTrackingX;
			setFocus(focus, focusChild, /* sendOnFocus */ true);
			m_inFromAbove = forward;
			}
		else
			{
			if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print(directionToString(direction) + ": doing simple scroll");
			/*
			 * No focus on screen, so just scroll a little.
			*/
			if (forward == true)
				{
				m_scroll = -10;
				}
			else
				{
				m_scroll = 10;
				}
			}

		return true;
		}
		
	
	void setDirectNavigation(boolean direct)
	{
		if (direct == true)
			m_navigationPolicy = POLICY_DIRECT;
		else
			m_navigationPolicy = POLICY_TRADITIONAL;
		}

	boolean getDirectNavigation()
	{
		boolean direct = false;

		if (m_navigationPolicy == POLICY_DIRECT)
			direct = true;
		
		return direct;
		}
	
	private final boolean widgetTakesKeys(Focusable f)
	{
		/*
		 * Textareas and text inputs are the only ones that get
		 * to deal with KEYDOWN/KEYUP events.
		 */
		if (f instanceof KDHTMLTextAreaElement)
			return true;

		if (f instanceof KDHTMLInputElement)
			{
			int type;
				
			type = ((KDHTMLInputElement)f).getInputType();
			switch (type)
				{
				case 1:
				case 2:
					return true;
				}
			}
		
		return false;
		}

	/*
	 * Determine if the widget maps a CR to a click.
	 */
	private final boolean widgetMapsCR(Focusable f)
	{
		// Inputs of the listed types, and any other HTML element, turn Enter into a click. Text
		// areas, selects and other inputs do not. An image map does so only while a child has
		// focus, and a null focus gives false.
		if (f instanceof KDHTMLTextAreaElement)
			return false;

		if (f instanceof KDHTMLSelectElement)
			return false;

		if (f instanceof KDHTMLInputElement)
			{
			switch (((KDHTMLInputElement)f).getInputType())
				{
				case 0:
				case 3:
				case 4:
				case 5:
				case 6:
				case 8:
				case 9:
					return true;
				}

			return false;
			}

		if (f instanceof KDHTMLElement)
			return true;

		/*
		 * An image map only maps a CR when one of its children has focus.
		 */
		if (f instanceof ImageMapFocusable)
			{
			if (mFocusChild != null)
				return true;
			}

		return false;
		}

	/*
	 * Determine if the widget sends a form submit for a CR.
	 */
	private final boolean widgetSubmitsCR(Focusable f)
	{
		// Inputs of types 1 and 2 submit on Enter. handleEvent checks this before widgetMapsCR, so
		// these inputs never turn Enter into a click.
		if (f instanceof KDHTMLInputElement)
			{
			switch (((KDHTMLInputElement)f).getInputType())
				{
				case 1:
				case 2:
					return true;
				}
			}
			
		return false;
		}
	
	public boolean handleEvent(Event e)
	{
		boolean handled = false;

		if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print("KDHTMLDocument.handleEvent() for event = " + e + ", type = " + e.type + ", what = " + e.what + ", modifiers = " + e.modifiers);
		// Translates a native event into a queued command and returns whether it was taken.
		// Nothing is acted on here; each command is carried out later when its queued event
		// reaches handleEventCallback.
		switch (e.type)
		{
			case -76:
			// The 'X' and 'Z' keys toggle the text cursor, unless the focus is a widget that takes
			// keys itself.
			if (widgetTakesKeys(mFocus) == false)
				{
				if ( e.what == 'X' || e.what == 'Z')
					{
					queueEvent(e, COMMAND_CURSOR_TOGGLE);
					handled = true;
					}
				}
			break;
			
			case -8:
			switch (e.what)
				{
				case -32:
					{
					// The modifier with value 128 turns direction 1 into 3 and 2 into 4. Without
					// it, 1, 2, 3 and 4 queue tab up, down, left and right; with it, directions 1
					// and 2 queue tab left and right instead.
					int command = KView.convertNavigationToDirection(e.data);
					if (e.modifierIsActive(128))
						{
						if (command == 1)
							command = 3;
						else if (command == 2)
							command = 4;
						}
					if (command == 1)
						{
							queueEvent(e, COMMAND_TAB_UP);
							handled = true;
						}
					else if (command == 4)
						{
							queueEvent(e, COMMAND_TAB_RIGHT);
							handled = true;
						}
					else if (command == 3)
						{
							queueEvent(e, COMMAND_TAB_LEFT);
							handled = true;
						}
					else if (command == 2)
						{
							queueEvent(e, COMMAND_TAB_DOWN);
							handled = true;
						}
					}
					break;

					case -10:
					case -1:
					if ((e.modifiers & 0x13) == 0)
						{
						queueEvent(e, COMMAND_TAB_RIGHT);
						handled = true;
						}
					break;

					case -8:
					// In normal mode without modifier bit 1, an arrow queues a tab command, and
					// only when none of the modifier bits in 0x113 are set. Otherwise the cursor
					// command is queued with the modifiers ORed in. Modifier bit 1 then lands on
					// COMMAND_SELECTION and bit 2 on COMMAND_CURSOR_META, so handleCursor extends
					// the selection or moves by words or pages.
					if (m_handleMode != MODE_CURSOR
							&& (e.modifiers & 1) == 0)
						{
							if ((e.modifiers & 0x113) == 0)
							{
								queueEvent(e, COMMAND_TAB_DOWN);
								handled = true;
								}
						}
						else
						{
							queueEvent(e, COMMAND_CURSOR_DOWN | e.modifiers);
							handled = true;
							}
					break;
					
					case -7:
					if (m_handleMode != MODE_CURSOR
							&& (e.modifiers & 1) == 0)
						{
							if ((e.modifiers & 0x113) == 0)
							{
								queueEvent(e, COMMAND_TAB_RIGHT);
								handled = true;
								}
						}
						else
						{
							queueEvent(e, COMMAND_CURSOR_RIGHT | e.modifiers);
							handled = true;
							}
					break;

					case -6:
					if (m_handleMode != MODE_CURSOR
							&& (e.modifiers & 1) == 0)
						{
							if ((e.modifiers & 0x113) == 0)
							{
								queueEvent(e, COMMAND_TAB_UP);
								handled = true;
								}
						}
						else
						{
							queueEvent(e, COMMAND_CURSOR_UP | e.modifiers);
							handled = true;
							}
					break;

					case -5:
					if (m_handleMode != MODE_CURSOR
							&& (e.modifiers & 1) == 0)
						{
							if ((e.modifiers & 0x113) == 0)
							{
								queueEvent(e, COMMAND_TAB_LEFT);
								handled = true;
								}
						}
						else
						{
							queueEvent(e, COMMAND_CURSOR_LEFT | e.modifiers);
							handled = true;
							}
					break;
					}
			break;

			case -7:
			switch (e.what)
				{
				case -10:
				case -1:
					if ((e.modifiers & 0x13) == 0)
						{
						queueEvent(e, COMMAND_TAB_LEFT);
						handled = true;
						}
					break;

				case -2:
					queueEvent(e, COMMAND_ON_CLICK);
					handled = true;
					break;
				}
			break;
			
			case -6:
			switch (e.what)
				{
				// Enter is marked handled in this branch, so it is never passed as a key-down
				// command to text widgets. The submit or click itself is queued in the branch that
				// queues COMMAND_ON_KEY_UP.
				case 13:
				/* see if the current focus execute a "SUBMIT" on a CR */
				if (widgetSubmitsCR(mFocus))
				{
					handled = true;
					}
				else if (widgetMapsCR(mFocus) == true)
					{
					handled = true;
				}
				break;
					}
					
			if (!handled && widgetTakesKeys(mFocus) == true)
				{
				queueEvent(e, COMMAND_ON_KEY_DOWN);
				handled = true;
				}
					
			// On the simulator only, 'C' with modifier bit 1 also toggles the text cursor.
			if (!handled && Config.SIMULATOR() == true)
				{
					if ((e.modifiers & 1) != 0)
						if (e.what == 'C')
							{
							queueEvent(e, COMMAND_CURSOR_TOGGLE);
							handled = true;
						}
				}
			break;
			
			case -5:
			if (e.what == 13)
				{
				if (widgetSubmitsCR(mFocus))
					{
					/*
					 * The submit is queued as an injected event.
					 */
					queueEvent(e, COMMAND_SUBMIT_CR);
					handled = true;
					}
				else if (widgetMapsCR(mFocus))
					{
					queueEvent(e, COMMAND_ON_CLICK);
					handled = true;
					}
				}
		
			if (!handled && widgetTakesKeys(mFocus) == true)
				{
				queueEvent(e, COMMAND_ON_KEY_UP);
				handled = true;
				}
			break;
			
			case 101:
				// With a select element focused, this queues the window-exit command but leaves
				// handled false, so the event also goes on to the scroll conversion below.
				if ((mFocus instanceof KDHTMLSelectElement) == true)
				{
					queueEvent(e, COMMAND_WINDOW_EXIT);
				}
				break;
			}

			if (handled == false)
			{
				// Events not handled above may still become scroll commands; a result of 0 means
				// the event is not a scroll command and stays unhandled.
				int command = KView.convertToScrollCommand(e);
				if (command != 0)
					{
					queueEvent(e, command);
					handled = true;
					}
				}


		return handled;
		}

	public boolean handleScrolled()
	{
		/*
		 * If the page is scrolled then we want to fire an
		 * onscroll event.
		*/
		queueEvent(null, COMMAND_ON_SCROLL);

		return true;
		}

	/**
	 * Tab and other document commands all lie below 32, so none sets a bit of
	 * COMMAND_CURSOR_DIRECTION (224), and handleCursor passes them on.
	 */
	static final int COMMAND_TAB_UP = 17;
	static final int COMMAND_TAB_DOWN = 18;
	static final int COMMAND_TAB_LEFT = 19;
	static final int COMMAND_TAB_RIGHT = 20;
	static final int COMMAND_ON_CLICK = 21;
	static final int COMMAND_WINDOW_EXIT = 22;
	static final int COMMAND_ON_KEY_UP = 23;
	static final int COMMAND_ON_KEY_DOWN = 24;
	static final int COMMAND_CURSOR_TOGGLE = 25;
	static final int COMMAND_ON_SCROLL = 26;
	static final int COMMAND_FIND_FORWARD = 27;
	static final int COMMAND_FIND_BACKWARD = 28;
	static final int COMMAND_SUBMIT_CR = 29;

	static final int COMMAND_SELECTION = 1;
	static final int COMMAND_CURSOR_META = 2;
	/**
	 * In a cursor command, bits 5 to 7 hold the direction: 128 left, 160 right, 192 up, 224 down.
	 * Bit 1 extends the selection and bit 2 steps by words or to the page end. Example: 160 | 1 |
	 * 2 = 163 is a word move to the right that extends the selection.
	 */
	static final int COMMAND_CURSOR_DIRECTION = 224;
	static final int COMMAND_CURSOR_LEFT = 128;
	static final int COMMAND_CURSOR_RIGHT = 160;
	static final int COMMAND_CURSOR_UP = 192;
	static final int COMMAND_CURSOR_DOWN = 224;

	private final void queueEvent(Event event, int command)
	{
		queueEvent(event, command, null);
		}

	private final void queueEvent(Event event, int command, Object argument)
	{
		KDHTMLEvent e = new KDHTMLEvent();
		// Click and key commands target the focus node and are dropped when nothing has focus;
		// their targets are marked for validation. Key commands carry the native event's what as a
		// char. Every other command targets the document, with the focus node as current target
		// and the command code in mData.
		KDNode focus = getFocusNode();
		
		e.mNativeEvent = event;
		e.mArgument = argument;
		
		if (command == COMMAND_ON_CLICK)
		{
			if (focus == null)
				return;
			e.mType = 3;
			e.setTarget(focus);
			e.setNeedValidateTarget(true);
			}
		else if (command == COMMAND_ON_KEY_UP)
		{
			if (focus == null)
				return;
			e.mType = 2;
			e.mChar = (char)event.what;
			e.setTarget(focus);
			e.setNeedValidateTarget(true);
			}
		else if (command == COMMAND_ON_KEY_DOWN)
		{
			if (focus == null)
				return;
			e.mType = 1;
			e.mChar = (char)event.what;
			e.setTarget(focus);
			e.setNeedValidateTarget(true);
			}
		else
		{
			e.mType = -2;
			e.mData = command;
			e.setTarget(this);
			e.setCurrentTarget(focus);
			}

		mView.mEventHandler.sendEvent(e);
		}
	
	private final void updateFrobulator()
	{
		// Applying the pending focus first lets the scroll needed to show it replace any scroll a
		// handler left in m_scroll.
		if (moveFocus(m_inFromAbove) == true)
		{
			Rect screen = new Rect();

			mView.getVisibleRect(screen);
			int scroll = ensureFocusInRect(screen, m_inFromAbove);
			if (scroll != 0)
				m_scroll = scroll;
			}

		/* Do scrolling */
		if (m_scroll != 0 && m_scroll != Integer.MIN_VALUE)
			{
			long n = mView.extraSimpleScroll(0, -m_scroll);
			m_scroll = (int)(n);
			}
		
		/*
		 * If we scrolled lines, then let's validate the
		 * currently selected focus against the screen.
		 */
		if (m_scroll != 0)
			{
			if (mFocus != null)
				{
				/*
				 * The current focus may have fallen off the
				 * screen; if so, drop it.
				 */
				Rect screen = new Rect();
				mView.getVisibleRect(screen);
				if (isFocusInRect(mFocus, mFocusChild, screen) == false)
					{
					m_trackingX = -1;
					setFocus(null, null, false);
					moveFocus(m_inFromAbove);
					setFocus(null, null, false);
					}
				}
			
			moveCursorToScreen();
			}
		else
			{
			/* We need to flush invalidation */
			if (!mRedrawRect.isEmpty())
				{
				/* Translate the invalidation region and redraw */
				KView.translateDocumentToViewCoords(mRedrawRect);
				
				mView.invalidate(mRedrawRect);
				}
			}

		// Both are reset on every path, so nothing carries over to the next command; after a
		// scroll the pending redraw region is discarded instead of invalidated.
		m_scroll = 0;
		resetRedrawRect();	// this is needed if m_scroll != 0
		}

	/*
	 * Handles the commands queued by queueEvent().
	 */
	boolean handleEventCallback(KDHTMLEvent event)
	{
		if (KDEBUG.DEBUG_VERBOSE)
		{
			if (event != null)
				KDEBUG.print("KDHTMLDocument.handleEventCallback() htmlEvent.mType = " + event.mType + " htmlEvent.mData = " + event.mData);
			else
				KDEBUG.print("KDHTMLDocument.handleEventCallback(null)");
			}
			
		// Each command starts with no scroll and no downward flag; the handler that takes it may
		// set either for updateFrobulator.
		m_scroll = 0;
		m_inFromAbove = false;
		boolean handled = false;

		// Handlers are tried in a fixed order and the first one that returns true wins. An
		// onscroll command only marks the scroll as done, so updateFrobulator checks focus and
		// cursor without scrolling again. A null event still runs updateFrobulator.
		if (event != null)
			{
			/* try to handle it as a navigation command */
			handled = handleNavigation(event);

			if (!handled)
				handled = handleCursor(event.mData);

			if (!handled)
				handled = handleWindowClose(event);
				
			if (!handled)
				handled = handleScroll(event.mData);

			if (!handled && COMMAND_ON_SCROLL == event.mData)
				{
				if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print("KDHTMLDocument.handleOnScrolled()");
				m_scroll = Integer.MIN_VALUE;
				handled = true;
				}

			if (!handled)
				handled = handleFind(event);

			if (!handled)
				handled = handleSubmitCR(event);
			}

		updateFrobulator();

		return handled;
		}

	boolean handleSubmitCR(KDHTMLEvent event)
	{
		boolean handled = false;
		// A submit command always counts as handled, even when its current target is not an input
		// element.
		if (COMMAND_SUBMIT_CR != event.mData)
			return handled;
		
		EventTarget target = event.getCurrentTarget();
		if (target instanceof KDHTMLInputElement)
		{
			KDHTMLInputElement el = (KDHTMLInputElement)target;

			el.handleSubmitCR(event);
			}
			
		handled = true;
		return handled;
		}
	
	boolean handleWindowClose(KDHTMLEvent event)
	{
		// The window-exit command is consumed whether or not the current target is still a select
		// element.
		if (event.mData == COMMAND_WINDOW_EXIT)
		{
			if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print("KDHTMLDocument.handleWindowClose() call select");

			EventTarget target = event.getCurrentTarget();
			if (target instanceof KDHTMLSelectElement)
			{
				KDHTMLSelectElement el = (KDHTMLSelectElement)target;
				el.handleMenuWindowClosed();
				}
			return true;
			}
			
		return false;
		}
	
	boolean handleScroll(int data)
	{
		if (KDEBUG.DEBUG_VERBOSE) KDEBUG.print("KDHTMLDocument.handleScroll()");
		// When the view accepts the command it has scrolled itself, and Integer.MIN_VALUE tells
		// updateFrobulator not to scroll again.
		if (mView.handleCommand(data) != false)
		{
			m_scroll = Integer.MIN_VALUE;
			return true;
			}

		return false;
		}

	public boolean eventPeriodicPulse(int time)
	{
		// Blinks the cursor in cursor mode while nothing is selected: the flag flips, the cursor
		// area is invalidated and flushed at once. In any other state the pulse does nothing and
		// returns false.
		if (m_handleMode == MODE_CURSOR && m_selection == null && m_cursor != null)
			{
			m_cursorShow = !m_cursorShow;
			m_cursor.invalidate();
			flushToScreen(0);
			return true;
			}
		else 
		  {
		  return false;
		  }
		}

	private final void drawCursorSetup(KDrawContext dCtx)
	{
		// The cursor is drawn only in cursor mode, with no selection, and during the visible blink
		// phase.
		if (m_handleMode == MODE_CURSOR && m_selection == null && m_cursor != null && m_cursorShow)
			dCtx.setCursor(m_cursor);
		else
			dCtx.setCursor(null);
	}

	private final KDText findText(KDNode node, Rect screen, Point scratch)
	{
		// A depth-first search. A text node returns itself. Among the children, the first text
		// found whose document y is at or below screen.top is returned, and texts above the view
		// are skipped. Only the top edge is tested, so a text below the view can still be
		// returned.
		if (node instanceof KDText)
			return (KDText)node;

		KDNode child = (KDNode)(node.getFirstChild());

		while (child != null)
		{
			KDText retVal;
			retVal = findText(child, screen, scratch);
			if (retVal != null)
				{
				retVal.getDocumentXY(scratch);
				if (scratch.v >= screen.top)
					return retVal;
				}
						
			child = child.m_nextSibling;
			}

		return null;
		}

	private final KDText findTextOnScreen()
	{
		Rect rect = new Rect();
		mView.getVisibleRect(rect);
		Point point = new Point();
		return findText(mBody, rect, point);
	}
	
	/*
	 * The text cursor identifying the current position.
	 */
	TextCursor m_cursor;

	/*
	 * The mark used when extending selections.
	 */
	TextCursor m_mark;
	
	/* True if the cursor is visible (keyed on timer) */
	boolean m_cursorShow;

	static final int MODE_NORMAL = 0;
	static final int MODE_CURSOR = 1;

	/*
	 * The current mode of operation: MODE_NORMAL (focus
	 * navigation) or MODE_CURSOR (text cursor movement).
	 */
	int m_handleMode;

	private final boolean setHandleMode(int newHandleMode, boolean forward)
	{
		// A request for the current mode is a no-op. Leaving normal mode clears the tracking
		// column and queues a null focus. Leaving cursor mode erases the cursor and drops the
		// mark.
		if (newHandleMode == m_handleMode)
			return true;

		if (KDEBUG.DEBUG_CURSOR)
			{
			if (newHandleMode == MODE_CURSOR)
				KDEBUG.print("KDHTMLDocument.setHandleMode(CURSOR)");
			else
				KDEBUG.print("KDHTMLDocument.setHandleMode(NONE)");
			}
		Focusable f = null;

		if (m_handleMode == MODE_NORMAL)
			{
			m_trackingX = -1;
			setFocus((Focusable)null, (KDHTMLElement)null, /* sendOnFocus */ true);
			}

		if (m_handleMode == MODE_CURSOR)
		{
			if (m_cursor != null)
				m_cursor.invalidate();

			m_cursor = null;
			m_cursorShow = false;
			m_mark = null;
			}
		// Entering cursor mode needs a starting text position. With none, the method returns false
		// and m_handleMode is unchanged.
		if (newHandleMode == MODE_CURSOR)
		{
			TextCursor local;
			local = pickCursorSpot(forward);
			if (local == null)
				return false;
				
			m_cursor = local;
			m_cursor.invalidate();
			m_cursorShow = true;
			m_mark = new TextCursor(null, 0);
			}

		m_handleMode = newHandleMode;

		return true;
		}
	
	private final void toggleCursor(boolean forward)
	{
		int newHandleMode = 0;

		// Flips between normal and cursor mode; a successful switch also clears the selection.
		if (m_handleMode == MODE_NORMAL)
			newHandleMode = MODE_CURSOR;

		if (setHandleMode(newHandleMode, forward))
			whackSelection();
		else if (KDEBUG.DEBUG_CURSOR)
			KDEBUG.print("DING!");
		}

	/*
	 * Return the vertical scroll needed to bring the smaller rect
	 * inside the larger one.
	 */
	int ensureRectInRect(Rect smaller, Rect larger)
	{
		// Returns how far to scroll so that the smaller rect lies at least 2 pixels inside the
		// larger one. A positive value brings a rect above the view down, and a negative value
		// brings a rect below it up, showing its bottom. A tall rect is shown from its top.
		// Example: a view of 0 to 300 and a cursor at 310 to 330 give 298 - 330 = -32. A rect
		// spanning 100 to 400 first gives -102, which would push its top to -2, so the value
		// becomes -100.
		int r_top = larger.top;
		int r_bottom = larger.bottom;
		int r_left = larger.left;
		int r_right = larger.right;

		int top = smaller.top;
		int bot = smaller.bottom;

		/* margin from edges of view */
		int lower = r_top + 2/* HOTZONE_INSET */;
		int upper = r_bottom - 2/* HOTZONE_INSET */;
		int scroll = 0;

		/* if top and bottom of cursor is in view then don't scroll */
		if ( (top < lower) || (bot > upper) )
			{
			if (top < lower)
				scroll = lower - top;
			else if (bot > upper)
			{
				scroll = upper - bot; /* always shows bottom */
				if (top + scroll < r_top)
					scroll = r_top - top;	// shows top as much as possible, in this case
				}
			}

		larger.top = r_top;
		larger.bottom = r_bottom;
		larger.left = r_left;
		larger.right = r_right;

		return scroll;
	}

	/*
	 * Return the scroll distance that this cursor needs to be on screen.
	 */

	private final int computeScrollToCursor(TextCursor cursor)
	{
		// Measures the cursor against the current visible rect; the result is stored in m_scroll
		// by the callers.
		Rect viewRect = new Rect();
		mView.getVisibleRect(viewRect);
		Rect rect = new Rect();

		cursor.getDocumentRect(rect);
		int scroll = ensureRectInRect(rect, viewRect);

		if (KDEBUG.DEBUG_CURSOR) KDEBUG.print("KDHTMLDocument.computeScrollToCursor() scroll = " + scroll);
		return scroll;
	}

	private final void moveCursorToScreen()
	{
		// Runs only in cursor mode. After the page scrolled, a cursor left off screen is moved to
		// the start of the first text at or below the top of the view; the view itself is not
		// scrolled.
		if (m_handleMode != MODE_CURSOR)
			return;

		Rect viewRect = new Rect();
		mView.getVisibleRect(viewRect);

		Rect rect = new Rect();
		m_cursor.getDocumentRect(rect);

		int scroll = ensureRectInRect(rect, viewRect);
		if (scroll != 0)
			{
			m_cursor.invalidate();

			/* grab a new spot */
			m_cursor.set(findTextOnScreen(), /* left */ 0);

			/* draw it again--skip m_mark which should not change */
			m_cursor.invalidate();
			}
	}

private final boolean handleCursor(int command)
{
		if (KDEBUG.DEBUG_CURSOR)
			KDEBUG.print("handleCursor() begin");
		// The toggle command always counts as handled. Commands with no direction bits are not
		// cursor commands and return false.
		if (COMMAND_CURSOR_TOGGLE == command)
		{
			toggleCursor(true);
			return true;
			}

		if ((command & COMMAND_CURSOR_DIRECTION) == 0)
			return false;

		// forward is true for right (160) and down (224), whose bits include all of 160; up (192)
		// and left (128) lack bit 5.
		boolean forward = false;

		if ((command & COMMAND_CURSOR_RIGHT) == COMMAND_CURSOR_RIGHT)
			forward = true;

		boolean handled = false;

		// Entering cursor mode may fail when no text can be found, and then nothing moves.
		if (setHandleMode(MODE_CURSOR, forward))
			{
			if (KDEBUG.DEBUG_CURSOR)
				KDEBUG.print("handleCursor() setHandleMode() OK");
	
			// With the selection bit set, the mark takes the cursor's position before the move;
			// Selection.update then builds the selection from the mark, the moved cursor and any
			// existing selection.
			if ((command & COMMAND_SELECTION) != 0)
				{
				m_mark.set(m_cursor);
				}

			// Only the direction and meta bits pick the move; a combination not listed throws.
			switch (command & (COMMAND_CURSOR_DIRECTION | COMMAND_CURSOR_META))
				{
				case COMMAND_CURSOR_LEFT: case COMMAND_CURSOR_RIGHT:
					handled = m_cursor.advanceChars(forward, 1);
					break;

				case COMMAND_CURSOR_LEFT | 2: case COMMAND_CURSOR_RIGHT | 2:
					handled = m_cursor.advanceWords(forward, 1);
					break;

				case COMMAND_CURSOR_UP: case COMMAND_CURSOR_DOWN:
					handled = m_cursor.advanceLines(forward, 1);
					break;

				case COMMAND_CURSOR_UP | 2: case COMMAND_CURSOR_DOWN | 2:
					handled = m_cursor.advanceToPageEnd(forward);
					break;

				default:
					throw new RuntimeException("handleCursor(" + command + ')');
				}
			}

		// A successful move without the selection bit clears the selection. Either way the scroll
		// needed to show the cursor is stored for updateFrobulator. A failed move changes nothing,
		// but the command is still consumed.
		if (handled)
		{
			if ((command & COMMAND_SELECTION) != 0)
				{
				m_selection = Selection.update(this, m_selection, m_mark, m_cursor, forward);
				if (KDEBUG.DEBUG_SELECTION)
					KDEBUG.print("handleSelection.selection = " + m_selection);
				}
			else
				{
				whackSelection();
				}
	
			m_scroll = computeScrollToCursor(m_cursor);
			}
		else
			{
			if (KDEBUG.DEBUG_CURSOR)
				KDEBUG.print("DING!");
			}

		return true;
	}

	String getSelection()
	{
		// An empty string stands for no selection, so script always gets a string back.
		if (m_selection == null)
			return "";

		StringBuffer buf = new StringBuffer();
		m_selection.appendTo(buf);
		return buf.toString();

	}

void toggleSelectAll()
{
	/*
	 * Kill existing selection, or select everything.
	*/
	if (m_selection != null)
		m_selection.invalidate();
	// The old selection is invalidated before it is replaced, so both the old and the new
	// highlight repaint, and the flush shows the change at once.
	if (m_selection instanceof SelectionAll)
		m_selection = null;
	else
		{
		m_selection = new SelectionAll(this);
		m_selection.invalidate();
		}
	flushToScreen(0);
	}
	
private final void whackSelection()
{
	// Invalidating first makes the next flush erase the highlight.
	if (m_selection != null)
		{
		m_selection.invalidate();
		m_selection = null;
		}
}

	/* 
	 * This function moves the screen to match the selection.
	 */
	void moveScreenToSelection(boolean forward)
	{
		// Scrolls so that the selection edge in the direction of travel is on screen, and queues
		// an onscroll command if the view moved. When the view did not move, the selection is
		// repainted and flushed directly, since no scroll repaint will do it.
		if (m_selection == null)
			return;
		
		TextCursor local = new TextCursor(null, 0);
		if (forward)
			m_selection.getLeft(local);
		else
			m_selection.getRight(local);

		long moved = 0;
		int scroll = computeScrollToCursor(local);
		if (scroll != 0)
		{
			moved = mView.extraSimpleScroll(0, -scroll);
			if (moved != 0)
				{
				handleScrolled();
				}
			}
			
			/*
			 * If the screen did not move, we have to invalidate
			 * the selection manually.
			*/
		if (moved == 0)
			{
			m_selection.invalidate();
			flushToScreen(0);
			}
		}
		
	private final TextCursor pickFindStart(boolean forward, boolean extend)
		{
		// Picks where a search or a new cursor starts, by priority: the selection, then the live
		// text cursor, then text next to the focus, then the visible area. With extend, the search
		// starts at the selection's far edge. Without it, the search starts one character inside
		// the near edge, so it does not match the same start position again.
		TextCursor start = null;
		
		if (m_selection != null)
			{
			start = new TextCursor(null, 0);
			if (forward)
				{
				if (extend)
					{
					m_selection.getRight(start);
					if (KDEBUG.DEBUG_CURSOR) KDEBUG.print("pickFindStart selection.right = " + start);
					}
				else
					{
					m_selection.getLeft(start);
					start.advanceChars(/* forward */ true, 1);
					if (KDEBUG.DEBUG_CURSOR) KDEBUG.print("pickFindStart selection.left+1 = " + start);
					}
				}
			else
				{
				if (extend)
					{
					m_selection.getLeft(start);
					if (KDEBUG.DEBUG_CURSOR) KDEBUG.print("pickFindStart selection.left = " + start);
					}
				else
					{
					m_selection.getRight(start);
					start.advanceChars(/* forward */ false, 1);
					if (KDEBUG.DEBUG_CURSOR) KDEBUG.print("pickFindStart selection.right-1 = " + start);
					}
				}
			}
		else if (m_cursor != null)
			{
			if (KDEBUG.DEBUG_CURSOR) KDEBUG.print("pickFindStart cursor = " + m_cursor);
			// The live m_cursor object is returned, not a copy.
			start = m_cursor;
			}
		else if (mFocus != null)
			{
			KDNode focusNode;
			KDText text;

			focusNode = mFocus.getNode();

			/**
			 * The mappee for mapChildren.
			*/
			class TextNotFocusChild implements KDMapChildrenArg
			{
				/*
				 * Text under this node is skipped.
				*/
				KDNode m_focusNode;
				KDText m_result;
			
				/**
				 * Accepts the first text node that is not inside the focus node, so the start lies
				 * outside the focused element. The walk starts at the focus node and runs in the
				 * search direction.
				 */
				public int mappee(KDNode child)
				{
					if (child instanceof KDText)
						if (KUtils.nodeHasAncestor(child, m_focusNode) == false)
						{
							m_result = (KDText)child;
							return 1;
							}

					return 0;
				}

				TextNotFocusChild(KDNode focusNode)			{m_focusNode = focusNode;}
			}
				TextNotFocusChild arg = new TextNotFocusChild(focusNode);
			mBody.mapChildren(forward, arg, focusNode, /* doSelf */ false);
			text = arg.m_result;

			if (text != null)
				{
				// Forward starts at the beginning of that text, and backward at its end, at
				// text.getLength().
				if (forward)
					{
					if (KDEBUG.DEBUG_CURSOR) KDEBUG.print("pickFindStart focus.right");
					start = new TextCursor(text, /* left */ 0);
					}
				else
					{
					if (KDEBUG.DEBUG_CURSOR) KDEBUG.print("pickFindStart focus.left");
					start = new TextCursor(text, text.getLength());
					}
				}
			}
			
		if (start == null)
			{
			Rect screen = new Rect();
			KDText text = null;
			
			mView.getVisibleRect(screen);
			if (forward)
				{
				/**
				 * The mappee for mapChildren.
				*/
				class FindFirstForward implements KDMapChildrenArg
				{
					KDText m_result;
					int m_left;
					int m_top;
					int m_right;
					int m_bottom;

					/**
					 * Stops at the first text intersecting a strip from the top of the view down
					 * to Integer.MAX_VALUE, which is the first text at or below the top of the
					 * view.
					 */
					public int mappee(KDNode child)
					{
						if (child instanceof KDText
								&& child.intersects(m_left, m_top, m_right, m_bottom))
							{
							m_result = (KDText)child;
							return 1;
						}
			
						return 0;
					}

					FindFirstForward(int l, int t, int r, int b)
					{
						m_left = l;
						m_top = t;
						m_right = r;
						m_bottom = b;
					}
				}

				FindFirstForward arg = new FindFirstForward(screen.left, screen.top, screen.right, Integer.MAX_VALUE);
				walkTreeForward(mBody, mBody, arg);
				text = arg.m_result;
				
				if (text != null)
				{
					start = new TextCursor(null, 0);
					text.getLeft(start);
					if (KDEBUG.DEBUG_CURSOR) KDEBUG.print("pickFindStart screen.begin = " + start + "text.data = " + text.getData());
				}
			}
			else
			{
				/**
				 * The mappee for mapChildren.
				*/
				class FindLastForward implements KDMapChildrenArg
				{
					KDText m_result;
					int m_left;
					int m_top;
					int m_right;
					int m_bottom;

					/**
					 * Never stops the walk and overwrites its result on each match, so it ends
					 * with the last text in tree order that intersects the area from document top
					 * 0 to the bottom of the view.
					 */
					public int mappee(KDNode child)
					{
						if (child instanceof KDText
								&& child.intersects(m_left, m_top, m_right, m_bottom))
							{
							m_result = (KDText)child;
							}
			
						return 0;
					}

					FindLastForward(int l, int t, int r, int b)
					{
						m_left = l;
						m_top = t;
						m_right = r;
						m_bottom = b;
					}
				}

				FindLastForward arg = new FindLastForward(screen.left, 0, screen.right, screen.bottom);
				walkTreeForward(mBody, mBody, arg);
				text = arg.m_result;

				if (text != null)
				{
					start = new TextCursor(null, 0);
					text.getRight(start);
					if (KDEBUG.DEBUG_CURSOR) KDEBUG.print("pickFindStart screen.end = " + start + "text.data = " + text.getData());
				}
			}
		}

		if (start == null)
		{
			if (KDEBUG.DEBUG_CURSOR) KDEBUG.print("pickFindStart nothing!");
		}

			return start;
		}	

	private final TextCursor pickCursorSpot(boolean forward)
	{
		TextCursor local;
		// The old cursor is cleared first so that pickFindStart does not return it as the new
		// spot.
		m_cursor = null;

		if (KDEBUG.DEBUG_CURSOR) KDEBUG.print("pickCursorSpot trying pickFindStart:");
		local = pickFindStart(forward, /* extend */ true);
		if (local != null)
			return local;
			
		if (KDEBUG.DEBUG_CURSOR) KDEBUG.print("pickCursorSpot trying mBody(screen):");

		Rect screen = new Rect();

		mView.getVisibleRect(screen);
		Point scratch =  new Point();
		// Tries text at or below the top of the view, then any text in the page, with a top edge
		// of 0.
		KDText t = findText(mBody, screen, scratch);
		if (t != null)
			return new TextCursor(t, /* left */ 0);
			
		if (KDEBUG.DEBUG_CURSOR) KDEBUG.print("pickCursorSpot trying mBody(document):");
		
		screen.setTo(0, 0, 100000, 1000000);
		t = findText(mBody, screen, scratch);
		if (t != null)
			return new TextCursor(t, 0);
			
		if (KDEBUG.DEBUG_CURSOR) KDEBUG.print("pickCursorSpot got nothing!");
		
		return null;
		}

	public boolean findNext(String target, boolean forward, boolean matchCase, boolean matchWord, boolean fromTop)
		{
		/*
		 * Update the FindManager settings to match the settings
		 * we have here.
		*/
		FindManager find = mView.getFindManager();
		Selection result = null;
		
		// The FindManager is updated with this call's settings before searching. fromTop passes a
		// null cursor, and otherwise the start comes from pickFindStart without extend.
		find.setMatchCase(matchCase);
		find.setMatchWholeWord(matchWord);
		find.setForward(forward);

		TextCursor cursor = null;
		
		if (!fromTop)
			cursor = pickFindStart(forward, /* extend */ false);

		result = find.findNext(cursor, target);
		
		if (result == null)
			return false;

		KDEBUG.print("find result = " + result);
		// A match is not shown yet: it is queued as a find command that carries the Selection, and
		// handleFind applies it later. The return value says only whether a match exists.
		if (forward)
			queueEvent(null, COMMAND_FIND_FORWARD, result);
		else
			queueEvent(null, COMMAND_FIND_BACKWARD, result);

		return true;
		}
	
	/*
	 * Makes the queued find result the current selection.
	 */
	private final boolean handleFind(KDHTMLEvent event)
	{
		// Replaces the selection with the found one and invalidates both the old and the new. It
		// returns to normal mode with no focus, then scrolls to the match's far edge in the search
		// direction.
		boolean handled = false;
		if (event.mData != COMMAND_FIND_FORWARD
				&& event.mData != COMMAND_FIND_BACKWARD)
			return handled;

		boolean forward = false;
		if (event.mData == COMMAND_FIND_FORWARD)
			forward = true;

		Selection result = (Selection)(event.mArgument);
		/*
		 * Kill existing selection.
		*/
		if (m_selection != null)
		{
			m_selection.invalidate();
			}

		m_selection = result;
		m_selection.invalidate();

		/*
		 * Set focus to nothing and set mode to be normal.
		*/
		setHandleMode(MODE_NORMAL, forward);
		setFocus(null, false);

		TextCursor local = new TextCursor(null, 0);

		if (forward)
			m_selection.getRight(local);
		else
			m_selection.getLeft(local);
			
		m_scroll = computeScrollToCursor(local);
		handled = true;
		return handled;
		}

	public boolean featureEnabled(String feature)
	{
		// Compares with ==, so only String objects identical to these literals, such as literals
		// or interned strings, match. "copy" is enabled only while something is selected.
		if (feature == "find")
		{
			return true;
			}
		if (feature == "find-prev"
				|| feature == "find-next")
		{
			return true;
			}

		if (feature == "select-all")
		{
			return true;
			}

		if (feature == "copy")
		{
			return (m_selection != null);
			}
			
		return false;
		}
		
	/*
	 * Information associated with this HTMLDocument
	 * through the URL response.
	 */
	private Hashtable mHeaderStrings;

	void addHeaderString(String name, String value)
	{
		// The table is created on first use. Hashtable rejects null names and values, so
		// setCharset(null) throws a NullPointerException.
		if (mHeaderStrings == null)
			mHeaderStrings = new Hashtable();

		mHeaderStrings.put(name, value);
	}

	public String getHeaderString(String name)
	{
		if (mHeaderStrings == null)
			return null;

		return (String)(mHeaderStrings.get(name));
		}
		
	private final void initFields()
	{
		mFocusableSet = new Vector(INITIAL_FOCUSABLE_SIZE);
		mFocusableSetSorted = false;
		// Direct navigation is the default, so up and down follow the tracking column until
		// setDirectNavigation(false) is called.
		m_navigationPolicy = POLICY_DIRECT;
		}

	public KDHTMLDocument()
	{
		initFields();
		// The redraw rects must exist before any element is invalidated. The four fixed elements
		// are created here so that createElement can return them for types 59, 57, 38 and 46.
		mRedrawRect = new Rect();
		mTempRect = new Rect();
		mAvailablePageLength = 0;
		mHtml = new KDHTMLHtmlElement(this, 59);
		mHead = new KDHTMLHeadElement(this, 57);
		mTitle = new KDHTMLTitleElement(this, 38);
		mBody = new KDHTMLBodyElement(this, 46);
		}
	}
