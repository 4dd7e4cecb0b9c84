/*
 * Shows text that starts empty and, on each periodic pulse, advances a blink counter that cycles 0
 * to 3.
 */
package apps.telephone;

import danger.ui.Font;
import danger.ui.StaticText;

final class CallTimerView extends StaticText implements Resources {

    public final boolean eventPeriodicPulse(int inTimeFromNow) {
        // Masking with 3 wraps the count: 3 + 1 becomes 0.
        mBlinkCounter = (mBlinkCounter + 1) & 3;
        return true;
    }

    public CallTimerView(Font font) {
        super("", font);
        this.setText("");
    }

    private int mBlinkCounter;
}
