package danger.internal;

/**
 * Marker for the locale preferences code; its users define the values they need themselves.
 */
public interface LocaleResources
{
}
