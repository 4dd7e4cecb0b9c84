/*
 * Orders mail data records by ascending current index, as the difference of the two indices.
 */
package apps.email;

import java.util.Comparator;

class MailComparatorByIndex implements Comparator
{
    public int compare(Object one, Object two) {
    	MailDataRecord mdr1 = (MailDataRecord)one;
    	MailDataRecord mdr2 = (MailDataRecord)two;
        return mdr1.GetCurrentIndex() - mdr2.GetCurrentIndex();
    }
}
