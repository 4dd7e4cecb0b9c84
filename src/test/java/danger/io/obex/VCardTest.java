package danger.io.obex;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class VCardTest
{
	@Test
	public void generatedCardParsesBack()
	{
		VCardGenerator g = new VCardGenerator();
		// N has five parts; nulls become empty parts.
		g.addName(null, "Jane", "Q", "Doe", null);
		g.addPhoneNumber("+1 206 555 0100", "CELL", true);
		// The ';' must be escaped so ORG is not split; unquoteString restores it.
		g.addOrganization("Acme; Inc.");
		g.addAddress(null, null, "1 Main St\rSuite 2", "Seattle", "WA", "98101", "USA", "Work", false);
		// Month, day, year; BDAY comes out as 1970-07-26.
		g.addBirthday(7, 26, 1970);

		VEntityParser v = new VEntityParser(g.toString());
		VTokenizer n = new VTokenizer(((VEntityField) v.getFields("N").elementAt(0)).mValue);
		assertEquals("Doe", n.next());
		assertEquals("Jane", n.next());
		assertEquals("Q", n.next());
		n.next();
		n.next();
		assertEquals("", n.next());

		VEntityField tel = (VEntityField) v.getFields("tel").elementAt(0);
		assertEquals("+1 206 555 0100", tel.mValue);
		// The true flag adds PREF after the TYPE property.
		assertEquals(2, tel.numProperties());
		assertEquals("TYPE", tel.propertyName(0));
		assertEquals("CELL", tel.propertyValue(0));
		assertEquals("PREF", tel.propertyValue(1));

		assertEquals("Acme; Inc.", VEntityParser.unquoteString(((VEntityField) v.getFields("ORG").elementAt(0)).mValue));
		VTokenizer adr = new VTokenizer(((VEntityField) v.getFields("ADR").elementAt(0)).mValue);
		adr.next();
		adr.next();
		assertEquals("1 Main St\rSuite 2", adr.next());
		assertEquals("Seattle", adr.next());
		assertEquals("1970-07-26", ((VEntityField) v.getFields("BDAY").elementAt(0)).mValue);
	}

	@Test
	public void version21FoldingAndQuotedPrintable()
	{
		// A line starting with a space continues the previous one, so TEL is "5550100". Bare 2.1
		// parameters become property values in order. A trailing "=" joins quoted-printable lines,
		// and the escapes decode as CHARSET.
		String card = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Smith;John\r\n"
			+ "TEL;HOME;FAX:555\r\n 0100\r\n"
			+ "NOTE;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:Caf=C3=A9 =\r\nnote\r\nEND:VCARD\r\n";
		VEntityParser v = new VEntityParser(card);
		VEntityField tel = (VEntityField) v.getFields("TEL").elementAt(0);
		assertEquals("5550100", tel.mValue);
		assertEquals("HOME", tel.propertyValue(0));
		assertEquals("FAX", tel.propertyValue(1));
		assertEquals("Caf\u00E9 note", ((VEntityField) v.getFields("NOTE").elementAt(0)).mValue);
		// An absent field gives an empty Vector.
		Vector none = v.getFields("EMAIL");
		assertEquals(0, none.size());
	}
}
