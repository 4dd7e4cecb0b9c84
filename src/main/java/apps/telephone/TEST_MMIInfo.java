/*
 * Exercises MMIInfo.splitMMICodes, which takes a dial string and a Vector, fills the Vector with
 * one MMIInfo per MMI code found at the start of the string and returns whatever text is left to
 * dial. Each case calls it, checks how many MMIInfo objects came back, compares every parsed field
 * and the mode against expected values through debugVerify, then checks the remaining dial string.
 * The same Vector is passed to every call, so the size checks hold only if each call leaves just
 * the codes from that string in it.
 */
package apps.telephone;

import danger.util.StringUtils;

import java.util.Vector;

import junit.framework.TestCase;

/** Simple JUnit testcase for MMIInfo. */
public final class TEST_MMIInfo extends TestCase {

	/**
	 * Verify the MMIInfo properties are correct for the supplied values.
	 * @param	info MMIInfo to examine
	 * @param	sc Expected SC value
	 * @param	si Expected SI value
	 * @param	sia Expected SIA value
	 * @param	sib Expected SIB value
	 * @param	sic Expected SIC value
	 * @param	mode Expected mode value
	 * @return	Whether <code>info</code> matches the expected field values.
 	 */
	private static final boolean debugVerify(
		MMIInfo info,
		String sc, String si, String sia, String sib, String sic, int mode
	) {
		boolean matches = false;
		// Expected null arguments stand for fields the parser should leave unset; the result is
		// true only when all five strings and the mode agree, so a single mismatch makes the
		// caller's assertTrue fail.
		if (	StringUtils.equalsHandleNulls(sc, info.mSC) &&
				StringUtils.equalsHandleNulls(si, info.mSI) &&
				StringUtils.equalsHandleNulls(sia, info.mSIA) &&
				StringUtils.equalsHandleNulls(sib, info.mSIB) &&
				StringUtils.equalsHandleNulls(sic, info.mSIC) &&
				mode == info.mMode) {
			matches = true;
		}
		return matches;
	}

	/**
	 * JUnit TestCase method.  Verify that MMIInfo.splitMMICodes() splits
	 * MMI codes from dial strings correctly.
	 */
	public final void testMMIInfo() {
		Vector results = new Vector();
		String dialStr = MMIInfo.splitMMICodes(
			"*31#12345",
			results
		);
		assertEquals(1, results.size());
		assertTrue(results.elementAt(0) instanceof MMIInfo);
		assertTrue(
			TEST_MMIInfo.debugVerify(
				(MMIInfo)results.elementAt(0),
				"31", null, null, null, null,
				0 /* MODE_ACTIVATE */
			)
		);
		assertEquals(
			"12345",
			dialStr
		);
		
		// Second use of the same vector: the earlier MMIInfo must be gone for the size to be 1
		// again. A leading '#' instead of '*' gives mode 1 with the same SC.
		dialStr = MMIInfo.splitMMICodes(
			"#31#12345",
			results
		);
		assertEquals(1, results.size());
		assertTrue(results.elementAt(0) instanceof MMIInfo);
		assertTrue(
			TEST_MMIInfo.debugVerify(
				(MMIInfo)results.elementAt(0),
				"31", null, null, null, null,
				1 /* MODE_DEACTIVATE */
			)
		);
		assertEquals(
			"12345",
			dialStr
		);

		// With nothing after the closing '#', the remaining dial string is expected to be empty
		// rather than null.
		dialStr = MMIInfo.splitMMICodes(
			"#31#",
			results
		);
		assertEquals(1, results.size());
		assertTrue(results.elementAt(0) instanceof MMIInfo);
		assertTrue(
			TEST_MMIInfo.debugVerify(
				(MMIInfo)results.elementAt(0),
				"31", null, null, null, null,
				1 /* MODE_DEACTIVATE */
			)
		);
		assertEquals(
			"",
			dialStr
		);

		dialStr = MMIInfo.splitMMICodes(
			"*33*1234*10#",
			results
		);
		assertEquals(1, results.size());
		assertTrue(results.elementAt(0) instanceof MMIInfo);
		// Worked split of "*33*1234*10#": the text after SC, "1234*10", becomes SI whole, and its
		// '*'-separated pieces become SIA "1234" and SIB "10"; with no third piece SIC stays null.
		assertTrue(
			TEST_MMIInfo.debugVerify(
				(MMIInfo)results.elementAt(0),
				"33", "1234*10", "1234", "10", null,
				0 /* MODE_ACTIVATE */
			)
		);
		assertEquals(
			"",
			dialStr
		);
		
		dialStr = MMIInfo.splitMMICodes(
			"#33*1234*10#",
			results
		);
		assertEquals(1, results.size());
		assertTrue(results.elementAt(0) instanceof MMIInfo);
		assertTrue(
			TEST_MMIInfo.debugVerify(
				(MMIInfo)results.elementAt(0),
				"33", "1234*10", "1234", "10", null,
				1 /* MODE_DEACTIVATE */
			)
		);
		assertEquals(
			"",
			dialStr
		);

		// The "*#" prefix selects mode 2 while the fields parse the same as in the '*' and '#'
		// forms above.
		dialStr = MMIInfo.splitMMICodes(
			"*#33*1234*10#",
			results
		);
		assertEquals(1, results.size());
		assertTrue(results.elementAt(0) instanceof MMIInfo);
		assertTrue(
			TEST_MMIInfo.debugVerify(
				(MMIInfo)results.elementAt(0),
				"33", "1234*10", "1234", "10", null,
				2 /* MODE_INT_QUERY */
			)
		);
		assertEquals(
			"",
			dialStr
		);

		dialStr = MMIInfo.splitMMICodes(
			"**03**1234*4321*4321#",
			results
		);
		assertEquals(1, results.size());
		assertTrue(results.elementAt(0) instanceof MMIInfo);
		// "**03**1234*4321*4321#" has an empty first piece, so SIA is null while SIB is "1234";
		// SIC keeps everything after the second '*', including the later '*', giving "4321*4321".
		assertTrue(
			TEST_MMIInfo.debugVerify(
				(MMIInfo)results.elementAt(0),
				"03", "*1234*4321*4321", null, "1234", "4321*4321",
				3 /* MODE_REGISTER */
			)
		);
		assertEquals(
			"",
			dialStr
		);

		dialStr = MMIInfo.splitMMICodes(
			"**03*33*1234*4321*4321#",
			results
		);
		assertEquals(1, results.size());
		assertTrue(results.elementAt(0) instanceof MMIInfo);
		assertTrue(
			TEST_MMIInfo.debugVerify(
				(MMIInfo)results.elementAt(0),
				"03", "33*1234*4321*4321", "33", "1234", "4321*4321",
				3 /* MODE_REGISTER */
			)
		);
		assertEquals(
			"",
			dialStr
		);

		dialStr = MMIInfo.splitMMICodes(
			"*31#",
			results
		);
		assertEquals(1, results.size());
		assertTrue(results.elementAt(0) instanceof MMIInfo);
		assertTrue(
			TEST_MMIInfo.debugVerify(
				(MMIInfo)results.elementAt(0),
				"31", null, null, null, null,
				0 /* MODE_ACTIVATE */
			)
		);
		assertEquals(
			"",
			dialStr
		);
		
		dialStr = MMIInfo.splitMMICodes(
			"*31#12345",
			results
		);
		assertEquals(1, results.size());
		assertTrue(results.elementAt(0) instanceof MMIInfo);
		assertTrue(
			TEST_MMIInfo.debugVerify(
				(MMIInfo)results.elementAt(0),
				"31", null, null, null, null,
				0 /* MODE_ACTIVATE */
			)
		);
		assertEquals(
			"12345",
			dialStr
		);

		// Codes are taken one after another: "*31#*33#" yields two MMIInfo objects in the order
		// they appear.
		dialStr = MMIInfo.splitMMICodes(
			"*31#*33#",
			results
		);
		assertEquals(2, results.size());
		assertTrue(results.elementAt(0) instanceof MMIInfo);
		assertTrue(
			TEST_MMIInfo.debugVerify(
				(MMIInfo)results.elementAt(0),
				"31", null, null, null, null,
				0 /* MODE_ACTIVATE */
			)
		);
		assertTrue(results.elementAt(1) instanceof MMIInfo);
		assertTrue(
			TEST_MMIInfo.debugVerify(
				(MMIInfo)results.elementAt(1),
				"33", null, null, null, null,
				0 /* MODE_ACTIVATE */
			)
		);
		assertEquals(
			"",
			dialStr
		);

		dialStr = MMIInfo.splitMMICodes(
			"*31#*33#12345",
			results
		);
		assertEquals(2, results.size());
		assertTrue(results.elementAt(0) instanceof MMIInfo);
		assertTrue(
			TEST_MMIInfo.debugVerify(
				(MMIInfo)results.elementAt(0),
				"31", null, null, null, null,
				0 /* MODE_ACTIVATE */
			)
		);
		assertTrue(results.elementAt(1) instanceof MMIInfo);
		assertTrue(
			TEST_MMIInfo.debugVerify(
				(MMIInfo)results.elementAt(1),
				"33", null, null, null, null,
				0 /* MODE_ACTIVATE */
			)
		);
		assertEquals(
			"12345",
			dialStr
		);

		dialStr = MMIInfo.splitMMICodes(
			"*31#*3212345",
			results
		);
		// "*3212345" has no closing '#', so only the first code is removed and the rest, leading
		// '*' included, is returned as the dial string.
		assertEquals(1, results.size());
		assertTrue(results.elementAt(0) instanceof MMIInfo);
		assertTrue(
			TEST_MMIInfo.debugVerify(
				(MMIInfo)results.elementAt(0),
				"31", null, null, null, null,
				0 /* MODE_ACTIVATE */
			)
		);
		assertEquals(
			"*3212345",
			dialStr
		);

		dialStr = MMIInfo.splitMMICodes(
			"**05*13243546*1234*4321#",
			results
		);
		assertEquals(1, results.size());
		assertTrue(results.elementAt(0) instanceof MMIInfo);
		assertTrue(
			TEST_MMIInfo.debugVerify(
				(MMIInfo)results.elementAt(0),
				"05", "13243546*1234*4321", "13243546", "1234", "4321",
				3 /* MODE_REGISTER */
			)
		);
		assertEquals(
			"",
			dialStr
		);

		// When no code is accepted, nothing is added to the vector and the input comes back
		// unchanged as the dial string.
		dialStr = MMIInfo.splitMMICodes(
			"*#100#",
			results
		);
		assertEquals(
			0, // not a valid SC
			results.size()
		);
		assertEquals(
			"*#100#",
			dialStr
		);
	}
}
