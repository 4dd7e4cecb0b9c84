/*
 * HTML collection type that reports its script class name as HTMLCollection, with one shared
 * instance.
 */
package danger.kimba;

import org.mozilla.javascript.Scriptable;

public class KDHTMLCollection extends KDCollection {
  /**
   * Shared instance, built with a null scope.
   */
  protected static final KDHTMLCollection EMPTY =
    new KDHTMLCollection(null);

  public String getScriptableClassName() {
    return "HTMLCollection";
  }

  public KDHTMLCollection(Scriptable scope) {
    super(scope);
  }

}
