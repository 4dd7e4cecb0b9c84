/*
 * Fixed values the browser reports for the script navigator object. They cover application and
 * product names, versions, the user-agent string, platform, vendor and language, plus Boolean
 * flags for cookies, Java and tainting.
 */
package apps.browser;

/**
 * values returned by Navigator object
 */
public final class NavigatorConstants {
	
    public static final String appCodeName = "Mozilla";
    public static final String appName = "Danger Web Browser";
    public static final String appVersion = "5.0 (Hiptop 2.0)";
    
    /**
     * These flags are Boolean objects, so every caller gets the shared Boolean.TRUE or
     * Boolean.FALSE instance.
     */
    public static final Boolean cookieEnabled = Boolean.TRUE; 

    public static final String language = "en-US";
    public static final String oscpu = "Hiptop";
    public static final String platform = "Hiptop";
    public static final String product = "Gecko";
    public static final String productSub = "20030101";
    
    public static final String systemLanguage = "en-US";
    
    public static final String userAgent = "Mozilla/5.0 (Danger hiptop 2.0; U; AvantGo 3.2)";
    public static final String userLanguage = "en-US";

    public static final String vendor = "Danger";
    public static final String vendorSub = "2.0";
    
    public static final Boolean javaEnabled = Boolean.FALSE;
    public static final Boolean taintEnabled = Boolean.TRUE;
}
