package netservice;

import danger.io.ObjectOutputStream;
import danger.io.SimSocketFactory;
import danger.io.Socket;
import danger.io.Storable;
import danger.system.Hardware;
import danger.system.Settings;
import danger.system.SimHardwareImpl;
import danger.system.SimSettingsImpl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The service on free ports over a fresh data folder, the simulator's settings pointing at it,
 * and device connections made with the client's own socket and object streams.
 */
class Fixture
{
	NetService mService;
	File mData;

	Fixture() throws IOException
	{
		// A new temporary folder for each fixture, so accounts made by other tests are not
		// present.
		mData = Files.createTempDirectory("netservice").toFile();
		// Points the simulator's settings file into this test's folder.
		System.setProperty("com.danger.flash.settings_file", new File(mData, "settings.out").getPath());
		// With ports 0 the system picks free ones; getServicePort reports the one chosen.
		mService = new NetService(new File(mData, "data"), 0, 0);
		mService.start();

		SimSettingsImpl settings = new SimSettingsImpl();

		settings.initialize();
		Settings.installImpl(settings);
		// The client reaches the service through its dispatcher setting, pointed at this machine
		// and the chosen port.
		Settings.setStringValue("dispatcher", "127.0.0.1:" + mService.getServicePort());
		Socket.installFactory(new SimSocketFactory());
		Hardware.installImpl(new SimHardwareImpl());
	}

	/**
	 * A signed-in device connection.
	 */
	Device signIn(String user, String password) throws IOException
	{
		Device d = new Device(mService.getServicePort());
		Block login = new Block(Session.kClassLogin, 1);

		login.body().writeString(user);
		login.body().writeString(password);
		d.send(login);
		// The first block back carries the login result as an int.
		d.mLoginResult = d.read().in().readInt();
		return d;
	}

	static class Device
	{
		Socket mSocket = new Socket();
		ObjectOutputStream mOut;
		Block.Reader mIn;
		int mLoginResult;

		Device(int port) throws IOException
		{
			mSocket.connect("127.0.0.1", port, 4);
			mOut = new ObjectOutputStream(mSocket.getOutputStream());
			mIn = new Block.Reader(mSocket.getInputStream());
		}

		Block read() throws IOException
		{
			return mIn.readBlock();
		}

		void send(Storable s) throws IOException
		{
			mOut.writeObject(s);
			// Flushed so the block goes out now rather than waiting in the stream.
			mOut.flush();
		}

		void close()
		{
			mSocket.close();
		}
	}

	void stop()
	{
		// Only the service is stopped; each device is closed through its own close.
		mService.stop();
	}
}
