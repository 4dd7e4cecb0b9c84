/*
 * Concrete body element that adds only constructors to its generated base.
 */
package danger.kimba;

public class KDHTMLBodyElement extends KDHTMLBodyElementGenerated
{
  public KDHTMLBodyElement(int type)
  {
    super(type);
  }

  protected KDHTMLBodyElement(KDHTMLDocument ownerDocument, int type)
  {
    super(ownerDocument, type);
  }
}
