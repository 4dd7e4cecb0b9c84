/*
 * Concrete BR element that adds only constructors to its generated base.
 */
package danger.kimba;

public class KDHTMLBRElement extends KDHTMLBRElementGenerated
{
  public KDHTMLBRElement(int type)
  {
    super(type);
  }

  protected KDHTMLBRElement(KDHTMLDocument ownerDocument, int type)
  {
    super(ownerDocument, type);
  }
}
