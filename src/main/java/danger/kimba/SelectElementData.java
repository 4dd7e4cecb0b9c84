/*
 * Holds state for a select form element: whether several options may be chosen, the chosen index,
 * and one int value per option.
 */
package danger.kimba;

public class SelectElementData
extends FormElementData
{
    protected void setMultiple (boolean multiple)
    {
	mMultiple = multiple;
    }

    protected boolean getMultiple ()
    {
	return mMultiple;
    }

    protected void setSelectedIndex (int index)
    {
	mSelectedIndex = index;
    }

    protected int getSelectedIndex ()
    {
	return mSelectedIndex;
    }

    /**
     * A count of zero or less drops the table, and any new count replaces earlier values with
     * zeros.
     */
    protected void setNumOptions (int count)
    {
	if (count <= 0)
	    mOptions = null;
	else
	    mOptions = new int[count];
    }

    /**
     * Ignored while there is no table, and an index outside the table throws.
     */
    protected void setOptionValueByIndex (int index, int value)
    {
	if (mOptions == null)
	    return;
	mOptions[index] = value;
    }

    protected int getOptionValueByIndex (int index)
    {
	if (mOptions == null)
	    return 0;
	return mOptions[index];
    }

    SelectElementData ()
    {
    }

    boolean	mMultiple;
    int		mSelectedIndex;
    int[]	mOptions;
}
