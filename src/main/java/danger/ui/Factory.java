package danger.ui;

/**
 * Makes views by class name for windows built from resources; subclasses map some names to
 * their own classes and leave the rest to this one.
 */
public abstract class Factory
{
	public View createView(String className)
	{
		// A name without a dot is taken from this package, so "Button" makes danger.ui.Button.
		String name = (className.indexOf('.') < 0) ? "danger.ui." + className : className;
		try {
			return (View) Class.forName(name).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new RuntimeException("cannot make view " + className + ": " + e);
		}
	}
}
