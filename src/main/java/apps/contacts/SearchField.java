/*
 * Text field with type-ahead completion driven by a ContactsFinder; it enables auto-text and
 * auto-capitalization, waits for two typed characters, and sets itself as the finder's listener.
 */
package apps.contacts;

import danger.ui.TypeAheadTextField;

public class SearchField extends TypeAheadTextField
{
	protected ContactsFinder mFinder;

	public SearchField()
	{
		this ( new ContactsFinder ( "company" ) );
	}

	public SearchField(ContactsFinder inFinder)
	{
		super(inFinder);

		mFinder = inFinder;
        setAutoText(true);
        setAutoCap(true);
        setNumCharsNeededForCompletion(2);

		mFinder.mListener = this;
	}
}
