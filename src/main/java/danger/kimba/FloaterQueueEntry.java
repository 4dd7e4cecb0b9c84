/*
 * Queued record of an element with its x, y position and whether it is in focus.
 */
package danger.kimba;

class FloaterQueueEntry {
    int mx;
    int my;
    KDHTMLElement mElement;
    boolean m_inFocus;
    FloaterQueueEntry(KDHTMLElement elem, int x, int y, boolean inFocus) {
        mElement = elem;
        mx = x;
        my = y;
        m_inFocus = inFocus;
    }
}
