package danger.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class FolderViewTest
{
	@Before
	public void setUp()
	{
		FixedFontScreen.install();
	}

	@Test
	public void removingAFolderKeepsTheSelectionOnItsItem()
	{
		FolderView v = new FolderView();
		v.setSize(100, 60);
		v.createFolder("A").addItem("a0");
		v.createFolder("B").addItem("b0");
		v.createFolder("C").addItem("c0");

		// a folder above the selected item goes: the item stays selected
		v.setSelection(2, 0);
		// Afterwards C is folder 1, which is why the next selection uses index 1 for the same
		// item.
		v.removeFolder("B");
		assertEquals("c0", v.getSelection());

		// the selected last folder goes: the folder before it is selected, not one of its items
		v.setSelection(1, 0);
		v.removeFolder("C");
		// With a folder selected, getSelection returns the folder itself.
		assertEquals(v.getFolder("A"), v.getSelection());
	}
}
