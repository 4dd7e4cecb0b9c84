package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.text.span.TextWatcherSpan;
import danger.util.Pasteboard;
import danger.util.ShortcutDictionary;
import danger.util.ShortcutRules;
import danger.util.TextBuffer;
import danger.util.TextInputFilter;

/**
 * Editable text: typed characters go in at the insertion point (through the input filters),
 * backspace deletes, the arrows move the insertion point, and a selection is replaced by what
 * is typed. Each change sends the field's event.
 */
public class EditText extends StaticTextBox
{
	public EditText()
	{
		this(null, false, true);
	}

	public EditText(boolean inWantsVerticalScrollbar, boolean inWantsBorder)
	{
		this(null, inWantsVerticalScrollbar, inWantsBorder);
	}

	public EditText(String inText)
	{
		this(inText, false, true);
	}

	public EditText(String inText, boolean inWantsVerticalScrollbar, boolean inWantsBorder)
	{
		// The buffer is created here and never replaced; filters and watchers are handed this same
		// buffer.
		super(new TextBuffer());
		mEditable = true;
		setHasBorder(inWantsBorder);
		setHasScrollbar(inWantsVerticalScrollbar);
		if (inText != null)
			setText(inText);
	}

	//	----------------------------------------------------------------	settings

	public void setEditable(boolean inEditable)
	{
		mEditable = inEditable;
		invalidate();
	}

	/**
	 * Replaces the filter chain.
	 */
	public void setInputFilter(TextInputFilter inFilter)
	{
		mFilter = inFilter;
		if (inFilter != null)
		{
			inFilter.setText(mText);
			inFilter.setEditText(this);
		}
	}

	/**
	 * Puts a filter in front of the ones already set.
	 */
	public void attachInputFilter(TextInputFilter inFilter)
	{
		// inFilter must not be null. The filters already set become its next ones, so it sees each
		// string or character before they do.
		inFilter.setNext(mFilter);
		inFilter.setText(mText);
		inFilter.setEditText(this);
		mFilter = inFilter;
	}

	/**
	 * Typed letters that start a sentence are capitalised (when the auto-capitalise rule is on).
	 */
	public void setAutoCap(boolean inAutoCap)
	{
		mAutoCap = inAutoCap;
	}

	/**
	 * A word ended by a space or punctuation is replaced by its auto-text entry (when the
	 * auto-replace rule is on).
	 */
	public void setAutoText(boolean inAutoText)
	{
		mAutoText = inAutoText;
	}

	public void setCanSuperFocus(boolean inCan)
	{
		mCanSuperFocus = inCan;
	}

	/**
	 * A field that can be super focused shows it with a heavier frame while being typed in.
	 */
	public void setSuperFocused(boolean inSuperFocused)
	{
		mSuperFocused = inSuperFocused;
		invalidate();
	}

	/**
	 * The on-screen input overlay; this simulator has none, so the setting is only kept.
	 */
	public void setUseOverlay(boolean inUseOverlay)
	{
		mUseOverlay = inUseOverlay;
	}

	/**
	 * No input method runs on this simulator.
	 */
	public boolean isInputMethodActive()
	{
		return false;
	}

	/**
	 * Edits are not recorded for undo here, so there is no history to drop.
	 */
	public void clearUndo()
	{
	}

	public void setEvent(Listener inTarget, int inType)
	{
		setEvent(new Event(inTarget, inType));
	}

	//	----------------------------------------------------------------	insertion point and selection

	public int getInsertionPoint()
	{
		return mText.getPoint();
	}

	public void setInsertionPoint(int inPoint)
	{
		if (inPoint < 0)
			inPoint = 0;
		if (inPoint > mText.length())
			inPoint = mText.length();
		mText.setPoint(inPoint);
		clearSelection();
		bringCursorIntoView();
		invalidate();
	}

	public void setSelection(int inStart, int inEnd)
	{
		int len = mText.length();
		// The ends may be given in either order and are clamped to the text. For example
		// setSelection(8, 3) on five characters selects 3..5 and puts the point at 5. A range
		// wholly past the end leaves mSelEnd <= mSelStart, which counts as no selection.
		mSelStart = Math.max(0, Math.min(inStart, inEnd));
		mSelEnd = Math.min(len, Math.max(inStart, inEnd));
		mText.setPoint(mSelEnd);
		invalidate();
	}

	public void selectAll()
	{
		setSelection(0, mText.length());
	}

	public void resetSelection()
	{
		clearSelection();
		invalidate();
	}

	/**
	 * The selected text, or null.
	 */
	public String grabSelection()
	{
		if (!hasSelection())
			return null;
		return mText.substring(mSelStart, mSelEnd);
	}

	protected final boolean hasSelection()
	{
		// -1 marks no selection. An empty range also counts as none.
		return mSelStart >= 0 && mSelEnd > mSelStart;
	}

	private final void clearSelection()
	{
		mSelStart = -1;
		mSelEnd = -1;
	}

	//	----------------------------------------------------------------	changing the text

	public void setText(CharSequence inText)
	{
		// The old length is read before the text is replaced, so the change can be reported as the
		// whole old text becoming the new one.
		int oldLength = (mText == null) ? 0 : mText.length();
		beforeTextChanged();
		super.setText(inText);
		// A null text leaves the insertion point where it was; otherwise the point goes to the
		// end.
		if (inText != null)
			mText.setPoint(mText.length());
		onTextChanged(0, oldLength, mText.length());
	}

	/**
	 * Inserts text at the insertion point (in place of the selection), through the filters.
	 */
	public void insert(String inText)
	{
		if (inText == null)
			return;
		if (mFilter != null)
			inText = mFilter.processString(inText);
		// A filter may change the string or swallow it. A null or empty result inserts nothing and
		// sends no event.
		if (inText == null || inText.length() == 0)
			return;
		replace(inText);
	}

	/**
	 * Replaces the selection (or inserts at the point) with s.
	 */
	private final void replace(String s)
	{
		int start;
		int oldLength;
		if (hasSelection())
		{
			start = mSelStart;
			oldLength = mSelEnd - mSelStart;
		}
		else
		{
			start = mText.getPoint();
			oldLength = 0;
		}
		change(start, oldLength, s);
	}

	/**
	 * Deletes the selection, or the character before the insertion point.
	 */
	public boolean deleteBackward()
	{
		if (hasSelection())
		{
			change(mSelStart, mSelEnd - mSelStart, "");
			return true;
		}
		int point = mText.getPoint();
		if (point == 0)
			return false;
		change(point - 1, 1, "");
		return true;
	}

	/**
	 * The one place where the text changes: oldLength characters at start become s.
	 */
	private final void change(int start, int oldLength, String s)
	{
		beforeTextChanged();
		// The watchers are collected once, before the edit, so the same set gets all three calls
		// even if the edit moves or removes spans.
		Object[] watchers = mText.getSpansOverlapping(0, mText.length(), TextWatcherSpan.class);
		if (watchers != null)
			for (int i = 0; i < watchers.length; i++)
				((TextWatcherSpan)watchers[i]).textWillChange(mText, start, oldLength);
		synchronized (mText)
		{
			// Both the delete and the insert work at the point, and the delete removes the
			// oldLength characters just before it. With the point at start + oldLength, the new
			// text lands at start. For example backspace at 5 is change(4, 1, ""): the point goes
			// to 5 and the character at 4 goes.
			mText.setPoint(start + oldLength);
			if (oldLength > 0)
				mText.delete(oldLength);
			if (s.length() > 0)
				mText.insert(s);
		}
		// The text is laid out before the watchers and the field's event run, so line positions
		// already match the new text. afterTextChanged comes last.
		clearSelection();
		layout();
		if (watchers != null)
			for (int i = 0; i < watchers.length; i++)
				((TextWatcherSpan)watchers[i]).textChanged(mText, start, oldLength, s.length());
		onTextChanged(start, oldLength, s.length());
		if (watchers != null)
			for (int i = 0; i < watchers.length; i++)
				((TextWatcherSpan)watchers[i]).afterTextChanged(mText);
	}

	/**
	 * Called before each change of the text.
	 */
	protected void beforeTextChanged()
	{
	}

	/**
	 * Called after each change: oldLength characters at start were replaced by newLength ones.
	 * Lays the text out again and sends the field's event.
	 */
	protected void onTextChanged(int start, int oldLength, int newLength)
	{
		textChanged();
		bringCursorIntoView();
		if (getEvent() != null)
		{
			Event e = new Event(getEvent());
			if (e.getListener() != null)
				e.sendToTarget();
			else
				sendEventToWindow(e);
		}
	}

	/**
	 * Scrolls so that the line of the insertion point is shown.
	 */
	public void bringCursorIntoView()
	{
		int line = getLineForOffset(mText.getPoint());
		int lh = lineHeight();
		int top = line * lh;
		if (top < mScroll)
			setVerticalScroll(top);
		else if (top + lh > mScroll + getTextAreaHeight())
			setVerticalScroll(top + lh - getTextAreaHeight());
	}

	//	----------------------------------------------------------------	keys

	protected boolean wantsFocus()
	{
		return true;
	}

	public boolean eventKeyDown(char inChar, Event inEvent)
	{
		// In a disabled or read-only field every key is passed on unused by this class.
		if (!isEnabled() || !mEditable)
			return super.eventKeyDown(inChar, inEvent);
		if (inChar == '\b')
		{
			deleteBackward();
			return true;
		}
		if (inChar == '\r' || inChar == '\n')
			return returnKey(inEvent);
		// Other control characters and DEL are never inserted.
		if (inChar < ' ' || inChar == 127)
			return super.eventKeyDown(inChar, inEvent);
		typeChar(inChar);
		return true;
	}

	/**
	 * A multi-line field takes the line break as text.
	 */
	protected boolean returnKey(Event inEvent)
	{
		typeChar('\r');
		return true;
	}

	/**
	 * Enters one typed character: auto-text, auto-capitalisation, then the filters.
	 */
	protected final void typeChar(char c)
	{
		if (mCanSuperFocus && !mSuperFocused)
			setSuperFocused(true);
		// Auto-text runs before the ending character is inserted, so the word before the point is
		// complete. Any character that is not a letter or digit ends a word.
		if (mAutoText && !Character.isLetterOrDigit(c) && ShortcutRules.getInstance().getAutoReplace())
			replaceWordBeforePoint();
		if (mAutoCap && Character.isLetter(c) && atSentenceStart() && ShortcutRules.getInstance().getAutoCapitalization())
			c = Character.toUpperCase(c);
		if (mFilter != null)
			c = mFilter.processChar(c);
		// A filter returns 0 to drop the character.
		if (c == 0)
			return;
		replace(String.valueOf(c));
	}

	private final boolean atSentenceStart()
	{
		int i = hasSelection() ? mSelStart : mText.getPoint();
		// Spaces are skipped, so "Hi. " followed by a letter counts as a sentence start. The start
		// of the text also counts.
		while (i > 0 && mText.charAt(i - 1) == ' ')
			i--;
		if (i == 0)
			return true;
		char c = mText.charAt(i - 1);
		return c == '.' || c == '?' || c == '!' || isBreak(c);
	}

	private final void replaceWordBeforePoint()
	{
		if (hasSelection())
			return;
		int end = mText.getPoint();
		int start = end;
		// The word is everything back to whitespace or the start of the text, punctuation
		// included.
		while (start > 0 && !Character.isWhitespace(mText.charAt(start - 1)))
			start--;
		if (start == end)
			return;
		String word = mText.substring(start, end);
		// The lookup is by lower case. The text is changed only when the entry differs from the
		// word as typed.
		Object replacement = ShortcutDictionary.getInstance().get(word.toLowerCase());
		if (replacement != null && !replacement.toString().equals(word))
			change(start, end - start, replacement.toString());
	}

	public boolean eventWidgetDown(int inWhichWidget, Event inEvent)
	{
		switch (inWhichWidget)
		{
			// These are EventManager.kWidgetLeft, kWidgetRight, kWidgetUp and kWidgetDown.
			case -5:
				return moveBy(-1);
			case -7:
				return moveBy(1);
			case -6:
				return moveLine(-1);
			case -8:
				return moveLine(1);
		}
		return super.eventWidgetDown(inWhichWidget, inEvent);
	}

	/**
	 * Moves the insertion point; false at either end so the focus can move on.
	 */
	private final boolean moveBy(int inDelta)
	{
		// With a selection, left collapses it to its start and right to its end, without moving
		// further.
		int point = hasSelection() ? ((inDelta < 0) ? mSelStart : mSelEnd) : mText.getPoint() + inDelta;
		if (point < 0 || point > mText.length())
			return false;
		setInsertionPoint(point);
		return true;
	}

	/**
	 * Moves to the line above or below, keeping the horizontal position; false on the first /
	 * last line.
	 */
	private final boolean moveLine(int inDelta)
	{
		int point = mText.getPoint();
		int line = getLineForOffset(point);
		int target = line + inDelta;
		if (target < 0 || target >= getLineCount())
			return false;
		int x = mFont.getWidth(visibleText(getLineStart(line), point));
		int start = getLineStart(target);
		int end = getLineVisibleEnd(target);
		int p = start;
		// The point advances while the text up to the next character still fits within x. It lands
		// on the last position not past the old horizontal offset, or at the visible end of a
		// shorter line.
		while (p < end && mFont.getWidth(visibleText(start, p + 1)) <= x)
			p++;
		setInsertionPoint(p);
		return true;
	}

	//	----------------------------------------------------------------	edit menu

	/**
	 * Adds cut / copy / paste / select all items aimed at this field.
	 */
	public void addTextEditMenuItems(Menu inMenu)
	{
		// Cut and Paste need an editable field; Copy works on read-only text too.
		addEditItem(inMenu, "Cut", kCmdCut, mEditable && hasSelection());
		addEditItem(inMenu, "Copy", kCmdCopy, hasSelection());
		String paste = Pasteboard.getString();
		addEditItem(inMenu, "Paste", kCmdPaste, mEditable && paste != null && paste.length() > 0);
		addEditItem(inMenu, "Select All", kCmdSelectAll, mText.length() > 0);
	}

	private final void addEditItem(Menu inMenu, String inTitle, int inCommand, boolean inEnabled)
	{
		MenuItem item = new MenuItem(inTitle);
		item.setEvent(this, inCommand, 0, null);
		item.setEnabled(inEnabled);
		inMenu.addItem(item);
	}

	public boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
			case kCmdCut:
				if (hasSelection())
				{
					Pasteboard.setString(grabSelection());
					// With a selection, deleteBackward removes just the selection.
					deleteBackward();
				}
				return true;
			case kCmdCopy:
				if (hasSelection())
					Pasteboard.setString(grabSelection());
				return true;
			case kCmdPaste:
				// Paste goes through insert, so the filters apply. An empty or null pasteboard
				// changes nothing.
				insert(Pasteboard.getString());
				return true;
			case kCmdSelectAll:
				selectAll();
				return true;
		}
		return super.receiveEvent(e);
	}

	//	----------------------------------------------------------------	drawing

	public void paint(Pen p)
	{
		super.paint(p);
		if (isFocused() && mEditable && !hasSelection())
		{
			int point = mText.getPoint();
			int line = getLineForOffset(point);
			int lh = lineHeight();
			int y = getTopBorder() + line * lh - mScroll;
			// The caret is drawn only when the top of its line is inside the view.
			if (y >= 0 && y < getHeight())
			{
				String before = visibleText(getLineStart(line), point);
				// The x position includes the line's indent, worked out from the whole visible
				// line, so it follows the line's alignment.
				int x = getLeftBorder() + lineIndent(line, visibleText(getLineStart(line), getLineVisibleEnd(line))) + mFont.getWidth(before);
				p.setColor(mStyle.getColor(6));
				p.drawLine(x, y, x, y + mFont.getAscent() + mFont.getDescent() - 1);
			}
		}
	}

	protected void drawFrame(Pen p, Rect dim)
	{
		super.drawFrame(p, dim);
		if (mSuperFocused && isFocused() && getHasBorder())
		{
			p.setColor(mStyle.getFrameColor(true));
			// The heavier frame is a second rectangle one pixel inside the normal frame.
			p.drawRect(dim.left + 1, dim.top + 1, dim.right - 1, dim.bottom - 1);
		}
	}

	// events of the edit menu items, sent to the field itself
	static final int	kCmdCut = 20001;
	static final int	kCmdCopy = 20002;
	static final int	kCmdPaste = 20003;
	static final int	kCmdSelectAll = 20004;

	private TextInputFilter	mFilter;
	private boolean			mEditable;
	private boolean			mAutoCap;
	private boolean			mAutoText;
	private boolean			mCanSuperFocus;
	private boolean			mSuperFocused;
	private boolean			mUseOverlay;
}
