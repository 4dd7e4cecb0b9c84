/*
 * Concrete div element whose two constructors only pass their document arguments to the generated
 * superclass.
 */
package danger.kimba;

public class KDHTMLDivElement extends KDHTMLDivElementGenerated {
  public KDHTMLDivElement(int ownerDocId)
  {
    super(ownerDocId);
  }

  protected KDHTMLDivElement(KDHTMLDocument ownerDoc, int docId)
  {
    super(ownerDoc, docId);
  }
  
}
