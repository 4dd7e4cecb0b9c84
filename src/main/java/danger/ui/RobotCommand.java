/*
 * Wraps one automation action as an object whose execute performs it: a numeric-keypad tap through
 * AWTScreen.sRobot, or a screen capture through AWTScreen.screenCapture. Shared static instances
 * cover the key actions; screenCaptureCommand builds a new instance carrying the save name.
 */
package danger.ui;

import java.awt.event.KeyEvent;

class RobotCommand
{
	private static final int COMMAND_PRESS_JUMP = 1;
	private static final int COMMAND_PRESS_MENU = 2;
	private static final int COMMAND_PRESS_WHEEL = 3;
	private static final int COMMAND_SCROLL_DOWN = 4;
	private static final int COMMAND_SCROLL_UP = 5;
	private static final int COMMAND_SCREEN_CAPTURE = 100;
	
	static RobotCommand PRESS_JUMP = new RobotCommand(COMMAND_PRESS_JUMP);
	static RobotCommand PRESS_MENU = new RobotCommand(COMMAND_PRESS_MENU);
	static RobotCommand PRESS_WHEEL = new RobotCommand(COMMAND_PRESS_WHEEL);
	
	static RobotCommand SCROLL_DOWN = new RobotCommand(COMMAND_SCROLL_DOWN);
	static RobotCommand SCROLL_UP = new RobotCommand(COMMAND_SCROLL_UP);
	
	int mCommand;
	String mScreenCaptureName;
	
	static RobotCommand screenCaptureCommand(String saveParam)
	{
		return new RobotCommand(saveParam);
	}

	/**
	 * True only for instances built by the String constructor.
	 */
	public boolean isScreenCaptureCommand()
	{
		boolean didComplete = false;
		
		if (mCommand == COMMAND_SCREEN_CAPTURE)
		{
			didComplete = true;
		}
		
		return didComplete;
	}

	/**
	 * Scroll commands send one step each; a code missing from the switch does nothing.
	 */
	public void execute()
	{
		switch (mCommand)
		{
		case COMMAND_PRESS_JUMP:
			robotPressJump();
			break;
		case COMMAND_PRESS_MENU:
			robotPressMenu();
			break;
		case COMMAND_PRESS_WHEEL:
			robotPressWheel();
			break;
		case COMMAND_SCREEN_CAPTURE:
			AWTScreen.screenCapture(mScreenCaptureName);
			break;
		case COMMAND_SCROLL_DOWN:
			robotScrollDown(1);
			break;
		case COMMAND_SCROLL_UP:
			robotScrollUp(1);
			break;
		}
	}
	
	private final void robotPressJump()
    {
		pressKey(KeyEvent.VK_NUMPAD1);
    }
	
	private final void robotPressMenu()
    {
		pressKey(KeyEvent.VK_NUMPAD7);
    }
	
	private final void robotPressWheel()
    {
		pressKey(KeyEvent.VK_NUMPAD5);
    }
	
	/**
	 * Press then release right away, so each call is a single tap.
	 */
	private final void pressKey(int key)
    {
		AWTScreen.sRobot.keyPress(key);
		AWTScreen.sRobot.keyRelease(key);
    }
	
	/**
	 * Taps the key nsteps times; zero or negative sends nothing.
	 */
	private final void robotScrollDown(int nsteps)
    {
		for(int i = 0; i < nsteps; i++)
		{
			pressKey(KeyEvent.VK_NUMPAD2);
		}
    }
	
	private final void robotScrollUp(int nsteps)
    {
		for(int i = 0; i < nsteps; i++)
		{
			pressKey(KeyEvent.VK_NUMPAD8);
		}
    }
	
	private RobotCommand(int command)
	{
		mCommand = command;
	}

	/**
	 * The command code is fixed here, so a capture cannot be made with the int constructor.
	 */
	private RobotCommand(String screenCaptureSaveName)
	{
		mCommand = COMMAND_SCREEN_CAPTURE;
		mScreenCaptureName = screenCaptureSaveName;
	}

}
