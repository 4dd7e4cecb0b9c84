/*
 * Boots the device simulator. main merges an optional sysinfo properties file into the system
 * properties, reads the com.danger.* options, and restores settings. It then builds an IPCMessage
 * of device configuration for Config.install and loads resource bundles chosen by the simulated
 * device type. Finally it installs the simulator implementations of hardware, screen, codecs,
 * sockets, OBEX and audio before handing off to BootCommon.run. Bundles come either from classpath
 * streams through loadBundlesFromStream or, when the simulator resource is absent, from a
 * directory scan in findBundles.
 */
package danger;

import bluetooth.BluetoothService;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.DataStore;
import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.SimAppImpl;
import danger.app.SimHeap;
import danger.app.SimLoader;
import danger.audio.AudioManager;
import danger.audio.SimAudioManagerImpl;
import danger.bluetooth.Bluetooth;
import danger.bluetooth.SimBluetoothImpl;
import danger.crypto.CryptoFactory;
import danger.crypto.SimCryptoFactory;
import danger.io.ATInterface;
import danger.io.FileReader;
import danger.io.SimFileReaderImpl;
import danger.io.SimModemInterfaceFactory;
import danger.io.SimSocketFactory;
import danger.io.Socket;
import danger.io.SocketImpl;
import danger.system.BootCommon;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.NetworkStatus;
import danger.system.ObexPort;
import danger.system.ServiceInfo;
import danger.system.Settings;
import danger.system.SimHardwareImpl;
import danger.system.SimObexPortImpl;
import danger.system.SimSettingsImpl;
import danger.system.SimSysctlImpl;
import danger.system.SysApp;
import danger.system.Sysctl;
import danger.ui.AWTScreen;
import danger.ui.ImageCodec;
import danger.ui.Screen;
import danger.ui.SimGIFCodecImpl;
import danger.ui.SimJPEGCodecImpl;
import danger.ui.SimPNGCodecImpl;
import danger.ui.SimPrefs;
import danger.ui.SimScreen;
import danger.util.DEBUG;
import danger.util.SimUtilFactory;
import danger.util.UtilFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Boot
{
	/**
	 * Looks in the directory path for an entry whose name equals getResourceFile() and loads its
	 * bytes as bundle data; exceptions are printed and the scan goes on. Every return is false,
	 * including when path is not a directory, so callers cannot tell whether anything loaded.
	 */
	static boolean findBundles( String path )
	{
		String colorSpace = Boot.getColorSpace();
		String resourceFile = Boot.getResourceFile();

		DEBUG.p(new StringBuffer().append("color space ").append(colorSpace)
				.append("; resource file ")
				.append(resourceFile)
				.toString());

		File f = new File( path );

		if (!f.isDirectory())
			return false;

		String[] fileNames = f.list();

		for( int i = 0; i < fileNames.length; i++ )
		{
			if (fileNames[i].equals(resourceFile))
			{
				try
				{
					// The whole file is buffered into memory and the stream closed before
					// SimLoader parses the bytes.
					f = new File( f, fileNames[i] );
					FileInputStream fis = new FileInputStream( f );
					byte[] b = SimLoader.getStreamBytes( fis );

					fis.close();

					SimLoader.loadBundleData( b );
				}
				catch (Exception exc)
				{
					System.err.println("FindBundles: " + exc);
					exc.printStackTrace();
				}
			}
		}

		return false;
	}


	/**
	 * Reads the entire stream, closes it, then loads the bytes; returns true only when none of
	 * these steps threw.
	 */
	static boolean loadBundlesFromStream(InputStream stream)
	{
		try
		{
			byte[] b = SimLoader.getStreamBytes(stream);
			stream.close();
			SimLoader.loadBundleData(b);
		}
		catch (Exception exc)
		{
			System.err.println("LoadBundlesFromStream: " + exc);
			exc.printStackTrace();
			return false;
		}
		return true;
	}


	public static void main(String[] args)
	{
		boolean useNetwork = true;

		// Add any default system properties from the sysinfo properties file.
		Properties pp = new Properties(System.getProperties());
		// pp uses the current system properties as defaults, so keys from the file override them
		// and all other keys fall back. A missing or unreadable file is reported and boot
		// continues with the plain system properties.
		try {
			pp.load(new FileInputStream(sSysInfoFileName));
		} catch (IOException e) {
			System.err.println("*** Your sysinfo properties file did NOT load: " + e.toString());
		}
		System.setProperties(pp);

		// Check for username property override
		String usernameFromCL = System.getProperty("com.danger.username", null);

		// Check for networking disabled
		String networkValue = System.getProperty("com.danger.network.disable", "false");
		// Only the exact lowercase value "true" disables networking.
		if ("true".equals(networkValue)) {
			useNetwork = false;
		}

		// Set up mail domain event listener in case it doesn't get set below.
		ServiceInfo.setMailDomainListener(new MailDomainListener(new Dispatcher()));

		// If the ServiceReaderThread class cannot be loaded, for any Throwable, networking is
		// treated as off for the SDK check below.
		try {
			Class.forName("danger.io.ServiceReaderThread");
		} catch (Throwable t) {
			useNetwork = false;
		}


		// set up a couple of things
		Properties p = System.getProperties();
		p.put( "file.encoding", "utf-8" );
		System.setProperties( p );

		// Set the zoom factor so that the screen gets set up correctly.
		SimScreen.sZoomFactor = Integer.parseInt(System.getProperty("com.danger.screen.zoom", "1"));

		// The implementation is installed before initialize and restore so the static Settings
		// calls that follow have an implementation to act on.
		SimSettingsImpl settings = new SimSettingsImpl();
		Settings.installImpl( settings );

		settings.initialize();
		Settings.restore();


		InputStream settingsStream
		= settings.getClass().getResourceAsStream("/settings");
		if (settingsStream == null)
		{
			if (usernameFromCL != null) {
				Settings.setStringValue("USERNAME", usernameFromCL);
			}
		}
		else
		{
			// There's a settings file in the resources. Pull it in.
			settings.RESTORE(settingsStream);

			// If the settings file has the SDK configuration,
			// use the command-line username for the simulator.
			String sdkValue = Settings.getStringValue("sdk");
			// In the SDK configuration the network is disabled when requested, or when the
			// command-line username is missing, empty or starts with '$'. Otherwise the username
			// gets a "_sim" suffix, e.g. "dev" is stored as "dev_sim".
			if (sdkValue != null && sdkValue.equals("1"))
			{
				if (!useNetwork) {
					System.err.println("*** networking disabled (by request) ***");
					SocketImpl.DISABLE_NETWORK = true;
				} else if (usernameFromCL != null && usernameFromCL.length() > 0 && usernameFromCL.charAt(0) != '$') {
					System.err.println("*** USERNAME: " + usernameFromCL);
					Settings.setStringValue("USERNAME", usernameFromCL + "_sim");
				} else {
					System.err.println("*** networking disabled (no username specified) ***");
					SocketImpl.DISABLE_NETWORK = true;
				}

			}
			else
			if (usernameFromCL == null)
			{ String username = Settings.getStringValue("USERNAME"); }
			else
			if (usernameFromCL != null) {
				// Outside SDK mode a command-line username simply replaces the stored one.
				Settings.setStringValue("USERNAME", usernameFromCL);
			}
		}

		String simulatorDispatcherString = Settings.getStringValue("dispatcher");

		IPCMessage pack = new IPCMessage();
		String testAppNameToStartup;

		if ((testAppNameToStartup = System.getProperty("com.danger.autoboot", null)) != null)
		{
			System.err.println("AUTOBOOT: " + testAppNameToStartup);
			pack.addItem("bootapp", testAppNameToStartup);
		}

		if (System.getProperty("com.danger.insomnia", "true").equals("true"))
		{ pack.addItem("has_insomnia", 1); }

		if (System.getProperty("com.danger.external", "false").equals("true"))
		{ pack.addItem("external", 1); }

		// The property and the item are inverted: prelaunch "true" (the default) stores
		// dont_prelaunch 0.
		if (System.getProperty("com.danger.prelaunch", "true").equals("true"))
		{ pack.addItem("dont_prelaunch", 0); }
		else
		{ pack.addItem("dont_prelaunch", 1); }

		pack.addItem("partner_name", "Danger");
		pack.addItem("brand_name", "Danger");
		pack.addItem("device_name", "hiptop3");
		pack.addItem("ascii_brand_name", "Danger");
		pack.addItem("ascii_device_name", "hiptop3");
		pack.addItem("customer_care_contact", "611");
		pack.addItem("simulator", 1);

		// The dispatcher entry is added only when the restored settings define one.
		if (simulatorDispatcherString != null)
		pack.addItem("dispatcher", simulatorDispatcherString);

		Config.install(pack);



		// Pick the simulator resources for the device type.
		String simResources = "";

		// The default device type 3 selects "/sim-m2.dat". Any type outside 0 to 7 leaves the name
		// empty, and the classpath lookup then decides between the stream path and the directory
		// fallback.
		switch (getDeviceType())
		{
		case 2:
		case 4:
		case 5:
			simResources = "/sim-m1.dat";
			break;

		case 3:
		case 6:
		case 7:
			simResources = "/sim-m2.dat";
			break;

		case 0:
			simResources = "/sim-gray.dat";
			break;

		case 1:
			simResources = "/sim-color.dat";
			break;
		}

		System.err.println("Loading " + simResources);
		InputStream simResourcesStream
		= settings.getClass().getResourceAsStream( simResources);

		// Failing to load simulator resources that are present ends the process with -1, while a
		// failing application.dat is only logged by loadBundlesFromStream. Without the simulator
		// resource both "." and ".." get scanned, because findBundles never returns true.
		if (simResourcesStream != null)
		{
			System.err.println("loading simulator resources...");
			if (!loadBundlesFromStream(simResourcesStream))
			{
				System.err.println("cannot load simulator resources");
				System.exit(-1);
			}

			// try to load application resources
			InputStream applicationStream
			= settings.getClass().getResourceAsStream("/application.dat");

			if (applicationStream != null)
			{
				System.err.println("loading application resources...");
				loadBundlesFromStream(applicationStream);
			}
		}
		else
		{
			// look for bundles in obvious locations

			if (!findBundles("."))
			{ findBundles(".."); }
		}


		Sysctl.installImpl(new SimSysctlImpl());

		SimHardwareImpl hardware = new SimHardwareImpl();

		Hardware.installImpl(hardware);
		Bluetooth.installImpl(new SimBluetoothImpl());
		// no radio here: a stand-in provides the Bluetooth service
		BluetoothService.start();
		FileReader.installImpl(new SimFileReaderImpl());

		// The window position defaults to 100,50. A non-numeric value makes parseInt throw
		// NumberFormatException and stops boot.
		int left = Integer.parseInt(System.getProperty("com.danger.screen.left", "100" ));
		int top = Integer.parseInt(System.getProperty("com.danger.screen.top", "50" ));
		SimScreen screen = new SimScreen(left, top);
		// The hardware puppet is taken from the screen, so the screen must be constructed before
		// this link is made.
		SimHardwareImpl.setPuppet(screen.getHardwarePuppet());
		Screen.installScreen(screen);

		ImageCodec.installGIFImpl(new SimGIFCodecImpl());
		ImageCodec.installJPEGImpl(new SimJPEGCodecImpl());
		ImageCodec.installPNGImpl(new SimPNGCodecImpl());

		Application.setAppImpl(new SimAppImpl());
		ATInterface.setATInterfaceImplFactory(new SimModemInterfaceFactory());
		SimHeap.recoverDataStores();
		DataStore.recoverDataStores();
		Bundle.checkForBundles();

		UtilFactory.installFactory(new SimUtilFactory());
		CryptoFactory.installFactory(new SimCryptoFactory());

		// Install the Socket Factory
		Socket.installFactory(new SimSocketFactory());

		// Install the local OBEX Connection Implementation Factory
		ObexPort.installImpl(new SimObexPortImpl());
		// The OBEX listener starts only after its implementation is installed on the line above.
		ObexPort.startListener();

		Registrar.initializeSystemApp();

		AudioManager.installImpl(new SimAudioManagerImpl());
		SysApp.checkSoundProfileOnBoot();

		// Start the clock thread.
		hardware.startClockThread();

		// Send initial network status events.
		NetworkStatus ns = NetworkStatus.instance();
		ns.sendEvent(new Event(ns, 400, 0, 1));
		ns.sendEvent(new Event(ns, 500, 0, 1));

		AWTScreen.updateMenus();
		// Runs last, once every platform implementation and Config are in place.
		BootCommon.run();
	}

	static int getDeviceType()
	{
		// Falls back to device type 3 when no DeviceType preference is stored.
		return SimPrefs.getInt("DeviceType", 3 );
	}

	static String getColorSpace()
	{
		// A non-empty command-line color space wins; an empty or unset property falls back to the
		// preference.
		String colorSpace = System.getProperty("com.danger.screen.color_space", "");

		if (colorSpace.length() == 0)
			colorSpace = SimPrefs.getScreenColorSpaceString();

		return colorSpace;
	}

	/**
	 * Maps the preference device type to a bundle file name. It differs from main's mapping for
	 * type 6, which gets "bundles_style" here but "/sim-m2.dat" there. Unlisted types return "",
	 * which no listed directory entry can match.
	 */
	static String getResourceFile()
	{
		String fileName = "";
		switch(SimPrefs.getDeviceType())
		{
		case 2:
		case 4:
		case 5:
			fileName = "bundles_m1";
			break;

		case 3:
		case 7:
			fileName = "bundles_m2";
			break;

		case 0:
			fileName = "bundles_gray";
			break;

		case 1:
			fileName = "bundles_color";
			break;

		case 6:
			fileName = "bundles_style";
			break;
		}

		return fileName;
	}

	/**
	 * Resolved once when the class loads; the default name is relative to the working directory.
	 */
	static String sSysInfoFileName = System.getProperties().getProperty("com.danger.sysinfo_file", "sysinfo.properties");


	/**
	 * Registered at the start of main; any event it receives fills in com.danger.mail.domain from
	 * ServiceInfo's default mail domain.
	 */
	static class MailDomainListener extends Listener {
		public MailDomainListener(Dispatcher disp) { super(disp); }

		public boolean receiveEvent(Event evt) {
			// Set mail domain if it wasn't already set.
			String mailDomain = System.getProperty("com.danger.mail.domain", "");
			// The default is applied only while the property is unset or empty, so a value given
			// on the command line or set by an earlier event is kept.
			if (mailDomain.equals("")) {
				System.setProperty("com.danger.mail.domain", ServiceInfo.getDefaultMailDomain());
			}

			return true;
		}
	}

}
