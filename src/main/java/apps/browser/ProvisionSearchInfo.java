/*
 * Reads search provisioning and stores all three parts in ProvisioningInfo: a search URL plus
 * parallel lists of engine display names and engine names.
 */
package apps.browser;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class ProvisionSearchInfo implements Storable 
{

	public void writeToStream(ObjectOutputStream s) throws IOException 
	{
	}
	
	public void readFromStream(ObjectInputStream s, int vers) throws IOException 
	{
		String       searchURL = null ;
		String[]     searchEngineDisplayList = null ;
		String[]     searchEngineList = null ;
		
		searchURL = s.readString() ;
	    // The count is a short, and each entry is a display name followed by an engine name. A
	    // count of zero or less leaves both lists null, so getNumSearchEngines then reports 0.
	    short sz		   = s.readShort() ;
	    if ( sz > 0 )
	    {
	    	searchEngineDisplayList = new String[sz] ;
			searchEngineList 		= new String[sz] ;
			
			for ( int i = 0; i < sz; ++i )
			{
				searchEngineDisplayList[i] = s.readString();				
				searchEngineList[i] = s.readString() ;
			}
	    }
	    
	    ProvisioningInfo.setSearchURL(searchURL) ;
	    ProvisioningInfo.setSearchEngineDisplayList(searchEngineDisplayList) ;
	    ProvisioningInfo.setSearchEngineList(searchEngineList) ;
	}
	
	public int getClassID() {
		return 118;
	}

	public int getClassVersion() {
		return 1;
	}

}
