package danger.system;

import danger.app.IPCMessage;
import danger.app.Registrar;

/**
 * The device's OBEX port, through which other devices push objects (vCards, vNotes) to it.
 * Each platform installs its own port; startListener opens it for pushes.
 */
public abstract class ObexPort
{
	static ObexPort sImpl;

	public static void installImpl(ObexPort impl)
	{
		sImpl = impl;
	}

	public static void startListener()
	{
		// installImpl must have run first; until then sImpl is null.
		sImpl.listen();
	}

	/**
	 * Starts taking pushes in the background.
	 */
	abstract void listen();

	/**
	 * Hands a received object to the app that keeps its kind: vCards to Contacts, vNotes to
	 * Notes. Other kinds are refused; returns whether the object was taken.
	 */
	static boolean deliver(String name, String type, byte[] body)
	{
		// A null name or type counts as empty, so the other can still match. Both are matched
		// without regard to case.
		String lowerName = (name == null) ? "" : name.toLowerCase();
		String lowerType = (type == null) ? "" : type.toLowerCase();
		IPCMessage msg = new IPCMessage();
		// Either the type or the file extension is enough. vCard is tested first.
		if (lowerType.startsWith("text/x-vcard") || lowerName.endsWith(".vcf"))
		{
			msg.addItem("type", "importvcard");
			msg.addItem("vcard", body);
			Registrar.sendMessage("Contacts", msg, null);
			return true;
		}
		if (lowerType.startsWith("text/x-vnote") || lowerName.endsWith(".vnt"))
		{
			// Each app reads its own key names: Contacts takes "type", Notes takes "action".
			msg.addItem("action", "importvnote");
			msg.addItem("vnote", body);
			Registrar.sendMessage("Notes", msg, null);
			return true;
		}
		return false;
	}
}
