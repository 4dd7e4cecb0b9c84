package danger.text.span;

/**
 * A font family and size over a range; a null family keeps the text's own family.
 */
public interface FontSpan extends CharacterSpan
{
	String getFamily();

	int getSize();

	public static class Standard implements FontSpan
	{
		private String mFamily;
		private int mSize;

		public Standard(String family, int size)
		{
			mFamily = family;
			// Always replaces the text's size, even when the family is null.
			mSize = size;
		}

		public String getFamily()
		{
			return mFamily;
		}

		public int getSize()
		{
			return mSize;
		}
	}
}
