package apps.im;

import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Screen;
import danger.ui.Style;

/************************************************************
 * This draws the chat notification balloons that appear in 
 * the upper right hand corner of the device's screen.
 ************************************************************/
public class PendingWindow implements IMResources {
	// Variables
	//--------------------------------------------------------------------------------------
	// Statics
	static BuddyNode mListHead;
	/**
	 * Shared by all instances. It is set from the balloon bitmap by the constructor and used as
	 * the vertical step between balloons.
	 */
	static int		 mChatBalloonHeight = 0;
	private static IM mApp;
	static final String kFont_PendingBalloon	= "Bort7";	

	// Custom window definitions
	static final int WINDOW_WIDTH			= 16;
	/**
	 * Together these put the panel's left edge at screen width minus 20. For example, 240 - 16 - 4
	 * = 220.
	 */
	static final int WINDOW_RIGHT_MARGIN	= 4;
	static final int WINDOW_TOP				= 3;
	// Fonts
	Font			mFont;


// ----------------------------------------------------------------------
	/**
	 * Draw a pending message notification for each buddy with pending messages
	 */
	public void Paint( Pen pen ) {
		// Init locals
		BuddyNode 	buddyNode = mListHead;
		// Get window position offset
		int	balloonOffsetY = 0;
		// The pen moves to the panel origin here and is moved back after the loop, so callers see
		// it unchanged.
		pen.offset( getXPos(), getYPos() );
		while (buddyNode != null) {
			// Get buddy
			BuddyRecord	buddy = buddyNode.mBuddy;
			// Show buddy
			if (buddy.ChatSlot() != -1) {
				// A buddy is drawn only with a chat slot, and the slot check above comes first.
				MessengerScreen		chat = buddy.Chat();
				// Only paint the balloon if the window doesn't match that of pending buddy
				if (mApp.getFrontWindow() != chat || !chat.getTitle().equalsIgnoreCase( chat.Buddy().DisplayName() )) {
					// A balloon is skipped only when this buddy's chat is in front and its title
					// matches the display name. The next balloon then moves up into the free
					// space.
					DrawBuddyBalloon( pen, buddy, balloonOffsetY );
					// Update vertical offset
					balloonOffsetY += (mChatBalloonHeight+1);
				}
			}
			// Go to next entry
			buddyNode = buddyNode.mNext;
		}
		// Unoffset the pen
		pen.offset( -getXPos(), -getYPos() );
	}

// ----------------------------------------------------------------------
	/**
	 * Draw a message notification balloon and buddy's number
	 */
	private final void DrawBuddyBalloon( Pen pen, BuddyRecord inBuddy, int inYOffset ) {
		// Get pending message count
		int	iconSlot;
		// DrawBuddyBalloon may still draw nothing if this is zero, yet Paint advances the offset
		// anyway.
		int numPendingMessages = inBuddy.PendingMessages();

		// Get Buddy image slot and shortcut
		iconSlot = inBuddy.ChatSlot();
		// The shortcut value is cast straight to a char, so it must already be a displayable
		// character code.
		int buddySlot = BuddyRecord.ChatSlotToShortcut( iconSlot );

		// Only draw a balloon if there are pending messages
		if (numPendingMessages != 0) {
			// The glyph is centered by its own width, so narrow and wide shortcut characters both
			// land in the middle.
			char shortcutChar = (char)(buddySlot);

			// Draw the indicator balloon
			pen.drawBitmap( 0, inYOffset, IM.mChatBalloon );

			// Draw the shortcut number (center over balloon)
			pen.setColor( Style.getDefaultStyle().getTextColor(false) );
			pen.setFont( mFont );

			// Center text horizontally in balloon
			int targetX = (IM.mChatBalloon.getWidth()-(mFont.charWidth(shortcutChar)))/2;
			// Both branches draw the shortcut the same way
			if (inBuddy.ChatSlot() < 10) {
				pen.drawText( targetX, inYOffset+9, String.valueOf(shortcutChar) );
			} else {
				pen.drawText( targetX, inYOffset+9, String.valueOf(shortcutChar) );
			}
		}
	}

	
	// -----------------------------------------------------------
	/**
	* Update the pending message list. If a buddy is not in the
	* list, add them, if they are, remove and re-add them. This
	* keeps the list in the correct order based on time of message.
	* If the buddy has no pending messages remove them from the
	* list.
	*/
	public static void Update( BuddyRecord inBuddy ) {
		// Node to add/remove from list
		BuddyNode 	buddyNode;
		
		// Find buddy 
		buddyNode = FindBuddyNode( inBuddy );
		// A node is created only when there are pending messages. An existing node is always
		// unlinked first, so re-adding moves it to the head.
		if (buddyNode == null) {
			// Don't create a notify entry if there are no pending message
			if (inBuddy.PendingMessages() < 1) return;
			// Create a new node
			buddyNode = new BuddyNode();
			// The node is pushed only if the buddy also holds a chat slot. Otherwise it stays out
			// of the list.
			buddyNode.mBuddy = inBuddy;
		} else {
			// Remove the node from the list
			RemoveNode( buddyNode );
		}
		// Add the buddy node to the list if we have pending messages
		if (inBuddy.PendingMessages() > 0 && inBuddy.ChatSlot() != -1) PushNode( buddyNode );
	}
	
	// -----------------------------------------------------------
	/**
	* Count the nodes in the list.
	*/
	static int BuddyNodes() {
		// Init counter and local variables
		int 		listCount=0;
		// The count walks the whole list, so it costs one step per pending buddy.
		BuddyNode	node = mListHead;
		// Walk entire list
		while (node != null) {
			listCount++;
			// Iterate to next item
			node = node.mNext;
		} 
		// Return node count
		return listCount;
	}	

	// -----------------------------------------------------------
	/**
	* Find the pending list node for a buddy.
	*/
	static BuddyNode FindBuddyNode( BuddyRecord inBuddy ) {
		// Matching uses compareTo, not identity, so a different record equal to a listed one finds
		// that node.
		if (inBuddy == null) return null;
		// Init out and locals
		BuddyNode		node = mListHead;
		// Loop through the list looking for a matching buddy
		while (node != null) {
			// See if this node holds a matching buddy
			if (inBuddy.compareTo(node.mBuddy) == 0) {
				return node;
			}
			// Go to next pending entry
			node = node.mNext;
		} 
		// No match return null
		return null;
	}	

// -----------------------------------------------------------
/**
* Add at the top of the new list and make it the new list head.
*/
	static void PushNode( BuddyNode inNode ) {
		// Add node to top of list
		inNode.mNext = mListHead;
		// The newest entry becomes the head, so Paint draws the most recent buddy at the top.
		mListHead = inNode;
	}
	
// -----------------------------------------------------------
/**
* Walk the master list, removing the node in question.
*/
	static void RemoveNode( BuddyNode inNode ) {
		// Check special case of node being our list head
		if (inNode == mListHead) {
			// Remove node from list
			mListHead = inNode.mNext;
			// Now orphan node
			inNode.mNext = null;
			return;
		}
		// Remove the node from the list
		BuddyNode	index = mListHead;
		// If the node is not in the list, the walk ends without changing anything. This loop also
		// needs a non-null head.
		while (index.mNext != null) {
			if (inNode == index.mNext) {
				index.mNext = inNode.mNext;
				// Now orphan node
				inNode.mNext = null;
				return;
			}
			// Go to the next node
			index = index.mNext;
		}
	}

	// -----------------------------------------------------------
	/**
	* Return the width of the entire custom indicator panel.
	*/
	static int getWidth()  { return WINDOW_WIDTH;}
	
	// -----------------------------------------------------------
	/**
	* Return the left most element of the entire custom indicator panel.
	*/
	static int getXPos() { return (Screen.getWidth()-WINDOW_WIDTH)-WINDOW_RIGHT_MARGIN; }

	// -----------------------------------------------------------
	/**
	* Return the top most element of the entire custom indicator panel.
	*/
	static int getYPos() { return WINDOW_TOP; }

	// ----------------------------------------------------------------------
	/**
	 * Constructor
	 */
	public PendingWindow( IM inApp ) {
		// Save reference to app
		mApp = inApp;

		// Load fonts
		mFont = Font.findFont( kFont_PendingBalloon );
		// Cache the balloon height
		mChatBalloonHeight = IM.mChatBalloon.getHeight();
	}

}
