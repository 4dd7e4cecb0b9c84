/*
 * Ordered list of form element data with a read cursor: nextFormData returns the entries in
 * insertion order, then null once they run out, until reset rewinds it.
 */
package danger.kimba;

import java.util.Vector;

public class FormData {
    Vector mElements;
    int mIndex;

    public FormData() {
        mElements = new Vector();
    }
    protected int getCount() {
        return (mElements.size());
    }
    protected void addElementData(FormElementData inData) {
        mElements.addElement(inData);
    }
    protected FormElementData getElementDataAt(int i) {
        return (FormElementData)mElements.elementAt(i);
    }
    /**
     * Past the end this returns null instead of throwing, and the cursor stays put.
     */
    protected FormElementData nextFormData() {
        if (mIndex >= mElements.size()) {
            return(null);
        }
        return((FormElementData) mElements.elementAt(mIndex++));
    }
    protected void reset() {
        mIndex = 0;
    }
}
