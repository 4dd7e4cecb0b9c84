package danger.text.span;

/**
 * Told about each change of the editable text it is attached to.
 */
public interface TextWatcherSpan
{
	/**
	 * len characters at offset are about to change.
	 */
	void textWillChange(Spanned text, int offset, int len);

	/**
	 * before characters at offset were replaced by after characters.
	 */
	void textChanged(Spanned text, int offset, int before, int after);

	/**
	 * A watcher set with flags 2 stays attached even after all of its text is deleted.
	 */
	void afterTextChanged(Spanned text);
}
