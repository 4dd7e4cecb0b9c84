/*
 * Pairs a typed key with its replacement text for the auto-text list and dictionary.
 */
package apps.launcher;

final class AutoTextRule
{
	String replaced;
	String replaceWith;

	/**
	 * Overloads rather than overrides Object.equals, so it applies only to calls whose argument is
	 * statically an AutoTextRule.
	 */
	final boolean equals( AutoTextRule atr )
	{
		boolean result = false;
		if (( replaced.equals( atr.replaced ) )&&( replaceWith.equals( atr.replaceWith )))
			result = true;
		return result;
	}
	
	public AutoTextRule( String key, String value )
	{
		replaced = key;
		replaceWith = value;
	}
}
