/*
 * Holds a text area's current value as a plain string, stored and returned unchanged.
 */
package danger.kimba;

public class TextAreaData extends FormElementData
{

  protected void setValue (String v)
    {
      mValue = v;
    }
  protected String getValue ()
    {
      return mValue;
    }


  String mValue;

  TextAreaData ()
    {
    }

}
