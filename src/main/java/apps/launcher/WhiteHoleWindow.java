/*
 * White window that blocks floating controls, the chooser, the back and volume buttons and the key
 * guard, and tells the launcher each time it paints.
 */
package apps.launcher;

import danger.ui.Pen;
import danger.ui.ScreenWindow;

final class WhiteHoleWindow extends ScreenWindow {

    public final void paint(Pen pen) {
        super.paint(pen);
		
        // Runs after the superclass paint on every repaint, not only the first.
        Launcher.sMe.whiteHoleWindowShown(this);
    }

    public final boolean blocksFloatingControls() { return true; }
    public final boolean blocksChooser() { return true; }
    public final boolean blocksBackButton() { return true; }
    public final boolean blocksVolumeButtons() { return true; }
    public final boolean blocksKeyGuard() { return true; }

    
    WhiteHoleWindow() {
        super(true);
        setBackgroundColor(0xffffff);
        setTransparent(true);
    }
}
