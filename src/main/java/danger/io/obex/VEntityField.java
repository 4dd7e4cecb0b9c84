package danger.io.obex;

import java.util.Vector;

/**
 * One property line of a vCard, vNote or vCalendar: its name, its parameters and its value. The
 * value keeps its escapes ("\;", "\,", "\n"), so that structured values can still be split with
 * VTokenizer; VEntityParser.unquoteString undoes them for a single value.
 */
public class VEntityField
{
	/** Property name, upper case, without any group prefix. */
	public String mName;
	/**
	 * The text after the first colon outside double quotes, with escapes kept; a quoted-printable
	 * value is already decoded here.
	 */
	public String mValue;

	/**
	 * These are parallel lists, and index i of each is one parameter. A list such as
	 * TYPE=WORK,PREF adds one entry per item, so names can repeat.
	 */
	private final Vector mPropertyNames = new Vector();
	private final Vector mPropertyValues = new Vector();

	VEntityField(String name)
	{
		mName = name;
	}

	void addProperty(String name, String value)
	{
		mPropertyNames.addElement(name);
		mPropertyValues.addElement(value);
	}

	/** Number of parameters; a bare parameter (vCard 2.1 "TEL;HOME:") counts as TYPE=HOME. */
	public int numProperties()
	{
		return mPropertyNames.size();
	}

	public String propertyName(int i)
	{
		return (String) mPropertyNames.elementAt(i);
	}

	public String propertyValue(int i)
	{
		return (String) mPropertyValues.elementAt(i);
	}

	/** The value of the first parameter of that name, or null. */
	String findProperty(String name)
	{
		for (int i = 0; i < numProperties(); i++)
			if (propertyName(i).equalsIgnoreCase(name))
				return propertyValue(i);
		return null;
	}
}
