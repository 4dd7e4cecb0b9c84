package apps.launcher;

import danger.ui.Bitmap;
import danger.ui.EditText;
import danger.ui.Font;

public final class LuggageTagControl extends danger.ui.Control implements danger.internal.BitmapIDs {

    static final int kLuggageFieldWidth = 0x85;
    static final int kLuggageFieldHeight = 0x32;

    static final int kLuggageTagMaxLines = 4;

    private EditText mLuggageTagField;

    public final void setFont(Font inFont) {
        mLuggageTagField.setFont(inFont);
    }

    public final void setLuggageTagText(String s) {
        mLuggageTagField.setText(s);
    }

    public final String getLuggageTagText() {
        return mLuggageTagField.toString();
    }

    public LuggageTagControl() {
        Bitmap bmp = danger.app.ResourceDatabase.getSysBitmap((short) 0xfa9e);

        danger.ui.ImageView bmpView = new danger.ui.ImageView(bmp);
        setPosition(0, 0);
        setSize(bmp.getWidth(), bmp.getHeight());
        addChild(bmpView);
        bmpView.show();

        mLuggageTagField = new danger.ui.EditText("");
        addChild(mLuggageTagField);
        mLuggageTagField.setPosition(bmpView.getLeft() + 0x27, bmpView.getTop() + 1);
        mLuggageTagField.setSize(kLuggageFieldWidth, kLuggageFieldHeight + 3);
        mLuggageTagField.setInputFilter(new LuggageTagInputFilter(this));
        mLuggageTagField.setCanSuperFocus(true);

        mLuggageTagField.show();
    }

    static class LuggageTagInputFilter extends danger.util.TextInputFilter {

        final LuggageTagControl control;

        public char processChar(char inChar) {
            int lineCount = mEditText.numLines();

            if ((lineCount > LuggageTagControl.kLuggageTagMaxLines)
                || ((lineCount == LuggageTagControl.kLuggageTagMaxLines) && (inChar == 0xd)))
                return '\u0000';
            else
                return inChar;
        }

        LuggageTagInputFilter(LuggageTagControl control) {
            this.control = control;
        }
    }
}
