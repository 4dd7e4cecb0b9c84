/*
 * A small AWT frame for sending scripting input: the user types one command into a text field, or
 * picks a script file from the File menu. Either way, the text's bytes are packed into a fresh
 * IPCMessage under the item "usb_data" and sent through Registrar to the "script" destination. The
 * constructor builds the field and menu and shows the window. The old-style action() callback
 * routes Enter in the field and the menu choice to the matching sender.
 */
package danger.ui;

import java.awt.Event;
import java.awt.Frame;
import java.awt.MenuBar;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JFileChooser;

/*
Simple text field for entering scripting commands, plus a menu item to run a script file.
*/

class ScriptingWindow extends Frame {
	///////////////////////////////////////////////////////////////////////////////////////////////
	//					Overrides from  java.awt.Component												///
	///////////////////////////////////////////////////////////////////////////////////////////////
	public boolean action(Event inEvent, Object inWhat){
		// Pressing Enter in the text field fires an action event targeted at the field. Its text
		// is sent, then cleared so the next command starts empty.
		if (inEvent.target == mTextField) {
			executeCommand(mTextField.getText());
			mTextField.setText("");
			return true;
		} else if ((inEvent.target instanceof java.awt.MenuItem) && (((java.awt.MenuItem)inEvent.target).getLabel().equals(MENU_RUN_SCRIPT))) {
			// The menu item is recognised only by its label, so this comparison and the
			// constructor must both use MENU_RUN_SCRIPT.
			runScript();
			return true;
		} else return super.action(inEvent, inWhat);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	//					Data Members																																///
	///////////////////////////////////////////////////////////////////////////////////////////////
	private final static String			MENU_RUN_SCRIPT = "Run Script...";

	/**
	 * The only input field. It is created in the constructor, then read and cleared in action().
	 */
	private java.awt.TextField				mTextField;

	///////////////////////////////////////////////////////////////////////////////////////////////
	//					Utility Functions																																///
	///////////////////////////////////////////////////////////////////////////////////////////////
	private final void executeCommand(String inCommand){
		// Each command gets its own message. String.getBytes() encodes the text with the platform
		// default charset.
		danger.app.IPCMessage msg = new danger.app.IPCMessage();
		msg.addItem("usb_data",inCommand.getBytes());
		danger.app.Registrar.sendMessage("script",msg,null);
	}

	/**
	 * Asks for a script file with a Swing open dialog. Cancelling or closing the dialog sends
	 * nothing.
	 */
	private final void runScript(){
		JFileChooser			theFileChooser = new JFileChooser();
		theFileChooser.setDialogTitle("Open htScript");
		int							theResult = theFileChooser.showOpenDialog(this);
		File						theFile = theFileChooser.getSelectedFile();
		// Both checks must pass: the dialog must be approved and a file must be chosen.
		if ((theResult == JFileChooser.APPROVE_OPTION) && (theFile != null)) runScript(theFile);
	}

	/**
	 * Sends the whole file as one message, in the same shape a typed command uses, and logs the
	 * file name to standard output first.
	 */
	private final void runScript(File inFile){
		System.out.println("Executing Script: "+inFile.getName());

		FileInputStream	theStream = null;
		try {
			theStream = new FileInputStream(inFile);
		} catch (IOException err) {
			// If the file cannot be opened, a note is printed and nothing is sent.
			System.out.println("The file "+inFile.getName()+" could not be opened for reading.");
			return;
		}

		// The buffer is sized from the file length reported at this moment, so the whole file goes
		// out as one "usb_data" item.
		byte[]	theData = new byte[(int)inFile.length()];
		try {
			theStream.read(theData);
		} catch (Exception err) {
			// A read failure also ends the call without sending anything.
			System.out.println("The file "+inFile.getName()+" could not be read.");
			return;
		}

// let's pretend we got this buffer via the usb serial port:
		danger.app.IPCMessage msg = new danger.app.IPCMessage();
		msg.addItem("usb_data", theData);
		danger.app.Registrar.sendMessage("script",msg,null);
	}


	///////////////////////////////////////////////////////////////////////////////////////////////
	//					Constructor																																///
	///////////////////////////////////////////////////////////////////////////////////////////////
	ScriptingWindow(){
		// The frame title shown by the window system.
		super("hiptop Scripting Window");

		setSize(480,160);
		setLocation(480, 40);

		// The field is 40 columns wide and is the frame's only component.
		mTextField = new java.awt.TextField(40);
		add(mTextField);

		MenuBar	theMenuBar = new MenuBar();
		java.awt.Menu	theScriptingMenu = new java.awt.Menu("File");
		theScriptingMenu.add(new java.awt.MenuItem(MENU_RUN_SCRIPT));
		theMenuBar.add(theScriptingMenu);
		setMenuBar(theMenuBar);

		// The window is shown as soon as it is constructed, so creating one is enough to display
		// it.
		setVisible(true);
	}

}
