/*
 * Draws a simulated phone body into a shared offscreen image and repaints its frame whenever the
 * LED, backlight, hinge or send/end state changes. Each setter stores the new state and calls
 * paint, which holds the image's lock while it clears and redraws everything. A daemon
 * VibrateThread, started by the constructor, redraws every 75 ms and flips a horizontal offset
 * while vibration time or owed shakes remain. It then waits on the puppet until vibrate notifies
 * it.
 */
package danger.system;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;

public class HardwarePuppet {

    private static final int HINGE_OFFSET = 25; // hinge offset from top of case
    private static final long VIBRATE_DELAY_MSEC = 75;
    private static final Color CASE_COLOR = Color.gray;
    private static final Color BACKGROUND = Color.black;

    // what are the max dimensions of the phone?
    public static final int PUPPET_WIDTH = 68;
    public static final int PUPPET_HEIGHT = 57;

    private Color mLedColor;
    private boolean mBacklightOn;
    private Color mBacklightColor;
    /**
     * Holds -1, 0 or 1; paint shifts the body right by 2*(state+1) pixels, so 0 for -1, 2 at rest
     * and 4 for 1.
     */
    private int mVibrateState;
    private long mVibrateUntil; // to send properly timed ends
    /**
     * Toggles still owed after mVibrateUntil has passed; each thread pass uses one.
     */
    private int mVibrateMinIterations; // to defer ends

    private HardwarePuppet.VibrateThread mVibrateThread;
    private boolean mHingeState;
    private boolean mSendEndBacklight;

    private Frame mFrame;
    private Image mImage;
    private Graphics2D mGraphics;
    private int mX;
    private int mY;
    private int mWidth;
    private int mHeight;

    public void setLEDRGB(int r, int g, int b) {
        mLedColor = new Color(r, g, b);
        paint();
    }

    public void setLEDHSV(int h, int s, int v) {
        // Hue is taken as degrees out of 360 and saturation and value out of 256, so v=128 gives
        // brightness 0.5.
        mLedColor = Color.getHSBColor((float)h/(float)360,
                                      (float)s/(float)256,
                                      (float)v/(float)256);
        paint();
    }

    public void setBacklight(boolean on) {
        if (on != mBacklightOn) {
            mBacklightOn = on;
            mBacklightColor = on ? Color.white : Color.black;
            paint();
        }
    }

    public void setHingeState(boolean open) {
        if (open != mHingeState) {
            mHingeState = open;
            paint();
        }
    }

    public void setSendEndBacklight(boolean send) {
        if (mSendEndBacklight != send) {
            mSendEndBacklight = send;
            paint();
        }
    }

    public boolean getSendEndBacklight() {
        return mSendEndBacklight;
    }

    public void vibrate(int msToVibrate) {
        synchronized (this) {
            // 0 clears the deadline so shaking ends once owed toggles are used up, and -1 runs
            // until a later call with 0. Any other value sets a deadline plus four forced toggles,
            // about 300 ms at the 75 ms pace. notify wakes the thread if it is waiting.
            if (msToVibrate == 0) {
                mVibrateUntil = 0; // end now
            }
            else if (msToVibrate == -1) {
                mVibrateUntil = Long.MAX_VALUE; // just set a very long time
            }
            else {
                mVibrateUntil = System.currentTimeMillis() + msToVibrate;
                mVibrateMinIterations = 4; // always turn off when times run out
            }
            notify();
        }
    }

    public void paint() {
        synchronized (mImage) {
            mGraphics.setColor(BACKGROUND);
            mGraphics.fillRect(mX, mY, mWidth, mHeight);

            int vw = mWidth - 6;
            int vh = mHeight - 2 - HINGE_OFFSET;
            // With a 68x57 image, vw=62 and vh=30, giving bh=22, bw=33 (integer steps left to
            // right), bx=14 and by=4. The LED is lw=5 by lh=10 at lx=52, ly=10.
            int bw = vh * 3 / 4 * 3 / 2;
            int bh = vh * 3 / 4;
            int bx = (vw - bw) / 2;
            int by = (vh - bh) / 2;
            int lw = (int)(3.0 * (double)vw / 32.0);
            int lh = vh / 3;
            int lx = ((vw - bw) * 3 / 4) + bw - lw / 2;
            int ly = (vh - lh) / 2;
            int v = mVibrateState;

            int px = mX + 2 * (v + 1);
            int py = mY + 1 + HINGE_OFFSET;

            mGraphics.setColor(CASE_COLOR);
            mGraphics.fillRoundRect(px, py, vw - 1, vh - 1, 10, 10);

            mGraphics.setColor(mBacklightColor);
            mGraphics.fillRect(px + bx, py + by, bw, bh);

            mGraphics.setColor(mLedColor);
            mGraphics.fillRoundRect(px + lx, py + ly, lw, lh, lw, lw);

            // when the send/end backlight is on, draw a line
            // above and below the led.
            if (mSendEndBacklight) {
                mGraphics.setColor(Color.RED);
                mGraphics.fillRect(px + lx, py + ly - 4, lw, 4);
                mGraphics.setColor(Color.GREEN);
                mGraphics.fillRect(px + lx, py + ly + lh, lw, 4);
            }

            if (mHingeState) {
                int ch = (int)(vw * 0.70); // thickness
                int cw = (int)(vh * 0.80); // width
                mGraphics.setColor(CASE_COLOR);
                // The hinge cover fills the HINGE_OFFSET band above the body; with the sizes above
                // it is 43 wide and 24 tall.
                mGraphics.fillRoundRect(px + ((vw - ch ) / 2), py - HINGE_OFFSET, ch, cw, 10, 10);
            }

            mFrame.repaint();
        }
    }

    public HardwarePuppet(Frame frame, Image image, int x, int y) {
        mFrame = frame;
        mImage = image;
        mGraphics = (Graphics2D)image.getGraphics();

        mX = x;
        mY = y;
        mWidth = image.getWidth(null);
        mHeight = image.getHeight(null);

        mLedColor = Color.black;
        mBacklightOn = false;
        mBacklightColor = Color.black;
        mVibrateState = 0;
        mVibrateUntil = 0;
        mVibrateMinIterations = 0;
        // Every drawing field is set before this line because the thread paints as soon as it
        // starts.
        mVibrateThread = new VibrateThread(this); // this starts it
        paint();
    }

    private static class VibrateThread extends Thread {
        final HardwarePuppet mPuppet;

        public void run() {
            do {
                mPuppet.paint();
                try {
                    sleep(VIBRATE_DELAY_MSEC);
                } catch (InterruptedException ignored) {}

                synchronized (mPuppet) {
                    // Rechecked after each wake-up, since a vibrate(0) call also notifies yet
                    // leaves nothing to shake.
                    while (mPuppet.mVibrateUntil <= System.currentTimeMillis() && mPuppet.mVibrateMinIterations <= 0) {
                        mPuppet.mVibrateState = 0;
                        mPuppet.mVibrateMinIterations = 0;
                        mPuppet.paint();
                        try {
                            mPuppet.wait();
                        } catch (InterruptedException ignored) {}
                    }
                    mPuppet.mVibrateMinIterations--;
                    mPuppet.mVibrateState = mPuppet.mVibrateState == 1 ? -1 : 1;
                }
            } while (true);
        }

        public VibrateThread(HardwarePuppet puppet) {
            mPuppet = puppet;
            // Daemon, so this endless loop does not keep the JVM alive.
            this.setDaemon(true);
            this.start();
        }
    }
}
