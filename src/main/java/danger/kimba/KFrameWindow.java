/*
 * Callbacks a frame window provides to refresh its scrollbar and to show or hide the selection
 * tooltip.
 */
package danger.kimba;

public interface KFrameWindow {
    public void updateScrollbar();
    public void showSelectionToolTip();
    public void hideSelectionToolTip();
}
