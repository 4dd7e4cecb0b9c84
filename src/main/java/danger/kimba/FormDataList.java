/*
 * Ordered list of FormData that uses the same cursor pattern; reset rewinds this list and also the
 * cursor of every form it contains.
 */
package danger.kimba;

import java.util.Vector;

public class FormDataList {
    Vector mForms;
    int mIndex;

    public FormDataList() {
        mForms = new Vector();
    }
    public int getCount() {
        return(mForms.size());
    }
    public void addForm(FormData inData) {
        mForms.addElement(inData);
    }
    /**
     * Returns null once every form has been handed out.
     */
    public FormData nextForm() {
        if (mIndex >= mForms.size()) {
            return(null);
        }
        return((FormData) mForms.elementAt(mIndex++));
    }
    public void reset() {
        int count = mForms.size();
        mIndex = 0;
        for (int i = 0; i<count; i++) {
            FormData formData
                = (FormData)mForms.elementAt(i);
            formData.reset();
        }
    }
}
