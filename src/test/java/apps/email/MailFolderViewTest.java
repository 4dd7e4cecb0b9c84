package apps.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import danger.app.ResourceIdsTest;
import danger.ui.PageTestScreen;

import java.util.Vector;

import org.junit.Test;

/**
 * The mail folders keep the order the browse window shows (Inbox, the user's folders by name,
 * then Saved, Drafts, Sent, Trash), and asking for an existing folder gives that folder back
 * (a restore recreates the folders that the window already made).
 */
public class MailFolderViewTest
{
	@Test
	public void foldersKeepTheirOrderAndAreMadeOnce() throws Exception
	{
		// fonts from the test screen, folder icons from the system bundle
		PageTestScreen.install();
		ResourceIdsTest.compile();

		MailFolderView view = new MailFolderView();

		// The folders are made out of order, so the order checked below comes from the view.
		MailFolder inbox = (MailFolder) view.createFolder("Inbox");
		view.createFolder("Trash");
		view.createFolder("Sent");
		view.createFolder("Projects");
		view.createFolder("Saved");
		view.createFolder("Archive");

		// Asking again for an existing name returns that same folder and adds none, so the count
		// stays at six.
		assertSame(inbox, view.createFolder("Inbox"));
		// Archive and Projects are the user's folders, sorted by name between Inbox and Saved.
		String[] expected = { "Inbox", "Archive", "Projects", "Saved", "Sent", "Trash" };
		assertEquals(expected.length, view.folderCount());
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], view.getFolder(i).getTitle());

		// nothing marked: the selection alone
		view.setSelection(0, -1);
		Vector selections = view.getSelections();
		assertEquals(1, selections.size());
		assertSame(inbox, selections.elementAt(0));
		// numSelections counts only marked folders, so it is 0 even though getSelections holds
		// one.
		assertEquals(0, view.numSelections());
	}
}
