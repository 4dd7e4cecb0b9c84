/*
 * Static helpers for the DOM layer: URL parts by property name, event firing, node-tree walks and
 * rectangle math. get maps the property name to an id with mapNameToId and resolves the string
 * against the node's document base through getAbsoluteURL. It then returns the requested part of
 * the resulting java.net.URL. When no URL is given or it cannot be resolved or parsed, returnVal
 * supplies an empty string, or a KDFunction for toString. The three fireEvent overloads all funnel
 * into the four-argument one.
 */
package danger.kimba;

import danger.ui.Rect;
import danger.util.URLHelper;

import java.net.URL;

import org.mozilla.javascript.ScriptRuntime;
import org.w3c.dom.Node;

public class KUtils
{
    /**
     * Ids start at 1 because mapNameToId uses 0 for an unrecognised name.
     */
    static final int Id_hash          = 1,
                     Id_host          = 2,
                     Id_hostname      = 3,
                     Id_pathname      = 4,
                     Id_port          = 5,
                     Id_protocol      = 6,
                     Id_search        = 7,
                     Id_toString      = 8;
                     
    /**
     * Any exception from the base lookup or the resolution is swallowed and gives null. In get,
     * new URL(null) then throws, and its catch falls back to returnVal.
     */
    protected static String getAbsoluteURL(KDNode trgNode, String partial) {
        try {
            String orig = trgNode.getDocument().getBaseURL();
            return URLHelper.resolveFullPathUrl(orig,partial);
        } catch (Exception e) {
            return null;
        }

    }
    
    static Object get(String what,String u,KDNode trgNode) 
    { 
        // Unknown names return null before any URL work is done.
        int id = mapNameToId(what);
        if (id == 0) {
            return null;
        }
        if (u == null) {
            return returnVal(trgNode, id);
        }
        
        URL url = null;
        try {
            u = getAbsoluteURL(trgNode, u);
            url = new URL(u);
        } catch(Exception e) {
            return returnVal(trgNode,id);
        }
        
        String tmp;
        switch (id) {
            case Id_hash:
                tmp = url.getRef();
                return tmp == null ? "" : tmp;
            case Id_host:
                return url.getPort() == -1 ? url.getHost() : url.getHost() + ":" + url.getPort();
            case Id_hostname:
                return url.getHost();
            case Id_pathname:
                return url.getPath();
            case Id_port:
                int port = url.getPort();
                // getPort() is -1 when no port is written, which maps to "". Otherwise the port
                // goes through ScriptRuntime.toString, so 8080 becomes "8080".
                if (port == -1)
                    return "";
                else 
                    return ScriptRuntime.toString(url.getPort());
            case Id_protocol:
                return url.getProtocol();
            case Id_search:
                tmp = url.getQuery();
                return tmp == null ? "" : tmp;
            case Id_toString: 
                // toString yields a callable object rather than a string, in this path and in
                // returnVal alike.
                return new KDFunction(trgNode,Id_toString);
        }
        
        return null;
    }
    
    /**
     * Fallback when there is no usable URL: every string part is "" and toString still gets its
     * function object.
     */
    private final static Object returnVal(KDNode trgNode,int id) {
        switch(id) {
            case Id_hash:
            case Id_host:
            case Id_hostname:
            case Id_pathname:
            case Id_port:
            case Id_protocol:
            case Id_search:
                return "";
            case Id_toString: 
                    return new KDFunction(trgNode,Id_toString);
            
        }
        return null;
    }
    
    /**
     * Narrows to one candidate name using the length and a distinguishing character, then accepts
     * it only on exact match. For example, "hast" has length 4 and 'a' at index 1, so the
     * candidate is "hash"; that fails the final check and gives 0. Lengths other than 4, 6 and 8
     * leave guess null and return 0, and a null name throws.
     */
    protected static int mapNameToId(String s) {
        String guess = null;
        int id = 0;
        switch(s.length()) {
            case 4: id = Id_hash;
                // Of "hash", "host" and "port", only "hash" has 'a' at index 1; index 2 then
                // separates 's' (host) from 'r' (port).
                char c = s.charAt(1);
                if(c == 'a') {
                    id = Id_hash;
                    guess = "hash"; break;
                }//'hash' 
                else
                {
                    c = s.charAt(2);
                    if(c == 's') {
                        id = Id_host;
                        guess = "host"; break;
                    }//'host'
                    else
                    {
                        if(c == 'r') {
                            id = Id_port;
                            guess = "port"; break;
                        }//'port'
                    }
                }
            // A length-4 name matching none of the tests above has no break and falls into this
            // case. Its candidate becomes "search", which a 4-character string can never equal, so
            // the result is 0.
            case 6: id = Id_search;
                guess = "search"; break;//'search'
            case 8: 
                // "hostname" is the only 8-letter candidate starting with 'h'. Index 1 then
                // separates 'a' (pathname) from 'r' (protocol), and any other 8-letter name is
                // tested against "toString".
                c = s.charAt(0); if(c == 'h') {
                            id = Id_hostname;
                            guess = "hostname"; break;//'hostname'
                        }
                else
                {
                    c = s.charAt(1); if(c == 'a') {
                                id = Id_pathname;
                                guess = "pathname"; break;//'pathname'
                            }
                    else
                    {
                        if(c == 'r') {
                            id = Id_protocol;
                            guess = "protocol"; break;//'protocol'
                        }
                        else {
                            id = Id_toString;
                            guess = "toString"; break;
                        }
                    }
                }
                
        }
        // The reference test is a quick path; equals makes the decision. Any mismatch clears the
        // id, whatever branch set it.
        if(guess!=null && guess!=s&&!guess.equals(s))
                id = 0;
        return id;
    }


    
/*=====================================================================*/
    public static void fireEvent(KDHTMLElement node, int evtType) {
        fireEvent(node, null, evtType, null);
    }
    
/*=====================================================================*/
    public static void fireEvent(KDHTMLElement node, KDHTMLElement currentTarget, int evtType)
    {
        fireEvent(node, currentTarget, evtType, null);
    }
    
/*=====================================================================*/
    public static void fireEvent(KDHTMLElement node, KDHTMLElement currentTarget, int evtType, KView xpr)
    {
        // The event is initialised with target and currentTarget and then dispatched; the xpr
        // argument is not used in this method.
        KDHTMLEvent event = new KDHTMLEvent();
        event.initEvent(node, currentTarget, evtType);
        if (KDEBUG.DEBUG_VERBOSE)
        {
            // events may only be fired from the event dispatch or parser thread
            String threadName = Thread.currentThread().getName();
            if (! (threadName.equals("KBWSR:JSEventDisp")) && !(threadName.equals("kbcParser")) )
            {
                throw new RuntimeException("fireEvent called in thread " + threadName);
            }
        }
        event.dispatch();
    }
    
    /**
     * The walk starts at the parent, so a node is not its own ancestor, and a parentless node
     * returns false. Each parent is cast to KDNode.
     */
    protected static boolean nodeHasAncestor(KDNode rep, KDNode ancestor)
    {
        KDNode parent = (KDNode) rep.getParentNode();
        while (parent != null)
        {
            if (parent == ancestor) return true;
            parent = (KDNode) parent.getParentNode();
        }
        return false;
    }
    
    /**
     * Counts by following sibling links, giving 0 for a node with no children.
     */
    protected static int getNumberChildren(Node node)
    {
        Node child = node.getFirstChild();
        int res = 0;
        while (child != null)
        {
            child = child.getNextSibling();
            res++;
        }
        return res;
    }
    
    /**
     * Returns the zero-based position among siblings, for example 2 for a third child, or -1
     * without a parent. el must be one of its parent's children, or the walk reaches null and
     * getNextSibling throws.
     */
    protected static int getParentIndex(Node el) 
    {
        Node parent = el.getParentNode();
        if (parent == null) return -1;
        Node current = parent.getFirstChild();
        int res = 0;
        while (current != el)
        {
            current = current.getNextSibling();
            res++;
        }
        return res;
    }
    
    public static boolean boundsIntersect(int aleft, int atop, int aright, int abottom, 
        int bleft, int btop, int bright, int bbottom)
    {
        // if any are true, then there's no intersection.
        if (atop >= bbottom) return false;
        if (abottom <= btop) return false;
        if (aleft >= bright) return false;
        if (aright <= bleft) return false;
        return true;
    }
    
    static void rectUnion(Rect r, int left, int top, int right, int bottom)
    {
        // When isEmpty() reports true the rectangle is replaced outright, so its old coordinates
        // don't stretch the result. Otherwise each edge only grows: (0,0,10,10) united with
        // (5,5,20,8) becomes (0,0,20,10).
        if (r.isEmpty())
        {
            r.left = left;
            r.right = right;
            r.top = top;
            r.bottom = bottom;
        }
        else
        {
            if (left < r.left)
                r.left = left;
            if (top < r.top)
                r.top = top;
            if (right > r.right)
                r.right = right;
            if (bottom > r.bottom)
                r.bottom = bottom;
        }
    }
}
