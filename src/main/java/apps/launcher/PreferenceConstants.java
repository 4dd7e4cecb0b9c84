/*
 * Holds six layout margin constants, each 5 pixels, for classes that implement this interface.
 */
package apps.launcher;

public interface PreferenceConstants
{
    static final int LEFT_MARGIN = 5;
    static final int TOP_MARGIN = 5;
    static final int RIGHT_MARGIN = 5;

    static final int kGroupboxLeftMargin = 5;
    static final int kGroupboxRightMargin = 5;
    static final int kGroupboxNoTitleTopMargin = 5;
}
