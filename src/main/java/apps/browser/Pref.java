package apps.browser;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.system.Config;
import danger.system.Settings;
import danger.util.StringUtils;

// Browser preferences
//
public class Pref implements BrowserStrings
{
    static SettingsDB mSettings;

	static final String kDBName               = "pref";
	static final String kDelimiter            = ",";
	static final String kServerAndPortKey     = "serverport";
	static final String kHomeURLKey           = "homeurl";
	static final String kSearchEngineKey      = "search";
	static final String kDisplayImageKey      = "loadimage";
	static final String kDisableScripting     = "noscript";
	static final String kStartFullScreenKey   = "startfullscreen";

	static final String kNumBrowserWindows	  = "numwindows";
	static final String kRingToneID           = "ringtoneid";
	static final String kRingToneFilter       = "ringtonefilter";

	static void Init()
	{
		// All preferences are kept in the "pref" settings database. It syncs with the application
		// bundle, so Init must run before any getter or setter.
		mSettings = new SettingsDB(kDBName, true);
		
		// Sync the settings automatically with the application's bundle.
		Bundle bundle = Application.getCurrentApp().getBundle();
		mSettings.registerAutoSyncBundleListener(bundle);
	}

    static void setDisplayImage(boolean inDisplayImage)
    {
        mSettings.setIntValue(kDisplayImageKey, inDisplayImage ? 1 : 0);
    }
    
    static boolean getDisplayImage()
    {
        try
        {
            // If the value is missing, images default to on. Any stored value other than 1 means
            // off.
            return (mSettings.getIntValue(kDisplayImageKey) == 1);
        }
        catch (SettingsDBException ex)
        {
            return true;
        }
    }

    static void setDisableScripting(boolean inDisableScripting)
    {
        mSettings.setIntValue(kDisableScripting, inDisableScripting ? 1 : 0);
    }
    
    static boolean getDisableScripting()
    {
        try
        {
            // If the value is missing, scripting stays enabled.
            return (mSettings.getIntValue(kDisableScripting) == 1);
        }
        catch (SettingsDBException ex)
        {
            return false;
        }
    }

	/**
	Stores the developer proxy "host:port" string and closes the open
	connections when it changed.

	@param serverPortString The developer's proxy machine, or if none equals null.
	*/
	static void setServerPortString(String serverPortString)
	{
		String oldProxyHostInfo;

		oldProxyHostInfo = mSettings.getStringValue(kServerAndPortKey);
		// Connections are closed only when the stored value actually changes, or when none was
		// stored before.
		if (oldProxyHostInfo == null || !oldProxyHostInfo.equals(serverPortString))
		{
			mSettings.setStringValue(kServerAndPortKey, serverPortString);
            Browser.getInstance().getNetworkDispatcher().closeConnections();
		}
	}

	/**
	Utility function for getting the proxy machine: the developer proxy
	unless this is an external build, otherwise the one from the system settings.

	@return The machine or null.
	*/
	static String getProxyMachine()
	{
		String builtProxyMachine;
        String machineName = null;

			// External builds ignore the developer proxy and use only the system setting.
			if (!Config.hasOption("external"))
			{
                // First check if it's a developer proxy
				builtProxyMachine = getDeveloperProxyMachine();
				if (!StringUtils.isEmpty(builtProxyMachine))
					return builtProxyMachine;
			}
        // See if there's one in the system settings
        machineName = Settings.getBrowserProxyMachine();
        
		return machineName;
	}

	/**
	Utility function for getting the proxy port: the developer proxy port
	unless this is an external build, otherwise the one from the system settings.

	@return The port or -1.
	*/
	static int getProxyPort()
	{
		int builtProxyPort;
        int proxyPort = -1;

			if (!Config.hasOption("external"))
			{
					// First check if it's developer proxy
				builtProxyPort = getDeveloperProxyPort();
				if (builtProxyPort != -1)
					return builtProxyPort;
			}
        // See if there's one in the system settings
        proxyPort = Settings.getBrowserProxyPort();

        return proxyPort;
	}

	/** 
	 Utility function which returns the developer proxy host and port,
	 or null, if none has been set.
	*/
	static String getDevProxyHostAndPortString()
	{
		String devHostAndPort;
		
		devHostAndPort = mSettings.getStringValue(kServerAndPortKey);
		if (devHostAndPort != null)
			devHostAndPort = devHostAndPort.trim();

		return devHostAndPort;
	}
	
	static String getDeveloperProxyMachine()
	{
		String servAddr = null;
		String devHostAndPort = getDevProxyHostAndPortString();
		
		if (!StringUtils.isEmpty(devHostAndPort))
		{
			// Splits at the last colon. A string with no colon gives no machine and port -1, while
			// an unparsable port such as "host:x" gives 0.
			int index = devHostAndPort.lastIndexOf(':');
			if (index >= 0)
				servAddr = devHostAndPort.substring(0, index);
		}
		
		return servAddr;
	}
	
	static int getDeveloperProxyPort()
	{
		int porti = -1;
		String devHostAndPort = getDevProxyHostAndPortString();
		
		if (!StringUtils.isEmpty(devHostAndPort))
		{
			int index = devHostAndPort.lastIndexOf(':');
			if (index >= 0)
			{
				try
				{
					porti = Integer.parseInt(devHostAndPort.substring(index + 1));
				}
				catch (Exception e)
				{
					porti = 0;
				}
			}
		}
		
		return porti;
	}

	static void SetHomeURL(String inURL)
	{
		mSettings.setStringValue(kHomeURLKey, inURL);
	}
	static String GetHomeURL()
	{
		return mSettings.getStringValue(kHomeURLKey);
	}

	static void SetSearchEngine(String inURL)
	{
		if(inURL != null) mSettings.setStringValue(kSearchEngineKey, inURL);
	}
	static String GetSearchEngine()
	{
		String searchEngine = mSettings.getStringValue(kSearchEngineKey);
		if(searchEngine == null)
		{
			// Without a stored choice, the first provisioned search engine is used, then
			// "default".
			searchEngine = ProvisioningInfo.getSearchEngine(0);
			if(searchEngine == null)
				searchEngine = "default";
		}
		return searchEngine;
	}

	static void SetStartFullScreen(boolean inStartFullScreen)
	{
		mSettings.setIntValue(kStartFullScreenKey, inStartFullScreen ? 1 : 0);
	}
	static boolean GetStartFullScreen()
	{
		try
		{
			// Any nonzero stored value means start full screen.
			return (mSettings.getIntValue(kStartFullScreenKey) != 0);
		}
		catch (SettingsDBException ex)
		{
			return false;
		}
	}

	static void SetRingToneID(int id)
	{
		mSettings.setIntValue(kRingToneID, id);
	}
	static int GetRingToneID()
	{
		try {
		    return mSettings.getIntValue(kRingToneID);
		}
		catch (SettingsDBException ex) {
		    return 0;
		}
	}

	static void SetRingToneFilter(int filter)
	{
		mSettings.setIntValue(kRingToneFilter, filter);
	}
	static int GetRingToneFilter()
	{
		try {
		    return mSettings.getIntValue(kRingToneFilter);
		}
		catch (SettingsDBException ex) {
		    return 0;
		}
	}
	
	
	static int getNumberBrowserWindows()
	{
		// More than one window is allowed only when multiple windows are supported and this is not
		// an external build. The count comes from the system settings, defaulting to 1.
		if (Browser.getSupportMultipleWindows() && !Config.hasOption("external"))
		{
			int num;
			num = Settings.getIntValue("NUM_BROWSER_WINDOWS", 1);
			return num;
		}
		else
		{
			return 1;
		}
	}
	
	static void dump()
	{
		if (BDEBUG.DEBUG_INFO)
		    mSettings.dump();
	}
}
