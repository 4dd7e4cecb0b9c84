/*
 * Implements anchor behaviour on top of its script-facing base class. Drawing marks the draw
 * context as inside an anchor. User events on a non-empty href either run a javascript: URL or
 * request the resolved address. Attribute loading registers the element with its document as an
 * anchor, a link or a focusable item. Script access to the element's value, to its properties and
 * to one inherited method resolves through the href as an absolute URL.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;
import danger.util.StringUtils;
import danger.util.URLHelper;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;

/**
 * Implementation of the HTML anchor (&lt;A&gt;) element.
 */
public class KDHTMLAnchorElement extends KDHTMLAnchorElementGenerated {
    /**
     * beginDrawChildren and endDrawChildren must be called as a pair so the flag is cleared;
     * drawChildren sets and clears it itself around the superclass call.
     */
    void beginDrawChildren(KDrawContext drawContext) {
        drawContext.setStyle_InsideAnchor(true);
        super.beginDrawChildren(drawContext);
    }
    
    void endDrawChildren(KDrawContext drawContext) {
        drawContext.setStyle_InsideAnchor(false);
        super.endDrawChildren(drawContext);
    }

    void drawChildren(KDrawContext drawContext) {
        drawContext.setStyle_InsideAnchor(true);
        super.drawChildren(drawContext);
        drawContext.setStyle_InsideAnchor(false);
    }
    
   protected static boolean handleEventUtil(KDHTMLElement element, KDHTMLEvent e, String href) {
        if (StringUtils.isEmpty(href)) return false;
    
        // Only two event shapes activate the link: type 3, or type 2 carrying a carriage return.
        // For example, type 2 with 'a' returns false here and makes no request.
        if (e.mType != 3 && 
                (e.mType != 2 || e.mChar != '\r')
           ) {
            return false;
        }
                
        KDHTMLDocument doc = element.getDocument();
        KRequestHandler requestHandler = doc.getRequestHandler();
        if (URLHelper.isJavaScriptUrl(href)) {
            //script url
            KWindow jsWindow = doc.getWindow();
            // With JavaScript disabled nothing runs, yet the method still returns true, so the
            // event is reported as handled.
            if (!jsWindow.isJavaScriptDisabled()) {
                KDScript script = jsWindow.getRunnableScript(href, null);
                if (script != null) {
                    script.run();
                }
            }
        } else {
            String base = doc.getBaseURL();
            // A relative href is resolved against the document's base URL before the request
            // handler sees it.
            String url = URLHelper.resolveFullPathUrl(base, href);
            requestHandler.urlRequest(url);
        }
        return true;
    }

    /**
     * This method should be overriden by a class that expects to process event
     * directed by the user to the element.
     *
     * @return <code>true</code> if the event activated the link.
     **/
    public boolean handleEvent(KDHTMLEvent e) {
        return handleEventUtil(this, e, getHref());
    }
    
    protected boolean hasName(String name) {
        boolean matches = false;
        // Compares contents, so an equal string from another source also matches.
        if (name != null ? name.equals(getName()) : getName() == null) {
            matches = true;
        }
        return matches;
    }

    void loadAttributeValue(Parser parser, ProgressiveInputStream instream, int attrId) throws IOException {
        // Attribute id 68 is loaded and stored as id 196; all other ids pass through unchanged.
        if (attrId == 68) {
            attrId = 196;
        }
        super.loadAttributeValue(parser, instream, attrId);
    }    
    
    void loadAttributesCompleted(Parser parser) {
        KDHTMLDocument doc = getDocument();
        // Registration happens before the superclass completes loading. An element with an href is
        // a link, and it is also focusable only if it is visible at this point.
        if (! KDDOMImplementation.isEmptyValue(getName())) doc.addAnchor(this);
        if (! KDDOMImplementation.isEmptyValue(getHref())) {
            doc.addLink(this);
            if (isVisible()) doc.addFocusable(this);
        }
        super.loadAttributesCompleted(parser);
    }

    
    public void focus() {
        getDocument().setFocus(this, false);
    }

    public void blur() {
        getDocument().setBlur(this);
    }    
    
    public Object getDefaultValue(Class typeHint) {
       return KUtils.getAbsoluteURL(this, getHref());
    }

    public Object get(String name, Scriptable start) {
        // KUtils.get is tried first with the href; a null result falls back to the normal property
        // lookup.
        Object ret = KUtils.get(name, getHref(), this);
        return ((ret == null) ? super.get(name, start): ret);
    }
            
    protected Object execMethod(int attrId, Object[] args) {
        // Handle inherited methods not natively handled.
       Object retVal;
       switch (attrId) {
           // Method id 8 returns the absolute href, the same value as getDefaultValue; every other
           // id goes to the superclass.
           case 8:
               retVal = KUtils.getAbsoluteURL(this, getHref());
                break;
           default:
               retVal = super.execMethod(attrId, args);
        }
        return retVal;
    }

    public KDHTMLAnchorElement(int id) {
        super(id);
    }
	
    protected KDHTMLAnchorElement(KDHTMLDocument ownerDocument, int id) {
        super(ownerDocument, id);
    }
}
