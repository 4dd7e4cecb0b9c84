package netservice;

import static org.junit.Assert.assertEquals;

import danger.io.Service;
import danger.io.ServiceObjects.CreateAccountInfo;
import danger.io.ServiceObjects.CreateAccountResult;

import org.junit.Test;

/**
 * Registration through danger.io.Service.createAccount, then sign-in with the account.
 */
public class AccountTest
{
	static int create(String user, String password) throws Exception
	{
		// The result object is dropped; only its code is returned.
		return create(user, password, new CreateAccountResult());
	}

	static int create(String user, String password, CreateAccountResult result) throws Exception
	{
		CreateAccountInfo info = new CreateAccountInfo();

		info.setUsername(user);
		info.setPassword(password);
		info.setFirstName("Ann");
		info.setLastName("Lee");
		Service.createAccount(info, result);
		return result.GetResult();
	}

	/**
	 * The timeout makes a stuck connection fail the test instead of hanging it.
	 */
	@Test(timeout = 60000)
	public void registerAndSignIn() throws Exception
	{
		Fixture f = new Fixture();

		try {
			// 1 for a new account.
			assertEquals(1, create("ann", "secret"));

			// taken: names offered instead; the same password means it is the user's own
			CreateAccountResult taken = new CreateAccountResult();

			// The name differs only in case, yet it still counts as taken.
			assertEquals(-2, create("Ann", "other", taken));
			assertEquals("ALee,Ann1,Ann2", taken.GetSuggestedUsernames());
			// The same name and password as the existing account give 100.
			assertEquals(100, create("ann", "secret"));
			assertEquals(-6, create("postmaster", "secret"));
			// postmaster is refused with -6, and 9lives with -1.
			assertEquals(-1, create("9lives", "secret"));

			assertEquals(0, f.signIn("ann", "secret").mLoginResult);
			// A wrong password gives login result 21.
			assertEquals(21, f.signIn("ann", "wrong").mLoginResult);
		} finally {
			f.stop();
		}
	}
}
