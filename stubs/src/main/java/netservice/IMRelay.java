package netservice;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Stands in for the phone's network service: instant messages between the service's own
 * accounts (screen name = username). It signs users on, keeps each account's buddy list (groups
 * of buddies, blocked names) in the file "im" of the account, tells users of their buddies'
 * presence, and relays messages between signed-on users. It answers a message to an away user
 * with the away message, keeps chat rooms by name while they have members, and keeps each
 * signed-on user's buddy icon and idle time (after the user's idle timeout with nothing sent).
 * The transactions are apps.im's IMTransaction: int command, int string count, the strings.
 */
class IMRelay
{
	// class ids the IM app tries in turn
	static final int kClassIM1 = 53;
	static final int kClassIM2 = 54;
	static final int kClassIM3 = 61;
	static final int kVersion = 5;

	static final int kMessage = -500;
	static final int kAddBuddy = -501;
	static final int kStatus = -502;
	static final int kLogon = -503;
	static final int kLogoff = -504;
	static final int kRemoveBuddy = -505;
	static final int kRenameGroup = -511;
	static final int kMoveBuddy = -512;
	static final int kBounced = -514;
	static final int kLogonFailed = -515;
	static final int kRemoveGroup = -516;
	static final int kBlockAdd = -519;
	static final int kBlockRemove = -520;
	static final int kProbe = -521;
	static final int kLogonAgain = -524;
	static final int kLogonInfo = -525;
	/** [name, id, ...] asks for icons, [name, base64 image] answers. */
	static final int kIcon = -526;
	static final int kIconId = -527;
	static final int kSetIcon = -528;
	static final int kAddGroup = -529;
	static final int kChatJoin = -531;
	static final int kChatLeave = -532;
	static final int kChatMembers = -533;
	static final int kChatSay = -534;
	static final int kConfigure = -536;
	static final int kReorderGroups = -537;
	static final int kNickname = -538;
	static final int kAutoReply = -543;

	/** Status codes: 0 available, 99 away, 999 idle; the device marks -1 offline itself. */
	static final String kAvailable = "0";
	static final String kIdle = "999";
	/** LogonFailed error for a wrong name or password. */
	static final String kBadPassword = "-2";

	private NetService mService;
	/** Buddy lists by normalized screen name. */
	private Hashtable mLists = new Hashtable();
	/** Chat rooms: Vector of member sessions by room name. */
	private Hashtable mRooms = new Hashtable();

	IMRelay(NetService service)
	{
		mService = service;
		new Timer(true).schedule(new TimerTask() {
			public void run()
			{
				idle();
			}
		}, 1000, 1000);
	}

	/**
	 * Screen names compare in lower case without spaces.
	 */
	static String normalize(String name)
	{
		StringBuffer b = new StringBuffer();

		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);

			if (c != ' ')
				b.append(Character.toLowerCase(c));
		}
		return b.toString();
	}

	synchronized void received(Session s, Block b) throws IOException
	{
		ObjectInputStream in = b.in();
		int command = in.readInt();
		String[] a = new String[in.readInt()];

		for (int i = 0; i < a.length; i++)
			a[i] = in.readString();
		s.mIMClass = b.mID;

		if (command == kLogon) {
			logon(s, a);
			return;
		}
		if (command == kProbe) {
			// a device that thinks it is signed on, but is not here (a new connection), signs on again
			if (s.mIMName == null && a.length > 0 && a[0].equals("1"))
				send(s, kLogonAgain, new String[0]);
			return;
		}
		if (s.mIMName == null)
			return;
		if (command != kIcon) {
			s.mIMActive = System.currentTimeMillis();
			if (s.mIMIdle != 0) {
				s.mIMIdle = 0;
				tellWatchers(s.mIMName, kStatus, status(s));
			}
		}

		BuddyList list = list(s.mIMName);

		switch (command) {
		case kMessage:
			{
				Vector to = signedOn(normalize(a[0]));
				boolean sent = false;

				for (int i = 0; i < to.size(); i++) {
					Session r = (Session) to.elementAt(i);

					if (!list(r.mIMName).mBlocked.contains(s.mIMName)) {
						// sender, text, and the time it was sent (seconds since 1970, GMT)
						send(r, kMessage, new String[] { s.mIMDisplay, a[1], now() });
						if (!sent && r.mIMAway.length() > 0)
							send(s, kAutoReply, new String[] { r.mIMDisplay, r.mIMAway, now() });
						sent = true;
					}
				}
				if (!sent)
					send(s, kBounced, new String[] { a[0] });
			}
			break;

		case kStatus:
			s.mIMStatus = a[0];
			s.mIMAway = (a.length > 1) ? a[1] : "";
			tellWatchers(s.mIMName, kStatus, status(s));
			break;

		case kConfigure:
			if (a[0].equals("idle-timeout"))
				s.mIMIdleTimeout = Integer.parseInt(a[1]);
			break;

		case kSetIcon:
			s.mIMIcon = a[0];
			tellWatchers(s.mIMName, kIconId, new String[] { s.mIMDisplay, iconId(s) });
			break;

		case kIcon:
			for (int i = 0; i + 1 < a.length; i += 2) {
				Vector on = signedOn(normalize(a[i]));

				if (!on.isEmpty() && iconId((Session) on.elementAt(0)).length() > 0)
					send(s, kIcon, new String[] { a[i], ((Session) on.elementAt(0)).mIMIcon });
			}
			break;

		case kChatJoin:
			{
				Vector room = (Vector) mRooms.get(a[0]);

				if (room == null)
					mRooms.put(a[0], room = new Vector());
				if (room.contains(s))
					break;
				toRoom(room, kChatMembers, new String[] { a[0], "1", now(), s.mIMDisplay });
				room.addElement(s);
				send(s, kChatJoin, new String[] { a[0] });

				String[] members = new String[3 + room.size()];

				members[0] = a[0];
				members[1] = "1";
				members[2] = now();
				for (int i = 0; i < room.size(); i++)
					members[3 + i] = ((Session) room.elementAt(i)).mIMDisplay;
				send(s, kChatMembers, members);
			}
			break;

		case kChatSay:
			{
				Vector room = (Vector) mRooms.get(a[0]);

				if (room != null && room.contains(s))
					toRoom(room, kChatSay, new String[] { a[0], s.mIMDisplay, a[1], now() });
			}
			break;

		case kChatLeave:
			leave(s, a[0], true);
			break;

		case kLogoff:
			signOff(s);
			break;

		case kAddBuddy:
			list.group(a[1], true).addElement(new String[] { a[0], "" });
			list.save();
			{
				Vector on = signedOn(normalize(a[0]));

				if (!on.isEmpty())
					send(s, kStatus, status((Session) on.elementAt(0)));
			}
			break;

		case kRemoveBuddy:
			list.removeBuddy(a[0], a[1]);
			list.save();
			break;

		case kAddGroup:
			if (list.group(a[0], false) == null) {
				int at = Math.min(Math.max(Integer.parseInt(a[1]), 0), list.mGroups.size());

				list.mGroups.insertElementAt(new Object[] { a[0], new Vector() }, at);
				list.save();
			}
			break;

		case kRemoveGroup:
			list.mGroups.removeElement(list.entry(a[0]));
			list.save();
			break;

		case kRenameGroup:
			if (list.entry(a[0]) != null) {
				list.entry(a[0])[0] = a[1];
				list.save();
			}
			break;

		case kMoveBuddy:
			{
				String[] buddy = list.removeBuddy(a[0], a[1]);
				Vector to = list.group(a[2], true);

				if (buddy == null)
					buddy = new String[] { a[0], "" };
				if (a.length > 3)
					to.insertElementAt(buddy, Math.min(Math.max(Integer.parseInt(a[3]), 0), to.size()));
				else
					to.addElement(buddy);
				list.save();
			}
			break;

		case kReorderGroups:
			for (int i = a.length - 1; i >= 0; i--) {
				Object[] g = list.entry(a[i]);

				if (g != null) {
					list.mGroups.removeElement(g);
					list.mGroups.insertElementAt(g, 0);
				}
			}
			list.save();
			break;

		case kNickname:
			{
				Vector g = list.group(a[0], false);

				for (int i = 0; g != null && i < g.size(); i++) {
					String[] buddy = (String[]) g.elementAt(i);

					if (normalize(buddy[0]).equals(normalize(a[1])))
						buddy[1] = a[2];
				}
				list.save();
			}
			break;

		case kBlockAdd:
			if (!list.mBlocked.contains(normalize(a[0])))
				list.mBlocked.addElement(normalize(a[0]));
			list.save();
			break;

		case kBlockRemove:
			list.mBlocked.removeElement(normalize(a[0]));
			list.save();
			break;

		default:
			System.err.println("netservice: IM command " + command + " is not served here");
			break;
		}
	}

	private void logon(Session s, String[] a) throws IOException
	{
		if (!mService.mAccounts.check(a[0], a[1])) {
			send(s, kLogonFailed, new String[] { a[0], kBadPassword });
			return;
		}
		s.mIMName = normalize(a[0]);
		s.mIMDisplay = a[0];
		s.mIMStatus = kAvailable;
		s.mIMAway = "";
		s.mIMActive = System.currentTimeMillis();
		s.mIMIdle = 0;

		BuddyList list = list(s.mIMName);
		Vector info = new Vector();
		Vector online = new Vector();

		info.addElement(a[0]);
		info.addElement(String.valueOf(list.mGroups.size()));
		for (int i = 0; i < list.mGroups.size(); i++) {
			Object[] g = (Object[]) list.mGroups.elementAt(i);
			Vector buddies = (Vector) g[1];

			info.addElement(g[0]);
			info.addElement(String.valueOf(buddies.size()));
			for (int j = 0; j < buddies.size(); j++) {
				String[] buddy = (String[]) buddies.elementAt(j);
				Vector on = signedOn(normalize(buddy[0]));

				info.addElement(buddy[0]);
				info.addElement(buddy[1]);
				info.addElement("");
				if (!on.isEmpty())
					online.addElement(on.elementAt(0));
			}
		}
		info.addElement(String.valueOf(list.mBlocked.size()));
		for (int i = 0; i < list.mBlocked.size(); i++)
			info.addElement(list.mBlocked.elementAt(i));
		info.addElement(String.valueOf(online.size()));
		for (int i = 0; i < online.size(); i++) {
			String[] st = status((Session) online.elementAt(i));

			// name, status, client, idle time, icon, away message
			info.addElement(st[0]);
			info.addElement(st[1]);
			info.addElement(st[2]);
			info.addElement(st[3]);
			info.addElement(iconId((Session) online.elementAt(i)));
			info.addElement(st[4]);
		}

		String[] strings = new String[info.size()];

		info.copyInto(strings);
		send(s, kLogonInfo, strings);
		tellWatchers(s.mIMName, kStatus, status(s));
	}

	/**
	 * Ends the session's IM sign-on (sign off, or the connection ended): it leaves its rooms, and
	 * its icon is gone.
	 */
	synchronized void signOff(Session s)
	{
		String name = s.mIMName;

		if (name == null)
			return;
		s.mIMName = null;
		for (Enumeration e = ((Hashtable) mRooms.clone()).keys(); e.hasMoreElements(); )
			leave(s, (String) e.nextElement(), false);
		if (signedOn(name).isEmpty()) {
			tellWatchers(name, kLogoff, new String[] { name });
			if (s.mIMIcon != null)
				tellWatchers(name, kIconId, new String[] { s.mIMDisplay, "" });
		}
		s.mIMIcon = null;
	}

	/**
	 * Takes the session out of the room; confirm tells the session itself.
	 */
	private void leave(Session s, String name, boolean confirm)
	{
		Vector room = (Vector) mRooms.get(name);

		if (room == null || !room.removeElement(s))
			return;
		if (confirm)
			send(s, kChatLeave, new String[] { name });
		toRoom(room, kChatMembers, new String[] { name, "0", now(), s.mIMDisplay });
		if (room.isEmpty())
			mRooms.remove(name);
	}

	private void toRoom(Vector room, int command, String[] strings)
	{
		for (int i = 0; i < room.size(); i++)
			send((Session) room.elementAt(i), command, strings);
	}

	/**
	 * Marks idle, and tells their watchers, the users whose idle timeout has passed since they last
	 * sent anything.
	 */
	synchronized void idle()
	{
		Vector all = mService.sessions();
		long now = System.currentTimeMillis();

		for (int i = 0; i < all.size(); i++) {
			Session s = (Session) all.elementAt(i);

			if (s.mIMName != null && s.mIMIdle == 0 && s.mIMIdleTimeout > 0 && now - s.mIMActive >= s.mIMIdleTimeout * 1000L) {
				s.mIMIdle = s.mIMActive / 1000;
				tellWatchers(s.mIMName, kStatus, status(s));
			}
		}
	}

	/** Seconds since 1970, GMT. */
	private static String now()
	{
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private static String iconId(Session s)
	{
		return (s.mIMIcon == null || s.mIMIcon.length() == 0) ? "" : Integer.toHexString(s.mIMIcon.hashCode());
	}

	/**
	 * Status strings of a signed-on user: name, status, client, idle time (since when, or 0),
	 * away message. An available user that is idle shows as idle.
	 */
	private static String[] status(Session s)
	{
		String status = (s.mIMIdle != 0 && s.mIMStatus.equals(kAvailable)) ? kIdle : s.mIMStatus;

		return new String[] { s.mIMDisplay, status, "0", String.valueOf(s.mIMIdle), s.mIMAway };
	}

	/**
	 * Sends the command with these strings to every signed-on user with name among their buddies.
	 */
	private void tellWatchers(String name, int command, String[] strings)
	{
		Vector all = mService.sessions();

		for (int i = 0; i < all.size(); i++) {
			Session w = (Session) all.elementAt(i);

			if (w.mIMName != null && !w.mIMName.equals(name) && list(w.mIMName).has(name))
				send(w, command, strings);
		}
	}

	private Vector signedOn(String name)
	{
		Vector all = mService.sessions();
		Vector v = new Vector();

		for (int i = 0; i < all.size(); i++) {
			Session s = (Session) all.elementAt(i);

			if (name.equals(s.mIMName))
				v.addElement(s);
		}
		return v;
	}

	private void send(Session s, int command, String[] strings)
	{
		Block b = new Block(s.mIMClass, kVersion);
		ObjectOutputStream o = b.body();

		try {
			o.writeInt(command);
			o.writeInt(strings.length);
			for (int i = 0; i < strings.length; i++)
				o.writeString(strings[i]);
		} catch (IOException e) {
			return;
		}
		s.send(b);
	}

	private BuddyList list(String name)
	{
		BuddyList list = (BuddyList) mLists.get(name);

		if (list == null) {
			list = new BuddyList(new File(mService.mAccounts.folder(name), "im"));
			mLists.put(name, list);
		}
		return list;
	}

	/**
	 * An account's buddy list: groups in order, each { name, Vector of { buddy, nickname } },
	 * and the blocked names.
	 */
	static class BuddyList
	{
		Vector mGroups = new Vector();
		Vector mBlocked = new Vector();
		File mFile;

		BuddyList(File file)
		{
			mFile = file;
			if (!file.exists())
				return;
			try {
				FileInputStream f = new FileInputStream(file);

				try {
					ObjectInputStream in = new ObjectInputStream(f);

					for (int n = in.readInt(); n > 0; n--) {
						Vector buddies = new Vector();

						mGroups.addElement(new Object[] { in.readString(), buddies });
						for (int m = in.readInt(); m > 0; m--)
							buddies.addElement(new String[] { in.readString(), in.readString() });
					}
					for (int n = in.readInt(); n > 0; n--)
						mBlocked.addElement(in.readString());
				} finally {
					f.close();
				}
			} catch (IOException e) {
				System.err.println("netservice: cannot read " + file + ": " + e);
			}
		}

		Object[] entry(String group)
		{
			for (int i = 0; i < mGroups.size(); i++) {
				Object[] g = (Object[]) mGroups.elementAt(i);

				if (((String) g[0]).equalsIgnoreCase(group))
					return g;
			}
			return null;
		}

		Vector group(String name, boolean create)
		{
			Object[] g = entry(name);

			if (g == null && create) {
				g = new Object[] { name, new Vector() };
				mGroups.addElement(g);
			}
			return (g != null) ? (Vector) g[1] : null;
		}

		String[] removeBuddy(String buddy, String group)
		{
			Vector g = group(group, false);

			for (int i = 0; g != null && i < g.size(); i++) {
				String[] b = (String[]) g.elementAt(i);

				if (normalize(b[0]).equals(normalize(buddy))) {
					g.removeElementAt(i);
					return b;
				}
			}
			return null;
		}

		boolean has(String name)
		{
			for (int i = 0; i < mGroups.size(); i++) {
				Vector buddies = (Vector) ((Object[]) mGroups.elementAt(i))[1];

				for (int j = 0; j < buddies.size(); j++) {
					if (normalize(((String[]) buddies.elementAt(j))[0]).equals(name))
						return true;
				}
			}
			return false;
		}

		void save()
		{
			try {
				FileOutputStream f = new FileOutputStream(mFile);

				try {
					ObjectOutputStream out = new ObjectOutputStream(f);

					out.writeInt(mGroups.size());
					for (int i = 0; i < mGroups.size(); i++) {
						Object[] g = (Object[]) mGroups.elementAt(i);
						Vector buddies = (Vector) g[1];

						out.writeString((String) g[0]);
						out.writeInt(buddies.size());
						for (int j = 0; j < buddies.size(); j++) {
							String[] b = (String[]) buddies.elementAt(j);

							out.writeString(b[0]);
							out.writeString(b[1]);
						}
					}
					out.writeInt(mBlocked.size());
					for (int i = 0; i < mBlocked.size(); i++)
						out.writeString((String) mBlocked.elementAt(i));
				} finally {
					f.close();
				}
			} catch (IOException e) {
				System.err.println("netservice: cannot write " + mFile + ": " + e);
			}
		}
	}
}
