package danger.internal.ring;

/**
 * Picks the item a search looks for (Model.findItem).
 */
public interface ItemTester
{
	/**
	 * True for the item wanted; the search stops at the first item that passes.
	 */
	public boolean test(Item item);
}
