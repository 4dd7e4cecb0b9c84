package bluetooth;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.bluetooth.Bluetooth;
import danger.system.Preferences;
import danger.ui.AlertWindow;

/**
 * Stands in for the phone's Bluetooth radio and its system app, the provider of the "Bluetooth"
 * service. There is no radio here: it switches the radio's on/off state, keeps the visibility the
 * launcher's menu reads, and where a device is needed it says that none is in range.
 */
public class BluetoothService extends Listener
{
	/** The user's answer to "turn Bluetooth on?": data 1 yes, 0 no; argument the message asking. */
	private static final int kEventAnswer = 1;

	/** Registers the service at start; its messages are handled on a thread of its own. */
	public static void start()
	{
		Dispatcher d = new Dispatcher();
		Registrar.registerProvider("Bluetooth", new BluetoothService(d), 0);
		Thread t = new Thread(d, "Bluetooth");
		t.setDaemon(true);
		t.start();
	}

	private BluetoothService(Dispatcher d)
	{
		super(d);
	}

	public boolean receiveEvent(Event e)
	{
		if (e.type == kEventAnswer) {
			if (e.data == 1)
				Bluetooth.setIsOn(true);
			((IPCIncoming) e.argument).complete();
			return true;
		}
		if (!(e.argument instanceof IPCIncoming))
			return false;
		IPCIncoming in = (IPCIncoming) e.argument;
		IPCMessage m = in.getMessage();
		String action = String.valueOf(m.findString("action"));
		if (action.equals("on")) {
			Bluetooth.setIsOn(m.findInt("param") != 0);
		} else if (action.equals("visible")) {
			Preferences.setIntValue("BT_VISIBILITY", m.findInt("param"));
		} else if (action.equals("mydevice")) {
			new AlertWindow("My Device", "Bluetooth address: " + Bluetooth.getAddress()).show();
		} else if (action.equals("on_ask_user") && !Bluetooth.isOn()) {
			// the reply goes once the user has answered (when on already, at once)
			in.setAutoComplete(false);
			AlertWindow ask = new AlertWindow("Bluetooth", "Turn Bluetooth on?");
			ask.addFrameButton(0, "Yes", kEventAnswer, 1, in);
			ask.addFrameButton(1, "No", kEventAnswer, 0, in);
			ask.setCancelButtonEvent(new Event(this, kEventAnswer, 0, 0, in));
			ask.setListener(this);
			ask.show();
		} else if (action.equals("hf_svcconn") || action.equals("hf_svcdisc")) {
			// the handsfree link: a connect fails as no device answers, a disconnect is done
			IPCMessage answer = new IPCMessage();
			answer.addItem("action", action);
			answer.addItem("status", action.equals("hf_svcconn") ? 100 : 0);
			Registrar.sendMessage("telephone", answer, null);
		} else if (action.equals("pairing") || action.equals("pair-headset") || action.equals("test")
			|| action.equals("send-vcard")) {
			new AlertWindow("Bluetooth", "No Bluetooth devices in range.").show();
		}
		return true;
	}
}
