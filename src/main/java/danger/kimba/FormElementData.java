package danger.kimba;

/**
 * The saved state of one form control, kept in a FormData so that a page shown again gets back
 * what the user had entered. Each control kind keeps its own subclass.
 */
public abstract class FormElementData
{
}
