package danger.system;

import danger.ui.AlertWindow;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.util.format.StringFormat;

/**
 * Tells the user why the network service cannot be reached. Each error code has its text in the
 * system strings at -9500 minus the code (1 radio off, 2 message not sent, 4 SIM not working,
 * 9 no radio signal, 10 no service available, 21 not signed in ...); -9500 itself is the text
 * for codes without one of their own, with the code as ^0.
 */
public class NoServiceErrorHandler
{
	static final int kErrorStringBase = -9500;
	/** The warning icon of the system alerts. */
	static final int kWarningBitmap = -1434;

	public static String getErrorString(int code)
	{
		// Code 9 is looked up as string -9509.
		String text = Strings.get(kErrorStringBase - code);
		if (text == null)
			text = StringFormat.withFormat(Strings.get(kErrorStringBase), String.valueOf(code));
		return text;
	}

	public static void AlertHandleError(int code)
	{
		AlertHandleError(code, null, false);
	}

	/**
	 * Shows the error in an alert; with useAppName the alert is titled with the app's name.
	 */
	public static void AlertHandleError(int code, String appName, boolean useAppName)
	{
		// Untitled unless useAppName is set and a name is given.
		String title = (useAppName && appName != null) ? appName : "";
		AlertWindow alert = new AlertWindow(title, getErrorString(code));
		alert.show();
	}

	/**
	 * The lesser way: a passing marquee notice instead of an alert to dismiss.
	 */
	public static void priority2AlertHandleError(int code)
	{
		// The 2 is the marquee's priority.
		NotificationManager.marqueeAlertNotify(
			new MarqueeAlert(getErrorString(code), Bitmaps.get(kWarningBitmap), 2));
	}
}
