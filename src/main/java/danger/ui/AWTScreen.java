/*
 * Hosts a simulated handheld device in an AWT frame and turns desktop input into device events.
 * paint() draws an unscaled back buffer, stretched by the shared SimScreen.sZoomFactor, below a
 * 57-pixel puppet strip; the same offsets are used to map mouse clicks back into device
 * coordinates and to locate screen captures. Keyboard, mouse, wheel and menu input end up as event
 * objects passed to EventManager.processEvent, often through dispatchEvent, which also stamps
 * sLastEventTime. A robot command queue waits for 500 ms of input quiet before running each
 * command. Movie capture has paint() enqueue frames that a background thread writes out as PNG
 * files. Much of the state is static and reached through sAWTScreen, so the constructor must run
 * before any static entry point.
 */
package danger.ui;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.io.SimSocketImpl;
import danger.system.Hardware;
import danger.system.HardwareCapabilities;
import danger.system.HardwarePuppet;
import danger.system.Settings;
import danger.system.SimHardwareImpl;
import danger.util.BitUtils;
import danger.util.MathUtils;
import danger.util.Pasteboard;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * The frame registers itself as its own mouse and wheel listener in the constructor. Static
 * methods such as updateMenus and screenCapture(String) act on whichever instance was constructed
 * last, through sAWTScreen.
 */
public class AWTScreen extends Frame implements MouseListener, MouseWheelListener {
    
    /**
     * Updated by processKeyEvent for every VK_ALT press or release, independent of the key map
     * used for other keys.
     */
    private static boolean sAltDown;
    /**
     * Captured from sAltDown when the window deactivates, so the next activation knows to send a
     * synthetic Alt release (-74 with 89, the code the key table gives VK_ALT).
     */
    private static boolean sDeactivatedWhileAltIsDown;
    
    /**
     * Set in the constructor to true only when the os.name property equals "Linux"; mouseClicked
     * then returns at once.
     */
    private static boolean sIgnoreMouseClicked = false;
    
    /**
     * Built once when the class loads; processCookedKeyEvent reads it for every key that has no
     * case of its own.
     */
    private static final AwtToDangerTable AWT_TO_DANGER_KEY_TABLE = new AwtToDangerTable();

    /**
     * Size of the held-key map in bits, so sKeyMap is 256 / 8 = 32 bytes. keyDown and keyUp skip
     * any code at or above this value.
     */
    private static final int NUM_KEYS = 256;
    
    /**
     * action() dispatches by comparing a menu item's label text, so a label built in createMenu
     * and the string tested in action must match character for character; several items use
     * literals equal to these constants instead of the constants themselves.
     */
    private static final String MENU_FILE = "File";
    private static final String MENU_EXIT = "Exit";
    private static final String MENU_OPTIONS = "Options";
    private static final String MENU_OPTIONS_DEVICE_TYPE = "Device Type";
    private static final String MENU_OPTIONS_DEVICE_TYPE_COLOR_HIPTOP = "Color Hiptop";
    private static final String MENU_OPTIONS_DEVICE_TYPE_M1 = "M1";
    private static final String MENU_OPTIONS_DEVICE_TYPE_M1_320x240 = "M1 (320 x 240)";
    private static final String MENU_OPTIONS_DEVICE_TYPE_M1_220x176 = "M1 (220 x 176)";
    private static final String MENU_OPTIONS_DEVICE_TYPE_M2 = "Hiptop3";
    private static final String MENU_OPTIONS_DEVICE_TYPE_M2_400x240 = "M2 (400 x 240)";
    private static final String MENU_OPTIONS_ZOOM_FACTOR = "Zoom";
    private static final String MENU_OPTIONS_ZOOM_FACTOR_TALL = "Tall";
    private static final String MENU_OPTIONS_ZOOM_FACTOR_GRANDE = "Grande";
    private static final String MENU_OPTIONS_ZOOM_FACTOR_VENTE = "Vente";
    private static final String MENU_OPTIONS_SHOW_HARDWARE_PUPPET = "Show Hardware Puppet";
    private static final String MENU_OPTIONS_SAVE_DATASTORES = "Save Datastores";
    private static final String MENU_OPTIONS_TRANSFER_CLIP = "Transfer Clipboard";
    private static final String MENU_DEVICE_OPEN_CLOSE_SCREEN = "Open/Close Screen (Ctrl-H)";
    private static final String MENU_DEVICE_OPEN_CLOSE_BATTERY_COVER = "Open/Close Battery Cover (Ctrl-B)";
    private static final String MENU_DEVICE_INSERT_REMOVE_HEADSET = "Insert/Remove Headset (Ctrl-I)";
    private static final String MENU_DEVICE_SYM_KEY = "Press Sym Key (F4)";
    private static final String MENU_DEVICE_MENU_BUTTON = "Press MENU button (F7/NUMPAD7)";
    private static final String MENU_DEVICE_JUMP_BUTTON = "Press JUMP button (F8/NUMPAD1)";
    private static final String MENU_DEVICE_WHEEL_BUTTON = "Press WHEEL button (F9/NUMPAD5)";
    private static final String MENU_DEVICE_CANCEL_BUTTON = "Press CANCEL button (NUMPAD9)";
    private static final String MENU_DEVICE_BACK_BUTTON = "Press BACK button (F10/NUMPAD3)";
    private static final String MENU_DEVICE_POWER_BUTTON = "Press POWER button (ESC)";
    private static final String MENU_DEVICE_WHEEL_UP = "Scroll WHEEL Up (F11/NUMPAD8)";
    private static final String MENU_DEVICE_WHEEL_DOWN = "Scroll WHEEL Down (F12/NUMPAD2)";
    private static final String MENU_DEVICE_TRACKBALL_UP = "Scroll TRACKBALL Up (Ctrl+Up Arrow)";
    private static final String MENU_DEVICE_TRACKBALL_DOWN = "Scroll TRACKBALL Down (Ctrl+Down Arrow)";
    private static final String MENU_DEVICE_TRACKBALL_LEFT = "Scroll TRACKBALL Left (Ctrl+Left Arrow)";
    private static final String MENU_DEVICE_TRACKBALL_RIGHT = "Scroll TRACKBALL Right (Ctrl+Right Arrow)";
    private static final String MENU_DEVICE_PAGE_UP = "Press END/PAGE UP button (NUMPAD6)";
    private static final String MENU_DEVICE_PAGE_DOWN = "Press SEND/PAGE DOWN button (NUMPAD4)";
    private static final String MENU_DEVICE_WHEEL_PAGE_UP = "Scroll WHEEL Page Up (Page Up)";
    private static final String MENU_DEVICE_WHEEL_PAGE_DOWN = "Scroll WHEEL Page Down (Page Down)";
    private static final String MENU_DEVICE_VOLUME_UP = "Press VOLUME + button (Ctrl=)";
    private static final String MENU_DEVICE_VOLUME_DOWN = "Press VOLUME - button (Ctrl-)";
    private static final String MENU_DEVICE_LEFT_SHOULDER = "Press LEFT SHOULDER button (Ctrl-L)";
    private static final String MENU_DEVICE_RIGHT_SHOULDER = "Press RIGHT SHOULDER button (Ctrl-R)";
    private static final String MENU_DEVICE_DPAD = "Dpad (Arrows)";
    private static final String MENU_DEVICE_DPAD_DOWN = "ARROW_DOWN (Arrow Down)";
    private static final String MENU_DEVICE_DPAD_LEFT = "ARROW_LEFT (Arrow Left)";
    private static final String MENU_DEVICE_DPAD_RIGHT = "ARROW_RIGHT (Arrow Right)";
    private static final String MENU_DEVICE_DPAD_UP = "Up (Arrow Up)";
    private static final String MENU_DEVICE_RADIO_AND_PHONE = "Radio and Phone";
    private static final String MENU_DEVICE_RADIO_LOSS_10 = "Simulate Radio Loss for 10 seconds (F3)";
    private static final String MENU_DEVICE_RADIO_LOSS_40 = "Simulate Radio Loss for 40 seconds (Ctrl-F3)";
    private static final String MENU_DEVICE_RADIO_LOSS_300 = "Simulate Radio Loss for 5 minutes";
    private static final String MENU_DEVICE_SIM_PHONE_CALL = "Simulate Incoming Phone Call (F5)";
    private static final String MENU_DEVICE_SIM_PHONE_ENDED = "Simulate Phone Call Ended (Ctrl+F5)";
    private static final String MENU_DEVICE_SIM_PTT_PRIVATE_CALL = "Simulate Incoming Private PTT Call";
    private static final String MENU_DEVICE_SIM_PTT_GROUP_CALL = "Simulate Incoming Group PTT Call";
    private static final String MENU_DEVICE_SIM_PTT_ENDED = "Simulate PTT Call Ended";
    private static final String MENU_DEVICE_HF_CONNECT = "Simulate Handsfree Connect";
    private static final String MENU_DEVICE_HF_AUDIO_CONNECT = "Simulate HF_Audio Connect";
    private static final String MENU_OPTIONS_SCREEN_SHOT = "Screen Capture (Ctrl-S)";
    private static final String MENU_OPTIONS_SCREEN_SHOT_FRONT = "Screen Capture Front Window";
    private static final String MENU_OPTIONS_SCREEN_MOVIE = "Screen Capture as movie (on/off)";
    private static final String MENU_DEBUG = "Debug";
    private static final String MENU_DEBUG_DUMP_CAPABILITIES = "Dump Capabilities";
    private static final String MENU_DEBUG_BOUNDS = "Toggle Bounds Debugging";
    private static final String MENU_DEBUG_SCRIPT = "Open Scripting Window";
    private static final String MENU_HELP = "Help";
    
    private static final boolean DEBUG_KEY_EVENT = false;

    private static final boolean ENABLE_320x240 = false;

    private static final boolean ENABLE_400x240 = false;
    
    /** One bit per key code that is currently held down. */
    private static byte[] sKeyMap;
    
    private static int sButtonModifiersMask;
    
    /**
     * Hinge, battery cover and headset flags start false and are flipped by the toggle methods.
     * The hinge flag also selects the payload pair that changeFocus sends.
     */
    private static boolean sHingeState;
    
    private static boolean sBatteryCoverState;
    
    private static boolean sHeadsetState;
    
    /**
     * Toggled from the Debug menu; while true, paint calls updateDebugBounds on every repaint.
     */
    private static boolean sDebugBounds;
    /**
     * The front window last marked with debug bounds, so paint only walks the view tree again when
     * the front window changes. toggleDebugBounds resets it to null, which forces the current
     * window to be re-marked with the new flag.
     */
    private static Window sLastWindow;

    /**
     * Assigned in the constructor; updateMenus and the static screenCapture(String) dereference
     * it.
     */
    private static AWTScreen sAWTScreen;    
    /**
     * Created in the constructor for screen captures; if Robot construction throws, only a message
     * is printed and the field keeps its previous value.
     */
    static Robot sRobot;

    // Pending RobotCommand objects.
    private static Vector sRobotCommands;
    
    // Time of the last dispatched event.
    private static int sLastEventTime;
    
    /**
     * Created lazily by startRobotTimerTask and then reused for every one-shot robot check.
     */
    private static Timer sRobotTimer;
    
    // movie capture thread
    Thread mMovieCaptureThread;
    /**
     * True while paint should copy frames into mMovieFrames. The capture thread sets it only after
     * creating the queue, and stopCaptureThread clears it before requesting a stop.
     */
    boolean mMovieCaptureGo;
    /**
     * Tells the capture thread to finish writing the frames already queued and then leave its
     * loop.
     */
    boolean mMovieCaptureRequestToStop;
    boolean mMovieCaptureDone;
    /**
     * The on/off state of the movie menu item; movieCapture() flips it on each selection.
     */
    boolean mMovieCaptureStarted;
    /**
     * Frame queue shared between paint, which appends BufferedImages, and the capture thread,
     * which removes the oldest one. It is null before the thread starts and after it finishes.
     */
    Vector mMovieFrames;
    /**
     * Number used in the next frame file name; the capture thread resets it to 1 at start.
     */
    int mMovieFrame;
    /**
     * Timestamp string from getCurrentDayTime, used as the suffix of the movie_ folder name.
     */
    String mMovieFileName;
      
    /**
     * Draws into mPuppetImage; setHingeState forwards each hinge change to it, so it must exist
     * before any hinge toggle.
     */
    private HardwarePuppet mPuppet;
    private SimKeyboard mKeyboard;
    /**
     * Created on first use by openScriptingWindow and reused afterwards.
     */
    private ScriptingWindow mScriptingWindow;
    
    /**
     * Device screen image at its native size (mScreenWidth x mScreenHeight); paint scales it by
     * the zoom factor when drawing it.
     */
    private Image mBackBuffer;
    private int[] mBackBufferData;
    private Image mPuppetImage;
    /**
     * Frame insets (left and top), recorded by setZoomFactor and the constructor. They offset
     * drawing, capture bounds and click mapping.
     */
    private int mDeltaX;
    private int mDeltaY;
        
    private int mScreenWidth;
    private int mScreenHeight;
    
    /**
     * Starts true in initFields; paint draws the puppet image only while it is true.
     */
    private boolean mShowHardwarePuppet;
    /**
     * Eight slots indexed by device type number; createMenu fills only slot 3, and
     * changeDeviceType skips null slots when clearing the check marks.
     */
    private CheckboxMenuItem[] mDeviceTypeMenuItems;
    /**
     * Three slots indexed by zoom factor minus one, so factor 1 is slot 0 and factor 3 is slot 2.
     */
    private CheckboxMenuItem[] mZoomFactorMenuItems;
    private CheckboxMenuItem mSaveDatastoresMenuItem;
    /**
     * Kept so updateDebugMenuItems can append an item after the menu bar has been installed.
     */
    private Menu mDebugMenu;
        
    /**
     * Matches the 68 x 57 puppet image made in the constructor. Serves as the vertical gap between
     * the frame insets and the device screen in paint, in capture bounds and in click mapping.
     */
    private final int getPuppetHeight() {
        // Height of the hardware puppet strip above the device screen.
        return 57;
    }
    
    /**
     * Sizes the frame from the zoomed screen plus 20 pixels plus the puppet strip, with no insets.
     * For a 240 x 160 screen at zoom 2 that is 480 x (320 + 20 + 57) = 480 x 397. The constructor
     * later calls changeZoomFactor, whose setZoomFactor replaces this size with one that includes
     * insets.
     */
    private final void resizeToFit() {
        int w = mScreenWidth * SimScreen.sZoomFactor;
        int h = mScreenHeight * SimScreen.sZoomFactor + 20 + getPuppetHeight();
        setSize(w, h);
    }

    
    /**
     * Builds the menu bar once; initFields must already have allocated the checkbox arrays it
     * fills. The Save Datastores and Transfer Clipboard checkboxes take their first state from
     * SimPrefs, and AWT later hands their new state to action as a Boolean payload.
     */
    private final void createMenu() {
        MenuBar menuBar = new MenuBar();

        // File menu.
        Menu menu = new Menu(MENU_FILE);
        menu.add(new MenuItem("Exit"));
        menuBar.add(menu);

        // Options menu
        menu = new Menu(MENU_OPTIONS);
        Menu submenu = new Menu("Device Type");
        
        // The slot index is the device type number; action maps this label to changeDeviceType(3,
        // true).
        mDeviceTypeMenuItems[3] = new CheckboxMenuItem("Hiptop3");
        submenu.add(mDeviceTypeMenuItems[3]);
        menu.add(submenu);
        
        submenu = new Menu("Zoom");
        // Slot order follows the zoom factor: Tall is 1, Grande 2 and Vente 3, matching the action
        // handlers.
        mZoomFactorMenuItems[0] = new CheckboxMenuItem("Tall");
        mZoomFactorMenuItems[1] = new CheckboxMenuItem("Grande");
        mZoomFactorMenuItems[2] = new CheckboxMenuItem("Vente");
        submenu.add(mZoomFactorMenuItems[0]);
        submenu.add(mZoomFactorMenuItems[1]);
        submenu.add(mZoomFactorMenuItems[2]);
        menu.add(submenu);

        mSaveDatastoresMenuItem = new CheckboxMenuItem(MENU_OPTIONS_SAVE_DATASTORES);
        mSaveDatastoresMenuItem.setState(SimPrefs.getBoolean(
                "SaveDatastores", false));
        menu.add(mSaveDatastoresMenuItem);
        
        menu.addSeparator();
        menu.add(new MenuItem(MENU_OPTIONS_SCREEN_SHOT));
        menu.add(new MenuItem(MENU_OPTIONS_SCREEN_SHOT_FRONT));
        menu.add(new MenuItem(MENU_OPTIONS_SCREEN_MOVIE));

        menu.addSeparator();
        CheckboxMenuItem transferClipMenuItem = new CheckboxMenuItem(
            MENU_OPTIONS_TRANSFER_CLIP);
        transferClipMenuItem.setState(SimPrefs.getBoolean(
                "TransferClip", true));
        menu.add(transferClipMenuItem);

        menuBar.add(menu);
        
        // Device menu.
        menu = new Menu("Device");
        menu.add(new MenuItem("Open/Close Screen (Ctrl-H)"));
        menu.add(new MenuItem("Open/Close Battery Cover (Ctrl-B)"));
        menu.add(new MenuItem("Insert/Remove Headset (Ctrl-I)"));
        menu.addSeparator();
        menu.add(new MenuItem("Press MENU button (F7/NUMPAD7)"));
        menu.add(new MenuItem("Press JUMP button (F8/NUMPAD1)"));
        menu.add(new MenuItem("Press CANCEL button (NUMPAD9)"));
        menu.add(new MenuItem("Press BACK button (F10/NUMPAD3)"));
        menu.addSeparator();
        menu.add(new MenuItem("Scroll WHEEL Up (F11/NUMPAD8)"));
        menu.add(new MenuItem("Press WHEEL button (F9/NUMPAD5)"));
        menu.add(new MenuItem("Scroll WHEEL Down (F12/NUMPAD2)"));
        menu.addSeparator();
        menu.add(new MenuItem("Scroll TRACKBALL Up (Ctrl+Up Arrow)"));
        menu.add(new MenuItem("Scroll TRACKBALL Down (Ctrl+Down Arrow)"));
        menu.add(new MenuItem("Scroll TRACKBALL Left (Ctrl+Left Arrow)"));
        menu.add(new MenuItem("Scroll TRACKBALL Right (Ctrl+Right Arrow)"));
        menu.addSeparator();
        menu.add(new MenuItem("Press END/PAGE UP button (NUMPAD6)"));
        menu.add(new MenuItem("Press SEND/PAGE DOWN button (NUMPAD4)"));
        menu.add(new MenuItem("Scroll WHEEL Page Up (Page Up)"));
        menu.add(new MenuItem("Scroll WHEEL Page Down (Page Down)"));
        menu.addSeparator();
        menu.add(new MenuItem("Press VOLUME + button (Ctrl=)"));
        menu.add(new MenuItem("Press VOLUME - button (Ctrl-)"));
        menu.addSeparator();
        menu.add(new MenuItem("Press LEFT SHOULDER button (Ctrl-L)"));
        menu.add(new MenuItem("Press RIGHT SHOULDER button (Ctrl-R)"));
        menu.addSeparator();
        menu.add(new MenuItem("Press POWER button (ESC)"));
        menu.add(new MenuItem("Press Sym Key (F4)"));
        menu.addSeparator();
        Menu menu2 = new Menu("Dpad (Arrows)");
        menu2.add(new MenuItem("ARROW_DOWN (Arrow Down)"));
        menu2.add(new MenuItem("ARROW_LEFT (Arrow Left)"));
        menu2.add(new MenuItem("ARROW_RIGHT (Arrow Right)"));
        menu2.add(new MenuItem("Up (Arrow Up)"));
        menu.add(menu2);
        menu.addSeparator();
        menu2 = new Menu("Radio and Phone");
        menu2.add(new MenuItem("Simulate Incoming Phone Call (F5)"));
        menu2.add(new MenuItem("Simulate Phone Call Ended (Ctrl+F5)"));
        menu2.addSeparator();
        menu2.add(new MenuItem("Simulate Handsfree Connect"));
        menu2.add(new MenuItem("Simulate HF_Audio Connect"));
        menu2.addSeparator();
        menu2.add(new MenuItem("Simulate Radio Loss for 10 seconds (F3)"));
        menu2.add(new MenuItem("Simulate Radio Loss for 40 seconds (Ctrl-F3)"));
        menu2.add(new MenuItem("Simulate Radio Loss for 5 minutes"));
        menu.add(menu2);
        menuBar.add(menu);

        // The Debug menu starts with two items; updateDebugMenuItems may append a scripting item
        // later.
        mDebugMenu = new Menu(MENU_DEBUG);
        mDebugMenu.add(new MenuItem(MENU_DEBUG_DUMP_CAPABILITIES));
        mDebugMenu.add(new MenuItem(MENU_DEBUG_BOUNDS));
        menuBar.add(mDebugMenu);
        
        menu = new Menu(MENU_HELP);
        menuBar.add(menu);
        
        // The Help menu is installed as the help menu but receives no items here.
        menuBar.setHelpMenu(menu);
        setMenuBar(menuBar);
    }
    
    /**
     * Static hook that reaches the single frame through sAWTScreen.
     */
    public static void updateMenus() {
        sAWTScreen.updateDebugMenuItems();
    }
    
    /**
     * Adds the scripting item only if a bundle with that class name is registered. Nothing checks
     * for an earlier copy, so each call that finds the bundle appends another item.
     */
    private final void updateDebugMenuItems() {
        if (Bundle.findByClassName("apps.htscript.HTScript") != null) {
            mDebugMenu.add(new MenuItem(MENU_DEBUG_SCRIPT));
        }
    }

    /**
     * Clears every non-null device checkbox, checks the chosen slot and passes the type to
     * SimHardwareImpl. The preference is written only when savePref is true; the constructor
     * passes false because it read the value from the preference. The deviceType must index a slot
     * that createMenu filled.
     */
    private final void changeDeviceType(int deviceType, boolean savePref) {
        for (int i = 0; i < mDeviceTypeMenuItems.length; i++) {
            if (mDeviceTypeMenuItems[i] != null)
                mDeviceTypeMenuItems[i].setState(false);
        }
        mDeviceTypeMenuItems[deviceType].setState(true);
        SimHardwareImpl.setDeviceType(deviceType);
        if (savePref)
            SimPrefs.setInt("DeviceType", deviceType);
    }
    
    /**
     * Maps factor to slot factor - 1, so 2 checks the Grande item. The array index is taken before
     * setZoomFactor clamps the value, so a factor outside 1..3 throws here.
     */
    private final void changeZoomFactor(int zoomFactor, boolean savePref) {
        for (int i = 0; i < mZoomFactorMenuItems.length; i++) {
            mZoomFactorMenuItems[i].setState(false);
        }
        mZoomFactorMenuItems[zoomFactor - 1].setState(true);
        setZoomFactor(zoomFactor);
        if (savePref)
            SimPrefs.setInt("ZoomFactor", zoomFactor);        
    }

    /**
     * Uses the AWT 1.0 action callback: every menu selection arrives here, is matched on its label
     * and returns true when handled; false lets the event continue. Device-type choices store the
     * new type and then show the reboot dialog, whose text says the change needs a simulator
     * restart.
     */
    public boolean action(Event event, Object payload) {
        if (event.target instanceof MenuItem) {

            String label = ((MenuItem)event.target).getLabel();
            
            // Exit and the window close box both end with Hardware.powerOff.
            if (label.equals("Exit")) {
                Hardware.powerOff();
                return true;
            }
            
            if (label.equals(MENU_OPTIONS_DEVICE_TYPE_COLOR_HIPTOP)) {
                changeDeviceType(1, true);
                showNeedRebootDialog();
                return true;
            }

            if (label.equals(MENU_OPTIONS_DEVICE_TYPE_M1)) {
                changeDeviceType(2, true);
                showNeedRebootDialog();
                return true;
            }

            if (label.equals(MENU_OPTIONS_DEVICE_TYPE_M1_320x240)) {
                changeDeviceType(4, true);
                showNeedRebootDialog();
                return true;
            }

            if (label.equals(MENU_OPTIONS_DEVICE_TYPE_M1_220x176)) {
                changeDeviceType(5, true);
                showNeedRebootDialog();
                return true;
            }

            if (label.equals(MENU_OPTIONS_DEVICE_TYPE_M2)) {
                changeDeviceType(3, true);
                showNeedRebootDialog();
                return true;
            }

            if (label.equals(MENU_OPTIONS_DEVICE_TYPE_M2_400x240)) {
                changeDeviceType(7, true);
                showNeedRebootDialog();
                return true;
            }
            
            if (label.equals(MENU_OPTIONS_ZOOM_FACTOR_TALL)) {
                changeZoomFactor(1, true);
                return true;
            }

            if (label.equals(MENU_OPTIONS_ZOOM_FACTOR_GRANDE)) {
                changeZoomFactor(2, true);
                return true;
            }

            if (label.equals(MENU_OPTIONS_ZOOM_FACTOR_VENTE)) {
                changeZoomFactor(3, true);
                return true;
            }
            
            // For checkbox items the payload is the new check state, so the Boolean test also
            // keeps a plain item with the same label from reaching the cast.
            if (label.equals(MENU_OPTIONS_SAVE_DATASTORES) &&
                    payload instanceof Boolean) {
                SimPrefs.setBoolean("SaveDatastores",
                        ((Boolean) payload).booleanValue());
                return true;
            }

            if (label.equals(MENU_OPTIONS_TRANSFER_CLIP) &&
                    payload instanceof Boolean) {
                SimPrefs.setBoolean("TransferClip",
                        ((Boolean) payload).booleanValue());
                return true;
            }

            if (label.equals(MENU_OPTIONS_SCREEN_SHOT)) {
                screenCapture();
                return true;
            }
            
            if (label.equals(MENU_OPTIONS_SCREEN_SHOT_FRONT)) {
                screenCaptureFront();
                return true;
            }
            
            if (label.equals(MENU_OPTIONS_SCREEN_MOVIE)) {
                movieCapture();
                return true;
            }
            
            if (label.equals(MENU_DEBUG_DUMP_CAPABILITIES)) {
                HardwareCapabilities.dumpCapabilities();
                return true;
            }
            
            if (label.equals(MENU_DEBUG_BOUNDS)) {
                toggleDebugBounds();
                return true;
            }
            
            if (label.equals(MENU_DEBUG_SCRIPT)) {
                openScriptingWindow();
                return true;
            }
            
            if (label.equals("Open/Close Screen (Ctrl-H)")) {
                toggleHinge();
                return true;
            }
            
            if (label.equals("Open/Close Battery Cover (Ctrl-B)")) {
                toggleBatteryCover();
                return true;
            }
            
            if (label.equals("Insert/Remove Headset (Ctrl-I)")) {
                toggleHeadset();
                return true;
            }
            
            // 87 is the same code the F4 key sends in processCookedKeyEvent.
            if (label.equals("Press Sym Key (F4)")) {
                simulateKey(87);
                return true;
            }
            
            // The command string is split by dispatchDebugIPCCommand into a target name and a text
            // payload; here the target is debug-phone and the payload is ring.
            if (label.equals("Simulate Incoming Phone Call (F5)")) {
            	dispatchDebugIPCCommand("debug-phone ring");
                return true;
            }
                        
            if (label.equals("Simulate Phone Call Ended (Ctrl+F5)")) {
            	dispatchDebugIPCCommand("debug-phone hangup 1");
                return true;
            }
                        
            if (label.equals("Simulate Incoming Private PTT Call")) {
                dispatchDebugIPCCommand("debug-phone PTT-private-ring");
                return true;
            }
            
            if (label.equals("Simulate Incoming Group PTT Call")) {
                dispatchDebugIPCCommand("debug-phone PTT-group-ring");
                return true;
            }
            
            if (label.equals("Simulate PTT Call Ended")) {
                dispatchDebugIPCCommand("debug-phone PTT-hangup");
                return true;
            }
            
            // Bluetooth commands go to a fixed target with status 0; see
            // dispatchBluetoothIPCCommand.
            if (label.equals("Simulate Handsfree Connect")) {
                dispatchBluetoothIPCCommand("hf_svcconn");
                return true;
            }
            
            if (label.equals("Simulate HF_Audio Connect")) {
                dispatchBluetoothIPCCommand("hf_audconn");
                return true;
            }
        
            if (label.equals("Simulate Radio Loss for 10 seconds (F3)")) {
                simulateRadioLoss(10);
                return true;
            }
            
            if (label.equals("Simulate Radio Loss for 40 seconds (Ctrl-F3)")) {
                simulateRadioLoss(40);
                return true;
            }
            
            if (label.equals("Simulate Radio Loss for 5 minutes")) {
                simulateRadioLoss(300);
                return true;
            }
            
            // simulateKey sends a press and then a release of 104, the code that F7, NUMPAD7 and
            // INSERT produce from the keyboard.
            if (label.equals("Press MENU button (F7/NUMPAD7)")) {
                simulateKey(104);
                return true;
            }
            
            if (label.equals("Press JUMP button (F8/NUMPAD1)")) {
                simulateKey(103);
                return true;
            }
            
            if (label.equals("Press WHEEL button (F9/NUMPAD5)")) {
                simulateKey(106);
                return true;
            }
            
            if (label.equals("Press CANCEL button (NUMPAD9)")) {
                simulateKey(112);
                return true;
            }

            if (label.equals("Press BACK button (F10/NUMPAD3)")) {
                simulateKey(105);
                return true;
            }

            if (label.equals("Press POWER button (ESC)")) {
                simulateKey(100);
                return true;
            }
            
            // Only a press (-73) is sent, with no release, the same as NUMPAD8 and F11 in
            // processCookedKeyEvent and an upward mouse wheel turn.
            if (label.equals("Scroll WHEEL Up (F11/NUMPAD8)")) {
                dispatchEvent(-73, 107);
                return true;
            }

            if (label.equals("Scroll WHEEL Down (F12/NUMPAD2)")) {
                dispatchEvent(-73, 108);
                return true;
            }
            
            // These -8 events carry the codes -30, -31, -28 and -29, the same pairs Ctrl with the
            // arrow keys produces in processCookedKeyEvent.
            if (label.equals("Scroll TRACKBALL Up (Ctrl+Up Arrow)")) {
                dispatchEvent(-8, -30);
                return true;
            }

            if (label.equals("Scroll TRACKBALL Down (Ctrl+Down Arrow)")) {
                dispatchEvent(-8, -31);
                return true;
            }

            if (label.equals("Scroll TRACKBALL Left (Ctrl+Left Arrow)")) {
                dispatchEvent(-8, -28);
                return true;
            }

            if (label.equals("Scroll TRACKBALL Right (Ctrl+Right Arrow)")) {
                dispatchEvent(-8, -29);
                return true;
            }

            if (label.equals("Press END/PAGE UP button (NUMPAD6)")) {
                simulateKey(109);
                return true;
            }
            
            if (label.equals("Press SEND/PAGE DOWN button (NUMPAD4)")) {
                simulateKey(110);
                return true;
            }
            
            if (label.equals("Scroll WHEEL Page Up (Page Up)")) {
                dispatchEvent(-7, -11);
                return true;
            }

            if (label.equals("Scroll WHEEL Page Down (Page Down)")) {
                dispatchEvent(-8, -12);
                return true;
            }
            
            // simulateWidgetDownUp sends -8 then -7 with the code; Ctrl-= and Ctrl-- reach the
            // same codes through simulateWidgetEvent, one event per key press or release.
            if (label.equals("Press VOLUME + button (Ctrl=)")) {
                simulateWidgetDownUp(-15);
                return true;
            }

            if (label.equals("Press VOLUME - button (Ctrl-)")) {
                simulateWidgetDownUp(-16);
                return true;
            }

            if (label.equals("Press LEFT SHOULDER button (Ctrl-L)")) {
                simulateWidgetDownUp(-17);
                return true;
            }

            if (label.equals("Press RIGHT SHOULDER button (Ctrl-R)")) {
                simulateWidgetDownUp(-18);
                return true;
            }

            // The Dpad entries send -8/-7 pairs with negative codes, while the keyboard arrow keys
            // send -73/-74 with codes 96 to 99.
            if (label.equals("ARROW_DOWN (Arrow Down)")) {
                simulateWidgetDownUp(-8);
                return true;
            }
            
            if (label.equals("ARROW_LEFT (Arrow Left)")) {
                simulateWidgetDownUp(-5);
                return true;
            }

            if (label.equals("ARROW_RIGHT (Arrow Right)")) {
                simulateWidgetDownUp(-7);
                return true;
            }

            if (label.equals("Up (Arrow Up)")) {
                simulateWidgetDownUp(-6);
                return true;
            }
        }
        
        // Reached for anything that is not a menu item and for any label without a handler.
        return false;
    }

    /**
     * The same menu item both starts and stops capture, so the flag records which of the two the
     * next click should do.
     */
    private final void movieCapture() {
    	// toggle state
    	mMovieCaptureStarted = !mMovieCaptureStarted;
    	movieCapture(mMovieCaptureStarted);
    }
    
    /**
     * Concatenates year, month, day of month and epoch milliseconds with no separators or padding.
     * Calendar.MONTH is zero-based, so January contributes 0, and the string length varies with
     * the fields.
     */
    final String getCurrentDayTime() {
        Calendar now = new GregorianCalendar();
        int year = now.get(GregorianCalendar.YEAR);
        int month = now.get(GregorianCalendar.MONTH);
        int date = now.get(GregorianCalendar.DAY_OF_MONTH);
        long time = System.currentTimeMillis();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(year).append(month).append(date).append(time);
        return new String(stringBuffer);
    }
    
    private final void movieCapture(boolean onOff) {
        if (onOff) {
            startCaptureThread();
        } else {
            stopCaptureThread();
        }
    }

    /**
     * Resets the flags and starts a thread that makes the queue and the movie_ folder before
     * setting mMovieCaptureGo. paint therefore never appends to a queue that does not exist yet.
     * The thread polls the queue, writes the oldest frame first and keeps going until a stop is
     * requested and the queue is empty.
     */
    private final void startCaptureThread() {
        System.out.println("SIM: Start saving images...");
    	mMovieCaptureGo = false;
    	mMovieCaptureDone = false;
    	mMovieCaptureRequestToStop = false;

        mMovieCaptureThread = new Thread() {
    		public final void run() {
    			mMovieFrame = 1;
                mMovieFileName = getCurrentDayTime();
    	    	mMovieFrames = new Vector();
    	        mMovieCaptureGo = true;
    	        
    	        File folder = new File(new StringBuffer("movie_").append(mMovieFileName).toString());
    	        // mkdir returns false if the folder already exists or cannot be made; the loop
    	        // then never runs and the thread goes straight to clearing the queue.
    	        boolean created = folder.mkdir();
    	        
                while (created) {
                    try {
            	        if (!mMovieFrames.isEmpty()) {
                            // The name uses the counter before the increment, so the first file is
                            // frame_1.png, while the log line below already shows the incremented
                            // value 2.
                            File path = new File(folder, new StringBuffer("frame_").append(mMovieFrame).append(".png").toString());
                            
                            mMovieFrame++;
                            BufferedImage stream = (BufferedImage) mMovieFrames.firstElement();
            				mMovieFrames.removeElement(stream);
                            System.out.println(new StringBuffer("SIM: Still ").append(mMovieFrames.size()).append(" images in movie queue").toString());
                            try {
                                System.out.println(new StringBuffer("SIM: Saving frame ").append(mMovieFrame).toString());
        						// With the cache off, ImageIO writes the stream without a
        						// temporary cache file. Any write failure is swallowed, so that
        						// frame is lost without notice.
        						ImageIO.setUseCache(false);
                                ImageIO.write(stream, "png", path);
        					} catch (Exception e) {
        					}
            	        }
            	        
                        // After a stop request the loop still continues while frames remain, so
                        // everything enqueued before the stop is written before the break.
                        if (mMovieCaptureRequestToStop) {
                            if (!mMovieFrames.isEmpty())
                                continue;
                            break;
                        }
                    } catch (Exception ee) {	                        
                    }
                }
                
                // Once the loop ends, the queue is emptied and dropped, which leaves mMovieFrames
                // null until the next start.
                mMovieCaptureDone = false;
                mMovieFrames.removeAllElements();
                mMovieFrames = null;
            }  	            	
        };
        mMovieCaptureThread.start();
	}

    /**
     * Clears mMovieCaptureGo first so paint stops adding frames, then asks the thread to drain and
     * exit; it drops its reference without joining. If mMovieCaptureGo is still false, only a
     * message is printed.
     */
    private final void stopCaptureThread() {
        if (mMovieCaptureGo) {	                
            System.out.println("SIM: Stop saving images...");
            mMovieCaptureGo = false;
            mMovieCaptureRequestToStop = true;
            mMovieCaptureThread = null;

            while (mMovieCaptureDone) {
                Thread.yield();
            }                	    
        
            System.out.println("SIM: Saving all done");
        } else {
            System.out.println("SIM: Still saving images...");
        }
    }

    private final void screenCapture() {
        screenCaptureHelper(false);
    }

    
    private final void screenCaptureFront() {
        screenCaptureHelper(true);
    }
    
    /**
     * Picks the first file name screen-capture-N.png that does not exist in the working directory,
     * counting N from 1. If files 1 and 2 exist, the capture goes to file 3.
     */
    private final void screenCaptureHelper(boolean frontOnly) {
        System.out.println("Capturing screen...");
        File output = null;
        int idx = 1;
        do {
            output = new File(new StringBuffer("screen-capture-").append(idx).append(".png").toString());
            idx++;
        } while (output.exists());
        
        screenCapture(output, frontOnly);
    }

    /**
     * Package-level entry point that writes a full device-screen capture to the given path through
     * the last constructed frame.
     */
    static void screenCapture(String path) {
        sAWTScreen.screenCapture(new File(path), false);
    }
    
    /**
     * Exceptions from ImageIO.write are swallowed, and the success message is printed either way.
     */
    private final void screenCapture(File output, boolean takeFront) {        
        BufferedImage capture = screenCapture(takeFront);
        try {
            ImageIO.write(capture, "png", output);
        } catch (Exception e) {
        }
        System.out.println(new StringBuffer("Captured screen to file: ").append(output.getName()).toString());
    }
    
    /**
     * Starts from the device screen rectangle on the desktop. For a front-only capture of a window
     * that is not a ScreenWindow, it moves by the window's scaled left and top and takes its
     * scaled size. At zoom 2, a window at (10, 20) of size 100 x 50 shifts the rectangle by (20,
     * 40) and makes it 200 x 100.
     */
    BufferedImage screenCapture(boolean frontOnly) {
        Rectangle bounds = getDeviceScreenBounds();
        
        if (frontOnly) {
            Application app = Application.getCurrentApp();
            if (app != null) {
                Window topWindow = WindowManager.getFrontWindow(app);
                if (topWindow != null && !(topWindow instanceof ScreenWindow)) {
                    int left = topWindow.getLeft();
                    int top = topWindow.getTop();
                    bounds.translate(left * SimScreen.sZoomFactor, top * SimScreen.sZoomFactor);
                    bounds.width = topWindow.getWidth() * SimScreen.sZoomFactor;
                    bounds.height = topWindow.getHeight() * SimScreen.sZoomFactor;
                }
            }
        }
        
        return sRobot.createScreenCapture(bounds);
    }
       
    /**
     * getBounds is in screen coordinates for a top-level frame. Adding the insets and the puppet
     * height gives the device screen's top-left corner, and the zoomed screen size gives its
     * extent.
     */
    private final Rectangle getDeviceScreenBounds() {
        Rectangle bounds = getBounds();
        bounds.translate(mDeltaX, mDeltaY + getPuppetHeight());
        bounds.width = mScreenWidth * SimScreen.sZoomFactor;
        bounds.height = mScreenHeight * SimScreen.sZoomFactor;
        return bounds;
    }
       
    /**
     * Takes the oldest command and sets the vector to null if that empties it, before the command
     * runs. Only when commands remain does it refresh sLastEventTime and schedule another check,
     * so the next command waits for a fresh quiet period.
     */
    private static final void executeRobotCommand() {
        RobotCommand cmd = (RobotCommand) sRobotCommands.remove(0);
        
        if (sRobotCommands.isEmpty()) {
            sRobotCommands = null;
        }
        
        cmd.execute();
        
        if (sRobotCommands != null) {
            sLastEventTime = Hardware.getSystemTime();
            startRobotTimerTask();
        }
    }
    
    /**
     * Schedules a single one-shot check 251 ms ahead on the shared timer. Each check schedules at
     * most one follow-up.
     */
    private static final void startRobotTimerTask() {
        if (sRobotTimer == null)
            sRobotTimer = new Timer();
        
        sRobotTimer.schedule(new RobotTimerTask(), 251);
    }
 
    /**
     * Every menu and keyboard path uses the same loss chance of 20; only the duration in seconds
     * varies.
     */
    private final void simulateRadioLoss(int seconds) {
        int lossChance = 20;
        SimSocketImpl.simulateRadioLoss(lossChance, seconds);
    }

    /**
     * Sends -8 then -7 with the same code through dispatchEvent, the pair simulateWidgetEvent
     * produces for a Ctrl-key press followed by its release.
     */
    private final void simulateWidgetDownUp(int key) {
        dispatchEvent(-8, key);
        dispatchEvent(-7, key);
    }

    /**
     * Goes through dispatchEvent, so it also refreshes sLastEventTime and delays any pending robot
     * command.
     */
    private final void simulateKey(int key) {
        // tap the key: down, then up
        dispatchEvent(-73, key);
        dispatchEvent(-74, key);
    }
    
    private final void toggleDebugBounds() {
        sDebugBounds = !sDebugBounds;
        sLastWindow = null;
        updateDebugBounds();
    }
    
    /**
     * Marks only the current app's front window and only when it differs from sLastWindow, so
     * repeated paints do not walk the tree again.
     */
    private final void updateDebugBounds() {
        Application app = Application.getCurrentApp();
        if (app == null) {
            // No current app.
            return;
        }
        
        Window topWindow = WindowManager.getFrontWindow(app);
        if (topWindow != null && topWindow != sLastWindow) {
            sLastWindow = topWindow;
            setDebugBounds(topWindow);
        }
    }
    
    /**
     * Sets the flag on the container and on every descendant, depth first, and invalidates each so
     * the new state is drawn.
     */
    private final void setDebugBounds(Container container) {
        container.setDebugBounds(sDebugBounds);
        container.invalidate();
        
        int count = container.childCount();

        for (int i = 0; i < count; i++) {
            View view = container.getChildAt(i);
            view.setDebugBounds(sDebugBounds);
            view.invalidate();
            if (view instanceof Container) {
                setDebugBounds((Container) view);
            }
        }
    }

    private final void openScriptingWindow() {
        if (mScriptingWindow == null) {
            mScriptingWindow = new ScriptingWindow();
        }
        mScriptingWindow.show();
    }
    
    /**
     * After the flip, true sends payload -1 and false sends -2 with event type -33. The event goes
     * straight to EventManager, so sLastEventTime is not refreshed.
     */
    private final void toggleHinge() {
        // flip the hinge state
        setHingeState(!getHingeState());
        int payload = getHingeState() ? -1 : -2;
        EventManager.processEvent(new danger.app.Event(null, -33, payload, 0,
                0, Hardware.getSystemTime(), null));
    }

    /**
     * Uses event type -118 with payload 0 when the new state is true and 1 when it is false; only
     * the static flag changes, not the puppet.
     */
    private final void toggleBatteryCover() {
        // flip the battery state
        setBatteryCoverState(!getBatteryCoverState());
        int payload = getBatteryCoverState() ? 0 : 1;
        EventManager.processEvent(new danger.app.Event(null, -118, payload, 0,
                0, Hardware.getSystemTime(), null));
    }

    /**
     * Same payload rule as the hinge (-1 for true, -2 for false) with event type -39.
     */
    private final void toggleHeadset() {
        // flip the headset state
        setHeadsetState(!getHeadsetState());
        int payload = getHeadsetState() ? -1 : -2;
        EventManager.processEvent(new danger.app.Event(null, -39, payload, 0, 0,
                Hardware.getSystemTime(), null));
    }

    /**
     * Centers a non-modal 320 x 240 dialog over the frame using the same arithmetic as
     * showNeedRebootDialog.
     */
    private final void showHelp() {
        Dialog dlg = new Dialog(this, "You Wish", false);
        dlg.resize(320, 240);
        dlg.setLocation(
            getLocation().x + (getWidth() - dlg.getWidth()) / 2,
            getLocation().y + (getHeight() - dlg.getHeight()) / 2
        );
        dlg.show();
    }

    /**
     * One dialog instance is created lazily and reused; its action handler hides this static
     * field, not its own reference.
     */
    private static NeedRebootDialog sNeedRebootDialog;
    
    /**
     * Centering example: a frame at x 100 that is 480 wide and a 320-wide dialog give x = 100 +
     * (480 - 320) / 2 = 180.
     */
    private final void showNeedRebootDialog() {
        if (sNeedRebootDialog == null)
            sNeedRebootDialog = new NeedRebootDialog(this);
        sNeedRebootDialog.setLocation(
            getLocation().x + (getWidth() - sNeedRebootDialog.getWidth()) / 2,
            getLocation().y + (getHeight() - sNeedRebootDialog.getHeight()) / 2
        );
        sNeedRebootDialog.show();
    }

    /** Don't clear the background every time. */
    public void update(Graphics g) { paint(g); }
    
    /**
     * Draws the back buffer scaled into the area below the puppet strip. While movie capture is
     * on, it also copies the unscaled buffer into a new ARGB image and enqueues it, so each
     * repaint yields one frame.
     */
    public void paint(Graphics g) {
        
        if (sDebugBounds) {
            updateDebugBounds();
        }
        
        // Both the image and the queue are created in the constructor and start thread
        // respectively, so each is checked or gated before use.
        if (mBackBuffer != null) {
            g.drawImage(mBackBuffer, mDeltaX, mDeltaY + getPuppetHeight(),
                mScreenWidth * SimScreen.sZoomFactor, mScreenHeight * SimScreen.sZoomFactor, this);
            if (mMovieCaptureGo) {
        		int width = ((BufferedImage)mBackBuffer).getWidth();
        		int height = ((BufferedImage)mBackBuffer).getHeight();

                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

                Graphics2D g2d = image.createGraphics();
                g2d.setColor(Color.white);
                g2d.drawImage(mBackBuffer, 0, 0, null);
                g2d.dispose();
                
                mMovieFrames.addElement(image); 
        	}
        }
       
        if (mShowHardwarePuppet && mPuppetImage != null) {
            // The puppet image is drawn while holding its monitor, so any code that also locks
            // this image cannot run during the draw.
            synchronized(mPuppetImage) {
                g.drawImage(mPuppetImage, mDeltaX, mDeltaY, this);
            }
        }
        
        // Fill in the status bar with black.
        g.setColor(Color.black);
        // The strip starts right after the 68-pixel-wide puppet image and runs to the right edge
        // of the zoomed screen. For a 240-pixel screen at zoom 2 it covers x 68 to 480, a width of
        // 412, at the puppet's height.
        int statusBarX = mDeltaX + 68;
        int statusBarWidth = (mScreenWidth * SimScreen.sZoomFactor) - 68;
        g.fillRect(statusBarX, mDeltaY, statusBarWidth, getPuppetHeight());
        
        g.drawString("", 100, 50);
    }
        
    /**
     * Enabled by enableEvents in the constructor. super.processWindowEvent is not called, so any
     * WindowListener added to this frame receives no events from here.
     */
    protected void processWindowEvent(WindowEvent event) {
        switch(event.getID()) {
        
            case WindowEvent.WINDOW_CLOSING:
                Hardware.powerOff();
                break;
            
            case WindowEvent.WINDOW_ACTIVATED:
                // If the Alt key was down when deactivation happened,
                // no release event for it arrives while the window is
                // inactive, so simulate releasing the Alt key now.
                if (sDeactivatedWhileAltIsDown) {
                    sDeactivatedWhileAltIsDown = false;
                    EventManager.processEvent(new danger.app.Event(-74, 89));
                }
                
                // Now do whatever we usually do during activation.
                transferClipboard();
                break;
            
            case WindowEvent.WINDOW_DEACTIVATED:
                // Clears the keyboard helper on deactivation and remembers whether Alt was held,
                // since no Alt release reaches an inactive window.
                mKeyboard.clear();
                sDeactivatedWhileAltIsDown = sAltDown;
                break;
                
        }
    }
    
    /**
     * When the TransferClip preference is on (default true), copies the system clipboard's text
     * into the device Pasteboard. Empty clipboards, non-text content and any other failure are
     * swallowed, which leaves the Pasteboard unchanged. It runs at construction and on each
     * activation.
     */
    private final void transferClipboard() {
        if (SimPrefs.getBoolean("TransferClip", true)) {
            try {
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                Transferable clipboardData = clipboard.getContents(null);
                String text = (String) clipboardData.getTransferData(
                        DataFlavor.stringFlavor);
                Pasteboard.setString(text);
            } catch (Exception e) {
            }
        }
    }
        
    /**
     * Records Alt state, then hands every raw key event to SimKeyboard. For a VK_ALT event whose
     * ID is neither pressed nor released, isDown stays false.
     */
    protected void processKeyEvent(KeyEvent event) {
        // track the alt key state explicitly
        if (KeyEvent.VK_ALT == event.getKeyCode()) {
            boolean isDown = false;
            if (KeyEvent.KEY_PRESSED == event.getID()) {
                isDown = true;
            } else if (KeyEvent.KEY_RELEASED == event.getID()) {
                isDown = false;
            }
            sAltDown = isDown;
        }

        mKeyboard.processEvent(event);
    }
        
    /**
     * Button 1 tries to focus a control and otherwise taps 104. Button 2 taps 106. Button 3
     * focuses the control under the cursor and then always taps 105.
     */
    public void mouseClicked(MouseEvent event) {
    	// Clicks are ignored on Linux.
		if(sIgnoreMouseClicked) {
			return;
		}
        switch (event.getButton()) {
            case MouseEvent.BUTTON1:
                handleMouseButton1(event);
                break;
            case MouseEvent.BUTTON2:
                simulateWidgetUpDown(106);
                break;
            case MouseEvent.BUTTON3:
                changeFocus(event);
                // then press the back button
                simulateWidgetUpDown(105);
                break;
        }
    }
    
    /**
     * Despite its name, sends a press (-73) then a release (-74). The events go straight to
     * EventManager, so sLastEventTime is untouched and exceptions are not caught as in
     * dispatchEvent.
     */
    private final void simulateWidgetUpDown(int widgetKeyCode) {
        EventManager.processEvent(new danger.app.Event(null, -73,
            widgetKeyCode, 0, 0, Hardware.getSystemTime(), null));
        EventManager.processEvent(new danger.app.Event(null, -74,
            widgetKeyCode, 0, 0, Hardware.getSystemTime(), null));
    }
    
    /**
     * The 104 tap is the same code the menu and the F7, NUMPAD7 and INSERT keys produce.
     */
    private final void handleMouseButton1(MouseEvent event) {
        if (changeFocus(event)) {
            // A control was found under the mouse cursor. Don't send the
            // menu button event, since the control was focused.
            return;
        } else {
            // No control was found under the mouse cursor.
            simulateWidgetUpDown(104);
        }
    }
    
    // Returns true if a focusable control was found under the click.
    private final boolean changeFocus(MouseEvent event) {
        
        Application app = Application.getCurrentApp();
        if (app == null)
            return false;
        
        Window topWindow = WindowManager.getFrontWindow(app);
        if (topWindow == null) {
            // No front window?
            return false;
        }
        
        Point point = new Point();
        point.h = event.getPoint().x / SimScreen.sZoomFactor;
        point.v = (event.getPoint().y - (mDeltaY + getPuppetHeight())) / SimScreen.sZoomFactor;
       
        if ((Object) topWindow instanceof BaseMenuWindow) {
            handleMouseClickInMenu((BaseMenuWindow) (Object) topWindow, point);
            return false;
        }
        
        boolean setFocus = setFocusIn(topWindow, point);
        if (setFocus) {
            // simulate a full cycle of closing and opening the phone so that
            // the newly focused control takes effect.
            int payload = getHingeState() ? -1 : -2;
            EventManager.processEvent(new danger.app.Event(null, -33, payload, 0, 0,
                Hardware.getSystemTime(), null));
            payload = (payload == -1) ? -2 : -1;
            EventManager.processEvent(new danger.app.Event(null, -33, payload, 0, 0,
                Hardware.getSystemTime(), null));
        }

        return setFocus;
    }

    // This handles mouse clicks that occur while a menu is shown.
    private final void handleMouseClickInMenu(BaseMenuWindow menu, Point point) {
        Rect bounds = menu.getBounds();
        menu.localToGlobal(bounds);
        if (!bounds.contains(point)) {
            // A click outside the menu cancels it.
            simulateWidgetUpDown(112);
            return;
        }

    }
    
    // Focuses the child under the point; returns true if a focusable
    // control was hit.
    private final boolean setFocusIn(Container container, Point point) {
        for (int i = 0; true; i++) {
            View child = container.getChildAt(i);

            if (child == null) {
                // No more children to check
                break;
            }
            
            Rect bounds = child.getBounds();
            child.localToGlobal(bounds);
            
            if (bounds.contains(point)) {
                boolean hasFocusable = false;
                
                if (child instanceof Control && (child).isFocusable()) {
                    hasFocusable = true;
                }
                
                container.setFocusedChild(child);
                
                if (child instanceof Container) {
                    hasFocusable |= setFocusIn(((Container) child), point);
                }

                return hasFocusable;
            }
        }

        return false;
    }

    /**
     * The remaining MouseListener methods are required by the interface and do nothing.
     */
    public void mousePressed(MouseEvent event) {
    }

    public void mouseReleased(MouseEvent event) {
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }
    
    /**
     * Only the sign of the rotation is used: positive sends 108, and zero or negative sends 107.
     * Each notification sends one press event with no release, whatever the rotation size.
     */
    public void mouseWheelMoved(MouseWheelEvent event) {
        int rotations = event.getWheelRotation();
        int key;
        if (rotations > 0) {
            key = 108;
        } else {
            key = 107;
        }
        EventManager.processEvent(new danger.app.Event(null, -73,
            key, 0, 0, Hardware.getSystemTime(), null));
    }
    
    /**
     * Turns a pressed or released AWT key into one event type and code and sends it through
     * dispatchEvent at the end, unless a case returns first. Ctrl variants usually become -76 or
     * -8 and are sent only on press, with the release dropped. Keys without a case go through the
     * key map for repeat detection and then the key table.
     */
    void processCookedKeyEvent(KeyEvent event) {

        char keyChar = event.getKeyChar();
        int keyCode = event.getKeyCode();
        int eventType = 0;
        int danger_keycode = 0;
        int modifiers = event.getModifiers();
        // getModifiers returns the older mask bits, so CTRL_MASK and ALT_MASK are the matching
        // constants.
        boolean isCntrlDown = (modifiers & KeyEvent.CTRL_MASK) != 0;
        boolean isAltDown = (modifiers & KeyEvent.ALT_MASK) != 0;

        // Enter is sent as a carriage return.
        if (keyChar == '\n') {
            keyChar = '\r';
        }
        
        boolean isPressed;
        if (KeyEvent.KEY_PRESSED == event.getID()) {
            isPressed = true;
        } else if (KeyEvent.KEY_RELEASED == event.getID()) {
            isPressed = false;
        } else {
            // Not down, not up??
            return;
        }
        // -73 is key down, -74 is key up
        int upDownType = isPressed ? -73 : -74;
        
        switch (keyCode) {

        // Modifiers get ignored at this level.
        case KeyEvent.VK_CONTROL:
            return;

        // Ctrl+Esc sends -76 on press only; plain Esc sends press and release of 100, the code the
        // menu's power entry taps.
        case KeyEvent.VK_ESCAPE:
            if (isCntrlDown) {
                if (!isPressed) {
                    return;
                }
                eventType = -76;
            } else {
                eventType = upDownType;
            }
            danger_keycode = 100;
            break;

        // On press, sends 104 down, then -8 with -30, then falls to the final dispatch of a 104
        // release, so the 104 press wraps the -8 event. The key release sends nothing.
        case KeyEvent.VK_PAGE_UP:
            if (!isPressed) {
                return;
            }
            dispatchEvent(-73, 104);
            dispatchEvent(-8, -30);
            eventType = -74;
            danger_keycode = 104;
            break;

        // Same wrapping as Page Up, with -31 in the middle.
        case KeyEvent.VK_PAGE_DOWN:
            if (!isPressed) {
                return;
            }
            dispatchEvent(-73, 104);
            dispatchEvent(-8, -31);
            eventType = -74;
            danger_keycode = 104;
            break;

        case KeyEvent.VK_END:
        case KeyEvent.VK_NUMPAD5:
        case KeyEvent.VK_F9:
            if (isCntrlDown) {
                if (!isPressed) {
                    return;
                }
                eventType = -76;
            } else {
                eventType = upDownType;
            }
            danger_keycode = 106;
            break;

        case KeyEvent.VK_HOME:
        case KeyEvent.VK_NUMPAD3:
        case KeyEvent.VK_F10:
            // Same effect as the Escape branch written as one test: a Ctrl release returns, a Ctrl
            // press sends -76, and without Ctrl both directions send 105.
            if (!isPressed && isCntrlDown) {
                return;
            }
            eventType = isCntrlDown ? -76 : upDownType;
            danger_keycode = 105;
            break;

        // Ctrl plus an arrow sends one -8 event on press (left -28, up -30, right -29, down -31);
        // plain arrows send press and release with codes 96 to 99.
        case KeyEvent.VK_LEFT:
            if (isCntrlDown) {
                if (!isPressed) {
                    return;
                }
                eventType = -8;
                danger_keycode = -28;
                break;
            }
            eventType = upDownType;
            danger_keycode = 98;
            break;

        case KeyEvent.VK_UP:
            if (isCntrlDown) {
                if (!isPressed) {
                    return;
                }
                eventType = -8;
                danger_keycode = -30;
                break;
            }
            eventType = upDownType;
            danger_keycode = 96;
            break;

        case KeyEvent.VK_RIGHT:
            if (isCntrlDown) {
                if (!isPressed) {
                    return;
                }
                eventType = -8;
                danger_keycode = -29;
                break;
            }
            eventType = upDownType;
            danger_keycode = 99;
            break;

        case KeyEvent.VK_DOWN:
            if (isCntrlDown) {
                if (!isPressed) {
                    return;
                }
                eventType = -8;
                danger_keycode = -31;
                break;
            }
            eventType = upDownType;
            danger_keycode = 97;
            break;

        // No Ctrl variant: press and release of 103 in both cases.
        case KeyEvent.VK_NUMPAD1:
        case KeyEvent.VK_F8:
        case KeyEvent.VK_DELETE:
            danger_keycode = 103;
            eventType = upDownType;
            break;

        // Press only, as a -73 with 108, the same as a downward wheel turn; the release is
        // dropped.
        case KeyEvent.VK_NUMPAD2:
        case KeyEvent.VK_F12:
            if (!isPressed) {
                return;
            }
            eventType = -73;
            danger_keycode = 108;
            break;

        case KeyEvent.VK_NUMPAD4:
            if (!isPressed && isCntrlDown) {
                return;
            }
            eventType = isCntrlDown ? -76 : upDownType;
            danger_keycode = 110;
            break;

        case KeyEvent.VK_NUMPAD6:
            if (!isPressed && isCntrlDown) {
                return;
            }
            eventType = isCntrlDown ? -76 : upDownType;
            danger_keycode = 109;
            break;

        case KeyEvent.VK_NUMPAD7:
        case KeyEvent.VK_F7:
        case KeyEvent.VK_INSERT:
            danger_keycode = 104;
            eventType = upDownType;
            break;

        // Press only, as a -73 with 107, the same as an upward wheel turn.
        case KeyEvent.VK_NUMPAD8:
        case KeyEvent.VK_F11:
            if (!isPressed) {
                return;
            }
            eventType = -73;
            danger_keycode = 107;
            break;

        case KeyEvent.VK_NUMPAD9:
            if (!isPressed && isCntrlDown) {
                return;
            }
            eventType = isCntrlDown ? -76 : upDownType;
            danger_keycode = 112;
            break;

        // Press cycles the zoom factor. On release, break reaches the final dispatch with
        // eventType and danger_keycode still 0, so dispatchEvent(0, 0) is sent; F2, F3, NUM_LOCK
        // and META with the setting off end the same way.
        case KeyEvent.VK_F1:
            if (isPressed) {
                cycleZoomFactor();
                return;
            }
            break;

        case KeyEvent.VK_F2:
            if (isPressed) {
                // The argument is true without Ctrl and false with it.
                WindowManager.dumpWindowInfo(!isCntrlDown);
                return;
            }
            break;

        case KeyEvent.VK_F3:
            if (isPressed) {
                // Ctrl selects the 40-second loss and plain F3 the 10-second one, matching the
                // menu items.
                simulateRadioLoss(isCntrlDown ? 40 : 10);
                return;
            }
            break;

        case KeyEvent.VK_F4:
            danger_keycode = 87;
            eventType = upDownType;
            break;

        // Both press and release return, so F5 never reaches the final dispatch; the command is
        // sent on press only.
        case KeyEvent.VK_F5:
            if (isPressed) {
                if (isCntrlDown) {
                    dispatchDebugIPCCommand("debug-phone hangup 1");
                } else {
                    dispatchDebugIPCCommand("debug-phone ring");
                }
            }
            return;

        case KeyEvent.VK_NUM_LOCK:
            break;

        case KeyEvent.VK_META:
            // the meta key acts as the menu key if sim_meta_is_menu is set
            if (1 == Settings.getIntValue("sim_meta_is_menu", 0)) {
                danger_keycode = 104;
                eventType = upDownType;
            }
            break;

        default:
            // every other key not specified above
            if (isPressed) {
                // Repeat detection depends on the key map, kept by key code (a release after
                // Shift carries another char). A press whose key is already marked down becomes
                // -75 rather than a second -73, until the matching release clears the bit.
                if (isKeyDown((char) keyCode)) {
                    // key is already down: a repeat
                    eventType = -75;
                } else {
                    keyDown((char) keyCode);
                    eventType = -73;
                }
            } else {
                keyUp((char) keyCode);
                eventType = -74;
            }

            // The shortcut check runs after the key map has been updated. A Ctrl shortcut still
            // marks its key as down or up, so a later press of the same key is not taken for a
            // repeat.
            if (handleSpecialShortcuts(keyCode, keyChar, modifiers, isPressed)) {
                // There is a special shortcut, so we don't need to send an
                // event.
                return;
            }
            // Codes without an entry give 0 because the table array starts zeroed. Codes of 256 or
            // more throw inside get; the message is printed, danger_keycode stays 0, and the event
            // is still dispatched with code 0.
            try {
                danger_keycode = AWT_TO_DANGER_KEY_TABLE.get(keyCode);
            } catch (Throwable e) {
                System.err.println("Unknown awt keycode " + keyCode +
                                   " for char '" + keyChar + '\'');
            }
            break;
        }

        // Sole dispatch point for every case that breaks instead of returning.
        dispatchEvent(eventType, danger_keycode);
    }
    
    /**
     * Stamps sLastEventTime before processing, so queued robot commands wait until 500 ms after
     * the latest input. Any Throwable from processing is printed and swallowed, keeping it out of
     * the AWT event thread.
     */
    private static final void dispatchEvent(int eventType, int danger_keycode) {
        sLastEventTime = Hardware.getSystemTime();
        try {
            EventManager.processEvent(new danger.app.Event(null, eventType, danger_keycode,
                0, 0, sLastEventTime, null));
        } catch (Throwable t) {
            System.err.println("Exception in simulator event dispatch: " + t);
            t.printStackTrace();
        }
    }
    
    /**
     * @return true if there was a special shortcut and we don't need to send
     * an event, false otherwise.
     */
    private final boolean handleSpecialShortcuts(int keyCode, int keyChar,
            int modifiers, boolean isKeyDown) {
        boolean isCntrlDown = (modifiers & KeyEvent.CTRL_MASK) != 0;
        
        switch (keyCode) {
            
            case KeyEvent.VK_MINUS:
                return simulateWidgetEvent(keyCode, modifiers, -16, isKeyDown);
                
            case KeyEvent.VK_EQUALS:
                return simulateWidgetEvent(keyCode, modifiers, -15, isKeyDown);

            case KeyEvent.VK_B:
                if (!isCntrlDown) {
                    return false;
                }

                // toggle the battery state when pressed
                if (isKeyDown) {
                    toggleBatteryCover();
                }
                
                return true;

            case KeyEvent.VK_H:
                if (!isCntrlDown) {
                    return false;
                }

                // toggle the hinge state when pressed
                if (isKeyDown){
                    toggleHinge();
                }
                
                return true;
                
            case KeyEvent.VK_I:
                if (!isCntrlDown) {
                    return false;
                }

                // toggle the headset state when pressed
                if (isKeyDown){
                    toggleHeadset();
                }
                
                return true;

            case KeyEvent.VK_L:
                return simulateWidgetEvent(keyCode, modifiers, -17, isKeyDown);

            case KeyEvent.VK_R:
                return simulateWidgetEvent(keyCode, modifiers, -18, isKeyDown);

            case KeyEvent.VK_S:
                if (!isCntrlDown) {
                    return false;
                }

                // do the screen capture when released
                if (!isKeyDown){
                    screenCapture();
                }
                
                return true;

            default:
                return false;
        }
    }
    
    /**
     * Returns false without Ctrl. Otherwise the event type is -7 - 1 = -8 on press and -7 on
     * release. Ctrl-L press sends (-8, -17) and its release (-7, -17).
     */
    private static final boolean simulateWidgetEvent(int keyCode,
            int modifiers, int danger_keycode, boolean isKeyDown) {
        boolean isCntrlDown = (modifiers & KeyEvent.CTRL_MASK) != 0;
        
        if (!isCntrlDown) {
            return false;
        }
        
        int eventType = -7 - (isKeyDown ? 1 : 0);
        EventManager.processEvent(new danger.app.Event(null, eventType, danger_keycode, 0, 0,
            Hardware.getSystemTime(), null));
        return true;
    }
        
    /**
     * The hinge, battery and headset getters are static so they read the shared flags without an
     * instance; the setters only change the flags.
     */
    public static final boolean getHingeState() {
        return sHingeState;
    }

    /**
     * Also updates the puppet drawing, so it needs mPuppet from the constructor.
     */
    public final void setHingeState(boolean state) {
        sHingeState = state;
        mPuppet.setHingeState(state);
    }

    public static final boolean getBatteryCoverState() {
        return sBatteryCoverState;
    }

    public final void setBatteryCoverState(boolean state) {
        sBatteryCoverState = state;
    }

    public static final boolean getHeadsetState() {
        return sHeadsetState;
    }

    public final void setHeadsetState(boolean state) {
        sHeadsetState = state;
    }
    
    /**
     * Sends a debug IPC message: the first word names the target,
     * the rest is sent as "usb_data".
     */
    void dispatchDebugIPCCommand(String eventName) {
        String appName;
        String text;
        
        int spacePos = eventName.indexOf(' ');
        
        if (spacePos < 0) {
            appName = eventName;
            text = "";
        } else {
            appName = eventName.substring(0, spacePos);
            
            // consider the argument after "send" as appName
            if (appName.equals("send")) {
                spacePos = eventName.indexOf(spacePos + 1, ' ');
            }
            
            if (spacePos < 0) {
                appName = eventName.substring(eventName.indexOf(' ') + 1);
                text = "";
            } else {
                try {
                    text = eventName.substring(spacePos + 1);
                } catch (StringIndexOutOfBoundsException se) {
                    text = "";
                }
            }
        }
        
        IPCMessage message = new IPCMessage();
        message.addItem("usb_data", text.getBytes());
        Registrar.sendMessage(appName, message, null);
    }
    
    /**
     * Sends the given action name with status 0 to the "telephone" target; no reply handler is
     * passed.
     */
    void dispatchBluetoothIPCCommand(String eventName) {
        
        IPCMessage message = new IPCMessage();
        message.addItem("action", eventName);
        message.addItem("status", 0);
        Registrar.sendMessage("telephone", message, null);
    }

    /**
     * Clamps the factor to 1..3 and sizes the frame to the zoomed screen plus insets and the
     * puppet strip, without resizeToFit's extra 20. With insets 4/4/30/4 and a 240 x 160 screen at
     * zoom 2, the size is 488 x (30 + 4 + 320 + 57) = 488 x 411. It also refreshes mDeltaX and
     * mDeltaY and repaints.
     */
    private final void setZoomFactor(int zoomFactor) {
        SimScreen.sZoomFactor = MathUtils.clamp(zoomFactor, 1, 3);
        Insets insets = getInsets();
        int w = insets.left + insets.right + mScreenWidth * SimScreen.sZoomFactor;
        int h = insets.top + insets.bottom + mScreenHeight * SimScreen.sZoomFactor + getPuppetHeight();
        setSize(w, h);
        mDeltaX = insets.left;
        mDeltaY = insets.top;
        repaint();
    }
    
    /**
     * Steps 1 to 2 to 3 and wraps back to 1, saving each step as the preference.
     */
    private final void cycleZoomFactor() {
        int zoomFactor = SimScreen.sZoomFactor + 1;
        if (zoomFactor > 3) {
            zoomFactor = 1;
        }
        changeZoomFactor(zoomFactor, true);
    }

    /**
     * Direct lookup array from AWT virtual key code to device key code, 256 slots indexed by VK_
     * value, with unset slots left at 0. get has no bounds check, so codes below 0 or above 255
     * throw ArrayIndexOutOfBoundsException, which processCookedKeyEvent catches.
     */
    private final static class AwtToDangerTable
    {
        private int[] mTable;

        final void add(String name, int awtCode, int dangerCode)
        {
            mTable[awtCode] = dangerCode;
        }

        final int get(int awtCode)
        {
            // no range check; out-of-range codes throw
            return mTable[awtCode];
        }

        private final void initTable()
        {
            mTable = new int[256];
        }

        AwtToDangerTable()
        {
            initTable();
            // Every VK_ constant listed is below 256, the largest being VK_QUOTE at 222. Caps Lock
            // and Shift both map to 88, and VK_ALT maps to 89, the code processWindowEvent uses
            // for its synthetic Alt release.
            add("`", KeyEvent.VK_BACK_QUOTE, 160);
            add("1", KeyEvent.VK_1, 16);
            add("2", KeyEvent.VK_2, 17);
            add("3", KeyEvent.VK_3, 18);
            add("4", KeyEvent.VK_4, 19);
            add("5", KeyEvent.VK_5, 20);
            add("6", KeyEvent.VK_6, 21);
            add("7", KeyEvent.VK_7, 22);
            add("8", KeyEvent.VK_8, 23);
            add("9", KeyEvent.VK_9, 24);
            add("0", KeyEvent.VK_0, 25);
            add("-", KeyEvent.VK_MINUS, 161);
            add("=", KeyEvent.VK_EQUALS, 162);
            add("BACKSPACE", KeyEvent.VK_BACK_SPACE, 92);
            add("Q", KeyEvent.VK_Q, 32);
            add("W", KeyEvent.VK_W, 33);
            add("E", KeyEvent.VK_E, 34);
            add("R", KeyEvent.VK_R, 35);
            add("T", KeyEvent.VK_T, 36);
            add("Y", KeyEvent.VK_Y, 37);
            add("U", KeyEvent.VK_U, 38);
            add("I", KeyEvent.VK_I, 39);
            add("O", KeyEvent.VK_O, 40);
            add("P", KeyEvent.VK_P, 41);
            add("[", KeyEvent.VK_OPEN_BRACKET, 163);
            add("]", KeyEvent.VK_CLOSE_BRACKET, 164);
            add("ENTER", KeyEvent.VK_ENTER, 93);
            add("CAP LOCK", KeyEvent.VK_CAPS_LOCK, 88);
            add("A", KeyEvent.VK_A, 48);
            add("S", KeyEvent.VK_S, 49);
            add("D", KeyEvent.VK_D, 50);
            add("F", KeyEvent.VK_F, 51);
            add("G", KeyEvent.VK_G, 52);
            add("H", KeyEvent.VK_H, 53);
            add("J", KeyEvent.VK_J, 54);
            add("K", KeyEvent.VK_K, 55);
            add("L", KeyEvent.VK_L, 56);
            add(";", KeyEvent.VK_SEMICOLON, 165);
            add("'", KeyEvent.VK_QUOTE, 166);
            add("SHIFT", KeyEvent.VK_SHIFT, 88);
            add("Z", KeyEvent.VK_Z, 64);
            add("X", KeyEvent.VK_X, 65);
            add("C", KeyEvent.VK_C, 66);
            add("V", KeyEvent.VK_V, 67);
            add("B", KeyEvent.VK_B, 68);
            add("N", KeyEvent.VK_N, 69);
            add("M", KeyEvent.VK_M, 70);
            add(",", KeyEvent.VK_COMMA, 167);
            add(".", KeyEvent.VK_PERIOD, 168);
            add("/", KeyEvent.VK_SLASH, 169);
            add("\\", KeyEvent.VK_BACK_SLASH, 170);
            add("ALT", KeyEvent.VK_ALT, 89);
            add("SPACE", KeyEvent.VK_SPACE, 85);

            add("NUMPAD 0", KeyEvent.VK_NUMPAD0, 171);
            add("DECIMAL", KeyEvent.VK_DECIMAL, 172);
            add("DIVIDE", KeyEvent.VK_DIVIDE, 173);
            add("MULTIPLY", KeyEvent.VK_MULTIPLY, 174);
            add("SUBTRACT", KeyEvent.VK_SUBTRACT, 175);
            add("ADD", KeyEvent.VK_ADD, 176);

        }
    }
    
    /**
     * Modal dialog with Later and Exit Now buttons. Button presses reach action with the button
     * label as payload, which is cast to String.
     */
    private static class NeedRebootDialog extends Dialog {
        
        public boolean action(Event event, Object payload) {
            String label = (String) payload;
            
            if (label.equals("Later")) {
                sNeedRebootDialog.hide();
                return true;
            }
            
            // Hides the dialog before powering off.
            if (label.equals("Exit Now")) {
                sNeedRebootDialog.hide();
                Hardware.powerOff();
                return true;
            }
            
            return false;
        }
        
        NeedRebootDialog(Frame parent) {
            super(parent, "You need to reboot dude", true);
            setLayout(new FlowLayout());
            add(new Label("You need to reboot the simulator"));
            add(new Label("for the device type change to work."));
            add(new Button("Later"));
            add(new Button("Exit Now"));
            resize(320, 240);
        }
    }

    /**
     * Runs on the java.util.Timer background thread, not the AWT event thread, so robot commands
     * execute there.
     */
    static class RobotTimerTask extends TimerTask {
        public void run() {
            robotCheckEventQueue();
        }
    }
    
    /**
     * Runs a command only after more than 500 ms of input quiet; otherwise it checks again in 251
     * ms while commands remain. With the last event at 1000, a check at 1400 sees 400 and
     * reschedules, and one at 1651 sees 651 and executes.
     */
    private static final void robotCheckEventQueue() {
        int time = Hardware.getSystemTime();
        if (time - sLastEventTime > 500) {
            executeRobotCommand();
        } else if (sRobotCommands != null) {
            startRobotTimerTask();
        }
    }
    
    /**
     * Must run before createMenu, which fills these arrays. Eight device-type slots cover indices
     * up to 7, the largest action passes; three zoom slots cover factors 1 to 3.
     */
    private final void initFields() {
        mMovieCaptureThread = null;
        mMovieCaptureGo = false;
        mMovieCaptureRequestToStop = false;
        mMovieCaptureDone = false;
        mMovieCaptureStarted = false;
        mShowHardwarePuppet = true;
        mDeviceTypeMenuItems = new CheckboxMenuItem[8];
        mZoomFactorMenuItems = new CheckboxMenuItem[3];
    }
    
    /**
     * Places the frame at screen position (100, 50) by default.
     */
    AWTScreen(int width, int height) {
        this(width, height, 100, 50);
    }
    
    
    /**
     * Order matters here. Fields and the arrays come before the menu. The device type is applied
     * from preferences without writing it back. The frame is made visible before createImage,
     * because Component.createImage returns null for a component that is not displayable. Insets
     * are only reliable once visible, so the zoom and deltas are applied after that. The puppet
     * image is 68 x 57 to match the status bar offset and getPuppetHeight.
     */
    AWTScreen(int width, int height, int screenX, int screenY) {
        super("Danger hiptop Simulator");
        initFields();
        sAWTScreen = this;
        try {
            sRobot = new Robot();
        } catch (Exception e) {
            System.out.println("-----Robot could not be created: " + e.getMessage());
        }
        mScreenWidth = width;
        mScreenHeight = height;

        // One bit per key code.
        sKeyMap = new byte[NUM_KEYS / 8];
        
        mKeyboard = new SimKeyboard(this);
        createMenu();
        changeDeviceType(SimPrefs.getDeviceType(), false);
        
        resizeToFit();
        setLocation(screenX, screenY);
        setResizable(false);
        setVisible(true);
        // Without these masks AWT would not deliver key and window events to processKeyEvent and
        // processWindowEvent.
        enableEvents(AWTEvent.KEY_EVENT_MASK
            | AWTEvent.WINDOW_EVENT_MASK);
        addMouseListener(this);
        addMouseWheelListener(this);
        toFront();

        mBackBuffer = createImage(mScreenWidth, mScreenHeight);
        mBackBufferData = null;

        // Mouse clicks are ignored on Linux.
        String os = System.getProperty("os.name");
        sIgnoreMouseClicked = os.equals("Linux");
	    
        mBackBuffer.getGraphics().clearRect(0, 0, mScreenWidth, mScreenHeight);
        mPuppetImage = createImage(68, 57);
        
        mPuppet = new HardwarePuppet(this, mPuppetImage, 0, 0);
        
        Insets insets = getInsets();
        changeZoomFactor(SimPrefs.getInt("ZoomFactor", 1), false);
        mDeltaX = insets.left;
        mDeltaY = insets.top;
        
        transferClipboard();
    }
    
    /**
     * Casting the key code to char keeps it non-negative, so only the upper limit needs checking.
     */
    private static final void keyDown(char keyChar) {
        // Only chars below NUM_KEYS fit in the key map.
        if (keyChar < NUM_KEYS) {
            BitUtils.set(sKeyMap, keyChar, true);
        }
    }

    private static final void keyUp(char keyChar) {
        // Only chars below NUM_KEYS fit in the key map.
        if (keyChar < NUM_KEYS) {
            BitUtils.set(sKeyMap, keyChar, false);
        }
    }
    
    /**
     * Reads the bit for the code; processCookedKeyEvent calls it with the same char cast it passes
     * to keyDown and keyUp.
     */
    private static final boolean isKeyDown(char keyChar) {
        return BitUtils.get(sKeyMap, keyChar);
    }
    
    /**
     * The image the device screen is drawn into at native size; paint scales it onto the frame.
     */
    final Image getBackBuffer() {
        return mBackBuffer;
    }

    final int[] getBackBufferData() {
        return mBackBufferData;
    }
    
    final HardwarePuppet getHardwarePuppet() {
        return mPuppet;
    }
}
