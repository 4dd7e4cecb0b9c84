package apps.telephone;

import danger.util.DEBUG;

import java.util.Vector;

/**
 * A mapping of line numbers (indices) to call infos (values) for the in-
 * progress calls.
 */

final class CallInfoList
{
	/**
	 * Line numbers index mLines directly, so only 0..5 are valid; anything else throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int kMaxCalls = 6;

	private final CallInfo[] mLines = new CallInfo[kMaxCalls];

	//--------------------------------------------------------------------------------

	final CallInfo getFirstLineWithCallState(int state)
		// Return the line with the specified state.
	{
		// Scans from line 0 upward, so the lowest-numbered match wins; null when no line matches.
		for (int i = 0; i < mLines.length; i++)
			if ((mLines[i] != null) && (mLines[i].inCallState(state)))
				return mLines[i];

		return null;
	}
	
	//--------------------------------------------------------------------------------

	final CallInfo getFirstLineWithCallState(int state1, int state2)
		// Return the 1st line with the specified state.
	{
		for (int i = 0; i < mLines.length; i++)
			if ((mLines[i] != null) && (mLines[i].inEitherCallState(state1, state2)))
				return mLines[i];
				
		return null;
	}
	
	//--------------------------------------------------------------------------------

	final CallInfo getLine (int lineNumber) { return mLines[lineNumber]; }

	/**
	 * Compares by identity, so it is true only while this exact object still holds its own line's
	 * slot.
	 */
	final boolean verifyLineInList (CallInfo info)
	{
		return (mLines[info.getLineNumber()] == info);
	}
	
	//--------------------------------------------------------------------------------

	final Vector getInProgressCalls()
		// Get a list other than this object -- changes to the contents of this
		// list won't circle back to affect this object, but changes to the contents
		// of this list's members can be done.
	{
	// A fresh Vector in line order; empty slots are skipped, so positions here need not equal line
	// numbers.
	Vector ret = new Vector();
	int i;
	
	for (i=0; i<mLines.length; i++)
		if (mLines[i] != null)
			ret.addElement(mLines[i]);

	return ret;
	}

	//--------------------------------------------------------------------------------

	final void hangupAllWithReason (int reason)
		// Hang up all in progress calls with the specified reason. After this
		// method has been called, the call info list should be discarded.
	{
		for (int i = 0; i < mLines.length; i++)
		{
		if (mLines[i] != null)
		{
			// Each slot is cleared right after its hangup, so the array is all null when the loop
			// ends.
			mLines[i].changeStateHangup(reason);
			mLines[i] = null;
		}
		}
	}

	//--------------------------------------------------------------------------------

	final void clearLine (int line) { mLines[line] = null; }
	final void clearLine (CallInfo info) { mLines[info.getLineNumber()] = null; }

	/**
	 * Stamps the line number first so getLineNumber-based lookups find it; any previous occupant
	 * is overwritten without hangup.
	 */
	final void setLine (int lineNumber, CallInfo info)
	{
		info.setLineNumber(lineNumber);
		mLines[lineNumber] = info;
	}

	//--------------------------------------------------------------------------------

	final void debugDumpStates()
	{
	for (int i=0; i<mLines.length; i++)
		DEBUG.p("mLines["+i+"]: "+((mLines[i] == null) ? "null" : mLines[i].toString()));
	}

	//--------------------------------------------------------------------------------

	final int length() { return mLines.length; }
}
