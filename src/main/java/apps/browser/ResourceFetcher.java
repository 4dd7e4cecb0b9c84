/*
 * Collects the image and other subresource URLs that a page layout reports, skipping ones already
 * cached. It batches the entries not yet requested into one urgent subordinate request to the
 * network dispatcher. Each pending URL is a SubResource holding the layout nodes that use it; when
 * its download completes, notifyImageDownloaded refreshes those nodes and drops the entry. mRule,
 * which clear resets, decides whether anything loads and how cache expiry is judged.
 */
package apps.browser;

import danger.io.Storable;
import danger.kimba.KDNode;
import danger.kimba.KView;
import danger.kimba.ResourceDigest;

import java.util.Vector;

// ===========================================================================
// ResourceFetcher
// ===========================================================================

public class ResourceFetcher implements ResourceDigest
{
	// static member variables
	static final int RULE_DONT_LOAD					= 1;
	/**
	 * The rules are ordered because cacheHas compares mRule with <=. Both RULE_DONT_LOAD and
	 * RULE_IGNORE_EXPIRATION pass true to the cache lookup, and only RULE_RESPECT_EXPIRATION
	 * passes false.
	 */
	static final int RULE_IGNORE_EXPIRATION			= 2;
	static final int RULE_RESPECT_EXPIRATION		= 3;
	static final int RULE_DEFAULT					= RULE_IGNORE_EXPIRATION;
	
	// member variables
	Vector 					mList				= new Vector ();
	BrowserInstance 		mBrowserInstance;	
	boolean					mBusyCollectingResources;
	int						mRule;
				
	void setBusyCollectingResources(boolean val)
	{
		mBusyCollectingResources = val;
	}
	
	boolean getBusyCollectingResources()
	{
		 return mBusyCollectingResources; 
	}
	
	// resets the rule and clears out the pending resources
	void clear()	
	{
		mRule = RULE_DEFAULT;
		mList.removeAllElements(); 
	}
	
	boolean isEmpty()
	{
		boolean result = false;
		if (mList.size() == 0)
			result = true;
		return result;
	}
	
	void setRule(int inRule)
	{
		mRule = inRule;
	}
	
	int getRule()
	{
		return mRule;
	}
	
	private final boolean cacheHas(String inUrl)
	{
		boolean result = false;
		Cache cache = Browser.getInstance().getCache();
		// RULE_IGNORE_EXPIRATION effectively skips the ttl check
		boolean ttl = (mRule <= ResourceFetcher.RULE_IGNORE_EXPIRATION);
		try
		{
			CacheEntry entry = cache.lookupSubResource(inUrl, ttl);
			if (entry != null)
			{
				// A found entry counts as cached if it has status 200, even when expired, or if it
				// has not expired, whatever its status. Any exception from the lookup is treated
				// as not cached.
				if (entry.getStatus() == 200 || !entry.hasExpired())
				{
					if (BDEBUG.RESOURCE_FETCHER)
						BDEBUG.print("[ResFetch] found " + inUrl + " in cache."); 
					result = true;
				}
			}
		}
		catch (Exception inEx)	{}
		
		return result;
	}
	
	void fetchResources()
	{
		int size = mList.size();
		if (BDEBUG.RESOURCE_FETCHER)
			BDEBUG.print("[ResFetch] look in cache, initial count = " + size);
		int count = 0;
		int i;
		// The first pass only counts unsent entries, so the message array can be sized exactly.
		for (i = 0; i < size; ++i)
		{
			SubResource list = (SubResource)mList.elementAt(i);
			if (!list.mRequestSent)
				++count;
		}
		if (count > 0)
		{
			Storable[] messages = new Storable[count];
			if (BDEBUG.RESOURCE_FETCHER)
				BDEBUG.print("[ResFetch] loading " + count + " resources");
			int k = 0;
			for (i = 0; i < size; ++i)
			{
				SubResource list = (SubResource)mList.elementAt(i);
				if (!list.mRequestSent)
				{
					ImageRequestMessage newMessage = new ImageRequestMessage();
					newMessage.setURL(list.mUrl);
					if (BDEBUG.RESOURCE_FETCHER)
						BDEBUG.print("[ResFetch] fetch " + list.mUrl);
					messages[k++] = newMessage;
					// Marking the entry as sent stops a later call from requesting it again; the
					// entry stays in mList until its download is reported.
					list.mRequestSent = true;
				}
			}
			int flags = RequestMessage.kFlags_SubordinateResource + RequestMessage.kFlags_Urgent;
			RequestMessage requestMessage = new RequestMessage(mBrowserInstance, messages, flags);
			Browser.getInstance().getNetworkDispatcher().sendRequest(requestMessage);
		}
	}
	
	void notifyImageDownloaded(String inUrl)
	{
		KView view = mBrowserInstance.getBrowserWindow().GetView();
		int targetHash = Utils.getHash(inUrl);
		// Matches by URL hash and updates each node waiting on that resource if it is visible,
		// then removes the entry. The break means only the first match is removed.
		synchronized (mList)
		{
			int size = mList.size();
			for (int i = 0; i < size; ++i)
			{
				Object obj = mList.elementAt(i);
				if (obj instanceof SubResource)
				{
					SubResource list = (SubResource)obj;
					if (list.urlHashEquals(targetHash))
					{
						Vector nodeList = list.mNodeList;
						int size2 = nodeList.size();
						KDNode node;
						for (int j = 0; j < size2; ++j)
						{
							node = (KDNode)nodeList.elementAt(j);
							view.updateNodeIfVisible(node);
						}
						
						mList.removeElementAt(i);
						--size;
						break;
					}
				}
			}
		}
	}

	// ResourceDigest implementation
	public void addUrl(String inUrl, KDNode inNode)
	{
		internalAddUrl( inUrl, inNode );
	}
	public void addImageUrl(String inUrl, int inWidth, int inHeight, KDNode inNode)
	{
		// skip images when the user has image display turned off
		boolean enableImg = Pref.getDisplayImage();
		if (!enableImg)
			return;
		
		internalAddUrl( inUrl, inNode );
	}

	/**
	 * A URL already pending, matched by hash, gets the new node added to its existing SubResource
	 * instead of a second entry. One request therefore serves every node that shows the same
	 * image.
	 */
	protected void internalAddUrl(String inUrl, KDNode inNode)
	{
		// if the rule is don't load, then don't.
		if (mRule == RULE_DONT_LOAD)
			return;
			
		// if we already have that resource, we don't 
		// need to fetch it again		
		if (cacheHas(inUrl))
				return;
			
		int targetHash = Utils.getHash(inUrl);
		synchronized (mList)
		{
			int size = mList.size();
			
			for (int i = 0; i < size; ++i)
			{
				Object obj =  mList.elementAt(i);
				if (obj instanceof SubResource)
				{
					SubResource subResource = (SubResource)obj;
					if (subResource.urlHashEquals(targetHash))
					{
						subResource.addOwnerNode(inNode);
						return;
					}
				}
			}
	
			SubResource newResource = new SubResource(inUrl);
			newResource.addOwnerNode(inNode);
			mList.addElement(newResource);
		}
	}

	public ResourceFetcher(BrowserInstance inBrowserInstance)
	{
		mBrowserInstance = inBrowserInstance;
	}
}
