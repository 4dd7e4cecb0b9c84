/*
 * Base element that, when built through the public constructor, registers itself with the given
 * document via setBase.
 */
package danger.kimba;

public class KDHTMLBaseElement extends KDHTMLBaseElementGenerated
{
  public KDHTMLBaseElement(int type, KDHTMLDocument doc)
  {
    super(type);

    doc.setBase(this);
  }

  protected KDHTMLBaseElement(KDHTMLDocument ownerDocument, int type)
  {
    super(ownerDocument, type);
  }
}
