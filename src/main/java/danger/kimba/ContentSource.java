/*
 * Contract for content that can be shown: drawing into a draw context, reporting size, window,
 * title, URL and referrer, holding a progressive content stream, and handling selection, find,
 * input events, periodic pulses and scrolling.
 */
package danger.kimba;

import danger.app.Event;
import danger.io.ProgressiveInputStream;
import danger.ui.Pen;
import danger.ui.Rect;

public interface ContentSource {
    public int draw(KDrawContext dc);
    public void drawDebugDecorations(Pen pen, Rect clipRect);
    public int getWidth();
    public int getHeight();
    public KWindow getWindow();
    public void setContentStream(ProgressiveInputStream stream);
    public ProgressiveInputStream getContentStream();
    public String getTitle();
    public String getURL();
    public String getReferrer();
    public boolean selectAll();
    public boolean clearSelection();
    public boolean findNext(String target, boolean wrap_search, boolean match_case,
                        boolean match_whole_word, boolean direction);
    public boolean handleEvent(Event inEvent);
    public boolean eventPeriodicPulse(int periodFlags);
    public boolean handleScrolled();
    /**
     * Callers pass one of the FEATURE_ keys below to ask whether an action such as find, copy or
     * select-all is supported.
     */
    public boolean featureEnabled(String key);

    static final String FEATURE_FIND = "find";
    static final String FEATURE_FIND_NEXT = "find-next";
    static final String FEATURE_FIND_PREV = "find-prev";
    static final String FEATURE_COPY = "copy";
    static final String FEATURE_SELECT_ALL = "select-all";
}
