/*
 * Paints one speed dial entry's heading at the view's origin, sized to SpeedDialInfo's heading
 * dimensions. With no entry set it paints nothing and reports a width of zero.
 */
package apps.telephone;

import danger.ui.Pen;
import danger.ui.View;

public final class SpeedDialView extends View
{
	private SpeedDialInfo	mInfo;
	
	public final void	setSpeedDialInfo(SpeedDialInfo inInfo)
	{ mInfo = inInfo; }
	
	public final int	getWidthAndPadding()
	{
		if(mInfo == null)
			return 0;
		return SpeedDialInfo.getHeadingWidth() + 2;
	}


	public final void	paint(Pen inPen)
	{
		if(mInfo != null)
			mInfo.drawHeadingWithTop(inPen, 0, 0);
	}
	
	public SpeedDialView()
	{
		setWidth(SpeedDialInfo.getHeadingWidth());
		setHeight(SpeedDialInfo.getHeadingHeight());
	}
}
