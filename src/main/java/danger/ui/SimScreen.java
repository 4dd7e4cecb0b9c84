/*
 * Backs the simulated device screen with an AWT frame. The constructor sizes the screen from the
 * hardware capabilities and stores one static AWTScreen, which the pen, screen-grab, capture and
 * location calls all reach through. Fonts are resolved by name in three steps: first a fixed
 * table, then fonts installed at run time, and finally a resource file of that name. Raw font
 * bytes become a DeviceFont subclass chosen by the version byte after the "FFSS" header. Because
 * the AWT screen is static, static helpers such as getGraphics need a SimScreen to exist first,
 * and each new SimScreen replaces it.
 */
package danger.ui;

import danger.app.SimLoader;
import danger.system.HardwareCapabilities;
import danger.system.HardwarePuppet;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;

public class SimScreen
  extends ScreenImpl
{
  /**
   * The pen draws into the AWT back buffer rather than onto the visible frame, and it starts with
   * the screen's default font.
   */
  public Pen createPen(int width, int height)
  {
    SimPen pen;

    Image buffer = mAwtScreen.getBackBuffer();
    Graphics g = buffer.getGraphics();
    pen = new SimPen(g, width, height);
    pen.mFont = (DeviceFont) mDefaultFont;
    return pen;
  }

  void getScreenBitmap(Bitmap destBitmap)
  {
    Image buffer = mAwtScreen.getBackBuffer();
    int width = buffer.getWidth(null);
    int height = buffer.getHeight(null);
    int[] pixelData = new int[width * height];
    // Pixels arrive as ints in row-major order, with the scan width equal to the image width, so
    // pixel (x, y) sits at y * width + x; in a 240-wide buffer, (3, 2) is index 483.
    PixelGrabber pg = 
      new PixelGrabber(buffer, 0, 0, width, height, pixelData, 0, width);
    boolean grabbed = false;
    // Retries until grabPixels returns without being interrupted; the break leaves the loop after
    // the first successful grab.
    while(grabbed == false)
    try
    {
      pg.grabPixels();
      break;
    }
    catch(InterruptedException ie)
    {
      System.err.println("grabPixels() was interrupted!");
    }
    // The grab is rebuilt point by point in a fresh bitmap, and destBitmap is only written once
    // the whole copy is complete.
    Bitmap grabbedBitmap = new Bitmap(width, height);
    Pen pen = grabbedBitmap.createPen();
    for(int x = 0; x < width; x++)
    {
      for(int y = 0; y < height; y++)
      {
        pen.setColor(pixelData[y * width + x]);
        pen.drawPoint(x, y);
      }
    }
    destBitmap.copyFrom(grabbedBitmap);
  }

			
  Pen createBitmapPen(Bitmap bitmap, int width, int height)
  {
    return new SimBitmapPen(bitmap, width, height);
  }

  /**
   * Looks the name up in the built-in table first, then among fonts added by installFont, and
   * otherwise loads a font resource of that same name with empty family, size 0 and style 0. Any
   * of these paths can return null when loading fails.
   */
  Font createFont(String name)
  {
    for (int i = 0; i < sFontMap.length; i++) {
      if (!(sFontMap[i].mName.equals(name)))
	continue;
      return createDevFont(name, sFontMap[i].mFamily,
			   sFontMap[i].mSize, sFontMap[i].mStyle);
    }		

    // Locked because installFont may append to the shared vector from another thread during this
    // scan.
    synchronized (sInstalledFontMap) {
      int count = sInstalledFontMap.size();
      for (int i = 0; i < count; i++) {
	FontMap map = (FontMap) sInstalledFontMap.elementAt(i);
	if (map.mName.equals(name)) {
	  try {
	    return createDevFont(name, map.mFamily, 
				 map.mSize, map.mStyle, map.mBytes);
	  }
	  catch (Exception e) {
	    System.err.println("loading font " + name + ':');
	    e.printStackTrace();
	    // An installed font whose bytes cannot be decoded yields null here, without falling
	    // through to the resource lookup below.
	    return null;
	  }
	}
      }
    }
    return createDevFont(name, "", 0, 0);
  }

  /**
   * Loads a font file by name from the class path, or from a fonts directory under the working
   * directory when the resource is absent. Any failure, including a bad header, returns null.
   */
  private static final DeviceFont createDevFont(String name,
						String family, int size, int style) 
  {
      String realName = name;
      // Outline variants share the plain font file: "BortBoldOutline9" loads "BortBold9.font",
      // since 7 is the length of "Outline". realName keeps the full name for the font object.
      int n = name.indexOf("Outline");
      if (n != -1) {
          name = name.substring(0, n) + name.substring(n + 7);
      }
      
      String resName = "/fonts/" + name + ".font";
      try {
          // The class is resolved once and then cached. Passing an array type name with false to
          // classFor yields its component type, which is SimScreen itself.
          Class theClass = sSimScreenClass;
          if (theClass == null) {
              theClass =
                  classFor("[Ldanger.ui.SimScreen;", false /* component type */);
              sSimScreenClass = theClass;
          }
          java.io.InputStream is = theClass.getResourceAsStream(resName);
          if (is == null) {
              // look for the font outside the package structure
              File file = new File("./fonts", name + ".font"); 
              is = new java.io.FileInputStream(file);
          }
          byte[] data = SimLoader.getStreamBytes(is);
          is.close();
          return createDevFont(realName, family, size, style, data);
      }
      catch (Throwable e) {
          // The error is printed unless the system property com.danger.displayerrs.font is set to
          // something other than "true".
          if ("true".equals(System.getProperty("com.danger.displayerrs.font",
                                               "true")))
              System.err.println("Cannot load font '" + name + "' from '" +
                                 resName + "': " + e);
      }
      return null;
  }

  /**
   * Decodes font bytes. The first four must spell FFSS, and the fifth selects the format version;
   * only 8, 3, 2 and 1 are known. Any other header or version throws, data shorter than five bytes
   * fails on the array access, and the four-argument overload catches both.
   */
  private static final DeviceFont createDevFont(String name, String family,
						int size, int style,
						byte[] data)
  {
    // the header "FFSS" is followed by the font format version
    if (data[0] == 'F' && data[1] == 'F' &&
	data[2] == 'S' && data[3] == 'S') {

      switch (data[4]) {
      case 8:
	return new
	  DeviceFont8(data, name, sSymbolFont, sFallbackFont, family, size, style);
	
      case 3:
	return new
	  DeviceFont3(data, name, sSymbolFont, sFallbackFont, family, size, style);
	
      case 2:
	return new
	  DeviceFont2(data, name, sSymbolFont, sFallbackFont, family, size, style);
	
      case 1:
	return new
	  DeviceFont1(data, name, sSymbolFont, sFallbackFont, family, size, style);
      }
    }
    throw new RuntimeException("unknown font format");
  }

  /**
   * Appends a font entry under the given name, so later createFont calls that miss the built-in
   * table can find it. A duplicate name is appended too, and the earliest entry wins in
   * createFont's scan. The name and family bytes are decoded with the platform default charset.
   */
  public static void installFont(byte[] name, byte[] dflt, byte[] family,
				  int size, int style)
  {
    synchronized (sInstalledFontMap) {
      sInstalledFontMap.addElement(new FontMap(new String(name), 
					       new String(family),
					       size, style, dflt));
    }
  }

  public void off2On() 
   { 
     mAwtScreen.paint(mAwtScreen.getGraphics());
   }

  static Graphics getGraphics() 
   {
     return mAwtScreen.getBackBuffer().getGraphics();
   }

  final public HardwarePuppet getHardwarePuppet()
  {
    return mAwtScreen.getHardwarePuppet();
  }

  static public java.awt.Point getLocation()
  {
    return mAwtScreen.getLocation();
  }

  static Frame getFrame()
  {
    return mAwtScreen;
  }

  static public BufferedImage screenCapture()
  {
    // Captures without dithering.
    return screenCapture(false);
  }

  static public void screenCapture(String title)
  {
    AWTScreen.screenCapture(title);
  }

  static public BufferedImage screenCapture(boolean dither)
  {
    return mAwtScreen.screenCapture(dither);
  }

  boolean isEventSenderThread()
  {
    // The simulator never reports the current thread as the event sender.
    return false;
  }

  Typeface createTypeface(byte[] data)
  {
    return new SimTypeface(data);
  }

  /**
   * The zoom factor ranges from 1 to 3 and defaults to 1; sZoomFactor is public, and nothing here
   * clamps it.
   */
  static final int  kDefaultZoomFactor   = 1;
  static final int  kMinZoomFactor       = 1;
  static final int  kMaxZoomFactor       = 3;

  public static int sZoomFactor            = kDefaultZoomFactor;
  private static AWTScreen mAwtScreen;
  private static DelayedDeviceFont sSymbolFont =
    new DelayedDeviceFont();
  /**
   * Built during class initialization, while sFallbackFont itself is still null, so the fallback
   * font gets no fallback of its own. It stays null if "japanese-10" cannot be loaded.
   */
  private static DeviceFont sFallbackFont =
    createDevFont("japanese-10", "", 0, 0);

  private static final boolean DEBUG_PHONE_RING = false;

  /**
   * Maps each name to a family, point size and style bits. In the Bort entries, 2 marks bold, 4
   * italic and 8 outline, so BortBoldItalicOutline9 carries 14 = 2 + 4 + 8; the Knob entries add
   * the same bits to 256.
   */
  private static FontMap[] sFontMap = {
    // Bort
    new FontMap("Bort9", "bort", 9, 0),
    new FontMap("BortBold9", "bort", 9, 2),
    new FontMap("BortItalic9", "bort", 9, 4),
    new FontMap("Bort7", "bort", 7, 0),
    new FontMap("BortBold7", "bort", 7, 2),
    new FontMap("BortItalic7", "bort", 7, 4),
    new FontMap("Bort12", "bort", 12, 0),
    new FontMap("BortBold12", "bort", 12, 2),
    new FontMap("BortItalic12", "bort", 12, 4),
    new FontMap("BortOutline9", "bort", 9, 8),
    new FontMap("BortOutline7", "bort", 7, 8),
    new FontMap("BortOutline12", "bort", 12, 8),
    new FontMap("BortBoldItalic9", "bort", 9, 6),
    new FontMap("BortBoldItalicOutline9", "bort", 9, 14),
    new FontMap("BortBoldOutline9", "bort", 9, 10),
    new FontMap("BortItalicOutline9", "bort", 9, 12),
    new FontMap("BortBoldItalic7", "bort", 7, 6),
    new FontMap("BortBoldItalicOutline7", "bort", 7, 14),
    new FontMap("BortBoldOutline7", "bort", 7, 10),
    new FontMap("BortItalicOutline7", "bort", 7, 12),
    new FontMap("BortBoldItalic12", "bort", 12, 6),
    new FontMap("BortBoldItalicOutline12", "bort", 12, 14),
    new FontMap("BortBoldOutline12", "bort", 12, 10),
    new FontMap("BortItalicOutline12", "bort", 12, 12),

    // Fixed
    new FontMap("Fixed4x8", "fixed", 8, 256),
    new FontMap("Fixed5x7", "fixed", 7, 256),
    new FontMap("Fixed6x10", "fixed", 10, 256),
    new FontMap("Fixed4x6", "fixed", 6, 256),

    // Knob
    new FontMap("Knob6", "knob", 6, 256),
    new FontMap("KnobBold6", "knob", 6, 258),
    new FontMap("KnobItalic6", "knob", 6, 260),
    new FontMap("KnobBoldItalic6", "knob", 6, 262),
    new FontMap("Knob7", "knob", 7, 256),
    new FontMap("KnobBold7", "knob", 7, 258),
    new FontMap("KnobItalic7", "knob", 7, 260),
    new FontMap("KnobBoldItalic7", "knob", 7, 262),
    new FontMap("Knob9", "knob", 9, 256),
    new FontMap("KnobBold9", "knob", 9, 258),
    new FontMap("KnobItalic9", "knob", 9, 260),
    new FontMap("KnobBoldItalic9", "knob", 9, 262),
    new FontMap("Knob12", "knob", 12, 256),
    new FontMap("KnobBold12", "knob", 12, 258),
    new FontMap("KnobItalic12", "knob", 12, 260),
    new FontMap("KnobBoldItalic12", "knob", 12, 262),

    // Twig
    new FontMap("Twig8", "twig", 8, 0),
    new FontMap("Twig10", "twig", 10, 0)
  };

  /**
   * Holds the fonts added by installFont, guarded by its own lock in both installFont and
   * createFont.
   */
  private static java.util.Vector sInstalledFontMap = new java.util.Vector();

  // cached SimScreen class, looked up on the first font load
  static Class sSimScreenClass;

  // resolves a class by name; returns its component type unless wantsArray is set
  static Class classFor(String theClassName, boolean wantsArray)
  {
    try {
      Class theClass = Class.forName(theClassName);
      return wantsArray ? theClass : theClass.getComponentType();
    } catch (ClassNotFoundException e) {
      String message = e.getMessage();
      // A missing class is rethrown as an Error with the same message, so callers handle no
      // checked exception.
      throw new java.lang.NoClassDefFoundError(message);
    }
  }
  
  public SimScreen()
  {
    // The default border is 100 by 50.
    this(100, 50);
  }

  public SimScreen(int borderWidth, int borderHeight) 
   {
    super(HardwareCapabilities.getScreenWidth(),
          HardwareCapabilities.getScreenHeight());
    // Replaces the static AWT screen that all instances and the static helpers share.
    mAwtScreen = new AWTScreen(getWidth(), getHeight(),
                               borderWidth, borderHeight);
   }
}
