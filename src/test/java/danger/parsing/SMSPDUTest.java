package danger.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import danger.internal.Date;

import java.util.List;

import org.junit.Test;

public class SMSPDUTest
{
	private static SMSPDUParser parse(String pdu)
	{
		SMSPDUParser p = new SMSPDUParser(pdu);
		p.parse();
		return p;
	}

	@Test
	public void singlePartSubmitRoundTrip()
	{
		SMSPDUEncoder e = new SMSPDUEncoder();
		e.setDestinationAddress("+12065550100");
		// € and the brackets are GSM 7-bit extension characters, each sent as an escape plus a
		// code, so the alphabet stays 0.
		e.setUserData(0, "Price: 5\u20AC [ok]");
		e.setMessageClass(1);
		e.setStatusReportRequest(true);
		e.encode("+12063130004");
		List parts = e.getEncodedMessageParts();
		assertEquals(1, parts.size());

		SMSPDUParser p = parse((String) parts.get(0));
		assertEquals(1, p.getMessageType());
		// The number comes back without its '+'. Type 1 marks it international.
		assertEquals("12063130004", p.getSmscAddress());
		assertEquals(1, p.getSmscAddressType());
		assertEquals("12065550100", p.getDestinationAddress());
		assertEquals(1, p.getDestinationAddressType());
		assertEquals(1, p.getMessageClass());
		assertEquals(0, p.getEncodingAlphabet());
		assertFalse(p.isConcatenatedMessage());
		assertEquals("Price: 5\u20AC [ok]", p.getUserData());
	}

	@Test
	public void multiPartRoundTripKeepsEscapesWhole()
	{
		// 152 plain characters, then '{' (escape + code) must not be split over two parts.
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 152; i++)
			text.append((char) ('a' + i % 26));
		// 152 + 2 = 154 septets, but a concatenated part holds 153. The escape for '{' would land
		// in part 1 and its code in part 2, so the whole '{' must move to part 2.
		text.append("{second part}");

		SMSPDUEncoder e = new SMSPDUEncoder();
		e.setMessageTypeIndicator(0);
		e.setOriginatingAddress("5550100");
		// The value is Unix seconds, and it must come back exactly.
		Date when = new Date(1133404844);
		e.setServiceCenterTimestamp(when);
		e.setUserData(0, text.toString());
		assertEquals(2, e.getUserDataMessageParts().size());
		// With no service centre given, the parser reports its address as null.
		e.encode(null);
		List parts = e.getEncodedMessageParts();
		assertEquals(2, parts.size());

		SMSPDUParser a = parse((String) parts.get(0));
		SMSPDUParser b = parse((String) parts.get(1));
		assertEquals(0, a.getMessageType());
		assertEquals(null, a.getSmscAddress());
		assertEquals("5550100", a.getOriginatingAddress());
		assertEquals(1133404844, a.getDate().getUnixTimeGMT());
		assertTrue(a.isConcatenatedMessage());
		assertEquals(a.getConcatenationReferenceNumber(), b.getConcatenationReferenceNumber());
		assertEquals(2, b.getTotalConcatenationPartCount());
		assertEquals(1, a.getConcatenationSequenceNumber());
		assertEquals(2, b.getConcatenationSequenceNumber());
		assertEquals(152, a.getUserData().length());
		assertEquals(text.toString(), a.getUserData() + b.getUserData());
	}

	@Test
	public void ucs2PartsAndTruncation()
	{
		SMSPDUEncoder e = new SMSPDUEncoder();
		StringBuffer text = new StringBuffer();
		// UCS-2 fits 67 chars in a concatenated part: (140 - 6) / 2. So 200 chars take 3 parts
		// (67, 67, 66), and a cap of 2 truncates the text to 134.
		for (int i = 0; i < 200; i++)
			text.append('\u0429');
		e.setUserData(0, text.toString());
		assertEquals(3, e.getUserDataMessageParts().size());
		e.setMaximumPartCount(2);
		assertTrue(e.isUserDataTrunctated());
		assertEquals(2, e.getUserDataMessageParts().size());

		e.setDestinationAddress("y-alerts@example.com");
		e.encode(null);
		SMSPDUParser p = parse((String) e.getEncodedMessageParts().get(1));
		// Alphabet 2 is UCS-2.
		assertEquals(2, p.getEncodingAlphabet());
		assertEquals(67, p.getUserData().length());
		assertEquals("y-alerts@example.com", p.getDestinationAddress());
	}

	@Test
	public void vCardGoesToItsPort()
	{
		SMSPDUEncoder e = new SMSPDUEncoder();
		e.setDestinationAddress("5550100");
		e.setUserData(6, "BEGIN:VCARD\r\nN:Doe;Jane\r\nEND:VCARD\r\n");
		e.encode(null);
		SMSPDUParser p = parse((String) e.getEncodedMessageParts().get(0));
		// Content type 6 is addressed to port 9204, the port vCards use.
		assertEquals(9204, p.getDestinationPort());
		assertEquals(6, p.getUserDataContentType());
		assertEquals("BEGIN:VCARD\r\nN:Doe;Jane\r\nEND:VCARD\r\n", p.getUserData());
	}

	@Test
	public void statusReport()
	{
		// status report for message 0x2A to +12065550100: delivered (status 0)
		SMSPDUParser p = parse("07912160130300F4062A0B912160550501F0"
			+ "50112251915200" + "50112251915300" + "00");
		assertEquals(2, p.getMessageType());
		assertEquals("12065550100", p.getDestinationAddress());
		assertEquals(0, p.getStatus());
	}
}
