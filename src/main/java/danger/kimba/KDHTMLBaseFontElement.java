/*
 * Concrete basefont element that only adds constructors to its generated base.
 */
package danger.kimba;

public class KDHTMLBaseFontElement extends KDHTMLBaseFontElementGenerated
{
  public KDHTMLBaseFontElement(int type)
  {
    super(type);
  }

  protected KDHTMLBaseFontElement(KDHTMLDocument ownerDocument, int type)
  {
    super(ownerDocument, type);
  }
}
