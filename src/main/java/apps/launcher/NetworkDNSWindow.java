/*
 * Builds a two-field form for the primary and secondary DNS servers and moves its values to and
 * from Settings. createAndShow runs layout, restore and show in that order, because restore writes
 * into the text fields that layout creates. save stores the field text as entered. restore and
 * revert load the stored values and fall back to the Config defaults. restoreDefaults fills the
 * fields from Config without touching Settings.
 */
package apps.launcher;

import danger.system.Config;
import danger.system.Settings;
import danger.ui.Layout;
import danger.ui.StaticText;
import danger.ui.TextField;

final class NetworkDNSWindow extends ModuleWindow implements LauncherResources
{
  /**
   * The window is fully built and filled before it is shown, so it never appears with empty or
   * missing fields.
   */
  public static final ModuleWindow createAndShow() {
    NetworkDNSWindow ndw = new NetworkDNSWindow();
    ndw.layout();
    ndw.restore();
    ndw.show();

    return ndw;
  }

  final void layout() {
    setTitle(Launcher.sMe.getString(173));

    mDNSServer1 = new TextField();
    addChild(mDNSServer1);
    // Fields start 98 pixels in from the left margin, which leaves room for the labels placed to
    // their left.
    mDNSServer1.setPosition(LEFT_MARGIN + 98, TOP_MARGIN);
    mDNSServer1.setSize(kFieldWidth, 12);
    mDNSServer1.show();

    StaticText dns_label1 = new StaticText(Launcher.sMe.getString(174));
    addChild(dns_label1);
    // Each label sits just left of its field and 2 pixels lower, so its text lines up with the
    // field's text.
    Layout.positionToLeft(dns_label1, mDNSServer1, LEFT_MARGIN-2);
    dns_label1.setTop(mDNSServer1.getTop() + 2);
    dns_label1.show();

    mDNSServer2 = new TextField();
    addChild(mDNSServer2);
    // The second field is placed 6 pixels below the first and given the same left edge and width.
    Layout.positionBelow(mDNSServer2, mDNSServer1, 6);
    mDNSServer2.setLeft(LEFT_MARGIN + 98);
    mDNSServer2.setSize(kFieldWidth, 12);
    mDNSServer2.show();

    StaticText dns_label2 = new StaticText(Launcher.sMe.getString(175));
    addChild(dns_label2);
    Layout.positionToLeft(dns_label2, mDNSServer2, LEFT_MARGIN-2);
    dns_label2.setTop(mDNSServer2.getTop() + 2);
    dns_label2.show();

    setFocusedChild(mDNSServer1);
  }

  final boolean save() {
    // The raw field text is stored without any checks, and save always reports success.
    Settings.setStringValue(kDNSServer1_Key, mDNSServer1.toString());
    Settings.setStringValue(kDNSServer2_Key, mDNSServer2.toString());
    
    return true;
  }
  
  final void restore() {
	String dns1 = Settings.getStringValue(kDNSServer1_Key);
	String dns2 = Settings.getStringValue(kDNSServer2_Key);
	
	// Only a missing value falls back to the Config default; a stored empty string is shown as it
	// is.
	if(dns1 == null) {
	  dns1 = Config.DEFAULT_PRIMARY_DNS();
	}
	mDNSServer1.setText(dns1);
	
	if(dns2 == null) {
	  dns2 = Config.DEFAULT_SECONDARY_DNS();
	}
    mDNSServer2.setText(dns2);
  }
  
  final boolean revert() {
    // Discards unsaved edits by reloading the stored settings.
    restore();
    return true;
  }
  
  /**
   * The fields are filled with the config defaults; nothing is written
   * back until save.
   */
  final void restoreDefaults() {
    mDNSServer1.setText(Config.DEFAULT_PRIMARY_DNS());
    mDNSServer2.setText(Config.DEFAULT_SECONDARY_DNS());
  }

  NetworkDNSWindow() {
    setupRestoreMenu();
  }

  private TextField mDNSServer1;
  private TextField mDNSServer2;

  final static int LEFT_MARGIN = 5;
  final static int TOP_MARGIN = 14;
  final static int DIVIDER = 95;
  final static int kFieldWidth = 130;
  final static String kDNSServer1_Key = "primary_dns";
  final static String kDNSServer2_Key = "secondary_dns";
}
