package apps.launcher;

import danger.app.Event;
import danger.app.Timer;
import danger.internal.Date;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;
import danger.util.Fixed;

import java.util.Random;

/**
 * A side-scrolling game drawn into an offscreen back buffer. Each tick shifts the buffer left by
 * kColumnSize pixels, then draws a fresh column at the right edge. Collision is read back from
 * that same buffer.
 */
final class SnowView extends View implements LauncherResources {
	private static final int kPackedWhite = 0xFFFFFFFF;
	
	private static final int kTrailOffset = 50;
	private static final int kSnowDecrease = 14;
	private static final int kObstacleInterval = 17;
	private static final int kObstacleMargin = 8;
	private static final int kPointsPerColumn = 2;
	
	// State
	private static final int kPlaying = 2;
	private static final int kCrashing = 3;
	private static final int kCrashed = 4;
	
	private static final int kTimerDelay = 70;
	private static final int kTrailSize = 4;
	private static final int kColumnSize = 4;	
	
	private Timer mTimer;
	
	private Bitmap mBackBuffer;		// Holds the entire current state of the screen
	private Rect mFromRect;			// Used by tick to decide where to copy from
	private Rect mToRect;			// Where tick moves what's at mFromRect
	
	private Pen mPen;				// Pen for offscreen drawing
	
	private Rect mBounds;			// Bounds in view-coordinates
	
	private Random mRandom;			// For placing obstacles and toggling snow shift
	
	private Font mScoreFont;
	private int mScoreFontHeight;
	private Rect mScoreRect;		// Bounds of string to be drawn
	private String mScoreString;
	
	private int mSnowHeight;		// Geometry of currently visible snow in view-coords
	private int mSnowPosition;
	private int mSnowDirection;
	private int mColumnsUntilDecrease;
	
	private int mTrailPosition;		// Trail location and movement
	private int mOldTrailPosition;
	private int mTrailSpeed;		// Fixed values
	private int mTrailAccel;
	
	private boolean mButtonPressed;
	private int mScore;
	
	private boolean mRunning;
	private int mTicks;

	private int mState;
	private int mCookie;

	//
	// Snow and obstacle info
	//
	
	private Bitmap mTopSnow;		// The snow, top and bottom edges
	private Bitmap mBottomSnow;
	private Rect mTopSnowStrip;
	private Rect mBottomSnowStrip;
	
	private Bitmap mObstacle;		// Obstacle shown in snow layer
	private int mObstacleHeight;
	private int mObstaclePosition;
	private Rect mObstacleStrip;

	//
	// Head animations
	//
	
	private Bitmap mMovingNormal;	// Image shown while moving
	private Bitmap mCrashing[];		// Array of 6 short animation frames
	private Bitmap mKnockedOut[];	// Idle animation where we're stunned
	
	public final void resetGame() {
		// The timer is stopped while the state is rebuilt, so no tick runs on a partly reset game.
		suspend();
		mPen.setColor(0xFFFFFF);
		mPen.fillRect(mBounds);
		
		// Reset trail
		mTrailPosition = mBounds.getHeight() / 2;
		mOldTrailPosition = mTrailPosition;
		mTrailSpeed = Fixed.fromInt(0);
		// Speed and accel are Fixed values. 3/4 pixel per tick squared means a held or released
		// button takes two ticks to change position by a whole pixel.
		mTrailAccel = Fixed.fromReal(0, 3, 4);
		
		mSnowPosition = 20;
		// The snow gap starts 20 pixels down and stops 10 above the bottom edge. For a
		// 100-pixel-high view that gives a height of 70.
		mSnowHeight = mBounds.bottom - mBounds.top - mSnowPosition - 10;
		mSnowDirection = 1;
		mColumnsUntilDecrease = kSnowDecrease;

		// Pick obstacle in season
		Date date = new Date();
		// Months are compared as 1-based here, so December is 12.
		if (date.getMonth() == 12 && (date.getDay() >= 14) && (date.getDay() <= 25))
			mObstacle = Launcher.sMe.getBitmap(31);
		else
			mObstacle = Launcher.sMe.getBitmap(30);
		
		mObstaclePosition = -1;
		mObstacleHeight = mObstacle.getHeight();
		mObstacleStrip.left = 0;
		mObstacleStrip.top = 0;
		mObstacleStrip.right = kColumnSize;
		mObstacleStrip.bottom = mObstacleHeight;
		
		mRandom = new Random();
		
		mState = kPlaying;
		mScore = 0;
		
		resume();
	}
	
	public final void suspend() {
		mRunning = false;
		mTimer.stop();
	}
	
	public final void resume() {
		mRunning = true;
		mTimer.start();
	}
	
	public final boolean receiveEvent(Event e) {
		switch (e.type) {
		case -26:	// timer event
			// The timer is created non-repeating, so it is re-armed after each tick unless the
			// game was suspended meanwhile.
			tick();
			if (mRunning)
				mTimer.start();
			return true;
		default:
			return super.receiveEvent(e);
		}
	}
	
	public final void buttonDown() {
		// A press while knocked out restarts the game. A press during the crash animation only
		// sets the flag.
		mButtonPressed = true;
		if (mState == kCrashed)
			resetGame();
	}
	
	public final void buttonUp() {
		mButtonPressed = false;
	}
	
	final void updateScore() {
		final StringBuffer buffer = new StringBuffer("Score: ");
		buffer.append(mScore);
		mScoreString = buffer.toString();

		// The score box is anchored at its right and top edges and grows left and down to fit the
		// text plus margin.
		mScoreRect.left = mScoreRect.right - mScoreFont.getWidth(mScoreString) - kObstacleMargin;
		mScoreRect.bottom = mScoreRect.top + mScoreFontHeight + kObstacleMargin;
	}
	
	public final void paint(Pen pen) {
		pen.drawBitmap(0, 0, mBackBuffer);
		
		Bitmap bitmap;
		
		switch (mState) {
		
		case kPlaying:
			bitmap = mMovingNormal;
			pen.drawBitmap(kTrailOffset - 4, mTrailPosition - (bitmap.getHeight() - kTrailSize), bitmap);			
			// The score string is rebuilt only every 4th tick, so the displayed score can lag the
			// real one.
			if ((mTicks % 4) == 0)
				updateScore();	// don't do this every tick
			break;
			
		case kCrashing:
			// mCookie indexes mCrashing while crashing and mKnockedOut once crashed. tick resets
			// it to 0 at each switch so it stays in range.
			bitmap = mCrashing[mCookie];
			pen.drawBitmap(kTrailOffset - 4 - (bitmap.getWidth() / 2), mTrailPosition - (bitmap.getHeight() - kTrailSize), bitmap);
			break;
			
		case kCrashed:
			bitmap = mKnockedOut[mCookie];
			pen.drawBitmap(kTrailOffset - 4 - (bitmap.getWidth() / 2), mTrailPosition - (bitmap.getHeight() - kTrailSize), bitmap);
			break;
		}
		
		pen.setColor(0);
		pen.setTextOutlineColor(0xFFFFFF);
		pen.setFont(mScoreFont);
		pen.drawText(mScoreRect.left + (kObstacleMargin / 2), mScoreRect.bottom - 3, mScoreString);
	}
	
	final boolean chance(final int bound) {
		boolean result = false;
		if (mRandom.nextInt(bound) == 0)
			result = true;
		return result;
	}
	
	// Advances strip to visit the next portion of whatever's being drawn
	final boolean advanceStrip(final Rect strip, final int bitmapWidth) {
		boolean loop = false;
		int width = strip.right - strip.left;
		strip.left += width;
		strip.right += width;
		if (strip.left >= bitmapWidth) {
			loop = true;
			strip.left = 0;
			strip.right = width;
		}
		return loop;
	}
	
	final boolean moveTrail() {
		boolean ret = true;		// assume true
	
		if (mButtonPressed)
			mTrailSpeed = Fixed.subtract(mTrailSpeed, mTrailAccel);
		else
			mTrailSpeed = Fixed.add(mTrailSpeed, mTrailAccel);
		mOldTrailPosition = mTrailPosition;
		mTrailPosition += Fixed.toInt(mTrailSpeed);

		// If we moved beyond the bounds, push back the other way
		if (mTrailPosition >= mBounds.bottom) {
			// Reversal keeps only one step of acceleration, so the trail bounces back slowly
			// instead of keeping its momentum.
			mTrailSpeed = -mTrailAccel;
		} else if (mTrailPosition < 0) {
			mTrailSpeed = mTrailAccel;
		}

		// Check collision: the point just ahead of the trail must still be white
		int y = mTrailPosition + kTrailSize - 2;
		// y must lie in 1..height. A trail pushed past either edge ends the run, even though the
		// speed was just reversed above.
		if (y > 0 && y <= mBackBuffer.getHeight()) {
			// Do nothing
		} else
			ret = false;

		// Any pixel that is not exactly opaque white counts as a hit: snow edges, obstacles, or
		// the grey trail itself. The trail is drawn only after this test, so the current step
		// cannot hit itself.
		if (mBackBuffer.getPoint(kTrailOffset + kTrailSize, mTrailPosition + kTrailSize - 2) != kPackedWhite)
			ret = false;

		// Draw the new movement line to back buffer
		mPen.setColor(0xBBBBBB);
		mPen.setSize(kTrailSize, kTrailSize);
		mPen.drawLine(kTrailOffset - kTrailSize, mOldTrailPosition, kTrailOffset, mTrailPosition);

		return ret;
	}
	
	final void drawBounds() {
		final int x = mBounds.right - kColumnSize;
		int y = mSnowPosition - mTopSnow.getHeight();

		mPen.setColor(0xFFFFFF);
		mPen.fillRect(x, 0, mBounds.right, mBounds.bottom);
		mPen.drawBitmap(x, y, mTopSnow, mTopSnowStrip);
		
		advanceStrip(mTopSnowStrip, mTopSnow.getWidth());
		
		y = mSnowPosition + mSnowHeight;		
		mPen.drawBitmap(x, y, mBottomSnow, mBottomSnowStrip);
		
		advanceStrip(mBottomSnowStrip, mBottomSnow.getWidth());
	}
	
	final void newColumn() {
		// The height is checked before decrementing, so the gap shrinks one pixel every
		// kSnowDecrease + 1 = 15 columns.
		if (mColumnsUntilDecrease-- == 0) {
			--mSnowHeight;
			mColumnsUntilDecrease = kSnowDecrease;
		}

		mSnowPosition += mSnowDirection;
		// The gap reverses at a 3-pixel margin from either edge, or at random about 1 time in 15.
		if (mSnowPosition < 3|| (mSnowPosition + mSnowHeight) >= mBounds.bottom - 3 || chance(15)) {
			mSnowDirection = -mSnowDirection;
		}
		
		drawBounds();
		
		final int x = mBounds.right - kColumnSize;
		
		// Determine if we draw an obstacle
		if ((mTicks % kObstacleInterval) == 0 && mSnowHeight > mObstacleHeight + kObstacleMargin) {
			// The position is overwritten even while an earlier obstacle is still being drawn.
			// That obstacle then continues at the new row.
			mObstaclePosition = mSnowPosition + mRandom.nextInt(mSnowHeight - mObstacleHeight - kObstacleMargin);
		}
		// -1 marks "no obstacle". Each column draws the next kColumnSize-wide slice until
		// advanceStrip wraps.
		if (mObstaclePosition != -1) {		// Draw obstacle, or continue drawing it
			mPen.drawBitmap(x, mObstaclePosition, mObstacle, mObstacleStrip);
			if (advanceStrip(mObstacleStrip, mObstacle.getWidth()))
				mObstaclePosition = -1;
		}		
	}
	
	// copy back buffer to itself, scroll one column toward the origin, and fill in added border
	public final void tick() {
		mTicks++;
	
		switch (mState) {
		
		case kPlaying:
			mBackBuffer.copyBitsTo(mBackBuffer, mToRect, mFromRect);
			newColumn();
			if (!moveTrail()) {
				mState = kCrashing;
				mCookie = 0;
			}
			// Points are still added on the tick that crashes.
			mScore += kPointsPerColumn;
			break;
			
		case kCrashing:
			// Keep scrolling the same as kPlaying
			mBackBuffer.copyBitsTo(mBackBuffer, mToRect, mFromRect);
			newColumn();
			
			// Scrolling continues while crashing. The frame advances every other tick, so the six
			// frames take about twelve ticks.
			if ((mTicks % 2) == 0) {			
				mCookie++;
				// Step through all 6 images in the array and we have now crashed!
				if (mCookie >= mCrashing.length) {
					mCookie = 0;				// Until this point, cookie was index into mCrashing
					mState = kCrashed;
				}
			}
			break;
			
		case kCrashed:
			// While crashed, we just draw dazed animation. Change image every other tick.
			if ((mTicks % 2) == 0) {
				mCookie++;
				if (mCookie >= mKnockedOut.length)
					mCookie = 0;
			}
			break;
		}
		
		invalidate();
	}
	
	public SnowView(Rect area) {
		super(area);

		mBackBuffer = new Bitmap(area.getWidth(), area.getHeight());
		mFromRect = new Rect(0, 0, mBackBuffer.getWidth(), mBackBuffer.getHeight());
		mToRect = new Rect(mFromRect);
		// The source and destination differ by kColumnSize in x, so copyBitsTo scrolls the whole
		// buffer one column left.
		mFromRect.left += kColumnSize;
		mToRect.right -= kColumnSize;
		
		mScoreFont = Font.findFont("BortOutline9");
		mScoreFontHeight = mScoreFont.getAscent() + mScoreFont.getDescent();
		
		mBounds = area;
		mScoreRect = new Rect(mBounds);
		mScoreRect.translate(-kObstacleMargin, -kObstacleMargin);
		mPen = mBackBuffer.createPen();
		
		// Choose grass or holiday man obstacle
		Date date = new Date();
		if (date.getMonth() == 12 && (date.getDay() >= 14) && (date.getDay() <= 25))
			mObstacle = Launcher.sMe.getBitmap(31);
		else
			mObstacle = Launcher.sMe.getBitmap(30);
		
		mObstaclePosition = -1;
		mObstacleHeight = mObstacle.getHeight();
		mObstacleStrip = new Rect(0, 0, kColumnSize, mObstacleHeight);
		
		mMovingNormal = Launcher.sMe.getBitmap(32);
		
		mTopSnow = Launcher.sMe.getBitmap(28);
		mTopSnowStrip = new Rect(0, 0, kColumnSize, mTopSnow.getHeight());
		
		mBottomSnow = Launcher.sMe.getBitmap(29);
		mBottomSnowStrip = new Rect(0, 0, kColumnSize, mBottomSnow.getHeight());
		
		// Offsets the bottom snow pattern by two slices so it does not line up with the top edge.
		advanceStrip(mBottomSnowStrip, mBottomSnow.getWidth());
		advanceStrip(mBottomSnowStrip, mBottomSnow.getWidth());
		
		mCrashing = new Bitmap[] {
			Launcher.sMe.getBitmap(36),
			Launcher.sMe.getBitmap(37),
			Launcher.sMe.getBitmap(38),

			Launcher.sMe.getBitmap(39),
			Launcher.sMe.getBitmap(40),
			Launcher.sMe.getBitmap(41),
		};
		
		mKnockedOut = new Bitmap[] {
			Launcher.sMe.getBitmap(33),
			Launcher.sMe.getBitmap(34),
			Launcher.sMe.getBitmap(35),
		};
		
		mTimer = new Timer(kTimerDelay, false, this);
		resetGame();	// Note - this starts the timer
	}

}
