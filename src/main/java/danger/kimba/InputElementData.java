/*
 * Holds an input element's type code plus one int slot and one string slot, all reached through
 * protected accessors. The constructor records only the type, so the int starts at zero and the
 * string at null.
 */
package danger.kimba;

public class InputElementData extends FormElementData {
    int mType;                         // everbody specify a type
    int mIntVal;                       // some need this int
    String mStrVal;                    // some need this string

    protected void setType(int type) {
        mType = type;
    }

    protected int getType() {
        return mType;
    }

    protected void setIntValue(int intVal) {
        mIntVal = intVal;
    }

    protected int getIntValue() {
        return mIntVal;
    }

    protected void setStringValue(String strVal) {
        mStrVal = strVal;
    }

    protected String getStringValue() {
        return mStrVal;
    }

    InputElementData(int type) {
        setType(type);
    }
}
