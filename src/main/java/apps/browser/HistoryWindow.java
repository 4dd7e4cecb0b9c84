/*
 * Shows the browser's history in a screen window, either as a HistoryView list or, when the
 * history is empty, as a static message. Init must run before the window is shown, because it
 * looks up both child views by ID. Choosing a row hides the window and loads that URL in the
 * browser's current instance. Every show rebuilds the list from the browser's history, so it
 * reflects visits made while the window was hidden.
 */
package apps.browser;

import danger.app.Event;
import danger.ui.Menu;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;

public class HistoryWindow extends ScreenWindow
	implements Resources
{
	/**
	 * Child ID 1 must be the HistoryView and ID 2 the StaticText, or these casts fail. All
	 * action-menu items are routed to the Browser singleton.
	 */
	void Init()
	{
		Browser b = Browser.getInstance();

		Menu menu = getActionMenu();
		menu.setListenerForAllItems(b);
		
		mView = (HistoryView)getDescendantWithID(1);
		
		mView.setActualSize(getWidth(), getHeight());
			
		mNoHistoryMessageField = (StaticText)getDescendantWithID(2);
	}

	public boolean receiveEvent(Event inEvent)
	{
		boolean	handled = true;
		
		switch (inEvent.type)
		{
			// Handles the event sent by HistoryNodeView.HistoryGotoURL, whose argument is the
			// row's URL.
			case kCmd_HistoryGotoURL:
				HistoryGotoURL(((String)inEvent.argument));
				break;

			default:
				handled = super.receiveEvent(inEvent);
		}
		
		return handled;
	}
	
	/**
	 * A null URL falls back to the focused row in the list. The window is hidden before
	 * navigating.
	 */
	void HistoryGotoURL(String inURL)
	{
		String url;
		if (inURL == null)
		{
			url = mView.GetSelectedURL();
		}
		else
			url = inURL;
		
		hide();
		Browser b = Browser.getInstance();
		b.getCurrentBrowserInstance().gotoURL(url, null, false);
	}

	/**
	 * Only the first list node is checked: an empty history shows the message, otherwise the list
	 * is rebuilt and shown.
	 */
	void UpdateView()
	{
		Browser b = Browser.getInstance();
		History	h = b.getHistory();
		HistoryNode	hitem = h.GetList();
		boolean	IsHistoryEmpty = (hitem == null);
		if (!IsHistoryEmpty)
		{
			mView.Init(h);
			mView.show();
			mNoHistoryMessageField.hide();
		}
		else
		{
			mView.hide();
			mNoHistoryMessageField.show();
		}
	}
	
	/**
	 * Updates before super.show() so the window appears with current content.
	 */
	public void show()
	{
		UpdateView();
		super.show();
	}

	/**
	 * Hiding also removes the browser's title-bar icon, including when hide is reached through
	 * navigation.
	 */
	public void hide()
	{
		super.hide();
		
		final Browser browser = Browser.getInstance();
		browser.hideTitleBarIcon();
	}

	/**
	 * Widget codes -20 and -3 both close the window; all others go to the superclass.
	 */
	public boolean eventWidgetUp(int inWhichWidget, Event inEvent)
	{
		boolean		handled = false;
		
		switch (inWhichWidget)
		{
			case -20:
			case -3:
				hide();
				handled = true;
				break;
			
			default:
				handled = super.eventWidgetUp(inWhichWidget, inEvent);
		}
		
		return handled;
	}

	HistoryView mView;
	StaticText mNoHistoryMessageField;
	static final int kCmd_HistoryGotoURL = 1;
}
