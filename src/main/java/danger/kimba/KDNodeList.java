/*
 * Script-visible "NodeList" collection whose item storage and access all come from KDCollection.
 */
package danger.kimba;

import org.mozilla.javascript.Scriptable;

public class KDNodeList
    extends KDCollection
{
    public String getScriptableClassName() {
	return "NodeList";
    }

    /**
     * Constructs a NodeList object.
     */
    public KDNodeList(Scriptable parentScope)
    {
super(parentScope);
    }
}
