package apps.email;

import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;

/**
 *  A view that fills a rounded rectangle with its background color and
 *	outlines it in the parent's background color.
 */
class FetchView extends View
{

	public void paint( Pen p )
	{
		final Rect r = getBounds();
		if ( ! isTransparent() ) {
			p.setColor( getBackgroundColor() );
			p.fillRoundRect( r, 3, 3 );
		}

		// Shrinking by one pixel keeps the two-pixel outline within the bounds.
		r.right -= 1;
		r.bottom -= 1;
		// Drawing in the parent's color rounds off the corners against the surrounding area.
		p.setColor( getParent().getBackgroundColor() );
		p.setSize( 2, 2 );
		p.drawRoundRect( r, 3, 3 );
	}

} /* FetchView */
