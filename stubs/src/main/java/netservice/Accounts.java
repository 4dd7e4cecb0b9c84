package netservice;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stands in for the phone's network service: its accounts. Each account is a folder under the
 * data folder, named by the username in lower case (names are told apart without regard to case),
 * holding the file "account" and the account's mail, IM and sync files.
 */
class Accounts
{
	// CreateAccountResult codes, as apps.registration.RegistrationApp reads them
	static final int kCreated = 1;
	static final int kUserHasAccount = 100;
	static final int kUnknownError = -1;
	static final int kUsernameExists = -2;
	static final int kUsernameReserved = -6;

	/** Names the service keeps for itself. */
	static final String[] kReserved = { "postmaster", "abuse", "root" };

	static final int kSuggestions = 3;

	private File mDir;

	Accounts(File dataDir)
	{
		mDir = dataDir;
	}

	/**
	 * The folder of an account, whether or not it exists.
	 */
	File folder(String username)
	{
		return new File(mDir, username.toLowerCase());
	}

	boolean exists(String username)
	{
		return valid(username) && new File(folder(username), "account").exists();
	}

	/**
	 * The rules of apps.registration.RegistrationPanel and UsernameTextInputFilter: 2 to 32
	 * letters, digits and underscores, a letter first.
	 */
	static boolean valid(String username)
	{
		int n = username.length();

		if (n < 2 || n > 32 || !Character.isLetter(username.charAt(0)))
			return false;
		for (int i = 0; i < n; i++) {
			char c = username.charAt(i);

			if (!(c >= 'a' && c <= 'z') && !(c >= 'A' && c <= 'Z') && !(c >= '0' && c <= '9') && c != '_')
				return false;
		}
		return true;
	}

	static boolean reserved(String username)
	{
		for (int i = 0; i < kReserved.length; i++) {
			if (kReserved[i].equalsIgnoreCase(username))
				return true;
		}
		return false;
	}

	/**
	 * The stored password, or null when there is no such account.
	 */
	String password(String username) throws IOException
	{
		if (!exists(username))
			return null;

		FileInputStream f = new FileInputStream(new File(folder(username), "account"));

		try {
			return new ObjectInputStream(f).readString();
		} finally {
			f.close();
		}
	}

	boolean check(String username, String password) throws IOException
	{
		String p = password(username);

		return p != null && p.equals(password);
	}

	/**
	 * Creates the account unless the name breaks the rules or is taken; returns the result code,
	 * and in suggested the names offered instead.
	 */
	synchronized int create(String username, String password, String firstName, String lastName,
		String question, String answer, int timeZone, StringBuffer suggested) throws IOException
	{
		if (!valid(username) || password.length() == 0)
			return kUnknownError;
		if (reserved(username)) {
			suggest(username, firstName, lastName, suggested);
			return kUsernameReserved;
		}
		if (exists(username)) {
			if (check(username, password))
				return kUserHasAccount;
			suggest(username, firstName, lastName, suggested);
			return kUsernameExists;
		}

		File dir = folder(username);

		dir.mkdirs();

		FileOutputStream f = new FileOutputStream(new File(dir, "account"));
		ObjectOutputStream out = new ObjectOutputStream(f);

		try {
			out.writeString(password);
			out.writeString(username);
			out.writeString(firstName);
			out.writeString(lastName);
			out.writeString(question);
			out.writeString(answer);
			out.writeInt(timeZone);
		} finally {
			f.close();
		}
		return kCreated;
	}

	/**
	 * Free names: the first initial and last name, then the name with 1, 2, ... added.
	 */
	private void suggest(String username, String firstName, String lastName, StringBuffer suggested)
	{
		int found = 0;
		String initials = (firstName.length() > 0 ? firstName.substring(0, 1) : "") + lastName;

		if (initials.length() > 0 && free(initials)) {
			suggested.append(initials);
			found++;
		}
		for (int i = 1; found < kSuggestions; i++) {
			String s = username + i;

			if (s.length() > 32)
				s = username.substring(0, 32 - String.valueOf(i).length()) + i;
			if (free(s)) {
				if (found > 0)
					suggested.append(',');
				suggested.append(s);
				found++;
			}
		}
	}

	private boolean free(String username)
	{
		return valid(username) && !reserved(username) && !exists(username);
	}
}
