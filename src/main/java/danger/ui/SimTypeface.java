/*
 * Wraps TrueType bytes in an AWT font, reports its family and its bold and italic style bits, and
 * creates and disposes the TrueTypeFont sizes made from it. When the bytes fail to load, face
 * stays null, so the family reads "??" and the style is 0.
 */
package danger.ui;

class SimTypeface extends Typeface
{

  java.awt.Font face;
  

  public String getFamily()
  {
    return face == null ? "??" : face.getFamily();
  }
  
  public int getStyle()
  {
    int style = 0;
    if (face != null) {

      // style words follow the first '-' in the font name
      String  fontName = face.getFontName().toLowerCase();
      // With no '-', indexOf gives -1 and the whole lowercased name is searched;
      // "Serif-BoldItalic" gives style 2 | 4 = 6.
      String  weight = fontName.
        substring(fontName.indexOf("-") + 1, fontName.length());

      if (weight.indexOf("bold") != -1)
        style |= 2;
      if (weight.indexOf("italic") != -1)
        style |= 4;
    }
    
    return style;
  }


  public int[] getSupportedSizes()
  {
    return null;
  }

  Font createFont(int size, int style)
  {
    // Size 12 appends "-12" to the typeface name, and that string is also printed to standard
    // output.
    String fontname = getName() + "-" + size;
    System.out.println("create font: " + fontname);
    return new TrueTypeFont(this, size, style, fontname);
  }

  void disposeFont(Font f)
  {
    ((TrueTypeFont) f).dispose();
  }

  SimTypeface(byte[] data)
  {
    try {
      face = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT,
                                      new java.io.
                                      ByteArrayInputStream(data));
    } catch (java.awt.FontFormatException e) {
      System.err.println(getClass().getName() + ": " +
                         e.getMessage());
      face = null;
    } catch (java.io.IOException e) {
      System.err.println(getClass().getName() + ": " +
                         e.getMessage());
      face = null;      
    }
  }

}
