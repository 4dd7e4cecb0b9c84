/*
 * Lists the history as a vertical stack of HistoryNodeView rows inside a scroll view, in the order
 * of the history's linked list. The first row gets focus, and GetSelectedURL reads the URL of
 * whichever row is focused.
 */
package apps.browser;

import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.ScrollView;
import danger.ui.View;

public class HistoryView extends ScrollView
{
	public HistoryView()
	{
		super();
	}

	/**
	 * Rebuilds everything on each call: old rows are removed, each new row is placed kVGap below
	 * the previous one and stretched to the view's width, and the scroll origin goes back to the
	 * top.
	 */
	void Init(History inHistory)
	{
		removeAllChildren();
		HistoryNode	cur = inHistory.GetList();
		HistoryNodeView	last = null;
		
		while (cur != null)
		{
			HistoryNodeView	newNodeView = new HistoryNodeView(cur);
			
			if (last == null)
			{
				newNodeView.setPosition(kLeft, 0);
			}
			else
			{
				Layout.positionBelow(newNodeView, last, kVGap);
				newNodeView.setLeft(kLeft);
			}		
			
			newNodeView.setWidth(getWidth());
			addChild(newNodeView);
			newNodeView.show();
		
			if (last == null)
				setFocusedChild(newNodeView);
				
			cur = cur.mNext;
			last = newNodeView;
		}
		
		setOrigin(0, 0);
	}

	/**
	 * Returns null when no row is focused. The cast holds because Init adds only HistoryNodeView
	 * children.
	 */
	String GetSelectedURL()
	{
		View	v = getFocusedChild();
		if (v != null)
			return ((HistoryNodeView)v).GetURL();
			
		return null;
	}
	
	public void paint(Pen p)
	{
		super.paint(p);
	}
	
	static final int kLeft = 0;
	static final int kVGap = 0;
}
