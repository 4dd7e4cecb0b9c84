package danger.text.span;

/**
 * Marks a paragraph span whose background reaches into the margins: the margin drawing gets the
 * halo spans of the line and fills the blank around the text with them.
 */
public interface HaloSpan
{
}
