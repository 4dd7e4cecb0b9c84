package apps.browser;

import danger.kimba.KDNode;

import java.util.Vector;

/**
 * Subordinate resource of a page, identified by its URL, together with
 * the nodes that display it.
 */
class SubResource
{
    String mUrl;

    // mNodeList is the list of nodes that display this resource.
    Vector mNodeList = new Vector(1);

    // hash of mUrl
    int mURLHash;

    boolean mRequestSent;

    void addOwnerNode(KDNode inNode)
    {
        mNodeList.addElement(inNode);
    }
    
    /**
     * Compares hashes only, so different URLs with equal hashes also match.
     */
    boolean urlHashEquals(int inHash)
    {
        return (mURLHash == inHash);
    }

    /**
     * A null URL leaves mURLHash at 0.
     */
    SubResource(String inURL)
    {
        mUrl = inURL;
        if (mUrl != null)
        {
            mURLHash = Utils.getHash(mUrl);
        }
    }
}
