/*
 * Progress screen with a stage description, a bar for the current stage and a bar for overall
 * stages. Callers move between stages with NextStage and report progress within one with
 * SetCurrentProgress. A repeating 250 ms timer aimed at the window starts at construction, and
 * type -26 events invalidate the whole window.
 */
package apps.email;

import danger.app.Event;
import danger.app.Timer;
import danger.ui.Layout;
import danger.ui.ProgressBar;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;

class RestoringMailWindow extends ScreenWindow
	implements EmailResources
{
	StaticText		mDescription;
	ProgressBar		mCurrentProgress;
	ProgressBar		mTotalProgress;
	Timer			mRepaintTimer;
	
	/**
	 * Advances the total bar by one and resets the current bar to 0 with inBound as its new
	 * maximum, so a 40-step stage runs from 0 to 40.
	 */
	public final void NextStage( String inTitle, int inBound )
	{
		int i = mTotalProgress.getValue();
		mTotalProgress.setValue( i+1 );
		mDescription.setText( inTitle );
		mCurrentProgress.setValue( 0 );
		mCurrentProgress.setMaxValue( inBound );
	}
	
	public final void SetCurrentProgress( int inValue )
	{
		mCurrentProgress.setValue( inValue );
	}

	public final boolean receiveEvent(Event e)
	{
		switch( e.type )
		{
		case -26:
			invalidate();
			return true;
		default:
			return super.receiveEvent(e);
		}
	}

	public boolean eventWidgetUp(int inWhichWidget, Event event)
	{
		switch (inWhichWidget)
		{
		// The back widgets return to the launcher rather than only closing this window.
		case -3:
		case -20:
			getApplication().returnToLauncher();
			return true;
		default:
			return super.eventWidgetUp(inWhichWidget, event);
		}
	}

	public RestoringMailWindow( int inNumActions )
	{
		StaticText	static_text;
		
		setTitle( Email.GetInstance().getString( 56 ) );
		
		mDescription = new StaticText( Email.GetInstance().getString(
			56 ) );
		// Each child spans the window width less a 5-pixel margin on both sides.
		mDescription.setPosition( 5, 0 );
		mDescription.setWidth( getWidth() - 2 * 5 );
		addChild( mDescription );
		mDescription.show();
		
		mCurrentProgress = new ProgressBar( 0, -1, 0 );
		Layout.positionBelow( mCurrentProgress, mDescription, 2 );
		mCurrentProgress.setLeft( 5 );
		mCurrentProgress.setWidth( getWidth() - 2 * 5 );
		Layout.centerHorizontal( mCurrentProgress );
		addChild( mCurrentProgress );
		mCurrentProgress.show();

		static_text = new StaticText( Email.GetInstance().getString(
			57 ) );
		Layout.positionBelow( static_text, mCurrentProgress, 5 );
		static_text.setLeft( 5 );
		static_text.setWidth( getWidth() - 2 * 5 );
		addChild( static_text );
		static_text.show();
		
		// Built with inNumActions as its last argument; NextStage raises its value by one per
		// stage.
		mTotalProgress = new ProgressBar( 0, -1, inNumActions );
		Layout.positionBelow( mTotalProgress, static_text, 2 );
		mTotalProgress.setLeft( 5 );
		mTotalProgress.setWidth( getWidth() - 2 * 5 );
		Layout.centerHorizontal( mTotalProgress );
		addChild( mTotalProgress );
		mTotalProgress.show();
		
		mRepaintTimer = new Timer( 250, true, this );
		mRepaintTimer.start();
	}
}
