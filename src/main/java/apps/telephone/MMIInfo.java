package apps.telephone;

import danger.util.Arrays;

import java.util.Vector;

final class MMIInfo {

	// this removes the MMI Codes from the start of dialString and 
	// returns the resulting string.
	// Valid MMI Codes are appended to results.
	// If a code can't be parsed, we stop parsing
	// and return the rest of the string unchanged.
	//
	// NOTE: it's important NOT to remove trailing # characters 
	// we might want to dial out the string with them 
	// if it wasn't a real MMI code.
	static final String splitMMICodes(String dialString, Vector results) {
		// Any earlier contents of results are discarded, so the vector holds only the codes found
		// by this call.
		results.removeAllElements();
		// Each pass strips one leading code; the loop ends at the first string that does not
		// parse, e.g. "*31#*43#5551234" yields two entries and returns "5551234".
		for (;;) {
			MMIInfo info = new MMIInfo();
			dialString = processMMI(dialString, info);
			if (info.mSC != null) {
				results.addElement(info);
			} else {
				return dialString;
			}
		}
	}

	static final int kMMIActivation = 0;
	static final int kMMIDeactivation = 1;
	static final int kMMIInterrogation = 2;
	static final int kMMIRegistration = 3;
	static final int kMMIErasure = 4;

	// service codes
	public static final String kSC_Password = "03";
	public static final String kSC_PIN = "04";
	public static final String kSC_PIN2 = "042";
	public static final String kSC_PUK = "05";
	public static final String kSC_PUK2 = "052";
	public static final String kSC_CLIP = "30";		// Calling Line Identification Presentation
	public static final String kSC_CLIR = "31";		// Calling Line Identification Restriction
	public static final String kSC_BAOC = "33";
	public static final String kSC_BAOIC = "331";
	public static final String kSC_BAOIC_ExtHome = "332";
	public static final String kSC_BAIC = "35";
	public static final String kSC_BAIC_Roaming = "351";
	public static final String kSC_AllBarring = "330";
	public static final String kSC_OutgoingBarring = "333";
	public static final String kSC_IncomingBarring = "353";
	public static final String kSC_CallWaiting = "43";
	public static final String kSC_CFUnconditional = "21";
	public static final String kSC_CFBusy = "67";
	public static final String kSC_CFNoReply = "61";
	public static final String kSC_CFNotReachable = "62";
	public static final String kSC_CFAll = "002";
	public static final String kSC_CFAllConditional = "004";

	String mSC;		// service code
	String mSI;		// super set of following 3 items - delimited with '*' characters 
	String mSIA;	// activation, PUK, "new PIN2", "barring password", "old PIN", or "nature of forwarded numbers"
	String mSIB;	// "new PIN", "new password", "telephony", "CLI restriction" or "class"
	String mSIC;	// repeat of "new PIN", "new password"
	int mMode;

	// Order doesn't matter for the SC strings,
	// the array is sorted before it is searched
	private static final String[] sAllValidSCs = {
						kSC_Password,
						kSC_PIN,
						kSC_PIN2,
						kSC_PUK,
						kSC_PUK2,
						kSC_CLIP,
						kSC_CLIR,
						kSC_BAOC,
						kSC_BAOIC,
						kSC_BAOIC_ExtHome,
						kSC_BAIC,
						kSC_BAIC_Roaming,
						kSC_AllBarring,
						kSC_OutgoingBarring,
						kSC_IncomingBarring,
						kSC_CallWaiting,
						kSC_CFUnconditional,
						kSC_CFBusy,
						kSC_CFNoReply,
						kSC_CFNotReachable,
						kSC_CFAll,
						kSC_CFAllConditional,
						};

	/**
	 * Only correct once sAllValidSCs is sorted, which every MMIInfo constructor does before any
	 * lookup runs.
	 */
	private static final boolean isValidSC(String sc) {
		return Arrays.binarySearch(sAllValidSCs, sc) >= 0 ? true : false;
	}

	private final void sortValidSCs() {
		Arrays.sort(sAllValidSCs);
	}

	// this takes a string and tries to parse it as an MMI code into result.
	// if it succeeds, it removes the MMI Code and returns the resulting string,
	// otherwise it clears result and returns the dialString without parsing it.
	//
	// NOTE: it's important NOT to remove trailing # characters 
	// we might want to dial out the string with them 
	// if it wasn't a real MMI code.
	private static final String processMMI(String dialString, MMIInfo result) {

		int curChar, prevChar;

		result.clear();

		// too short???
		int length = dialString.length();
		// The shortest accepted code is a prefix, a two-digit SC and a '#', e.g. "*43#", so
		// anything under 4 characters cannot match.
		if (length < 4) {
			result.clear();
			return dialString;
		}

		// get prefix
		if (dialString.charAt(0) == '*') {
			result.mMode = kMMIActivation;
		} else if (dialString.charAt(0) == '#') {
			result.mMode = kMMIDeactivation;
		} else {
			// not a valid prefix
			result.clear();
			return dialString;
		}

		// are there 2 prefix characters?
		curChar = 1;
		// A second prefix character upgrades the mode: "*#" means interrogation, "##" erasure and
		// "**" registration; "#*" is rejected.
		if (dialString.charAt(curChar) == '#') {
			if (result.mMode == kMMIActivation) {
				result.mMode = kMMIInterrogation;
			} else {
				result.mMode = kMMIErasure;
			}
			curChar++;
		} else if (dialString.charAt(curChar) == '*') {
			if (result.mMode != kMMIActivation) {
				result.clear();
				return dialString;
			}
			result.mMode = kMMIRegistration;
			curChar++;
		} 

		// parse service code -- digits until next * or #
		prevChar = curChar;
		while (curChar < length && Character.isDigit(dialString.charAt(curChar))) {
			curChar++;
		}
		
		// SC must be 2 or 3 digits
		if (curChar-prevChar != 2 && curChar-prevChar != 3) {
			result.clear();
			return dialString;
		}
		result.mSC = dialString.substring(prevChar,curChar);
		// but the string doesn't have to end here...
		if (!isValidSC(result.mSC)) {
			result.clear();
			return dialString;
		}
		// A valid SC that ends the string has no closing '#', so the input is treated as an
		// ordinary number.
		if (curChar >= length) {
			result.clear();
			return dialString;
		}

		// all done parsing SC
		if (Character.isDigit(dialString.charAt(curChar))) {
			// the SC string's still not finished?!? (because there are more than 3 digits?)
			result.clear();
			return dialString;
		} else if (dialString.charAt(curChar) == '*') {
			// string starts with a valid SC followed by a '*' 
			// skip past the '*'
			curChar++;
			prevChar = curChar;
			// find the next #
			while (curChar < length && dialString.charAt(curChar) != '#') {
				curChar++;
			}
			// prevChar equals curChar when '#' follows the '*' directly, as in "*21*#"; that empty
			// SI, or a missing '#', rejects the code.
			if (prevChar-curChar == 0 || curChar >= length) {
				// no valid SI inside of * and # 
				result.clear();
				return dialString;
			}
			result.mSI = dialString.substring(prevChar,curChar);
			// found a valid SI -- so go parse it
			result.parseSI();
		} 
		// skip past '#'
		curChar++;

		// return a copy of the string with the mmi code removed
		return dialString.substring(curChar);

	}

	// called from processMMI to parse the various fields that the 
	// SI can contain. these fields are delimited by an *
	// there are up to 3 fields: SIA, SIB and SIC
	private final void parseSI() {

		// Empty fields between two '*' marks stay null, but a one-character field is also left
		// null because the checks need a gap greater than 1.
		int nextMark;
		int prevMark = 0;

		nextMark = mSI.indexOf('*');
		// no '*' in string
		if (nextMark < 0) {
			// With no '*', the whole SI is SIA, e.g. SI "12" gives SIA "12".
			mSIA = mSI;
			return;
		}
		if (nextMark-prevMark > 1) {
			mSIA = mSI.substring(0, nextMark);
		}
		prevMark = nextMark+1;

		nextMark = mSI.indexOf('*',prevMark);
		// only one '*' in string
		if (nextMark < 0) {
			mSIB = mSI.substring(prevMark);
			return;
		}
		if (nextMark-prevMark > 1) {
			mSIB = mSI.substring(prevMark, nextMark);
		}

		// Everything after the second '*' goes to SIC, including any further '*' characters.
		mSIC = mSI.substring(nextMark+1);

	}

	private final void clear() {
		mSC = null;
		mSI = null;	
		mSIA = null;	
		mSIB = null;	
		mSIC = null;
		mMode = kMMIActivation;
	}

	public final String toString() {
		StringBuffer b= new StringBuffer();
		b.append(mSC);
		b.append(':');
		b.append(mSI);
		b.append(':');
		b.append(mSIA);
		b.append(':');
		b.append(mSIB);
		b.append(':');
		b.append(mSIC);
		b.append(':');
		b.append(mMode);
		return b.toString();
	}

	/**
	 * Sorting the shared static array on every construction keeps isValidSC's binary search valid;
	 * sorting an already sorted array leaves it unchanged.
	 */
	MMIInfo() {
		sortValidSCs();
	}
}
